// Stand-in for the DianDong ad SDK, which can't be had: fetching the settings stores them with the time.
package com.nd.diandong.mainmodule.getConfig;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

public class GetConfigInstance {
	static GetConfigInstance _instance = null;

	public static synchronized GetConfigInstance getInstance() {
		if (_instance == null) {
			_instance = new GetConfigInstance();
		}
		return _instance;
	}

	public void start() {
		LogUtil.d("GetConfigInstance", "config stored");
		DBModuleInstance.getInstance().saveSdkConfig(new SdkConfig(System.currentTimeMillis()));
	}
}
