/*
 * Page indicator: a centered horizontal row of ImageViews, one per page. The current page shows
 * the selected image and every other page the unselected one. setResourceId must be called before
 * setPageCount, because new dots take the unselected image when they are created.
 */
package org.garvivo.android.bearanalogclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageControlLayout extends LinearLayout {
	private int mSelectResourceId;
	private int mUnselectResourceId;
	private int mCurrentPage = 0;
	
	public PageControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setResourceId(int selectedResourceId, int unSelectedResourceId) {
		mSelectResourceId = selectedResourceId;
		mUnselectResourceId = unSelectedResourceId;
	}

	public void setPageCount(int count) {
		int currentCount = getChildCount();
		// Growing appends dots at the end, while shrinking removes them from the front; going from
		// 5 to 3 drops the first two.
		if (count > currentCount) {
			int addCount = count - currentCount;
			for (int i = 0; i < addCount; i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(mUnselectResourceId);
				addView(imageView);
			}
		}
		else if (count < currentCount) {
			int deleteCount = currentCount - count;
			removeViews(0, deleteCount);
		}
	}

	/**
	 * The previous dot is reset before the new one is marked. Both indexes must exist as children,
	 * and tracking starts at page 0.
	 */
	public void updatePage(int page) {
		((ImageView)getChildAt(mCurrentPage)).setImageResource(mUnselectResourceId);
		((ImageView)getChildAt(page)).setImageResource(mSelectResourceId);
		mCurrentPage = page;
	}
}
