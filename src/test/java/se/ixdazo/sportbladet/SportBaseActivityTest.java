/*
 * Checks the live puff. An entry from the livepuff section shows as "Just nu" at the top of the
 * left drawer, together with its title. Tapping it opens its link in an outside viewer. Once
 * closed, it stays hidden after the user leaves the app and comes back. The backend service is
 * started by hand before the app so the puff feed gets fetched.
 */
package se.ixdazo.sportbladet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static se.ixdazo.sportbladet.NewsApp.HOST;
import static se.ixdazo.sportbladet.NewsApp.entry;
import static se.ixdazo.sportbladet.NewsApp.feed;

import android.content.Intent;
import android.view.Gravity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.service.BackendService;

@RunWith(RobolectricTestRunner.class)
public class SportBaseActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final NewsApp app = new NewsApp(data);

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void livePuffShowsAtTheTopOfTheLeftDrawerOpensOnTapAndStaysClosed() throws Exception {
        // A single type-24 entry; its LinkUrl is the address the tap is expected to open.
        app.write("sections/livepuff.json", feed("Livepuff",
                entry(24, 301, "19.00: Norrby - Älvdala", ",\"LinkUrl\":\"" + HOST + "/live.html\"")));
        // the service the application starts; this host runs none by itself
        Robolectric.buildService(BackendService.class).create().startCommand(0, 1);
        app.start();
        app.openDrawer(Gravity.LEFT);
        app.waitFor(() -> NewsApp.find(app.leftDrawer(), "Just nu") != null);
        // The drawer shows the puff title after a right-pointing triangle and a space, so the wait
        // matches that exact text.
        app.waitForText("\u25ba 19.00: Norrby - Älvdala");

        app.tap(app.leftDrawer(), "Just nu");

        app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent live = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        assertEquals(HOST + "/live.html", live.getDataString());

        app.tap(app.leftDrawer(), "Stäng");
        // Pausing, stopping and resuming the activity checks that the closed state lasts past a
        // return to the app, not only in the drawer as it was.
        app.leaveAndReturn();
        app.openDrawer(Gravity.LEFT);
        assertNull(NewsApp.find(app.leftDrawer(), "Just nu"));
    }
}
