/*
 * Validates the form in order (account, password, then captcha when required), writes the values
 * into tradeAccountA or tradeAccountB, and starts the login through onVisible(false).
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.tool.ItemConfig;

// 登录按钮：校验输入，写入登录账号后以 loginStage 1 发送登录请求
class TradeLoginClickListener implements View.OnClickListener {
	final TradeLoginView owner;

	TradeLoginClickListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		if (owner.loading) return;
		// typed picks accountEdit over accountField, and below it also decides whether the name
		// and codes are rewritten.
		boolean typed = MainConfig.deviceInfo.maxColumns == 2;
		String account = (typed ? owner.accountEdit : owner.accountField).getText().toString();
		String password = owner.passwordEdit.getText().toString();
		if (account.equals("")) {
			owner.setPendingText("交易帐号不能为空", 0);
			return;
		}
		if (password.equals("")) {
			owner.setPendingText("交易密码不能为空", 0);
			return;
		}
		// The captcha is checked only in the maxRows 2700 build while its row is visible, and the
		// match is exact and case-sensitive.
		if (MainConfig.deviceInfo.maxRows == 2700 && owner.captchaRow.getVisibility() == View.VISIBLE
				&& !owner.captchaEdit.getText().toString().equals(owner.captchaCode)) {
			owner.setPendingText("验证码不正确", 0);
			return;
		}
		// The same choice onVisible makes between 104 (account B) and 100 (account A).
		boolean credit = owner.state.colorIndex == 4020 || (owner.dynamicEnabled && typed)
				|| (MainConfig.deviceInfo.maxRows == 1500 && ((String[]) owner.tabButtons[owner.tabIndex].getTag())[1].equals("rzrqzjaccount"));
		ItemConfig target = credit ? MainConfig.tradeAccountB : MainConfig.tradeAccountA;
		// With no stored account, a new ItemConfig is filled here and stored back below.
		if (target == null) target = new ItemConfig();
		// The credit login takes the account shown with the first account type and office of its 201 reply.
		if (typed || credit) {
			target.name = account;
			// An index out of range leaves the previous value or label in place instead of
			// throwing.
			if (owner.selectedIndex < owner.accountCodes.size())
				target.value = (String) owner.accountCodes.get(owner.selectedIndex);
			if (owner.defaultBranchIndex >= 0 && owner.defaultBranchIndex < owner.branchCodes.size())
				target.label = (String) owner.branchCodes.get(owner.defaultBranchIndex);
		}
		target.password = password;
		target.commPassword = owner.commPwdField.getText().toString();
		target.extra = owner.dynamicCodeField.getText().toString();
		if (credit) MainConfig.tradeAccountB = target; else MainConfig.tradeAccountA = target;
		owner.app.hideSoftInputs();
		// loginStage is set before onVisible so that call sees stage 1.
		owner.loginStage = 1;
		owner.onVisible(false);
	}
}
