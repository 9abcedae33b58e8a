/*
 * Moves an ExpandableListView's group indicator to the right side of the screen. It reads the
 * display width in pixels from the activity's window and places an indicator 80 pixels wide so
 * that it ends 30 pixels before that edge. On API 18 and above it applies these bounds with the
 * relative setter, and on older versions with the absolute one.
 */
package se.ixdazo.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;

public final class ListViewUtils {

	private static final int INDICATOR_WIDTH = 80;
	private static final int RIGHT_MARGIN = 30;

	public static void setGroupIndicatorToRight(Activity activity,
			ExpandableListView expandableListView) {

		int screenWidth = getScreenWidth(activity);

		// Example: on a screen 1080 pixels wide, the indicator spans from 970 to 1050.
		int startPosX = (screenWidth - INDICATOR_WIDTH - RIGHT_MARGIN);

		int endPosX = startPosX + INDICATOR_WIDTH;

		setIndicatorBounds(expandableListView, startPosX, endPosX);
	}

	private static void setIndicatorBounds(ExpandableListView expandableListView, int start,
			int end) {
		if (Build.VERSION.SDK_INT < 18) {
			expandableListView.setIndicatorBounds(start, end);
		} else {
			setIndicatorBoundsRelative(expandableListView, start, end);
		}
	}

	@SuppressLint("NewApi")
	private static void setIndicatorBoundsRelative(ExpandableListView expandableListView, int start,
			int end) {
		expandableListView.setIndicatorBoundsRelative(start, end);
	}

	private static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private ListViewUtils() {
	}
}
