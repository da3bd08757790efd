package org.garvivo.android.bearanalogclock;

/**
 * Twelve layouts, so a valid design index is 0 to 11.
 */
public class Config {
	/**
	 * Clock layouts in design order; the stored design index points into this array.
	 */
	public static final int[] sLayoutIds = {
		R.layout.widget01,
		R.layout.widget02,
		R.layout.widget03,
		R.layout.widget04,
		R.layout.widget05,
		R.layout.widget06,
		R.layout.widget07,
		R.layout.widget08,
		R.layout.widget09,
		R.layout.widget10,
		R.layout.widget11,
		R.layout.widget12,
	};
}
