package com.calbeza.android.simple.app;

import android.widget.PopupWindow;

class PopupDismissHandler implements PopupWindow.OnDismissListener {
	final MainConfig owner;
	private final ViewGroupBase view;
	private final int pageType;

	PopupDismissHandler(MainConfig owner, int pageType, ViewGroupBase view) {
		this.owner = owner;
		this.pageType = pageType;
		this.view = view;
	}

	@Override
	public void onDismiss() {
		// Page type 1512 needs view.headerView to be a PadStockQuoteForm, and 1518 needs view to be
		// a PadViewGroup. Other types skip the reset.
		if (pageType == 1512) {
			((com.calbeza.android.simple.ui.PadStockQuoteForm) view.headerView)
					.reset();
		} else if (pageType == 1518) {
			((PadViewGroup) view).resetNewsPage();
		}
		if (owner.popupWindow != null) {
			if (owner.popupWindow.isOutsideTouchable()) {
				owner.popupWindow.dismiss();
			}
		}
	}
}
