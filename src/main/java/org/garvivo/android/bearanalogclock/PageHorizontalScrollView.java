/*
 * Horizontal scroll view that snaps to whole pages, with snap positions at multiples of the view's
 * own width, and holds its pages in one horizontal LinearLayout. init must run before addPageView
 * and the other page methods; it adopts an existing first child or creates the container. On
 * release, the tracked velocity lets scrollPageByFling choose a target page. snapTo then starts a
 * Scroller animation, which computeScroll applies frame by frame while mIsDuringSnap is set. Page
 * changes are reported through the listener.
 */
package org.garvivo.android.bearanalogclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class PageHorizontalScrollView extends HorizontalScrollView 
{
	private static final int FLING_NO = 0;
	private static final int FLING_RIGHT = 1;
	private static final int FLING_LEFT = 2;

	// スクロールするViewをこのLinearLayoutにaddすればOK
	protected LinearLayout mPageHorizontalLayout = null;

	/**
	 * Copy of the first down or move event of a gesture, recycled on release.
	 */
	private MotionEvent 	mDownStart;

	private int 			mPageIndex 		= 0;

	private VelocityTracker mVelocityTracker;
	private int 			mMaximumFlingVelocity;
	private int 			mMinimumFlingVelocity;
	private int 			mTouchSlop;
	/**
	 * Target x in pixels of the last snap or setPage.
	 */
	private int 			mScrollToX 		= -1;

	private Scroller 		mScroller;

	protected PageHorizontalScrollViewListener mListener;
	/**
	 * While true, computeScroll drives scrolling from mScroller instead of the superclass.
	 */
	private boolean 		mIsDuringSnap 	= false;

	public PageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMaximumFlingVelocity 	= configuration.getScaledMaximumFlingVelocity();
		mMinimumFlingVelocity 	= configuration.getScaledMinimumFlingVelocity();
		mTouchSlop 				= configuration.getScaledTouchSlop();

		setSmoothScrollingEnabled(true);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	public void init() {
		View view = getChildAt(0);
		if (view != null) {
			mPageHorizontalLayout = (LinearLayout)view;
		}
		else {
			mPageHorizontalLayout = new LinearLayout(getContext());
			mPageHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			addView(mPageHorizontalLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}

	private float mLastMotionY;

	// 斜めスクロールをさせない
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// Once the vertical movement since the down event reaches the touch slop, the gesture is
		// left to the children instead of being intercepted for horizontal scrolling.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float yDiff = Math.abs(ev.getY() - mLastMotionY);
			if (yDiff >= mTouchSlop) {
				return false;
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker per gesture: it is created lazily and released on up, cancel or outside.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		boolean result = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only the first such event is copied, so later moves do not replace the stored copy.
			if (mDownStart == null)
				mDownStart = MotionEvent.obtain(event);
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity in pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);

			// X方向のスピードを取得
			int initialVelocity = (int) velocityTracker.getXVelocity();
			// The tracker is recycled right after its velocity is read, so the next gesture starts
			// fresh.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			// スナップ処理
			if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
				// A positive x velocity targets the lower index and a negative one the higher
				// index. Below the minimum velocity, the nearest page is chosen instead.
				if (initialVelocity > 0) {
					// 右フリック
					scrollPageByFling(FLING_LEFT);
				}
				else {
					scrollPageByFling(FLING_RIGHT);
				}
			}
			else {
				scrollPageByFling(FLING_NO);
			}

			// Released here because up, cancel and outside all end the gesture.
			if (mDownStart != null)
				mDownStart.recycle();
			mDownStart = null;
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}

		return result;
	}

	@Override
	public void computeScroll() {
		// Each frame advances the Scroller and posts another invalidate until it finishes; after
		// that, normal scrolling resumes.
		if (mIsDuringSnap) {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postInvalidate();
			}
			else
				mIsDuringSnap = false;
		}
		else {
			super.computeScroll();
		}
	}

	// フリックしていたらそれに応じたページへスナップ
	// そうでなければスクロール位置で一番近くなるページへスナップ
	private void scrollPageByFling(int flingFlags) 
	{
		// Without a fling, a move of half a page flips the page. With width 400 on page 1
		// (position 400), scrollX at 600 or more goes to page 2, and 200 or less goes to page 0. A
		// fling moves at most one page, and only if the content was already dragged past the
		// current page in that direction.
		int orgPageIndex = mPageIndex;
		final int pageWidth = getWidth();
		final int pagePosition = mPageIndex * pageWidth;
		final int scrollX = getScrollX();
		if (flingFlags == FLING_NO) {
			final int pageOffset = (pageWidth / 2);
			if (scrollX >= pagePosition + pageOffset) {
				mPageIndex++;
			}
			else if (scrollX <= pagePosition - pageOffset) {
				mPageIndex--;
			}
		}
		else if (flingFlags == FLING_LEFT) {
			if (scrollX < pagePosition) {
				mPageIndex--;
			}
		}
		else if (flingFlags == FLING_RIGHT) {
			// flingFlags == FLING_RIGHT
			if (scrollX > pagePosition) {
				mPageIndex++;
			}
		}

		// The target is recomputed even when the index is unchanged, so a short drag snaps back.
		mScrollToX = mPageIndex * pageWidth;
		// For example, one page apart gives 200 ms, and no change gives 100 ms.
		final int duration = getSnapDuration(orgPageIndex, mPageIndex);
		snapTo(scrollX, mScrollToX, duration);
		
		if (mPageIndex != orgPageIndex) {
			// Called without a null check, so setOnPageScrollListener must be called before any
			// page change.
			mListener.onPageChanged(mPageIndex);
		}
	}

	public void scrollPage(int page) {
		// Animated jump to any page. mPageIndex is updated immediately, before the animation ends.
		if (mPageIndex != page) {
			final int pageWidth = getWidth();
			mScrollToX = page * pageWidth;
			
			snapTo(getScrollX(), mScrollToX, getSnapDuration(mPageIndex, page));
			mPageIndex = page;
			mListener.onPageChanged(mPageIndex);
		}
	}
	
	public void setPage(int page) {
		// Jumps without animation and without a listener call. With width 0, before layout, it
		// scrolls to 0 whatever the page.
		mPageIndex = page;
		final int pageWidth = getWidth();
		mScrollToX = mPageIndex * pageWidth;
		scrollTo(mScrollToX, 0);
	}
	
	private void snapTo(int scrollFromX, int scrollToX, int duration) {
		mIsDuringSnap = true;
		// A running snap is stopped first, so the new one starts from the given position.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		final int deltaX = scrollToX - scrollFromX;
		mScroller.startScroll(scrollFromX, 0, deltaX, 0, duration);
		invalidate();
	}

	protected int getSnapDuration(int fromPage, int toPage) {
		final int delta = Math.abs(toPage - fromPage);
		// 100 ms per page crossed, plus a 100 ms base.
		return delta * 100 + 100;
	}

	public void setOnPageScrollListener(PageHorizontalScrollViewListener listener) {
		mListener = listener;
	}

	public void addPageView(View view) {
		mPageHorizontalLayout.addView(view);
	}

	public void addPageView(View view, LinearLayout.LayoutParams layoutParams) {
		mPageHorizontalLayout.addView(view, layoutParams);
	}

	public void removePageViewAt(int index) {
		mPageHorizontalLayout.removeViewAt(index);
	}
	
	public void removePageViews(int start, int count) {
		mPageHorizontalLayout.removeViews(start, count);
	}

	public void removePageAllView() {
		mPageHorizontalLayout.removeAllViews();
	}

	public int getPageCount() {
		return mPageHorizontalLayout.getChildCount();
	}

	public View getPageViewAt(int index) {
		return mPageHorizontalLayout.getChildAt(index);
	}

	public int getCurrentPage() {
		return mPageIndex;
	}
}
