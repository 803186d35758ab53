/*
 * Checks each permission in PermissionJudge's table against its stored context and, if any is
 * denied, shows a dialog that lists them all and cannot be cancelled.
 */
package com.nd.diandong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.nd.diandong.android.LogUtil;

final class PermissionCheckHandler extends Handler{

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		LogUtil.i("===检查权限配置=====","============");
		// setContext must have been called before this message is handled, because both the checks
		// and the dialog use this context.
		Context context = PermissionJudge.context;
		
		StringBuffer permissionMesBuffer = new StringBuffer();
		// Turns false on the first denied permission and stays false; it decides whether the
		// dialog is shown.
		boolean permissionValue = true; 
		for(int i=0;i<PermissionJudge.permissionInfos.size();i++){
			
			String[] info = PermissionJudge.permissionInfos.get(i);
			try {
				int per = context.checkCallingOrSelfPermission(info[0]);
				if(per==PackageManager.PERMISSION_DENIED){
					LogUtil.d("==PermissionJudge==", "没有配置以下权限,应用将关闭:"+"["+info[1]+"]"+info[0]);
					// Each denied entry adds "[description]:name," and a blank line, so two
					// denials give two such blocks in the dialog message.
					permissionMesBuffer.append("["+info[1]+"]"+":"+info[0]+","+"\n"+"\n");
					if(permissionValue==true){
						permissionValue=false;
					}
				}else{
					LogUtil.d("==PermissionJudge==", "=可以正常访问=="+":"+"["+info[1]+"]"+info[0]);
				}
			} catch (Exception e) {
				
				
			}
		}
		if(!permissionValue){
			new AlertDialog.Builder(context)
			.setTitle("没有配置以下权限,应用将关闭")
			.setCancelable(false)
			.setMessage(permissionMesBuffer.toString())
			.setPositiveButton("确认", new ConfirmClickListener())
			.show();
		}

	}

}
