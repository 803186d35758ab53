// Stand-in for the DianDong ad SDK, which can't be had: the permission dialog's button closes the app.
package com.nd.diandong;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		if (PermissionJudge.context instanceof Activity) {
			((Activity) PermissionJudge.context).finish();
		}
	}
}
