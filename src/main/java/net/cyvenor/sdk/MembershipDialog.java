package net.cyvenor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the user to visit the offer wall. The go button opens it; the confirm button only closes.
 */
public class MembershipDialog {
	private AlertDialog.Builder builder;

	public MembershipDialog(final Activity activity, String title, String message, String goLabel, String confirmLabel) {
		builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(goLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// If the settings are invalid, only a stack trace is printed and nothing
					// opens; the dialog still closes.
					activity.startActivity(CyvenorFactory.getIntent(activity));
				} catch (InvalidSettingException e) {
					e.printStackTrace();
				}
			}
		});
		// A null listener makes this button only dismiss the dialog.
		builder.setNegativeButton(confirmLabel, null);
	}

	public void show() {
		builder.show();
	}
}
