package se.ixdazo.sportbladet.hockey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the phone's part for the app under Robolectric, and no more: starts the launcher activity, starts
 * the activities and services the app asks for (what goes to other apps is kept in sentOut), pauses the
 * screen below a new one and resumes it with its result, lets the main looper run and draws frames.
 */
class PhoneHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens of the task, the top one first. */
    private final Deque<Screen> screens = new ArrayDeque<Screen>();
    private Activity lastOpened;
    private final List<Intent> sentOut = new ArrayList<Intent>();
    private Canvas frame;
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    /** Starts the activity that the manifest names as the launcher, as the phone's home screen does. */
    Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(intent, -1);
        return settle();
    }

    /**
     * A phone starts the app in a new process; here the app's event bus starts afresh, without the screens
     * that earlier runs in this JVM left subscribed.
     */
    PhoneHost() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intents the app sent to other apps (a chooser, the store, a browser), oldest first. */
    List<Intent> sentOut() {
        return sentOut;
    }

    /** The activity on top. */
    Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /**
     * Runs the app until it is still: starts what it asked for, drops finished screens (handing their
     * result to the screen below), and returns the screen on top.
     */
    Activity settle() throws Exception {
        while (true) {
            idle();
            // the activities started are kept for the whole app, whichever activity is asked
            ShadowActivity.IntentForResult next = shadowOf(lastOpened).getNextStartedActivityForResult();
            if (next != null && isOwnActivity(next.intent)) {
                open(next.intent, next.requestCode);
                continue;
            } else if (next != null) {
                sentOut.add(next.intent);
                continue;
            }
            Screen finished = null;
            for (Screen screen : screens) {
                if (screen.controller.get().isFinishing()) {
                    finished = screen;
                }
            }
            if (finished == null) {
                return top();
            }
            close(finished);
        }
    }

    /**
     * Another app (a browser) opens one of the app's addresses: the screen of that activity in the task takes
     * the intent, as a singleTask screen does (paused, onNewIntent, resumed); else a new screen opens.
     */
    Activity openFromOutside(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        for (Screen screen : screens) {
            if (screen.controller.get().getClass().getName().equals(name)) {
                screen.pause();
                screen.controller.newIntent(intent).resume();
                screen.paused = false;
                return settle();
            }
        }
        open(intent, -1);
        return settle();
    }

    /** Presses back on the top screen. */
    Activity back() throws Exception {
        top().onBackPressed();
        return settle();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds, at most 30 s. */
    boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Lets the app run until the top screen shows no progress indicator and its texts stay the same for a
     * second and a half.
     */
    Activity idleUntilLoaded() throws Exception {
        final long[] stableSince = { System.currentTimeMillis() };
        final List<List<String>> last = new ArrayList<List<String>>();
        last.add(texts(top()));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> now = texts(top());
                if (!now.equals(last.get(0))) {
                    last.set(0, now);
                    stableSince[0] = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - stableSince[0] > 1500 && !showsProgress(top().getWindow().getDecorView());
            }
        });
        return top();
    }

    /** Runs the services asked for, lets 100 ms pass on the main looper and draws a frame of the top screen. */
    void idle() {
        startRequestedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (top() != null) {
            // as the display does: drawing runs the views' animations (a drawer sliding, a screen fading)
            if (frame == null) {
                frame = new Canvas(Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                        app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));
            }
            top().getWindow().getDecorView().draw(frame);
        }
    }

    /** Stops every screen and service it started. */
    void shutDown() {
        while (!screens.isEmpty()) {
            Screen screen = screens.pop();
            screen.pause();
            screen.controller.stop().destroy();
        }
        for (ServiceController<? extends Service> service : services) {
            EventBus.getDefault().unregister(service.get());
            service.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private boolean isOwnActivity(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info != null && app.getPackageName().equals(info.activityInfo.packageName);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
        lastOpened = top();
    }

    /** Drops a finished screen; when it was on top, the screen below gets its result and resumes. */
    private void close(Screen finished) {
        boolean wasTop = finished == screens.peek();
        screens.remove(finished);
        finished.pause();
        finished.controller.stop().destroy();
        if (wasTop && !screens.isEmpty()) {
            Activity below = top();
            if (finished.requestCode != -1) {
                ShadowActivity shadow = shadowOf(finished.controller.get());
                shadowOf(below).callOnActivityResult(finished.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            screens.peek().controller.resume();
            screens.peek().paused = false;
        }
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean paused;

        void pause() {
            if (!paused) {
                controller.pause();
                paused = true;
            }
        }

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    @SuppressWarnings("unchecked")
    private void startRequestedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
                service.startCommand(0, services.size() + 1);
                services.add(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts shown on a screen (on the display, not scrolled or slid off it), in layout order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        if (activity != null) {
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static boolean showsProgress(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsProgress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Saves what the phone shows as a PNG: the top screen laid out at the display's size and drawn, over the
     * screen below when its window is translucent.
     */
    void screenshot(File png) throws IOException {
        List<Activity> layers = new ArrayList<Activity>();
        for (Screen screen : screens) {
            layers.add(0, screen.controller.get());
            TypedArray window = screen.controller.get().getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
            boolean translucent = window.getBoolean(0, false);
            window.recycle();
            if (!translucent) {
                break;
            }
        }
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Activity layer : layers) {
            View decor = layer.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
            decor.draw(canvas);
        }
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
