package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.flow.FlowPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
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
}
