// Stand-in for the author's licence check (com.base.MyCoder). It refuses every key: no key is
// made or accepted here.
package com.base;

import android.content.Context;

import com.wxcs.utility;

public class MyCoder {
	static MyCoder _instance = null;

	public static MyCoder instance() {
		if (_instance == null) {
			_instance = new MyCoder();
		}
		return _instance;
	}

	public boolean isKeyValid(Context ctx) {
		return false;
	}

	public int getFreeCitys(Context ctx) {
		return utility.Instance().getIntPreferencesValue(ctx, "freecitys", 0);
	}
}
