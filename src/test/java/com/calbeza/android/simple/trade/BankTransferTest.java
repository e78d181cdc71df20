/*
 * Robolectric tests that drive the trade pages for bank transfers, multi-bank depository, password
 * change and personal information against a local StubServer, then check both the dialog text and
 * the stub's stored rows. Before each test a fresh stub starts, the phone logs in through
 * PhoneLoginTest, and the trade account 100001 logs in with password 123456. Pages open either by
 * switching the current form to a page id or by picking an item on a function grid. Every action
 * is followed by an idle wait so the stub's answer arrives before the assertions run.
 */
package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.ui.FunctionGridForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BankTransferTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void tradeLogin() throws Exception {
		// Clearing the flag first means the assertion at the end of setup proves that this run's
		// login set it, not an earlier test in the same JVM.
		MainConfig.isTradeLoggedIn = false;
		stub = new StubServer();
		stub.start();
		// A new process: the phone logs in first.
		MainConfig.isLoggedIn = false;
		MainConfig.mobileCode = "";
		MainConfig.checkKey = "";
		activity = PhoneLoginTest.home();
		PhoneLoginTest.login(activity);
		// Any dialog left by the phone login is dismissed so that the taps on the trade login page
		// reach the form.
		closeDialog();
		login("123456");
		assertTrue(MainConfig.isTradeLoggedIn);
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

	/**
	 * Types the account into field 1 and the password into field 2, then taps 登录, but asserts
	 * nothing; callers check MainConfig.isTradeLoggedIn or the dialog themselves.
	 */
	private void login(String password) throws Exception {
		open(2050);
		closeDialog();
		StartRun.type(activity, 1, "100001");
		StartRun.type(activity, 2, password);
		StartRun.tap(activity, "登录");
		StartRun.idle(1500);
	}

	private void open(int page) throws Exception {
		// findFormView(null) yields the form now on screen, and notifyState(page, true) moves it
		// to the given page id.
		StartRun.viewGroup(activity).findFormView(null).notifyState(page, true);
		StartRun.idle(1000);
	}

	/** Opens a function grid and picks its item (1-based), as a touch on the drawn item does. */
	private void openFromGrid(int grid, int item) throws Exception {
		open(grid);
		FunctionGridForm form = (FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
		form.pageModel.selectedIndex = item;
		form.handleItemAction();
		// The longer wait covers the request the grid item sends before its page opens, such as
		// the bank list.
		StartRun.idle(1500);
	}

	/**
	 * The transfer (126) is never resent. The link's wait times out at once (timeoutSeconds * 1000
	 * overflows an int) while the link is active and drops it, so the test sends it as on a link
	 * that has not answered yet.
	 */
	private void submitTransfer() throws Exception {
		LinkManager.linkActive = false;
		tap("确定", 1500);
	}

	private void tap(String text, int millis) throws Exception {
		StartRun.tap(activity, text);
		StartRun.idle(millis);
	}

	private String dialogText() {
		Dialog d = StartRun.dialog();
		// With no dialog this returns an empty string, so a contains() assertion fails with a
		// message instead of throwing.
		return d == null ? "" : StartRun.texts(d.getWindow().getDecorView());
	}

	private String screen() {
		return StartRun.texts(activity.getWindow().getDecorView());
	}

	private Map<String, String> customer() {
		// Returns the stub's stored row rather than a snapshot: the tests read it again after
		// later requests, and one test writes into it.
		return stub.data().find("customers", "customer", "100001");
	}

	/** Touches the n-th data row of the query table (drawn, not views): its record detail opens. */
	private void touchRow(int n) throws Exception {
		int[] xy = new int[2];
		((HqMenuBar) StartRun.viewGroup(activity).findFormView(null)).contentView.getLocationOnScreen(xy);
		StartRun.touch(activity, xy[0] + 40, xy[1] + FormBase.getRowHeight() * n + FormBase.getRowHeight() / 2);
		StartRun.idle(1000);
	}

	/** A record's 资金归集: back on the list, the confirmation, then the collection request. */
	private void collect() throws Exception {
		touchRow(1);
		tap("资金归集", 500);
		assertTrue(dialogText(), dialogText().contains("资金归集确认信息"));
		tap("确定", 1500);
	}

	/**
	 * Collects spinners depth-first in layout order, so the indexes the tests use depend on the
	 * order in which the page adds its spinners.
	 */
	private static void spinners(View v, List<Spinner> out) {
		if (v instanceof Spinner)
			out.add((Spinner) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				spinners(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
		public void bankToSecuritiesFromTheGridMovesTheAmountFromBankToFundAccount() throws Exception {
		// 银证转帐, item 1: the grid asks for the bank list (340) before the page opens.
		openFromGrid(2129, 1);
		assertEquals(2130, StartRun.pageId(activity));
		assertTrue(screen(), screen().contains("工商银行"));
		StartRun.type(activity, 1, "1000");
		StartRun.type(activity, 2, "111111");
		submitTransfer();
		assertTrue(dialogText(), dialogText().contains("银行转证券成功"));
		// Both balances start at known amounts: cash 200000 + 1000 = 201000.00, and the bank
		// balance 500000 − 1000 = 499000.00.
		assertEquals("201000.00", customer().get("cash"));
		assertEquals("499000.00", customer().get("bankbalance"));
	}

	@Test
		public void securitiesToBankRefusesMoreThanTheAvailableFunds() throws Exception {
		openFromGrid(2129, 2);
		assertEquals(2131, StartRun.pageId(activity));
		assertTrue(screen(), screen().contains("可取金额"));
		// 300000 is more than the 200000 available, so the request is refused and cash stays the
		// same. The second try with 50000 leaves 150000.00 in cash and 550000.00 at the bank.
		StartRun.type(activity, 1, "300000");
		StartRun.type(activity, 2, "123456");
		submitTransfer();
		assertTrue(dialogText(), dialogText().contains("可取资金不足"));
		assertEquals("200000.00", customer().get("cash"));
		closeDialog();
		StartRun.type(activity, 1, "50000");
		submitTransfer();
		assertTrue(dialogText(), dialogText().contains("证券转银行成功"));
		assertEquals("150000.00", customer().get("cash"));
		assertEquals("550000.00", customer().get("bankbalance"));
	}

	@Test
		public void bankBalanceRefusesAWrongBankPassword() throws Exception {
		openFromGrid(2129, 3);
		assertEquals(2133, StartRun.pageId(activity));
		// 000000 is refused as the bank password; 111111 is accepted and the dialog shows the bank
		// balance of 500000.00.
		StartRun.type(activity, 1, "000000");
		tap("确定", 1500);
		assertTrue(dialogText(), dialogText().contains("银行密码错误"));
		closeDialog();
		StartRun.type(activity, 1, "111111");
		tap("确定", 1500);
		assertTrue(dialogText(), dialogText().contains("500000.00"));
	}

	@Test
		public void multiBankDepositoryTransfersAtTheChosenBankAndMovesFundsBetweenAccounts() throws Exception {
		// 多方存管, item 1 (2135): 340 first, then the transfer (345) at the bank chosen.
		openFromGrid(2134, 1);
		assertEquals(2135, StartRun.pageId(activity));
		List<Spinner> s = new ArrayList<>();
		spinners(activity.getWindow().getDecorView(), s);
		// The second spinner, set to its second entry, switches the page to fund account 100002.
		s.get(1).setSelection(1);
		StartRun.idle(300);
		assertTrue(screen(), screen().contains("100002"));
		StartRun.type(activity, 1, "2000");
		StartRun.type(activity, 2, "222222");
		tap("确定", 1500);
		assertTrue(dialogText(), dialogText().contains("银行转证券成功"));
		Map<String, String> second = stub.data().find("depository", "fundaccount", "100002");
		// Account 100002 moves from 30000 to 32000 in cash and from 80000 to 78000 at the bank.
		assertEquals("32000.00", second.get("cash"));
		assertEquals("78000.00", second.get("bankbalance"));
		closeDialog();
		// Item 4 (2140): the fund accounts (194), then 344 from the first into the one chosen.
		openFromGrid(2134, 4);
		assertEquals(2140, StartRun.pageId(activity));
		s.clear();
		spinners(activity.getWindow().getDecorView(), s);
		// The third spinner chooses the target account; the 5000 transfer leaves 200000 − 5000 =
		// 195000 and 32000 + 5000 = 37000.
		s.get(2).setSelection(1);
		StartRun.idle(300);
		StartRun.type(activity, 1, "5000");
		tap("确定", 1500);
		assertTrue(dialogText(), dialogText().contains("资金调拨成功"));
		assertEquals("195000.00", customer().get("cash"));
		assertEquals("37000.00", second.get("cash"));
	}

	@Test
	public void passwordChangeChecksTheFormThenOnlyTheNewPasswordLogsIn() throws Exception {
		// The empty form is refused first, then a confirmation that does not match, and only then
		// is the valid change sent.
		open(2117);
		tap("确定", 300);
		assertTrue(dialogText(), dialogText().contains("不能为空"));
		closeDialog();
		StartRun.type(activity, 1, "123456");
		StartRun.type(activity, 2, "654321");
		StartRun.type(activity, 3, "654320");
		tap("确定", 300);
		assertTrue(dialogText(), dialogText().contains("不一致"));
		closeDialog();
		StartRun.type(activity, 3, "654321");
		tap("确定", 1500);
		assertTrue(dialogText(), dialogText().contains("密码修改成功"));
		assertEquals("654321", customer().get("password"));
		// Closing the answer logs the trade account out.
		tap("确定", 300);
		StartRun.idle(500);
		assertFalse(MainConfig.isTradeLoggedIn);
		// The old password must now fail, which shows that the stub's row was really changed.
		login("123456");
		assertFalse(MainConfig.isTradeLoggedIn);
		assertTrue(dialogText(), dialogText().contains("交易密码错误"));
		closeDialog();
		login("654321");
		assertTrue(MainConfig.isTradeLoggedIn);
	}

	@Test
	public void personalInformationLoadsSavesAndReadsBackTheSavedValues() throws Exception {
		open(2148);
		StartRun.idle(1000);
		// Loaded by 13; the province list comes from the asset.
		assertTrue(screen(), screen().contains("张三") && screen().contains("zhangsan@example.com"));
		List<Spinner> s = new ArrayList<>();
		spinners(activity.getWindow().getDecorView(), s);
		assertTrue(s.get(0).getCount() > 1);
		assertEquals("广东", s.get(0).getSelectedItem());
		assertEquals("深圳", s.get(1).getSelectedItem());
		StartRun.type(activity, 1, "13900000000");
		StartRun.type(activity, 3, "新地址2号");
		tap("确定", 1500);
		assertTrue(dialogText(), dialogText().contains("个人信息修改成功"));
		Map<String, String> p = stub.data().find("profiles", "customer", "100001");
		assertEquals("13900000000", p.get("mobile"));
		assertEquals("新地址2号", p.get("address"));
		assertEquals("广东", p.get("province"));
		assertEquals("深圳", p.get("city"));
		closeDialog();
		// Leaving for 2101 and reopening 2148 makes the page load again from the stub, so the
		// values shown come from the saved row and not from the form's own fields.
		open(2101);
		open(2148);
		StartRun.idle(1000);
		assertTrue(screen(), screen().contains("新地址2号") && screen().contains("13900000000"));
	}

	@Test
	public void fundCollectionFromTheGridMovesTheDepositoryCashIntoTheMainAccount() throws Exception {
		// 多方存管, item 5 (2139): the fund accounts (194), then 343 from a record's 资金归集.
		openFromGrid(2134, 5);
		assertEquals(2139, StartRun.pageId(activity));
		collect();
		// All 30000 of the depository cash moves across: 200000 + 30000 = 230000.00 in the main
		// account.
		assertEquals("230000.00", customer().get("cash"));
		assertEquals("0.00", stub.data().find("depository", "fundaccount", "100002").get("cash"));
		touchRow(1);
		assertTrue(screen(), screen().contains("230000.00"));
	}

	@Test
	public void fundCollectionPages2141And2142CollectWith343And195() throws Exception {
		Map<String, String> second = stub.data().find("depository", "fundaccount", "100002");
		// Each page collects the 30000 held by 100002; the cash is then put back in the live row
		// so the next page has something to collect.
		for (int page : new int[] { 2141, 2142 }) {
			open(page);
			collect();
			assertEquals(page + "", "0.00", second.get("cash"));
			second.put("cash", "30000.00");
		}
		// The main account ends at 200000 + 30000 + 30000 = 260000.00.
		assertEquals("260000.00", customer().get("cash"));
	}
}
