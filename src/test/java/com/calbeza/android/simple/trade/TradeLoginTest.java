package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.ui.FunctionGridForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void phoneLogin() throws Exception {
		MainConfig.isTradeLoggedIn = false;
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		// The disclaimer shows at the first start of the JVM only; the phone login holds for later tests.
		closeDialog();
		if (!MainConfig.isLoggedIn)
			for (String s : "type:1:13800000000,tap:立即登陆,wait:3".split(","))
				StartRun.step(activity, s);
		closeDialog();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	private void closeDialog() {
		Dialog d = StartRun.dialog();
		if (d != null)
			d.dismiss();
	}

	/** Opens 2106 logged out: the gate shows the trade login (2050), and after login the page asked for. */
	private void tradeLogin(String password) throws Exception {
		StartRun.step(activity, "2106");
		assertEquals(2050, StartRun.pageId(activity));
		// A late reply of the home page may still show its dialog.
		closeDialog();
		StartRun.type(activity, 1, "100001");
		StartRun.type(activity, 2, password);
		StartRun.tap(activity, "登录");
		StartRun.idle(1500);
	}

	@Test
	public void loginThroughTheGateOpensThePageAskedForWithTheAccountFilled() throws Exception {
		tradeLogin("123456");
		assertTrue(MainConfig.isTradeLoggedIn);
		assertEquals(2106, StartRun.pageId(activity));
		// From the 201 reply (office) and the 100 reply (tag, holder accounts, token).
		assertEquals("0101", MainConfig.tradeAccountA.branchNo);
		assertEquals("100001", MainConfig.tradeAccountA.customerNo);
		assertEquals("100001", MainConfig.tradeAccountA.fundAccount);
		assertEquals("ZJACCOUNT", MainConfig.tradeAccountA.accountType);
		assertTrue(MainConfig.tradeAccountA.sessionId.startsWith("J"));
		assertEquals("A123456789", MainConfig.getInstance().tradeSubNames[0]);
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		tradeLogin("111111");
		assertFalse(MainConfig.isTradeLoggedIn);
		assertEquals(2050, StartRun.pageId(activity));
		String shown = StartRun.texts(StartRun.dialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("交易密码错误"));
	}

	@Test
	public void logoutFromTheTradeGridSendsTheNextTradePageToTheLoginAgain() throws Exception {
		tradeLogin("123456");
		// The trade grid's items come from the setting gridtrade: here just its logout item.
		String grid = MainConfig.getSystemSetting().values.put("gridtrade", "退出交易,2128,0,0|");
		try {
			StartRun.step(activity, "2101");
			// The grid draws its items on a canvas: item 1 picked as a touch on it picks it.
			FunctionGridForm form = (FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
			form.pageModel.selectedIndex = 1;
			form.handleItemAction();
			StartRun.idle(500);
		} finally {
			MainConfig.getSystemSetting().values.put("gridtrade", grid);
		}
		assertFalse(MainConfig.isTradeLoggedIn);
		String shown = StartRun.texts(StartRun.dialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("交易账号已登出"));
		closeDialog();
		StartRun.step(activity, "2106");
		assertEquals(2050, StartRun.pageId(activity));
	}

	@Test
	public void addAccountChecksItAtTheServerThenOffersTheLogin() throws Exception {
		StartRun.step(activity, "2051");
		closeDialog();
		// Broker list (200), then the first broker's offices and account types (201).
		String shown = StartRun.texts(activity.getWindow().getDecorView());
		assertTrue(shown, shown.contains("示例证券") && shown.contains("总部营业部") && shown.contains("资金账号"));
		StartRun.type(activity, 1, "100001");
		StartRun.type(activity, 2, "123456");
		// The form's confirm action (208).
		((AddAccountView) StartRun.viewGroup(activity).findFormView(null)).handleAction(new FormItem("", "1104", null, 0));
		StartRun.idle(1500);
		shown = StartRun.texts(StartRun.dialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("交易帐号100001已添加"));
		StartRun.tap(activity, "确定");
		StartRun.idle(1500);
		// The trade login opens as a popup over the form.
		assertEquals(2050, MainConfig.getInstance().popupType);
		assertTrue(MainConfig.getInstance().popupWindow.isShowing());
	}
}
