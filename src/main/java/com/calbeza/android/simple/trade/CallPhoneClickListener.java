/*
 * Click handler that builds a tel: URL from the owner's phoneNumber and passes it to the host view
 * group's handlePhoneUrl.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

// 拨打客服电话：由视图组确认后拨号
class CallPhoneClickListener implements View.OnClickListener {
	final CompanyInfoView owner;

	CallPhoneClickListener(CompanyInfoView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.app.toViewGroup(owner.hostView).handlePhoneUrl("tel:" + owner.phoneNumber);
	}
}
