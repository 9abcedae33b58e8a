package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.ixdazo.sportbladet.SportBaseFragment;

/**
 * The shell tests' backend data (two tournaments, today's match, a news section, TV, blogs, the live puff) and the
 * taps a user makes on the shell.
 */
class ShellData {

    static void write(File root, String path, String json) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static void writeAll(File root) throws Exception {
        write(root, "tournaments.json", "{\"Tournaments\":["
                + "{\"Id\":1,\"Name\":\"SHL\",\"Country\":\"Sverige\",\"eventTimeResolution\":\"SEC\",\"Teams\":["
                + "{\"Id\":7,\"Name\":\"Norrby IK\",\"ExternalId\":\"7\"},{\"Id\":8,\"Name\":\"Sjöstads HC\",\"ExternalId\":\"8\"}]}]}");
        writeTodaysMatch(root, "Norrby IK");
        write(root, "sections/all.json", "{\"SectionName\":\"Alla\",\"Sections\":[{\"StreamerText\":\"Ligor\",\"Articles\":["
                + section(201, "SHL", "shl") + "]}]}");
        String news = "{\"SectionName\":\"SHL\",\"Sections\":[{\"StreamerText\":\"Senaste nytt\",\"Articles\":["
                + "{\"Type\":0,\"Id\":101,\"Title\":\"Norrby vann toppmötet\",\"ArticleUrl\":\"http://localhost:8765/articles/101.json?articleId=101\","
                + "\"PubDate\":\"2024-12-17T09:30:00Z\",\"Description\":\"Tre mål\",\"ShowRead\":false,\"ShowDate\":true,\"SectionUrl\":\"\"},"
                + "{\"Type\":0,\"Id\":102,\"Title\":\"Sjöstad värvar back\",\"ArticleUrl\":\"http://localhost:8765/articles/102.json?articleId=102\","
                + "\"PubDate\":\"2024-12-17T07:15:00Z\",\"Description\":\"Försvaret\",\"ShowRead\":false,\"ShowDate\":true,\"SectionUrl\":\"\"}]}]}";
        write(root, "sections/shl.json", news);
        write(root, "sections/tv.json", news.replace("SHL", "TV"));
        write(root, "sections/blogs.json", news.replace("SHL", "Bloggar"));
        write(root, "sections/livepuff.json", "{\"SectionName\":\"Livepuff\",\"Sections\":[{\"StreamerText\":\"\",\"Articles\":["
                + "{\"Type\":24,\"Id\":301,\"Title\":\"19.00: Norrby - Sjöstad\",\"ArticleUrl\":\"http://localhost:8765/articles/101.json?articleId=101\","
                + "\"LinkUrl\":\"\",\"PubDate\":\"2024-12-17T12:00:00Z\",\"Description\":\"Följ matchen här\",\"ShowRead\":false,\"ShowDate\":false,\"SectionUrl\":\"\"}]}]}");
    }

    static void writeTodaysMatch(File root, String homeTeam) throws Exception {
        long now = System.currentTimeMillis();
        for (int day = -1; day <= 1; day++) {
            String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now + day * 86400000L));
            write(root, "matches/3/" + date, "{\"Sport\":[{\"Tournaments\":[" + (day != 0 ? "" : "{\"Id\":1,\"Name\":\"SHL\","
                    + "\"Country\":\"Sverige\",\"eventTimeResolution\":\"SEC\",\"Matches\":[{\"Id\":501,\"Name\":\"m\",\"homeScore\":0,"
                    + "\"awayScore\":0,\"matchDate\":" + now + ",\"airsDate\":" + now + ",\"round\":4,\"venue\":\"Arenan\","
                    + "\"referee\":\"Eva Domare\",\"HomeTeam\":{\"Id\":7,\"Name\":\"" + homeTeam + "\",\"ExternalId\":\"7\"},"
                    + "\"AwayTeam\":{\"Id\":8,\"Name\":\"Sjöstads HC\",\"ExternalId\":\"8\"},"
                    + "\"Scores\":[{\"period\":\"CURRENT\",\"homeTeam\":0,\"awayTeam\":0}],\"status\":\"NOT_STARTED\"}]}") + "]}]}");
        }
    }

    private static String section(int id, String title, String path) {
        return "{\"Type\":10,\"Id\":" + id + ",\"Title\":\"" + title + "\",\"ArticleUrl\":\"\",\"PubDate\":\"2024-12-17T08:00:00Z\","
                + "\"Description\":\"\",\"ShowRead\":false,\"ShowDate\":false,\"SectionUrl\":\"http://localhost:8765/sections/" + path + ".json\"}";
    }

    /** The screen shown on top in the main screen's container. */
    static SportBaseFragment shownScreen(Activity main) {
        SportBaseFragment shown = null;
        for (Fragment fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SportBaseFragment && fragment.isVisible() && fragment.getId() == R.id.main) {
                shown = (SportBaseFragment) fragment;
            }
        }
        return shown;
    }

    /** Taps the view under root that shows the text, through the nearest view or list row that takes a click. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text + " shown", view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
