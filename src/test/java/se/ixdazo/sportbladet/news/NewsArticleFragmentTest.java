/*
 * Robolectric tests of the news article screen, all starting from one article that @Before opens.
 * NewsApp writes a section feed and two articles into a temporary folder, starts the app, opens
 * Nyheter from the left drawer and taps the article. article builds an article with a fixed lead
 * text, byline, publish time and two paragraphs, and image builds entries whose addresses lie
 * under NewsApp.HOST. The tests check the text-size button, the gallery, related articles and the
 * share chooser, reading the started activities that Robolectric records.
 */
package se.ixdazo.sportbladet.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ixdazo.sportbladet.NewsApp.entry;
import static se.ixdazo.sportbladet.NewsApp.feed;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.GalleryActivity;
import se.ixdazo.sportbladet.NewsApp;
import se.ixdazo.sportbladet.R;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final NewsApp app = new NewsApp(data);

    /**
     * The web address ends in id, which the share test expects in the shared text; images and
     * related are spliced into their arrays as raw text.
     */
    public static String article(int id, String title, String images, String related) {
        return "{\"Id\":" + id + ",\"Title\":\"" + title + "\",\"Subtitle\":\"\",\"FullText\":\"\","
                + "\"LeadText\":\"Tre mål i sista perioden.\",\"MobileArticleUrl\":\"\","
                + "\"WebArticleUrl\":\"http://sport.example/" + id + "\",\"Byline\":\"Av Reporter\","
                + "\"ShowFacebookComments\":false,\"PubDate\":\"2014-10-07T13:26:06Z\",\"Images\":[" + images + "],"
                + "\"RelatedArticles\":[" + related + "],\"VideoUrls\":[],\"Text\":["
                + "{\"ParagraphTitle\":\"\",\"ParagraphText\":\"Första stycket.\"},"
                + "{\"ParagraphTitle\":\"Matchen\",\"ParagraphText\":\"Andra stycket.\"}]}";
    }

    /**
     * n picks the image file under HOST, and the size is fixed at 400 by 300.
     */
    private static String image(int n, String caption) {
        return "{\"Url\":\"" + NewsApp.HOST + "/img/" + n + ".png\",\"Photographer\":\"Foto: A\",\"Caption\":\""
                + caption + "\",\"CaptionLeadtext\":\"\",\"ImageSize\":{\"Height\":300,\"Width\":400}}";
    }

    @Before
    public void openArticle() throws Exception {
        app.write("sections/shl.json", feed("SHL", entry(0, 101, "Norrby vann toppmötet", "")));
        // Article 101 has two images and one related article, 104.
        app.write("articles/101.json", article(101, "Norrby vann toppmötet", image(1, "Jubel") + "," + image(2, "Tacka publiken"),
                entry(0, 104, "Tränaren nöjd", "")));
        // Article 104 has no images and links to 105, for which no article file is written.
        app.write("articles/104.json", article(104, "Tränaren nöjd", "", entry(0, 105, "Domaren fälld", "")));
        app.start();
        app.tapInLeftDrawer("Nyheter");
        app.waitForText("Norrby vann toppmötet");
        app.tap("Norrby vann toppmötet");
        // The byline appears once the article has loaded, so the tests start from a filled screen.
        app.waitForText("Av Reporter");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Throws a ClassCastException if id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void articleShowsItsPartsAndTheTextGrowsOnTheSizeButton() throws Exception {
        assertEquals("Norrby vann toppmötet", text(R.id.ArticleTitle));
        // The day and the minute are fixed, but the hour may be any two digits, because the UTC
        // publish time is shown in the run's time zone.
        assertTrue(text(R.id.ArticleLeadText).matches("7 okt \\d\\d:26 Tre mål i sista perioden\\."));
        // Each paragraph text is expected to start with a tab.
        app.waitForText("\tFörsta stycket.");
        app.waitForText("Matchen");
        app.activity.findViewById(R.id.ArticleImage).performClick();
        // The caption is the caption, a newline, the photographer and a final newline.
        assertEquals("Jubel\nFoto: A\n", text(R.id.ArticleImageCaption));
        TextView title = (TextView) app.activity.findViewById(R.id.ArticleTitle);
        float size = title.getTextSize();

        app.tap("A+");

        // Only the title size is compared, measured before and after the tap.
        assertTrue(title.getTextSize() > size);
    }

    @Test
    public void imagesButtonOpensTheGalleryWithTheCaptions() throws Exception {
        app.tap("Bilder");

        // Removes the recorded intent and builds the gallery from it, so the count and captions
        // come from the extras the article passed.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        Gallery images = (Gallery) gallery.findViewById(R.id.gallery);
        assertEquals(2, images.getCount());
        // Position 1 selects the second image, whose caption is Tacka publiken.
        images.performItemClick(null, 1, 1);
        assertEquals("Tacka publiken", ((TextView) gallery.findViewById(R.id.imageCaption)).getText().toString());
    }

    @Test
    public void relatedButtonOpensTheListAndAnArticleFromIt() throws Exception {
        app.tap("Relaterat");
        app.waitForText("Tränaren nöjd");

        app.tap("Tränaren nöjd");

        // The list row shows the same text, so the wait holds only when the view with that text is
        // the article title.
        app.waitFor(() -> NewsApp.find(app.screen(), "Tränaren nöjd") != null
                && NewsApp.find(app.screen(), "Tränaren nöjd").getId() == R.id.ArticleTitle);

        // back on the first article, its own images and related articles are still there
        app.activity.onBackPressed();
        // Two back presses are needed to return to the first article.
        app.activity.onBackPressed();
        app.waitForText("Bilder");
        app.tap("Bilder");
        // The first article's two image addresses are sent again after coming back.
        assertEquals(2, shadowOf(app.activity).getNextStartedActivity().getStringArrayListExtra("imageURLs").size());
        app.tap("Relaterat");
        app.waitForText("Tränaren nöjd");
    }

    @Test
    public void shareOpensTheChooserWithTitleAndAddress() throws Exception {
        app.tap("Dela");

        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space and the web address.
        assertEquals("Norrby vann toppmötet http://sport.example/101", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
