package com.calbeza.android.simple.trade;

import android.view.View;

// 短信获取动态口令：弹出手机号输入框 (1929)，确定后由 onPhoneNumber 发送 25006
class SendCodeClickListener implements View.OnClickListener {
	final TradeLoginView owner;

	SendCodeClickListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		// The prompt is prefilled with the stored phoneNumber, or with an empty string while none
		// is stored.
		owner.showMessage(1929, "", owner.phoneNumber == null ? "" : owner.phoneNumber, 0);
	}
}
