/*
 * Unchecked exception, thrown when the device has no push registration id yet.
 */
package se.ixdazo.sportbladet.util;

public class NotRegisteredException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public NotRegisteredException() {
		super("Current device is NOT registered.");
	}
	
}
