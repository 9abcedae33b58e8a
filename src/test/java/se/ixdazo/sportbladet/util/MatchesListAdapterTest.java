/*
 * Builds five matches with the same 19:05 start and different status and statusDetail values, puts
 * them into a MatchesListAdapter for a tournament named SHL, and reads each row's matchStatus
 * text. The expected texts show what each row displays: the start time when the match has not
 * started, a fixed word while it is started or postponed, and a detail-based text when
 * statusDetail is given.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.Tournament;

@RunWith(RobolectricTestRunner.class)
public class MatchesListAdapterTest {

    /**
     * Only the date, the status and the optional statusDetail vary between matches, and the detail
     * field is left out entirely when null.
     */
    private static String match(long date, String status, String detail) {
        return "{\"Id\":1,\"Name\":\"A - B\",\"homeScore\":1,\"awayScore\":0,\"matchDate\":" + date + ",\"airsDate\":" + date
                + ",\"round\":1,\"HomeTeam\":{\"Id\":7,\"Name\":\"A\"},\"AwayTeam\":{\"Id\":8,\"Name\":\"B\"},\"status\":\"" + status + "\""
                + (detail == null ? "" : ",\"statusDetail\":\"" + detail + "\"") + "}";
    }

    @Test
    public void theStatusShowsTheStartTimeOrTheStatusOrItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar start = Calendar.getInstance();
        // Today at 19:05, so the not-started row is expected to read 19:05. Seconds and
        // milliseconds keep their current values, which the expected text does not include.
        start.set(Calendar.HOUR_OF_DAY, 19);
        start.set(Calendar.MINUTE, 5);
        long date = start.getTimeInMillis();
        List<Match> matches = new ArrayList<Match>();
        for (String json : Arrays.asList(match(date, "NOT_STARTED", null), match(date, "STARTED", null),
                match(date, "ENDED", "ENDED_AFTER_PENALTIES"), match(date, "POSTPONED", null), match(date, "CANCELLED", "CANCELLED"))) {
            matches.add(Match.createMatchFromJson(new JSONObject(json), PropertiesHelper.getSportProperties()));
        }
        Tournament shl = Tournament.createTournamentListFromJson(new JSONObject("{\"Tournaments\":[{\"Id\":1,\"Name\":\"SHL\"}]}"),
                PropertiesHelper.getSportProperties()).get(0);
        MatchesListAdapter adapter = new MatchesListAdapter(app, ImageDownloader.createImageDownloader(app.getCacheDir()), null,
                PropertiesHelper.getSportProperties(), shl, matches);

        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with a null convertView and a throwaway FrameLayout parent,
            // and only its matchStatus view is read.
            TextView status = (TextView) adapter.getView(i, null, new FrameLayout(app)).findViewById(R.id.matchStatus);
            shown.add(status.getText().toString());
        }

        assertEquals(Arrays.asList("19:05", "Pågår", "Slut str.", "Uppskjuten", "Inst."), shown);
    }
}
