/*
 * Shows one offer's detail screen. The offer id comes from the serialized DaoApp in the intent,
 * and CyvenorFactory.sendView is called with it on the UI thread; an UninitializedException from
 * that call is only printed. The full offer is then fetched on a background thread and handed back
 * to the UI thread. There the progress view is hidden and either an ErrorDialog with a network or
 * server message or the offer's fields are shown. The button's click passes the loaded offer to
 * WallActivity.tapAndOpen with useDlurl false.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;

import net.cyvenor.util.ErrorDialog;

/**
 * Detail of one offer, loaded from the server by the id in the "httpDataList" extra.
 */
public class AppDetailActivity extends Activity {
	/**
	 * Set only by show() on the UI thread, and passed to tapAndOpen by the button's click, so it
	 * stays null until a load succeeds.
	 */
	private DaoApp daoApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Const.getProperLayoutId("cyvenor_detail"));
		// Only the id is taken from the extra; every other field is loaded again from the server.
		final String appId = ((DaoApp) getIntent().getSerializableExtra("httpDataList")).getAppId();

		final View button = findViewById(Const.getProperId("cyvenor_download_button"));
		WallActivity.setText(this, "cyvenor_download_button", "cyvenorLabelGoMarket");
		// Enabled once the offer (and its address) is loaded.
		button.setEnabled(false);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WallActivity.tapAndOpen(AppDetailActivity.this, daoApp, false);
			}
		});

		try {
			CyvenorFactory.sendView(appId);
		} catch (UninitializedException e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {
			public void run() {
				DaoApp loaded = null;
				String error = null;
				try {
					loaded = CyvenorFactory.getDaoApp(appId);
				} catch (IOException e) {
					error = "cyvenorMessageNetworkError";
				} catch (Exception e) {
					// getDaoApp throws Exception(response) when the answer is not JSON.
					error = "cyvenorMessageServerError";
				}
				final DaoApp app = loaded;
				final String errorName = error;
				runOnUiThread(new Runnable() {
					public void run() {
						// The fetch may end after the user has left, so no view or dialog is
						// touched once the screen is finishing.
						if (isFinishing()) return;
						findViewById(Const.getProperId("cyvenor_app_detail_progress")).setVisibility(View.GONE);
						if (app == null) {
							new ErrorDialog(AppDetailActivity.this, getString(Const.getProperStringId(errorName))).show();
						} else {
							show(app);
							button.setEnabled(app.getAndroidUrl() != null);
						}
					}
				});
			}
		}).start();
	}

	private void show(DaoApp app) {
		daoApp = app;
		setText("cyvenor_app_name", app.getAppName());
		setText("cyvenor_point", String.valueOf(app.getPoint()));
		String price = app.getPrice();
		if (price == null || "".equals(price) || "0".equals(price)) {
			price = getString(Const.getProperStringId("cyvenorLabelAppFree"));
		}
		setText("cyvenor_real_price", price);
		setText("cyvenor_summary", app.getSummary());
		setText("cyvenor_outcome_condition", app.getOutcomeCondition());
	}

	private void setText(String idName, String text) {
		DaoApp.setText(getWindow().getDecorView(), idName, text);
	}
}
