// Stand-in for the DianDong ad SDK, which can't be had: a worker on its own thread that counts its runs.
package com.nd.diandong.mainmodule.databaseModule;

import android.os.Handler;
import android.os.HandlerThread;

import com.nd.diandong.android.LogUtil;

public class AppInfoHandlerInstance {
	public static final String TAG = "AppInfoHandlerInstance";
	static AppInfoHandlerInstance _instance = null;
	public final Handler handler;
	private int runCount = 0;

	AppInfoHandlerInstance() {
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		handler = new AppInfoMessageHandler(this, thread.getLooper());
	}

	public static synchronized AppInfoHandlerInstance getInstance() {
		if (_instance == null) {
			_instance = new AppInfoHandlerInstance();
		}
		return _instance;
	}

	void running() {
		runCount++;
		LogUtil.d(TAG, "run " + runCount);
	}
}
