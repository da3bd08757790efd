package net.cyvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records download taps and reports the installs of tapped offers to the server, on request or
 * periodically. Histories are kept in the SDK preferences, so they survive restarts.
 */
public class TapHistoryNotifier {
	/**
	 * A JSON array of TapHistory.toJson objects, in the preference file
	 * CyvenorFactory.PREFERENCE_NAME.
	 */
	private static final String KEY_HISTORIES = "TAP_HISTORIES";

	/** Held for a whole report pass, so a history is never sent twice at the same time. */
	private static final Object LOCK = new Object();

	/**
	 * Volatile because the timer thread reads it without the class monitor.
	 */
	private static volatile Timer timer = null;

	/** Starts the periodic install report; a previous schedule is replaced. */
	public static synchronized void start(final Activity activity, final AppInformation appInformation,
			long intervalMs) throws JSONException {
		cancelTimer();
		// Daemon thread, so the schedule never keeps the process alive.
		final Timer mine = new Timer("CyvenorTapHistoryNotifier", true);
		timer = mine;
		// First pass after one interval, then every interval. Timer rejects an interval of 0 or
		// less.
		mine.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (LOCK) {
					// A run that begins after stop() or a newer start() does nothing.
					if (timer == mine) {
						confirmOfferResultAll(activity, appInformation);
					}
				}
			}
		}, intervalMs, intervalMs);
	}

	/** Sends a download tap, records it and starts the periodic report. */
	public static void start(Activity activity, AppInformation appInformation, DaoApp daoApp,
			String endUserId, String scenario, long intervalMs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("aid", daoApp.getAppId()));
		params.add(new BasicNameValuePair("cuid", endUserId));
		params.add(new BasicNameValuePair("scenario", scenario));
		// Network call on the caller's thread. The tap is sent before anything is stored, so a
		// refused or failed tap records nothing.
		JSONObject json = new JSONObject(new AppRequest(appInformation).post(Const.getUrl("tap"), params));
		if (json.getInt("status") != 200) {
			throw new JSONException("tap refused: " + json);
		}
		// The answer's app_name wins over the offer's name. package_name is required, since it is
		// what the install check looks for.
		TapHistory tapped = new TapHistory(daoApp.getAppId(), json.optString("app_name", daoApp.getAppName()),
				json.getString("package_name"), endUserId);
		synchronized (LOCK) {
			List<TapHistory> list = load(activity);
			// A new tap of the same offer replaces its old history.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).getAppId().equals(tapped.getAppId())) {
					list.remove(i);
				}
			}
			list.add(tapped);
			save(activity, list);
		}
		// Restarting replaces any running schedule, and the first pass comes one interval later.
		start(activity, appInformation, intervalMs);
	}

	/** Ends the periodic report; returns once a report pass under way has finished. */
	public static void stop() {
		// The class monitor and LOCK are taken one after the other, never nested, so this cannot
		// deadlock with a pass or a tap.
		synchronized (TapHistoryNotifier.class) {
			cancelTimer();
		}
		synchronized (LOCK) {
			// Only waits for the running pass.
		}
	}

	private static void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** The install report on a background thread. */
	public static void runInstallReport(final Activity activity, final AppInformation appInformation) {
		// A new thread per call; concurrent passes run one at a time on LOCK.
		new Thread(new Runnable() {
			@Override
			public void run() {
				confirmOfferResultAll(activity, appInformation);
			}
		}).start();
	}

	/**
	 * Reports every unreported history whose package is installed, in the caller's thread.
	 * The receiver is called on the UI thread. Returns the number of histories reported.
	 */
	public static int confirmOfferResultAll(final Activity activity, AppInformation appInformation) {
		int count = 0;
		// Network calls run under LOCK, so one pass can hold it for a timeout per pending history,
		// and stop() waits for that.
		synchronized (LOCK) {
			List<TapHistory> list;
			try {
				list = load(activity);
			} catch (JSONException e) {
				MLog.d("tap histories unreadable: " + e);
				return 0;
			}
			final Receiver receiver = appInformation.getReceiver();
			AppRequest request = new AppRequest(appInformation);
			for (final TapHistory h : list) {
				// An uninstalled package stays pending and is checked again next pass.
				if (h.isReported() || !isInstalled(activity, h.getPackageName())) {
					continue;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("aid", h.getAppId()));
				params.add(new BasicNameValuePair("package", h.getPackageName()));
				params.add(new BasicNameValuePair("cuid", h.getEndUserId()));
				final JSONObject json;
				try {
					json = new JSONObject(request.post(Const.getUrl("report"), params));
					h.setResult(json.getInt("status"), json.optString("error_code"));
					// The whole list is saved after each answer, so results already received
					// survive a later failure.
					save(activity, list);
				} catch (IOException e) {
					// Server not reachable: the history stays unreported for the next pass.
					MLog.d("install report failed: " + e);
					continue;
				} catch (JSONException e) {
					MLog.d("install report answer unreadable: " + e);
					continue;
				}
				count++;
				if (receiver == null) {
					continue;
				}
				// Posted, so the count is returned before the receiver may have run.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (h.getStatus() == 200) {
							receiver.retrieve(json.optInt("point"), h);
						} else {
							receiver.finalizeOnError(h);
						}
					}
				});
			}
		}
		return count;
	}

	/** Marks all histories unreported, so they are sent again. */
	public static void resetTapStatusAll(Activity activity, AppInformation appInformation) throws JSONException {
		// Only the flag is cleared; status and error code stay until the next answer.
		synchronized (LOCK) {
			List<TapHistory> list = load(activity);
			for (TapHistory h : list) {
				h.setReported(false);
			}
			save(activity, list);
		}
	}

	private static boolean isInstalled(Activity activity, String packageName) {
		try {
			// Flag 0 asks for no extra information; only the lookup matters.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences(CyvenorFactory.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	static List<TapHistory> load(Activity activity) throws JSONException {
		// No stored value reads as "[]", an empty list. A corrupt value throws JSONException.
		JSONArray array = new JSONArray(prefs(activity).getString(KEY_HISTORIES, "[]"));
		List<TapHistory> list = new ArrayList<TapHistory>();
		for (int i = 0; i < array.length(); i++) {
			list.add(TapHistory.fromJson(array.getJSONObject(i)));
		}
		return list;
	}

	private static void save(Activity activity, List<TapHistory> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (TapHistory h : list) {
			array.put(h.toJson());
		}
		// commit writes synchronously, so the next load in the same lock sees this list.
		prefs(activity).edit().putString(KEY_HISTORIES, array.toString()).commit();
	}
}
