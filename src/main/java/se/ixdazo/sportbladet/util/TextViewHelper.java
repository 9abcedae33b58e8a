/*
 * Keeps a user-adjustable base text size in the default shared preferences under "baseSize",
 * defaulting to 16. increseSize and decreseSize change it in steps of 2, and setBaseSize rejects
 * any result outside 10 to 24. getSizeForType adds a fixed offset per text type to the base.
 * applySize sets the result on a TextView in dip.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewHelper {

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_SUBTITLE = 2;
	public static final int TYPE_LEADTEXT = 3;
	public static final int TYPE_PARAGRAPH_TITLE = 4;
	public static final int TYPE_PARAGRAPH_TEXT = 5;
	public static final int TYPE_BYLINE = 6;
	public static final int TYPE_IMAGE_TEXT = 7;
	public static final int TYPE_COMMENT_NAME = 8;
	public static final int TYPE_COMMENT_TEXT = 9;
	public static final int TYPE_COMMENT_AGE = 10;
	public static final int TYPE_COMMENT_DATE = 11;

	/**
	 * Inclusive bounds for the stored base size.
	 */
	private static final int BASE_SIZE_MIN = 10, BASE_SIZE_MAX = 24;
	// 0 = base size
	private static final int SIZE_DIFF_TITLE = 6;
	private static final int SIZE_DIFF_DATE = -2;
	private static final int SIZE_DIFF_SUBTITLE = 3;
	private static final int SIZE_DIFF_LEADTEXT = 1;
	private static final int SIZE_DIFF_PARAGRAPH_TITLE = 2;
	private static final int SIZE_DIFF_PARAGRAPH_TEXT = 0;
	private static final int SIZE_DIFF_BYLINE = 1;
	private static final int SIZE_DIFF_IMAGE_TEXT = -1;
	private static final int SIZE_DIFF_COMMENT_NAME = 0;
	private static final int SIZE_DIFF_COMMENT_TEXT = -2;
	private static final int SIZE_DIFF_COMMENT_AGE = 0;
	private static final int SIZE_DIFF_COMMENT_DATE = -3;

	private static int getBaseSize(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int baseValue = settings.getInt("baseSize", 16);
		return baseValue;
	}

	private static void setBaseSize(Context context, int size) {
		// Out-of-range values are dropped silently. For example, at 24, increseSize tries 26,
		// which is rejected, so the size stays 24.
		if (size >= BASE_SIZE_MIN && size <= BASE_SIZE_MAX) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// commit writes synchronously, so the next getBaseSize sees the new value.
			settings.edit().putInt("baseSize", size).commit();
		}
	}

	public static void increseSize(Context context) {
		setBaseSize(context, getBaseSize(context) + 2);
	}

	public static void decreseSize(Context context) {
		setBaseSize(context, getBaseSize(context) - 2);
	}

	/**
	 * The base plus the type's offset. For example, with base 16, TYPE_TITLE gives 22 and
	 * TYPE_COMMENT_DATE gives 13. An unknown type falls through the switch and gets the base
	 * unchanged.
	 */
	public static int getSizeForType(Context context, int type) {
		int size = getBaseSize(context);
		switch(type) {
			case TYPE_TITLE:
				size += SIZE_DIFF_TITLE;
				break;
			case TYPE_DATE:
				size += SIZE_DIFF_DATE;
				break;
			case TYPE_SUBTITLE:
				size += SIZE_DIFF_SUBTITLE;
				break;
			case TYPE_LEADTEXT:
				size += SIZE_DIFF_LEADTEXT;
				break;
			case TYPE_PARAGRAPH_TITLE:
				size += SIZE_DIFF_PARAGRAPH_TITLE;
				break;
			case TYPE_PARAGRAPH_TEXT:
				size += SIZE_DIFF_PARAGRAPH_TEXT;
				break;
			case TYPE_BYLINE:
				size += SIZE_DIFF_BYLINE;
				break;
			case TYPE_IMAGE_TEXT:
				size += SIZE_DIFF_IMAGE_TEXT;
				break;
			case TYPE_COMMENT_NAME:
				size += SIZE_DIFF_COMMENT_NAME;
				break;
			case TYPE_COMMENT_TEXT:
				size += SIZE_DIFF_COMMENT_TEXT;
				break;
			case TYPE_COMMENT_AGE:
				size += SIZE_DIFF_COMMENT_AGE;
				break;
			case TYPE_COMMENT_DATE:
				size += SIZE_DIFF_COMMENT_DATE;
				break;
		}

		return size;
	}

	public static void applySize(Context context, TextView view, int type) {
		// Density-independent units, so the size scales with screen density, not with the system
		// font scale.
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getSizeForType(context, type));
	}

    public static void setCustomFont(Context context, TextView textView) {
    }

}
