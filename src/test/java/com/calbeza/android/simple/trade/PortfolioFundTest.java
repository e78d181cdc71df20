package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.Map;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PortfolioFundTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void tradeLogin() throws Exception {
		MainConfig.isTradeLoggedIn = false;
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		closeDialog();
		if (!MainConfig.isLoggedIn)
			steps("type:1:13800000000,tap:立即登陆,wait:3");
		closeDialog();
		steps("2050");
		closeDialog();
		steps("type:1:100001,type:2:123456,tap:登录,wait:1");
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

	private void steps(String steps) throws Exception {
		for (String s : steps.split(","))
			StartRun.step(activity, s);
	}

	private String screen() {
		Dialog d = StartRun.dialog();
		return StartRun.texts(activity.getWindow().getDecorView()) + (d == null ? "" : StartRun.texts(d.getWindow().getDecorView()));
	}

	private String shares(String code) {
		for (Map<String, String> a : stub.data().table("fundaccounts"))
			if (a.get("customer").equals("100001") && a.get("code").equals(code))
				return a.get("shares");
		return null;
	}

	/**
	 * 2608 组合申购: the portfolio (25024) and its funds (612), the amount split by weight; 2612 opens
	 * the missing fund company account (620/621), 2610 lists the funds (624) and 提交 buys each (622).
	 */
	@Test
	public void portfolioPurchaseOpensTheMissingAccountAndBuysEachFundByWeight() throws Exception {
		steps("2608,wait:1");
		assertTrue(screen().contains("稳健配置组合"));
		steps("type:1:10000,tap:申购,wait:1");
		assertTrue(screen().contains("一键开户"));
		steps("tap:一键开户,wait:1,tap:提交,wait:1");
		assertTrue(screen().contains("白酒指数分级申购6000.00元"));
		assertEquals("190000.00", stub.data().find("customers", "customer", "100001").get("cash"));
		assertEquals("4858.30", shares("161725"));
		assertEquals("2157.41", shares("110022"));
	}
}
