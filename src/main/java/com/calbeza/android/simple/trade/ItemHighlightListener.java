package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

/**
 * Items listener.
 * <p>
 * This class listens to menu item clicks and highlights the clicked item.
 * </p>
 */
class ItemHighlightListener implements AdapterView.OnItemClickListener {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final MenuView menu;

	/**
	 * Initialize the instance.
	 * 
	 * @param menuView
	 *            the MenuView instance
	 */
	ItemHighlightListener(final MenuView menuView) {
		menu = menuView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeandroid.widget.AdapterView.OnItemClickListener#
	 * onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Only children currently laid out are cleared. Recycled views that are off-screen keep
		// any tint they had.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			child.setBackgroundColor(0);
		}

		// ARGB with alpha 0x1a (26 of 255), so the tint is faint.
		view.setBackgroundColor(0x1a1a1a00);
	}
}
