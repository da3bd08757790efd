package net.cyvenor.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * SDK error message with an OK button.
 */
public class ErrorDialog {
	private AlertDialog.Builder builder;

	public ErrorDialog(Activity activity, String message) {
		// Only the builder is made here; the dialog itself is created on the UI thread in show().
		builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		// A null listener makes OK only close the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
	}

	public void show() {
		// Builder.show creates and shows the dialog each time it is called.
		builder.show();
	}
}
