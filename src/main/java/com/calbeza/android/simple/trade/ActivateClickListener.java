/*
 * Click handler that passes the tap to the owning LoginView's requestActivate.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

// 在线激活
class ActivateClickListener implements View.OnClickListener {
	final LoginView owner;

	ActivateClickListener(LoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.requestActivate();
	}
}
