package se.ixdazo.sportbladet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import se.ixdazo.sportbladet.util.Twitter;
import standin.SocialStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterUpdateActivityTest {

    private static final String CALLBACK = "sportbladet-hockey://twitter-callback";

    private SocialStandIn standIn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Twitter.class, "sInstance", null);
        Twitter.init("consumer-key", "consumer-secret", CALLBACK);
        app = RuntimeEnvironment.getApplication();
        standIn = SocialStandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void tweetAnsweredWith401LogsInWithOAuthAndIsPostedWithItsText() throws Exception {
        tweetThroughLogin("Luleå är mästare!");
        SocialStandIn.Request tweet = standIn.requests.get(standIn.requests.size() - 1);
        assertEquals("POST api.twitter.com /1/statuses/update.json", tweet.method + " " + tweet.host + " " + tweet.uri);
        assertEquals("Luleå är mästare!", SocialStandIn.param(tweet.body, "status"));
        assertEquals("access-token-1", SocialStandIn.oauth(tweet.authorization, "oauth_token"));
        assertEquals("consumer-key", SocialStandIn.oauth(tweet.authorization, "oauth_consumer_key"));

        // Later the service no longer takes that token: the 401 leads to the login again.
        standIn.revokeTwitterAccess();
        tweetThroughLogin("Skellefteå vill ha revansch");
        tweet = standIn.requests.get(standIn.requests.size() - 1);
        assertEquals("Skellefteå vill ha revansch", SocialStandIn.param(tweet.body, "status"));
        assertEquals("access-token-2", SocialStandIn.oauth(tweet.authorization, "oauth_token"));
    }

    private void tweetThroughLogin(String text) throws Exception {
        final TwitterUpdateActivity tweeting = Robolectric.buildActivity(TwitterUpdateActivity.class,
                TwitterUpdateActivity.getActivityIntent(app, R.layout.twitter_update, R.id.tweet_chars_left,
                        R.id.tweet_message, R.id.tweet_send, text)).setup().get();
        tweeting.findViewById(R.id.tweet_send).performClick();

        Intent login = nextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
        final ActivityController<TwitterLoginActivity> loginScreen = Robolectric.buildActivity(
                TwitterLoginActivity.class, login).setup();

        // The browser comes to the front with Twitter's authorisation page for the request token, and goes on to
        // the callback address, which brings the login screen back.
        Intent browser = nextStartedActivity();
        loginScreen.pause().stop();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=request-token", browser.getDataString());
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(SocialStandIn.redirectOf(browser.getDataString())))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(CALLBACK + "?oauth_token=request-token&oauth_verifier=verifier", callback.getDataString());
        assertEquals(TwitterLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
        loginScreen.newIntent(callback).resume();

        MainLooperWait.until(() -> loginScreen.get().isFinishing() && tweeting.isFinishing());
    }

    private Intent nextStartedActivity() throws Exception {
        final AtomicReference<Intent> intent = new AtomicReference<Intent>();
        MainLooperWait.until(() -> intent.get() != null || intent.compareAndSet(null, shadowOf(app).getNextStartedActivity())
                && intent.get() != null);
        return intent.get();
    }
}
