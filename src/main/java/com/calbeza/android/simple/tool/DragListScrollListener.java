/*
 * Forwards both scroll callbacks of a DragListView unchanged to its dragController, so the list's
 * scroll handling stays in one place.
 */
package com.calbeza.android.simple.tool;

import android.widget.AbsListView;

/**
 * Hands the list's scroll events to the page that owns it.
 */
class DragListScrollListener implements AbsListView.OnScrollListener {
	final DragListView list;

	DragListScrollListener(DragListView list) {
		this.list = list;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		list.dragController.onAbsScrollState(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		list.dragController.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
