/*
 * Forwards what 1 to AppInfoHandlerInstance.running on the given looper's thread and ignores any
 * other what value.
 */
package com.nd.diandong.mainmodule.databaseModule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;

final class AppInfoMessageHandler extends Handler{

	private AppInfoHandlerInstance appInfoHandler;
	
	public AppInfoMessageHandler (AppInfoHandlerInstance appInfoHandler,Looper looper){
		super(looper);
		this.appInfoHandler = appInfoHandler;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// The exception is logged here instead of escaping handleMessage, where it would end the
		// looper's thread.
		try {
			switch(msg.what){
			case 1:
				appInfoHandler.running();
				break;
			}
		} catch (Exception e) {
			LogUtil.e(AppInfoHandlerInstance.TAG, "statDataHandler Message Exception:",e);
		}
	}

}
