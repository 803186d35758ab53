// Stand-in for the cooguo video ad SDK, which can't be had: it only keeps the publisher id.
package com.cooguo.advideo;

import android.content.Context;

public class VideoAdsManager {
	static VideoAdsManager _instance = null;
	String mCooId = null;

	public static VideoAdsManager getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new VideoAdsManager();
		}
		return _instance;
	}

	public void setCooId(String cooId) {
		mCooId = cooId;
	}
}
