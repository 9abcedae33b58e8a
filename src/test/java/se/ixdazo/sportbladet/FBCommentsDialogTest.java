package se.ixdazo.sportbladet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import se.ixdazo.sportbladet.util.PropertiesHelper;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FBCommentsDialogTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        data.newFolder("facebook");
        Files.write(new File(data.getRoot(), "facebook/comments.html").toPath(),
                "<div class=\"fb-comments\" data-href=\"%s\" data-width=\"100%%\"></div>".getBytes(StandardCharsets.UTF_8));
        backend = BackendStandIn.start(data.getRoot());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void commentsDialogLoadsTheCommentPageForTheArticle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBCommentsDialog.class);
        intent.putExtra("articleUrl", "http://localhost:8765/artikel/1");
        intent.putExtra("baseUri", "http://www.facebook.com/");
        intent.putExtra("commentUrl", PropertiesHelper.getFacebookCommentUrl());
        FBCommentsDialog dialog = Robolectric.buildActivity(FBCommentsDialog.class, intent).setup().visible().get();
        final ShadowWebView webView = shadowOf((WebView) dialog.findViewById(R.id.webview));
        MainLooperWait.until(() -> webView.getLastLoadDataWithBaseURL() != null);

        assertEquals("Facebook-kommentarer", dialog.getTitle().toString());
        assertEquals("http://www.facebook.com/", webView.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(webView.getLastLoadDataWithBaseURL().data
                .contains("data-href=\"http://localhost:8765/artikel/1\" data-width=\"100%\""));
    }
}
