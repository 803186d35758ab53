// Stand-in for the DianDong ad SDK, which can't be had: its log calls, over android.util.Log.
package com.nd.diandong.android;

import android.util.Log;

public class LogUtil {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
