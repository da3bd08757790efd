/*
 * Drives the offer wall and the setting screen together against one in-process reward server held
 * by the class rule. A click on a wall row must reach the server as a tap. A faked install of the
 * offer's package, then a pause and resume of SettingActivity, is expected to report it and store
 * points. The test checks three cases. The first claim stores 50 points, updates the toast and
 * digit images, and unlocks one design. A repeated claim adds nothing. A claim while the server is
 * stopped leaves the points as they were.
 */
package org.garvivo.android.bearanalogclock;

import static org.junit.Assert.assertEquals;
import static net.cyvenor.sdk.TapHistoryNotifierTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;


import net.cyvenor.sdk.CyvenorFactory;
import net.cyvenor.sdk.RewardServerRule;
import net.cyvenor.sdk.WallActivity;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** An offer tapped on the wall and installed earns points on the design screen. */
@RunWith(RobolectricTestRunner.class)
public class CyvenorPointsTest {
	/**
	 * Class-level, so every test in this class shares one server and its recorded taps.
	 */
	@ClassRule
	public static final RewardServerRule SERVER = new RewardServerRule();

	@After
	public void tearDown() throws Exception {
		CyvenorFactory.stopConfirmation();
	}

	/**
	 * Stored points, with 0 passed as the value to fall back on.
	 */
	private static int points(SettingActivity a) {
		return SharedPreference.read(a, "pref_key_cyvenor_point", 0);
	}

	/**
	 * Resource id the digit image was created from; for 50 points Image02 shows peso_ma_5 and
	 * Image01 peso_ma_0, so Image01 holds the ones digit.
	 */
	private static int digit(SettingActivity a, int id) {
		ImageView v = (ImageView) a.findViewById(R.id.LayoutNumber).findViewById(id);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void tapAndInstall(ListView list, int position, String pkg) throws Exception {
		// The click sends its tap asynchronously, so this polls the server's tap list until it
		// grows by one; installing before then could precede the tap.
		final int taps = SERVER.server.getTaps().size() + 1;
		list.performItemClick(null, position, 0);
		waitFor(() -> SERVER.server.getTaps().size() == taps);
		// Registered with the shadow package manager so the app sees the offer's package as
		// installed.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(list.getContext().getPackageManager()).installPackage(info);
	}

	@Test
	public void installedOfferEarnsPointsOnce() throws Exception {
		// Robolectric has no device id (nor ANDROID_ID) by default; the end user id is the device id.
		ShadowTelephonyManager tm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		// This id becomes the cuid the server records, as the check after the first tap shows.
		tm.setDeviceId("356938035643809");
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		final SettingActivity a = c.get();
		// Waits until the wall's adapter holds three rows before any click.
		final ListView list = Robolectric.buildActivity(WallActivity.class).setup().get().getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		tapAndInstall(list, 0, "com.example.offer.alpha");
		assertEquals("[1001,356938035643809]", SERVER.server.getTaps().toString());
		// Pause then resume is what drives the report; points arrive asynchronously, hence the
		// wait.
		c.pause().resume();
		waitFor(() -> points(a) == 50);
		assertEquals(String.format(a.getString(R.string.cyvenor_get_point), 50), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.peso_ma_5, digit(a, R.id.Image02));
		assertEquals(R.drawable.peso_ma_0, digit(a, R.id.Image01));
		// Design 7 (LEVEL 40) lost its lock; design 8 (80) keeps it.
		assertEquals(View.GONE, AppScreensTest.cell(a, 7).findViewById(R.id.ImageKey04).getVisibility());
		assertEquals(View.VISIBLE, AppScreensTest.cell(a, 8).findViewById(R.id.ImageKey01).getVisibility());

		// Tapped and reported again: the server refuses, nothing is added.
		tapAndInstall(list, 0, "com.example.offer.alpha");
		c.pause().resume();
		// The refusal toast joins the app name from the offer with the error text.
		final String refused = "Alpha Puzzle : " + a.getString(R.string.cyvenor_error1);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, points(a));

		// Server down: the points stay as they were.
		tapAndInstall(list, 1, "com.example.offer.beta");
		// The server is shared, so it also stays stopped for any later test in this class.
		SERVER.server.stop();
		c.pause().resume();
		// Gives the failing report time to run, so the wait and toast checks show nothing changed
		// instead of passing before anything happened.
		Thread.sleep(300);
		waitFor(() -> points(a) == 50);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
	}
}
