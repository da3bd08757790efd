package org.garvivo.android.bearanalogclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Home-screen clock widget: each widget shows the design stored for its id, and a tap opens
 * SettingActivity with that id in the data URI.
 */
public class PesoWidgetProvider extends AppWidgetProvider {

	/**
	 * The home screen may pass several ids at once; each is redrawn with its own stored design.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The super call routes the standard widget broadcasts (update, delete and so on) to the
		// callbacks.
		super.onReceive(context, intent);
		// Sent by SettingActivity after a new design was stored for this widget id.
		if ("action_pref_changed".equals(intent.getAction())) {
			// Without the extra, id 0 is used, which is the same key the main screen reads.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
		}
	}

	private static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
		// With nothing stored the design is 0. A stored index must lie within Config.sLayoutIds.
		int index = SharedPreference.read(context, "pref_key_clock_type" + appWidgetId, 0);
		RemoteViews views = new RemoteViews(context.getPackageName(), Config.sLayoutIds[index]);

		Intent intent = new Intent(context, SettingActivity.class);
		intent.setData(ContentUris.withAppendedId(Uri.parse("bearanalogclock://widget"), appWidgetId));
		// The widget id as request code also keeps the intents apart. FLAG_IMMUTABLE is required
		// for apps that target Android 12 and later.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.AnalogClock, pendingIntent);
		manager.updateAppWidget(appWidgetId, views);
	}
}
