package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteBoardTest {

	private static void tap(FundPanel panel, long downTime) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(downTime, downTime, action, 40, 20, 0);
			panel.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void boardDepthQueueAndBigOrdersComeFromTheStubsBook() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			DetailPages.login(activity);
			DetailPages.openStock(activity, "600000", "浦发银行", 17);
			// 1002: the quote record of 43, prices in thousandths: last 10.57, bid one a tick below.
			StartRun.step(activity, "1002");
			QuoteDetailView board = DetailPages.find(activity, QuoteDetailView.class);
			assertEquals(10570, board.quoteValues[4]);
			assertEquals(10560, board.quoteValues[7]);
			assertEquals(10580, board.quoteValues[13]);
			// 1251: the ten-level board.
			StartRun.step(activity, "1251");
			FundPanel depth = DetailPages.find(activity, FundPanel.class);
			assertTrue(depth.extendedMode);
			// 1250: the queue of orders at bid one, at most 9 of them.
			DetailPages.open(activity, 1250);
			FundPanel queue = DetailPages.find(activity, FundPanel.class);
			assertEquals(10560, queue.quoteValues[0]);
			assertTrue(queue.quoteValues[1] >= 3 && queue.quoteValues[1] <= 9);
			// 1252: money in and out by order size, two halves of six rows side by side.
			DetailPages.open(activity, 1252);
			assertEquals(6, DetailPages.find(activity, FundPanel.class).pageModel.rowCount);
			// A double tap on the sell levels of the ten-level board opens buy (2103, or its trade login gate).
			StartRun.step(activity, "1251");
			depth = DetailPages.find(activity, FundPanel.class);
			// Drawing lays out the tap regions.
			depth.draw(new Canvas(Bitmap.createBitmap(depth.getWidth(), depth.getHeight(), Bitmap.Config.ARGB_8888)));
			long now = SystemClock.uptimeMillis();
			tap(depth, now);
			tap(depth, now + 200);
			StartRun.idle(2500);
			assertTrue("page " + StartRun.pageId(activity), StartRun.pageId(activity) == 2103 || StartRun.pageId(activity) == 2050);
		} finally {
			stub.stop();
		}
	}
}
