/*
 * Checks that the K-line chart's auto refresh for 万科Ａ keeps six bars. The chart is opened on page
 * 1004, onVisible(true) starts a refresh, and after about two seconds the count must still be six,
 * so the newest bar was rewritten in place.
 */
package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KLineRefreshTest {

	@Test
	public void aRefreshRewritesTheNewestBarInsteadOfAddingOne() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.closeDisclaimer(activity);
			DetailPages.openStock(activity, "000002", "万科Ａ", 33);
			StartRun.step(activity, "1004");
			TechChartView chart = DetailPages.find(activity, TechChartView.class);
			assertEquals(6, chart.recordCount);
			// The auto refresh asks for the newest bar only; its date matches the last stored bar.
			chart.onVisible(true);
			StartRun.idle(2000);
			assertEquals(6, chart.recordCount);
		} finally {
			stub.stop();
		}
	}
}
