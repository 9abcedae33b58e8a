/*
 * Opens a blog entry from the Bloggar section of the left drawer and checks what its web view
 * loads and how it handles links. Before each test the section feed is written into a temporary
 * folder served through NewsApp. The entry is then tapped and the test waits for the results web
 * view. After each test the app is stopped. Blog links on the same host stay in the view, and
 * other addresses go to an outside viewer. The blog's feed address goes to a reader, or to
 * NoRssReaderActivity when none resolves, and that screen's close button finishes it.
 */
package se.ixdazo.sportbladet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ixdazo.sportbladet.NewsApp.HOST;
import static se.ixdazo.sportbladet.NewsApp.entry;
import static se.ixdazo.sportbladet.NewsApp.feed;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.news.NoRssReaderActivity;

@RunWith(RobolectricTestRunner.class)
public class BloggFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final NewsApp app = new NewsApp(data);
    private WebView web;

    @Before
    public void openBlogEntry() throws Exception {
        // The type-37 entry gets its LinkUrl through the extra text. That text is appended inside
        // the entry's JSON object, so it starts with a comma.
        app.write("sections/blogs.json", feed("Bloggar", entry(37, 103, "Bloggen", ",\"LinkUrl\":\"" + HOST + "/blogg/inlagg-1\"")));
        app.start();
        app.tapInLeftDrawer("Bloggar");
        app.waitForText("Bloggen");
        app.tap("Bloggen");
        app.waitFor(() -> app.activity.findViewById(R.id.ResultsWebView) != null);
        web = (WebView) app.activity.findViewById(R.id.ResultsWebView);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void blogListEntryOpensInTheWebView() {
        // The address loaded is the entry's LinkUrl with an eav query parameter added, whose value
        // is the literal placeholder text.
        assertEquals(HOST + "/blogg/inlagg-1?eav=YOUR_EAV_KEY", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void blogLinksStayOtherLinksGoToTheBrowserAndFeedsToAReaderOrTheNoReaderScreen() {
        WebViewClient links = shadowOf(web).getWebViewClient();

        assertFalse(links.shouldOverrideUrlLoading(web, HOST + "/blogg/inlagg-2"));

        assertTrue(links.shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
        assertEquals("http://elsewhere.example/", shadowOf(app.activity).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no activity resolves fails. The feed
        // address therefore finds no reader, and the started intent is the NoRssReaderActivity
        // screen.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        assertTrue(links.shouldOverrideUrlLoading(web, HOST + "/blogg/feed"));
        Intent noReader = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(NoRssReaderActivity.class.getName(), noReader.getComponent().getClassName());
        NoRssReaderActivity screen = Robolectric.buildActivity(NoRssReaderActivity.class, noReader).setup().get();
        screen.findViewById(R.id.closeButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
