// Stand-in for the DianDong ad SDK, which can't be had: logs the bytes the app has sent and received.
package com.nd.diandong.mainmodule.trafficmonitor;

import android.net.TrafficStats;
import android.os.Process;

import com.nd.diandong.android.LogUtil;

public class NetTrafficMointor {
	static NetTrafficMointor _instance = null;

	public static synchronized NetTrafficMointor getInstance() {
		if (_instance == null) {
			_instance = new NetTrafficMointor();
		}
		return _instance;
	}

	public void echoInfo() {
		int uid = Process.myUid();
		LogUtil.i("NetTrafficMointor", "rx=" + TrafficStats.getUidRxBytes(uid) + " tx="
				+ TrafficStats.getUidTxBytes(uid));
	}
}
