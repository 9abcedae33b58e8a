/*
 * A yes/no prompt shown as its own activity. It finishes with a result code naming the pressed
 * button, so a caller that started it for a result gets the answer.
 */
package se.ixdazo.sportbladet.hockey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

public class NotificationDialog extends Activity {
	public static final int PUSH_DIALOG_CALLBACK = 10000;
	public static final int PUSH_SETUP_CALLBACK = 20000;
	private static final String BUTTON_CLICKED = "buttonClicked";
	/**
	 * BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK, and BUTTON_NO is 0, the value
	 * of RESULT_CANCELED, so the result code alone tells yes from no.
	 */
	private static final int BUTTON_YES = DialogInterface.BUTTON_POSITIVE;
	private static final int BUTTON_NO = 0;

	public static Intent createIntent(Context context) {
		return new Intent(context, NotificationDialog.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_push_notifications_dialog);

		Button yesButton = (Button) findViewById(R.id.yesButton);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				handleClick(BUTTON_YES);
			}
		});
		Button noButton = (Button) findViewById(R.id.noButton);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				handleClick(BUTTON_NO);
			}
		});
	}

	/**
	 * The pressed button goes into the result code and also into the buttonClicked extra, which is
	 * keyed by a private constant.
	 */
	private void handleClick(int which) {
		Intent intent = new Intent(this, getClass());
		intent.putExtra(BUTTON_CLICKED, which);
		setResult(which, intent);
		finish();
	}
}
