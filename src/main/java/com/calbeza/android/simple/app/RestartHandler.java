/*
 * Android Handler that answers every message, whatever its what code, by logging and then calling
 * restartMainActivity on the tztRestartActivity it holds.
 */
package com.calbeza.android.simple.app;

import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.tool.LogUtil;

class RestartHandler extends Handler{
	
	final tztRestartActivity activity;
	
	RestartHandler(tztRestartActivity _activity){
		activity = _activity;
	}
	
	@Override
	public void handleMessage(final Message msg) {
		
		//判断消息
		LogUtil.logInfo("tztRestartActivity", "handleMessage()");
		switch(msg.what){
			
			default:
				activity.restartMainActivity();
		}
	}
}
