/*
 * Routes clicks on a MarginOrderView's account, price and volume controls to the panel's own
 * methods. Every click is ignored while the panel is loading.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.PromptDialog;

class ButtonClickListener implements View.OnClickListener {
	final MarginOrderView panel;

	ButtonClickListener(MarginOrderView n) {
		this.panel = n;
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		// Clicks are dropped while panel.loading is true; CreditTradePanel sets it in onVisible
		// and sendRequest before it queues a request.
		if (panel.loading) {

		} else {
			// The clicked view's hash code is compared with each control's id, so a match needs
			// the control's id to be set to its own hash code, as CreditTradePanel does for its
			// views.
			int i = v.hashCode();
			if (i == ((MarginOrderView) panel).accountField.getId()) {// 选择账户
				if(panel.accountList!=null){
					String[] s = new String[panel.accountList.length];
					for (int j = 0; j < panel.accountList.length; j++) {
						s[j] = panel.accountList[j][0];
					}
					// Dialog id 1936 comes back through onPageSizeChanged, which stores the picked
					// position as widthHint.
					new PromptDialog(MainConfig.activity, panel.selfView,
							1936, "选择账号", s);
					panel.clearDialog();
				}
			} else if (i == ((MarginOrderView) panel).accountUpArrow.getId()) {// 切换账户
				if(panel.accountList!=null){
					// Steps to the next account row and wraps to the first. Example: with 3 rows,
					// widthHint 2 becomes 3, which is out of range, so it is set back to 0.
					panel.widthHint = panel.widthHint + 1;
					if (panel.widthHint >= panel.accountList.length) {
						panel.widthHint = 0;
					}
					panel.setAccountIndex(panel.widthHint);
				}
			} else if (i == ((MarginOrderView) panel).priceUpArrow.getId()) {
				panel.increasePrice();
			} else if (i == ((MarginOrderView) panel).priceDownArrow.getId()) {
				panel.decreasePrice();
			} else if (i == ((MarginOrderView) panel).volumeDownArrow.getId()) {
				panel.decreaseVolume();
			} else if (i == ((MarginOrderView) panel).volumeUpArrow.getId()) {
				panel.increaseVolume();
			} else if (((MarginOrderView) panel).confirmButton != null
					&& i == ((MarginOrderView) panel).confirmButton.getId()) {

			} else if (((MarginOrderView) panel).confirmButton != null
					&& i == ((MarginOrderView) panel).cancelButton.getId()) {

			}
		}
	}
}
