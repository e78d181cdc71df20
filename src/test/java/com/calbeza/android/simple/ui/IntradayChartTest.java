package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.flow.FlowPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the frames of the page's scroll are drawn
	public void aSwipeOnThePhonesChartShowsTheKLine() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.closeDisclaimer(activity);
			DetailPages.openStock(activity, "600036", "招商银行", 17);
			TechChartView before = DetailPages.find(activity, TechChartView.class);
			assertTrue(before == null || before.recordCount == 0);
			// A swipe to the left on the intraday chart: its touch went to the pad's group on a phone too.
			QuoteChartView chart = DetailPages.find(activity, QuoteChartView.class);
			int[] xy = new int[2];
			chart.getLocationOnScreen(xy);
			StartRun.drag(activity, xy[0] + chart.getWidth() - 20, xy[1] + chart.getHeight() / 2, xy[0] + 20, xy[1] + chart.getHeight() / 2);
			StartRun.idle(2500);
			// 1601: the day K-line, 64 answered with the stub's six day bars.
			assertEquals(6, DetailPages.find(activity, TechChartView.class).recordCount);
		} finally {
			stub.stop();
		}
	}
}
