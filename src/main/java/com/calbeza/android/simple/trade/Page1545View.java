package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;

/**
 * Page 1545: the navigator builds it, but no screen of this build fills it.
 */
public class Page1545View extends ContentLayout {

	public Page1545View(Activity activity, View parent, int pageId, Bounds bounds) {
		super(activity, parent, bounds, pageId, false);
	}
}
