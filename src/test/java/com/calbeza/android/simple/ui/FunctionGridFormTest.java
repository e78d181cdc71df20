/*
 * Robolectric tests that drive the app against a local StubServer through its function grids. Each
 * test reaches the home screen with home(), then opens a grid by tapping or builds one directly,
 * and checks item titles, the page an item opens and the dial, reactivate and help items.
 * startStub clears the static login fields of MainConfig before each test so each one starts
 * logged out, and stopStub stops the server and waits for its port to free. touchItem draws the
 * grid before it touches, because row positions are only placed by a draw.
 */
package com.calbeza.android.simple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.ItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FunctionGridFormTest {
	/**
	 * One server per test: startStub creates and starts it, and stopStub stops it.
	 */
	private StubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = new StubServer();
		stub.start();
		// These are static fields, so they are reset here; one test later sets them directly to
		// skip the login pages.
		MainConfig.isLoggedIn = false;
		MainConfig.mobileCode = "";
		MainConfig.checkKey = "";
	}

	@After
	public void stopStub() throws InterruptedException {
		stub.stop();
		// A closed listener frees its port once its accept thread has woken up.
		Thread.sleep(200);
	}

	/**
	 * When launch leaves a dialog up, its 确定 button is tapped so the home screen receives the taps
	 * that follow.
	 */
	private static MainActivity home() throws InterruptedException {
		MainActivity activity = StartRun.start();
		if (StartRun.dialog() != null)
			StartRun.step(activity, "tap:确定");
		return activity;
	}

	/** A finger on the n-th row (1-based) of the grid's text list, once drawn (drawing places the rows). */
	private static void touchItem(MainActivity activity, FunctionGridForm grid, int n) throws InterruptedException {
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] xy = new int[2];
		grid.getLocationOnScreen(xy);
		// The touch lands 50 px in from the grid's left edge and in the middle of row n; if
		// getRowHeight() returned 40 and n were 3, y would be the grid's top + 80 + 20.
		StartRun.touch(activity, xy[0] + 50, xy[1] + FormBase.getRowHeight() * (n - 1) + FormBase.getRowHeight() / 2);
		// Lets the app run for 1500 ms so the page change started by the touch has settled before
		// the caller asserts.
		StartRun.idle(1500);
	}

	private static String title(FunctionGridForm grid, int n) {
		// n - 1 turns the 1-based row into the list index; asking for a row past the end throws.
		return ((ItemData) grid.items.items.elementAt(n - 1)).title;
	}

	@Test
	public void theHomeTradeItemOpensItsGridAndAGridItemOpensThePageItNames() throws Exception {
		MainActivity activity = home();
		StartRun.step(activity, "tap:交易");
		assertEquals(1287, StartRun.pageId(activity));
		// findFormView(null) is expected to return the form on screen, which must be the grid for
		// the cast to hold.
		FunctionGridForm grid = (FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
		assertEquals("股票交易", title(grid, 1));
		assertEquals("融资融券", title(grid, 2));
		touchItem(activity, grid, 1);
		// 2101 waits behind the phone login, which holds it back.
		assertEquals(2001, StartRun.pageId(activity));
		assertEquals(2101, MainConfig.getResultCode());
	}

	@Test
	public void eachFunctionGridShowsTheItemsOfItsSetting() throws Exception {
		MainActivity activity = home();
		ViewGroupBase group = StartRun.viewGroup(activity);
		// All three login flags are set so every grid is built as for a user logged in to quotes,
		// trade and credit.
		MainConfig.isLoggedIn = MainConfig.isTradeLoggedIn = MainConfig.isCreditLoggedIn = true;
		for (int id : new int[] { 1287, 1522, 2101, 2102, 2118, 2129, 2134, 2500, 2600, 3011, 3515, 4000, 4019, 4045,
				4046, 4047, 4048, 4101, 4151, 4201, 4251 }) {
			FunctionGridForm grid = (FunctionGridForm) group.navigator.createPage(activity, group, id,
					new Bounds(0, 0, 480, 600), true, false);
			// doWork fills items from the grid's setting; each grid must then hold more than two
			// items, each with x of at least 1000 and a non-empty title.
			grid.doWork();
			assertTrue("grid " + id, grid.items.items.size() > 2);
			for (Object item : grid.items.items)
				assertTrue("grid " + id, ((ItemData) item).x >= 1000 && !((ItemData) item).title.isEmpty());
		}
	}

	@Test
	public void theSpecialItemsDialReactivateAndAskTheServerForHelp() throws Exception {
		MainActivity activity = home();
		StartRun.step(activity, "tap:交易");
		FunctionGridForm grid = (FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
		assertEquals("客服电话", title(grid, 4));
		touchItem(activity, grid, 4);
		// The dialog's text carries the number, so the 客服电话 item is checked without placing a
		// call; 取消 then closes it.
		assertTrue(StartRun.texts(StartRun.dialog().getWindow().getDecorView()).contains("确定拨打电话:000-00000001?"));
		StartRun.step(activity, "tap:取消");

		// Logging in with a mobile code gives the reactivate item state to clear.
		MainConfig.isLoggedIn = true;
		MainConfig.mobileCode = "13800000000";
		assertEquals("重新激活", title(grid, 5));
		touchItem(activity, grid, 5);
		// Reactivation clears both the login flag and the mobile code, then sends the app to page
		// 2001.
		assertFalse(MainConfig.isLoggedIn);
		assertEquals("", MainConfig.mobileCode);
		assertEquals(2001, StartRun.pageId(activity));

		// On the main grid, 1048 asks the server for the help text (10116) and shows it.
		new FunctionGridForm(activity, StartRun.viewGroup(activity), 1000, new Bounds(0, 0, 480, 600)).notifyState(1048, true);
		StartRun.idle(1500);
		assertTrue(StartRun.texts(StartRun.dialog().getWindow().getDecorView()).contains("点击图标进入对应功能"));
	}
}
