/*
 * Checks the stock search 1107 against the stub server. The first test checks the title the detail
 * page 1600 shows after a search opened from two different pages. The second checks the search's
 * matching by initials and by code prefix, its not-found message, and the row icon that adds a
 * stock to the self-selected list. Each test starts its own stub and stops it in finally, so a
 * failed assert still frees it.
 */
package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calbeza.R;
import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.ui.DetailPages;
import com.calbeza.android.simple.ui.QuoteListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.QuoteListCommands;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StockSearchTest {

	private static String screen(MainActivity activity) {
		return StartRun.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void theDetailPagesTitleShowsTheStockChosenWhereverTheSearchWasOpened() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			QuoteListTest.login(activity);
			// From the index list 1008 (its title 大盘指数 was kept), then from the home page (个股查询 was kept).
			for (String[] s : new String[][] { { "1008", "600000", "浦发银行" }, { "1000", "601318", "中国平安" } }) {
				StartRun.step(activity, s[0]);
				DetailPages.search(activity, s[1], s[2]);
				assertEquals(1600, StartRun.pageId(activity));
				String texts = screen(activity);
				// The title may show late, so the screen is polled for up to 40 × 100 ms before
				// the assert; the name and code are joined by two spaces.
				for (int i = 0; i < 40 && !texts.contains(s[2] + "  " + s[1]); i++) {
					StartRun.idle(100);
					texts = screen(activity);
				}
				assertTrue(texts, texts.contains(s[2] + "  " + s[1]) && !texts.contains("大盘指数") && !texts.contains("个股查询"));
			}
		} finally {
			stub.stop();
		}
	}

	@Test
	public void searchByInitialsOrCodeSaysWhenNothingIsFoundAndOpensTheChosenStock() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			QuoteListTest.login(activity);
			// Starts from an empty self-selected list, so the add below is what puts 600036 in it.
			MainConfig.getInstance().clearSelfStocks();
			StartRun.step(activity, "1107");
			QuoteListTest.closeDialogs();
			StartRun.step(activity, "type:1:zgpa");
			assertTrue(screen(activity), screen(activity).contains("601318\n中国平安"));
			QuoteListTest.closeDialogs();
			StartRun.step(activity, "type:1:xyz");
			assertTrue(QuoteListTest.dialogTexts().contains("没有找到与xyz相符的股票"));
			QuoteListTest.closeDialogs();
			StartRun.step(activity, "type:1:600");
			String texts = screen(activity);
			// The prefix 600 matches both 600000 and 600036 but not 601318.
			assertTrue(texts, texts.contains("600000\n浦发银行") && texts.contains("600036\n招商银行") && !texts.contains("601318"));
			// The row's icon adds the stock to the self-selected list, here and on the server (47).
			View row = ((StockQueryView) StartRun.viewGroup(activity).findFormView(null)).keyTable.getChildAt(1);
			row.findViewById(R.id.tzt_querystock_list_col3).performClick();
			StartRun.idle(1500);
			assertTrue(MainConfig.getInstance().isInStockList("600036"));
			assertTrue(QuoteListCommands.group(stub.data(), "13800000000", "0").contains("600036"));
			StartRun.step(activity, "tap:招商银行");
			assertEquals(1600, StartRun.pageId(activity));
			// Tapping the row opens 1600 with the code as the shared title.
			assertEquals("600036", FormBase.title);
		} finally {
			stub.stop();
		}
	}
}
