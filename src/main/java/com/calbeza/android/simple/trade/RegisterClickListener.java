/*
 * Handles the register button of LoginView. Clicks are ignored while the view is loading. When
 * supportsFeatureP is set, maxRows 1500 calls submitPhone, and other devices hide the keyboard and
 * notify state 1947. Otherwise a registration web page opens through an ACTION_VIEW intent.
 */
package com.calbeza.android.simple.trade;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

/**
 * 已登录时按设备类型处理，未登录时打开注册页面
 */
class RegisterClickListener implements View.OnClickListener {
	final LoginView owner;

	RegisterClickListener(LoginView loginView) {
		owner = loginView;
	}

	@Override
	public void onClick(View view) {
		if (owner.loading) {
			return;
		}
		if (MainConfig.deviceInfo.supportsFeatureP) {
			switch (MainConfig.deviceInfo.maxRows) {
			case 1500 :
				owner.submitPhone();
				break;
			default :
				owner.app.hideSoftInputs();
				owner.notifyState(1947, false);
				break;
			}
		}
		else { // 注册
			Uri uri = Uri.parse("http://203.0.113.10/manager/register.aspx");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			MainConfig.activity.startActivity(intent);
		}
	}
}
