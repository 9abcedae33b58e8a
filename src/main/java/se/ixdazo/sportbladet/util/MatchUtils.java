/*
 * Computes how far a live match has run from its status detail and the time that detail was last
 * set, measured against the current clock. Each public method reads the detail and timestamp from
 * a Match and passes the system time to a package-visible overload that takes the time as a
 * parameter. getMatchStatus wraps the minute text from getMatchMinute in a green background when
 * MatchStatusUtils allows minutes to be shown.
 */
package se.ixdazo.sportbladet.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;

public class MatchUtils {

    /**
     * Length of each regular half. Elapsed minutes beyond it are shown as added time.
     */
    private static final int PERIOD_LENGTH_MINUTES = 45;
    /**
     * Length of each extra-time period, counted after two full halves.
     */
    private static final int OVERTIME_PERIOD_LENGTH_MINUTES = 15;

    private MatchUtils() {
    }

    /**
     * Returns the match minute for a match. Example:
     * <ul>
     * <li>45 first half-time
     * <li>90 normal time
     * </ul>
     */
    public static long getMatchMinuteValue(Match match) {
        return getMatchMinuteValue(match.getStatusDetail(), match.getStatusDetailsTimeStamp(), System.currentTimeMillis());
    }

    /**
     * Counts whole minutes since the timestamp, adds one, then applies the half. Example:
     * SECOND_HALF with 12 min 40 s elapsed gives 12 + 1 = 13, returned as 58. The first half caps
     * at 45, and a second half past 45 returns 90. Other details, extra time included, keep the
     * raw count. A null input or NOT_STARTED returns 0.
     */
    static long getMatchMinuteValue(MatchStatusDetail statusDetail, Date statusDetailsTimeStamp, long now) {
        long minutesValue = 0;

        if (statusDetail != null && statusDetailsTimeStamp != null && statusDetail != MatchStatusDetail.NOT_STARTED) {
            // A timestamp less than a minute in the future still gives 1, because negative seconds
            // truncate toward zero in the minute conversion.
            long periodDuration = now - statusDetailsTimeStamp.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(periodDuration);
            minutesValue = TimeUnit.SECONDS.toMinutes(seconds) + 1; // you are always in the next minute at least 1 min into the match
            if (statusDetail == MatchStatusDetail.FIRST_HALF && minutesValue > PERIOD_LENGTH_MINUTES) {
                minutesValue = PERIOD_LENGTH_MINUTES;
            } else if (statusDetail == MatchStatusDetail.SECOND_HALF && minutesValue > PERIOD_LENGTH_MINUTES) {
                minutesValue = PERIOD_LENGTH_MINUTES * 2;
            } else if (statusDetail == MatchStatusDetail.SECOND_HALF) {
                minutesValue += PERIOD_LENGTH_MINUTES;
            }
        }
        return minutesValue;
    }

    /**
     * Gets the match minutes if available. Otherwise null.
     * <p/>
     * See {@link MatchStatusUtils#showMatchMinutes(MatchStatusDetail)}
     */
    public static TextAndBackgroundId getMatchStatus(Match match) {
        return getMatchStatus(match.getStatusDetail(), match.getStatusDetailsTimeStamp(), System.currentTimeMillis());
    }

    static TextAndBackgroundId getMatchStatus(MatchStatusDetail statusDetail, Date statusDetailsTimeStamp, long now) {
        TextAndBackgroundId statusText = null;

        if (statusDetail != null && statusDetailsTimeStamp != null) {
            // Stays null when either input is null or showMatchMinutes rejects the detail;
            // MatchesListAdapter then falls back to the detail's short name.
            if (MatchStatusUtils.showMatchMinutes(statusDetail)) {
                statusText = new TextAndBackgroundId(getMatchMinute(statusDetail, statusDetailsTimeStamp, now), R.drawable.matchtime_background_green);
            }
        }

        return statusText;
    }

    /** Example: 10' or 59' */
    public static String getMatchMinute(Match match) {
        return getMatchMinute(match.getStatusDetail(), match.getStatusDetailsTimeStamp(), System.currentTimeMillis());
    }

    static String getMatchMinute(MatchStatusDetail statusDetail, Date statusDetailsTimeStamp, long now) {
        String minuteText;

        if (statusDetail != null && statusDetailsTimeStamp != null && statusDetail != MatchStatusDetail.NOT_STARTED) {

            long periodDuration = now - statusDetailsTimeStamp.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(periodDuration);
            long minutesValue = TimeUnit.SECONDS.toMinutes(seconds) + 1;    // you are always in the next minute at least 1 min into the match

            // The overflow checks come before the offset branches. A second half 50 minutes in
            // counts 51 and reads "90'+" rather than "96'".
            if (statusDetail == MatchStatusDetail.FIRST_HALF && minutesValue > PERIOD_LENGTH_MINUTES) {
                minuteText = formatMinute(PERIOD_LENGTH_MINUTES) + "+";
            } else if (statusDetail == MatchStatusDetail.SECOND_HALF && minutesValue > PERIOD_LENGTH_MINUTES) {
                minuteText = formatMinute(PERIOD_LENGTH_MINUTES * 2) + "+";
            } else if (statusDetail == MatchStatusDetail.FIRST_XTRA && minutesValue > OVERTIME_PERIOD_LENGTH_MINUTES) {
                minuteText = formatMinute(PERIOD_LENGTH_MINUTES * 2 + OVERTIME_PERIOD_LENGTH_MINUTES) + "+";
            } else if (statusDetail == MatchStatusDetail.SECOND_XTRA && minutesValue > OVERTIME_PERIOD_LENGTH_MINUTES) {
                minuteText = formatMinute(PERIOD_LENGTH_MINUTES * 2 + (OVERTIME_PERIOD_LENGTH_MINUTES * 2)) + "+";
            } else if (statusDetail == MatchStatusDetail.SECOND_HALF) {
                minuteText = formatMinute(minutesValue + PERIOD_LENGTH_MINUTES);
            } else if (statusDetail == MatchStatusDetail.FIRST_XTRA) {
                // Example: FIRST_XTRA with 5 min 10 s elapsed counts 6, shown as "96'".
                minuteText = formatMinute(minutesValue + PERIOD_LENGTH_MINUTES * 2);
            } else if (statusDetail == MatchStatusDetail.SECOND_XTRA) {
                minuteText = formatMinute(minutesValue + PERIOD_LENGTH_MINUTES * 2 + OVERTIME_PERIOD_LENGTH_MINUTES);
            } else {
                // FIRST_HALF within 45 minutes, and any other started detail, show the raw count.
                minuteText = formatMinute(minutesValue);
            }
        } else {
            // A missing detail, a missing timestamp or NOT_STARTED reads as zero minutes.
            minuteText = "0'";
        }

        return minuteText;
    }

    private static String formatMinute(long minutesValue) {
        return Long.toString(minutesValue) + "'";
    }

    /**
     * Pairs display text with the drawable resource id for the badge background. The fields are
     * public and set once in the constructor.
     */
    public static class TextAndBackgroundId {

        public String text;
        public int backgroundId;

        public TextAndBackgroundId(String text, int backgroundId) {
            this.text = text;
            this.backgroundId = backgroundId;
        }
    }

}
