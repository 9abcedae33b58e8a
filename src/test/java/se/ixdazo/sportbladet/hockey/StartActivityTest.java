/*
 * Robolectric tests of where a launch leads. For the whole class, ShellData writes its files into
 * a class-wide temporary folder and BackendStandIn serves them; the backend is started once before
 * all tests and stopped after them. Each test uses its own PhoneHost, which is shut down after
 * every test, and picks the route by writing SharedPreferences before launch: nothing for a first
 * start, the FirstTimeDialogs flags for a later start, and a settings list of locked versions for
 * the invalid-version screen.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/**
 * Where the launcher leads: the start page on the first start, the main screen later, the invalid-version
 * screen for a locked version.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Static because the static class-level methods start and stop it.
     */
    private static BackendStandIn standIn;
    /**
     * JUnit creates a new instance for each test, so each test gets its own PhoneHost.
     */
    private final PhoneHost phone = new PhoneHost();

    @BeforeClass
    public static void startBackend() throws Exception {
        ShellData.writeAll(folder.getRoot());
        standIn = BackendStandIn.start(folder.getRoot());
    }

    @AfterClass
    public static void stopBackend() {
        standIn.stop();
    }

    @After
    public void shutDown() {
        phone.shutDown();
    }

    @Test
    public void theFirstStartShowsTheStartPageWhoseTapLeadsToTheMatches() throws Exception {
        // Nothing is set in preferences here, so this is the first start.
        Activity start = phone.launch();
        assertTrue(start instanceof StartActivity);
        assertTrue(PhoneHost.texts(start).contains("Starta"));

        // Starts the route to the main screen; the later steps wait because the screens change
        // asynchronously.
        start.findViewById(R.id.startButton).performClick();

        // the instructions come over the main screen on the first visit; they are tapped away
        assertTrue(phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.top() instanceof StartOverlayActivity;
            }
        }));
        // Two taps are needed to get past the instructions, and phone.top() is read again for each
        // one.
        phone.top().findViewById(R.id.viewFlipper).performClick();
        phone.top().findViewById(R.id.viewFlipper).performClick();
        // Returns the top activity once the app is idle, which must now be the main screen.
        final Activity main = phone.settle();
        assertTrue(main instanceof MainActivity);
        // The team name shows up only after the matches arrive from the backend, so the test polls
        // instead of asserting at once.
        assertTrue(phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShellData.shownScreen(main) instanceof MatchesFragment && PhoneHost.texts(main).contains("Norrby IK");
            }
        }));
        // The finished first start is recorded, so the next launch follows the later-start route.
        assertTrue(prefs("FirstTimeDialogs").getBoolean("hasStarted", false));
    }

    @Test
    public void laterStartsGoStraightToTheMainScreen() throws Exception {
        // commit writes synchronously, so both flags are in place before launch reads them.
        prefs("FirstTimeDialogs").edit().putBoolean("hasStarted", true).putBoolean("instructionsShown", true).commit();

        assertTrue(phone.launch() instanceof MainActivity);
    }

    @Test
    public void aLockedVersionLandsOnTheInvalidVersionScreenWhoseButtonOpensTheStorePage() throws Exception {
        // as a backend sync would deliver it
        prefs("settings").edit().putString("lockedVersionsAndroid", "33,34").commit();

        Activity screen = phone.launch();

        assertTrue(screen instanceof InvalidAppVersionActivity);
        assertTrue(PhoneHost.texts(screen).contains("Version 2.2.6"));
        screen.findViewById(R.id.updateButton).performClick();
        phone.settle();
        // The first intent the app sends out is expected to be the ACTION_VIEW intent for the
        // app's store page.
        Intent store = phone.sentOut().get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=se.ixdazo.sportbladet.hockey", store.getDataString());
    }

    /**
     * Opens the app-wide preferences file by name, the same file the app reads at launch.
     */
    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
