/*
 * Drives the margin-trading pages end to end under Robolectric against a local StubServer, then
 * reads the stub's stored credit account for customer 100001 back to check each order, transfer
 * and repayment. Each test starts from the state tradeLogin leaves: the phone login if the start
 * did not already log in, then the ordinary trade login on 2050, whose remembered account the
 * credit login form reuses. creditLogin passes the gate on 4000 through the credit login page
 * 4020. Most tests then hand comma-separated step strings to StartRun.step and read the result
 * from dialog text, from the stub's tables, or from the cell values of the first EntrustPage in
 * the window.
 */
package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.ui.EntrustPage;
import com.calbeza.android.simple.ui.FunctionGridForm;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Margin trading from the credit login (4020) on: orders, queries, the credit gate and the session expiry. */
@RunWith(RobolectricTestRunner.class)
public class MarginTradeTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void tradeLogin() throws Exception {
		// The login flags are static, so they are cleared here. That way the gate and the trade
		// login run in every test, whatever an earlier test left set.
		MainConfig.isTradeLoggedIn = false;
		MainConfig.isCreditLoggedIn = false;
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		closeDialog();
		// The phone login runs only when the start has not already logged the app in. A dialog is
		// dismissed before and after it so that the typed steps reach the page beneath.
		if (!MainConfig.isLoggedIn)
			steps("type:1:13800000000,tap:立即登陆,wait:4");
		closeDialog();
		// The ordinary login remembers the account that the credit login form then shows.
		steps("2050");
		closeDialog();
		steps("type:1:100001,type:2:123456,tap:登录,wait:1");
		closeDialog();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	private void steps(String steps) throws Exception {
		for (String s : steps.split(","))
			StartRun.step(activity, s);
	}

	/**
	 * Dismisses whatever dialog StartRun reports as showing, and does nothing when none is.
	 */
	private void closeDialog() {
		Dialog d = StartRun.dialog();
		if (d != null)
			d.dismiss();
	}

	/**
	 * Returns the empty string when no dialog is showing, so the contains checks fail with a
	 * readable message instead of a null dereference.
	 */
	private String dialogText() {
		Dialog d = StartRun.dialog();
		return d == null ? "" : StartRun.texts(d.getWindow().getDecorView());
	}

	/** Opens the margin grid: the gate shows the credit login, which logs in with the remembered account. */
	private void creditLogin() throws Exception {
		// Entering 4000 without the credit login has to land on the credit login page 4020. Only
		// the password is typed, since the account comes from the trade login.
		steps("4000");
		assertEquals(4020, StartRun.pageId(activity));
		closeDialog();
		steps("type:1:123456,tap:登录,wait:1");
	}

	/**
	 * The stub's row for account 100001 in its credit table. Its values are the formatted strings
	 * the stub stores, such as "100000.00".
	 */
	private Map<String, String> credit() {
		return stub.data().find("credit", "account", "100001");
	}

	/**
	 * Searches the view tree depth first and returns the first EntrustPage it meets, or null when
	 * the window holds none.
	 */
	private static EntrustPage table(View v) {
		if (v instanceof EntrustPage)
			return (EntrustPage) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EntrustPage t = table(((ViewGroup) v).getChildAt(i));
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void creditLoginOpensTheMarginGridWithTheCreditAccountAndItsBank() throws Exception {
		creditLogin();
		assertTrue(MainConfig.isCreditLoggedIn);
		assertEquals(4000, StartRun.pageId(activity));
		assertEquals("100001", MainConfig.tradeAccountB.accountId);
		assertEquals("0101", MainConfig.tradeAccountB.branchNo);
		assertTrue(ResponsePacket.secondaryText.startsWith("C"));
		// The margin bank lists the transfer pages read, from the credit login's reply.
		assertEquals("0", MainConfig.getInstance().altCurrencyCodes[0]);
		assertEquals("人民币", MainConfig.getInstance().currencyNamesE[0]);
		assertEquals("建设银行", MainConfig.getInstance().bankNamesE[0]);
		assertEquals("1002", MainConfig.getInstance().bankCodesE[0]);
		assertEquals("235", MainConfig.getInstance().flagsE[0]);
	}

	@Test
	public void anAccountWithoutMarginPermissionIsRefused() throws Exception {
		// Changing the remembered account makes the credit login submit 100002 instead of 100001,
		// and the stub refuses that account.
		MainConfig.getInstance().lastTradeAccount = "100002";
		creditLogin();
		assertFalse(MainConfig.isCreditLoggedIn);
		assertTrue(dialogText(), dialogText().contains("没有融资融券权限"));
	}

	@Test
	public void financedBuyFillsAndRaisesTheFinancingDebt() throws Exception {
		creditLogin();
		steps("4003,type:1:600000,wait:1");
		closeDialog();
		steps("type:3:1000,tap:买入,tap:确定,wait:1");
		assertTrue(dialogText(), dialogText().contains("融资买入委托已提交"));
		// 1000 shares at the last price 10.57 are financed: 50000.00 + 10570.00.
		assertEquals("60570.00", credit().get("financedebt"));
		assertEquals("100000.00", credit().get("cash"));
	}

	@Test
	public void cancelFromAnOrdersDetailReturnsToTheListWithoutIt() throws Exception {
		creditLogin();
		// A buy under the last price (10.57) waits; then its row's detail in the cancel list (4007).
		steps("4001,type:1:600000,wait:1");
		closeDialog();
		steps("type:2:10.00,type:3:1000,tap:买入");
		assertTrue(dialogText(), dialogText().contains("普通买入"));
		steps("tap:确定,wait:1");
		closeDialog();
		steps("4007,wait:1");
		// Row 0 of cellValues is the column header. Two rows therefore mean the header plus the
		// one waiting order, whose price sits in column 1.
		String[][] rows = table(activity.getWindow().getDecorView()).pageModel.cellValues;
		assertEquals(2, rows.length);
		assertEquals("10.00", rows[1][1]);
		// The touch lands on the order's row and opens its detail page 4042. After 撤单 and 确定 the
		// list is shown again with only its header row left.
		steps("touch:100:98");
		assertEquals(4042, StartRun.pageId(activity));
		steps("tap:撤单,tap:确定,wait:1");
		assertEquals(4007, StartRun.pageId(activity));
		assertEquals(1, table(activity.getWindow().getDecorView()).pageModel.cellValues.length);
	}

	@Test
	public void queryPagesShowTheCreditAccountsStoredState() throws Exception {
		creditLogin();
		steps("4011,wait:1");
		EntrustPage page = table(activity.getWindow().getDecorView());
		assertNotNull(page);
		String[][] rows = page.pageModel.cellValues;
		// Row 0 holds the headers, so row 1 column 2 is the stored cash under 资金余额. Column 7 shows
		// the 50000.00 financing debt.
		assertEquals("资金余额", rows[0][2]);
		assertEquals("100000.00", rows[1][2]);
		assertEquals("50000.00", rows[1][7]);
	}

	@Test
	public void debtQueryPageListsTheCreditAccountsDebts() throws Exception {
		creditLogin();
		// 4033 sends 407 as 4013 does: the financing debt, then the shares owed.
		steps("4033,wait:1");
		String[][] rows = table(activity.getWindow().getDecorView()).pageModel.cellValues;
		assertEquals("融资负债", rows[1][0]);
		assertEquals("50000.00", rows[1][4]);
		assertEquals("600036", rows[2][1]);
	}

	@Test
	public void creditToBankShowsTheCreditAccountsWithdrawableCash() throws Exception {
		creditLogin();
		// 406: cash 100000.00 less the debt 50000.00 and the shares owed (1000 x 38.55).
		steps("4017,wait:1");
		String screen = StartRun.texts(activity.getWindow().getDecorView());
		assertTrue(screen, screen.contains("可取金额:\n11450.0\n"));
	}

	@Test
	public void creditQueriesShowTheFillsAndContractsAndAChosenContractIsSettled() throws Exception {
		creditLogin();
		steps("4003,type:1:600000,wait:1");
		closeDialog();
		steps("type:3:1000,tap:买入,tap:确定,wait:1");
		closeDialog();
		// 4032 (437): the credit fills; 4051 (415): the open financing contract.
		steps("4032,wait:1");
		assertEquals("600000", table(activity.getWindow().getDecorView()).pageModel.cellValues[1][2]);
		steps("4051,wait:1");
		String[][] rows = table(activity.getWindow().getDecorView()).pageModel.cellValues;
		// The new contract is the last row. Its column 5 holds 10570.00, the value of the 1000
		// shares bought at 10.57 just before.
		assertEquals("10570.00", rows[rows.length - 1][5]);
		// 4028 (420, 431): a contract's detail, 撤单 and 确定 settle it from cash.
		steps("4028,wait:1");
		int open = table(activity.getWindow().getDecorView()).pageModel.cellValues.length;
		steps("touch:100:98,tap:撤单,tap:确定,wait:1");
		assertEquals(4028, StartRun.pageId(activity));
		assertEquals(open - 1, table(activity.getWindow().getDecorView()).pageModel.cellValues.length);
		// Settling the 10570.00 contract from cash gives 100000.00 - 10570.00 = 89430.00. The debt
		// drops from 60570.00 back to 50000.00.
		assertEquals("89430.00", credit().get("cash"));
		assertEquals("50000.00", credit().get("financedebt"));
	}

	@Test
	public void theCreditGateAndLogoutSendMarginPagesToTheCreditLogin() throws Exception {
		// There is no creditLogin call here because the test checks the gate itself. The gate
		// sends 4011 to 4020 and, once the password is in, on to 4011.
		steps("4011");
		assertEquals(4020, StartRun.pageId(activity));
		closeDialog();
		steps("type:1:123456,tap:登录,wait:1");
		// After the login the page asked for opens.
		assertEquals(4011, StartRun.pageId(activity));
		steps("4000");
		// The grid draws its items (gridninerzrq) on a canvas: item 7, 退出 (4043), picked as a touch picks it.
		FunctionGridForm grid = (FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
		grid.pageModel.selectedIndex = 7;
		grid.handleItemAction();
		StartRun.idle(300);
		// After the logout item, the credit flag is off and 4011 again ends on the credit login
		// page.
		assertFalse(MainConfig.isCreditLoggedIn);
		assertTrue(dialogText(), dialogText().contains("融资融券账号已登出"));
		closeDialog();
		steps("4011");
		assertEquals(4020, StartRun.pageId(activity));
	}

	@Test
	public void collateralTransferWithoutTheOrdinaryLoginAsksForTheCreditLinkedAccountsPassword() throws Exception {
		creditLogin();
		// The ordinary account logs out (交易 grid, item 12 退出) while the credit login stays.
		steps("2101");
		// Item 12 of the trade grid is picked the same way as the margin grid's item 7: by setting
		// selectedIndex and calling handleItemAction.
		FunctionGridForm grid = (FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
		grid.pageModel.selectedIndex = 12;
		grid.handleItemAction();
		StartRun.idle(300);
		closeDialog();
		steps("4026");
		// With only the credit login left, 4026 is held at 4058, which shows the credit-linked
		// account 100001 and asks for its password. Once the password is in, the trade flag is set
		// and 4026 opens.
		assertEquals(4058, StartRun.pageId(activity));
		assertTrue(StartRun.texts(activity.getWindow().getDecorView()).contains("100001"));
		steps("type:1:123456,tap:登录,wait:1");
		assertTrue(MainConfig.isTradeLoggedIn);
		assertEquals(4026, StartRun.pageId(activity));
	}

	@Test
	public void anExpiredCreditSessionSendsTheUserBackToTheCreditLogin() throws Exception {
		creditLogin();
		// The server no longer knows the session the app sends.
		ResponsePacket.secondaryText = "Cexpired";
		// The 4011 query fails on the unknown session and clears the credit login. The later 4012
		// then meets the gate and ends on 4020.
		steps("4011,wait:1");
		assertFalse(MainConfig.isCreditLoggedIn);
		closeDialog();
		steps("4012");
		assertEquals(4020, StartRun.pageId(activity));
	}

	@Test
	public void directRepaymentPaysTheFinancingDebtFromCash() throws Exception {
		creditLogin();
		// Repaying 10000 moves money from cash to the debt: 50000.00 - 10000 = 40000.00 debt and
		// 100000.00 - 10000 = 90000.00 cash.
		steps("4024,wait:1,type:1:10000,tap:还款,tap:确定,wait:1");
		assertTrue(dialogText(), dialogText().contains("还款成功"));
		assertEquals("40000.00", credit().get("financedebt"));
		assertEquals("90000.00", credit().get("cash"));
	}

	@Test
	public void bankToCreditTransferMovesTheMoneyAndTheBalanceShowsIt() throws Exception {
		creditLogin();
		// The bank password row shows as the credit bank's flags (235) ask.
		steps("4016,wait:1,type:1:5000,type:2:222222,tap:确定,wait:1");
		assertTrue(dialogText(), dialogText().contains("银行转证券成功"));
		// The 5000 leaves the bank balance at 295000.00 and raises the cash from 100000.00 to
		// 105000.00.
		assertEquals("295000.00", credit().get("bankbalance"));
		assertEquals("105000.00", credit().get("cash"));
	}

	@Test
	public void passwordChangeTakesEffectAndEndsTheCreditLogin() throws Exception {
		creditLogin();
		// The three fields are the old password, the new one and its repeat. The stub stores the
		// new one, and closing the success dialog ends the credit login.
		steps("4015,wait:1,type:1:123456,type:2:654321,type:3:654321,tap:确定,wait:1");
		assertEquals("654321", credit().get("password"));
		steps("tap:确定");
		assertFalse(MainConfig.isCreditLoggedIn);
	}
}
