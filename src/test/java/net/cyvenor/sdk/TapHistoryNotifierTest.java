/*
 * Robolectric tests for reward confirmation. A tap sent through the factory is recorded by the
 * server and kept as history. Once the offer's package is installed, confirmation reports that
 * history and hands the server's answer to the Receiver. The receiver appends what each callback
 * gets to the lists, which tests then inspect. confirmOfferResultAll runs one confirmation pass
 * directly: here it returns 1 when one installed entry was handled and 0 when nothing was pending.
 * startReward also schedules checks until stopConfirmation.
 */
package net.cyvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Reward registration, the periodic check and the install report. */
@RunWith(RobolectricTestRunner.class)
public class TapHistoryNotifierTest {
	@ClassRule
	public static final RewardServerRule SERVER = new RewardServerRule();
	private Activity activity;
	private final List<TapHistory> paid = new ArrayList<TapHistory>();
	private final List<Integer> points = new ArrayList<Integer>();
	private final List<TapHistory> failed = new ArrayList<TapHistory>();
	/**
	 * Records each rewarded point with its history, and each history finalized on error. Both
	 * callbacks return true.
	 */
	private final Receiver receiver = new Receiver() {
		public boolean retrieve(int point, TapHistory h) {
			points.add(point);
			paid.add(h);
			return true;
		}

		public boolean finalizeOnError(TapHistory h) {
			failed.add(h);
			return true;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		CyvenorFactory.stopConfirmation();
	}

	/** Waits for background work and what it posts to the main thread (also 150 ms ahead). */
	public static void waitFor(BooleanSupplier done) throws Exception {
		// Each round runs all due main-looper work, then sleeps 30 ms, for up to 100 rounds. The
		// final idleFor moves the clock 150 ms ahead so delayed posts also run before the last
		// check.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(done.getAsBoolean());
	}

	private void tap(String aid, String cuid) throws Exception {
		DaoApp app = new DaoApp();
		// Only the app id is set. With a null cuid the tap is recorded under the user given to
		// startReward, for example "1001,u13".
		app.setAppId(aid);
		CyvenorFactory.sendDownloadTap(app, cuid, "s");
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Makes the package visible to the shadow package manager, which confirmation checks for
		// the offer's package.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void initializeNeedsDeviceIdOrMacAddress() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// With no MAC address and no device id set, initialize must throw InvalidSettingException.
		// Setting a device id afterwards lets it succeed.
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		try {
			CyvenorFactory.initialize(activity);
			assertTrue("no id: must fail", false);
		} catch (InvalidSettingException expected) {
		}
		ShadowTelephonyManager tm = Shadow.extract(activity.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("356938035643809");
		CyvenorFactory.initialize(activity);
		assertEquals("bearanalogclock", CyvenorFactory.activeAppInformation.getApplicationId());
	}

	@Test
	public void periodicCheckReportsInstalledTapUntilStopped() throws Exception {
		CyvenorFactory.startReward(activity, receiver, "u13", "s", 50);
		tap("1001", null);
		tap("1002", null);
		// Registering again (as every resume does) replaces the schedule.
		CyvenorFactory.startReward(activity, receiver, "u13", "s", 50);
		// Both taps reached the server under the user from startReward.
		assertTrue(SERVER.server.getTaps().containsAll(Arrays.asList("1001,u13", "1002,u13")));
		install("com.example.offer.alpha");
		// waitFor drives the scheduled checks until alpha's tap for 1001 is rewarded once.
		waitFor(() -> points.size() == 1);
		assertEquals(50, points.get(0).intValue());
		assertEquals("com.example.offer.alpha", paid.get(0).getPackageName());

		CyvenorFactory.stopConfirmation();
		// After stopping, installing beta and waiting 300 ms must not report 1002. Only the 1001
		// report with status 200 exists, and no second point arrives.
		install("com.example.offer.beta");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SERVER.server.getReports().contains("1001,u13,200"));
		assertFalse(SERVER.server.getReports().toString().contains("1002,u13"));
		assertEquals(1, points.size());
	}

	@Test
	public void confirmReportsOnceAndServerErrorGoesToFinalize() throws Exception {
		CyvenorFactory.startReward(activity, receiver, "u14", "s", 0);
		tap("1003", "");
		// Nothing is installed yet, so nothing is handled.
		assertEquals(0, CyvenorFactory.confirmOfferResultAll(0L));
		install("com.example.offer.gamma");
		// After the install one entry is reported and the receiver gets 20 points. A third call
		// finds nothing left to handle.
		assertEquals(1, CyvenorFactory.confirmOfferResultAll(0L));
		assertEquals("[20]", points.toString());
		assertEquals(0, CyvenorFactory.confirmOfferResultAll(0L));

		// Sent again, the server refuses a second reward.
		CyvenorFactory.resetAllHistoryStatus();
		// resetAllHistoryStatus makes the entry pending again. The server answers 201 "already
		// rewarded", which goes to finalizeOnError, and no point is added.
		assertEquals(1, CyvenorFactory.confirmOfferResultAll(0L));
		assertEquals(1, failed.size());
		assertEquals(201, failed.get(0).getStatus());
		assertEquals("already rewarded", failed.get(0).getErrorCode());
		assertEquals("[20]", points.toString());
	}

	@Test
	public void serverDownKeepsHistoryForRetry() throws Exception {
		CyvenorFactory.startReward(activity, receiver, "u15", "s", 0);
		tap("1001", null);
		install("com.example.offer.alpha");
		// With the URL pointed away from the running server, the pass returns 0 and neither
		// callback runs. The history therefore stays pending, and the pass after restoring the URL
		// rewards 50.
		Const.setServerUrl("http://127.0.0.1:1/");
		try {
			assertEquals(0, CyvenorFactory.confirmOfferResultAll(0L));
		} finally {
			Const.setServerUrl("http://127.0.0.1:8765/");
		}
		assertTrue(points.isEmpty() && failed.isEmpty());
		assertEquals(1, CyvenorFactory.confirmOfferResultAll(0L));
		assertEquals("[50]", points.toString());
	}
}
