// Stand-in for the author's ad and market helper library (com.wxcs), which can't be had: it keeps
// the main activity and the market flags that the app reads, and does nothing else.
package com.wxcs;

import android.app.Activity;

public class wxcs {
	public static Activity s_MainActivity = null;
	public static boolean sbIsNormal = false;
	public static boolean sbIsAdshowBt = false;
	public static boolean sbIsHimarket = false;

	public static void onCreate(Activity activity) {
		s_MainActivity = activity;
	}

	public static void onResume() {
	}

	public static void onDestroy() {
	}
}
