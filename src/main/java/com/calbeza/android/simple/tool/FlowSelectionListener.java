package com.calbeza.android.simple.tool;

import android.view.View;

/** Told by a ViewFlow which view, at which adapter position, is now selected. */
public interface FlowSelectionListener {

	void onSwitched(View view, int position);
}
