/*
 * Lays out a quote page as a vertical stack: a StockQuoteForm strip on top and a TechChartView
 * filling the rest. Construction forces menuAction to 1004 and calls onHide, which clears the
 * children, recomputes both rectangles and rebuilds the stack; the rectangles must exist before
 * addQuoteViews and setPageType read them. The chart view is created once and reused on later
 * rebuilds, while action code 1119 and visibility changes are forwarded to it.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.ui.StockQuoteForm;
import com.calbeza.android.simple.ui.TechChartView;

public class QuotePanel extends MenuPage {
		
	/**
	 * Static, so every QuotePanel shares one reference and each rebuild replaces it with a newly
	 * created form.
	 */
	public static StockQuoteForm quoteView;
	public TechChartView quoteList;
	
	public Bounds topRect;
	public Bounds bottomRect;
	
	public QuotePanel(Activity activity, View hostView, int pageType, Bounds bounds) {
		super(activity, hostView, pageType, bounds);
		state.colorIndex = pageType;
		
		switch (menuAction) {
		case 1004:
			break;
		default:
			menuAction = 1004;
			break;
		}
		
		onHide();
	}
	
	public void layoutRects() {
		// The top strip is itemWidth tall; e.g. with top 100 and itemWidth 80 it spans 100 to 180,
		// and the bottom rectangle starts at 180.
		topRect = new Bounds(layoutMetrics.left, layoutMetrics.top, layoutMetrics.right, layoutMetrics.top + itemWidth);
		bottomRect = new Bounds(layoutMetrics.left, topRect.bottom, layoutMetrics.right, layoutMetrics.bottom);		
	}
	
	@Override
	public void handleAction(FormItem item) {
		switch (item.code) {		
		case 1119: 
			quoteList.handleAction(item);
			break;
		default:
			super.handleAction(item);
			break;
		}		
	}
	
	@Override
	public void onVisible(boolean hidden) {		
		switch (menuAction) {	
		case 1004:
			// Other menuAction values leave the chart without a visibility call.
			quoteList.onVisible(hidden);
			break;
		default:
			break;
		}			
	}

	public void addQuoteViews(int pageType) {		
		quoteView = (StockQuoteForm) app.toViewGroup(hostView).navigator.createPage(MainConfig.activity, hostView, 1257, topRect, false, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topRect.getWidth(), topRect.getHeight());
		quoteView.setLayoutParams(params);
		quoteView.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_topquotebg"));
		addView(quoteView);
		
		// setPageType assigns view, which the next lines size from bottomRect and add below the
		// quote form.
		setPageType(pageType);
		params = new LinearLayout.LayoutParams(bottomRect.getWidth(), bottomRect.getHeight());
		view.setLayoutParams(params);
		addView(view);		
	}

	public void setPageType(int menuAction) {
		this.menuAction = menuAction;
		
		// The chart is built only on the first call; later calls reuse it and refresh it through
		// onVisible(false) instead of creating another.
		if (quoteList == null) {
			view = new TechChartView(MainConfig.activity, hostView, this.menuAction, bottomRect);
			quoteList = (TechChartView) view;
		}
		else {
			view = quoteList;
			onVisible(false);
		}
	}

	@Override
	public void onHide() {	
		// Removing the children first keeps repeated rebuilds from stacking duplicate forms and
		// charts.
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		layoutRects();	
		addQuoteViews(menuAction);
	}

	
}
