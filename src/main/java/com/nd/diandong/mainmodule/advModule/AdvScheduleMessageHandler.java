/*
 * Applies schedule changes on the given looper. Each message carries a TaskAdv under "taskAdv" in
 * its data bundle, and arg1 1 adds it to the AdvScheduleHandler's task list while 2 removes it.
 */
package com.nd.diandong.mainmodule.advModule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.entity.TaskAdv;

final class AdvScheduleMessageHandler extends Handler{

	private AdvScheduleHandler scheduleHandler;
	
	public AdvScheduleMessageHandler (AdvScheduleHandler scheduleHandler,Looper looper){
		super(looper);
		this.scheduleHandler = scheduleHandler;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		Bundle bundle = msg.getData();
		TaskAdv taskAdv = (TaskAdv)bundle.getSerializable("taskAdv");
		
		// Other arg1 values are ignored.
		switch(msg.arg1){
		case 1:
			scheduleHandler.addTaskList(taskAdv);
			break;
		case 2:
			scheduleHandler.removeTaskList(taskAdv);
			break;
		}
		
	}

}
