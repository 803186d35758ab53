// Stand-in for the DianDong ad SDK, which can't be had: the minute tick, on its own thread.
package com.nd.diandong.mainmodule.quartz;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class QuartzInstance {
	static QuartzInstance _instance = null;
	public final Handler handler;

	QuartzInstance() {
		HandlerThread thread = new HandlerThread("QuartzInstance");
		thread.start();
		handler = new QuartzMessageHandler(this, thread.getLooper());
	}

	public static synchronized QuartzInstance getInstance() {
		if (_instance == null) {
			_instance = new QuartzInstance();
		}
		return _instance;
	}

	/** Starts the tick now, dropping a tick still pending so that only one chain runs. */
	public void start() {
		handler.removeMessages(0);
		Message message = Message.obtain();
		message.arg1 = 1;
		handler.sendMessage(message);
	}
}
