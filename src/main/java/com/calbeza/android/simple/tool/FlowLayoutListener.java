/*
 * One-shot layout callback: after the next global layout it unregisters itself from the flow and
 * reapplies the flow's selected position.
 */
package com.calbeza.android.simple.tool;

import android.view.ViewTreeObserver;

class FlowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ViewFlow flow;

	FlowLayoutListener(ViewFlow viewflow) {
		flow = viewflow;
	}

	@Override
	public void onGlobalLayout() {
		flow.getViewTreeObserver().removeGlobalOnLayoutListener(flow.layoutListener);
		flow.setSelection(flow.selectedPosition);
	}
}
