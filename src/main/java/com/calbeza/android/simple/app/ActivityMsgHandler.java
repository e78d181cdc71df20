/*
 * Android Handler holding a tztActivityMsg; handleMessage logs, then runs the owner's push-message
 * handling on the thread of the Looper this Handler was created with.
 */
package com.calbeza.android.simple.app;

import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.tool.LogUtil;

class ActivityMsgHandler extends Handler{
	
	final tztActivityMsg owner;
	
	ActivityMsgHandler(tztActivityMsg _v){
		owner = _v;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		//判断消息
		LogUtil.logInfo("", "handleMessage()");
		// Every message, whatever its what code, calls dealPushMsg.
		switch(msg.what){
			
			default:
				owner.dealPushMsg();
		}
	}
}
