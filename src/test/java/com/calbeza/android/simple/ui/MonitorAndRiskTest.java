/*
 * Robolectric tests of the market monitor and market risk pages against StubServer. Each test logs
 * in and opens 浦发银行 so a stock is current, opens a page id through DetailPages.open, and compares
 * the form's pageModel with the stub's data.
 */
package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorAndRiskTest {

	@Test
	public void monitorListsComeFromTheStubsStocks() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.login(activity);
			DetailPages.openStock(activity, "600000", "浦发银行", 17);
			// 全盘监控 (1247, 20117): every stock of the stub that is not an index, highest change first, header kept.
			DetailPages.open(activity, 1247);
			String[][] rows = DetailPages.find(activity, StockMonitorForm.class).pageModel.cellValues;
			// The expected count is one header row plus each stub stock whose type is neither 16
			// nor 32.
			assertEquals(1 + stub.data().table("stocks").stream().filter(s -> !s.get("type").matches("16|32")).count(), rows.length);
			// Starting at 2 compares each pair of neighbouring data rows and leaves out header row
			// 0; the % is stripped so, for example, 1.25% >= -0.40% parses as numbers.
			for (int i = 2; i < rows.length; i++)
				assertTrue(Double.parseDouble(rows[i - 1][2].replace("%", "")) >= Double.parseDouble(rows[i][2].replace("%", "")));
			// 资金流向 (1254, 20118): eight half hours of the stock's day.
			DetailPages.open(activity, 1254);
			rows = DetailPages.find(activity, StockMonitorForm.class).pageModel.cellValues;
			// Row 0 is the header, so rows 1 through 8 hold the eight periods.
			assertEquals("09:30-10:00", rows[1][0]);
			assertEquals("14:30-15:00", rows[8][0]);
		} finally {
			stub.stop();
		}
	}

	@Test
	public void marketRiskRatesTheIndexInItsRange() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.login(activity);
			DetailPages.openStock(activity, "600000", "浦发银行", 17);
			DetailPages.open(activity, 1540);
			MarketRiskForm risk = DetailPages.find(activity, MarketRiskForm.class);
			// 上证指数 3422.47 in 3360.15..3431.65: 13% below the high, the high-risk band.
			assertEquals(13, risk.pageModel.startPos);
			// The content text goes in as the message, so a failure shows what the page said.
			assertTrue(risk.content2, risk.content2.contains("建议仓位空仓"));
		} finally {
			stub.stop();
		}
	}
}
