/*
 * Sends eight notifications that differ only in their text and checks that they share one
 * notification. Its summary counts the newest six, and it carries a delete intent. The saved list
 * keeps those six, oldest first. Running the service that handles a dismissal clears the list.
 */
package se.ixdazo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    @Test
    public void pushesShareOneGroupedNotificationKeepingTheNewestSix() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Eight pushes against a limit of six: "Mål 1" and "Mål 2" should drop out, so the saved
        // list runs from "Mål 3" at index 0 to "Mål 8" at index 5.
        for (int i = 1; i <= 8; i++) {
            Notifier.sendNotification(context, android.R.drawable.stat_notify_chat, -1, "Hockey", new Date(),
                    "Mål " + i, -1, 101, null, Activity.class);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("6 nya notiser", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(notification.deleteIntent);

        JSONArray saved = Notifier.getSavedNotifications(context);
        assertEquals(6, saved.length());
        assertEquals("Mål 3", saved.getJSONObject(0).getString(Notifier.KEY_FLASHTEXT));
        assertEquals("Mål 8", saved.getJSONObject(5).getString(Notifier.KEY_FLASHTEXT));

        // Dismissing the notification forgets the group, so the next push starts a new one.
        Robolectric.buildService(NotificationDeletedService.class).create().get().onHandleIntent(null);
        assertNull(Notifier.getSavedNotifications(context));
    }
}
