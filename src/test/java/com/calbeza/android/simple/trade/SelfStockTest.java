package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.R;
import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.ui.QuoteListTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.QuoteListCommands;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelfStockTest {

	private static List<String> local() {
		return MainConfig.selfStockList;
	}

	private static void drag(DragListView list, float x, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		for (Object[] e : new Object[][] { { MotionEvent.ACTION_DOWN, fromY }, { MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, (Integer) e[0], x, (Float) e[1], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	@Test
	public void downloadDeleteReorderAndUploadKeepServerAndStoredListInStep() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			QuoteListTest.login(activity);
			StartRun.step(activity, "1518");
			SelfStockView view = (SelfStockView) StartRun.viewGroup(activity).findFormView(null);
			// 下载 replaces the local list with the customer's list on the server (89).
			QuoteListTest.closeDialogs();
			for (String s : "tap:下载,tap:确定".split(","))
				StartRun.step(activity, s);
			assertEquals(Arrays.asList("600036", "000002"), local());
			assertEquals(2, view.listView.getCount());
			// Dragging the second row by its handle above the first reorders the stored list.
			View second = view.listView.getChildAt(1), handle = second.findViewById(R.id.tzt_move_userstock_icon);
			drag(view.listView, handle.getLeft() + 1, second.getTop() + 2, 1);
			StartRun.idle(500);
			assertEquals(Arrays.asList("000002", "600036"), local());
			// 上传 replaces the server's list with the local one (41).
			QuoteListTest.closeDialogs();
			for (String s : "tap:上传,tap:确定".split(","))
				StartRun.step(activity, s);
			assertEquals(Arrays.asList("000002", "600036"), QuoteListCommands.group(stub.data(), "13800000000", "0"));
			// The row's delete icon hands its item to the page, which removes the stock (and tells the server, 47).
			QuoteListTest.closeDialogs();
			for (int i = 0; i < 25 && view.loading; i++)
				StartRun.idle(200);
			view.onItemChanged((ListItem) view.adapter.getItem(1));
			StartRun.idle(1500);
			assertEquals(Arrays.asList("000002"), local());
			// The stored list survives a restart of the app.
			MainConfig.selfStockList = new Vector<>();
			MainConfig.getInstance().loadSelfStocks();
			assertEquals(Arrays.asList("000002"), local());
			// 合并 merges the local list into the server's (47), then offers the merged list for download.
			QuoteListCommands.group(stub.data(), "13800000000", "0").add("600000");
			QuoteListTest.closeDialogs();
			for (String s : "tap:合并,tap:确定,tap:确定".split(","))
				StartRun.step(activity, s);
			List<String> server = QuoteListCommands.group(stub.data(), "13800000000", "0");
			assertTrue(server.contains("600000") && server.contains("000002"));
			assertEquals(new HashSet<>(server), new HashSet<>(local()));
			// 1517 clears the list locally; the page is rebuilt at the same size each time.
			int bottom = view.layoutMetrics.bottom;
			for (int i = 0; i < 2; i++)
				view.handleAction(new FormItem(null, "1517", null, 0));
			assertEquals(bottom, view.layoutMetrics.bottom);
			assertEquals(0, view.listView.getCount());
		} finally {
			stub.stop();
		}
	}
}
