/*
 * Plays clips from the TV section. Each test writes a section feed and article JSON into a
 * temporary folder, opens TV from the left drawer and taps an entry. A clip whose VideoUrls is an
 * object keyed by Android version opens TvClipActivity, and its VideoView gets the .mp4 address
 * rather than the .m3u8. A clip with a codec list goes by ACTION_VIEW to any player, with the
 * H264_AAC address. A clip with an empty list leads to ErrorScreen.
 */
package se.ixdazo.sportbladet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static se.ixdazo.sportbladet.NewsApp.entry;
import static se.ixdazo.sportbladet.NewsApp.feed;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvListFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final NewsApp app = new NewsApp(data);

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Builds an article's JSON with videoUrls inserted as given, so callers can pass either a JSON
     * object or an array.
     */
    private static String clip(int id, String videoUrls) {
        return "{\"Id\":" + id + ",\"Title\":\"Klipp\",\"Subtitle\":\"\",\"FullText\":\"\",\"LeadText\":\"\","
                + "\"MobileArticleUrl\":\"\",\"WebArticleUrl\":\"\",\"Byline\":\"\",\"ShowFacebookComments\":false,"
                + "\"PubDate\":\"2014-10-07T12:00:00Z\",\"Images\":[],\"RelatedArticles\":[],\"Text\":[],"
                + "\"VideoUrls\":" + videoUrls + "}";
    }

    private Intent nextStarted() throws Exception {
        // Peeking waits without taking the intent. Getting it then removes it, so the next call
        // sees only activities started later.
        app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void latestTvListsClipsAndAClipPlaysInTvClipActivity() throws Exception {
        app.write("sections/tv.json", feed("Senaste TV", entry(3, 102, "Se målen", "")));
        // ANDROID4 lists the stream address first and the .mp4 second, and the test expects the
        // .mp4 to reach the VideoView.
        app.write("articles/102.json", clip(102, "{\"ANDROID4\":[\"" + NewsApp.HOST + "/video/102.m3u8\",\""
                + NewsApp.HOST + "/video/102.mp4\"]}"));
        app.start();
        app.tapInLeftDrawer("TV");
        app.waitForText("Se målen");

        app.tap("Se målen");

        Intent clip = nextStarted();
        assertEquals(TvClipActivity.class.getName(), clip.getComponent().getClassName());
        TvClipActivity player = Robolectric.buildActivity(TvClipActivity.class, clip).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video);
        assertEquals(NewsApp.HOST + "/video/102.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void anOldClipGoesToAnyPlayerWithItsBestCodecAndAClipWithoutVideoSaysItFailed() throws Exception {
        app.write("sections/tv.json", feed("Senaste TV", entry(3, 105, "Gammalt klipp", ""), entry(3, 106, "Trasigt klipp", "")));
        // Two encodings of the same clip. The address expected at the player is the one marked
        // H264_AAC.
        app.write("articles/105.json", clip(105, "[{\"Url\":\"http://v/105.3gp\",\"Codec\":\"H264\"},"
                + "{\"Url\":\"http://v/105.mp4\",\"Codec\":\"H264_AAC\"}]"));
        app.write("articles/106.json", clip(106, "[]"));
        app.start();
        app.tapInLeftDrawer("TV");
        app.waitForText("Gammalt klipp");

        app.tap("Gammalt klipp");
        Intent player = nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://v/105.mp4", player.getDataString());

        app.tap("Trasigt klipp");
        // Article 106 has an empty VideoUrls array, so no address is found and the error screen
        // starts instead of a player.
        assertEquals(ErrorScreen.class.getName(), nextStarted().getComponent().getClassName());
    }
}
