package com.calbeza.android.simple.tool;

import android.database.DataSetObserver;

/** Rebuilds a ViewFlow's views when its adapter's data changes. */
class FlowDataObserver extends DataSetObserver {
	private final ViewFlow flow;

	FlowDataObserver(ViewFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onChanged() {
		// The selection is kept inside the new item count.
		int count = flow.adapter.getCount();
		if (flow.selectedPosition >= count)
			flow.selectedPosition = Math.max(0, count - 1);
		flow.rebuildViews();
	}
}
