/*
 * Forwards analytics tags, each a category plus an optional id, to MobileTaggingFramework. Every
 * overload funnels into the String version. That version drops the request while no device id has
 * been set, and sends nothing when the framework has no instance.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;

import se.ixdazo.android.util.Logger;
import se.sifo.analytics.mobileapptagging.android.MobileTaggingFramework;

public class Statistics {

    private final Logger log = Logger.getLogger(Statistics.class);

    /**
     * Shared by all instances. It stays null, which blocks all sending, until setDeviceId is given
     * a non-null value.
     */
    private static String deviceId = null;

    public Statistics() {

    }

    public void doStatisticsRequest(
            final Context context,
            final String cat) {
        doStatisticsRequest(context, cat, (String) null);
    }

    public void doStatisticsRequest(
            final Context context,
            final String cat,
            final int id) {
        // The int id is sent as its decimal text.
        doStatisticsRequest(context, cat, Integer.toString(id));
    }

    public static void setDeviceId(String deviceId) {
        Statistics.deviceId = deviceId;
    }

    public void doStatisticsRequest(
            final Context context,
            final String cat,
            final String id) {
        log.verbose("##################STATS########################");
        log.verbose("# cat: %s", cat);
        log.verbose("#  id: %s", id);

        if (deviceId == null) {
            log.debug("Not doing statistics for a null device");
            return;
        }

        // A null id is sent as an empty string.
        String idStr = id == null ? "" : id;
        sendStatistics(cat, idStr);
    }

    private void sendStatistics(String cat, String id) {
        if (MobileTaggingFramework.getInstance() == null) {
            log.warn("Statistics framework not initialized");
        } else {
            log.debug("%s %s", cat, id);
            MobileTaggingFramework.getInstance().sendTag(cat, id);
        }
    }
}
