/*
 * Reports whether the device exposes a telephony device id, or else a Wi-Fi MAC address, counting
 * null and empty strings alike as absent.
 */
package net.cyvenor.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Identifier {

	/** True when the device gives a telephony device id or a Wi-Fi MAC address. */
	public static boolean controlImeiMacAddress(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && !isEmpty(tm.getDeviceId())) {
			return true;
		}
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service or connection info counts as no address.
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info != null && !isEmpty(info.getMacAddress());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
