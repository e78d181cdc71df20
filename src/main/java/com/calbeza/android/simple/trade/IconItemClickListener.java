/*
 * Navigates from a grid cell. It clears PARAM_INFOSTRING, sets PARAM_TITLE to the cell's label,
 * and passes the url parsed as an id to resetMenuState and notifyState.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class IconItemClickListener implements View.OnClickListener {
	final IconItem item;

	IconItemClickListener(IconItem iconItem) {
		item = iconItem;
	}

	@Override
	public void onClick(View view) {
		try {
			item.app.resetMenuState(AppUtil.parseIntOr(item.url));
			AppUtil.setParam("PARAM_INFOSTRING", "");
			AppUtil.setParam("PARAM_TITLE", item.label.getText().toString());
			item.notifyState(AppUtil.parseIntOr(item.url), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
