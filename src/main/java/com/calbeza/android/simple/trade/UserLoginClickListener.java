/*
 * Chooses the login by build: the five listed maxRows values call submitUserLogin, and every other
 * value calls submitPhoneLogin, each with the state's colorIndex.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

// 登录按钮：显示密码行的版本按用户名登录，其余按手机号登录
class UserLoginClickListener implements View.OnClickListener {
	final LoginView owner;

	UserLoginClickListener(LoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		switch (MainConfig.deviceInfo.maxRows) {
		case 1002:
		case 1003:
		case 1100:
		case 1500:
		case 1900:
			owner.submitUserLogin(owner.state.colorIndex);
			break;
		default:
			owner.submitPhoneLogin(owner.state.colorIndex);
			break;
		}
	}
}
