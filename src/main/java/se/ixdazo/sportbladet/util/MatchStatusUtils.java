package se.ixdazo.sportbladet.util;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;

/**
 * Static helpers mapping a match status to colors, backgrounds and display choices.
 */
public class MatchStatusUtils {

    /**
     * @param match the match
     * @return the text color that should be used for the match time in relation to the match status.
     */
    public static int getTimeColorId(Match match) {
        // Null, not started and cancelled share the not-started color. Every other status,
        // including postponed and ended, uses the started color.
        return (match.getStatus() == null || match.getStatus().isNotStarted() || match.getStatus().isCancelled()) ?
               R.color.match_not_started_font_color : R.color.match_started_font_color;
    }

    /**
     * Returns the matching background for the time text in the non streamable matches progress indicator
     * @param status the match status
     *
     * @return int
     */
    public static int getFlatLeftBackgroundId(MatchStatus status) {
        int backgroundId;
        // Switching on a null status throws NullPointerException, so status must be non-null.
        // NOT_STARTED, POSTPONED and CANCELLED fall to gray.
        switch (status) {
            case STARTED:
                backgroundId = R.drawable.matchtime_background_green;
                break;
            case ENDED:
                backgroundId = R.drawable.matchtime_background_pink;
                break;
            default:
                backgroundId = R.drawable.matchtime_background_gray;
                break;
        }
        return backgroundId;
    }

    /**
     * Returns the matching centered background for the time text in the non streamable matches progress indicator
     * @param status the match status
     *
     * @return int
     */
    public static int getCenteredBackgroundId(MatchStatus status) {
        int backgroundId;
        switch (status) {
            case STARTED:
                backgroundId = R.drawable.matchtime_background_centered_green;
                break;
            case ENDED:
                backgroundId = R.drawable.matchtime_background_centered_pink;
                break;
            default:
                backgroundId = R.drawable.matchtime_background_centered_gray;
                break;
        }
        return backgroundId;
    }

    /**
     * Returns the matching background using detailed status for the time text in the non streamable matches progress indicator
     * @param status the match status
     *
     * @return int
     */
    public static int getFlatLeftBackgroundId(MatchStatusDetail status) {
        int backgroundId;
        // Status must be non-null. Not started, awaiting extra time, extra-time halftime,
        // overtime, awaiting penalties and cancelled fall to gray.
        switch (status) {
            case FIRST_HALF:
            case HALFTIME:
            case SECOND_HALF:
            case FIRST_XTRA:
            case SECOND_XTRA:
            case PENALTIES:
                backgroundId = R.drawable.matchtime_background_green;
                break;
            case ENDED:
            case ENDED_AFTER_PENALTIES:
            case ENDED_AFTER_XTRATIME:
                backgroundId = R.drawable.matchtime_background_pink;
                break;
            default:
                backgroundId = R.drawable.matchtime_background_gray;
                break;
        }
        return backgroundId;
    }

    /**
     * Returns the matching centered background using detailed status for the time text in the non streamable matches progress indicator
     * @param status the match status
     *
     * @return int
     */
    public static int getCenteredBackgroundId(MatchStatusDetail status) {
        int backgroundId;
        // Same grouping as getFlatLeftBackgroundId(MatchStatusDetail), using the centered
        // drawables.
        switch (status) {
            case FIRST_HALF:
            case HALFTIME:
            case SECOND_HALF:
            case FIRST_XTRA:
            case SECOND_XTRA:
            case PENALTIES:
                backgroundId = R.drawable.matchtime_background_centered_green;
                break;
            case ENDED:
            case ENDED_AFTER_PENALTIES:
            case ENDED_AFTER_XTRATIME:
                backgroundId = R.drawable.matchtime_background_centered_pink;
                break;
            default:
                backgroundId = R.drawable.matchtime_background_centered_gray;
                break;
        }
        return backgroundId;
    }


    /**
     * OVERTIME when regular match time have ended
     * AWAITING_XTRATIME when regular match time have ended
     * FIRST_XTRA, XTRATIME_HALFTIME and SECOND_XTRA in overtime periods
     * AWAITING_PENALTIES and PENALTIES when regular and extra time have ended
     * Also true when the status is unknown (null).
     *
     * @param status the match status
     *
     * @return boolean
     */
    public static boolean isAlmostFullProgressStatus(MatchStatusDetail status) {
        // Null counts here but is false in isFullProgressStatus, so an unknown status is drawn
        // almost full.
        return status == null
               || status.isOvertime()
               || status.isWaitingForExtratime()
               || status.isFirstExtraHalf()
               || status.isExtratimeHalftime()
               || status.isSecondExtraHalf()
               || status.isWaitingForPenalites()
               || status.isPenalties();
    }

    /**
     * Determine if match is in a final or very early state to display the progress full or zero.
     *
     * @param status the match status
     * @return boolean
     */
    public static boolean isFullProgressStatus(MatchStatusDetail status) {
        return status != null && (status.isNotStarted() || status.isCancelled() || status.isEnded());
    }

    /**
     * @param status the match status
     *
     * @return true if the match is within one of the playing periods of the game, including extra time.
     */
    public static boolean isInPeriod(MatchStatusDetail status) {
        // Same four states as showMatchMinutes. There, a null status simply equals none of them.
        return status != null
               && (status.isFirstHalf()
                   || status.isSecondHalf()
                   || status.isFirstExtraHalf()
                   || status.isSecondExtraHalf());
    }

    /**
     * @param status the match status
     *
     * @return true if match length time should be displayed.
     */
    public static boolean showMatchMinutes(MatchStatusDetail status) {
        // A null status returns false, since no constant equals null.
        return status == MatchStatusDetail.FIRST_HALF
               || status == MatchStatusDetail.SECOND_HALF
               || status == MatchStatusDetail.FIRST_XTRA
               || status == MatchStatusDetail.SECOND_XTRA;
    }

    /**
     * Determine if a defined time string should be used or not when displaying match state.
     *
     * @param status the match status
     * @return true if text string that denotes match status should be used (rather than a normal time)
     */
    public static boolean shouldGetStringFromStatus(MatchStatusDetail status) {
         // Disjoint from showMatchMinutes. Together the two cover 14 of the 15 states, leaving
         // only NOT_STARTED (and null) in neither.
         return status == MatchStatusDetail.HALFTIME
               || status == MatchStatusDetail.XTRATIME_HALFTIME
               || status == MatchStatusDetail.OVERTIME
               || status == MatchStatusDetail.CANCELLED
               || status == MatchStatusDetail.ENDED
               || status == MatchStatusDetail.PENALTIES
               || status == MatchStatusDetail.AWAITING_XTRATIME
               || status == MatchStatusDetail.AWAITING_PENALTIES
               || status == MatchStatusDetail.ENDED_AFTER_XTRATIME
               || status == MatchStatusDetail.ENDED_AFTER_PENALTIES;
    }

    /**
     * Private constructor; the class holds only static methods.
     */
    private MatchStatusUtils() { }
}
