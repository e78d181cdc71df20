/*
 * Exercises the trading pages end to end against the stub server: buying, selling, cancelling, the
 * positions, funds and fills queries, the date-range history and the order form's own checks.
 * tradeLogin runs before each test and leaves the app logged in to trading. Assertions read the
 * screen text, the drawn table's cell values, and the stub's stored positions and cash for
 * customer 13800000000, whose cash is 200000.00 before each test's orders. Helpers touch table
 * rows by coordinates and feed hand-built replies straight into a table's response handler.
 */
package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.TableForm;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Reply;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StockOrderTest {
	private StubServer stub;
	private MainActivity activity;

	/** Phone login, then the trade login (2050) as a user does it. */
	@Before
	public void tradeLogin() throws Exception {
		// These values are static and outlive a test, so the trade login is cleared and the stored
		// begin date emptied to give each test the same start; aBeginDateAfterTheEndDateIsRefused
		// relies on the cleared date.
		MainConfig.isTradeLoggedIn = false;
		AppUtil.setParam("PARAM_DATE_BEGIN", "");
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		closeDialog();
		// The phone login stays valid across tests in one run, so it is done only when the flag
		// says it is missing.
		if (!MainConfig.isLoggedIn)
			steps("type:1:13800000000,tap:立即登陆,wait:3");
		closeDialog();
		StartRun.step(activity, "2050");
		closeDialog();
		StartRun.type(activity, 1, "100001");
		StartRun.type(activity, 2, "123456");
		StartRun.tap(activity, "登录");
		StartRun.idle(3000);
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

	private String screen() {
		Dialog d = StartRun.dialog();
		return StartRun.texts(activity.getWindow().getDecorView()) + (d == null ? "" : StartRun.texts(d.getWindow().getDecorView()));
	}

	private void steps(String steps) throws Exception {
		for (String s : steps.split(","))
			StartRun.step(activity, s);
	}

	/**
	 * Scans the stub's positions table for the first row with this code, and returns null when no
	 * row holds it.
	 */
	private Map<String, String> position(String code) {
		for (Map<String, String> p : stub.data().table("positions"))
			if (p.get("code").equals(code))
				return p;
		return null;
	}

	private String cash() {
		return stub.data().customer("13800000000").get("cash");
	}

	/** The table page inside the phone's query page (HqMenuBar). */
	private TableForm table() {
		return ((HqMenuBar) StartRun.viewGroup(activity).findFormView(null)).contentView;
	}

	/** A touch on the n-th data row of the table on screen (rows are drawn, not views). */
	private void touchRow(int n) throws Exception {
		// Rows are drawn, so the touch is placed by arithmetic. With a row height of 30 and n = 1,
		// y lands 45 pixels below the table's top, the middle of the first data row, because row 0
		// is the header. x is 40 pixels in from the table's left.
		int[] xy = new int[2];
		table().getLocationOnScreen(xy);
		StartRun.touch(activity, xy[0] + 40, xy[1] + FormBase.getRowHeight() * n + FormBase.getRowHeight() / 2);
		StartRun.idle(1500);
	}

	private void buy(String code, String price, String quantity) throws Exception {
		// Code, price and quantity go into inputs 1 to 3, then 买入 and the confirmation's 确定 are
		// tapped.
		steps("type:1:" + code + ",type:2:" + price + ",type:3:" + quantity + ",tap:买入,tap:确定");
	}

	@Test
	public void buyShowsTheStockAndTheConfirmationThenTheOrdersReplyAndFillsAtTheLastPrice() throws Exception {
		steps("2103,type:1:600000");
		String shown = screen();
		assertTrue(shown, shown.contains("浦发银行") && shown.contains("A123456789") && shown.contains("可买18900")
				&& shown.contains("10.57") && shown.contains("11.66"));
		steps("type:3:1000,tap:买入");
		shown = screen();
		assertTrue(shown, shown.contains("委托买入") && shown.contains("数量:1000") && shown.contains("可用资金200000.00元"));
		steps("tap:确定");
		shown = screen();
		assertTrue(shown, shown.contains("已成交，成交价10.57"));
		// 1000 bought on top of the 5000 already held gives 6000; 1000 × 10.57 = 10570.00, taken
		// from 200000.00.
		assertEquals("6000", position("600000").get("quantity"));
		assertEquals("189430.00", cash());
	}

	@Test
	public void sellBelowTheLastPriceFillsAndAddsTheCash() throws Exception {
		steps("2104,type:1:000001");
		assertTrue(screen(), screen().contains("可卖3000"));
		steps("type:2:12.00,type:3:1000,tap:卖出,tap:确定");
		assertTrue(screen(), screen().contains("已成交，成交价12.09"));
		// A sell limit of 12.00 under the last price fills at 12.09: 3000 held less 1000 leaves
		// 2000, and 1000 × 12.09 = 12090.00 is added to 200000.00.
		assertEquals("2000", position("000001").get("quantity"));
		assertEquals("212090.00", cash());
	}

	@Test
	public void anOpenOrderIsCancelledFromItsDetailAndAFilledOneStays() throws Exception {
		steps("2103");
		// This buy is priced under 10.57 and stays open (等待成交); the next one, at 000001's 12.09,
		// fills.
		buy("600000", "10.00", "1000");
		assertTrue(screen(), screen().contains("等待成交"));
		steps("tap:确定");
		buy("000001", "12.09", "500");
		steps("tap:确定,2105");
		// Row 0 of cellValues is the header, so row 1 is the open 600000 order and row 2 is the
		// filled one.
		assertEquals("未成交", table().pageModel.cellValues[1][1]);
		assertEquals("已成交", table().pageModel.cellValues[2][1]);
		touchRow(1);
		assertEquals(2115, StartRun.pageId(activity));
		steps("tap:撤单");
		assertTrue(screen(), screen().contains("撤单确认信息") && screen().contains("数量:1000"));
		steps("tap:确定");
		assertEquals("已撤单", table().pageModel.cellValues[1][1]);
		assertEquals("已成交", table().pageModel.cellValues[2][1]);
		// The cancelled buy holds no cash back; the filled one took its amount.
		assertEquals("193955.00", cash());
		// 3000 held plus the 500 bought.
		assertEquals("3500", position("000001").get("quantity"));
	}

	@Test
	public void positionsFundsAndTodaysFillsAnswerFromTheStoredState() throws Exception {
		steps("2103");
		buy("600036", "38.55", "100");
		steps("tap:确定,2107");
		String[][] rows = table().pageModel.cellValues;
		// A header plus three holdings, with the 600036 just bought as the last row.
		assertEquals(4, rows.length);
		assertEquals("600036", rows[3][0]);
		assertEquals("100", rows[3][2]);
		touchRow(3);
		assertEquals(2115, StartRun.pageId(activity));
		assertTrue(screen(), screen().contains("招商银行") && screen().contains("38.55"));
		steps("back,2106");
		// Funds after the buy: 200000.00 − 100 × 38.55 = 196145.00.
		assertEquals("196145.00", table().pageModel.cellValues[1][1]);
		steps("2109");
		assertEquals("600036", table().pageModel.cellValues[1][1]);
		// Column 6 of the fill holds its amount, 100 × 38.55.
		assertEquals("3855.00", table().pageModel.cellValues[1][6]);
	}

	@Test
	public void historyAsksForTheDatesFirstAndListsTheFillsInsideThem() throws Exception {
		steps("2121");
		// The history step first opens the date form 2116; only its 确定 leads on to 2121.
		assertEquals(2116, StartRun.pageId(activity));
		// DatePicker months count from 0, so month 10 is November: the range runs from 1 to 22
		// November 2026, and its start is stored as 20261101.
		pick("开始日期", 2026, 10, 1);
		pick("结束日期", 2026, 10, 22);
		steps("tap:确定");
		assertEquals(2121, StartRun.pageId(activity));
		assertEquals("20261101", AppUtil.getParamValue("PARAM_DATE_BEGIN", false));
		String[][] rows = table().pageModel.cellValues;
		// A header and the single fill, dated 20 November, which lies inside the range.
		assertEquals(2, rows.length);
		assertEquals("20261120", rows[1][0]);
		assertEquals("600000", rows[1][1]);
	}

	/** Taps the date shown under a label and picks the date in the picker that opens. */
	private void pick(String label, int year, int month, int day) throws Exception {
		DateRangeQueryView page = (DateRangeQueryView) StartRun.viewGroup(activity).findFormView(null);
		(label.equals("开始日期") ? page.beginDateText : page.endDateText).performClick();
		DatePickerDialog d = (DatePickerDialog) StartRun.dialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartRun.idle(200);
	}

	@Test
	public void aBeginDateAfterTheEndDateIsRefused() throws Exception {
		steps("2123");
		// Month 11 is December. A begin date of 20 December after an end date of 10 December is
		// refused, so the form stays on 2116 and the begin date keeps the value tradeLogin cleared
		// it to.
		pick("开始日期", 2026, 11, 20);
		pick("结束日期", 2026, 11, 10);
		steps("tap:确定");
		assertEquals(2116, StartRun.pageId(activity));
		assertEquals("", AppUtil.getParamValue("PARAM_DATE_BEGIN", false));
	}

	@Test
	public void theOrderFormRefusesAMissingCodePriceOrQuantityStepsPriceAndQuantityAndShowsTheServersRefusal() throws Exception {
		steps("2104,type:1:600000");
		EntrustOrderView form = (EntrustOrderView) StartRun.viewGroup(activity).findFormView(null);
		// The arrows step the price by 0.01, the quantity by 100 and never below 100.
		form.priceSpinUp.performClick();
		// The price input starts at the last price 10.57, so one step up gives 10.58.
		assertEquals("10.58", form.priceInput.getText().toString());
		form.priceSpinDown.performClick();
		assertEquals("10.57", form.priceInput.getText().toString());
		form.priceSpinDown.performClick();
		assertEquals("10.56", form.priceInput.getText().toString());
		form.quantitySpinUp.performClick();
		form.quantitySpinUp.performClick();
		assertEquals("200", form.quantityInput.getText().toString());
		form.quantitySpinDown.performClick();
		form.quantitySpinDown.performClick();
		// Two steps down from 200 give 100 and then stay at 100, the floor.
		assertEquals("100", form.quantityInput.getText().toString());

		// Each case holds a code, a price, a quantity and the expected message, with one field
		// left empty per case.
		String[][] cases = { { "600000", "", "100", "请输入股票价格" }, { "600000", "10.56", "", "数量错误" },
				{ "", "10.56", "100", "请输入股票代码" } };
		for (String[] c : cases) {
			form.codeInput.setText(c[0]);
			form.priceInput.setText(c[1]);
			form.quantityInput.setText(c[2]);
			StartRun.tap(activity, "卖出");
			StartRun.idle(300);
			assertTrue(screen(), screen().contains(c[3]));
			closeDialog();
		}
		// What passes the form's checks can still be refused by the server: its reason is shown.
		form.codeInput.setText("600000");
		StartRun.idle(1500);
		steps("type:2:20.00,type:3:100,tap:卖出,tap:确定");
		assertTrue(screen(), screen().contains("委托价格超出涨跌停范围"));
		// The refused sell leaves the 5000 held unchanged.
		assertEquals("5000", position("600000").get("quantity"));
	}

	@Test
	public void aPagedTableKeepsTheHeaderOfTheFirstPageForTheNextOnes() throws Exception {
		steps("2105");
		TableForm page = table();
		// A page size of 2 and a page step of 0 set up a first page, whose reply brings the header
		// row 名称|数量 and two records.
		page.pageSize = 2;
		page.pageModel.pageStep = 0;
		page.handleResponse(reply(new Reply().s("3").w("名称|数量|\r\nA|1|\r\nB|2|\r\n")));
		// The header plus the two records gives 3 rows.
		assertEquals(3, page.pageModel.cellValues.length);
		assertEquals("名称", page.pageModel.cellValues[0][0]);
		assertEquals(1, page.pageModel.pageStep);
		// The second page (records 3..) comes without a header.
		page.pageModel.pageStep = 3;
		// This reply holds one record and no header; the kept header goes back above it, giving 2
		// rows.
		page.handleResponse(reply(new Reply().s("3").w("C|3|\r\n")));
		assertEquals(2, page.pageModel.cellValues.length);
		assertEquals("名称", page.pageModel.cellValues[0][0]);
		assertEquals("C", page.pageModel.cellValues[1][0]);
	}

	private static ResponsePacket reply(Reply r) {
		// offset 0 makes the table parse the written reply from its start.
		ResponsePacket p = new ResponsePacket(0, 0, null);
		p.buffer = r.written();
		p.offset = 0;
		return p;
	}
}
