/*
 * One horizontal row of grid cells, filled by setData from rows of title, link and drawable name.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;

/**
 * 一行宫格图标
 */
class IconRow extends ContentLayout {
	final GridTabPage owner;

	public IconRow(GridTabPage page, Activity context, View hostView, Bounds layoutMetrics, boolean multiPage) {
		super(context, hostView, layoutMetrics, -1, multiPage);
		itemCount = 0;
		owner = page;
		super.setOrientation(LinearLayout.HORIZONTAL);
	}

	private int itemCount;
	private IconItem[] items2;
	/**
	 * Replaces all cells. Each entry needs three columns, and its drawable is found by name in the
	 * base package, where a missing name gives id 0. Each cell is a quarter of the content width
	 * wide.
	 */
	public void setData(String data[][]) {
		this.removeAllViews();
		itemCount = data.length;
		items2 = new IconItem[itemCount];
		state.cellValues = null;
		state.cellValues = data;
		for (int i = 0; i < itemCount; i++) {
			items2[i] = new IconItem(owner, getContext(), hostView);
			int id = getResources().getIdentifier(state.cellValues[i][2], "drawable", AppUtil.getBasePackage());
			items2[i].setItem(id, state.cellValues[i][0], state.cellValues[i][1]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getContentWidth() / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			items2[i].setLayoutParams(params);
			addView(items2[i]);
		}
		retryLoad();
	}
}
