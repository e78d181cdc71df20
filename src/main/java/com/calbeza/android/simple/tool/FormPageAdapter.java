/*
 * Supplies one page per entry of the viewTypes array. Codes 1600, 1601 and 1602 build a TrendPage,
 * a QuotePanel and a TabView sized from formData. Each is cached in a fixed slot (0, 1 or 2) and
 * returned again on later calls. Any other code builds a new AdvImageView every time. Page height
 * is the form height less FormBase.getBaseSize(); the trend and tab pages also lose extraHeight
 * when the cacheViews flag is set.
 */
package com.calbeza.android.simple.tool;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.trade.QuotePanel;
import com.calbeza.android.simple.trade.TabView;
import com.calbeza.android.simple.trade.TrendPage;

public class FormPageAdapter extends BaseAdapter {
	Bounds formData;

	/**
	 * Static, so constructing another adapter replaces the array that getCount and getView read
	 * for every instance.
	 */
	private static int viewTypes[];
	private View cachedViews[];

	private Activity activity;
	private ViewGroupBase container;
	private LayoutInflater inflater;
	private boolean cacheViews;
	private int extraHeight;
	private int currentType;

	public FormPageAdapter(Activity activity, View container, int[] viewTypes, Bounds areaData, boolean flag, int height,  int index){
		formData = areaData;
		this.activity = activity;
		this.container = (ViewGroupBase) container;
		FormPageAdapter.viewTypes = viewTypes;
		cachedViews = new View[FormPageAdapter.viewTypes.length];
		cacheViews = flag;
		extraHeight = height;
		// A negative index selects entry 1, so the array then needs at least two entries.
		if(index < 0){
			index = 1;
		}
		currentType = FormPageAdapter.viewTypes[index];
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return viewTypes.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cache slots follow the type code, not the position, so two positions with the same code
		// get the same view object.
		int childViewType = viewTypes[position];
		
		int baseHeight = FormBase.getBaseSize();
		int iHeight=0;
		if(cacheViews){
			iHeight = extraHeight;
		}
		if(currentType == childViewType){
		}
		if(cachedViews == null){
			cachedViews = new View[viewTypes.length];
		}
		View childView = null;
		switch (childViewType) {
		case 1600:
			Bounds trendFormData = new Bounds(formData.x, formData.y, formData.width, formData.height - baseHeight - iHeight);
			if ((cachedViews != null) && (cachedViews[0] != null)) {
				childView = cachedViews[0];
			} else {
				childView = new TrendPage(activity, container, childViewType, trendFormData);
			}
			// A slot exists only if the array is long enough: with viewTypes {1600, 1602} there is
			// no slot 2, and a TabView is rebuilt on each call.
			if (cachedViews.length >= 1) {
				cachedViews[0] = childView;
			}
			break;
		case 1601:
			Bounds techFormData = new Bounds(formData.x, formData.y, formData.width, formData.height - baseHeight);
			if ((cachedViews != null) && (cachedViews.length >= 2) && (cachedViews[1] != null)) {
				childView = cachedViews[1];
			} else {
				childView = new QuotePanel(activity, container, childViewType, techFormData);
			}
			if (cachedViews.length >= 2) {
				cachedViews[1] = childView;
			}
			break;
		case 1602:
			Bounds tabFormData = new Bounds(formData.x, formData.y, formData.width, formData.height - baseHeight - iHeight);
			if ((cachedViews != null) && (cachedViews.length >= 3) && (cachedViews[2] != null)) {
				childView = cachedViews[2];
			} else {
				childView = new TabView(activity, container, childViewType, tabFormData);
			}
			if (cachedViews.length >= 3) {
				cachedViews[2] = childView;
			}
			break;  
		default:
			Bounds defView = formData;
			// The base height becomes the image's bottom offset; a non-positive value is read once
			// more before use.
			if(baseHeight <= 0){
				baseHeight = FormBase.getBaseSize();
			}
			childView = new AdvImageView(this, activity, container, childViewType, defView, baseHeight);
			break;
		}
		return childView;
	}
}
