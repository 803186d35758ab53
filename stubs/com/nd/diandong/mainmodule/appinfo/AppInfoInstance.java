// Stand-in for the DianDong ad SDK, which can't be had: the app's usage record, kept as it is set and saved.
package com.nd.diandong.mainmodule.appinfo;

import com.nd.diandong.mainmodule.databaseModule.AppInfoHandlerInstance;

public class AppInfoInstance {
	static AppInfoInstance _instance = null;
	private long stime;
	private int hitcount;
	private int internetHitCount;
	private long openAppTime;
	private long lastTime;
	private long backgroundLightTime;
	private long internetTime;
	private long screenInfoTime;

	public static synchronized AppInfoInstance getInstance() {
		if (_instance == null) {
			_instance = new AppInfoInstance();
		}
		return _instance;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public void setHitcount(int hitcount) {
		this.hitcount = hitcount;
	}

	public void setInternetHitCount(int internetHitCount) {
		this.internetHitCount = internetHitCount;
	}

	public void saveOpenApp() {
		openAppTime = stime;
	}

	public void openAppTime() {
		lastTime = stime;
	}

	public void saveBackgroundLight() {
		backgroundLightTime = stime;
	}

	public void saveInternetTime() {
		internetTime = stime;
	}

	public void saveScreeInfo() {
		screenInfoTime = System.currentTimeMillis();
	}

	public void updateAppLastTime() {
		lastTime = System.currentTimeMillis();
	}

	public void updateAppBackgroundLight() {
		backgroundLightTime = System.currentTimeMillis();
	}

	public void updateInternetTime() {
		internetTime = System.currentTimeMillis();
	}

	public void sendAppInfo() {
		AppInfoHandlerInstance.getInstance().handler.sendEmptyMessage(1);
	}
}
