package se.ixdazo.sportbladet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.ixdazo.sportbladet.hockey.MainActivity;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import standin.BackendStandIn;

/**
 * The app as a user meets it: the backend stand-in serving data written into a TemporaryFolder,
 * MainActivity started, and taps on what the screen shows.
 */
public class NewsApp {
    public static final String HOST = "http://localhost:" + BackendStandIn.PORT;

    private final TemporaryFolder data;
    private BackendStandIn backend;
    private ActivityController<MainActivity> controller;
    public MainActivity activity;

    public NewsApp(TemporaryFolder data) {
        this.data = data;
    }

    /** A feed entry; its article (if any) is at /articles/<id>.json. */
    public static String entry(int type, int id, String title, String extra) {
        return "{\"Type\":" + type + ",\"Id\":" + id + ",\"Title\":\"" + title + "\",\"ArticleUrl\":\"" + HOST
                + "/articles/" + id + ".json?articleId=" + id + "\",\"PubDate\":\"2014-10-07T13:26:06Z\","
                + "\"Description\":\"\",\"ShowRead\":false,\"ShowDate\":false,\"SectionUrl\":\"\"" + extra + "}";
    }

    /** A section feed with one section. */
    public static String feed(String title, String... entries) {
        return "{\"SectionName\":\"" + title + "\",\"Sections\":[{\"StreamerText\":\"" + title + "\",\"Articles\":["
                + String.join(",", entries) + "]}]}";
    }

    public NewsApp write(String path, String content) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /**
     * Serves the data (unless written, a tournament list and a news-section list linking to
     * section 201 at /sections/shl.json), syncs the settings as the application's start does, and
     * opens the main screen.
     */
    public NewsApp start() throws Exception {
        return start(null);
    }

    /** Starts as start() does, the main screen opened with this intent (a notification's tap). */
    public NewsApp start(Intent intent) throws Exception {
        if (!new File(data.getRoot(), "tournaments.json").exists()) {
            write("tournaments.json", "{\"Tournaments\":[{\"Id\":1,\"Name\":\"SHL\",\"Country\":\"Sverige\",\"Teams\":[]}]}");
        }
        if (!new File(data.getRoot(), "sections/all.json").exists()) {
            write("sections/all.json", feed("Ligor", entry(10, 201, "SHL", ",\"SectionUrl\":\"" + HOST + "/sections/shl.json\"")));
        }
        EventBus.getDefault().removeAllStickyEvents();
        backend = BackendStandIn.start(data.getRoot());
        PropertiesHelper.sync(null);
        waitFor(() -> PropertiesHelper.getNewsSectionList() != null);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> leftDrawer().getExpandableListAdapter() != null);
        // the first start's instructions overlay
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return this;
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (backend != null) {
            backend.stop();
        }
    }

    public void waitFor(Callable<Boolean> condition) throws Exception {
        // the first start may wait out MainActivity's 20 s for the tournament list
        long deadline = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the screen did not get there");
    }

    public View screen() {
        return activity.getWindow().getDecorView();
    }

    public void waitForText(String text) throws Exception {
        waitFor(() -> find(screen(), text) != null);
    }

    public ExpandableListView leftDrawer() {
        return (ExpandableListView) activity.findViewById(R.id.leftDrawer);
    }

    /** The phone is turned: the activity is built again from its saved state. */
    public void recreate() {
        activity = controller.recreate().get();
    }

    /** The user leaves the app and comes back. */
    public void leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
    }

    public void openDrawer(int gravity) {
        DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawers.openDrawer(gravity);
        slide(drawers);
    }

    /** Opens a drawer, taps the row with this title and lets the drawer close. */
    public void tapInDrawer(int gravity, String title) throws Exception {
        openDrawer(gravity);
        tap(activity.findViewById(gravity == Gravity.LEFT ? R.id.leftDrawer : R.id.rightDrawer), title);
        slide((DrawerLayout) activity.findViewById(R.id.drawer_layout));
    }

    /** The frames of a drawer's slide, which this host draws none of. */
    private static void slide(DrawerLayout drawers) {
        for (int frame = 0; frame < 60; frame++) {
            drawers.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    public void tapInLeftDrawer(String title) throws Exception {
        tapInDrawer(Gravity.LEFT, title);
    }

    /** Taps the shown view with this text: its nearest clickable parent, or else its list row. */
    public void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public void tap(String text) {
        tap(screen(), text);
    }

    /** The shown view whose text is exactly this. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
