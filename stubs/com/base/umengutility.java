// Stand-in for the Umeng online settings (com.base.umengutility): the values that the service
// would hand down, with nothing handed down until they are set.
package com.base;

public class umengutility {
	public static String sDianDongKey = "";
	static umengutility _instance = null;
	/** Seconds between two upgrade prompts. */
	public int mNormalNotifyTime = 0;
	public String mUpdateUrl = null;

	public static umengutility instance() {
		if (_instance == null) {
			_instance = new umengutility();
		}
		return _instance;
	}

	public String getUpdateUrl() {
		return mUpdateUrl;
	}
}
