/*
 * Starts a reward server on port 8765, stores a design from the design property if one is set,
 * builds MainActivity and prints what its main screen shows. The try/finally stops the server even
 * when a step throws.
 */
package org.garvivo.android.bearanalogclock;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardserver.RewardServer;

/**
 * The start (README): the stand-in reward server runs, the launcher starts MainActivity under
 * Robolectric, and what the main screen shows is printed. -Ddesign=N stores design N first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		RewardServer server = new RewardServer(8765);
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			String design = System.getProperty("design");
			if (design != null) {
				// A non-numeric property makes parseInt throw, ending the run once finally has
				// stopped the server.
				SharedPreference.write(app, "pref_key_clock_type0", Integer.parseInt(design));
			}
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Read back rather than taken from the property, so with no property this is the
			// stored value, or 0 when none is stored.
			int index = SharedPreference.read(app, "pref_key_clock_type0", 0);
			ViewGroup clock = (ViewGroup) main.findViewById(R.id.LayoutClock);
			System.out.println("== " + main.getString(R.string.app_name) + ": main screen ==");
			// The index must fall within Config.sLayoutIds, or this access throws.
			System.out.println("clock design " + index + ": "
					+ app.getResources().getResourceEntryName(Config.sLayoutIds[index]) + ", dial "
					+ app.getResources().getResourceEntryName(AppScreensTest.dialOf(clock)));
			boolean hint = main.findViewById(R.id.TextInitTap).getVisibility() == View.VISIBLE;
			System.out.println("tap hint: " + (hint ? main.getString(R.string.tap_clock) : "(hidden)"));
			// Fixed text, not read from the screen.
			System.out.println("buttons: widget help, alarm, live wallpaper, close");
			System.out.println("ad area: " + ((ViewGroup) main.findViewById(R.id.LayoutAd)).getChildCount()
					+ " views (ad stand-in)");
		} finally {
			server.stop();
		}
	}
}
