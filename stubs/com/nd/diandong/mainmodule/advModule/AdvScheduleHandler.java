// Stand-in for the DianDong ad SDK, which can't be had: the list of scheduled ad tasks, changed on its own
// thread.
package com.nd.diandong.mainmodule.advModule;

import android.os.Handler;
import android.os.HandlerThread;

import com.nd.diandong.android.entity.TaskAdv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvScheduleHandler {
	static AdvScheduleHandler _instance = null;
	public final Handler handler;
	private List<TaskAdv> taskList = new CopyOnWriteArrayList<TaskAdv>();

	AdvScheduleHandler() {
		HandlerThread thread = new HandlerThread("AdvScheduleHandler");
		thread.start();
		handler = new AdvScheduleMessageHandler(this, thread.getLooper());
	}

	public static synchronized AdvScheduleHandler getInstance() {
		if (_instance == null) {
			_instance = new AdvScheduleHandler();
		}
		return _instance;
	}

	public List<TaskAdv> getTaskList() {
		return taskList;
	}

	void addTaskList(TaskAdv taskAdv) {
		taskList.add(taskAdv);
	}

	void removeTaskList(TaskAdv taskAdv) {
		taskList.remove(taskAdv);
	}
}
