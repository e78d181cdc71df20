/*
 * Scroll callback that holds its GridForm; both methods are empty, so scrolling the list triggers
 * no action.
 */
package com.calbeza.android.simple.trade;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener{
	final GridForm owner;
	ScrollListener(GridForm form){ owner = form; }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem ,int visbleItemCount, int totalItemCount){
	}
}
