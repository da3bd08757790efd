package net.cyvenor.sdk;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Offer wall: lists the server's offers; choosing one sends the download tap and opens the offer.
 */
public class WallActivity extends ListActivity {
	private AppArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Const.getProperLayoutId("cyvenor_wall"));
		setText(this, "cyvenor_app_title", "cyvenorLabelGoMarket");
		setText(this, "cyvenor_wall_description", "cyvenorOfferWallExplanation");

		// activeAppInformation must be set before the wall opens.
		AppInformation appInformation = CyvenorFactory.activeAppInformation;
		adapter = new AppArrayAdapter(this, Const.getProperLayoutId("cyvenor_row"), this,
				appInformation, appInformation.getListType(), 0, false, new ArrayList<DaoApp>());
		adapter.getList();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		tapAndOpen(this, adapter.getItem(position), true);
	}

	/**
	 * Sends the download tap off the UI thread, then opens the offer's address (dlurl on the wall,
	 * androidUrl on the detail screen).
	 */
	static void tapAndOpen(final Activity activity, final DaoApp daoApp, final boolean useDlurl) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The offer opens once sendDownloadTap returns, or after it throws
					// UninitializedException, which is only printed.
					CyvenorFactory.sendDownloadTap(daoApp);
				} catch (UninitializedException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The chosen address must not be null, since Uri.parse needs a string.
						String url = useDlurl ? daoApp.getDlurl() : daoApp.getAndroidUrl();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				});
			}
		}).start();
	}

	/**
	 * idName is looked up as a view id and stringName as a string resource; either one must exist
	 * in the host app.
	 */
	static void setText(Activity activity, String idName, String stringName) {
		DaoApp.setText(activity.getWindow().getDecorView(), idName,
				activity.getString(Const.getProperStringId(stringName)));
	}
}
