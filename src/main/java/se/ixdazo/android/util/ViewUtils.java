package se.ixdazo.android.util;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

public final class ViewUtils {

	private static final Logger log = Logger.getLogger();
	
	/**
	 * API level 16. The platform constant is not used here.
	 */
	private static final int JELLY_BEAN = 16;
	
	/**
	 * Takes bounds into consideration since setProgressDrawable resets them.
	 * 
	 * @param progressBar
	 *            to set the drawable on
	 * @param drawable
	 *            to set as progress drawable
	 */
	public static void setProgressDrawable(ProgressBar progressBar, Drawable drawable) {
		if (Build.VERSION.SDK_INT < JELLY_BEAN) {
			setProgressDrawableCompat(progressBar, drawable);
		} else {
			progressBar.setProgressDrawable(drawable);
		}
	}
	
	/**
	 * Sets the progress; below Jelly Bean the max value is also set.
	 * 
	 * @param progressBar
	 *            to set the progress on
	 * @param progress
	 *            the current progress, between 0 and max
	 * @param max
	 *            the maximum value of progress
	 */
	public static void setProgress(ProgressBar progressBar, int progress, int max) {
		if (Build.VERSION.SDK_INT < JELLY_BEAN) {
			setProgressCompat(progressBar, progress, max);
		} else {
			progressBar.setProgress(progress);
		}
	}
	
	private static void setProgressDrawableCompat(ProgressBar progressBar, Drawable drawable) {
		// The old drawable's bounds are captured first, because below API 16 setProgressDrawable
		// leaves the new drawable without the old bounds.
		final Rect rect = progressBar.getProgressDrawable().getBounds();
		
		log.debug("setting bounds to rect = %s", rect);
		
		progressBar.setProgressDrawable(drawable);
		
		progressBar.getProgressDrawable().setBounds(rect);		
	}
	
	private static void setProgressCompat(ProgressBar progressBar, int progress, int max) {
		progressBar.setProgress(1);
		// The max is set before the final progress, so the value is clamped against the new max
		// rather than the old one.
		progressBar.setMax(max);
		progressBar.setProgress(progress);
	}
	
	public static void setBackgroundResource(View view, int resourceId) {
		Drawable drawable = view.getContext().getResources().getDrawable(resourceId);

		// The view's padding is read before the background is set, since setting a background can
		// replace the padding. A view top of 4 plus a drawable top of 6 gives 10.
		Rect backgroundPadding = new Rect();
		drawable.getPadding(backgroundPadding);

		int topPadding = view.getPaddingTop() + backgroundPadding.top;
		int leftPadding = view.getPaddingLeft() + backgroundPadding.left;
		int rightPadding = view.getPaddingRight() + backgroundPadding.right;
		int bottomPadding = view.getPaddingBottom() + backgroundPadding.bottom;

		setBackgroundCompat(view, drawable);

		view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}
	
	public static void setBackgroundCompat(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT < JELLY_BEAN) {
			setBackgroundDrawableCompat(view, drawable);
		} else {
			setBackgroundDrawable(view, drawable);
		}
	}
	
	/**
	 * View.setBackground exists only from API 16. Callers reach this method only behind the SDK
	 * check in setBackgroundCompat.
	 */
	@TargetApi(JELLY_BEAN)
	private static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
	
	@SuppressWarnings("deprecation")
	private static void setBackgroundDrawableCompat(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}
	
}
