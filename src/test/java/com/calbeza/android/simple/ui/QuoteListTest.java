package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.base.FormBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Data;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteListTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void login() throws Exception {
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		login(activity);
	}

	/** The README's steps: close the disclaimer and log in with the stub's customer (the app shows its phone login until then). */
	public static void login(MainActivity activity) throws Exception {
		if (StartRun.dialog() != null && StartRun.texts(StartRun.dialog().getWindow().getDecorView()).contains("确定"))
			StartRun.step(activity, "tap:确定");
		if (StartRun.texts(activity.getWindow().getDecorView()).contains("立即登陆"))
			for (String s : "type:1:13800000000,tap:立即登陆,wait:3".split(","))
				StartRun.step(activity, s);
		closeDialogs();
	}

	/** The texts of every dialog showing. */
	public static String dialogTexts() {
		StringBuilder sb = new StringBuilder();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				sb.append(StartRun.texts(d.getWindow().getDecorView()));
		return sb.toString();
	}

	/** Closes what dialogs show: a notice of the page after the login (another job's), or one of an earlier test's app still running. */
	public static void closeDialogs() {
		while (StartRun.dialog() != null)
			StartRun.dialog().dismiss();
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** The list page on screen (on the phone it sits inside an HqMenuBar). */
	static SelfStockPage list(View v) {
		if (v instanceof SelfStockPage)
			return (SelfStockPage) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SelfStockPage p = list(((ViewGroup) v).getChildAt(i));
				if (p != null)
					return p;
			}
		return null;
	}

	private SelfStockPage open(int pageId) throws Exception {
		StartRun.step(activity, Integer.toString(pageId));
		assertEquals(pageId, StartRun.pageId(activity));
		return list(activity.getWindow().getDecorView());
	}

	@Test
	public void rankingShowsTheStubsStocksSortedByATappedColumnAndARowOpensTheDetail() throws Exception {
		SelfStockPage page = open(1005);
		String[][] rows = page.pageModel.cellValues;
		// 综合排名: the A shares of stocks.txt, first by change rate ascending (sort column 0, order 0).
		assertEquals(6 + 1, rows.length);
		assertEquals("000002", rows[1][rows[1].length - 1]);
		Data.Quote wanke = stub.data().quote("000002");
		assertEquals(wanke.price(wanke.last), rows[1][1]);
		// A tap on the 幅度 header asks for the other direction: the biggest riser comes first.
		page.onTap(xOfColumn(page, "幅度"), 1);
		StartRun.idle(2000);
		rows = page.pageModel.cellValues;
		assertEquals("601318", rows[1][rows[1].length - 1]);
		// A tap on a row opens that stock's detail page.
		page.pageModel.startPos = 0;
		page.onRowChanged(23);
		StartRun.idle(3000);
		assertEquals(1600, StartRun.pageId(activity));
		assertEquals("601318", FormBase.title);
	}

	private static int xOfColumn(SelfStockPage page, String head) {
		int x = 0;
		for (int i = 0; i < page.pageModel.cellValues[0].length; i++) {
			if (page.pageModel.cellValues[0][i].equals(head))
				return x + page.columnWidths[i] / 2 - page.getScrollX();
			x += page.columnWidths[i];
		}
		throw new IllegalArgumentException(head);
	}

	@Test
	public void indexListComesFrom20198AndIsColouredByChange() throws Exception {
		SelfStockPage page = open(1008);
		String[][] rows = page.pageModel.cellValues;
		assertEquals(2 + 1, rows.length);
		int columns = rows[0].length;
		for (int r = 1; r < rows.length; r++) {
			Data.Quote q = stub.data().quote(rows[r][columns - 1]);
			int change = page.pageModel.columnWidths[r * columns + 2];
			// Red for a rise, green for a fall, in the price, change and rate cells.
			if (q.change() > 0)
				assertTrue(Color.red(change) > 200 && Color.green(change) == 0);
			else
				assertTrue(Color.green(change) > 200 && Color.red(change) == 0);
		}
	}

	@Test
	public void aMenuListSendsTheMenuActionAsItsCommand() throws Exception {
		// What a market menu row (20191 上证A股涨幅) sets before it opens 1505.
		AppUtil.setParam("PARAM_HQMENUACTION", "20191");
		AppUtil.setParam("PARAM_TITLE", "上证A股涨幅");
		SelfStockPage page = open(1505);
		String[][] rows = page.pageModel.cellValues;
		// The Shanghai A shares, biggest riser first (sort column 0, order 1).
		assertEquals(3 + 1, rows.length);
		assertEquals("601318", rows[1][rows[1].length - 1]);
		assertEquals("600036", rows[3][rows[3].length - 1]);
	}
}
