// Stand-in for the DianDong ad SDK, which can't be had: starts an ad request on the task worker.
package com.nd.diandong.mainmodule.requestAdvModule;

import com.nd.diandong.mainmodule.databaseModule.TaskAdvHandlerInstance;

public class RequestModuleInstance {
	static RequestModuleInstance _instance = null;

	public static synchronized RequestModuleInstance getInstance() {
		if (_instance == null) {
			_instance = new RequestModuleInstance();
		}
		return _instance;
	}

	public void startRequestAdv() {
		TaskAdvHandlerInstance.getInstance().handler.sendEmptyMessage(1);
	}
}
