package com.calbeza.android.simple.trade;

/**
 * Holds a reference to the owning page.
 */
final class HostRef {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final WebPageView page;

	/**
	 * Initialize the HostRef instance.
	 * 
	 * @param webPage
	 *            the WebPageView instance
	 */
	HostRef(WebPageView webPage) {
		// The page reference is fixed at construction.
		page = webPage;
	}
}
