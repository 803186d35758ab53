// Stand-in for the DianDong ad SDK, which can't be had: it starts the permission check and the quartz tick,
// and schedules the ads asked for.
package com.nd.diandong;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.advModule.AdvScheduleHandler;
import com.nd.diandong.mainmodule.quartz.QuartzInstance;

public class DianDongPlatform {
	public static final DianDongPlatform AD_MANAGER = new DianDongPlatform();

	public static void initAd(Context ctx, String key) {
		PermissionJudge judge = new PermissionJudge();
		judge.setContext(ctx);
		judge.openSwitchFlag();
		MainModuleInstance.getInstance().setDestoryFlag(false);
		QuartzInstance.getInstance().start();
	}

	public static void destoryAd() {
		MainModuleInstance.getInstance().setDestoryFlag(true);
		for (TaskAdv taskAdv : AdvScheduleHandler.getInstance().getTaskList()) {
			schedule(2, taskAdv);
		}
	}

	public void requestAdvById(int id) {
		schedule(1, new TaskAdv(id));
	}

	private static void schedule(int arg1, TaskAdv taskAdv) {
		Message message = AdvScheduleHandler.getInstance().handler.obtainMessage();
		message.arg1 = arg1;
		Bundle bundle = new Bundle();
		bundle.putSerializable("taskAdv", taskAdv);
		message.setData(bundle);
		message.sendToTarget();
	}
}
