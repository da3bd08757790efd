/*
 * Writes debug log lines under the CyvenorSDK tag or a given tag.
 */
package net.cyvenor.sdk;

import android.util.Log;

public class MLog {
	private static final String TAG = "CyvenorSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
