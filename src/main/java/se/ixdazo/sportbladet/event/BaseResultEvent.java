/*
 * Holds the outcome of a download for posting as an event: an error message set on failure, a
 * timestamp, and a payload that each subclass stores from setData.
 */
package se.ixdazo.sportbladet.event;

import java.util.Date;

import se.ixdazo.android.util.StringUtils;

public abstract class BaseResultEvent {

    private String message;
    private Date timestamp;

    public void setDownloadFailedMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public boolean hasErrorMessage() {
        return StringUtils.isNotEmpty(getErrorMessage());
    }

    public boolean hasNoErrorMessage() {
        return !hasErrorMessage();
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Each subclass casts the argument to its own payload type, so a payload of another type fails
     * with ClassCastException.
     */
    public abstract void setData(final Object data);

}
