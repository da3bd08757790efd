package net.cyvenor.sdk;

/**
 * Gets the result of an install report. Both methods are called on the UI thread.
 */
public interface Receiver {
	/**
	 * point is the answer's "point" (0 if absent). Statuses other than 200 go to finalizeOnError
	 * instead.
	 */
	boolean retrieve(int point, TapHistory tapHistory);

	boolean finalizeOnError(TapHistory tapHistory);
}
