/*
 * Click handler that empties the login's account and password fields and the stored last account,
 * then saves the config.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

// 删除账号：清除输入与已保存的账号
class DeleteAccountClickListener implements View.OnClickListener {
	final TradeLoginView owner;

	DeleteAccountClickListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		// With maxColumns 2 accountEdit is checked, otherwise accountField; an empty one only
		// shows a message.
		boolean typed = MainConfig.deviceInfo.maxColumns == 2;
		if ((typed ? owner.accountEdit : owner.accountField).getText().toString().equals("")) {
			owner.setPendingText("没有可删除的交易帐号!", 0);
			return;
		}
		owner.accountEdit.setText("");
		owner.accountField.setText("");
		owner.passwordEdit.setText("");
		owner.commPwdField.setText("");
		// State 4020 clears lastRzrqAccount, any other state lastTradeAccount.
		if (owner.state.colorIndex == 4020) {
			owner.app.lastRzrqAccount = "";
		} else {
			owner.app.lastTradeAccount = "";
		}
		owner.app.saveConfig();
	}
}
