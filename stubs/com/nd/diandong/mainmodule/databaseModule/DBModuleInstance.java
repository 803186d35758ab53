// Stand-in for the DianDong ad SDK, which can't be had: the stored SDK settings.
package com.nd.diandong.mainmodule.databaseModule;

import com.nd.diandong.android.entity.SdkConfig;

public class DBModuleInstance {
	static DBModuleInstance _instance = null;
	private SdkConfig sdkConfig = null;

	public static synchronized DBModuleInstance getInstance() {
		if (_instance == null) {
			_instance = new DBModuleInstance();
		}
		return _instance;
	}

	public SdkConfig getAllSdkConfig() {
		return sdkConfig;
	}

	public void saveSdkConfig(SdkConfig config) {
		sdkConfig = config;
	}
}
