package com.calbeza.android.simple.tool;

/** Told by a ViewFlow when it is attached, when the selected view changes and when it scrolls. */
public interface FlowListener extends FlowSelectionListener {

	void setViewFlow(ViewFlow flow);

	void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
