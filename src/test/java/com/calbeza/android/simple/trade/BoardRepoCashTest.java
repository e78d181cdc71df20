package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.TableForm;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Three-board trading, quote repo and cash management, behind the trade login. */
@RunWith(RobolectricTestRunner.class)
public class BoardRepoCashTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void tradeLogin() throws Exception {
		MainConfig.isTradeLoggedIn = false;
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		// The disclaimer shows at the first start of the JVM only; the phone login holds for later tests.
		if (StartRun.dialog() != null)
			steps("tap:确定");
		if (!MainConfig.isLoggedIn)
			steps("type:1:13800000000,tap:立即登陆,wait:3");
		closeDialog();
		steps("2050");
		closeDialog();
		steps("type:1:100001,type:2:123456,tap:登录");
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

	/** The table page inside the phone's query page. */
	private TableForm table() {
		return ((HqMenuBar) StartRun.viewGroup(activity).findFormView(null)).contentView;
	}

	/** A touch on the n-th data row of the table on screen (rows are drawn, not views). */
	private void touchRow(int n) throws Exception {
		int[] xy = new int[2];
		table().getLocationOnScreen(xy);
		StartRun.touch(activity, xy[0] + 40, xy[1] + FormBase.getRowHeight() * n + FormBase.getRowHeight() / 2);
		StartRun.idle(1500);
	}

	private Map<String, String> row(String table, String column, String value) {
		return stub.data().find(table, column, value);
	}

	private String cash() {
		return stub.data().customer("13800000000").get("cash");
	}

	@Test
	public void threeBoardIntentionBuyIsDeclaredListedAndCancelled() throws Exception {
		steps("3005,type:1:830001,type:2:5.30,type:3:2000,tap:买入,tap:确定");
		assertTrue(screen(), screen().contains("约定号：1005"));
		assertEquals("HB", row("boardquotes", "conferno", "1005").get("type"));
		closeDialog();
		// The quote page asks for the declaration type first (3012), then lists that type (199).
		steps("3004");
		assertEquals(3012, StartRun.pageId(activity));
		steps("type:1:830001,tap:确定");
		assertEquals("1002", table().pageModel.cellValues[1][0]);
		// The orders (179), a row's detail, its cancel (198).
		steps("3001");
		assertEquals("可撤", table().pageModel.cellValues[1][7]);
		touchRow(1);
		steps("tap:撤单");
		assertTrue(screen(), screen().contains("撤单确认信息") && screen().contains("数量:2000"));
		steps("tap:确定");
		assertEquals("2", row("boardorders", "contract", "1").get("status"));
		assertNull(row("boardquotes", "conferno", "1005"));
	}

	@Test
	public void threeBoardConfirmationFillsAgainstTheCounterpartysDeclarationOnly() throws Exception {
		steps("3009,type:1:830001,type:2:5.40,type:3:5000,type:4:1001,type:5:710025,tap:买入,tap:确定");
		assertTrue(screen(), screen().contains("没有可与之成交的对手申报"));
		closeDialog();
		steps("3009,type:1:830001,type:2:5.40,type:3:5000,type:4:1001,type:5:710018,tap:买入,tap:确定");
		assertTrue(screen(), screen().contains("已成交5000股"));
		assertEquals("173000.00", cash());
		assertEquals("15000", row("boardquotes", "conferno", "1001").get("quantity"));
		assertEquals("5000", row("boardpositions", "code", "830001").get("quantity"));
	}

	@Test
	public void threeBoardSellIsRefusedBeyondTheHoldingAndQuantitiesAreInThousands() throws Exception {
		steps("3008,type:1:830002,type:2:3.10,type:3:30000,tap:卖出,tap:确定");
		assertTrue(screen(), screen().contains("可卖数量不足，可卖20000股"));
		closeDialog();
		steps("3008,type:1:830002,type:2:3.10,type:3:1500,tap:卖出,tap:确定");
		assertTrue(screen(), screen().contains("1000股的整数倍"));
	}

	@Test
	public void quoteRepoOrderTakesCashAndItsCancelGivesItBack() throws Exception {
		// The product's row (380) fills the form; 确定, then the confirmation, sends the order (382).
		steps("3501,type:1:205001,wait:1,type:2:10000,tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("委托已受理，合同号：3"));
		assertEquals("190000.00", cash());
		assertEquals("4990000", row("repoproducts", "code", "205001").get("quota"));
		closeDialog();
		// The cancellable contracts (387); a touch on one asks, 确定 cancels it (383).
		steps("3503");
		assertEquals("3", table().pageModel.cellValues[1][0]);
		touchRow(1);
		assertTrue(screen(), screen().contains("撤单确认信息"));
		steps("tap:确定");
		assertEquals("2", row("repocontracts", "contract", "3").get("status"));
		assertEquals("200000.00", cash());
	}

	@Test
	public void quoteRepoEarlyBuybackPaysTheEarlyRateAndOrdersKeepTheProductsLimits() throws Exception {
		steps("3501,type:1:205001,wait:1,type:2:500,tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("委托金额须在1000至1000000元之间"));
		closeDialog();
		steps("3501,type:1:205003,wait:1,tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("额度已满"));
		closeDialog();
		// Contracts in force (388); a touch on one asks, 确定 buys it back (384).
		steps("3502");
		touchRow(1);
		assertTrue(screen(), screen().contains("购回确认信息"));
		steps("tap:确定");
		long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 12, 1), java.time.LocalDate.now());
		assertEquals("3", row("repocontracts", "contract", "1").get("status"));
		assertEquals(String.format("%.2f", 200000 + 50000 * (1 + 0.0072 * days / 365)), cash());
	}

	@Test
	public void earlyBuybackIsBookedFromAPageOfTheRepoGrid() throws Exception {
		// The grid (gridtradebjhg) lists its items as text: item 8, 预约购回 (3511), picked as a touch picks it.
		steps("3515");
		com.calbeza.android.simple.ui.FunctionGridForm grid = (com.calbeza.android.simple.ui.FunctionGridForm) StartRun.viewGroup(activity).findFormView(null);
		grid.pageModel.selectedIndex = 8;
		grid.handleItemAction();
		StartRun.idle(1500);
		assertEquals(3511, StartRun.pageId(activity));
		// The contracts not booked (391); a touch asks, 确定 books the first (385 "0").
		touchRow(1);
		assertTrue(screen(), screen().contains("终止确认信息"));
		steps("tap:确定");
		assertEquals("1", row("repocontracts", "contract", "1").get("reserve"));
	}

	@Test
	public void bookingsQueryTakesTheChosenDatesToItsPage() throws Exception {
		// 4114's 预约查询 opens the date range (2116); its 确定 (1104) sets the dates and opens 4117.
		steps("4114,tap:预约查询");
		assertEquals(2116, StartRun.pageId(activity));
		steps("tap:确定");
		assertEquals(4117, StartRun.pageId(activity));
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		assertEquals(today, com.calbeza.android.simple.app.AppUtil.getParamValue("PARAM_DATE_END", false));
	}

	@Test
	public void cashManagementContractQueryListsTheStoredContract() throws Exception {
		stub.data().find("xjlccontracts", "agreement", "XJB0001").put("balance", "8000.00");
		steps("4102");
		String[] contract = table().pageModel.cellValues[1];
		assertEquals("XJB0001", contract[0]);
		assertEquals("8000.00", contract[5]);
	}

	private android.widget.Spinner spinner(String tag) {
		return (android.widget.Spinner) activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	private String contract(String agreement, String column) {
		return row("xjlccontracts", "agreement", agreement).get(column);
	}

	@Test
	public void cashContractIsOpenedItsKeptAmountAndStateSetThenCancelled() throws Exception {
		// 合约开通 (4103): the funds without a contract (570); the second company's fund, 确定 and the confirmation open one (572).
		steps("4103");
		spinner("openui_jjgsmc").setSelection(1);
		steps("tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("合约开通成功，协议编号：XJB0002"));
		assertEquals("000600", contract("XJB0002", "fundcode"));
		closeDialog();
		// 额度设置 (4104): the contracts (571), then the amount kept (574).
		steps("4104,type:1:5000,tap:确定,tap:确定");
		assertEquals("5000.00", contract("XJB0001", "balance"));
		closeDialog();
		// 状态设置 (4105): the state chosen (577).
		steps("4105");
		spinner("setstates_statesoption").setSelection(1);
		steps("tap:确定,tap:确定");
		assertEquals("0", contract("XJB0001", "state"));
		closeDialog();
		// 合约注销 (4109): 573.
		steps("4109,tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("合约XJB0001已注销"));
		assertNull(row("xjlccontracts", "agreement", "XJB0001"));
	}

	@Test
	public void cashContractWithAServiceIsOpenedChangedAndCancelled() throws Exception {
		// 合约开通 (4110): the funds offered (539), the contract with the amount kept (533).
		steps("4110,type:1:3000,tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("协议编号：XJB0002"));
		assertEquals("3000.00", contract("XJB0002", "balance"));
		closeDialog();
		// 状态设置 (4105) on the company's second fund sets that contract's state (577).
		steps("4105");
		spinner("setstates_jjdm").setSelection(1);
		spinner("setstates_statesoption").setSelection(1);
		steps("tap:确定,tap:确定");
		assertEquals("0", contract("XJB0002", "state"));
		assertEquals("1", contract("XJB0001", "state"));
		closeDialog();
		// 服务策略 (4111): the contracts (530), the service as the box is ticked (531).
		steps("4111,tap:自动申购,tap:确定,tap:确定");
		assertEquals("0", contract("XJB0001", "service"));
		closeDialog();
		// 保留金额 (4112): 532; 合约注销 (4115): 534.
		steps("4112,type:1:800,tap:确定,tap:确定");
		assertEquals("800.00", contract("XJB0001", "balance"));
		closeDialog();
		steps("4115,tap:确定,tap:确定");
		assertNull(row("xjlccontracts", "agreement", "XJB0001"));
	}

	@Test
	public void cashWithdrawalsAreBookedWithinTheAvailableCashAndCancelled() throws Exception {
		// 预约取款 (4107): the banks (340), available cash (116) and due day (579); the booking (575).
		steps("4107,type:1:300000,tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("不超过可用资金200000.00元"));
		closeDialog();
		steps("4107,type:1:3000,tap:确定,tap:确定");
		Map<String, String> booked = row("xjlcreservations", "serial", "1");
		assertEquals("3000.00", booked.get("amount"));
		closeDialog();
		// 预约撤单 (4108): the bookings (581), the one chosen cancelled (576).
		steps("4108,tap:确定,tap:确定");
		assertEquals("1", booked.get("state"));
		closeDialog();
		// 预约取款 on a contract (4114: 530, 535), 预约取消 (4116: today's bookings 536, cancel 537).
		steps("4114,type:1:2000,tap:确定,tap:确定");
		booked = row("xjlcreservations", "serial", "2");
		assertEquals("000588", booked.get("fundcode"));
		closeDialog();
		steps("4116,tap:确定,tap:确定");
		assertTrue(screen(), screen().contains("预约取款已撤销，流水号：2"));
		assertEquals("1", booked.get("state"));
	}

	@Test
	public void cashManagementFundOrderQueryListsTodaysOrder() throws Exception {
		// 4106 lists today's cancellable fund orders (134): a purchase made through the fund form first.
		steps("2502,type:1:110022,wait:1,type:2:1000,tap:确定,tap:确定");
		closeDialog();
		steps("4106");
		assertEquals("110022", table().pageModel.cellValues[1][2]);
	}
}
