/*
 * Draws a number of up to seven digits as images inside an inflated number_layout, with a fixed
 * point image next to them. The constructor caches the seven digit ImageViews in NUMBER_ID order.
 * set left-pads the number to seven characters with '-' and hides every padded slot, so unused
 * leading positions disappear instead of showing zeros.
 */
package org.garvivo.android.bearanalogclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NumberLayout extends LinearLayout {

	/**
	 * Index n holds the image for digit n, so a parsed digit can index this array directly.
	 */
	public static int NUMBER[] = {
            R.drawable.peso_ma_0,
            R.drawable.peso_ma_1,
            R.drawable.peso_ma_2,
            R.drawable.peso_ma_3,
            R.drawable.peso_ma_4,
            R.drawable.peso_ma_5,
            R.drawable.peso_ma_6,
            R.drawable.peso_ma_7,
            R.drawable.peso_ma_8,
            R.drawable.peso_ma_9,
    };

	private final static int SIZE = 7;
	/**
	 * Slot order from the leftmost character: index 0 maps to Image07 and index 6 to Image01.
	 */
	public static int NUMBER_ID[] = {
			R.id.Image07,
			R.id.Image06,
			R.id.Image05,
			R.id.Image04,
			R.id.Image03,
			R.id.Image02,
			R.id.Image01,
	};
	private ImageView mImageViews[];

	public NumberLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.number_layout, null);
		addView(layout);
        ImageView imagePoint = (ImageView)layout.findViewById(R.id.ImagePoint);
        imagePoint.setImageResource(R.drawable.peso_ma_pt);
        
        mImageViews = new ImageView[SIZE];
        for (int i = 0; i < SIZE; i++) {
        	mImageViews[i] = (ImageView)layout.findViewById(NUMBER_ID[i]);
        }
	}

	public void set(long number) {
		// Clamped to seven nines so the string never exceeds SIZE. For example, 42 becomes
		// "-----42", which hides five slots and shows 4 and 2.
		if (number > 9999999) {
			number = 9999999;
		}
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
      // Recursive: each call prepends one '-' until the length reaches limit. A string already at
      // or over limit is returned unchanged.
      return (num.length() < limit) ?
        zeropadEx("-" + num, limit) :
        num;
    }
}
