/*
 * One grid cell: an image above a text label, laid out vertically and centred horizontally.
 * setItem fills in the image, the label and a link string, and a click anywhere on the cell runs
 * IconItemClickListener, which reads the link and the label.
 */
package com.calbeza.android.simple.trade;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.ContentLayout;

//宫格中的单个图标
class IconItem extends ContentLayout {
	final GridTabPage owner;

	private ImageView icon;
	/**
	 * Link set by setItem; the click listener parses it as an integer id.
	 */
	String url = "";

	TextView label;

	public IconItem(GridTabPage page, Context context, View hostView) {
		super(context);
		owner = page;
		this.hostView = hostView;
		state.colorIndex = AppUtil.loadCounter;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		icon = new ImageView(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		icon.setLayoutParams(params);
		addView(icon);
		label = new TextView(getContext());
		// The label colour depends on maxRows: 1500 picks one colour and every other value picks
		// another. The text size comes from the owning page's columns field.
		label.setTextColor(MainConfig.deviceInfo.maxRows == 1500 ? -1 : -986896);
		label.setTextSize(owner.columns);
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(params);
		addView(label);
		View.OnClickListener listener = new IconItemClickListener(this);
		this.setOnClickListener(listener);
	}

	public void setItem(int imageRes, String title, String link) {
		icon.setImageResource(imageRes);
		label.setText(title);
		url = link;
	}
}
