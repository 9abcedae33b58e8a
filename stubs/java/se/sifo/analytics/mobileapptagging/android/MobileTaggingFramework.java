/*
 * Stand-in for Sifo's MobileTaggingFramework (not served by any registry here): keeps the tags
 * it is sent in memory instead of sending them to the measurement service.
 */
package se.sifo.analytics.mobileapptagging.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileTaggingFramework {
    private static MobileTaggingFramework instance;
    private final List<String> sentTags = new ArrayList<String>();

    private MobileTaggingFramework() {
    }

    /** Returns null when a parameter is missing, as the framework does. */
    public static MobileTaggingFramework createInstance(Context context, String cpId, String applicationName) {
        if (context == null || cpId == null || cpId.isEmpty() || applicationName == null || applicationName.isEmpty()) {
            return null;
        }
        instance = new MobileTaggingFramework();
        return instance;
    }

    public static MobileTaggingFramework getInstance() {
        return instance;
    }

    public int sendTag(String category, String contentId) {
        sentTags.add(category + "/" + contentId);
        return 0;
    }

    public List<String> getSentTags() {
        return sentTags;
    }
}
