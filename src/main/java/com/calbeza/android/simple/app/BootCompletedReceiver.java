/*
 * On the boot-completed broadcast, reloads the stored configuration and the mobile number saved at
 * login, then starts the message service once if debug mode and push are on and a mobile code is
 * present.
 */
package com.calbeza.android.simple.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbeza.android.simple.tool.LogUtil;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = "android.intent.action.BOOT_COMPLETED";
		LogUtil.logError("tztMsgService", "BootCompletedReceiver.onReceive");
		if (intent.getAction().equals(action)) {
			MainConfig core = MainConfig.getInstance();
			core.loadConfig();
			MainConfig.loadMobilePass(context); // the phone the login stored
			if (MainConfig.deviceInfo.debugMode && core.usePush
					&& AppUtil.isNotEmpty(MainConfig.mobileCode)) {
				MainConfig.startServiceOnce(context, tztMsgService.class);
			}
		}
	}
}
