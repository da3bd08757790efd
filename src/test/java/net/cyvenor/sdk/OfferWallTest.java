/*
 * Robolectric tests for the offer SDK's screens and tracking, run against the reward server that
 * the class rule starts on port 8765. Each test begins with a plain activity, the factory
 * initialized and list type 0, and ends by stopping confirmation. Tests open WallActivity and
 * AppDetailActivity with intents from CyvenorFactory. They poll with the shared waitFor until the
 * server's answer reaches the views, then check the server's recorded requests, taps and tracking
 * hits. Tests that change the server's behaviour reset it in a finally block, because the server
 * lives for the whole class.
 */
package net.cyvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.cyvenor.sdk.TapHistoryNotifierTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.garvivo.android.bearanalogclock.R;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Offer wall, detail screen, membership dialog, tracking and settings. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	/**
	 * One server serves every test in the class, so its recorded taps, requests and hits pile up.
	 * Assertions therefore look for contained entries, or compare against a count taken before the
	 * action.
	 */
	@ClassRule
	public static final RewardServerRule SERVER = new RewardServerRule();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// A bare activity serves as the Context for the factory and starts the intents that are
		// checked through its shadow.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Prepares the factory with this activity before any wall, detail or tracking call below.
		CyvenorFactory.initialize(activity);
		// AppInformation is kept per package across tests.
		CyvenorFactory.setListType(0);
	}

	@After
	public void tearDown() throws Exception {
		// Stops confirmation so nothing scheduled by one test keeps running into the next.
		CyvenorFactory.stopConfirmation();
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if id names a view that is not a TextView, and
		// NullPointerException if the id is absent under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() throws Exception {
		// Because it goes through waitFor, the main looper runs while it waits. A dialog already
		// shown earlier in the same test ends the wait at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * True when at least one recorded entry contains every given part. For example, has(hits,
	 * "aid=1003", "type=1&") matches a single hit "tracking?aid=1003&type=1&...". It does not
	 * match two separate hits that each hold one of the parts. Called with no parts, it returns
	 * true whenever hits is non-empty.
	 */
	private static boolean has(List<String> hits, String... parts) {
		for (String h : hits) {
			boolean all = true;
			for (String p : parts) {
				all &= h.contains(p);
			}
			if (all) return true;
		}
		return false;
	}

	private WallActivity openWall() throws Exception {
		// setup() runs create, start and resume. The list still loads in the background
		// afterwards, so callers wait for it.
		return Robolectric.buildActivity(WallActivity.class, CyvenorFactory.getIntent(activity)).setup().get();
	}

	private AppDetailActivity openDetail(String appId) throws Exception {
		return Robolectric.buildActivity(AppDetailActivity.class, CyvenorFactory.getDetailIntent(activity, appId)).setup().get();
	}

	@Test
	public void wallListsOffersAndChosenOfferIsTappedAndOpened() throws Exception {
		// The user and session ids travel in the intent, so the tap recorded later reads
		// "1002,u15".
		Intent intent = CyvenorFactory.getIntent(activity, "u15", "s15");
		final WallActivity wall = Robolectric.buildActivity(WallActivity.class, intent).setup().get();
		// The server's list answer arrives asynchronously, so this polls until the adapter exists
		// and holds all three offers.
		waitFor(() -> wall.getListAdapter() != null && wall.getListAdapter().getCount() == 3);
		// Renders row 1 through the adapter itself, so the check does not depend on how the
		// ListView was laid out.
		View row = wall.getListAdapter().getView(1, null, wall.getListView());
		assertEquals("Beta Notes", text(row, R.id.cyvenor_app_name));
		assertEquals("30", text(row, R.id.cyvenor_point));

		// Position 1 is the second offer, Beta Notes. The click must record a tap on the server
		// and also open the offer's market URL.
		wall.getListView().performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
		Intent opened = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.example.offer.beta", opened.getDataString());
		assertTrue(SERVER.server.getTaps().contains("1002,u15"));

		// A reload's pending screen update shows its rows while a later reload waits on the server
		// (held for 1.5 s; setListAdapter waits for that reload, which holds the activity).
		AppArrayAdapter adapter = (AppArrayAdapter) wall.getListAdapter();
		// From here on, each step either runs the main looper by hand or polls without touching
		// it, so the test controls the order in which posted work runs.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The first reload posts its result to the main thread. waitUntil, unlike waitFor, leaves
		// that post queued and only waits for it to appear.
		adapter.getList();
		waitUntil(() -> !main.isIdle());
		// The holder thread takes the server object's monitor and keeps it for 1.5 s. held.await
		// makes sure the lock is taken before the second reload starts.
		CountDownLatch held = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			synchronized (SERVER.server) {
				held.countDown();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			}
		});
		holder.start();
		held.await();
		adapter.getList();
		// Proceeds only once a thread named HTTP-Dispatcher is BLOCKED, meaning the second reload
		// is stuck on the held monitor.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> "HTTP-Dispatcher".equals(t.getName()) && t.getState() == Thread.State.BLOCKED));
		// Runs the first reload's queued update while the second is still blocked. The result must
		// be three rows and no alert dialog.
		main.idle();
		assertEquals(3, adapter.getCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Once the holder lets go, the second reload finishes. The last wait runs its update and
		// requires three rows with the looper idle.
		holder.join();
		waitFor(() -> adapter.getCount() == 3 && main.isIdle());
	}

	/** Like waitFor, but runs nothing on the main looper. */
	private static void waitUntil(BooleanSupplier done) throws Exception {
		// Polls up to 100 times at 30 ms, about 3 s in all. It then checks once more so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void wallWithoutConnectionShowsErrorAndRequestsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the wall must report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Counts the list requests already on the shared server. An unchanged count after opening
		// shows the wall sent none.
		long lists = SERVER.server.getRequests().stream().filter(r -> r.startsWith("list")).count();
		openWall();
		assertEquals("no available connection!", dialogMessage());
		assertEquals(lists, SERVER.server.getRequests().stream().filter(r -> r.startsWith("list")).count());
	}

	@Test
	public void wallWithoutOffersShowsNoItems() throws Exception {
		// The server answers lists with no offers until this is reset in the finally block.
		SERVER.server.setEmpty(true);
		try {
			openWall();
			assertEquals("No items for you now. Retry later!", dialogMessage());
		} finally {
			SERVER.server.setEmpty(false);
		}
	}

	@Test
	public void detailShowsServerFieldsReportsViewAndOpensOffer() throws Exception {
		// Sets the end user on the factory, so the tap below is recorded as "1003,u16".
		CyvenorFactory.setEndUserId("u16");
		final AppDetailActivity detail = openDetail("1003");
		final View root = detail.findViewById(android.R.id.content);
		// The detail fields are filled asynchronously. Once the name appears, the other fields
		// checked below have been set too.
		waitFor(() -> "Gamma Weather".equals(text(root, R.id.cyvenor_app_name)));
		assertEquals("20", text(root, R.id.cyvenor_point));
		assertEquals(detail.getString(R.string.cyvenorLabelAppFree), text(root, R.id.cyvenor_real_price));
		assertEquals("Daily weather at a glance", text(root, R.id.cyvenor_summary));
		assertEquals("Install and start the app", text(root, R.id.cyvenor_outcome_condition));
		assertEquals(View.GONE, root.findViewById(R.id.cyvenor_app_detail_progress).getVisibility());
		// Opening the detail sends a tracking hit for aid 1003. The trailing & in "type=1&" stops
		// a type such as type=11 from also matching.
		waitFor(() -> has(SERVER.server.getTrackingHits(), "tracking?", "aid=1003", "type=1&"));

		root.findViewById(R.id.cyvenor_download_button).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.offer.gamma", shadowOf(detail).getNextStartedActivity().getDataString());
		assertTrue(SERVER.server.getTaps().contains("1003,u16"));

		// For an id the server does not know, loading still ends with the progress hidden, but the
		// download button stays disabled.
		final AppDetailActivity unknown = openDetail("9999");
		final View unknownRoot = unknown.findViewById(android.R.id.content);
		waitFor(() -> unknownRoot.findViewById(R.id.cyvenor_app_detail_progress).getVisibility() == View.GONE);
		assertFalse(unknownRoot.findViewById(R.id.cyvenor_download_button).isEnabled());
	}

	@Test
	public void detailAnswerThatIsNotJsonEndsInMessage() throws Exception {
		// A body that is not JSON must end in the server-error message and a disabled download
		// button. Passing null restores the normal answer.
		SERVER.server.setDetailAnswer("<html>maintenance</html>");
		try {
			AppDetailActivity detail = openDetail("1001");
			assertEquals(detail.getString(R.string.cyvenorMessageServerError), dialogMessage());
			assertFalse(detail.findViewById(R.id.cyvenor_download_button).isEnabled());
		} finally {
			SERVER.server.setDetailAnswer(null);
		}
	}

	private void confirm(int minimumPoints) throws Exception {
		// The test below treats 3 as a span of days that four days exceeds. The trailing strings
		// are the user, session, dialog title, message and the two button labels.
		CyvenorFactory.confirmMembership(activity, 3, minimumPoints, "u17", "s", "Title", "Message", "Go", "Later");
	}

	@Test
	public void membershipDialogOnlyAfterSpanAndBelowMinimum() throws Exception {
		confirm(101);
		// The first call only records the time, so no dialog is shown yet.
		assertEquals("first run only stores the time", 0, ShadowDialog.getShownDialogs().size());
		SharedPreferences pref = activity.getSharedPreferences(User.PREF_NAME_USER_POINTS, Context.MODE_PRIVATE);
		long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
		// Back-dating the stored time by four days lets the span pass.
		pref.edit().putLong("lastMembershipConfirmedTime", fourDaysAgo).commit();
		// Credits 100 points to the stored user; this is the value compared with minimumPoints.
		User.getInstance(activity, "").retrieve(100, null);
		// A minimum of 100 is already reached, so no dialog is shown. The stored time is also left
		// as it is, because the following call with 101 still shows the dialog.
		confirm(100);
		assertEquals("points reached", 0, ShadowDialog.getShownDialogs().size());
		confirm(101);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Showing the dialog recorded a new time, so this call falls within the span again.
		confirm(101);
		assertEquals("span not passed again", 1, ShadowDialog.getShownDialogs().size());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the looper is idled before reading which
		// activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendActionOpensTrackAddressOnce() throws Exception {
		// The first call opens this app's track URL as a VIEW intent. A second call starts
		// nothing.
		CyvenorFactory.sendAction();
		Intent track = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, track.getAction());
		assertTrue(track.getDataString().startsWith("http://127.0.0.1:8765/track?app_id=bearanalogclock"));
		CyvenorFactory.sendAction();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sessionOpenAndCloseReachServer() throws Exception {
		// Opening a session sends a hit with its status and type=51, and closing it sends type=91.
		// Both hits must reach the server.
		CyvenorFactory.sendSession("launch");
		CyvenorFactory.closeSession();
		waitFor(() -> has(SERVER.server.getTrackingHits(), "status=launch", "type=51")
				&& has(SERVER.server.getTrackingHits(), "type=91"));
	}

	@Test
	public void dailyListTypeUsesDailyAddresses() throws Exception {
		// List type 11 sends the wall to listdaily and the detail to detaildaily.
		CyvenorFactory.setListType(11);
		final WallActivity wall = openWall();
		waitFor(() -> wall.getListAdapter() != null && wall.getListAdapter().getCount() == 3);
		final AppDetailActivity detail = openDetail("1002");
		waitFor(() -> "Beta Notes".equals(text(detail.findViewById(android.R.id.content), R.id.cyvenor_app_name)));
		assertTrue(has(SERVER.server.getRequests(), "listdaily?"));
		assertTrue(has(SERVER.server.getRequests(), "detaildaily?aid=1002"));
	}

	@Test
	public void setResourceOverridesStringUsed() throws Exception {
		// Maps a resource name to another string id, and the wall's description must use it. The
		// finally block restores the original id, because the mapping lives in the factory beyond
		// this test.
		CyvenorFactory.setResouces(Collections.singletonMap("cyvenorOfferWallExplanation", R.string.cyvenorLabelAppFree));
		try {
			WallActivity wall = openWall();
			assertEquals(wall.getString(R.string.cyvenorLabelAppFree),
					text(wall.findViewById(android.R.id.content), R.id.cyvenor_wall_description));
		} finally {
			CyvenorFactory.setResouce("cyvenorOfferWallExplanation", R.string.cyvenorOfferWallExplanation);
		}
	}
}
