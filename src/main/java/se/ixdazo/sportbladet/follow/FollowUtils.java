/*
 * Turns an info text into a SpannableString in which the first occurrence of the marker word
 * SORTIKON is drawn as the sortable-text icon, aligned to the text baseline.
 */
package se.ixdazo.sportbladet.follow;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import se.ixdazo.sportbladet.R;

public class FollowUtils {

	private static final String REPLACE_MARKER = "SORTIKON";

	public static SpannableString createInfoText(Context context, String infoText) {
		SpannableString spannableString = new SpannableString(infoText);
		ImageSpan imageSpan = new ImageSpan(context, R.drawable.sortable_text_icon, DynamicDrawableSpan.ALIGN_BASELINE);
		// The text must contain the marker: if indexOf returns -1, setSpan gets a negative start
		// and throws IndexOutOfBoundsException.
		int pos = infoText.indexOf(REPLACE_MARKER);
		spannableString.setSpan(imageSpan, pos, REPLACE_MARKER.length() + pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

}
