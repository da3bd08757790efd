package net.cyvenor.util;

/**
 * The reward server is under maintenance.
 */
public class ServerMaintenanceException extends Exception {
	/**
	 * Carries no message; its type alone tells the caller.
	 */
	private static final long serialVersionUID = 1L;
}
