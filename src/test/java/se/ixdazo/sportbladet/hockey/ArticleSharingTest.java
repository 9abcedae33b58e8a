/*
 * Runs article sharing against a BackendStandIn that serves ShellData plus one article, its image
 * and a comment template, and a SocialStandIn that records every request it gets. Before each test
 * the Facebook and Twitter singletons are cleared, first-run dialogs are marked as done, and the
 * article is opened through the left drawer. Each test taps a share entry on the article screen
 * and walks through the login or share screens with tap and PhoneHost. It then checks the last
 * recorded request, the screen reached or the toast shown.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrabex.facebook.FBLoginActivity;
import com.pelrabex.facebook.FBSession;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import se.ixdazo.sportbladet.ShareFacebookActivity;
import se.ixdazo.sportbladet.util.Twitter;
import standin.BackendStandIn;
import standin.SocialStandIn;

/**
 * An article shared from its screen, reached from the launcher through Nyheter, against the social stand-in:
 * Facebook (login, share, a refused share), its comments, and Twitter (OAuth login, bit.ly short links).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleSharingTest {

    /**
     * TITLE and WEB go into the article JSON, and the Facebook post, the comment page and the
     * tweet are all checked against them.
     */
    private static final String TITLE = "Norrby vann toppmötet";
    private static final String WEB = "http://sport.example/101";
    /**
     * A class rule, so one folder and one backend serve every test in the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static BackendStandIn backend;
    private final PhoneHost phone = new PhoneHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private SocialStandIn social;
    private Activity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        ShellData.writeAll(folder.getRoot());
        // LeadText "Tre mål" becomes the share description. The image URL points back at the
        // backend so the share screen can load it, and ShowFacebookComments is true so the
        // comments entry is offered.
        ShellData.write(folder.getRoot(), "articles/101.json", "{\"Id\":101,\"Title\":\"" + TITLE + "\",\"Subtitle\":\"\","
                + "\"FullText\":\"\",\"LeadText\":\"Tre mål\",\"MobileArticleUrl\":\"\",\"WebArticleUrl\":\"" + WEB + "\","
                + "\"Byline\":\"Av Reporter\",\"ShowFacebookComments\":true,\"PubDate\":\"2024-12-17T09:30:00Z\",\"Images\":["
                + "{\"Url\":\"http://localhost:8765/img/1.png\",\"Photographer\":\"\",\"Caption\":\"\",\"CaptionLeadtext\":\"\","
                + "\"ImageSize\":{\"Height\":300,\"Width\":400}}],\"RelatedArticles\":[],\"VideoUrls\":[],"
                + "\"Text\":[{\"ParagraphTitle\":\"\",\"ParagraphText\":\"Norrby vände matchen.\"}]}");
        // The comments test expects %s replaced by WEB and %% reduced to a single %, so this
        // template goes through format-style substitution.
        ShellData.write(folder.getRoot(), "facebook/comments.html",
                "<div class=\"fb-comments\" data-href=\"%s\" data-width=\"100%%\"></div>");
        new File(folder.getRoot(), "img").mkdirs();
        // An 8 by 8 PNG is written at the path the article's image URL points to.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "img/1.png"));
        backend = BackendStandIn.start(folder.getRoot());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A returning user starts the app (a new process: no Facebook or Twitter session yet) and opens the article. */
    @Before
    public void openArticle() throws Exception {
        // The static instance fields are reset by reflection; without this, a session left by an
        // earlier test in the same JVM would carry over.
        ReflectionHelpers.setStaticField(FBSession.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Twitter.class, "sInstance", null);
        social = SocialStandIn.start();
        // These flags are committed before phone.launch() so the launched activity reads them.
        app.getSharedPreferences("FirstTimeDialogs", Context.MODE_PRIVATE).edit().putBoolean("hasStarted", true)
                .putBoolean("instructionsShown", true).commit();
        main = phone.launch();
        final DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawers.openDrawer(Gravity.LEFT);
        // The drawer is tapped only after it reports open.
        assertTrue(phone.idleUntil(() -> drawers.isDrawerOpen(Gravity.LEFT)));
        ShellData.tap(main.findViewById(R.id.leftDrawer), "Nyheter");
        assertTrue(phone.idleUntil(() -> PhoneHost.texts(main).contains(TITLE)));
        ShellData.tap(main.findViewById(R.id.main), TITLE);
        // The byline appearing shows that the article screen has loaded.
        assertTrue(phone.idleUntil(() -> ShellData.find(main.findViewById(R.id.main), "Av Reporter") != null));
    }

    @After
    public void shutDown() {
        phone.shutDown();
        social.stop();
    }

    /** Taps the text on the top screen and lets the app run. */
    private Activity tap(String text) throws Exception {
        // The tap goes to whichever activity is on top, and settle returns the top activity once
        // the app has run.
        ShellData.tap(phone.top().getWindow().getDecorView(), text);
        return phone.settle();
    }

    private SocialStandIn.Request lastRequest() {
        // Only the newest request is read, so each check follows the action that sent it; an empty
        // request list throws here.
        return social.requests.get(social.requests.size() - 1);
    }

    @Test
    public void facebookShareLogsInAndPostsTheArticleToTheFeed() throws Exception {
        FBLoginActivity login = (FBLoginActivity) tap("Facebook");
        WebView webView = ReflectionHelpers.getField(login, "mWebView");
        String loginPage = shadowOf(webView).getLastLoadedUrl();
        // The login page carries the app's client id and asks for the publish_stream scope.
        assertTrue(loginPage, loginPage.startsWith("https://graph.facebook.com/oauth/authorize?client_id=sportbladet-hockey&")
                && loginPage.endsWith("&scope=publish_stream"));
        // a page whose address the URI parser refuses is still shown
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.facebook.com/login?next=a b");
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(login, "mRootView")).getVisibility());
        // the web view is sent on to the redirect address, the token in its fragment
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SocialStandIn.redirectOf(loginPage));
        // Finishing on the redirect address ends login and leaves the share screen on top, filled
        // from the article.
        final Activity share = phone.settle();
        assertEquals("Tre mål", ((TextView) share.findViewById(R.id.description)).getText().toString());
        assertTrue(phone.idleUntil(() -> ((ImageView) share.findViewById(R.id.picture)).getDrawable() != null));
        tap("Publicera");
        // Publishing closes the share screen and brings the main activity back on top.
        assertTrue(phone.idleUntil(() -> phone.top() == main));

        SocialStandIn.Request post = lastRequest();
        // The post goes to /me/feed with the title as both message and name, along with the lead
        // text, web address, image and the token from login.
        assertEquals("POST graph.facebook.com /me/feed", post.method + " " + post.host + " " + post.uri);
        assertEquals(TITLE, SocialStandIn.param(post.body, "message"));
        assertEquals(TITLE, SocialStandIn.param(post.body, "name"));
        assertEquals("Tre mål", SocialStandIn.param(post.body, "description"));
        assertEquals(WEB, SocialStandIn.param(post.body, "link"));
        assertEquals("http://localhost:8765/img/1.png", SocialStandIn.param(post.body, "picture"));
        assertEquals("fb-token-1", SocialStandIn.param(post.body, "access_token"));
    }

    @Test
    public void aRefusedShareSaysSoAndDropsTheTokenSoTheNextShareLogsIn() throws Exception {
        // With a token already set, the first tap on Facebook goes straight to the share screen;
        // the share made with this token fails, as the toast below shows.
        FBSession.getInstance(app).setAuthToken("expired-token");
        assertTrue(tap("Facebook") instanceof ShareFacebookActivity);
        tap("Publicera");
        assertTrue(phone.idleUntil(() -> phone.top() == main));

        assertEquals("Det gick inte att dela på Facebook", ShadowToast.getTextOfLatestToast());
        // After the failure the session has no token, so the next tap on Facebook opens the login
        // screen instead.
        assertFalse(FBSession.getInstance(app).hasAuthToken());
        assertTrue(tap("Facebook") instanceof FBLoginActivity);
    }

    @Test
    public void commentsShowTheCommentPageForTheArticlesWebAddress() throws Exception {
        final ShadowWebView webView = shadowOf((WebView) tap("Facebook-kommentarer").findViewById(R.id.webview));
        assertTrue(phone.idleUntil(() -> webView.getLastLoadDataWithBaseURL() != null));

        // The comment page is loaded as data with the backend's root as base URL, and it holds the
        // template with WEB filled in.
        assertEquals("http://localhost:8765/", webView.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<div class=\"fb-comments\" data-href=\"" + WEB + "\" data-width=\"100%\"></div>",
                webView.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aTweetGoesWithTheShortLinkThroughTheLoginAndLogsInAgainWhenTheTokenIsRevoked() throws Exception {
        // Each tweet goes through browser login, so after revokeTwitterAccess the second tweet is
        // sent with a new token.
        assertEquals("access-token-1", tweet());
        social.revokeTwitterAccess();
        assertEquals("access-token-2", tweet());
    }

    /** Tweets the article; Twitter answers 401 and the user logs in through the browser. The token tweeted with. */
    private String tweet() throws Exception {
        // Twittra is tapped only once the message field is enabled.
        final EditText message = (EditText) tap("Twitter").findViewById(R.id.tweet_message);
        assertTrue(phone.idleUntil(message::isEnabled));
        tap("Twittra");
        assertTrue(phone.idleUntil(() -> !phone.sentOut().isEmpty()));
        // The authorize address is the data of the first intent PhoneHost saw sent out; removing
        // it leaves that list empty for the next tweet.
        String authorize = phone.sentOut().remove(0).getDataString();
        assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=request-token", authorize);
        // the browser goes on to the app's callback address
        phone.openFromOutside(new Intent(Intent.ACTION_VIEW, Uri.parse(SocialStandIn.redirectOf(authorize)))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // Opening the callback address from outside finishes login, sends the tweet and returns to
        // the main activity.
        assertTrue(phone.idleUntil(() -> phone.top() == main));

        SocialStandIn.Request tweet = lastRequest();
        assertEquals("POST api.twitter.com /1/statuses/update.json", tweet.method + " " + tweet.host + " " + tweet.uri);
        String status = SocialStandIn.param(tweet.body, "status");
        // The status is the title, a space and a bit.ly link. The link starts at TITLE's length
        // plus one, and SocialStandIn.redirectOf maps it back to WEB.
        assertTrue(status, status.startsWith(TITLE + " http://bit.ly/"));
        assertEquals(WEB, SocialStandIn.redirectOf(status.substring(TITLE.length() + 1)));
        // The oauth_token from the Authorization header is returned so the caller can tell the two
        // tweets' tokens apart.
        return SocialStandIn.oauth(tweet.authorization, "oauth_token");
    }

    @Test
    public void aRefusedShorteningKeepsTheLongLinkAndTheTweetCanBeSent() throws Exception {
        // With shortening refused, the message keeps the full WEB address after the title, and the
        // send button is still enabled.
        social.shorteningRefused = true;
        Activity tweeting = tap("Twitter");
        final EditText message = (EditText) tweeting.findViewById(R.id.tweet_message);
        assertTrue(phone.idleUntil(message::isEnabled));

        assertEquals(TITLE + " " + WEB, message.getText().toString());
        assertTrue(tweeting.findViewById(R.id.tweet_send).isEnabled());
    }
}
