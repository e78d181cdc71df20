package com.calbeza.android.simple.trade;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.net.LocalHttpServer;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.Properties;

/**
 * Routes every link in a WebPageView through this class. shouldOverrideUrlLoading always returns
 * true, so the WebView never loads a clicked URL on its own.
 */
class PageWebViewClient extends WebViewClient {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final WebPageView page;

	/**
	 * Initialize the PageWebViewClient instance.
	 * 
	 * @param webPage
	 *            the WebPageView instance
	 */
	PageWebViewClient(WebPageView webPage) {
		super();
		page = webPage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
	 * java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// 页面进入后，将页面滚动至顶部
		page.scrollView5.scrollTo(0, 0);
		// While back navigation is enabled, the page action callback gets 0 when a page starts and
		// 100 when it finishes.
		if (page.backEnabled) {
			page.onPageAction(true, true, 100);
		}

		super.onPageFinished(view, url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
	 * java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (page.backEnabled)
			page.onPageAction(true, true, 0);
		super.onPageStarted(view, url, favicon);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
	 * int, java.lang.String, java.lang.String)
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		page.app.showToast(description);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit
	 * .WebView, java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String realUrlString = url;
		// Host matching below uses the lower-cased URL. realUrlString keeps the original case for
		// the URL that is loaded or passed on.
		url = url.toLowerCase();
		// With no handler for this route, the original URL is loaded directly. Otherwise the
		// system, action and page handlers are tried in that order, and the first one that returns
		// true consumes the URL.
		if (page.app.toViewGroup(page.hostView) == null) {
			view.loadUrl(realUrlString);
		} else if (page.app.toViewGroup(page.hostView).handlePhoneUrl(url)
				|| page.app.toViewGroup(page.hostView).handleActionUrl(page, url)
				|| page.app.toViewGroup(page.hostView).handleStockUrl(page, url)) {
		} else if (!url.trim().equals("about:blank")) {
			// Reached for any URL except about:blank, which is dropped without loading.
			if (url.startsWith("http://www.broker.example")) {
				url = realUrlString;
				// Re-encode each query parameter
				int index = url.indexOf("?");
				// Each key=value pair is passed through urlEncoder and rebuilt. A pair without '='
				// is dropped, and the result keeps a trailing '&'. For example, "?a=1&b" becomes
				// "?a=<encoded 1>&".
				if (index >= 0) {
					String urlLeft = "";
					String param = url.substring(index + 1, url.length());
					String base = url.substring(0, index + 1);
					while (param.length() > 0) {
						int ampIndex = param.indexOf("&");
						if (ampIndex >= 0)
							urlLeft = param.substring(0, ampIndex);
						else
							urlLeft = param;

						String key = "";
						String value = "";
						index = urlLeft.indexOf("=");
						if (index >= 0) {
							key = urlLeft.substring(0, index);
							value = urlLeft.substring(index + 1,
									urlLeft.length());
							Properties proKey = new Properties();
							proKey.setProperty(key, value);
							proKey = page.app.urlEncoder.encodeParams(proKey);
							base = base + key + "=" + proKey.getProperty(key)
									+ "&";
						}

						if (ampIndex >= 0)
							param = param.substring(ampIndex + 1, param.length());
						else
							param = "";
					}

					url = base.toString();
				}
			} else {
				// Other hosts get their original letter case back.
				url = realUrlString;
			}

			// A local-server URL reloads the current page: its URL without the query, or "" in
			// layout mode 2700 when that base equals the "tztindexurl" setting.
			if (url.toLowerCase().startsWith(LocalHttpServer.getBaseUrl())) {
				AppUtil.setParam("PARAM_HTTPServer", realUrlString);
				String pageUrl = page.state.currentUrl;
				if (!AppUtil.isNullOrEmpty(page.state.currentUrl)) {
					int queryIndex = page.state.currentUrl.indexOf("?");
					if (queryIndex >= 0) {
						pageUrl = page.state.currentUrl.substring(0, queryIndex);
						if (MainConfig.deviceInfo.layoutMode == 2700
								&& pageUrl.equals(MainConfig.getSystemSetting()
										.getValue("tztindexurl"))) {
							pageUrl = "";
						}
					}
				}
				if (MainConfig.deviceInfo.supportsFeatureP) {
					AppUtil.setParam("PARAM_TITLE", page.state.title);
					page.showDialog(page.state.colorIndex, pageUrl, true);
				} else {
					view.loadUrl(realUrlString);
				}
			} else {
				LogUtil.logError("loadUrl", url);
				// Outside inline mode, the URL goes to page 1152 through PARAM_INFOSTRING.
				if (MainConfig.deviceInfo.supportsFeatureP)
					view.loadUrl(url);
				else {
					AppUtil.setParam("PARAM_INFOSTRING", url);
					page.app.showPopupView(1152, null, null, page.app
							.toViewGroup(page.hostView));
				}
			}
		}

		return true;
	}
}
