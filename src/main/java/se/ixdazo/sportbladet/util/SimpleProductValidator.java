/*
 * Keeps two static checks: a purchase flag saved in private shared preferences, and whether the
 * installed version code is in a configured list of locked versions. The locked list is static
 * state shared by all callers. It must be set through setLockedVersions before isAuthorizedVersion
 * can reject anything.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import se.ixdazo.android.util.Logger;

public class SimpleProductValidator {

    private static final Logger log = Logger.getLogger();

    private static final String PREFS_KEY_VALID_PRODUCT = "hvp";
    private static final String PURCHASE_PREFERENCES = "PurchasePreferences";

    private static String[] lockedVersions;

    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public static void setHasValidProduct(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PURCHASE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PREFS_KEY_VALID_PRODUCT, value);
        editor.commit();
    }

    public static void setLockedVersions(String[] lockedVersions) {
        SimpleProductValidator.lockedVersions = lockedVersions;
    }

    /**
     * Defaults to authorized: with no locked list, or when the package info cannot be read, it
     * returns true. The numeric versionCode is compared as text, so 42 becomes "42" and matches an
     * entry "42".
     */
    public static boolean isAuthorizedVersion(Context context) {
        boolean isAuthorized = true;
        if (lockedVersions != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                String currentVersion = Integer.toString(packageInfo.versionCode);
                if (isLockedVersion(currentVersion, lockedVersions)) {
                    isAuthorized = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                log.warn(e, "Could not read the package info for package = %s", context.getPackageName());
            }
        }
        return isAuthorized;
    }

    /**
     * Exact string match, so an entry with padding or leading zeros does not match.
     */
    private static boolean isLockedVersion(String currentVersion, String[] lockedVersions) {
        boolean isLockedVersion = false;
        for (String lockedVersion : lockedVersions) {
            if (currentVersion.equals(lockedVersion)) {
                isLockedVersion = true;
                break;
            }
        }
        return isLockedVersion;
    }
}
