package se.ixdazo.notifications;

/**
 * Is thrown if a not-registered device tries to register topics on a remote
 * service.
 */
public class NotRegisteredException extends IllegalArgumentException {
	/**
	 * Unchecked, since it extends IllegalArgumentException, so callers are not forced to catch it.
	 */
	private static final long serialVersionUID = 1L;

	public NotRegisteredException() {
		super("Current device is NOT registered.");
	}
}
