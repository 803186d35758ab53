/*
 * Runs the recurring SDK tick on the given looper. A message with arg1 1 reschedules itself, sends
 * app info once, starts reporting and ad requests, updates usage figures, refreshes the config
 * when it is stale and logs traffic. Other arg1 values do nothing.
 */
package com.nd.diandong.mainmodule.quartz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.appinfo.AppInfoInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.getConfig.GetConfigInstance;
import com.nd.diandong.mainmodule.reportInfoModule.ReportInfoInstance;
import com.nd.diandong.mainmodule.requestAdvModule.RequestModuleInstance;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;

import java.util.Date;

final class QuartzMessageHandler extends Handler{

	private QuartzInstance quartzInstance;
	
	public QuartzMessageHandler (QuartzInstance quartzInstance,Looper looper){
		super(looper);
		this.quartzInstance = quartzInstance;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		try {
			switch (msg.arg1) {

				case 1:

					MainModuleInstance mainModule = MainModuleInstance.getInstance();
					// Reschedules every 60000 ms until the destroy flag is set. It comes first, so
					// that an exception thrown later in this tick does not stop the cycle.
					if (!mainModule.isDestoryFlag()) {
						Message message = Message.obtain();
						message.arg1 = 1;
						quartzInstance.handler.sendMessageDelayed(message, 1 * 60 * 1000);
					}
					// The flag is set before the send, so app info goes out once while the flag
					// stays set, even if a later step throws.
					if (!mainModule.isSendAppInfoFlag()) {
						LogUtil.d("QuartzInstance", "send app in quartz===");
						mainModule.setSendAppInfoFlag(true);

						AppInfoInstance appInfoInstance = AppInfoInstance.getInstance();
						// First-run figures: the start time is now and both hit counts are one.
						appInfoInstance.setStime(System.currentTimeMillis());
						appInfoInstance.setHitcount(1);
						appInfoInstance.setInternetHitCount(1);

						appInfoInstance.saveOpenApp();
						appInfoInstance.sendAppInfo();

						appInfoInstance.openAppTime();
						appInfoInstance.saveBackgroundLight();
						appInfoInstance.saveInternetTime();
						appInfoInstance.saveScreeInfo();
					}
					// These steps run on every tick, whether or not app info was just sent.
					ReportInfoInstance reportInfo = ReportInfoInstance.getInstance();
					reportInfo.startReportInfo();
					RequestModuleInstance requestAdvInstance = RequestModuleInstance.getInstance();
					requestAdvInstance.startRequestAdv();

					AppInfoInstance appInfoInstance = AppInfoInstance.getInstance();
					appInfoInstance.updateAppLastTime();
					appInfoInstance.updateAppBackgroundLight();
					appInfoInstance.updateInternetTime();
					appInfoInstance.saveScreeInfo();

					GetConfigInstance getConfig = GetConfigInstance.getInstance();// update
																					// config
					Date curDate = new Date();
					DBModuleInstance dbModuleInstance = DBModuleInstance.getInstance();
					// When no config is stored yet, the fetch starts at once.
					if (dbModuleInstance.getAllSdkConfig() == null) {
						getConfig.start();
					} else {
						// This counts whole days since the config was stored, truncated by integer
						// division. For 36 hours, 129600000 / 86400000 = 1, so the config
						// refreshes; for 23 hours the result is 0 and it does not.
						long time = (curDate.getTime() - dbModuleInstance.getAllSdkConfig().getInsertDate()) / (1000 * 60 * 60
								* 24);
						if (time >= 1) {
							getConfig.start();
						}
					}
					NetTrafficMointor.getInstance().echoInfo();
					break;
			}
		} catch (Exception e) {
			// A failure ends only this tick, because the next tick was already posted if the
			// destroy flag was clear.
			LogUtil.e("QuartzInstance", "handleMessage Exception:", e);
		}
	}

}
