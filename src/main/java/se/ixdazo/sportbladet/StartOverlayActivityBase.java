/*
 * Two-page overlay: a tap on the ViewFlipper moves from page 0 to page 1, and a second tap
 * finishes with RESULT_OK. Back on page 1 returns to page 0; otherwise back works as usual.
 * Subclasses supply the layout, which must contain a ViewFlipper with the id viewFlipper.
 */
package se.ixdazo.sportbladet;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ViewFlipper;

public abstract class StartOverlayActivityBase extends FragmentActivity {

	public static final int OVERLAY_INSTRUCTIONS = 0x28e;

	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getOverlayLayout());

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		// Null animations make the page switch instant.
		viewFlipper.setInAnimation(null);
		viewFlipper.setOutAnimation(null);

		viewFlipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				nextView();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (viewFlipper.getDisplayedChild() == 1) {
			viewFlipper.setDisplayedChild(0);
		}
		else {
			super.onBackPressed();
		}
	}

	private void nextView() {
		final int previousChild = viewFlipper.getDisplayedChild();

		if (previousChild == 0) {
			viewFlipper.setDisplayedChild(1);
		}
		else {
			setResult(RESULT_OK);
			finish();
		}
	}

	protected abstract int getOverlayLayout();
}
