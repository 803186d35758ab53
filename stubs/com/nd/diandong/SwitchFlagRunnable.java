// Stand-in for the DianDong ad SDK, which can't be had: hands the permission check to PermissionJudge's
// handler.
package com.nd.diandong;

final class SwitchFlagRunnable implements Runnable {
	SwitchFlagRunnable(PermissionJudge judge) {
	}

	public void run() {
		PermissionJudge.handler.sendEmptyMessage(0);
	}
}
