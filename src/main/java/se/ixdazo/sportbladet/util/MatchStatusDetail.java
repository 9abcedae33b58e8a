package se.ixdazo.sportbladet.util;

import se.ixdazo.sportbladet.R;

/**
 * Datastructure for the detailed match status from the API.
 *
 */
public enum MatchStatusDetail {

    /** Not started. */
    NOT_STARTED (0, R.string.match_details_short_not_started, R.string.match_details_not_started),
    /** The first half of the match. */
    FIRST_HALF(1, R.string.match_details_short_first_half, R.string.match_details_first_half),
    /** Half time. */
    HALFTIME(2, R.string.match_details_short_half_time, R.string.match_details_half_time),
    /** The second half of the match. */
    SECOND_HALF(3, R.string.match_details_short_second_half, R.string.match_details_second_half),
    /** Awaiting extra time. */
    AWAITING_XTRATIME(4, R.string.match_details_short_awaiting_extratime, R.string.match_details_awaiting_extratime),
    /** The first half of the extra time. */
    FIRST_XTRA(5, R.string.match_details_short_first_extra, R.string.match_details_first_extra),
    /** Half time overtime. */
    XTRATIME_HALFTIME(6, R.string.match_details_short_extratime_halftime, R.string.match_details_extratime_halftime),
    /** The second half of the extra time. */
    SECOND_XTRA(7, R.string.match_details_short_second_extra, R.string.match_details_second_extra),
    /** Overtime. */
    OVERTIME(8, R.string.match_details_short_overtime, R.string.match_details_overtime),
    /** Awaiting penalties. */
    AWAITING_PENALTIES(9, R.string.match_details_short_awaiting_penalties, R.string.match_details_awaiting_penalties),
    /** Penalties. */
    PENALTIES(10, R.string.match_details_short_penalties, R.string.match_details_penalties),
    /** Cancelled. */
    CANCELLED(11, R.string.match_details_short_cancelled, R.string.match_details_cancelled),
    /** Ended. */
    ENDED(12, R.string.match_details_short_ended, R.string.match_details_ended),
    /** Ended after extra time. */
    ENDED_AFTER_XTRATIME(13, R.string.match_details_short_ended_after_extra_time, R.string.match_details_ended_after_extra_time),
    /** Ended after penalties. */
    ENDED_AFTER_PENALTIES(14, R.string.match_details_short_ended_after_penalties, R.string.match_details_ended_after_penalties);

    /** The integer from the API. */
    private int statusCode;

    /** The resource id of the short name. */
    private int shortNameId;

    /** The resource id of the long name. */
    private int longNameId;


    /**
     * Codes 0 to 14 map one-to-one to the constants; any other code returns null.
     */
    public static MatchStatusDetail fromStatusCode(int statusCode) {
        for (MatchStatusDetail detailedStatus : MatchStatusDetail.values()) {
            if (detailedStatus.statusCode == statusCode) {
                return detailedStatus;
            }
        }

        return null;
    }

    /**
     * @return the resource id of the short status name
     */
    public int getShortNameId() {
        return shortNameId;
        
    }
    /**
     * @return the resource id of the long status name
     */
    public int getLongNameId() {
        return longNameId;
    }

    /**
     * @return true if this is the not started state
     */
    public boolean isNotStarted() {
        return this == NOT_STARTED;
    }

    /**
     * @return true if the match has started
     */
    public boolean hasStarted() {
        // The exact complement of isNotStarted. CANCELLED, the halftime and awaiting states and
        // all ended states count as started.
        return this != NOT_STARTED;
    }

    /**
     * @return true if the match is in a first or second half status
     */
    public boolean isActivePeriod() {
        // Covers regular-time halves only. Extra-time halves are counted by
        // MatchStatusUtils.isInPeriod instead.
        return isFirstHalf() || isSecondHalf();
    }

    /**
     * @return true if the match is in the first half status
     */
    public boolean isFirstHalf() {
        return this == FIRST_HALF;
    }

    /**
     * @return true if the match is in the second half status
     */
    public boolean isSecondHalf() {
        return this == SECOND_HALF;
    }

    /**
     * @return true if the match is in the first half of the overtime status
     */
    public boolean isFirstExtraHalf() {
        return this == FIRST_XTRA;
    }

    /**
     * @return true the match is in the second half of the overtime status
     */
    public boolean isSecondExtraHalf() {
        return this == SECOND_XTRA;
    }

    /**
     * @return true if the match has ended
     */
    public boolean isEnded() {
        // Three states count as ended. CANCELLED is not one of them.
        return this == ENDED || this == ENDED_AFTER_PENALTIES
               || this == ENDED_AFTER_XTRATIME;
    }

    /**
     * @return true if the match has ended after penalties
     */
    public boolean isEndedAfterPenalties() {
        return this == ENDED_AFTER_PENALTIES;
    }

    /**
     * @return true if the match has ended after overtime
     */
    public boolean isEndedAfterExtratime() {
        return this == ENDED_AFTER_XTRATIME;
    }

    /**
     * @return true if the match has been cancelled
     */
    public boolean isCancelled() {
        return this == CANCELLED;
    }

    /**
     * @return true if the match is in the halftime status
     */
    public boolean isHalftime() {
        return this == HALFTIME;
    }

    /**
     * @return true if the match is in the overtime status
     */
    public boolean isOvertime() {
        return this == OVERTIME;
    }

    /**
     * @return true if the match is in the waiting for overtime status
     */
    public boolean isWaitingForExtratime() {
        return this == AWAITING_XTRATIME;
    }

    /**
     * @return true if the match is in the halftime of the overtime
     */
    public boolean isExtratimeHalftime() {
        return this == XTRATIME_HALFTIME;
    }

    /**
     * @return true if the match is in the waiting for penalties status
     */
    public boolean isWaitingForPenalites() {
        return this == AWAITING_PENALTIES;
    }

    /**
     * @return true if the match is in the penalties status
     */
    public boolean isPenalties() {
        return this == PENALTIES;
    }

    /**
     * Argument order is statusCode, shortNameId, longNameId, whereas MatchStatus takes the name id
     * first.
     */
    MatchStatusDetail(int statusCode, int shortNameId, int longNameId) {
        this.statusCode = statusCode;
        this.shortNameId = shortNameId;
        this.longNameId = longNameId;
    }
}
