package se.ixdazo.sportbladet.validation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * This class is used to detect if a user has been active on a certain application screen within a certain time interval. By default that represents
 * our app screens specified by a key. If the user is in the app on a certain screen, but then puts away the device or does something else with the
 * device for more than half an hour, this class will invalidate the sessions specified by the key.
 */
public class IdleDetector {

    private static final String IDLE_DETECTOR_PREFERENCES = "idle_detector_preferences";
    private static final String IDLE_TIME_KEY = "idle_time_key";

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long HALF_HOUR_MILLIS = 30 * 60 * 1000;
    private static final long DEFAULT_IDLE_DELAY_MILLIS = HALF_HOUR_MILLIS;
    private static long defaultMillis = DEFAULT_IDLE_DELAY_MILLIS;

    /**
     * The stored value is a deadline on the elapsedRealtime clock. A key that was never stored
     * reads as 0, so it counts as idled out.
     */
    public static boolean hasIdledOut(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        long idleTime = prefs.getLong(IDLE_TIME_KEY + key, 0);
        return SystemClock.elapsedRealtime() > idleTime;
    }

    /**
     * Pushes the deadline forward rather than expiring it. For example, called at 1,000,000 ms it
     * stores 2,800,000 with the default delay.
     */
    public static void invalidate(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        long newIdleTime = SystemClock.elapsedRealtime() + defaultMillis;
        edit.putLong(IDLE_TIME_KEY + key, newIdleTime);
        edit.commit();
    }

    /**
     * Clears every key, so all screens count as idled out.
     */
    public static void reset(Context context) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().clear().commit();
    }

    static void setDefaultIdleDelayMillis(long millis) {
        defaultMillis = millis;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(IDLE_DETECTOR_PREFERENCES, Context.MODE_PRIVATE);
    }

}
