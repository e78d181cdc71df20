package com.calbeza.android.simple.tool;

import android.view.View;

import com.calbeza.android.simple.base.ListItem;

/**
 * Delete-box icon of an info row: marks it 1156 in the favourites list (1155), otherwise 1157
 * (inbox, 1154); the page asks before deleting.
 */
class DownloadClickListener implements View.OnClickListener {
	final QuoteListAdapter adapter;
	final ListItem item;
	final int position;

	DownloadClickListener(QuoteListAdapter adapter, ListItem item, int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.listView.setItemText(position, adapter.listView.dragController.state.colorIndex == 1155 ? 1156 : 1157);
	}
}
