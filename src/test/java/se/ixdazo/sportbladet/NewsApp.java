package se.ixdazo.sportbladet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import standin.BackendStandIn;

/**
 * The app as a user meets it: the backend stand-in serving data written into a TemporaryFolder,
 * MainActivity started, and taps on what the screen shows.
 */
public class NewsApp {
    public static final String HOST = "http://localhost:" + BackendStandIn.PORT;

    private final TemporaryFolder data;
    private BackendStandIn backend;
    public MainActivity activity;

    public NewsApp(TemporaryFolder data) {
        this.data = data;
    }

    public static String entry(int type, int id, String title, String extra) {
        return "{\"Type\":" + type + ",\"Id\":" + id + ",\"Title\":\"" + title + "\",\"ArticleUrl\":\"" + HOST
                + "/articles/" + id + ".json?articleId=" + id + "\",\"PubDate\":\"2014-10-07T13:26:06Z\","
                + "\"Description\":\"\",\"ShowRead\":false,\"ShowDate\":false,\"SectionUrl\":\"\"" + extra + "}";
    }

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

    /** The news-section list (one link to section 201) and the tournament list the start waits for. */
    public NewsApp start() throws Exception {
        write("tournaments.json", "{\"Tournaments\":[{\"Id\":1,\"Name\":\"SHL\",\"Country\":\"Sverige\",\"Teams\":[]}]}");
        if (!new File(data.getRoot(), "sections/all.json").exists()) {
            write("sections/all.json", feed("Ligor", entry(10, 201, "SHL", ",\"SectionUrl\":\"" + HOST + "/sections/shl.json\"")));
        }
        EventBus.getDefault().removeAllStickyEvents();
        backend = BackendStandIn.start(data.getRoot());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return leftDrawer().getExpandableListAdapter() != null;
            }
        });
        return this;
    }

    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    public void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the screen did not get there");
    }

    public void waitForText(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    public ExpandableListView leftDrawer() {
        return (ExpandableListView) activity.findViewById(R.id.leftDrawer);
    }

    /** Opens the left drawer, taps the row with this title and lets the drawer close. */
    public void tapInLeftDrawer(String title) throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        tap(leftDrawer(), title);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    public void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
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
