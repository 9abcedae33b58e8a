/*
 * Decides where the app goes at launch. A version that fails the locked-version check goes to the
 * invalid-version screen; a user who has already started goes straight to the main screen.
 * Otherwise the welcome screen is shown, and a tap on its button or anywhere on it leads to the
 * first-time screen. Each route starts the next activity and finishes this one, so Back does not
 * return here.
 */
package se.ixdazo.sportbladet.hockey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import se.ixdazo.sportbladet.BaseActivity;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SimpleProductValidator;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the version check, so it is already running on every
        // path.
        Fabric.with(this, new Crashlytics());
        if (notAValidVersion()) {
            startInvalidVersionActivity();
        } else if (hasStarted()) {
            startMainActivity();
        } else {
            // The theme and the hidden action bar are applied only on the welcome path, before
            // setContentView, so the layout inflates with that theme.
            setTheme(R.style.Theme_Styled);
            getSupportActionBar().hide();
            setContentView(R.layout.activity_start);
            View view = findViewById(R.id.mainView);
            Button button = (Button) findViewById(R.id.startButton);
            View.OnClickListener listener = new View.OnClickListener() {

                public void onClick(View v) {
                    startNextActivity();
                }
            };
            button.setOnClickListener(listener);
            // The same listener is set on the main view, so a tap anywhere on the screen acts like
            // the start button.
            view.setOnClickListener(listener);
        }
    }

    private boolean notAValidVersion() {
        // The locked versions must be set on the validator before isAuthorizedVersion is asked.
        SimpleProductValidator.setLockedVersions(PropertiesHelper.getLockedVersions());
        return !SimpleProductValidator.isAuthorizedVersion(this);
    }

    private void startInvalidVersionActivity() {
        startNewActivityAndFinishOld(InvalidAppVersionActivity.class);
    }

    private void startMainActivity() {
        startNewActivityAndFinishOld(MainActivity.class);
    }

    private void startNextActivity() {
        startNewActivityAndFinishOld(FirstTimeActivity.class);
    }


    private void startNewActivityAndFinishOld(Class<?> startClass) {
        Intent intent = new Intent(this, startClass);
        startActivity(intent);
        // Finishing keeps this routing activity off the back stack.
        finish();
    }
}
