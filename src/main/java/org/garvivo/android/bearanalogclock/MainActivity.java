/*
 * Shows the app's home screen: four image buttons and a clock area whose content is the layout
 * chosen by a stored clock type index. setupViews routes every button and the clock area to the
 * single onClick handler, choosing Japanese or English button images through Util.isJapan.
 * updateViews runs on each resume, so a stored index that changed while the activity was away is
 * picked up. Tapping the clock opens SettingActivity and stores the first_tap flag, which controls
 * the tap hint on later creations.
 */
package org.garvivo.android.bearanalogclock;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MainActivity extends PesoBaseActivity implements OnClickListener {

	/**
	 * Container for the selected clock face; updateViews replaces its content each time.
	 */
	private LinearLayout mLayoutClock = null;
	private LayoutInflater mInflater = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        AdManager adManager = new AdManager(this);
        adManager.start();
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Reloads on every resume, not only on create, so the clock face always matches the
        // current stored index.
        updateViews();
	}

	private void setupViews() {
		setContentView(R.layout.main);
		mInflater = LayoutInflater.from(this);
		
		ImageButton buttonSetWGT = (ImageButton)findViewById(R.id.ButtonSetWGT);
		ImageButton buttonSetAlarm = (ImageButton)findViewById(R.id.ButtonSetAlarm);
		ImageButton buttonSetLWP = (ImageButton)findViewById(R.id.ButtonSetLWP);
		ImageButton buttonBack = (ImageButton)findViewById(R.id.ButtonBack);

		if (Util.isJapan()) {
			buttonSetWGT.setBackgroundResource(R.drawable.btn_setwgt_selector);
			buttonSetAlarm.setBackgroundResource(R.drawable.btn_alarm_selector);
			buttonSetLWP.setBackgroundResource(R.drawable.btn_setlwp_selector);
			buttonBack.setBackgroundResource(R.drawable.btn_close_selector);
		}
		else {
			buttonSetWGT.setBackgroundResource(R.drawable.btn_setwgt_en_selector);
			buttonSetAlarm.setBackgroundResource(R.drawable.btn_alarm_en_selector);
			buttonSetLWP.setBackgroundResource(R.drawable.btn_setlwp_en_selector);
			buttonBack.setBackgroundResource(R.drawable.btn_close_en_selector);
		}
		
		buttonSetWGT.setOnClickListener(this);
		buttonSetAlarm.setOnClickListener(this);
		buttonSetLWP.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		mLayoutClock = (LinearLayout)findViewById(R.id.LayoutClock);
		mLayoutClock.setOnClickListener(this);
		
		// The flag defaults to false, so the hint view is made visible until the clock area has
		// been tapped once.
		boolean firstTap = SharedPreference.read(getApplicationContext(), "first_tap", false);
		if (!firstTap) {
			findViewById(R.id.TextInitTap).setVisibility(View.VISIBLE);
		}
	}

	private void updateViews() {
		// The stored index, default 0, selects an entry of Config.sLayoutIds and must lie within
		// that array's bounds.
		int index = SharedPreference.read(getApplicationContext(), "pref_key_clock_type0", 0);
		// The old face is removed first, so the container holds exactly one inflated clock view.
		mLayoutClock.removeAllViews();
		mLayoutClock.addView(mInflater.inflate(Config.sLayoutIds[index], null));
	}
	
	@Override
	public void onClick(View v) {
        // Every tap vibrates before dispatch, including taps on the clock area.
        vibrate();

        final int id = v.getId();
        if (id == R.id.ButtonSetWGT) {
        	// The dialog view is inflated here, and its back button is wired after show. Its
        	// images follow the same locale choice as setupViews.
        	View view = mInflater.inflate(R.layout.wgt_dialog, null);
        	final GarvivoDialog dialog = new GarvivoDialog(this);
        	dialog.setView(view);
        	dialog.show();
        	
        	ImageButton buttonBack = (ImageButton)view.findViewById(R.id.ButtonBack);
        	if (Util.isJapan()) {
        		buttonBack.setBackgroundResource(R.drawable.btn_back_selector);
        	}
        	else {
        		buttonBack.setBackgroundResource(R.drawable.btn_back_en_selector);
        	}
        	buttonBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vibrate();
					dialog.cancel();
				}
			});
        	
        }
        else if (id == R.id.ButtonSetLWP) {
        	View view = mInflater.inflate(R.layout.lwp_dialog, null);
        	final GarvivoDialog dialog = new GarvivoDialog(this);
        	dialog.setView(view);
        	dialog.show();
        	
        	ImageButton buttonYes = (ImageButton)view.findViewById(R.id.ButtonYes);
        	ImageButton buttonNo = (ImageButton)view.findViewById(R.id.ButtonNo);
        	if (Util.isJapan()) {
        		buttonYes.setBackgroundResource(R.drawable.btn_yes_selector);
        		buttonNo.setBackgroundResource(R.drawable.btn_no_selector);
        	}
        	else {
        		buttonYes.setBackgroundResource(R.drawable.btn_yes_en_selector);
        		buttonNo.setBackgroundResource(R.drawable.btn_no_en_selector);
        	}
        	// Yes opens the system live wallpaper chooser in a new task. If starting it throws,
        	// the exception is swallowed and the dialog still closes.
        	buttonYes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			        try {
			            Intent intent = 
			                new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(intent);
			        }
			        catch (Exception e) {
			            // 	Live Wallpaperが未対応とみなす
			        }
					vibrate();
					dialog.cancel();
				}
			});
        	buttonNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vibrate();
					dialog.cancel();
				}
			});            	
        }
        else if (id == R.id.ButtonSetAlarm) {
	        try {
	        	// Uses the raw action string. If starting it throws, a message dialog is shown
	        	// instead.
	        	Intent intent = new Intent("android.intent.action.SET_ALARM");
	        	startActivity(intent);
	        }
	        catch (Exception e) {
	        	AlertDialog dialog = new AlertDialog.Builder(this)
	        			.setTitle(R.string.app_name)
	        			.setIcon(R.drawable.icon)
	        			.setMessage(R.string.alarm_limited_msg)
	        			.create();
	        	// The empty listener lets OK simply dismiss the dialog.
	        	dialog.setButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
	        	dialog.show();
	        }
        }
        else if (id == R.id.LayoutClock) {
        	// Opens settings and then records the first tap, so setupViews no longer reveals the
        	// hint on the next creation.
        	Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        	startActivity(intent);
        	SharedPreference.write(getApplicationContext(), "first_tap", true);
        }
        else if (id == R.id.ButtonBack) {
        	suggestReviewAndBack();
        }
	}
}
