package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;

/**
 * Page 1034: the navigator builds it, but no screen of this build fills it.
 */
public class Page1034View extends ContentLayout {

	public Page1034View(Activity activity, View parent, int pageId, Bounds bounds) {
		super(activity, parent, bounds, pageId, false);
	}
}
