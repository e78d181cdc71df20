package com.calbeza.android.simple.trade;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Define event listeners for the Tab widgets.
 */
class WebTabClickListener implements View.OnClickListener {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final WebPageView page;
	private final Drawable normalBackground;
	private final Drawable selectedBackground;

	/**
	 * Initialize the WebTabClickListener instance.
	 * 
	 * @param webPage
	 *            the WebPageView instance
	 */
	WebTabClickListener(WebPageView webPage, Drawable normal, Drawable select) {
		page = webPage;
		normalBackground = normal;
		selectedBackground = select;
	}

	@Override
	public void onClick(View view) {
		// A tab's Integer tag is its row in state.cellValues, and column 2 of that row is its URL.
		// Tapping the tab that is already selected reloads it instead of switching.
		if (page.selectedIndex == (Integer) view.getTag()) {
			page.webView.reload();
			return;
		}

		// Restyles the tab found by the old index before selectedIndex moves to the tapped tab.
		TextView tv = (TextView) ((View) view.getParent())
				.findViewWithTag(page.selectedIndex);
		tv.setBackgroundDrawable(normalBackground);
		tv.setTextColor(0xffffffff);
		view.setBackgroundDrawable(selectedBackground);
		((TextView) view).setTextColor(0xff00316b);
		page.selectedIndex = (Integer) view.getTag();
		page.webView.loadUrl(page.state.cellValues[page.selectedIndex][2]);
	}
}
