/*
 * Exercises the fund-portfolio pages for buying, redeeming and describing a portfolio, after a
 * phone login and the ordinary trade login for customer 100001. Each test walks the pages through
 * StartRun step strings. It then checks the screen text, including any dialog, and the stub's
 * customers and fundaccounts tables.
 */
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
		// The flag is static, so it is cleared to make the trade login on 2050 run in every test.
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

	/**
	 * Scans the stub's fundaccounts rows for customer 100001 and the given fund code. It returns
	 * the share count as stored text, or null when the customer holds no account for that fund.
	 */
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
		// Of the 10000 typed, 6000.00 goes to this fund, which is the split a 60% weight gives.
		assertTrue(screen().contains("白酒指数分级申购6000.00元"));
		assertEquals("190000.00", stub.data().find("customers", "customer", "100001").get("cash"));
		assertEquals("4858.30", shares("161725"));
		assertEquals("2157.41", shares("110022"));
		steps("tap:确定,wait:1"); // 2608 shown again asks for the cash left
		assertTrue(screen(), screen().contains("190000.00"));
	}

	/** 2609 组合赎回: the held funds of the portfolio (2614, 625); a row's amount edited, 提交 redeems it (623). */
	@Test
	public void portfolioRedemptionSellsTheEditedSharesOfEachHeldFund() throws Exception {
		steps("2609,wait:1");
		assertTrue(screen().contains("稳健配置组合"));
		steps("touch:100:183,type:1:500,tap:确定,tap:提交,wait:1");
		assertTrue(screen().contains("消费行业混合赎回500.00份"));
		// After 500 shares are redeemed, 500.00 remain in the account for 110022.
		assertEquals("500.00", shares("110022"));
		assertEquals("201728.00", stub.data().find("customers", "customer", "100001").get("cash"));
	}

	/** 2615 组合说明: the chosen portfolio's figures and overview; 成分基金 lists its funds with their weights (2613, 624). */
	@Test
	public void portfolioDescriptionShowsTheChosenPortfolioAndItsFunds() throws Exception {
		steps("2615,wait:1,touch:228:78,tap:成长精选组合,wait:1");
		assertTrue(screen().contains("积极型"));
		steps("tap:组合概况");
		assertTrue(screen().contains("创新成长混合70%"));
		steps("tap:关闭,tap:成分基金,wait:1");
		// The component-fund table lives in the content view of the HqMenuBar form. Row 0 is the
		// header, and the two weights, 70 and 30, add up to 100.
		String[][] table = ((HqMenuBar) StartRun.viewGroup(activity).findFormView(null)).contentView.pageModel.cellValues;
		assertEquals("519674", table[1][0]);
		assertEquals("70", table[1][2]);
		assertEquals("30", table[2][2]);
	}
}
