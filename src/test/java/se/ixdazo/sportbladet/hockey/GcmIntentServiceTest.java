/*
 * Checks, with Robolectric, that pushes arriving as GCM receive broadcasts become one grouped
 * notification, and that tapping it leads back into the main activity and to the match or article
 * the push names. Each test writes the JSON the app loads into a temporary folder and starts the
 * app. It then sends pushes through push, which broadcasts the intent, runs the service the
 * receiver started, and polls until the notification shows the message. shown finds the visible
 * fragment after a tap has been handed back to the activity, and the app is stopped after every
 * test.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.NewsApp;
import se.ixdazo.sportbladet.news.NewsArticleFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final NewsApp app = new NewsApp(data);

    @After
    public void stop() {
        // Runs after each test so that no app instance is left running into the next one.
        app.stop();
    }

    @Test
    public void pushesAreShownGroupedAndATapOpensTheMatchTheyName() throws Exception {
        // matchDate is the current time so the match falls in today's list; Id 42 ties this JSON
        // to the match/42 file and to the matchId extra of the pushes.
        String match = "{\"Id\":42,\"Name\":\"Norrby IK - Sjöstads HC\",\"homeScore\":0,\"awayScore\":0,\"matchDate\":"
                + System.currentTimeMillis() + ",\"airsDate\":0,\"round\":5,\"venue\":\"Norrbyhallen\",\"status\":\"NOT_STARTED\","
                + "\"HomeTeam\":{\"Id\":7,\"Name\":\"Norrby IK\",\"ExternalId\":\"7\"},"
                + "\"AwayTeam\":{\"Id\":8,\"Name\":\"Sjöstads HC\",\"ExternalId\":\"8\"}}";
        app.write("tournaments.json", "{\"Tournaments\":[{\"Id\":1,\"Name\":\"SHL\",\"Country\":\"Sverige\",\"Teams\":[]}]}");
        // Today's list sits under matches/3/ followed by today's date as an eight-digit
        // year-month-day, and it embeds the same match JSON so the list shows the home team.
        app.write("matches/3/" + new SimpleDateFormat("yyyyMMdd").format(new Date()), "{\"Sport\":[{\"Tournaments\":[{\"Id\":1,"
                + "\"Name\":\"SHL\",\"Country\":\"Sverige\",\"eventTimeResolution\":\"SEC\",\"Matches\":[" + match + "]}]}]}");
        app.write("match/42", match);
        app.start();
        // Waiting for the list makes sure the activity exists, since the tap is later handed to
        // app.activity.
        app.waitForText("Norrby IK");
        Application context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both pushes name the same tournament and match; the single notification asserted below
        // shows that the second one did not add a separate entry.
        push(context, "Mål! Norrby IK - Sjöstads HC 1-0", "tournamentId", "1", "matchId", "42");
        push(context, "Mål! Norrby IK - Sjöstads HC 2-0", "tournamentId", "1", "matchId", "42");

        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hockey", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The summary counts both pushes, so the grouped notification keeps a count rather than
        // only the latest message.
        assertEquals("2 nya notiser", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The saved intent is the one the notification's PendingIntent would deliver, so the
        // assertions below check where a real tap would go.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // the user leaves the app, and the tap brings it back with the notification's intent
        app.activity.onNewIntent(tap);
        app.leaveAndReturn();
        // The match screen counts as opened once it is the last visible fragment after the intent
        // is handled.
        app.waitFor(() -> shown() instanceof MatchMasterFragment);
    }

    @Test
    public void aTapOnANewsPushOpensItsArticleOnANewStartAndInTheRunningApp() throws Exception {
        // The article's JSON comes from the news article test's builder; the text awaited below is
        // the sign that this article's screen is open.
        app.write("articles/555.json", NewsArticleFragmentTest.article(555, "Norrby värvar målvakt", "", ""));
        Application context = RuntimeEnvironment.getApplication();
        push(context, "Norrby värvar målvakt", "articleId", "555");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // This is the cold start, with the tap intent as the launching intent; each use passes its
        // own copy of the tap intent.
        app.start(new Intent(tap));
        app.waitForText("Av Reporter");
        app.activity.onBackPressed();
        // Back must first take the article off screen, so that the running-app case below really
        // has to open it again.
        app.waitFor(() -> NewsApp.find(app.screen(), "Av Reporter") == null);
        app.activity.onNewIntent(new Intent(tap));
        app.leaveAndReturn();
        app.waitForText("Av Reporter");
    }

    /**
     * Returns the last visible fragment in the manager's list, or null when none is visible; null
     * entries are skipped because the list can hold them.
     */
    private Fragment shown() {
        Fragment top = null;
        for (Fragment fragment : app.activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                top = fragment;
            }
        }
        return top;
    }

    /** Sends a push with this message, a topic and these extras (name, value, ...). */
    private static void push(Application app, String message, String... extras) throws InterruptedException {
        // The category is the app's package name, so the broadcast is addressed to this app's
        // receiver.
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        receive.addCategory(app.getPackageName());
        receive.putExtra("message", message);
        // Every push carries the same topicId; only the extras differ between tests.
        receive.putExtra("topicId", "701");
        // Extras come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // when the last name has no value.
        for (int i = 0; i < extras.length; i += 2) {
            receive.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(receive);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The broadcast only queues the service start, so the service has to be run here before
        // any notification can appear.
        runStartedGcmService(app);
        // Polls at most 100 times, 50 ms apart (about 5 s), until the first notification's text
        // equals the message; on timeout it returns quietly and leaves the failure to the caller's
        // assertions.
        for (int i = 0; i < 100 && !shownText(manager).equals(message); i++) {
            Thread.sleep(50);
        }
    }

    /** Runs the GCM service that the receiver started, as the system would. */
    public static void runStartedGcmService(Application app) {
        // Idling the main looper lets the receiver handle the broadcast and record the service
        // start it makes.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains the started-service queue, skipping other services, and runs only the first
        // GcmIntentService found, with flags 0 and start id 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().endsWith(".GcmIntentService")) {
                Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        // Reached when the queue empties with no GCM service in it.
        throw new AssertionError("no GCM service started");
    }

    private static String shownText(NotificationManager manager) {
        // Reads the first notification, or gives "" when there is none; with pushes grouped into
        // one notification, that first entry is the one showing the latest message.
        return shadowOf(manager).getAllNotifications().isEmpty() ? ""
                : shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
