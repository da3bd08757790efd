/*
 * Callback interface that receives the index of the newly shown page.
 */
package org.garvivo.android.bearanalogclock;

public interface PageHorizontalScrollViewListener {
	void onPageChanged(int page);
}
