/*
 * On each connectivity broadcast, shows a short toast when NetWorkUtil reports no network, and
 * shows nothing once the network is back.
 */
package com.callerix.cloudclassroom_hbwy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;

/**
 * 网络变化广播：断网时提示用户。（下载的暂停与恢复由 NetworkStateService 负责）
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetWorkUtil.getInstance(context).isNetworkAvailable()) {
			Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
	}
}
