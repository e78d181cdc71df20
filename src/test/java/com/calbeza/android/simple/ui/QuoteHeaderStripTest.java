/*
 * Robolectric tests of the quote strip on a stock's minute-chart page (1600). They log in through
 * QuoteListTest.login, open stocks by search and read the strip's private stock field by
 * reflection. They compare its texts with prices the stub computes, then tap its add/delete icon.
 * Each add or delete is checked both in MainConfig and in the stub's group 0 for the test phone
 * number. tapAddDelete has to call doWork and draw first, because the icon's rectangle is only
 * known after a draw.
 */
package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.QuoteData;
import com.calbeza.android.simple.trade.TrendPage;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;
import stubserver.QuoteListCommands;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteHeaderStripTest {

	/** Draws the strip, then taps the add/delete icon it drew. */
	private static void tapAddDelete(StockQuoteForm strip) throws Exception {
		strip.doWork();
		strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
		// addDelRect is private, so reflection reads the rectangle the draw just set.
		Field f = StockQuoteForm.class.getDeclaredField("addDelRect");
		f.setAccessible(true);
		Bounds b = (Bounds) f.get(strip);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share one time and a point 4 px inside the rect's top-left corner, so
			// the pair lands on the icon.
			MotionEvent e = MotionEvent.obtain(t, t, action, b.left + 4, b.top + 4, 0);
			// onTouchEvent is called directly, not dispatched, so only the strip sees the pair.
			strip.onTouchEvent(e);
			e.recycle();
		}
		StartRun.idle(1500);
	}

	@Test
	public void stripShowsTheChosenStocksQuoteFromTheMinuteChartAndItsIconAddsItTo1001() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			QuoteListTest.login(activity);
			// The list is emptied first so each icon tap below adds its stock instead of toggling
			// it out.
			MainConfig.getInstance().clearSelfStocks();
			Field shown = StockQuoteForm.class.getDeclaredField("stock");
			shown.setAccessible(true);
			for (String[] s : new String[][] { { "600000", "浦发银行" }, { "601318", "中国平安" } }) {
				DetailPages.search(activity, s[0], s[1]);
				assertEquals(1600, StartRun.pageId(activity));
				StockQuoteForm strip = TrendPage.quoteBar;
				// The strip draws the quote record that ends the minute chart's reply (20109).
				Data.Quote q = stub.data().quote(s[0]);
				// Polls up to 40 times at 100 ms, about 4 s, until the strip shows the searched
				// name, since the chart's reply arrives later.
				for (int i = 0; i < 40 && !s[1].equals(((QuoteData) shown.get(strip)).getStockName()); i++)
					StartRun.idle(100);
				QuoteData drawn = (QuoteData) shown.get(strip);
				assertEquals(s[1], drawn.getStockName());
				// Texts are compared as the stub formats them; with last 10.57, sell one is
				// price(10.58) and buy one price(10.56).
				assertEquals(q.price(q.last), drawn.getPriceText());
				assertEquals(q.price(q.change()), drawn.getChangeText());
				assertEquals(q.price(q.last + 0.01), drawn.getSellPriceText());
				assertEquals(q.price(q.last - 0.01), drawn.getBuyPriceText());
				tapAddDelete(strip);
				// The stub's group 0 for the test phone must now hold the code, so the add reached
				// the server.
				assertTrue(QuoteListCommands.group(stub.data(), "13800000000", "0").contains(s[0]));
			}
			StartRun.step(activity, "1001");
			String[][] rows = QuoteListTest.list(activity.getWindow().getDecorView()).pageModel.cellValues;
			String codes = "";
			// Row 0 is the header and is skipped; the code is each row's last column, and a comma
			// ends each code.
			for (int r = 1; r < rows.length; r++)
				codes += rows[r][rows[r].length - 1] + ",";
			assertTrue(codes, codes.contains("600000,") && codes.contains("601318,"));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void stripAddsAndDeletesTheShownStockAndShowsItsQuoteFrom47() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			QuoteListTest.login(activity);
			StartRun.step(activity, "1107");
			QuoteListTest.closeDialogs();
			// The steps type the code and tap the matching name, which opens the stock's minute
			// chart.
			for (String s : "type:1:600036,tap:招商银行".split(","))
				StartRun.step(activity, s);
			assertEquals(1600, StartRun.pageId(activity));
			StockQuoteForm strip = TrendPage.quoteBar;
			// The icon toggles: this tap adds the stock, and the second tap below deletes it
			// again.
			tapAddDelete(strip);
			assertTrue(MainConfig.getInstance().isInStockList("600036"));
			assertTrue(QuoteListCommands.group(stub.data(), "13800000000", "0").contains("600036"));
			// The reply to 47 is the stock's quote, computed from its day bars.
			Data.Quote q = stub.data().quote("600036");
			// After the add, MainConfig.quoteData holds the stock's quote.
			assertEquals("招商银行", MainConfig.getInstance().quoteData.getStockName());
			assertEquals(q.price(q.last), MainConfig.getInstance().quoteData.getPriceText());
			tapAddDelete(strip);
			assertFalse(MainConfig.getInstance().isInStockList("600036"));
			assertFalse(QuoteListCommands.group(stub.data(), "13800000000", "0").contains("600036"));
		} finally {
			stub.stop();
		}
	}
}
