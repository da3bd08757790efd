package org.garvivo.android.bearanalogclock;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

/**
 * Base of the app's screens: button vibration and the review suggestion shown before leaving.
 */
public class PesoBaseActivity extends Activity {

	public void vibrate() {
		Util.vibrate(this);
	}

	/**
	 * Shows review_dialog; Yes opens the app's store page, and both buttons leave the screen.
	 */
	public void suggestReviewAndBack() {
		// Inflated with no parent, so the root's layout params come from LayoutRoot once it is
		// added.
		View view = getLayoutInflater().inflate(R.layout.review_dialog, null);
		final GarvivoDialog dialog = new GarvivoDialog(this);
		dialog.setView(view);
		dialog.show();

		ImageButton buttonYes = (ImageButton) view.findViewById(R.id.ButtonYes);
		ImageButton buttonNo = (ImageButton) view.findViewById(R.id.ButtonNo);
		// Outside Japan the English button images replace the review_dialog backgrounds; otherwise
		// the layout's own backgrounds stay.
		if (!Util.isJapan()) {
			buttonYes.setBackgroundResource(R.drawable.btn_yes_en_selector);
			buttonNo.setBackgroundResource(R.drawable.btn_no_en_selector);
		}
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				// The store address ends with this app's package name, so it points at this app.
				Util.startActivityWithClassName(PesoBaseActivity.this,
						"http://market.example/lite/market.php?from=bearanalogclock&type=detail&val=" + getPackageName());
				// The dialog is dismissed before finish, so it does not outlive its activity's
				// window.
				dialog.dismiss();
				finish();
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				finish();
			}
		});
	}
}
