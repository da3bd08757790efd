package net.cyvenor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Receiver that keeps the points credited to the end user in SharedPreferences.
 */
public class User implements Receiver {
	protected static final String PREF_NAME_USER_POINTS = "CYVENOR_USER_POINTS";
	private static final String KEY_POINTS = "points";

	private Context context;
	private String userId;

	private User(Context context, String userId) {
		// The application context is kept, so no Activity is held.
		this.context = context.getApplicationContext();
		this.userId = userId;
	}

	// The points live in the preference file, so every instance for the same user sees them.
	public static User getInstance(Context context, String userId) {
		return new User(context, userId);
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREF_NAME_USER_POINTS, Context.MODE_PRIVATE);
	}

	public int getPoints() {
		// The key joins the prefix and the id: userId "u1" gives "pointsu1", and a null id gives
		// "pointsnull".
		return getPreferences().getInt(KEY_POINTS + userId, 0);
	}

	@Override
	public boolean retrieve(int point, TapHistory tapHistory) {
		// Read and write are separate, so the new total is the old total plus point, e.g. 50 + 20
		// = 70.
		getPreferences().edit().putInt(KEY_POINTS + userId, getPoints() + point).commit();
		return true;
	}

	@Override
	public boolean finalizeOnError(TapHistory tapHistory) {
		// Nothing is stored for a refused report.
		return false;
	}
}
