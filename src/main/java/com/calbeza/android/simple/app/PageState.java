package com.calbeza.android.simple.app;

/**
 * Shared state of the quote pages: the last quote form and trend page opened, and the market
 * types of the index rows on the live report.
 */
public class PageState {
	public static int currentFormId;
	public static int pageId;
	public static String[] marketTypes;
}
