package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.ixdazo.android.util.StringUtils;

public class ResourceUtils {

	/**
	 * Returns null for a null or empty name. Notifier then falls back to the default notification
	 * sound.
	 */
	public static Uri getSoundUri(Context ctx, String soundFileName) {
		if(StringUtils.isEmpty(soundFileName)) {
			return null;
		}

		// Dots are replaced because raw resource names cannot contain them: "goal.mp3" becomes
		// raw/goal_mp3.
		return Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/" + soundFileName.replace(".", "_"));
	}

    /**
     * Replace the previous width and/or height query parameters with new values.
     *
     *
     * @param url The URL to rescale
     * @param customWidth The new width value
     * @param customHeight The new height value
     * @return The requested url
     */
    public static String rescaleImageUrl(String url, int customWidth, int customHeight) {
        // Only the first width and height values followed by '&' are replaced. A value that ends
        // the URL is left unchanged.
        Pattern p = Pattern.compile("width=(.*?)&");
        Matcher m = p.matcher(url);
        String returnString = m.replaceFirst("width=" + customWidth + "&");

        p = Pattern.compile("height=(.*?)&");
        m = p.matcher(returnString);
        returnString = m.replaceFirst("height=" + customHeight + "&");

        return returnString;
    }
}
