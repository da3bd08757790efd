/*
 * Lets the user pick which clock design a widget shows, from a horizontally paged grid of six
 * pages with four slots each. onCreate reads the widget id from the launching intent's data URI,
 * loads the saved design index for that id and builds the pages. onResume and the point callback
 * then refresh the point total and the lock icons from the helper. Tapping one of the first twenty
 * slots either selects it (saving the index under a per-widget preference key and broadcasting to
 * the widget provider) or opens the reward screen, while the last page's slots open external
 * pages; mWidgetIndex and mPoint tie selection, highlight and unlocking together.
 */
package org.garvivo.android.bearanalogclock;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SettingActivity extends PesoBaseActivity implements PageHorizontalScrollViewListener, View.OnClickListener,
		CyvenorHelper.OnCyvenorGetPoint {

	/**
	 * Paged scroll view holding the six row layouts; setFocus and loseFocus reach a slot's
	 * background image through its getPageViewAt pages.
	 */
	private PageHorizontalScrollView mViewer;

	private CyvenorHelper mCyvenorHelper = null;

	/**
	 * Shows the current point total read in updateViews.
	 */
	private NumberLayout mNumberPoint = null;

	private PageControlLayout mPageControl;

	/**
	 * Lock icon per selectable slot, indexed like the slot tags and LEVEL, so entry i hides or
	 * shows the lock of tag i.
	 */
	private ImageView[] mImageKeys;

	/**
	 * Last point total read from the helper; onClick compares against this cached value, so it is
	 * only as fresh as the latest updateViews call.
	 */
	private int mPoint = 0;

	/**
	 * Stays 0 when the intent has no data URI; then the back button uses the back image instead of
	 * close, no broadcast is sent, and the preference key ends in "0".
	 */
	private int mAppWidgetId = 0;

	/**
	 * Selected slot, 0 to 19 in practice; page is index / 4 and position on the page is index % 4.
	 */
	private int mWidgetIndex = 0;

	/**
	 * Number of selectable slots: five pages of four. The sixth page's slots are not counted and
	 * have no LEVEL entry.
	 */
	private static final int SIZE = 5 * 4;

	/**
	 * Points needed per slot: 0 is free, a positive value needs at least that many points, and -1
	 * cannot be bought with points and sends the reward screen -1. For example, with 100 points
	 * slots 7 (40) and 8 (80) are open and slot 9 (120) stays locked.
	 */
	private static final int[] LEVEL = new int[] { 0, 0, 0, 0, 0, 0, 0, 40, 80, 120, 160, 200, -1, -1, -1, -1, -1,
			-1, -1, -1 };

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ContentUris.parseId takes the last path segment of the URI as the id, and the long is
		// narrowed to int here.
		final Intent intent = getIntent();
		if (intent != null) {
			final Uri uri = intent.getData();
			if (uri != null) {
				mAppWidgetId = (int) ContentUris.parseId(uri);
			}
		}
		// Read before setupViews because setupViews highlights this index and scrolls to its page.
		mWidgetIndex = SharedPreference.read(getApplicationContext(),
				"pref_key_clock_type" + mAppWidgetId, 0);
		setupViews();

		// ads
		AdManager adManager = new AdManager(this);
		adManager.start();

		// cyvenor
		mCyvenorHelper = new CyvenorHelper(this, this);
		// onResume calls updateViews, which reads points from mCyvenorHelper, so the helper must be
		// created here in onCreate.
		mCyvenorHelper.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, such as coming back from the reward screen, so locks
		// reflect points earned meanwhile.
		updateViews();
		mCyvenorHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupViews() {
		setContentView(R.layout.setting);
		final ImageButton buttonBack = (ImageButton) findViewById(R.id.ButtonBack);
		final ImageButton buttonFree = (ImageButton) findViewById(R.id.ButtonFree);
		final ImageButton buttonAlarm = (ImageButton) findViewById(R.id.ButtonAlarm);

		// Region selects localized button images; within each branch the widget id chooses between
		// the back and close image.
		if (Util.isJapan()) {
			if (mAppWidgetId == 0) {
				buttonBack.setBackgroundResource(R.drawable.btn_back_selector);
			}
			else {
				buttonBack.setBackgroundResource(R.drawable.btn_close_selector);
			}
			buttonFree.setBackgroundResource(R.drawable.btn_free_selector);
			buttonAlarm.setBackgroundResource(R.drawable.btn_alarm_selector2);
		}
		else {
			if (mAppWidgetId == 0) {
				buttonBack.setBackgroundResource(R.drawable.btn_back_en_selector);
			}
			else {
				buttonBack.setBackgroundResource(R.drawable.btn_close_en_selector);
			}
			buttonFree.setBackgroundResource(R.drawable.btn_free_en_selector);
			buttonAlarm.setBackgroundResource(R.drawable.btn_alarm_en_selector2);
		}
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				suggestReviewAndBack();
			}
		});
		buttonAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					vibrate();
					Intent intent = new Intent("android.intent.action.SET_ALARM");
					startActivity(intent);
				} catch (Exception e) {
					AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.app_name)
							.setIcon(R.drawable.icon).setMessage(R.string.alarm_limited_msg).create();
					// The button has no action of its own; pressing it just dismisses the dialog.
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}
			}
		});
		findViewById(R.id.LayoutPoint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				CyvenorHelper.openCyvenor(SettingActivity.this);
			}
		});
		buttonFree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				Intent intent = new Intent(getApplicationContext(), RewardActivity.class);
				// -2 marks the free button, as opposed to -1 for reward-only slots and a positive
				// cost for slots the user cannot yet afford.
				intent.putExtra("extra_point", -2);
				startActivity(intent);
			}
		});

		mNumberPoint = (NumberLayout) findViewById(R.id.LayoutNumber);
		mPageControl = (PageControlLayout) findViewById(R.id.PageControl);
		mPageControl.setResourceId(R.drawable.kabegami_pager_on, R.drawable.kabegami_pager_off);
		// Six pages, matching the six row layouts added to mViewer below.
		mPageControl.setPageCount(6);
		mPageControl.updatePage(0);

		// Each page is as wide as the display so one row of four fills the screen; 480 is used
		// when no display is returned.
		int width = 480;
		Display d = getWindowManager().getDefaultDisplay();
		if (d != null) {
			width = d.getWidth();
		}
		final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final LayoutInflater inflater = getLayoutInflater();
		mViewer = (PageHorizontalScrollView) findViewById(R.id.PageHScrollView);
		mViewer.init();
		mViewer.setOnPageScrollListener(this);
		// The same row layout is inflated six times, so child ids repeat and every lookup below
		// must go through its own row.
		LinearLayout layout01 = (LinearLayout) inflater.inflate(R.layout.widget_row, null);
		LinearLayout layout02 = (LinearLayout) inflater.inflate(R.layout.widget_row, null);
		LinearLayout layout03 = (LinearLayout) inflater.inflate(R.layout.widget_row, null);
		LinearLayout layout04 = (LinearLayout) inflater.inflate(R.layout.widget_row, null);
		LinearLayout layout05 = (LinearLayout) inflater.inflate(R.layout.widget_row, null);
		LinearLayout layout06 = (LinearLayout) inflater.inflate(R.layout.widget_row, null);
		ImageView imgWgt01 = (ImageView) layout01.findViewById(R.id.ImageWidget01);
		ImageView imgWgt02 = (ImageView) layout01.findViewById(R.id.ImageWidget02);
		ImageView imgWgt03 = (ImageView) layout01.findViewById(R.id.ImageWidget03);
		ImageView imgWgt04 = (ImageView) layout01.findViewById(R.id.ImageWidget04);
		ImageView imgWgt05 = (ImageView) layout02.findViewById(R.id.ImageWidget01);
		ImageView imgWgt06 = (ImageView) layout02.findViewById(R.id.ImageWidget02);
		ImageView imgWgt07 = (ImageView) layout02.findViewById(R.id.ImageWidget03);
		ImageView imgWgt08 = (ImageView) layout02.findViewById(R.id.ImageWidget04);
		ImageView imgWgt09 = (ImageView) layout03.findViewById(R.id.ImageWidget01);
		ImageView imgWgt10 = (ImageView) layout03.findViewById(R.id.ImageWidget02);
		ImageView imgWgt11 = (ImageView) layout03.findViewById(R.id.ImageWidget03);
		ImageView imgWgt12 = (ImageView) layout03.findViewById(R.id.ImageWidget04);
		ImageView imgWgt13 = (ImageView) layout04.findViewById(R.id.ImageWidget01);
		ImageView imgWgt14 = (ImageView) layout04.findViewById(R.id.ImageWidget02);
		ImageView imgWgt15 = (ImageView) layout04.findViewById(R.id.ImageWidget03);
		ImageView imgWgt16 = (ImageView) layout04.findViewById(R.id.ImageWidget04);
		ImageView imgWgt17 = (ImageView) layout05.findViewById(R.id.ImageWidget01);
		ImageView imgWgt18 = (ImageView) layout05.findViewById(R.id.ImageWidget02);
		ImageView imgWgt19 = (ImageView) layout05.findViewById(R.id.ImageWidget03);
		ImageView imgWgt20 = (ImageView) layout05.findViewById(R.id.ImageWidget04);
		ImageView imgWgt21 = (ImageView) layout06.findViewById(R.id.ImageWidget01);
		ImageView imgWgt22 = (ImageView) layout06.findViewById(R.id.ImageWidget02);
		ImageView imgWgt23 = (ImageView) layout06.findViewById(R.id.ImageWidget03);
		ImageView imgWgt24 = (ImageView) layout06.findViewById(R.id.ImageWidget04);
		FrameLayout layoutWgt01 = (FrameLayout) layout01.findViewById(R.id.Layout01);
		FrameLayout layoutWgt02 = (FrameLayout) layout01.findViewById(R.id.Layout02);
		FrameLayout layoutWgt03 = (FrameLayout) layout01.findViewById(R.id.Layout03);
		FrameLayout layoutWgt04 = (FrameLayout) layout01.findViewById(R.id.Layout04);
		FrameLayout layoutWgt05 = (FrameLayout) layout02.findViewById(R.id.Layout01);
		FrameLayout layoutWgt06 = (FrameLayout) layout02.findViewById(R.id.Layout02);
		FrameLayout layoutWgt07 = (FrameLayout) layout02.findViewById(R.id.Layout03);
		FrameLayout layoutWgt08 = (FrameLayout) layout02.findViewById(R.id.Layout04);
		FrameLayout layoutWgt09 = (FrameLayout) layout03.findViewById(R.id.Layout01);
		FrameLayout layoutWgt10 = (FrameLayout) layout03.findViewById(R.id.Layout02);
		FrameLayout layoutWgt11 = (FrameLayout) layout03.findViewById(R.id.Layout03);
		FrameLayout layoutWgt12 = (FrameLayout) layout03.findViewById(R.id.Layout04);
		FrameLayout layoutWgt13 = (FrameLayout) layout04.findViewById(R.id.Layout01);
		FrameLayout layoutWgt14 = (FrameLayout) layout04.findViewById(R.id.Layout02);
		FrameLayout layoutWgt15 = (FrameLayout) layout04.findViewById(R.id.Layout03);
		FrameLayout layoutWgt16 = (FrameLayout) layout04.findViewById(R.id.Layout04);
		FrameLayout layoutWgt17 = (FrameLayout) layout05.findViewById(R.id.Layout01);
		FrameLayout layoutWgt18 = (FrameLayout) layout05.findViewById(R.id.Layout02);
		FrameLayout layoutWgt19 = (FrameLayout) layout05.findViewById(R.id.Layout03);
		FrameLayout layoutWgt20 = (FrameLayout) layout05.findViewById(R.id.Layout04);
		FrameLayout layoutWgt21 = (FrameLayout) layout06.findViewById(R.id.Layout01);
		FrameLayout layoutWgt22 = (FrameLayout) layout06.findViewById(R.id.Layout02);
		FrameLayout layoutWgt23 = (FrameLayout) layout06.findViewById(R.id.Layout03);
		FrameLayout layoutWgt24 = (FrameLayout) layout06.findViewById(R.id.Layout04);

		// Tags are slot indexes that onClick reads to index LEVEL; they must follow the same order
		// as mImageKeys and LEVEL.
		layoutWgt01.setTag(0);
		layoutWgt02.setTag(1);
		layoutWgt03.setTag(2);
		layoutWgt04.setTag(3);
		layoutWgt05.setTag(4);
		layoutWgt06.setTag(5);
		layoutWgt07.setTag(6);
		layoutWgt08.setTag(7);
		layoutWgt09.setTag(8);
		layoutWgt10.setTag(9);
		layoutWgt11.setTag(10);
		layoutWgt12.setTag(11);
		layoutWgt13.setTag(12);
		layoutWgt14.setTag(13);
		layoutWgt15.setTag(14);
		layoutWgt16.setTag(15);
		layoutWgt17.setTag(16);
		layoutWgt18.setTag(17);
		layoutWgt19.setTag(18);
		layoutWgt20.setTag(19);
		layoutWgt21.setTag(20);
		layoutWgt22.setTag(21);
		layoutWgt23.setTag(22);
		layoutWgt24.setTag(23);

		// set listener
		layoutWgt01.setOnClickListener(this);
		layoutWgt02.setOnClickListener(this);
		layoutWgt03.setOnClickListener(this);
		layoutWgt04.setOnClickListener(this);
		layoutWgt05.setOnClickListener(this);
		layoutWgt06.setOnClickListener(this);
		layoutWgt07.setOnClickListener(this);
		layoutWgt08.setOnClickListener(this);
		layoutWgt09.setOnClickListener(this);
		layoutWgt10.setOnClickListener(this);
		layoutWgt11.setOnClickListener(this);
		layoutWgt12.setOnClickListener(this);
		layoutWgt13.setOnClickListener(this);
		layoutWgt14.setOnClickListener(this);
		layoutWgt15.setOnClickListener(this);
		layoutWgt16.setOnClickListener(this);
		layoutWgt17.setOnClickListener(this);
		layoutWgt18.setOnClickListener(this);
		layoutWgt19.setOnClickListener(this);
		layoutWgt20.setOnClickListener(this);
		// Slots 20 to 23 get their own listeners instead of this activity, so onClick never
		// receives their tags and LEVEL needs only twenty entries.
		layoutWgt21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				Util.startActivityWithClassName(SettingActivity.this,
						"http://apps.example/lite/market.php?from=bearanalogclock&type=detail&val=org.garvivo.android.bearanalogclock");
			}
		});
		layoutWgt22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				Util.startActivityWithClassName(SettingActivity.this,
						"http://apps.example/lite/market.php?from=bearanalogclock&type=detail&val=org.garvivo.android.bearanalogclockfull");
			}
		});
		layoutWgt23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				Util.startActivity(SettingActivity.this, "http://www.facebook.com/pages/ExamplePage/000000000000000");
			}
		});
		layoutWgt24.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				Util.startActivityWithClassName(SettingActivity.this,
						"http://apps.example/lite/market.php?from=bearanalogclock&type=pub&val=peso.apps.pub.arts");
			}
		});

		// Thumbnail order must follow the tag order so the image a user taps is the design index
		// that gets saved.
		imgWgt01.setImageResource(R.drawable.thumb01);
		imgWgt02.setImageResource(R.drawable.thumb02);
		imgWgt03.setImageResource(R.drawable.thumb03);
		imgWgt04.setImageResource(R.drawable.thumb04);
		imgWgt05.setImageResource(R.drawable.thumb05);
		imgWgt06.setImageResource(R.drawable.thumb06);
		imgWgt07.setImageResource(R.drawable.thumb07);
		imgWgt08.setImageResource(R.drawable.thumb08);
		imgWgt09.setImageResource(R.drawable.thumb09);
		imgWgt10.setImageResource(R.drawable.thumb10);
		imgWgt11.setImageResource(R.drawable.thumb11);
		imgWgt12.setImageResource(R.drawable.thumb12);
		imgWgt13.setImageResource(R.drawable.thumb13);
		imgWgt14.setImageResource(R.drawable.thumb14);
		imgWgt15.setImageResource(R.drawable.thumb15);
		imgWgt16.setImageResource(R.drawable.thumb16);
		imgWgt17.setImageResource(R.drawable.thumb17);
		imgWgt18.setImageResource(R.drawable.thumb18);
		imgWgt19.setImageResource(R.drawable.thumb19);
		imgWgt20.setImageResource(R.drawable.thumb20);
		if (Util.isJapan()) {
			imgWgt21.setImageResource(R.drawable.pr_01);
			imgWgt22.setImageResource(R.drawable.pr_02);
			imgWgt23.setImageResource(R.drawable.pr_03);
			imgWgt24.setImageResource(R.drawable.pr_04);
		}
		else {
			imgWgt21.setImageResource(R.drawable.pr_01_en);
			imgWgt22.setImageResource(R.drawable.pr_02_en);
			imgWgt23.setImageResource(R.drawable.pr_03_en);
			imgWgt24.setImageResource(R.drawable.pr_04_en);
		}

		((NumberLayout2) layout01.findViewById(R.id.LayoutNumber01)).set(LEVEL[0]);
		((NumberLayout2) layout01.findViewById(R.id.LayoutNumber02)).set(LEVEL[1]);
		((NumberLayout2) layout01.findViewById(R.id.LayoutNumber03)).set(LEVEL[2]);
		((NumberLayout2) layout01.findViewById(R.id.LayoutNumber04)).set(LEVEL[3]);
		((NumberLayout2) layout02.findViewById(R.id.LayoutNumber01)).set(LEVEL[4]);
		((NumberLayout2) layout02.findViewById(R.id.LayoutNumber02)).set(LEVEL[5]);
		((NumberLayout2) layout02.findViewById(R.id.LayoutNumber03)).set(LEVEL[6]);
		((NumberLayout2) layout02.findViewById(R.id.LayoutNumber04)).set(LEVEL[7]);
		((NumberLayout2) layout03.findViewById(R.id.LayoutNumber01)).set(LEVEL[8]);
		((NumberLayout2) layout03.findViewById(R.id.LayoutNumber02)).set(LEVEL[9]);
		((NumberLayout2) layout03.findViewById(R.id.LayoutNumber03)).set(LEVEL[10]);
		((NumberLayout2) layout03.findViewById(R.id.LayoutNumber04)).set(LEVEL[11]);
		((NumberLayout2) layout04.findViewById(R.id.LayoutNumber01)).set(LEVEL[12]);
		((NumberLayout2) layout04.findViewById(R.id.LayoutNumber02)).set(LEVEL[13]);
		((NumberLayout2) layout04.findViewById(R.id.LayoutNumber03)).set(LEVEL[14]);
		((NumberLayout2) layout04.findViewById(R.id.LayoutNumber04)).set(LEVEL[15]);
		((NumberLayout2) layout05.findViewById(R.id.LayoutNumber01)).set(LEVEL[16]);
		((NumberLayout2) layout05.findViewById(R.id.LayoutNumber02)).set(LEVEL[17]);
		((NumberLayout2) layout05.findViewById(R.id.LayoutNumber03)).set(LEVEL[18]);
		((NumberLayout2) layout05.findViewById(R.id.LayoutNumber04)).set(LEVEL[19]);
		((NumberLayout2) layout06.findViewById(R.id.LayoutNumber01)).set(0L);
		((NumberLayout2) layout06.findViewById(R.id.LayoutNumber02)).set(0L);
		((NumberLayout2) layout06.findViewById(R.id.LayoutNumber03)).set(0L);
		((NumberLayout2) layout06.findViewById(R.id.LayoutNumber04)).set(0L);

		// Only the first five rows get lock icons tracked here; the sixth row's key images are
		// never changed by updateViews.
		mImageKeys = new ImageView[SIZE];
		mImageKeys[0] = (ImageView) layout01.findViewById(R.id.ImageKey01);
		mImageKeys[1] = (ImageView) layout01.findViewById(R.id.ImageKey02);
		mImageKeys[2] = (ImageView) layout01.findViewById(R.id.ImageKey03);
		mImageKeys[3] = (ImageView) layout01.findViewById(R.id.ImageKey04);
		mImageKeys[4] = (ImageView) layout02.findViewById(R.id.ImageKey01);
		mImageKeys[5] = (ImageView) layout02.findViewById(R.id.ImageKey02);
		mImageKeys[6] = (ImageView) layout02.findViewById(R.id.ImageKey03);
		mImageKeys[7] = (ImageView) layout02.findViewById(R.id.ImageKey04);
		mImageKeys[8] = (ImageView) layout03.findViewById(R.id.ImageKey01);
		mImageKeys[9] = (ImageView) layout03.findViewById(R.id.ImageKey02);
		mImageKeys[10] = (ImageView) layout03.findViewById(R.id.ImageKey03);
		mImageKeys[11] = (ImageView) layout03.findViewById(R.id.ImageKey04);
		mImageKeys[12] = (ImageView) layout04.findViewById(R.id.ImageKey01);
		mImageKeys[13] = (ImageView) layout04.findViewById(R.id.ImageKey02);
		mImageKeys[14] = (ImageView) layout04.findViewById(R.id.ImageKey03);
		mImageKeys[15] = (ImageView) layout04.findViewById(R.id.ImageKey04);
		mImageKeys[16] = (ImageView) layout05.findViewById(R.id.ImageKey01);
		mImageKeys[17] = (ImageView) layout05.findViewById(R.id.ImageKey02);
		mImageKeys[18] = (ImageView) layout05.findViewById(R.id.ImageKey03);
		mImageKeys[19] = (ImageView) layout05.findViewById(R.id.ImageKey04);

		// add
		mViewer.addPageView(layout01, param);
		// Page order in mViewer is the order of these calls, which setFocus relies on when it maps
		// index / 4 to a page.
		mViewer.addPageView(layout02, param);
		mViewer.addPageView(layout03, param);
		mViewer.addPageView(layout04, param);
		mViewer.addPageView(layout05, param);
		mViewer.addPageView(layout06, param);

		// set focus
		setFocus(mWidgetIndex);
		// set page
		PesoWorker.postDelayed(new PesoWorker.OnTimerListener() {
			@Override
			public void onTime() {
				// Runs after 100 ms, once setupViews has returned and the pages are added; for
				// example, saved index 9 scrolls to page 2.
				int p = mWidgetIndex / 4;
				mViewer.setPage(p);
				mPageControl.updatePage(p);
			}
		}, 100L);
	}

	/**
	 * Rereads the point total, shows it, and sets each slot's lock by comparing it with LEVEL.
	 */
	private void updateViews() {
		// update points
		mPoint = mCyvenorHelper.getPoint();
		mNumberPoint.set(mPoint);
		// update rewards
		for (int i = 0; i < SIZE; i++) {
			// A lock shows for reward-only slots or when points fall short; with 100 points, slot
			// 9 (120) shows its lock and slot 8 (80) hides it.
			if (LEVEL[i] == -1 || mPoint < LEVEL[i]) {
				mImageKeys[i].setVisibility(View.VISIBLE);
			}
			else {
				mImageKeys[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Splits the slot index into page and position, e.g. 9 gives page 2, position 1, and sets
	 * ImageBack02 on the third page to the highlighted background.
	 */
	private void setFocus(int index) {
		int p = index / 4;
		int i = index % 4;
		View v = mViewer.getPageViewAt(p);
		if (i == 0) {
			((ImageView) v.findViewById(R.id.ImageBack01)).setImageResource(R.drawable.wgt_back_on);
		}
		else if (i == 1) {
			((ImageView) v.findViewById(R.id.ImageBack02)).setImageResource(R.drawable.wgt_back_on);
		}
		else if (i == 2) {
			((ImageView) v.findViewById(R.id.ImageBack03)).setImageResource(R.drawable.wgt_back_on);
		}
		else if (i == 3) {
			((ImageView) v.findViewById(R.id.ImageBack04)).setImageResource(R.drawable.wgt_back_on);
		}
	}

	/**
	 * Mirror of setFocus that restores the normal background; onClick calls it with the old index
	 * before changing mWidgetIndex so only one slot stays highlighted.
	 */
	private void loseFocus(int index) {
		int p = index / 4;
		int i = index % 4;
		View v = mViewer.getPageViewAt(p);
		if (i == 0) {
			((ImageView) v.findViewById(R.id.ImageBack01)).setImageResource(R.drawable.wgt_back);
		}
		else if (i == 1) {
			((ImageView) v.findViewById(R.id.ImageBack02)).setImageResource(R.drawable.wgt_back);
		}
		else if (i == 2) {
			((ImageView) v.findViewById(R.id.ImageBack03)).setImageResource(R.drawable.wgt_back);
		}
		else if (i == 3) {
			((ImageView) v.findViewById(R.id.ImageBack04)).setImageResource(R.drawable.wgt_back);
		}
	}

	/**
	 * Broadcasts action_pref_changed with this widget's id to the provider, which can then apply
	 * the newly saved design.
	 */
	private void sendIntentToWidgetProvider() {
		// send intent
		final Intent updateIntent = new Intent(this, PesoWidgetProvider.class);
		updateIntent.setAction("action_pref_changed");
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		sendBroadcast(updateIntent);
	}

	@Override
	public void onClick(View v) {
		vibrate();

		// The tag is the Integer slot index set in setupViews; only slots 0 to 19 route here.
		int index = ((Integer) v.getTag()).intValue();
		int point = LEVEL[index];
		// Reward-only slots open the reward screen with -1 regardless of points.
		if (point == -1) {
			Intent intent = new Intent(getApplicationContext(), RewardActivity.class);
			intent.putExtra("extra_point", -1);
			startActivity(intent);
		}
		else if (mPoint >= point) {
			loseFocus(mWidgetIndex);
			mWidgetIndex = index;
			setFocus(mWidgetIndex);

			// save preference
			SharedPreference.write(getApplicationContext(), "pref_key_clock_type" + mAppWidgetId,
					mWidgetIndex);

			// send intent
			if (mAppWidgetId != 0) {
				// Skipped when no widget id came with the intent, since there is no widget to
				// notify.
				sendIntentToWidgetProvider();
			}
		}
		else {
			// Not enough points: the reward screen receives the slot's cost.
			Intent intent = new Intent(getApplicationContext(), RewardActivity.class);
			intent.putExtra("extra_point", point);
			startActivity(intent);
		}
	}

	@Override
	public void onPageChanged(int page) {
		// Keeps the page indicator in step with the page the scroll view settled on.
		mPageControl.updatePage(page);
	}

	@Override
	public void onGetPoint(final int point) {
		// Delayed by 100 ms; the toast shows the points just earned, while updateViews rereads the
		// full total from the helper instead of adding this value.
		PesoWorker.postDelayed(new PesoWorker.OnTimerListener() {
			@Override
			public void onTime() {
				String message = String.format(getString(R.string.cyvenor_get_point), Integer.valueOf(point));
				Toast.makeText(SettingActivity.this, message, Toast.LENGTH_LONG).show();
				updateViews();
			}
		}, 100L);
	}
}
