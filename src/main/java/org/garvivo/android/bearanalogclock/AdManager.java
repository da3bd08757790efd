package org.garvivo.android.bearanalogclock;

import android.app.Activity;

/**
 * Stand-in for the ad networks, which are not rebuilt here: start() shows no ad and makes no
 * network call, so the ad area (LayoutAd) stays empty.
 */
public class AdManager {

	/**
	 * The activity argument is neither read nor kept.
	 */
	public AdManager(Activity activity) {
	}

	public void start() {
	}
}
