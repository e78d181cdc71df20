package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.base.QuoteData;
import com.calbeza.android.simple.flow.FlowPage;
import com.calbeza.android.simple.trade.QuotePanel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the frames of a page's scroll are drawn
public class IntradayChartTest {

	@Test
	public void indexStripOpensTheSwipeDetailWithTheDaysMinutes() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.closeDisclaimer(activity);
			// The strip's first cell (上证指数) opens 1600 as a list row does.
			DetailPages.find(activity, com.calbeza.android.simple.trade.QuoteTableView.class).getChildAt(0).performClick();
			StartRun.idle(2500);
			assertEquals(1600, StartRun.pageId(activity));
			assertNotNull(DetailPages.find(activity, FlowPage.class));
			QuoteChartView chart = DetailPages.find(activity, QuoteChartView.class);
			// 20109 answered the whole day: 09:30 and one point a minute to 15:00.
			assertEquals(241, chart.recordCount);
		} finally {
			stub.stop();
		}
	}

	@Test
	public void aSwipeOnThePhonesChartShowsTheKLine() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.login(activity);
			DetailPages.search(activity, "600036", "招商银行");
			TechChartView before = DetailPages.find(activity, TechChartView.class);
			assertTrue(before == null || before.recordCount == 0);
			// A swipe to the left across the intraday chart: its touch went to the pad's group on a phone too.
			StartRun.drag(activity, 280, 300, 40, 300);
			// 1601: the day K-line, 64 answered with the stub's six day bars.
			for (int i = 0; i < 50 && DetailPages.find(activity, TechChartView.class).recordCount == 0; i++)
				StartRun.idle(200);
			assertEquals(6, DetailPages.find(activity, TechChartView.class).recordCount);
			// Its quote strip shows the stock from the quote record that ends 64's reply.
			Field shown = StockQuoteForm.class.getDeclaredField("stock");
			shown.setAccessible(true);
			assertEquals("招商银行", ((QuoteData) shown.get(QuotePanel.quoteView)).getStockName());
		} finally {
			stub.stop();
		}
	}
}
