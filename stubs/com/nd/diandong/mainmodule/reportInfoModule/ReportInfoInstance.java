// Stand-in for the DianDong ad SDK, which can't be had: starts a report on the stat data worker.
package com.nd.diandong.mainmodule.reportInfoModule;

import com.nd.diandong.mainmodule.databaseModule.StatDataHandlerInstance;

public class ReportInfoInstance {
	static ReportInfoInstance _instance = null;

	public static synchronized ReportInfoInstance getInstance() {
		if (_instance == null) {
			_instance = new ReportInfoInstance();
		}
		return _instance;
	}

	public void startReportInfo() {
		StatDataHandlerInstance.getInstance().handler.sendEmptyMessage(1);
	}
}
