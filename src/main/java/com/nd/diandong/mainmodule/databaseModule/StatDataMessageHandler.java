/*
 * Forwards what 1 to StatDataHandlerInstance.running on the given looper's thread and ignores any
 * other what value.
 */
package com.nd.diandong.mainmodule.databaseModule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;

final class StatDataMessageHandler extends Handler{

	private StatDataHandlerInstance statDataHandler;
	
	public StatDataMessageHandler (StatDataHandlerInstance statDataHandler,Looper looper){
		super(looper);
		this.statDataHandler = statDataHandler;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// The exception is logged here instead of escaping handleMessage, where it would end the
		// looper's thread.
		try {
			switch(msg.what){
			case 1:
				statDataHandler.running();
				break;
			}
		} catch (Exception e) {
			LogUtil.e(StatDataHandlerInstance.TAG, "statDataHandler Message Exception:",e);
		}
	}

}
