package se.ixdazo.sportbladet.news;

import static se.ixdazo.sportbladet.NewsApp.HOST;
import static se.ixdazo.sportbladet.NewsApp.entry;
import static se.ixdazo.sportbladet.NewsApp.feed;

import android.view.Gravity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.NewsApp;

@RunWith(RobolectricTestRunner.class)
public class NewsSectionFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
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
    public void aSectionWithoutArticlesSaysSo() throws Exception {
        app.write("sections/shl.json", feed("SHL"));
        app.start();

        app.tapInLeftDrawer("Nyheter");

        app.waitForText("Det finns inga artiklar i den här sektionen just nu.");
    }

    @Test
    public void choosingSectionsInTheFilterChangesTheDrawerAndTheList() throws Exception {
        app.write("sections/all.json", feed("Ligor",
                entry(10, 201, "SHL", ",\"SectionUrl\":\"" + HOST + "/sections/shl.json\""),
                entry(10, 202, "NHL", ",\"SectionUrl\":\"" + HOST + "/sections/nhl.json\"")));
        app.write("sections/shl.json", feed("SHL", entry(0, 101, "Norrby vann toppmötet", "")));
        app.write("sections/nhl.json", feed("NHL", entry(0, 105, "Mål i förlängningen", "")));
        app.start();
        app.tapInLeftDrawer("Nyheter");
        app.waitForText("Norrby vann toppmötet");

        app.tapInDrawer(Gravity.RIGHT, "Inställningar");
        app.tapInDrawer(Gravity.RIGHT, "Filtrera nyhetssektioner");
        app.waitForText("Ligor");
        app.tap("Ligor");
        app.waitForText("NHL");
        app.tap("SHL");
        app.tap("NHL");
        app.activity.onBackPressed();

        app.waitForText("Mål i förlängningen");
        app.leftDrawer().expandGroup(0);
        app.waitForText("NHL");
        org.junit.Assert.assertNull(NewsApp.find(app.leftDrawer(), "SHL"));
    }
}
