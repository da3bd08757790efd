/*
 * Checked message-only exception, caught by callers of CyvenorFactory's send methods.
 */
package net.cyvenor.sdk;

public class UninitializedException extends Exception {
	private static final long serialVersionUID = 1L;

	public UninitializedException(String message) {
		super(message);
	}
}
