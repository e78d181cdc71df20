/*
 * Robolectric tests of the K-line chart on 浦发银行's detail page, served by StubServer. Each test
 * closes the disclaimer, opens the stock through DetailPages, switches to page 1004 and reads the
 * TechChartView's fields. The first test picks a period and then an indicator by calling
 * showPopupView and the menu's onItemChanged directly. The second draws the whole screen so the
 * chart's buttonRects are set, then touches the period button as a user would and taps a menu
 * item.
 */
package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.trade.TechPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the K-line menus' heights come from measured text
public class KLineChartTest {

	@Test
	public void dayBarsThenAPeriodOrIndicatorFromItsMenu() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.closeDisclaimer(activity);
			DetailPages.openStock(activity, "600000", "浦发银行", 17);
			StartRun.step(activity, "1004");
			TechChartView chart = DetailPages.find(activity, TechChartView.class);
			// 64 gave the stub's six day bars.
			assertEquals(0, chart.techType);
			assertEquals(6, chart.recordCount);
			// The period menu (1538) as the chart's button opens it; its 15分钟 item (10002).
			MainConfig.getInstance().showPopupView(1538, chart, new Bounds(0, 0, 100, 300), StartRun.viewGroup(activity));
			// A bare ListItem with only code set is enough, since the menu picks its action from
			// the code.
			ListItem item = new ListItem();
			item.code = "10002";
			((TechPanel) MainConfig.getInstance().popupWindow.getContentView()).onItemChanged(item);
			// The new period means a new request to the stub, so the test waits before reading
			// recordCount.
			StartRun.idle(2500);
			assertEquals(2, chart.techType);
			// Six days of 15-minute bars: 8 in the morning, 8 in the afternoon.
			assertEquals(6 * 16, chart.recordCount);
			// The indicator menu (1539): its MACD item (10104) selects indicator 4.
			MainConfig.getInstance().showPopupView(1539, chart, new Bounds(0, 0, 100, 300), StartRun.viewGroup(activity));
			item.code = "10104";
			((TechPanel) MainConfig.getInstance().popupWindow.getContentView()).onItemChanged(item);
			// pageIndex is asserted with no wait, so choosing an indicator takes effect inside
			// onItemChanged itself.
			assertEquals(4, chart.pageIndex);
		} finally {
			stub.stop();
		}
	}

	@Test
	public void thePeriodButtonOnThePhoneOpensItsMenu() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.closeDisclaimer(activity);
			DetailPages.openStock(activity, "600000", "浦发银行", 17);
			StartRun.step(activity, "1004");
			TechChartView chart = DetailPages.find(activity, TechChartView.class);
			View screen = activity.getWindow().getDecorView();
			// The screen is drawn into an off-screen bitmap so the chart computes its button
			// rectangles before one is read.
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
			// The drawn period button, touched on screen, shows the period menu; its 15分钟 redraws.
			Bounds button = chart.buttonRects[0];
			int[] xy = new int[2];
			chart.getLocationOnScreen(xy);
			// The touch is the button's centre in screen coordinates; with the chart at (0, 200)
			// and a 60x30 rect at (10, 5), this sends touch:40:220.
			StartRun.step(activity, "touch:" + (xy[0] + button.left + button.width() / 2) + ":" + (xy[1] + button.top + button.height() / 2));
			assertTrue(StartRun.texts(MainConfig.getInstance().popupWindow.getContentView()).contains("15分钟"));
			StartRun.step(activity, "tap:15分钟");
			// Tapping 15分钟 on screen gives the same 96 bars as the direct menu call in the first
			// test.
			assertEquals(6 * 16, chart.recordCount);
		} finally {
			stub.stop();
		}
	}
}
