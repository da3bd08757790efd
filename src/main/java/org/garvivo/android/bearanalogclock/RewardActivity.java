/*
 * Displays a reward screen whose message depends on the integer "extra_point" extra of the
 * launching intent. onCreate reads that value into mPoint before setupViews inflates the layout,
 * picks Japanese or English images and chooses the message text. All three buttons share this
 * activity as their click listener, and onClick dispatches on the view id. An AdManager is started
 * once the views exist.
 */
package org.garvivo.android.bearanalogclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class RewardActivity extends PesoBaseActivity implements View.OnClickListener {
	/**
	 * Stays 0 when there is no intent or the extra is absent, so the default message shows a count
	 * of 0.
	 */
	private int mPoint = 0;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mPoint = intent.getIntExtra("extra_point", 0);
			
		}
		
		// Must follow the intent read, since the message chosen here depends on mPoint.
		setupViews();
		
		// A new AdManager is created on every onCreate, including when the activity is recreated.
		AdManager adManager = new AdManager(this);
		adManager.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateViews();
	}
	
	private void setupViews() {
		setContentView(R.layout.reward);
		ImageButton buttonBack = (ImageButton) findViewById(R.id.ButtonBack);
		ImageButton buttonGet = (ImageButton) findViewById(R.id.ButtonGet);
		ImageButton buttonBuy = (ImageButton) findViewById(R.id.ButtonBuy);
		ImageView imageRewardBack = (ImageView) findViewById(R.id.ImageGetBack);
		ImageView imageBuyBack = (ImageView) findViewById(R.id.ImageBuyBack);
		
		// Japanese images only for the exact ja_JP default locale; every other locale, plain "ja"
		// included, gets the English ones.
		if (Util.isJapan()) {
			buttonBack.setBackgroundResource(R.drawable.btn_back_selector);
			buttonGet.setBackgroundResource(R.drawable.btn_get_selector);
			buttonBuy.setBackgroundResource(R.drawable.btn_buy_selector);

			imageRewardBack.setBackgroundResource(R.drawable.box_free);
			imageBuyBack.setBackgroundResource(R.drawable.box_full);
		} else {
			buttonBack.setBackgroundResource(R.drawable.btn_back_en_selector);
			buttonGet.setBackgroundResource(R.drawable.btn_get_en_selector);
			buttonBuy.setBackgroundResource(R.drawable.btn_buy_en_selector);
			
			imageRewardBack.setBackgroundResource(R.drawable.box_free_en);
			imageBuyBack.setBackgroundResource(R.drawable.box_full_en);
		}
		
		// One listener serves all three buttons; onClick tells them apart by view id.
		buttonBack.setOnClickListener(this);
		buttonGet.setOnClickListener(this);
		buttonBuy.setOnClickListener(this);
		
		TextView textMessage = (TextView) findViewById(R.id.TextMessage);
		
		// -2 and -1 are special values; anything else is the point count
		if (mPoint == -2) {
			textMessage.setText(R.string.reward_msg);
		} else if (mPoint == -1) {
			textMessage.setText(getString(R.string.cyvenor_desc2));
			// For -1 the LayoutGet view is removed from the layout entirely, not just hidden, so
			// it takes no space.
			findViewById(R.id.LayoutGet).setVisibility(View.GONE);
		} else {
			// cyvenor_desc must hold a single integer placeholder that receives mPoint.
			textMessage.setText(String.format(getString(R.string.cyvenor_desc), mPoint));
		}
	}
	
	private void updateViews() {
	
	}
	
	
	/**
	 * interface OnClickListener
	 */
	@Override
	public void onClick(View v) {
		// Runs before the id check, so a click on any of the three buttons gives feedback.
		vibrate();
		
		switch(v.getId()) {
		case R.id.ButtonBack:
			finish();
			break;
		case R.id.ButtonGet:
			CyvenorHelper.openCyvenor(this);
			break;
		case R.id.ButtonBuy:
			// startActivityWithClassName appends "&class=RewardActivity", so this url must already
			// contain a query string.
			Util.startActivityWithClassName(this, "http://market.example/lite/market.php?from=bearanalogclock&type=detail&val=org.garvivo.android.bearanalogclockfull");
			break;
		}
	}
}
