/*
 * Drives the main activity's shell through a PhoneHost. Before the class runs, ShellData writes
 * the backend files once into a class-wide folder, and one backend serves that folder for every
 * test. Each test starts from preferences that skip the first-time dialogs, then calls
 * openMatches, which launches the activity and waits for today's match. fromLeftDrawer and
 * fromRightDrawer open a drawer from the action bar and hand over to fromDrawer. fromDrawer taps a
 * group, or expands it and taps a child, and returns the screen shown once the drawer has closed.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.TopicConfigurationFragment;
import se.ixdazo.sportbladet.TvListFragment;
import se.ixdazo.sportbladet.follow.FollowedTeamFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentFragment;
import se.ixdazo.sportbladet.news.NewsSectionChooserFragment;
import se.ixdazo.sportbladet.news.NewsSectionFragment;
import se.ixdazo.sportbladet.util.SideMenuItem;
import se.ixdazo.sportbladet.team.TeamsFragment;
import standin.BackendStandIn;

/**
 * The main screen's shell as a returning user uses it: the two drawers, the action bar, back, the
 * instructions overlay and the odds screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A ClassRule, so the folder lives for the whole class and the backend started in BeforeClass
     * can keep serving it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Static because it is started once in startBackend and stopped once in stopBackend.
     */
    private static BackendStandIn standIn;
    /**
     * A new host for each test; shutDown in the After method closes what it launched.
     */
    private final PhoneHost phone = new PhoneHost();
    /**
     * Set by openMatches and null before it, so every helper that reads main has to run after
     * openMatches.
     */
    private MainActivity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        ShellData.writeAll(folder.getRoot());
        standIn = BackendStandIn.start(folder.getRoot());
    }

    @AfterClass
    public static void stopBackend() {
        standIn.stop();
    }

    @Before
    public void returningUser() {
        // commit writes synchronously, so both flags are saved before the activity launches and
        // reads them.
        prefs("FirstTimeDialogs").edit().putBoolean("hasStarted", true).putBoolean("instructionsShown", true).commit();
    }

    @After
    public void shutDown() {
        phone.shutDown();
    }

    @Test
    public void theLeftDrawerOpensEachScreenOfItsGroupsAndChildren() throws Exception {
        // Each fromLeftDrawer call opens the drawer again from the home button, so the taps below
        // work from whichever screen the previous tap left shown.
        openMatches();

        assertEquals(NewsSectionFragment.class, fromLeftDrawer("Nyheter").getClass());
        assertEquals(MatchesFragment.class, fromLeftDrawer("Matcher").getClass());
        assertEquals(ResultsFragment.class, fromLeftDrawer("Resultat").getClass());
        assertEquals(TeamsFragment.class, fromLeftDrawer("Lag").getClass());
        assertEquals(TvListFragment.class, fromLeftDrawer("TV").getClass());
        assertEquals(NewsSectionFragment.class, fromLeftDrawer("Bloggar").getClass());
        assertEquals(NewsSectionFragment.class, fromLeftDrawer("Nyheter", "SHL").getClass());
        assertEquals(FollowedTournamentFragment.class, fromLeftDrawer("Resultat", main.getString(R.string.followed_tournaments_add_button)).getClass());
        // Back leaves the followed-tournaments screen before the drawer is opened again for the
        // next child.
        phone.back();
        assertEquals(FollowedTeamFragment.class, fromLeftDrawer("Lag", main.getString(R.string.followed_teams_add_button)).getClass());
    }

    @Test
    public void theRightDrawerOpensSettingsPushAndAbout() throws Exception {
        openMatches();

        // Settings is a group in the right drawer, so its screens are reached as children; back
        // between them returns to the screen under each one.
        assertEquals(FollowedTournamentFragment.class, fromRightDrawer("Inställningar", main.getString(R.string.followed_tournaments)).getClass());
        phone.back();
        assertEquals(FollowedTeamFragment.class, fromRightDrawer("Inställningar", main.getString(R.string.followed_teams)).getClass());
        phone.back();
        assertEquals(NewsSectionChooserFragment.class, fromRightDrawer("Inställningar", "Filtrera nyhetssektioner").getClass());
        phone.back();
        assertEquals(TopicConfigurationFragment.class, fromRightDrawer("Pushnotiser").getClass());
        phone.back();
        assertEquals(AboutFragment.class, fromRightDrawer("Info om appen").getClass());
        // The about screen's version and description texts prove the about screen's content is
        // shown, not only its class.
        assertTrue(PhoneHost.texts(main).containsAll(Arrays.asList("Version 2.2.6",
                "Hockeyappen ger dig matcher, resultat, tabeller, lag och nyheter.\nTips och synpunkter tas tacksamt emot.")));
    }

    @Test
    public void recommendAndFeedbackSendTheirTexts() throws Exception {
        openMatches();

        // The recommend and feedback items send intents out instead of opening screens; sentOut
        // keeps them in order, so index 0 is the share chooser and index 1 the feedback chooser.
        fromRightDrawer("Tipsa om appen");
        Intent chooser = phone.sentOut().get(0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Tipsa om appen via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Tips: Hockeyappen", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "Ladda ner den här: http://play.google.com/store/apps/details?id=se.ixdazo.sportbladet.hockey"));

        fromRightDrawer("Feedback om appen");
        Intent mail = phone.sentOut().get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The message/rfc822 type is the usual way to ask Android for mail apps only.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList("feedback@sportsnews.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Feedback om Hockeyappen (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theActionBarRefreshesTheScreenAndTogglesTheSettingsDrawer() throws Exception {
        openMatches();
        // This swaps today's match for one with a different home team, so only a real reload from
        // the backend can show that name.
        ShellData.writeTodaysMatch(folder.getRoot(), "Bergsviks IF");
        try {
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            assertTrue(phone.idleUntil(shows("Bergsviks IF")));
        } finally {
            // The folder is shared by the whole class, so the original team is restored even when
            // the check fails; later tests wait for that name in openMatches.
            ShellData.writeTodaysMatch(folder.getRoot(), "Norrby IK");
        }

        final DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The settings item toggles the right drawer: the first click opens it and the second
        // closes it.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertTrue(phone.idleUntil(drawerOpen(drawers, true)));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertTrue(phone.idleUntil(drawerOpen(drawers, false)));
    }

    @Test
    public void backReturnsToTheScreenBefore() throws Exception {
        openMatches();
        fromRightDrawer("Info om appen");

        phone.back();

        // Back must restore both the previous screen and its action bar title.
        assertEquals(MatchesFragment.class, ShellData.shownScreen(main).getClass());
        assertEquals("Matcher", main.getSupportActionBar().getTitle());
    }

    @Test
    public void theInstructionsShowOnTheFirstVisitOnly() throws Exception {
        // Overrides the Before method's flag for this test only, so the overlay appears on this
        // launch.
        prefs("FirstTimeDialogs").edit().putBoolean("instructionsShown", false).commit();
        // The overlay is started on top of the launched activity, so the test waits until it is
        // the top activity and then reads it from phone.top().
        Activity overlay = phone.launch();
        phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.top() instanceof StartOverlayActivity;
            }
        });
        overlay = phone.top();
        assertTrue(overlay instanceof StartOverlayActivity);
        // Two clicks on the flipper go through the overlay and close it; settle returns the
        // activity left on top.
        overlay.findViewById(R.id.viewFlipper).performClick();
        overlay.findViewById(R.id.viewFlipper).performClick();
        assertTrue(phone.settle() instanceof MainActivity);
        // After this shutdown, the second launch must not show the overlay again, because the
        // first visit has already been recorded.
        phone.shutDown();

        openMatches();
        phone.idleUntilLoaded();
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void theMatchesScreensBottomButtonOpensTheOddsWhenAProviderIsSet() throws Exception {
        // The provider has to be set before launch for the matches screen's bottom button to open
        // the odds.
        prefs("settings").edit().putString("oddsProviderNew", "UNIBET").commit();
        openMatches();

        // the tap goes through the window, as a finger's does, so the button must take the whole gesture
        View button = main.findViewById(R.id.matches_ad_bottom_button);
        // The centre of the button in window coordinates; for example, a 100 by 40 button at (0,
        // 600) gives x = 50 and y = 620.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap; each is dispatched from the
        // decor view so that views above the button get their chance to take it.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();

        assertEquals(MainActivity.OddsFragment.class, ShellData.shownScreen(main).getClass());
        assertEquals("Odds", main.getSupportActionBar().getTitle());
    }

    private void openMatches() throws Exception {
        main = (MainActivity) phone.launch();
        // On failure the message lists every text shown, which helps to see what the screen held
        // instead.
        assertTrue(PhoneHost.texts(main).toString(), phone.idleUntil(shows("Norrby IK")));
    }

    /**
     * Returns a condition for idleUntil; it reads main and the shown texts at each poll, not when
     * it is created.
     */
    private Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PhoneHost.texts(main).contains(text);
            }
        };
    }

    private static Callable<Boolean> drawerOpen(final DrawerLayout drawers, final boolean open) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the right drawer is checked, since the settings item toggles that one.
                return drawers.isDrawerOpen(Gravity.RIGHT) == open;
            }
        };
    }

    /** Opens the left drawer with the home button, taps the group (and then its child) and waits for the screen. */
    private SportBaseFragment fromLeftDrawer(String group, String... child) throws Exception {
        // The home item opens the left drawer; fromDrawer waits for it to finish opening.
        shadowOf(main).clickMenuItem(android.R.id.home);
        return fromDrawer(R.id.leftDrawer, Gravity.LEFT, group, child);
    }

    private SportBaseFragment fromRightDrawer(String group, String... child) throws Exception {
        // The settings item opens the right drawer, the same toggle that
        // theActionBarRefreshesTheScreenAndTogglesTheSettingsDrawer checks.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return fromDrawer(R.id.rightDrawer, Gravity.RIGHT, group, child);
    }

    /**
     * Only child[0] is used, so an empty child list means the group itself is tapped, and any
     * further children are ignored.
     */
    private SportBaseFragment fromDrawer(int drawerId, final int gravity, String group, final String... child) throws Exception {
        final DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Taps made while the drawer is still animating open could miss, so the drawer must be
        // fully open first.
        assertTrue(phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawers.isDrawerOpen(gravity);
            }
        }));
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(drawerId);
        if (child.length == 0) {
            ShellData.tap(drawer, group);
        } else {
            // The group's text view sits inside its row, so its parent is the row whose list
            // position gives the group index.
            View row = (View) ShellData.find(drawer, group).getParent();
            int groupPosition = ExpandableListView.getPackedPositionGroup(drawer.getExpandableListPosition(drawer.getPositionForView(row)));
            // The toggle is clicked only when the group is collapsed, since clicking an expanded
            // group's toggle would collapse it.
            if (!drawer.isGroupExpanded(groupPosition)) {
                row.findViewById(R.id.toggleView).performClick();
            }
            phone.settle();
            // scrolls the child into view, as a user would on a short screen
            for (int i = 0; i < drawer.getExpandableListAdapter().getChildrenCount(groupPosition); i++) {
                if (child[0].equals(((SideMenuItem) drawer.getExpandableListAdapter().getChild(groupPosition, i)).getTitle())) {
                    drawer.setSelectedChild(groupPosition, i, false);
                }
            }
            phone.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShellData.find(drawer, child[0]) != null;
                }
            });
            ShellData.tap(drawer, child[0]);
        }
        // The screen counts as opened only when the drawer has closed again and a screen is shown.
        assertTrue(phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !drawers.isDrawerOpen(gravity) && ShellData.shownScreen(main) != null;
            }
        }));
        phone.settle();
        return ShellData.shownScreen(main);
    }

    private static android.content.SharedPreferences prefs(String name) {
        // The app's own private preferences file with this name, the same one the activity reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
