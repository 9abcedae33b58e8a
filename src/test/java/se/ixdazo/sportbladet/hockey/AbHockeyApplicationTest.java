/*
 * Checks what AbHockeyApplication.onCreate sets up and how the application stores chosen sections.
 * The first test clears the "settings" preferences and the static application links of Tournament,
 * TournamentInfo and Statistics, runs onCreate again, and checks the resulting tournaments URL,
 * flag image URLs and statistics tag. The second checks that saved section ids come back intact
 * after the list returned when nothing is chosen has been changed.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentInfo;
import se.ixdazo.sportbladet.util.Statistics;
import se.sifo.analytics.mobileapptagging.android.MobileTaggingFramework;

@RunWith(RobolectricTestRunner.class)
public class AbHockeyApplicationTest {

    @Test
    public void startSyncsSettingsAndSetsUpTournamentsAndStatistics() {
        AbHockeyApplication app = (AbHockeyApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        // Nulling these statics first means the checks below can only pass if onCreate sets them
        // again.
        Tournament.setSportApplication(null);
        TournamentInfo.setSportApplication(null);
        Statistics.setDeviceId(null);

        app.onCreate();

        assertEquals("http://localhost:8765/tournaments.json",
                app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("allTournamentsUrl", null));
        String flag = "http://localhost:8765/images/flags/Sverige.png";
        // Both tournament types build the same flag URL from the backend's images path and the
        // country name.
        assertEquals(flag, Tournament.createEmptyTournament(1, "SHL", "Sverige").getUrlString());
        assertEquals(flag, TournamentInfo.createEmptyTournament(1, "SHL", "Sverige").getUrlString());
        MobileTaggingFramework.createInstance(app, "cpid", "hockey");
        new Statistics().doStatisticsRequest(app, "nyheter", "101");
        // The tag sent joins the two arguments with a slash.
        assertEquals(Arrays.asList("nyheter/101"), MobileTaggingFramework.getInstance().getSentTags());
    }

    @Test
    public void selectedSectionsCanBeAddedToAndAreKept() {
        AbHockeyApplication app = (AbHockeyApplication) RuntimeEnvironment.getApplication();
        // MainActivity adds the preselected sections to the list it gets when nothing is chosen
        List<Integer> none = app.getSelectedSectionsIdList();
        // The returned list is changed before saving, so the assertion shows that the saved ids,
        // not this changed list, come back.
        none.addAll(Arrays.asList(201));

        app.saveSelectedSectionIds(Arrays.asList(201, 5));

        assertEquals(Arrays.asList(201, 5), app.getSelectedSectionsIdList());
    }
}
