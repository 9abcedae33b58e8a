package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.annotation.Config;

import standin.BackendStandIn;

/**
 * The start: the backend stand-in serves stubs/data with the sample matches on the days of the run, the phone
 * launches the app as its home screen would, a new user taps the start page and comes to the main screen. Each
 * screen passed is saved as a PNG under target/start/ and its texts are printed. The PNGs need Robolectric's native
 * graphics, which it ships for x86_64 but not for Linux on Arm: there the start runs the same with legacy graphics
 * and says that it writes no PNG.
 */
@RunWith(TheStartTest.NativeGraphicsWhereShipped.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TheStartTest {

    private static BackendStandIn standIn;
    private int shots;

    /**
     * The backend is up before the app is created, as it is before a phone starts the app. It serves a copy of
     * stubs/data in target/start/data, where the sample day of matches lies under the names of the days the main
     * screen asks for: yesterday, today and tomorrow of this run.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Path stubs = Paths.get("stubs/data");
        File data = new File("target/start/data");
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.toPath().resolve(stubs.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        String day = new String(Files.readAllBytes(stubs.resolve("matches/day.json")), StandardCharsets.UTF_8);
        for (int offset = -1; offset <= 1; offset++) {
            new SportsData(data).write(SportsData.matchesPath(offset), day);
        }
        standIn = BackendStandIn.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        standIn.stop();
    }

    @Test
    public void aNewUserComesFromTheStartPageToTheMainScreen() throws Exception {
        try {
            Activity start = phone.launch();
            show(start);
            start.findViewById(R.id.startButton).performClick();
            Activity screen = phone.idleUntilLoaded();
            show(screen);
            // the instructions over the main screen on the first visit: two pages, each tapped away
            while (screen instanceof StartOverlayActivity) {
                screen.findViewById(R.id.viewFlipper).performClick();
                screen = phone.idleUntilLoaded();
                show(screen);
            }
            assertTrue(screen instanceof MainActivity);
            assertTrue(PhoneHost.texts(screen).toString(), PhoneHost.texts(screen).contains("Norrby IK"));
        } finally {
            phone.shutDown();
        }
    }

    private final PhoneHost phone = new PhoneHost();

    private static final boolean NATIVE_GRAPHICS = TheStartTest.class.getClassLoader().getResource(
            "native/" + System.getProperty("os.name").toLowerCase().replaceAll(" .*", "") + "/"
                    + System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so") != null;

    /** Runs this class with native graphics where this machine has Robolectric's native runtime. */
    public static class NativeGraphicsWhereShipped extends RobolectricTestRunner {
        public NativeGraphicsWhereShipped(Class<?> testClass) throws InitializationError {
            super(withGraphicsMode(testClass));
        }

        private static Class<?> withGraphicsMode(Class<?> testClass) {
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return testClass;
        }

        @Override
        public void run(RunNotifier notifier) {
            try {
                super.run(notifier);
            } finally {
                System.clearProperty("robolectric.graphicsMode");
            }
        }
    }

    private void show(Activity screen) throws Exception {
        String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
        File png = new File("target/start/" + name + ".png");
        if (NATIVE_GRAPHICS) {
            phone.screenshot(png);
        }
        System.out.println("== " + name + (NATIVE_GRAPHICS ? " (" + png + ")" : " (no PNG: no native graphics here)"));
        for (String text : PhoneHost.texts(screen)) {
            System.out.println("   " + text.replace("\n", "\n   "));
        }
    }
}
