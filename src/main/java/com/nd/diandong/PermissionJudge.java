/*
 * Holds the static table of permission names and descriptions, the context used to check them and
 * the handler that runs the check. setContext must come first, because PermissionCheckHandler
 * reads the static context.
 */
package com.nd.diandong;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

public class PermissionJudge {
	public static final int READ_PHONE_STATE =0;
	public static final int ACCESS_NETWORK_STATE = 1;
	public static final int ACCESS_WIFI_STATE = 2;
	public static final int INTERNET =3;
	public static final int CHANGE_WIFI_STATE =4;
	
	/**
	 * This is created during class initialization, so it posts to the looper of the thread that
	 * first touches PermissionJudge.
	 */
	static final Handler handler = new PermissionCheckHandler();
	static SparseArray<String[]> permissionInfos = new SparseArray<String[]>();
	// permission name and its description shown to the user
	static{
		
		String [] first = new String[]{"android.permission.READ_PHONE_STATE","获取手机设备信息，用来标识唯一用户"};
		permissionInfos.append(READ_PHONE_STATE, first);
		String [] second = new String[]{"android.permission.ACCESS_NETWORK_STATE","获取网络状态"};
		permissionInfos.append(ACCESS_NETWORK_STATE, second);
		String [] third = new String[]{"android.permission.ACCESS_WIFI_STATE","获取WIFI状态"};
		permissionInfos.append(ACCESS_WIFI_STATE, third);
		String [] fourth = new String[]{"android.permission.INTERNET","上网获取广告"};
		permissionInfos.append(INTERNET, fourth);
	}
	/**
	 * The field is static, so setContext on any instance replaces the context for every user.
	 */
	static Context context= null;
	public void setContext(Context c){
		context = c;
	}
	
	public void openSwitchFlag(){
		
		// The work runs off the calling thread in SwitchFlagRunnable, which receives this
		// instance.
		new Thread(new SwitchFlagRunnable(this)).start();
	}
	

	

	

}
