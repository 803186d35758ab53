// Stand-in for the DianDong ad SDK, which can't be had: the module flags that the quartz tick reads.
package com.nd.diandong.mainmodule;

public class MainModuleInstance {
	static MainModuleInstance _instance = null;
	private boolean sendAppInfoFlag = false;
	private boolean destoryFlag = false;

	public static synchronized MainModuleInstance getInstance() {
		if (_instance == null) {
			_instance = new MainModuleInstance();
		}
		return _instance;
	}

	public boolean isSendAppInfoFlag() {
		return sendAppInfoFlag;
	}

	public void setSendAppInfoFlag(boolean flag) {
		sendAppInfoFlag = flag;
	}

	public boolean isDestoryFlag() {
		return destoryFlag;
	}

	public void setDestoryFlag(boolean flag) {
		destoryFlag = flag;
	}
}
