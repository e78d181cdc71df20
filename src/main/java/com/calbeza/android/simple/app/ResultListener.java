/*
 * Callback reporting a selection with its index, cursor, page index and call tag.
 */
package com.calbeza.android.simple.app;

public interface ResultListener {
	void onResult(int selectedIndex,int cursor, int pageIndex, int callTag);
}
