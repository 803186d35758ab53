// Stand-in for the author's helper library (com.wxcs): plain SharedPreferences get and save.
package com.wxcs;

import android.content.Context;
import android.content.SharedPreferences;

public class utility {
	/** Below 2 the app shows its debug toasts. */
	public static int DEBUG_MODE = 2;
	static utility _instance = null;

	public static utility Instance() {
		if (_instance == null) {
			_instance = new utility();
		}
		return _instance;
	}

	SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences("wxcs", 0);
	}

	public int getIntPreferencesValue(Context ctx, String key, int defValue) {
		return getPreferences(ctx).getInt(key, defValue);
	}

	public void SaveIntPreference(Context ctx, String key, int value) {
		getPreferences(ctx).edit().putInt(key, value).commit();
	}

	public boolean getBoolPreferencesValue(Context ctx, String key, boolean defValue) {
		return getPreferences(ctx).getBoolean(key, defValue);
	}

	public String getPreferencesValue(Context ctx, String key, String defValue) {
		return getPreferences(ctx).getString(key, defValue);
	}
}
