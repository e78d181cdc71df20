/*
 * Shows a detail dialog for a tapped software row. The icon, name and intro are copied from the
 * row's GreenSoftwareHolder tag and the details from the adapter's ListItem. The Download button
 * goes to DownloadClickListener with that item, and the Cancel button goes to CancelClickListener.
 */
package com.calbeza.android.simple.trade;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.GreenSoftwareHolder;

class SoftItemClickListener implements AdapterView.OnItemClickListener {
	final SoftListPage page;

	SoftItemClickListener(SoftListPage listPage) {
		page = listPage;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainConfig.activity);
		builder.setIcon(0);
		// Every row view must carry a GreenSoftwareHolder as its tag, or this cast throws.
		GreenSoftwareHolder holder = (GreenSoftwareHolder) view.getTag();
		// The dialog layout is inflated again on each click, so its views are looked up by id
		// every time and reached through a local ItemViewHolder.
		View dialog = page.app.inflate("tzt_greenware_dlg");
		ItemViewHolder holder2 = new ItemViewHolder();
		holder2.icon = (ImageView) dialog.findViewById(R.id.tzt_greensoft_icon_dlg);
		Drawable icon = holder.icon.getDrawable();
		holder2.icon.setBackgroundDrawable(icon);
		holder2.title = (TextView) dialog.findViewById(R.id.tzt_greensoft_name_dlg);
		holder2.title.setText(holder.nameText.getText());
		holder2.subtitle = (TextView) dialog.findViewById(R.id.tzt_greensoft_intro_dlg);
		holder2.subtitle.setText(holder.introText.getText());
		holder2.value = (TextView) dialog.findViewById(R.id.tzt_greensoftware_detail);
		// The item is taken from the adapter by position; this same object is later handed to the
		// download handler.
		ListItem item = (ListItem) adapterview.getItemAtPosition(i);
		holder2.value.setText(item.details);
		builder.setView(dialog);
		builder.setPositiveButton("\u4e0b\u8f7d\u8f6f\u4ef6", new DownloadClickListener(this, item));
		builder.setNegativeButton("\u53d6\u6d88", new CancelClickListener(this));
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}

}
