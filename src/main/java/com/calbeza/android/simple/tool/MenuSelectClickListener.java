package com.calbeza.android.simple.tool;

import android.view.View;

import com.calbeza.android.simple.base.ListItem;

/**
 * Subscribe icon of an info-menu row: marks the row 41033, which the page confirms.
 */
class MenuSelectClickListener implements View.OnClickListener {
	final QuoteListAdapter adapter;
	final ListItem item;
	final int position;

	MenuSelectClickListener(QuoteListAdapter adapter, ListItem item, int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.listView.setItemText(position, 41033);
	}
}
