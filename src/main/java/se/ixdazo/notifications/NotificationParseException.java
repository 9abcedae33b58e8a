package se.ixdazo.notifications;

/**
 * An exception which occurs when a notification message cannot be parsed.
 */
public class NotificationParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception. The NotificationData factory methods catch it and return null.
	 */
	public NotificationParseException(final String msg) {
		super(msg);
	}

	public NotificationParseException(final String msg, final Throwable t) {
		super(msg, t);
	}
}
