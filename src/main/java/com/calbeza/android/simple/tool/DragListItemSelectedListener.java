package com.calbeza.android.simple.tool;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection needs no handling: rows act on click and drag.
 */
class DragListItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final DragListView list;

	DragListItemSelectedListener(DragListView list) {
		this.list = list;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
