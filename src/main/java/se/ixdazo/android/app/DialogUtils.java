/*
 * Creates a Dialog with the given theme style and sets its content to the given layout; the class
 * has no instances.
 */
package se.ixdazo.android.app;

import android.app.Dialog;
import android.content.Context;

public final class DialogUtils {

	public static Dialog createDialogWithStyleAndLayout(Context context, int dialogStyle, int layoutId) {
		Dialog dialog = new Dialog(context, dialogStyle);
		dialog.setContentView(layoutId);
		return dialog;
	}

	private DialogUtils() {
	}
}
