package com.calbeza.android.simple.tool;

/**
 * The info-menu icons are cached and shown the same way as the green-software ones.
 */
class MenuIconLoadCallback extends IconLoadCallback {
	MenuIconLoadCallback(QuoteListAdapter adapter, int position) {
		super(adapter, position);
	}
}
