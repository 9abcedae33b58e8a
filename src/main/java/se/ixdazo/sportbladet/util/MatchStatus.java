/*
 * Enumerates the match states the API reports, pairing each with the string resource for its name
 * and its integer status code.
 */
package se.ixdazo.sportbladet.util;

import se.ixdazo.sportbladet.R;

/**
 * Datastructure for the match status from the API.
 *
 */
public enum MatchStatus {
    NOT_STARTED(R.string.matches_not_started, 0),
    STARTED(R.string.matches_started, 1),
    ENDED(R.string.matches_ended, 2),
    POSTPONED(R.string.matches_postponed, 3),
    CANCELLED(R.string.matches_cancelled, 4);

    /** The resource id of the name. */
    private int nameId;

    /** The integer from the API. */
    private int statusCode;

    /**
     * Linear search over all values by status code. An unknown code, such as 5, gives null rather
     * than an exception, so callers must check for it.
     */
    public static MatchStatus fromStatusCode(int statusCode) {
        for (MatchStatus status : MatchStatus.values()) {
            if (status.statusCode == statusCode) {
                return status;
            }
        }

        return null;
    }

    public int getNameId() {
        return nameId;
    }

    public boolean isNotStarted() {
        return this == NOT_STARTED;
    }

    public boolean isEnded() {
        return this == ENDED;
    }

    public boolean isCancelled() {
        return this == CANCELLED;
    }

    public boolean isPostponed() {
        return this == POSTPONED;
    }

    MatchStatus(int nameId, int statusCode) {
        this.nameId = nameId;
        this.statusCode = statusCode;
    }
}
