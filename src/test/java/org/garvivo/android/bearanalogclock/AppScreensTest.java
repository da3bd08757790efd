/*
 * Robolectric tests of the clock app's screens and home-screen widget, checked through
 * preferences, started intents, shown dialogs and drawable resource ids. Designs are numbered
 * across pages of four cells. cell maps a design number to its view, and dialOf reads which dial
 * drawable a clock layout uses. This lets the stored "pref_key_clock_type" + widget id value be
 * checked against what is drawn: designs 0 to 4 draw back01 to back05. The main screen and the
 * setting screen opened from it use widget id 0, and the point total written before
 * SettingActivity is built decides which designs are locked.
 */
package org.garvivo.android.bearanalogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The app's screens and widget, started as the launcher and the home screen do. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The same device id lets CyvenorFactory.initialize succeed in TapHistoryNotifierTest. It
		// is set before any screen starts.
		ShadowTelephonyManager tm = Shadow.extract(app.getSystemService(android.content.Context.TELEPHONY_SERVICE));
		tm.setDeviceId("356938035643809");
	}

	static int resOf(Drawable d) {
		// The resource id that Robolectric's shadow recorded for the drawable.
		return shadowOf(d).getCreatedFromResId();
	}

	/** The dial a clock layout draws with, read from the AnalogClock inflated under root. */
	static int dialOf(View root) throws Exception {
		AnalogClock clock = (AnalogClock) root.findViewById(R.id.AnalogClock);
		// Read by reflection from the private mDial field. This throws if root has no AnalogClock
		// view with that id.
		Field f = AnalogClock.class.getDeclaredField("mDial");
		f.setAccessible(true);
		return resOf((Drawable) f.get(clock));
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	static View cell(Activity a, int index) {
		PageHorizontalScrollView viewer = (PageHorizontalScrollView) a.findViewById(R.id.PageHScrollView);
		int[] ids = { R.id.Layout01, R.id.Layout02, R.id.Layout03, R.id.Layout04 };
		// The page is index / 4 and the slot is index % 4. For example, design 9 is slot Layout02
		// on page 2, the third page.
		return viewer.getPageViewAt(index / 4).findViewById(ids[index % 4]);
	}

	private static boolean focused(Activity a, int index) {
		int[] ids = { R.id.ImageBack01, R.id.ImageBack02, R.id.ImageBack03, R.id.ImageBack04 };
		ImageView back = (ImageView) cell(a, index).findViewById(ids[index % 4]);
		// A cell counts as focused when its back image was loaded from wgt_back_on.
		return resOf(back.getDrawable()) == R.drawable.wgt_back_on;
	}

	private SettingActivity setting(int points) {
		// The point total is written before the activity is built, so the picker sees it during
		// setup.
		SharedPreference.write(app, "pref_key_cyvenor_point", points);
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void mainScreenShowsStoredDesignAndTapHintUntilFirstTap() throws Exception {
		// Design 3 for id 0, the clock the main screen shows, whose dial is back04.
		SharedPreference.write(app, "pref_key_clock_type0", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup clock = (ViewGroup) main.findViewById(R.id.LayoutClock);
		assertEquals(1, clock.getChildCount());
		assertEquals(R.drawable.back04, dialOf(clock));
		assertEquals(View.VISIBLE, main.findViewById(R.id.TextInitTap).getVisibility());

		// The first tap opens settings and stores first_tap, so a main screen built afterwards
		// hides the hint.
		clock.performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(SharedPreference.read(app, "first_tap", false));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.TextInitTap).getVisibility());
	}

	@Test
	public void widgetHelpDialogClosesWithBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ButtonSetWGT).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GarvivoDialog && dialog.isShowing());
		dialog.findViewById(R.id.ButtonBack).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alarmButtonsStartSetAlarmElseShowLimitedMessage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ButtonSetAlarm).performClick();
		assertEquals("android.intent.action.SET_ALARM", nextStarted().getAction());

		// With checkActivities on, starting an intent that nothing resolves fails. The setting
		// screen's alarm button then shows the limited message instead.
		shadowOf(app).checkActivities(true);
		setting(0).findViewById(R.id.ButtonAlarm).performClick();
		assertEquals(app.getString(R.string.alarm_limited_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void liveWallpaperDialogYesOpensChooserNoCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ButtonSetLWP).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ButtonYes).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted().getAction());
		assertFalse(dialog.isShowing());

		main.findViewById(R.id.ButtonSetLWP).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ButtonNo).performClick();
		assertFalse(dialog.isShowing());
		// No opens nothing.
		assertEquals(null, nextStarted());
	}

	@Test
	public void backSuggestsReviewThenLeaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ButtonBack).performClick();
		// Yes on the review prompt opens the store page named for MainActivity and finishes the
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonYes).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("val=org.garvivo.android.bearanalogclock&class=MainActivity"));
		assertTrue(main.isFinishing());

		SettingActivity setting = setting(0);
		setting.findViewById(R.id.ButtonBack).performClick();
		// On the setting screen, No just finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonNo).performClick();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void pickerShowsPointsLocksLevelsPagesAndStoredFocus() {
		// Design 5 is slot 1 on page 1, so the picker must open on page 1 with that cell focused.
		SharedPreference.write(app, "pref_key_clock_type0", 5);
		SettingActivity a = setting(100);
		// Lets delayed posts run for 200 ms before the page and focus are checked.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

		PageHorizontalScrollView viewer = (PageHorizontalScrollView) a.findViewById(R.id.PageHScrollView);
		// Six pages of four give 24 cells, with one dot per page.
		assertEquals(6, viewer.getPageCount());
		assertEquals(1, viewer.getCurrentPage());
		PageControlLayout dots = (PageControlLayout) a.findViewById(R.id.PageControl);
		assertEquals(6, dots.getChildCount());
		assertEquals(R.drawable.kabegami_pager_on, resOf(((ImageView) dots.getChildAt(1)).getDrawable()));
		assertTrue(focused(a, 5));

		// 100 points: "100" in the last three places of the point total.
		View number = a.findViewById(R.id.LayoutNumber);
		// Places run from Image04 down to Image01. The unused leading place is hidden rather than
		// drawn as 0.
		assertEquals(View.GONE, number.findViewById(R.id.Image04).getVisibility());
		assertEquals(R.drawable.peso_ma_1, resOf(((ImageView) number.findViewById(R.id.Image03)).getDrawable()));
		assertEquals(R.drawable.peso_ma_0, resOf(((ImageView) number.findViewById(R.id.Image01)).getDrawable()));

		int[] keys = { R.id.ImageKey01, R.id.ImageKey02, R.id.ImageKey03, R.id.ImageKey04 };
		boolean[] locked = new boolean[20];
		for (int i = 0; i < 20; i++) {
			// A visible key image marks a locked design. Only the first 20 designs are checked.
			locked[i] = cell(a, i).findViewById(keys[i % 4]).getVisibility() == View.VISIBLE;
		}
		// LEVEL 0..0, 40, 80 unlocked by 100; 120 and up, and -1, stay locked.
		for (int i = 0; i < 9; i++) assertFalse("design " + i, locked[i]);
		for (int i = 9; i < 20; i++) assertTrue("design " + i, locked[i]);

		// Each cell lies within its page, takes at least a fifth of it, and holds its parts.
		for (int i = 0; i < 24; i++) {
			ViewGroup c = (ViewGroup) cell(a, i);
			int page = ((View) c.getParent()).getWidth();
			assertTrue("cell " + i, c.getLeft() >= 0 && c.getRight() <= page && c.getWidth() * 5 >= page);
			for (int k = 0; k < c.getChildCount(); k++) {
				assertTrue("cell " + i, c.getChildAt(k).getRight() <= c.getWidth());
			}
		}

		// Level numbers: design 9 shows 120 with the level digits, design 12 (-1) the "full" mark.
		View level = cell(a, 9).findViewById(R.id.LayoutNumber02);
		// Image03 shows 1, the hundreds digit of 120.
		assertEquals(R.drawable.kabegami_kai_1, resOf(((ImageView) level.findViewById(R.id.Image03)).getDrawable()));
		level = cell(a, 12).findViewById(R.id.LayoutNumber01);
		assertEquals(R.drawable.kabegami_kai_full, resOf(((ImageView) level.findViewById(R.id.ImagePoint)).getDrawable()));
		assertEquals(View.GONE, level.findViewById(R.id.Image01).getVisibility());
	}

	@Test
	public void swipePastHalfAPageSnapsToNextPageAndDotsFollow() {
		SettingActivity a = setting(0);
		PageHorizontalScrollView viewer = (PageHorizontalScrollView) a.findViewById(R.id.PageHScrollView);
		PageControlLayout dots = (PageControlLayout) a.findViewById(R.id.PageControl);
		// The width is only nonzero because setup has laid the view out.
		int width = viewer.getWidth();
		assertTrue(width > 0);

		viewer.scrollTo(width / 2 - 1, 0);
		// The UP event alone decides the snap, from the scroll position at that moment.
		viewer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0, viewer.getCurrentPage());
		// The threshold is exactly half a page. With a width of 480, scrollX 239 stays on page 0
		// and 240 snaps to page 1.
		viewer.scrollTo(width / 2, 0);
		viewer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(1, viewer.getCurrentPage());
		assertEquals(R.drawable.kabegami_pager_on, resOf(((ImageView) dots.getChildAt(1)).getDrawable()));
		assertEquals(R.drawable.kabegami_pager_off, resOf(((ImageView) dots.getChildAt(0)).getDrawable()));
	}

	@Test
	public void pickingDesignStoresUnlockedOpensRewardForLocked() throws Exception {
		SettingActivity a = setting(0);
		// With 0 points design 3 is unlocked. Picking it stores it under id 0 and sends no
		// broadcast, because no widget is involved.
		cell(a, 3).performClick();
		assertEquals(3, SharedPreference.read(app, "pref_key_clock_type0", 0));
		assertTrue(focused(a, 3));
		assertFalse(focused(a, 0));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.back04, dialOf(main.findViewById(R.id.LayoutClock)));

		// Picking a locked design opens RewardActivity with the required points instead of storing
		// it: 120 for design 9, and -1 for design 12, the full mark. The stored design stays 3.
		cell(a, 9).performClick();
		Intent reward = nextStarted();
		assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals(120, reward.getIntExtra("extra_point", 0));
		cell(a, 12).performClick();
		assertEquals(-1, nextStarted().getIntExtra("extra_point", 0));
		assertEquals(3, SharedPreference.read(app, "pref_key_clock_type0", 0));
	}

	@Test
	public void pageSixLinksFreeButtonAndPointArea() {
		SettingActivity a = setting(0);
		// Designs 20 and 22 on the sixth page open links rather than selecting a clock.
		cell(a, 20).performClick();
		assertEquals("http://apps.example/lite/market.php?from=bearanalogclock&type=detail"
				+ "&val=org.garvivo.android.bearanalogclock&class=SettingActivity", nextStarted().getDataString());
		cell(a, 22).performClick();
		assertEquals("http://www.facebook.com/pages/ExamplePage/000000000000000", nextStarted().getDataString());

		a.findViewById(R.id.ButtonFree).performClick();
		// The free button opens the reward screen with -2.
		assertEquals(-2, nextStarted().getIntExtra("extra_point", 0));
		a.findViewById(R.id.LayoutPoint).performClick();
		assertEquals("net.cyvenor.sdk.WallActivity", nextStarted().getComponent().getClassName());
	}

	private RewardActivity reward(int point) {
		// extra_point chooses the content: -2 and -1 show fixed messages, while a positive value
		// is filled into cyvenor_desc and shows the get layout.
		Intent intent = new Intent(app, RewardActivity.class).putExtra("extra_point", point);
		return Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
	}

	private static String message(Activity a) {
		return ((TextView) a.findViewById(R.id.TextMessage)).getText().toString();
	}

	@Test
	public void rewardScreenMessagesAndButtons() {
		assertEquals(app.getString(R.string.reward_msg), message(reward(-2)));
		// -1 also hides the get layout.
		RewardActivity never = reward(-1);
		assertEquals(app.getString(R.string.cyvenor_desc2), message(never));
		assertEquals(View.GONE, never.findViewById(R.id.LayoutGet).getVisibility());

		RewardActivity a = reward(120);
		assertEquals(String.format(app.getString(R.string.cyvenor_desc), 120), message(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutGet).getVisibility());
		a.findViewById(R.id.ButtonGet).performClick();
		assertEquals("net.cyvenor.sdk.WallActivity", nextStarted().getComponent().getClassName());
		a.findViewById(R.id.ButtonBuy).performClick();
		assertTrue(nextStarted().getDataString().endsWith("bearanalogclockfull&class=RewardActivity"));
		a.findViewById(R.id.ButtonBack).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void widgetsKeepTheirOwnDesignOpenSettingsAndRedraw() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Only the second widget gets a stored design, so the first falls back to the read default
		// 0.
		int[] ids = widgets.createWidgets(PesoWidgetProvider.class, R.layout.widget01, 2);
		SharedPreference.write(app, "pref_key_clock_type" + ids[1], 4);
		// The provider is called directly, as the system does on an update.
		new PesoWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), ids);
		assertEquals(R.drawable.back01, dialOf(widgets.getViewFor(ids[0])));
		assertEquals(R.drawable.back05, dialOf(widgets.getViewFor(ids[1])));

		// The click intent opens SettingActivity with the widget id in its data, and the picker
		// built from that intent focuses design 4.
		widgets.getViewFor(ids[1]).findViewById(R.id.AnalogClock).performClick();
		Intent open = nextStarted();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		assertTrue(focused(a, 4));

		// Picking design 2 for this widget stores it under its id and the provider redraws it.
		cell(a, 2).performClick();
		// Delivers the action_pref_changed broadcast to the provider, which redraws only that
		// widget: ids[1] turns to back03 while ids[0] keeps back01.
		ShadowLooper.idleMainLooper();
		assertEquals(2, SharedPreference.read(app, "pref_key_clock_type" + ids[1], 0));
		assertEquals("action_pref_changed", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(R.drawable.back03, dialOf(widgets.getViewFor(ids[1])));
		assertEquals(R.drawable.back01, dialOf(widgets.getViewFor(ids[0])));
		// The id is appended to the widget URI, so the intents for different widgets are not
		// equal.
		assertEquals(Uri.parse("bearanalogclock://widget/" + ids[1]), open.getData());
	}
}
