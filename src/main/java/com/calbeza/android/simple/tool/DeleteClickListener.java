package com.calbeza.android.simple.tool;

import android.view.View;

/**
 * Delete icon of a self-stock row: the row last pressed goes to the page's onItemChanged.
 */
class DeleteClickListener implements View.OnClickListener {
	final QuoteListAdapter adapter;

	DeleteClickListener(QuoteListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listView.removeDraggedItem();
	}
}
