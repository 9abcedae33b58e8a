/*
 * Shows the installed version and an update button that opens this app's store listing. The button
 * handler tries the store app's market URI first and falls back to the web URL when no activity
 * can handle that URI.
 */
package se.ixdazo.sportbladet.hockey;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.ixdazo.sportbladet.BaseActivity;

public class InvalidAppVersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_Styled);
		getSupportActionBar().hide(); // Hide ActionBar here

		setContentView(R.layout.activity_invalid_appversion);

		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		// TODO default version should not be hard coded
		versionTextView.setText("Version " + getVersionNameOrDefault("1.0"));

		Button button = (Button) findViewById(R.id.updateButton);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPlay();
			}
		};
		button.setOnClickListener(clickListener);
	}

	private void openPlay() {
		String appPackageName = getApplicationInfo().packageName;
		// startActivity throws ActivityNotFoundException when nothing handles the market scheme,
		// and that selects the web link instead; a failure on the web link is not caught.
		try {
			startPlayAction("market://details?id=" + appPackageName);
		} catch (ActivityNotFoundException anfe) {
			startPlayAction("http://play.google.com/store/apps/details?id=" + appPackageName);
		}
	}

	private void startPlayAction(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

}
