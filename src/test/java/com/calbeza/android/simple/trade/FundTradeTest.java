package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.Map;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.TableForm;
import com.calbeza.android.simple.ui.FunctionGridForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FundCommands;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FundTradeTest {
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

	private Map<String, String> holding(String code) {
		for (Map<String, String> a : stub.data().table("fundaccounts"))
			if (a.get("customer").equals("100001") && a.get("code").equals(code))
				return a;
		return null;
	}

	/** 2502: the code loads the fund (145) and the cash (132); the confirmed purchase (139) pays cash for shares at the net value. */
	@Test
	public void purchasePaysCashForSharesAtTheNetValue() throws Exception {
		steps("2502,type:1:110022,wait:1");
		assertTrue(screen().contains("消费行业混合"));
		assertTrue(screen().contains("200000.00"));
		steps("type:2:1000,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("确认份额289.35份"));
		assertEquals("199000.00", stub.data().find("customers", "customer", "100001").get("cash"));
		assertEquals("1289.35", holding("110022").get("shares"));
	}

	/** 2503: a redemption above the shares held is refused; within them it sells at the net value into cash. */
	@Test
	public void redeemSellsHeldSharesOnly() throws Exception {
		steps("2503,type:1:110022,wait:1,type:2:2000,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("可用份额不足"));
		closeDialog();
		steps("type:2:100,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("到帐345.60元"));
		assertEquals("900.00", holding("110022").get("shares"));
		assertEquals("200345.60", stub.data().find("customers", "customer", "100001").get("cash"));
	}

	/** 2501: a fund whose company holds no fund account of the customer is refused until the account is opened. */
	@Test
	public void subscriptionNeedsTheCompanysFundAccount() throws Exception {
		steps("2501,type:1:161725,wait:1,type:2:500,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("尚未在示例二号基金开立基金帐户"));
		assertEquals("200000.00", stub.data().find("customers", "customer", "100001").get("cash"));
	}

	private String[][] table() {
		Object page = StartRun.viewGroup(activity).findFormView(null);
		return (page instanceof HqMenuBar ? ((HqMenuBar) page).contentView : (TableForm) page).pageModel.cellValues;
	}

	/** 2525 net values (145), 2526 fund companies (154) and 2528 fund accounts (149): EntrustPage lists from the stub's funds and the customer's accounts. */
	@Test
	public void fundListsShowNetValuesCompaniesAndAccounts() throws Exception {
		steps("2525");
		assertEquals("3.4560", table()[1][4]);
		assertEquals(5, table().length);
		steps("2526");
		assertEquals("已开户", table()[1][2]);
		assertEquals("未开户", table()[2][2]);
		steps("2528");
		assertEquals("F0100001", table()[1][2]);
		assertEquals(3, table().length);
	}

	/** 2603 (616): the funds open for fixed investment; 2607 (553): the customer's plans, none yet. */
	@Test
	public void fixedInvestmentListsTheOpenFundsAndThePlans() throws Exception {
		steps("2603");
		assertEquals("110022", table()[1][2]);
		steps("2607");
		assertEquals(1, table().length);
	}

	/** 2519: the order's detail (2115) 撤单 returns to the list, whose confirmation sends 141; the stub moves cash and shares back. */
	@Test
	public void cancelFromTheOrderListReturnsTheCash() throws Exception {
		steps("2502,type:1:110022,wait:1,type:2:1000,tap:确定,tap:确定,wait:1");
		closeDialog();
		steps("2519");
		assertEquals("可撤", table()[1][8]);
		steps("touch:100:98,tap:撤单");
		assertTrue(screen().contains("撤单确认信息"));
		steps("tap:确定,wait:1");
		assertEquals("已撤", FundCommands.state(stub.data()).orders.get(0).get("status"));
		assertEquals("200000.00", stub.data().find("customers", "customer", "100001").get("cash"));
		assertEquals("1000.00", holding("110022").get("shares"));
	}

	/** 2505 (150 holder account, 147) buys exchange-fund shares through the holder account; 2506 (148) redeems them. */
	@Test
	public void exchangePurchaseAndRedeemGoThroughTheHolderAccount() throws Exception {
		steps("2505,type:1:161725,wait:1,type:2:1000,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("场内申购委托已提交"));
		assertEquals("809.72", holding("161725").get("shares"));
		closeDialog();
		steps("2506,type:1:161725,wait:1,type:2:9.72,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("到帐12.00元"));
		assertEquals("800.00", holding("161725").get("shares"));
	}

	/** 4252 (523, 521) pays for ETF shares in cash; 4253 (524 stock list, 521) hands in a held constituent stock. */
	@Test
	public void etfSubscriptionPaysInCashOrInStock() throws Exception {
		steps("4253,type:1:510300,wait:1,tap:选择证券,wait:1,tap:600000 浦发银行 SHACCOUNT");
		assertTrue(screen().contains("5000"));
		closeDialog();
		steps("type:2:1000,tap:确定,tap:确定,wait:1");
		assertEquals("600000", FundCommands.state(stub.data()).subscriptions.get(0).get("stock"));
		assertEquals("4000", stub.data().find("positions", "code", "600000").get("quantity"));
		closeDialog();
		closeDialog();
		steps("4252,type:1:510300,wait:1,type:2:2000,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("现金认购委托已提交"));
		// A code typed after the result is a new query; no order goes out unconfirmed.
		steps("tap:确定,wait:1,type:1:510300,wait:1");
		assertEquals("198000.00", stub.data().find("customers", "customer", "100001").get("cash"));
		assertEquals(2, FundCommands.state(stub.data()).subscriptions.size());
	}

	/** 4254 (522): the subscription chosen in the list is cancelled from the footer's 查撤委托 (521 "S"), and the cash comes back. */
	@Test
	public void etfCancelOfTheChosenSubscriptionReturnsTheCash() throws Exception {
		steps("4252,type:1:510300,wait:1,type:2:2000,tap:确定,tap:确定,wait:1");
		closeDialog();
		steps("4252,type:1:510300,wait:1,type:2:3000,tap:确定,tap:确定,wait:1");
		closeDialog();
		steps("4254,touch:100:138,back,tap:查撤委托");
		assertTrue(screen().contains("数量:3000"));
		steps("tap:确定,wait:1");
		assertTrue(screen().contains("撤单成功"));
		assertEquals("已撤", FundCommands.state(stub.data()).subscriptions.get(1).get("status"));
		assertEquals("已报", FundCommands.state(stub.data()).subscriptions.get(0).get("status"));
		assertEquals("198000.00", stub.data().find("customers", "customer", "100001").get("cash"));
	}

	/** 2604 (616, 551) from a 2603 fund's 定投申请 stores a plan that 2607 (553) lists; its 修改 opens 2605, which changes the amount (615). */
	@Test
	public void fixedInvestmentPlanIsStoredListedAndChanged() throws Exception {
		steps("2603,touch:100:98,tap:定投申请,wait:1");
		assertTrue(screen().contains("消费行业混合"));
		steps("type:2:500,tap:确定,wait:1");
		assertTrue(screen().contains("定投申请已受理"));
		closeDialog();
		steps("2607");
		assertEquals("500", table()[1][7]);
		steps("touch:100:98,tap:修改,wait:1,type:2:800,tap:确定,wait:1");
		assertTrue(screen().contains("已修改"));
		closeDialog();
		steps("2607");
		assertEquals("800", table()[1][7]);
	}

	/** The fund grid's 基金开户 lists the companies (2526), whose 开户 (searchjjtradekaihu) opens 2527 with the chosen one; 153 opens the account, which 2528 lists and a purchase of its fund uses. */
	@Test
	public void accountOpenedFromTheCompanyListLetsItsFundBeBought() throws Exception {
		steps("2500");
		FunctionGridForm grid = (FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
		grid.pageModel.selectedIndex = 5; // 基金开户, as its row's touch sets it
		grid.handleItemAction();
		steps("wait:1,touch:100:178,tap:开户,wait:1");
		assertTrue(screen().contains("示例三号基金"));
		steps("tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("已在示例三号基金开立基金帐户F03100001"));
		closeDialog();
		steps("2528");
		assertEquals("F03100001", table()[3][2]);
		steps("2502,type:1:519674,wait:1,type:2:1000,tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("确认份额176.30份"));
	}

	/** 2506: the typed fund's shares (137) show in its 可用份额 row. */
	@Test
	public void exchangeRedeemShowsTheFundsShares() throws Exception {
		steps("2506,type:1:110022,wait:1");
		assertTrue(screen().contains("可用份额\n1000.00"));
	}

	private static Spinner spinner(View v) {
		if (v instanceof Spinner)
			return (Spinner) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (spinner(((ViewGroup) v).getChildAt(i)) != null)
				return spinner(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** 4160: a row's detail offers 分红设置 (fundfenhongdetail); the method chosen there (142) is what 4160 then lists. */
	@Test
	public void productDividendMethodIsSetFromItsDetail() throws Exception {
		steps("4160,touch:100:98,tap:分红设置,wait:1");
		spinner(activity.getWindow().getDecorView()).setSelection(1);
		steps("tap:确定,tap:确定,wait:1");
		assertTrue(screen().contains("分红方式已设为现金分红"));
		closeDialog();
		steps("4160");
		assertEquals("现金分红", table()[1][8]);
	}
}
