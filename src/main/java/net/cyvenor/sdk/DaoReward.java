package net.cyvenor.sdk;

/**
 * Reward information of the running app.
 */
public class DaoReward {

	/**
	 * Always returns a new, empty instance; the argument is never read.
	 */
	protected static DaoReward getInstance(AppInformation appInformation) {
		return new DaoReward();
	}
}
