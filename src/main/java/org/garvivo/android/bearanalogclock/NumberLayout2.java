/*
 * Shows the same seven-digit image display as NumberLayout, with a different image set, plus one
 * special value. set(-1) hides all digits and swaps the point image for a full image. Any other
 * value first restores the point image, so leaving the -1 state needs only another set call.
 */
package org.garvivo.android.bearanalogclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NumberLayout2 extends LinearLayout {
	
	public static int NUMBER[] = {
        R.drawable.kabegami_kai_0,
        R.drawable.kabegami_kai_1,
        R.drawable.kabegami_kai_2,
        R.drawable.kabegami_kai_3,
        R.drawable.kabegami_kai_4,
        R.drawable.kabegami_kai_5,
        R.drawable.kabegami_kai_6,
        R.drawable.kabegami_kai_7,
        R.drawable.kabegami_kai_8,
        R.drawable.kabegami_kai_9,
	};
	
	private final static int SIZE = 7;
	public static int NUMBER_ID[] = {
            R.id.Image07,
            R.id.Image06,
            R.id.Image05,
            R.id.Image04,
            R.id.Image03,
            R.id.Image02,
            R.id.Image01,
	};
	/**
	 * Kept as a field, unlike in NumberLayout, because set switches its image.
	 */
	private ImageView mImagePoint;
	private ImageView mImageViews[];
	
	public NumberLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.number_layout, null);
		addView(layout);
		mImagePoint = (ImageView)layout.findViewById(R.id.ImagePoint);
		mImagePoint.setImageResource(R.drawable.kabegami_kai_pt);
		
        mImageViews = new ImageView[SIZE];
        for (int i = 0; i < SIZE; i++) {
        	mImageViews[i] = (ImageView)layout.findViewById(NUMBER_ID[i]);
        }
	}

	public void set(long number) {
		if (number > 9999999) {
			number = 9999999;
		}
		
		// Checked after clamping, so -1 is the only value that gets this display. The digit views
		// are only hidden, not given new images.
		if (number == -1) {
			for (int i = 0; i < SIZE; i++) {
				mImageViews[i].setVisibility(View.GONE);
			}
			mImagePoint.setImageResource(R.drawable.kabegami_kai_full);
			return;
		}
		// Restores the point image in case an earlier call showed the full image.
		mImagePoint.setImageResource(R.drawable.kabegami_kai_pt);
		
		// Padding works as in NumberLayout: 1234567 fills all seven slots, while 0 shows one digit
		// and hides six.
		String zeropadNum = zeropadEx(String.valueOf(number), SIZE);
		char nums[] = zeropadNum.toCharArray();
		String n;
		
		for (int i = 0; i < SIZE; i++) {
			n = String.valueOf(nums[i]);
			if ("-".equals(n)) {
				mImageViews[i].setVisibility(View.GONE);
			}
			else {
				mImageViews[i].setVisibility(View.VISIBLE);
				mImageViews[i].setImageResource(NUMBER[Integer.parseInt(n)]);
			}
		}
	}
	
    // 指定した文字数のゼロ埋めした文字列にする(桁数が足りない場合はマイナス)
    static public String zeropadEx(String num, int limit) {
      // Same recursive '-' padding as NumberLayout.zeropadEx.
      return (num.length() < limit) ?
        zeropadEx("-" + num, limit) :
        num;
    }
}
