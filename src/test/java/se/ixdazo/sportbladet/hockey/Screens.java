package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app's main screen under Robolectric for the sports screen tests: lets the main looper
 * and the app's worker threads run, reads the texts shown and taps what a user would tap.
 */
class Screens {

    private static final List<ActivityController<MainActivity>> opened = new ArrayList<ActivityController<MainActivity>>();

    /** Opens the main screen and waits until the matches of the day have loaded. */
    static MainActivity openMainScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        final MainActivity activity = controller.get();
        waitFor(activity, "Idag");
        return activity;
    }

    /** Closes the main screens a test opened, so they leave the shared event bus before the next test. */
    static void closeAll() {
        List<ActivityController<MainActivity>> closing = new ArrayList<ActivityController<MainActivity>>(opened);
        opened.clear();
        for (ActivityController<MainActivity> controller : closing) {
            controller.pause().stop().destroy();
        }
    }

    /** Recreates the main screen opened last, as the system does on a configuration change, and waits until it has loaded. */
    static MainActivity recreate() throws Exception {
        MainActivity activity = opened.get(opened.size() - 1).recreate().get();
        waitFor(activity, "Idag");
        return activity;
    }

    /** Lets the app run until the condition holds, at most 40 s (the main screen may wait 20 s for its data). */
    static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Waits until the screen shows the text. */
    static void waitFor(final Activity activity, final String text) throws Exception {
        boolean shown = idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text);
            }
        });
        assertTrue("no " + text + " in " + texts(activity), shown);
    }

    /** The texts shown, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown view with the text, as a list row when it sits in a list. */
    static void tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) throws Exception {
        View view = find(root, text, true);
        assertTrue("no " + text, view != null);
        tap(view);
    }

    /** Taps the view with the id in the list row that shows the text. */
    static void tapInRow(Activity activity, String text, int id) {
        View view = find(activity.getWindow().getDecorView(), text, true);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        tap(view.findViewById(id));
    }

    /**
     * Taps the item with the text in the left menu: opens the menu, taps, and lets it close. The
     * menu's slide is stepped frame by frame, as the screen's drawing would.
     */
    static void tapInMenu(Activity activity, String text) throws Exception {
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        slide(drawer, true);
        tap(activity.findViewById(R.id.leftDrawer), text);
        slide(drawer, false);
    }

    /** From the left menu's item (Resultat or Lag) to a Swedish tournament's screen. */
    static void openSwedishTournament(Activity activity, String menuItem, String tournament) throws Exception {
        tapInMenu(activity, menuItem);
        waitFor(activity, "Sverige");
        tap(activity, "Sverige");
        tap(activity, tournament);
    }

    private static void slide(DrawerLayout drawer, boolean open) {
        for (int frame = 0; frame < 120; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(open == drawer.isDrawerOpen(Gravity.LEFT));
    }

    static void tap(View view) {
        while (true) {
            if (view.hasOnClickListeners() || !(view.getParent() instanceof View)) {
                view.performClick();
                break;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            view = (View) view.getParent();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text, boolean shownOnly) {
        if (shownOnly && !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
