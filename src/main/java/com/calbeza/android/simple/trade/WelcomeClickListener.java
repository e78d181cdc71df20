/*
 * Tapping the login button ends the splash through notifyState with the load counter, the same
 * call the handler makes when supportsFeatureA is set.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class WelcomeClickListener implements View.OnClickListener {

	final HeadPage page;

	WelcomeClickListener(HeadPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.notifyState(AppUtil.loadCounter, false);
	}

}
