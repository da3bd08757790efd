/*
 * Static helpers for the clock app: random picks that avoid a given value, locale checks, and
 * launching URLs in other apps. A month and hour are mapped to a day-phase constant (HIRU, YUU or
 * YORU) using winter or summer hour tables. It also has zero-padding, integer parsing with a
 * fallback value, and a short vibration.
 */
package org.garvivo.android.bearanalogclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import java.util.Locale;

public class Util{
	/**
	 * With n=5 and exception=2, rtn is 3 to 6; 6 wraps to 1 and 5 becomes 0, giving 3, 4, 0 or 1
	 * but never 2.
	 */
	public static int getRandomNumber(int n, int exception) {
		int rtn = 0;
		if(exception == -1){
			rtn = (int) (Math.random() * n); // 0から
		}else{
			// exceptionの次からexceptionまでの乱数
			rtn = exception + 1 + (int) (Math.random() * (n - 1));
			if(rtn > n) rtn = rtn - n;
			if(rtn > n - 1) rtn = 0;
		}
		return rtn;
	}

	public static boolean isJapan(){
		// Needs both language ja and country JP.
		return Locale.JAPAN.equals(Locale.getDefault());
	}
	
	/**
	 * Exceptions from the launch, such as no app to handle the URL, are swallowed, so callers
	 * cannot tell whether it worked.
	 */
	public static void startActivity(Context context, String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// Needed because callers may pass a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			
			context.startActivity(intent);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * startActivity with the calling activity's class name appended to the url.
	 */
	public static void startActivityWithClassName(Activity activity, String uri) {
		String name = activity.getClass().getSimpleName();
		
		StringBuilder sb = new StringBuilder(uri);
		sb.append("&class=");
		sb.append(name);
		// The application context is passed here, which is why startActivity sets
		// FLAG_ACTIVITY_NEW_TASK.
		startActivity(activity.getApplicationContext(), sb.toString());
	}	

	/**
	 * ０＝昼、１＝夕、２＝夜
	 */
	public static final int HIRU = 0;
	public static final int YUU = 1;
	public static final int YORU = 2;
	/**
	 * 現在の時間の季節を勝手に取得
	 */
	public static int getAboutTime(int month, int hour){
		int kisetu = 0;

		// Months 1-3 and 10-12 use the winter table. For example, month 11 at hour 16 gives YUU,
		// while month 7 at hour 16 gives HIRU.
		switch(month){
		//  1　　 　 冬
		//  2　　 　 冬
		//  3　　 　 冬
		//  4　　 　 夏
		//  5　　 　 夏
		//  6　　 　 夏
		//  7　　 　 夏
		//  8　　 　 夏
		//  9　　 　 夏
		// 10　　 　 冬
		// 11　　 　 冬
		// 12　　 　 冬
		case    1:
		case    2:
		case    3:
			kisetu = getWinterTime(hour);
			break;
		case    4:
		case    5:
		case    6:
		case    7:
		case    8:
		case    9:
			kisetu = getSummerTime(hour);
			break;
		case   10:
		case   11:
		case   12:
				kisetu = getWinterTime(hour);
				break;
		// Out-of-range months such as 0 or 13 fall back to the summer table.
		default:
				kisetu = getSummerTime(hour);
				break;
		}
		return kisetu;
	}

	/**
	 * 現在の時間の時間帯を勝手に取得（夏）
	 */
	public static int getSummerTime(int hour){
		// Hours outside 0-23, such as -1 or 25, fall through to YORU.
		int a;
		
		//       0-   4:00　夜
		//   5:00-  16:00　昼
		//  17:00-  18:00　夕
		//  19:00-  24:00　夜
		if(hour >= 5  && hour <= 16) a = HIRU;
		else if (hour >= 17 && hour <= 18) a = YUU;
		else a = YORU;
		
		return a;
	}

	/**
	 * 現在の時間の時間帯を勝手に取得（冬）
	 */
	public static int getWinterTime(int hour){
		int a;
		//       0-   5:00　夜
		//   6:00-  15:00　昼
		//  16:00-  17:00　夕
		//  18:00-  24:00　夜
		if(hour >= 6  && hour <= 15) a = HIRU;
		else if (hour >= 16 && hour <= 17) a = YUU;
		else a = YORU;

		return a;
	}
	
	/**
	 * zeropad
	 */
	public static String zeropad(String num, int limit) {
		// Prepends one "0" per recursive call, e.g. ("7", 3) gives "007"; a null num throws.
		if (num.length() >= limit) return num;
		return zeropad("0" + num, limit);
	}  
	
	/** 
	 * Integer parse
	 */
	public static int parseInt(String str, int def) {
		try {
			// def is overwritten only when parsing succeeds, so null or "abc" returns the caller's
			// default.
			def = Integer.parseInt(str);
		} catch (Exception e) {}


		return def;
	} 

	/**
	 * vibrate
	 */
	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
	}	
	
}
