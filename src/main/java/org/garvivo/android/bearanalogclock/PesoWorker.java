package org.garvivo.android.bearanalogclock;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread after a delay.
 */
public class PesoWorker {

	public interface OnTimerListener {
		void onTime();
	}

	/**
	 * This can be called from any thread. The callback always runs on the main looper after
	 * delayMillis.
	 */
	public static void postDelayed(final OnTimerListener listener, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onTime();
			}
		}, delayMillis);
	}
}
