package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Test
    public void pushesAreShownGroupedAndOpenTheMatchTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push(app, "Mål! Norrby IK - Sjöstads HC 1-0", "41");
        push(app, "Mål! Norrby IK - Sjöstads HC 2-0", "42");

        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hockey", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 nya notiser", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("leagueId", -1));
        assertEquals(42, tap.getIntExtra("matchId", -1));
    }

    private static void push(Application app, String message, String matchId) throws InterruptedException {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        receive.addCategory(app.getPackageName());
        receive.putExtra("message", message);
        receive.putExtra("topicId", "101");
        receive.putExtra("tournamentId", "1");
        receive.putExtra("matchId", matchId);
        app.sendBroadcast(receive);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runStartedGcmService(app);
        for (int i = 0; i < 100 && !shownText(manager).equals(message); i++) {
            Thread.sleep(50);
        }
    }

    /** Runs the GCM service that the receiver started, as the system would. */
    static void runStartedGcmService(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().endsWith(".GcmIntentService")) {
                Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("no GCM service started");
    }

    private static String shownText(NotificationManager manager) {
        return shadowOf(manager).getAllNotifications().isEmpty() ? ""
                : shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
