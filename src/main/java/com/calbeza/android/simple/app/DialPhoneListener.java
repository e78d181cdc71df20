package com.calbeza.android.simple.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 *  拨打电话响应事件
 */
class DialPhoneListener implements android.content.DialogInterface.OnClickListener {
	final ViewGroupBase activity;
	private final String phoneNumber;
	DialPhoneListener(ViewGroupBase v , String phoneNumber) {
		activity = v;
		this.phoneNumber = phoneNumber;
	 
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 
		// Dials the number directly with ACTION_CALL, which needs the CALL_PHONE permission, and
		// starts it from MainConfig.activity.
		Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNumber));
		MainConfig.activity.startActivity(callIntent);
		 
	}

}
