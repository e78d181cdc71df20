/*
 * Opens a stock's detail pages against the stub server and checks the figures they show. The first
 * test checks the F10 web page's URL and content for two stocks. The second checks the tick list,
 * the volume by price, the finance figures with the P/E, and the customer's service validity.
 * Stocks are opened through DetailPages.openStock rather than the search, and each test stops its
 * stub in finally.
 */
package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.ui.DetailPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TickAndFinanceTablesTest {

	private static String screen(MainActivity activity) {
		return StartRun.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void f10PageShowsTheChosenStocksFigures() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.login(activity);
			// Each entry gives the code, the name and the earnings line the F10 page must hold for
			// that stock.
			for (String[] s : new String[][] { { "600000", "浦发银行", "每股收益：1.28元" }, { "600036", "招商银行", "每股收益：5.36元" } }) {
				DetailPages.openStock(activity, s[0], s[1], 17);
				StartRun.step(activity, "1946");
				assertEquals(1946, StartRun.pageId(activity));
				// The page the web view loads: tztf10url with the stock's code, answered from finance.txt.
				String url = Shadows.shadowOf(DetailPages.find(activity, WebView.class)).getLastLoadedUrl();
				assertTrue(url, url.endsWith("code=" + s[0]));
				String page;
				// Robolectric's WebView records the URL without loading it, so the test fetches
				// the URL from the stub itself and reads the body as UTF-8.
				try (java.io.InputStream in = new URL(url).openStream()) {
					page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				// The page must name the stock as its name, a space, then its code.
				assertTrue(page, page.contains(s[1] + " " + s[0]) && page.contains(s[2]));
			}
		} finally {
			stub.stop();
		}
	}

	@Test
	public void ticksPricesFinanceAndValidityShowTheStubsFigures() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.login(activity);
			DetailPages.openStock(activity, "600000", "浦发银行", 17);
			// 明细 (1020, 44): the newest 50 of the day's 241 ticks, from 14:11 (second 7) on.
			StartRun.step(activity, "tap:明细");
			String s = screen(activity);
			assertTrue(s, s.contains("14:11:07"));
			// 分价 (1024, 35): volume by price, the day's high first.
			StartRun.step(activity, "tap:分价");
			assertTrue(screen(activity).contains("10.68"));
			// 财务 (1025, 37): finance.txt's figures and the P/E at the close (10.57 / 1.28).
			DetailPages.open(activity, 1025);
			s = screen(activity);
			// 10.57 / 1.28 = 8.2578…, shown rounded to two places as 8.26.
			assertTrue(s, s.contains("每股收益：1.28元") && s.contains("市盈率：8.26"));
			// 有效期查询 (1284, 10125): the customer's services from services.txt.
			DetailPages.open(activity, 1284);
			s = screen(activity);
			assertTrue(s, s.contains("十档行情") && s.contains("至2027-12-31"));
		} finally {
			stub.stop();
		}
	}
}
