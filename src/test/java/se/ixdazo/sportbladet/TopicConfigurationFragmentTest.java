/*
 * Drives the push-notification settings screen, reached from the right drawer, against tournaments
 * and topics served from a temporary folder. Each test writes a tournament with two teams and a
 * topic list, then starts the app. It opens Pushnotiser and runs the GCM service that registration
 * started, then taps through tournament, team and topic rows. The first test checks the
 * subscriptions the server received and the counts shown on a later visit. The second checks that
 * a locked topic stays off and that the sound setting is saved. The third rebuilds the screen from
 * saved state.
 */
package se.ixdazo.sportbladet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.hockey.GcmIntentServiceTest;
import se.ixdazo.sportbladet.util.Notifier;
import se.ixdazo.sportbladet.util.PropertiesHelper;

@RunWith(RobolectricTestRunner.class)
public class TopicConfigurationFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final NewsApp app = new NewsApp(data);

    /**
     * Tournament 1 with teams 7 and 8. Topics point at a team through a teamId attribute whose
     * value matches these ids.
     */
    static final String TOURNAMENTS = "{\"Tournaments\":[{\"Id\":1,\"Name\":\"SHL\",\"Country\":\"Sverige\",\"Teams\":["
            + "{\"Id\":7,\"Name\":\"Norrby IK\",\"ExternalId\":\"7\"},{\"Id\":8,\"Name\":\"Sjöstads HC\",\"ExternalId\":\"8\"}]}]}";

    /**
     * Builds one topic. A null teamId leaves the attributes array empty, as for the news topics
     * 703 and 803, which name no team.
     */
    static String topic(int id, String tag, String extKey, String teamId) {
        return "{\"topicId\":" + id + ",\"topicDesc\":\"t" + id + "\",\"topicType\":\"goal\",\"topicTag\":\"" + tag
                + "\",\"extKey\":\"" + extKey + "\",\"attributes\":["
                + (teamId == null ? "" : "{\"name\":\"teamId\",\"value\":\"" + teamId + "\"}") + "]}";
    }

    /** Starts the app and waits for this test's tournaments (an earlier test's list stays until then). */
    static void start(NewsApp app) throws Exception {
        app.start();
        // The default list written by NewsApp.start has an empty Teams array. Waiting for teams
        // therefore waits until this test's TOURNAMENTS list has been loaded.
        app.waitFor(() -> app.activity.getTournamentListForSport(PropertiesHelper.getTournamentsUrl()).get(0).hasTeams());
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void teamTogglesAreSavedAndShownSubscribedOnTheNextVisit() throws Exception {
        app.write("tournaments.json", TOURNAMENTS);
        app.write("push/topics.json", "[" + topic(701, "none", "", "7") + "," + topic(702, "none", "", "7") + ","
                + topic(703, "none", "norrby_news", null) + "," + topic(801, "none", "", "8") + "]");
        start(app);

        app.tapInDrawer(Gravity.RIGHT, "Pushnotiser");
        // Registration starts the GCM service, and this host does not run it by itself. Running it
        // here gives the registration id that the saved list is read under.
        GcmIntentServiceTest.runStartedGcmService(RuntimeEnvironment.getApplication());
        tapShown(app, "SHL");
        tapShown(app, "Norrby IK");
        tapShown(app, "Matchnotiser");
        tapShown(app, "Nyhetsnotiser");
        app.activity.onBackPressed();
        // The counts read subscribed topics out of offered topics. Norrby IK has topics 701 and
        // 702, so after the taps it shows 2/2.
        waitForShown(app, "(2/2)");
        app.activity.onBackPressed();

        // This is the list the app sent to the server for this registration id. The first
        // subscribed topic must be 701, and team 8's only topic, 801, must be among the
        // unsubscribed.
        String list = NewsApp.HOST + "/push/list/" + GCMRegistrar.getRegistrationId(app.activity) + "/2";
        app.waitFor(() -> read(list).startsWith("{\"subscribedTopics\":[{\"topicId\":701"));
        assertTrue(read(list).contains("\"unsubscribedTopics\":[{\"topicId\":801"));
        app.tapInDrawer(Gravity.RIGHT, "Pushnotiser");
        tapShown(app, "SHL");
        waitForShown(app, "(2/2)");
        // Sjöstads HC was never touched and has one topic, 801, so it shows 0/1.
        waitForShown(app, "(0/1)");
    }

    @Test
    public void aLockedTopicStaysLockedAndTheSoundSettingIsKept() throws Exception {
        app.write("tournaments.json", TOURNAMENTS);
        app.write("push/topics.json", "[" + topic(801, "none", "", "8") + "," + topic(803, "spid", "sjostad_news", null) + "]");
        start(app);
        app.tapInDrawer(Gravity.RIGHT, "Pushnotiser");
        GcmIntentServiceTest.runStartedGcmService(RuntimeEnvironment.getApplication());
        waitForShown(app, "SHL");
        // Turning sound off early lets the later checks show that the setting survives leaving the
        // screen and opening it again.
        tapShown(app, "Ljud för notiser");
        tapShown(app, "SHL");
        tapShown(app, "Sjöstads HC");
        waitForShown(app, "Nyhetsnotiser");

        // The toggle is reached through the parent of the Nyhetsnotiser label, and its background
        // resource is the locked check box.
        View locked = ((View) NewsApp.find(app.activity.findViewById(R.id.main), "Nyhetsnotiser").getParent()).findViewById(R.id.subscribedToggle);
        assertEquals(R.drawable.check_off_light_locked, shadowOf(locked.getBackground()).getCreatedFromResId());
        // Tapping the locked topic must change nothing: the count shown afterwards stays at 0/2.
        tapShown(app, "Nyhetsnotiser");
        app.activity.onBackPressed();
        waitForShown(app, "(0/2)");
        app.activity.onBackPressed();

        assertFalse(Notifier.notificationSoundState(app.activity));
        app.tapInDrawer(Gravity.RIGHT, "Pushnotiser");
        CompoundButton sound = (CompoundButton) app.activity.findViewById(R.id.muteButton);
        assertFalse(sound.isChecked());
    }

    @Test
    public void thePushScreenIsBuiltAgainWhenThePhoneIsTurned() throws Exception {
        app.write("tournaments.json", TOURNAMENTS);
        app.write("push/topics.json", "[" + topic(801, "none", "", "8") + "]");
        start(app);
        app.tapInDrawer(Gravity.RIGHT, "Pushnotiser");
        GcmIntentServiceTest.runStartedGcmService(RuntimeEnvironment.getApplication());
        waitForShown(app, "SHL");

        // the system builds the push screen again, by its public no-argument constructor
        app.recreate();
    }

    /** Waits until the screen's content (drawers apart) shows this text. */
    public static void waitForShown(NewsApp app, String text) throws Exception {
        // Searching from R.id.main keeps labels in the drawers from matching.
        app.waitFor(() -> NewsApp.find(app.activity.findViewById(R.id.main), text) != null);
    }

    /** Taps the content's view with this text once it is shown. */
    public static void tapShown(NewsApp app, String text) throws Exception {
        waitForShown(app, text);
        app.tap(app.activity.findViewById(R.id.main), text);
    }

    static String read(String url) throws Exception {
        // Reads the whole response body as UTF-8. The try-with-resources block closes the stream
        // even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
