package org.garvivo.android.bearanalogclock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog in the app's frame: the given view is put into garvivo_dialog's LayoutRoot.
 */
public class GarvivoDialog extends Dialog {

	public GarvivoDialog(Context context) {
		super(context, R.style.Garvivo_Dialog);
		// Must come before setView, which looks up LayoutRoot in this content.
		setContentView(R.layout.garvivo_dialog);
	}

	/**
	 * Appends; each call adds another child to LayoutRoot.
	 */
	public void setView(View view) {
		((ViewGroup) findViewById(R.id.LayoutRoot)).addView(view);
	}
}
