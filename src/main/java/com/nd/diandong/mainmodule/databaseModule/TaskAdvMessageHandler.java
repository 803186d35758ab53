/*
 * Forwards what 1 to TaskAdvHandlerInstance.running on the given looper's thread and ignores any
 * other what value.
 */
package com.nd.diandong.mainmodule.databaseModule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;

final class TaskAdvMessageHandler extends Handler{

	private TaskAdvHandlerInstance taskAdvHandler;
	
	public TaskAdvMessageHandler (TaskAdvHandlerInstance taskAdvHandler,Looper looper){
		super(looper);
		this.taskAdvHandler = taskAdvHandler;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// The exception is logged here instead of escaping handleMessage, where it would end the
		// looper's thread.
		try {
			switch(msg.what){
			case 1:
				taskAdvHandler.running();
				break;
			}
		} catch (Exception e) {
			LogUtil.e(TaskAdvHandlerInstance.TAG, "statDataHandler Message Exception:",e);
		}
	}

}
