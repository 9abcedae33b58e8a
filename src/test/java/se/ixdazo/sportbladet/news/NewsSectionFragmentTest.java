/*
 * Robolectric tests of the news section list and its filter. Each test writes section feeds with
 * NewsApp.feed and entry into a temporary folder, starts the app and opens sections from the left
 * drawer, then waits for texts. openTheFilter reaches the Ligor filter, and addNhlInTheFilter
 * builds on it to add NHL beside SHL; entries of type 10 carry a SectionUrl that points to another
 * feed. aSecondPasses lets the app run for one more second, so effects that come late or twice are
 * in place before the assertions.
 */
package se.ixdazo.sportbladet.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static se.ixdazo.sportbladet.NewsApp.HOST;
import static se.ixdazo.sportbladet.NewsApp.entry;
import static se.ixdazo.sportbladet.NewsApp.feed;

import android.content.Intent;
import android.view.Gravity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.ErrorScreen;
import se.ixdazo.sportbladet.NewsApp;

@RunWith(RobolectricTestRunner.class)
public class NewsSectionFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Uses the per-test folder from the rule above, so each test writes its own feeds.
     */
    private final NewsApp app = new NewsApp(data);

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void newsShowsTheArticlesOfTheSelectedSection() throws Exception {
        app.write("sections/shl.json", feed("SHL", entry(0, 101, "Norrby vann toppmötet", "")));
        app.start();

        app.tapInLeftDrawer("Nyheter");

        app.waitForText("Norrby vann toppmötet");
    }

    @Test
    public void aSectionHoldingOnlyALinkToAnotherShowsThatOnesArticles() throws Exception {
        // The only entry is a type 10 link to another feed, so the articles must come from that
        // second file.
        app.write("sections/shl.json", feed("SHL", entry(10, 301, "SHL-nytt", ",\"SectionUrl\":\"" + HOST + "/sections/shl-nytt.json\"")));
        app.write("sections/shl-nytt.json", feed("SHL-nytt", entry(0, 101, "Norrby vann toppmötet", "")));
        app.start();

        app.tapInLeftDrawer("Nyheter");

        app.waitForText("Norrby vann toppmötet");
    }

    @Test
    public void aSectionWithoutArticlesSaysSo() throws Exception {
        // A feed with no entries, which must lead to the empty-section message.
        app.write("sections/shl.json", feed("SHL"));
        app.start();

        app.tapInLeftDrawer("Nyheter");

        app.waitForText("Det finns inga artiklar i den här sektionen just nu.");
    }

    @Test
    public void choosingSectionsInTheFilterChangesTheDrawerAndTheList() throws Exception {
        app.write("sections/nhl.json", feed("NHL", entry(0, 105, "Mål i förlängningen", "")));
        openTheFilter();

        // Tapping SHL switches it off and tapping NHL switches it on; back then leaves the filter.
        app.tap("SHL");
        app.tap("NHL");
        app.activity.onBackPressed();

        app.waitForText("Mål i förlängningen");
        // The drawer group is expanded so its section names are present as views before the
        // checks.
        app.leftDrawer().expandGroup(0);
        app.waitForText("NHL");
        org.junit.Assert.assertNull(NewsApp.find(app.leftDrawer(), "SHL"));
    }

    /** News opened on SHL, then the filter (Välj nyheter) opened on its leagues, SHL and NHL. */
    private void openTheFilter() throws Exception {
        // The league list in the filter comes from this feed, with one linking entry per league.
        app.write("sections/all.json", feed("Ligor",
                entry(10, 201, "SHL", ",\"SectionUrl\":\"" + HOST + "/sections/shl.json\""),
                entry(10, 202, "NHL", ",\"SectionUrl\":\"" + HOST + "/sections/nhl.json\"")));
        app.write("sections/shl.json", feed("SHL", entry(0, 101, "Norrby vann toppmötet", "")));
        app.start();
        app.tapInLeftDrawer("Nyheter");
        app.waitForText("Norrby vann toppmötet");
        // The filter is reached through Inställningar in the right drawer.
        app.tapInDrawer(Gravity.RIGHT, "Inställningar");
        app.tapInDrawer(Gravity.RIGHT, "Filtrera nyhetssektioner");
        app.waitForText("Ligor");
        // The Ligor group is expanded to reveal its leagues before NHL can be tapped.
        app.tap("Ligor");
        app.waitForText("NHL");
    }

    /** News opened on SHL, then NHL added in the filter beside it. */
    private void addNhlInTheFilter() throws Exception {
        openTheFilter();
        // SHL stays selected here, so both sections end up in the left drawer.
        app.tap("NHL");
        app.activity.onBackPressed();
        app.waitForText("Norrby vann toppmötet");
        app.leftDrawer().expandGroup(0);
    }

    /** Lets the app run for a second, as a user looks at the screen. */
    private void aSecondPasses() throws Exception {
        // The deadline is fixed once, and waitFor keeps polling until the clock passes it.
        long end = System.currentTimeMillis() + 1000;
        app.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aSectionAddedInTheFilterOpensFromTheLeftDrawer() throws Exception {
        app.write("sections/nhl.json", feed("NHL", entry(0, 105, "Mål i förlängningen", "")));
        addNhlInTheFilter();

        app.tapInLeftDrawer("NHL");

        app.waitForText("Mål i förlängningen");
    }

    @Test
    public void backFromAnArticleShowsTheSectionThatWasRead() throws Exception {
        app.write("sections/nhl.json", feed("NHL", entry(0, 105, "Mål i förlängningen", "")));
        // An article with no images, related articles or text, enough for the byline to appear
        // once it has loaded.
        app.write("articles/105.json", "{\"Id\":105,\"Title\":\"Mål i förlängningen\",\"Subtitle\":\"\",\"FullText\":\"\",\"LeadText\":\"\","
                + "\"MobileArticleUrl\":\"\",\"WebArticleUrl\":\"\",\"Byline\":\"Av Reporter\",\"ShowFacebookComments\":false,"
                + "\"PubDate\":\"2014-10-07T13:26:06Z\",\"Images\":[],\"RelatedArticles\":[],\"VideoUrls\":[],\"Text\":[]}");
        addNhlInTheFilter();
        app.tapInLeftDrawer("NHL");
        app.waitForText("Mål i förlängningen");
        app.tap("Mål i förlängningen");
        app.waitForText("Av Reporter");

        app.activity.onBackPressed();
        // Waits a second so any late reload would also show before the list is checked.
        aSecondPasses();

        // The NHL list must be shown, not the SHL list.
        assertNotNull(NewsApp.find(app.screen(), "Mål i förlängningen"));
        assertNull(NewsApp.find(app.screen(), "Norrby vann toppmötet"));
    }

    @Test
    public void aFailingSectionTappedInTheDrawerBringsOneErrorScreen() throws Exception {
        // Unlike the other NHL tests, this one writes no sections/nhl.json.
        addNhlInTheFilter();

        app.tapInLeftDrawer("NHL");
        // Waits for the first started activity, then one more second so that any repeated error
        // screens are also recorded.
        app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        aSecondPasses();

        int errorScreens = 0;
        // Drains every recorded start, counting only the ones that target ErrorScreen.
        for (Intent started; (started = shadowOf(app.activity).getNextStartedActivity()) != null; ) {
            errorScreens += ErrorScreen.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, errorScreens);
    }
}
