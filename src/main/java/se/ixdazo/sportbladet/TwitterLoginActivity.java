/*
 * Keeps a cancellable progress dialog up while the shared Twitter object carries out a login, and
 * passes browser redirects back to it. A redirect can arrive as the launching intent, which
 * onResume checks, or as a new intent delivered to an existing instance. Each resume also calls
 * continueLogin, and cancelling the dialog aborts the login.
 */
package se.ixdazo.sportbladet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import se.ixdazo.sportbladet.util.Twitter;

public class TwitterLoginActivity extends Activity {


    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgressDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Browser redirect back into the app after the Twitter login
        if (intent.getAction().equals(Intent.ACTION_VIEW) && intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
            // getIntent is not updated here, so onResume still sees the intent that launched the
            // activity.
            Twitter.getInstance(this).callback(intent.getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each part is checked for null because a plain launch may carry no action.
        if (getIntent() != null &&
                getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)
                && getIntent().hasCategory(Intent.CATEGORY_BROWSABLE)) {
            Twitter.getInstance(this).callback(getIntent().getData());
        }
        // Runs on every resume, whether or not a redirect was handled.
        Twitter.getInstance(this).continueLogin(this);
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    protected void showProgressDialog() {
        // The dialog is indeterminate and cancellable, so the back key cancels it and triggers
        // abortLogin.
        progressDialog = ProgressDialog.show(this, null, "Loggar in till Twitter...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Twitter.getInstance(TwitterLoginActivity.this).abortLogin();
            }
        });
    }

    protected void hideProgressDialog() {
        // Dismissed in onDestroy so the dialog window is not left attached to a destroyed
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
