/*
 * Connects an activity to the cyvenor SDK. It starts the reward session, opens the SDK's offer
 * screen, and receives reward and error callbacks as the Receiver. init must run first, because it
 * loads the stored package list into mCyvenorAppList, which retrieve checks for duplicates. Both
 * init and onResume start the session with the device id and the fixed scenario. When retrieve
 * accepts a new package, it appends it to the list, rewrites the joined preference, adds the
 * points to the stored total that getPoint reads, and then notifies the listener.
 */
package org.garvivo.android.bearanalogclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cyvenor.sdk.CyvenorFactory;
import net.cyvenor.sdk.Receiver;
import net.cyvenor.sdk.TapHistory;

/**
 * Links the cyvenor reward SDK. Rewarded package names are stored as one comma-joined preference,
 * so each app pays points only once.
 */
public class CyvenorHelper implements Receiver {

	private static final String SCENARIO = "scenario_pesomemo";
	private static final String PREF_KEY_CYVENOR_APPS = "pref_key_cyvenor_apps";
	private static final String PREF_KEY_CYVENOR_POINT = "pref_key_cyvenor_point";

	/**
	 * In-memory copy of the comma-joined preference. retrieve writes the whole list back after
	 * each addition, so init must fill it before any callback arrives, or earlier entries would
	 * drop out of the preference.
	 */
	private List<String> mCyvenorAppList = new ArrayList<String>();
	private Activity mActivity = null;
	/**
	 * May be null; retrieve checks it before calling.
	 */
	private OnCyvenorGetPoint mListener = null;

	public interface OnCyvenorGetPoint {
		void onGetPoint(int point);
	}

	public CyvenorHelper(Activity activity, OnCyvenorGetPoint listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void init() {
		String cyvenorAppStr = SharedPreference.read(mActivity, PREF_KEY_CYVENOR_APPS, "");
		// A stored value of "a,b" yields the entries a and b. The empty default is skipped, so the
		// list starts empty.
		if (!"".equals(cyvenorAppStr)) {
			String strs[] = cyvenorAppStr.split(",");
			int size = strs.length;
			for (int i = 0; i < size; i++) {
				mCyvenorAppList.add(strs[i]);
			}
		}

		try {
			// Any SDK exception is printed and swallowed, so init always returns normally.
			CyvenorFactory.startReward(mActivity, this, getDeviceId(mActivity),
					SCENARIO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
        try {
			// Runs on each resume: it restarts the session and then confirms all offer results, in
			// that order.
			CyvenorFactory.startReward(mActivity, this, getDeviceId(mActivity),
					SCENARIO);
			CyvenorFactory.confirmOfferResultAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getPoint() {
		// Returns the running total that retrieve accumulates, 0 before any reward.
		return SharedPreference.read(mActivity, PREF_KEY_CYVENOR_POINT, 0);
	}

	public void startRewardMarket() {
        try {
        	Intent intent = CyvenorFactory.getIntent(mActivity);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static variant for callers without a helper instance; it does the same as startRewardMarket,
	 * but for the given activity.
	 */
	public static void openCyvenor(Activity activity) {
        try {
        	Intent intent = CyvenorFactory.getIntent(activity);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openCyvenor(int point) {
        // cyvenor_desc must hold a format specifier for the integer point value.
        String message = String.format(mActivity.getString(R.string.cyvenor_desc), point);
		// Only the positive button opens the offer screen, through startRewardMarket; the negative
		// button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startRewardMarket();
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	@Override
	public boolean finalizeOnError(TapHistory tapHistory) {
		StringBuffer buf = new StringBuffer();
		buf.append(tapHistory.getAppName());
		buf.append(" : ");

		// Status 201 shows only the first error text. Any other status shows the second text
		// followed by the status and the SDK error code. The method returns true in both cases.
		if (201 == tapHistory.getStatus()) {
			buf.append(mActivity.getString(R.string.cyvenor_error1));
		}
		else {
			buf.append(mActivity.getString(R.string.cyvenor_error2));
			buf.append(tapHistory.getStatus());
			buf.append(" : ");
			buf.append(tapHistory.getErrorCode());
		}
		Toast toast = Toast.makeText(mActivity, buf.toString(), Toast.LENGTH_LONG);
		toast.show();
		return true;
	}

	@Override
	public boolean retrieve(int point, TapHistory tapHistory) {
		String pkg = tapHistory.getPackageName();
		// A reward without a package name cannot be recorded, so it is ignored.
		if (pkg == null || "".equals(pkg)) {
			return false;
		}

		boolean isGetPoint = true;
		String appPkg;
		int size = mCyvenorAppList.size();
		// Linear search. A package already in the list was paid before and gets no points.
		for (int i = 0; i < size; i++) {
			appPkg = mCyvenorAppList.get(i);
			if (pkg.equals(appPkg)) {
				isGetPoint = false;
				break;
			}
		}
		if (isGetPoint) {
			mCyvenorAppList.add(pkg);
			
	        size = mCyvenorAppList.size();
			// Rebuilds the whole preference from the list; for example, [a, b] plus c gives
			// "a,b,c". get(0) exists because pkg was just added.
			StringBuilder builder = new StringBuilder(mCyvenorAppList.get(0));
			for (int i = 1; i < size; i++) {
				builder.append(",");
				builder.append(mCyvenorAppList.get(i));
			}
			SharedPreference.write(mActivity, PREF_KEY_CYVENOR_APPS, builder.toString());
			
			// Read-modify-write of the stored total: a total of 50 plus a reward of 10 stores 60,
			// and the listener receives only the 10.
			int p = SharedPreference.read(mActivity, PREF_KEY_CYVENOR_POINT, 0);
			SharedPreference.write(mActivity, PREF_KEY_CYVENOR_POINT, p + point);
			if (mListener != null) {
				mListener.onGetPoint(point);
			}
		}
		// Returns false for ignored and accepted rewards alike.
		return false;
	}

	public static final String getDeviceId(Context context) {
		// Uses the telephony device id and falls back to the secure Android ID when that is null.
		String s = ((TelephonyManager) context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.getDeviceId();
		if (s == null)
			s = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		return s;
	}
}
