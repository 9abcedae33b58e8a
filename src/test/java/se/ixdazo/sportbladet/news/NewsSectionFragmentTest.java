package se.ixdazo.sportbladet.news;

import static se.ixdazo.sportbladet.NewsApp.entry;
import static se.ixdazo.sportbladet.NewsApp.feed;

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
}
