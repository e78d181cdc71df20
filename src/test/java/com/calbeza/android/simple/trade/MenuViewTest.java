package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {
	private StubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = new StubServer();
		stub.start();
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

	private static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger on the menu row showing text. */
	static void touchRow(MainActivity activity, String text) throws InterruptedException {
		TextView row = find(activity.getWindow().getDecorView(), text);
		int[] xy = new int[2];
		row.getLocationOnScreen(xy);
		StartRun.touch(activity, xy[0] + row.getWidth() / 2, xy[1] + row.getHeight() / 2);
		StartRun.idle(1000);
	}

	private static String screen(MainActivity activity) {
		return StartRun.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void theFooterMarketMenuShowsTheServerMenuAndAnItemOpensItsList() throws Exception {
		MainActivity activity = PhoneLoginTest.home();
		((View) find(StartRun.viewGroup(activity).footerView, "行情").getParent()).performClick();
		StartRun.idle(1500);
		assertEquals(1206, StartRun.pageId(activity));
		assertTrue(screen(activity).contains("沪深排行") && screen(activity).contains("黄金价格"));
		assertFalse(screen(activity).contains("上证A股涨幅"));
		touchRow(activity, "沪深排行");
		assertTrue(screen(activity).contains("上证A股涨幅"));
		touchRow(activity, "上证A股涨幅");
		assertEquals(1505, StartRun.pageId(activity));
		// The list page takes the menu's list command.
		assertEquals(20191, ((HqMenuBar) StartRun.viewGroup(activity).findFormView(null)).contentView.sortType);
	}

	@Test
	public void aMenuItemWithTheListCommand20196OpensPage1208() throws Exception {
		MainActivity activity = PhoneLoginTest.home();
		StartRun.step(activity, "1206");
		touchRow(activity, "外盘行情");
		touchRow(activity, "全球指数");
		assertEquals(1208, StartRun.pageId(activity));
	}

	@Test
	public void theGroupMenuAndTheUnifiedMenuWorkOnThePhone() throws Exception {
		MainActivity activity = PhoneLoginTest.home();
		// 1194 opens on its group row, which has a placeholder row before it.
		StartRun.step(activity, "1194");
		assertEquals(1194, StartRun.pageId(activity));
		StartRun.step(activity, "1209");
		touchRow(activity, "沪深行情");
		assertEquals(1009, StartRun.pageId(activity));
	}

	@Test
	public void reactivationInTheServiceMenuLogsThePhoneOutAndAsksForItAgain() throws Exception {
		MainActivity activity = PhoneLoginTest.home();
		PhoneLoginTest.login(activity);
		StartRun.step(activity, "1200");
		touchRow(activity, "重新激活");
		assertTrue(StartRun.texts(StartRun.dialog().getWindow().getDecorView()).contains("您确定要重新激活吗？"));
		StartRun.step(activity, "tap:确定");
		assertFalse(MainConfig.isLoggedIn);
		assertEquals("", MainConfig.mobileCode);
		MainConfig app = MainConfig.getInstance();
		assertTrue(app.popupWindow.isShowing());
		assertTrue(find(app.popupWindow.getContentView(), "立即登陆") != null);
	}

	@Test
	public void aboutInTheServiceMenuShowsTheVersion() throws Exception {
		MainActivity activity = PhoneLoginTest.home();
		StartRun.step(activity, "tap:设置");
		touchRow(activity, "版本信息");
		assertEquals(1019, StartRun.pageId(activity));
		assertTrue(screen(activity).contains("示例证券手机版") && screen(activity).contains("版本号"));
	}
}
