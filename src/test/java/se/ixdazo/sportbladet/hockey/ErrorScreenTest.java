/*
 * Tests the error screen against a BackendStandIn serving the files ShellData writes, where the
 * article or news list the tests open cannot be fetched. The article test opens an article whose
 * fetch fails, writes its JSON, taps try again and checks that main shows its text. It then
 * deletes the file and checks that "Tillbaka" on a second failing article returns to main. The
 * news test hides the SHL section file while the news opens, restores it, answers each error
 * screen with try again and waits for the list.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import java.io.File;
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

import se.ixdazo.sportbladet.ErrorScreen;
import standin.BackendStandIn;

/**
 * The error screen over an article or a news list that could not be fetched: try again fetches it again, back
 * returns to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreenTest {

    /**
     * One folder and one backend serve both tests, so files changed during a test are put back in
     * finally blocks.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static BackendStandIn standIn;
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
    public void tryAgainFetchesTheArticleAgainAndBackReturns() throws Exception {
        final Activity main = launch();
        openArticle(main, "Norrby vann toppmötet");
        assertTrue(phone.top() instanceof ErrorScreen);

        // The file is written only after the error screen is up, so the retry is what fetches it.
        ShellData.write(folder.getRoot(), "articles/101.json", "{\"Id\":101,\"Title\":\"Norrby vann toppmötet\",\"Subtitle\":\"\","
                + "\"FullText\":\"\",\"LeadText\":\"Tre mål\",\"MobileArticleUrl\":\"\",\"WebArticleUrl\":\"\",\"Byline\":\"\","
                + "\"ShowFacebookComments\":false,\"PubDate\":\"2024-12-17T09:30:00Z\",\"Images\":[],\"RelatedArticles\":[],"
                + "\"VideoUrls\":[],\"Text\":[{\"ParagraphTitle\":\"\",\"ParagraphText\":\"Norrby vände matchen.\"}]}");
        try {
            ShellData.tap(phone.top().getWindow().getDecorView(), "Försök igen");
            // Paragraph text is shown with a leading tab, and the error screen has closed, leaving
            // main on top again.
            assertTrue(phone.idleUntil(shows(main, "\tNorrby vände matchen.")));
            assertTrue(phone.top() == main);
        } finally {
            // Deleted in finally so later opens of this article fail again whether or not the
            // assertions passed.
            new File(folder.getRoot(), "articles/101.json").delete();
        }

        // Back leaves the article, and the news list still shows, so openArticle does not reopen
        // the news.
        phone.back();
        openArticle(main, "Sjöstad värvar back");
        // The second article fails too, and "Tillbaka" on its error screen returns straight to
        // main.
        ShellData.tap(phone.top().getWindow().getDecorView(), "Tillbaka");
        assertTrue(phone.settle() == main);
        assertTrue(phone.idleUntil(shows(main, "Norrby vann toppmötet")));
    }

    @Test
    public void tryAgainFetchesAFailedNewsListAgain() throws Exception {
        // The SHL section file is moved out of sections so loading the news fails, and it is moved
        // back once an error screen appears.
        File list = new File(folder.getRoot(), "sections/shl.json");
        File away = new File(folder.getRoot(), "shl.json");
        final Activity main = launch();
        assertTrue(list.renameTo(away));
        try {
            openNews(main);
            assertTrue(phone.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return phone.top() instanceof ErrorScreen;
                }
            }));
        } finally {
            // Restored in finally so the retries below and the other test find the list.
            assertTrue(away.renameTo(list));
        }

        // the user answers each error screen shown with try again
        for (int shown = 0; shown < 4 && phone.top() instanceof ErrorScreen; shown++) {
            ShellData.tap(phone.top().getWindow().getDecorView(), "Försök igen");
            phone.settle();
        }

        assertTrue(phone.idleUntil(shows(main, "Norrby vann toppmötet")));
    }

    private Activity launch() throws Exception {
        // The first-run flags are set before launch, and the launch counts as ready once "Norrby
        // IK" is shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstTimeDialogs", Context.MODE_PRIVATE).edit()
                .putBoolean("hasStarted", true).putBoolean("instructionsShown", true).commit();
        Activity main = phone.launch();
        assertTrue(phone.idleUntil(shows(main, "Norrby IK")));
        return main;
    }

    /** Opens the news from the left drawer and taps the article, whose fetch fails. */
    private void openArticle(final Activity main, String title) throws Exception {
        // The news is opened only when its list is not already shown, as after returning from an
        // earlier article.
        if (!PhoneHost.texts(main).contains("Norrby vann toppmötet")) {
            openNews(main);
            assertTrue(phone.idleUntil(shows(main, "Norrby vann toppmötet")));
        }
        ShellData.tap(main.findViewById(R.id.main), title);
        assertTrue(phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.top() instanceof ErrorScreen;
            }
        }));
    }

    private void openNews(Activity main) throws Exception {
        final DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawers.openDrawer(Gravity.LEFT);
        assertTrue(phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawers.isDrawerOpen(Gravity.LEFT);
            }
        }));
        ShellData.tap(main.findViewById(R.id.leftDrawer), "Nyheter");
    }

    /**
     * A condition for idleUntil that holds once the screen's texts contain this exact text.
     */
    private static Callable<Boolean> shows(final Activity screen, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PhoneHost.texts(screen).contains(text);
            }
        };
    }
}
