package se.ixdazo.sportbladet.hockey;

import android.content.Intent;
import android.os.Bundle;

import se.ixdazo.sportbladet.BaseActivity;

/**
 * Passed through once, from the start page: records that the app has started, so later starts go
 * straight to the main screen, and opens the main screen.
 */
public class FirstTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasStarted();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
