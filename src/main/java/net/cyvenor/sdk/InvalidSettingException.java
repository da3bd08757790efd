/*
 * Checked message-only exception; MembershipDialog catches it around CyvenorFactory.getIntent.
 */
package net.cyvenor.sdk;

public class InvalidSettingException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidSettingException(String message) {
		super(message);
	}
}
