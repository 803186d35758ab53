// Stand-in for the author's helper library (com.wxcs): only the demo-only flag that MyOffer reads.
package com.wxcs;

public class RtspData {
	public static boolean bisDomoOnly = false;
	static RtspData _instance = null;

	public static RtspData Instance() {
		if (_instance == null) {
			_instance = new RtspData();
		}
		return _instance;
	}
}
