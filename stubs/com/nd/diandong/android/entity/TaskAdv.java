// Stand-in for the DianDong ad SDK, which can't be had: a scheduled ad request.
package com.nd.diandong.android.entity;

import java.io.Serializable;

public class TaskAdv implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;

	public TaskAdv(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
