/*
 * Loads more rows for a SoftListPage when its list goes idle or flings with the last row visible.
 */
package com.calbeza.android.simple.trade;

import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {
	final SoftListPage page;

	ScrollLoadListener(SoftListPage listPage) {
		page = listPage;
	}

	@Override
	public void onScroll(AbsListView abslistview, int i, int j, int k) {
	}

	@Override
	public void onScrollStateChanged(AbsListView abslistview, int i) {
		switch (i) {
		case 0 : // SCROLL_STATE_IDLE :
		case 2 : // SCROLL_STATE_FLING :
			// When the last visible row is the final row, pageNumber becomes count + 1. A query
			// runs only while that stays within the total for the active list: totalCount for
			// 1285, totalCount2 otherwise. With 10 rows and a total of 25, pageNumber 11 calls
			// onVisible.
			int j = abslistview.getLastVisiblePosition();
			int k = abslistview.getCount() - 1;
			if (j == k) {
				page.state.pageNumber = abslistview.getCount() + 1;
				if (page.state.pageNumber <= (page.state.colorIndex == 1285 ? 
						page.state.totalCount : page.state.totalCount2)) { // 回滚到最后一条记录，并且记录总数大于当前记录数，则自动读取数据
					page.onVisible(false);
				}
			}
			break;
		case 1 : // SCROLL_STATE_TOUCH_SCROLL :
		default :
			break;
		}
	}
}
