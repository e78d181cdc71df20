/*
 * Builds and drives an Android form for a trade order: a securities code, an amount and an
 * optional end date, plus read-only rows for name, balance, minimum buy, unit, term (days) and two
 * annual yields. onVisible chooses which request to queue: command 380 queries by code, 381
 * fetches a balance, and 382 submits the order once `submitted` is set. encode writes each
 * request's bytes, and onDataLoaded routes each reply to parseQueryResult, readBalance or
 * showResultMessage. parseQueryResult files the row whose code matches `stockCode` into
 * `matchedRow`, keyed by column index, and onPageSelected copies that map into the views. The flag
 * `submitted` is set only through onPageSizeChanged, after submitEntrust's confirmation dialog.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Most layout and parsing choices hinge on whether MainConfig.deviceInfo.maxRows equals 1600,
 * called "lite" below: that path adds a quota row, skips four columns and reads column indices
 * from the reply itself.
 */
public class ReverseRepoPage extends ContentLayout {
	private LinearLayout headerRow;
	private LinearLayout nameRow;
	private LinearLayout balanceRow;
	private LinearLayout amountRow;
	private LinearLayout minBuyRow;
	private LinearLayout unitRow;
	private LinearLayout termRow;
	private LinearLayout yieldRow;
	private LinearLayout earlyEndRow;
	private LinearLayout quotaRow;
	private LinearLayout buttonRow;
	
	private TextView headerLabel;
	
	private TextView stockCodeLabel;
	tztEditText stockCodeInput;
	private ImageView arrowIcon;
	
	private TextView nameLabel;
	private TextView nameValue;
	
	private TextView balanceLabel;
	private TextView balanceValue;
	
	private TextView amountLabel;
	private tztEditText amountInput;
	private TextView amountUnit;
	
	private TextView minBuyLabel;
	private TextView minBuyValue;
	private TextView minBuyUnit;
	
	private TextView unitLabel;
	private TextView unitValue;
	private TextView unitUnit;
	
	private TextView termLabel;
	private TextView termValue;
	private TextView termUnit;
	
	private TextView yieldLabel;
	private TextView yieldValue;
	private TextView yieldUnit;
	
	private TextView earlyEndLabel;
	private TextView earlyEndValue;
	private TextView earlyEndUnit;
	
	private TextView quotaLabel;
	private TextView quotaValue;
	
	private CheckBox endDateCheck;
	TextView endDateView;
	
	/**
	 * Chosen end date; endMonth is zero-based, as Calendar.MONTH is, so setEndDateText adds 1
	 * before display.
	 */
	int endYear;
	int endMonth;
	int endDay;
	/**
	 * Set by onPageSizeChanged after the confirmation dialog; while true, onVisible queues the
	 * submit request 382 instead of a query.
	 */
	boolean submitted = false;
	/**
	 * Code being traded; read from the input by submitEntrust and written into both the query and
	 * the submit request, and compared with each reply row to pick `matchedRow`.
	 */
	String stockCode = "";
	private String amountText = "";
	/**
	 * Column positions within a reply row, all -1 until parseQueryResult sets them; isRowValid
	 * rejects every row while any of them is still negative.
	 */
	private int stockCodeIndex = -1;
	private int stockNameIndex = -1;
	private int repoTermIndex = -1;
	private int annualYieldIndex = -1;
	private int earlyEndYieldIndex = -1;
	private int minBuyIndex = -1;
	private int maxAmountIndex = -1;
	private int unitIndex = -1;
	private int balanceIndex = -1;
	private int statusIndex = -1;
	private int noDrawFirstColIndex = -1;
	private int accountTypeIndex = -1;
	/**
	 * Reset to -1 when a new table is parsed and set to 0 by addRow once any row is stored.
	 */
	private int listIndex = -1;
	/**
	 * Reply rows (String arrays) whose code did not match `stockCode`.
	 */
	private LinkedList rowList = new LinkedList();
	private int matchIndex = -1;
	/**
	 * Cells of the matching row, keyed by the Integer column index and holding non-null strings;
	 * when several rows match, the last one parsed wins because putRow overwrites.
	 */
	private Map matchedRow = new HashMap();
	/**
	 * Account type sent with the submit request; rebuilt on each call to buildSubmitBytes.
	 */
	private String accountType = "";
	/**
	 * Balance from the 381 reply; shown on the lite path only, and kept when a later reply carries
	 * an empty string.
	 */
	private String balanceText = "";
	/**
	 * Default end date (one year ahead), computed in onHide.
	 */
	int calYear;
	int calMonth;
	int calDay;
	// end date as yyyyMMdd
	long dateValue = 0L;
	/**
	 * Shared by the arrow icon and the end-date view built in onHide.
	 */
	View.OnClickListener clickListener = new DatePickerClickListener(
			this);
	DatePickerDialog.OnDateSetListener dateListener = new DateSetListener(this);
	
	/**
	 * `page` becomes state.colorIndex, and onVisible only acts when that equals 3501.
	 */
	public ReverseRepoPage(Activity activity, View commandView, int page,
			Bounds bounds) {
		super(activity, commandView, bounds, page, true);
		this.setGravity(Gravity.LEFT);
		state.colorIndex = page;
		// Starts with the code from app parameters, so the first query can run before the user
		// types anything.
		stockCode = AppUtil.getParamValue(
				"PARAM_BJHGSTOCKCODE", true);
		onFinish();
	}

	/**
	 * Stores the two inputs into fields that buildSubmitBytes reads later, so the request sends
	 * what was on screen when the user confirmed.
	 */
	private void submitEntrust() {
		stockCode = stockCodeInput.getText().toString();
		amountText = amountInput.getText().toString();
		if (AppUtil.isNullOrEmpty(stockCode)) {
			// Toast text asks for a stock code; the next one asks for an order amount.
			app.showToast("请输入股票代码");
			return;
		}
		if (AppUtil.isNullOrEmpty(amountText)) {
			app.showToast("请输入委托金额");
			return;
		}
		app.hideSoftInputs();
		// Confirmation text lists code, name and amount, then asks whether to send the order.
		String msg = "证券代码:" + stockCode + "\r\n股票名称:"
				+ nameValue.getText().toString() + "\r\n委托金额:"
				+ amountText + "\r\n是否同意发出该笔委托?";
		// Dialog id 3501 is the value onPageSizeChanged compares `width` against to decide that
		// the user confirmed.
		showMessage(3501, "", msg, 0);
	}

	/**
	 * Also replaces the "123" placeholder text that onHide gives the name and balance views.
	 */
	private void clearInputs() {
		stockCodeInput.setText("");
		amountInput.setText("");
		nameValue.setText("");
		balanceValue.setText("0.00");
		minBuyValue.setText("0.00");
		unitValue.setText("0.00");
		termValue.setText("0");
		yieldValue.setText("0");
		earlyEndValue.setText("0");
	}

	/**
	 * Arranges a three-column row by Android Gravity values: 19 is CENTER_VERTICAL|LEFT, 17 is
	 * CENTER and 21 is CENTER_VERTICAL|RIGHT, with weights 1:2:1 so the middle column takes the
	 * largest share of spare width.
	 */
	private void setColumnWeight(View view, int column) {
		if (view != null) {
			// The view must already carry LinearLayout.LayoutParams, or this cast fails; a column
			// other than 0, 1 or 2 leaves the params unchanged.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			if (column == 0) {
				params.gravity = 19;
				params.weight = 1.0F;
			} else if (column == 1) {
				params.gravity = 17;
				params.weight = 2.0F;
			} else if (column == 2) {
				params.gravity = 21;
				params.weight = 1.0F;
			}
			view.setLayoutParams(params);
		}
	}

	/**
	 * Formats the date as year-MM-dd, e.g. endMonth 0 and endDay 5 give "-01-05" after the year.
	 */
	void setEndDateText(TextView view) {
		view.setText(new StringBuilder().append(endYear).append("-")
				.append(twoDigits(endMonth + 1)).append("-")
				.append(twoDigits(endDay)));
	}

	/**
	 * Appends the row array as is; listIndex becomes 0 to show the list now has an entry.
	 */
	private void addRow(LinkedList list, String[] row) {
		listIndex = 0;
		list.add(row);
	}

	/**
	 * Copies selected cells into `map` under their column index, replacing null cells with "" so
	 * readers can call String methods safely.
	 */
	private void putRow(Map map, String[] row, boolean lite) {
		String code = row[stockCodeIndex];
		if (code == null)
			code = "";
		map.put(stockCodeIndex, code);
		String name = row[stockNameIndex];
		if (name == null)
			name = "";
		map.put(stockNameIndex, name);
		String term = row[repoTermIndex];
		if (term == null)
			term = "";
		map.put(repoTermIndex, term);
		String yield1 = row[annualYieldIndex];
		if (yield1 == null)
			yield1 = "";
		map.put(annualYieldIndex, yield1);
		String endYield = row[earlyEndYieldIndex];
		if (endYield == null)
			endYield = "";
		map.put(earlyEndYieldIndex, endYield);
		String minBuy = row[minBuyIndex];
		if (minBuy == null)
			minBuy = "";
		map.put(minBuyIndex, minBuy);
		String balance = row[balanceIndex];
		if (balance == null)
			balance = "";
		map.put(balanceIndex, balance);
		String extra = row[statusIndex];
		if (extra == null)
			extra = "";
		map.put(statusIndex, extra);
		// The lite layout lacks these four columns, so their cells are not stored.
		if (!lite) {
			String maxAmount = row[maxAmountIndex];
			if (maxAmount == null)
				maxAmount = "";
			map.put(maxAmountIndex, maxAmount);
			String unit = row[unitIndex];
			if (unit == null)
				unit = "";
			map.put(unitIndex, unit);
			String drawFlag = row[noDrawFirstColIndex];
			if (drawFlag == null)
				drawFlag = "";
			map.put(noDrawFirstColIndex, drawFlag);
			String type = row[accountTypeIndex];
			if (type == null)
				type = "";
			map.put(accountTypeIndex, type);
		}
	}

	/**
	 * Returns true only if every column index is set and the largest one fits inside the row, e.g.
	 * largest index 11 needs a row of at least 12 cells.
	 */
	private boolean isRowValid(String[] row, boolean lite) {
		// the lite layout has no max amount, unit, draw flag and account type columns
		if (lite) {
			// Forcing these to 0 lets them pass the >= 0 check and keeps them from raising the
			// maximum; the change persists in the fields after the call.
			accountTypeIndex = 0;
			noDrawFirstColIndex = 0;
			unitIndex = 0;
			maxAmountIndex = 0;
		}
		boolean valid = false;
		if (stockCodeIndex >= 0 && stockNameIndex >= 0 && repoTermIndex >= 0
				&& annualYieldIndex >= 0 && earlyEndYieldIndex >= 0
				&& minBuyIndex >= 0 && maxAmountIndex >= 0 && unitIndex >= 0
				&& balanceIndex >= 0 && statusIndex >= 0
				&& noDrawFirstColIndex >= 0 && accountTypeIndex >= 0) {
			// A null row leaves rowLength at -1, and since every index passing the check is at
			// least 0, a null row always yields false.
			int rowLength = -1;
			if (row != null)
				rowLength = row.length;
			int maxIndex = Math.max(stockCodeIndex, stockNameIndex);
			maxIndex = Math.max(maxIndex, repoTermIndex);
			maxIndex = Math.max(maxIndex, annualYieldIndex);
			maxIndex = Math.max(maxIndex, earlyEndYieldIndex);
			maxIndex = Math.max(maxIndex, minBuyIndex);
			maxIndex = Math.max(maxIndex, maxAmountIndex);
			maxIndex = Math.max(maxIndex, unitIndex);
			maxIndex = Math.max(maxIndex, balanceIndex);
			maxIndex = Math.max(maxIndex, statusIndex);
			maxIndex = Math.max(maxIndex, noDrawFirstColIndex);
			maxIndex = Math.max(maxIndex, accountTypeIndex);
			if (maxIndex < rowLength) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Shows the submit reply's body text in dialog 1941.
	 */
	private void showResultMessage(ResponsePacket packet) {
		showMessage(1941, "", packet.body, 1);
	}

	/**
	 * Pads to two characters, e.g. 7 becomes "07" and 12 stays "12".
	 */
	private String twoDigits(int value) {
		if (value < 10) {
			return "0" + String.valueOf(value);
		} else {
			return String.valueOf(value);
		}
	}

	/**
	 * An empty or null balance leaves the previous `balanceText` in place.
	 */
	private void readBalance(ResponsePacket packet) {
		String balance = packet.readString(false);
		if (!AppUtil.isNullOrEmpty(balance)) {
			balanceText = balance;
		}
	}

	/**
	 * Fills the column indices from configuration first, keeping the current value as the default,
	 * so they survive replies that do not override them.
	 */
	private void parseQueryResult(ResponsePacket packet) {
		stockCodeIndex = app.getConfigInt(packet.tag, "stockcodeindex",
				stockCodeIndex);
		stockNameIndex = app.getConfigInt(packet.tag, "stocknameindex",
				stockNameIndex);
		repoTermIndex = app.getConfigInt(packet.tag, "hgqxindex",
				repoTermIndex);
		annualYieldIndex = app.getConfigInt(packet.tag, "dqnsylindex",
				annualYieldIndex);
		earlyEndYieldIndex = app.getConfigInt(packet.tag, "proghnsylindex",
				earlyEndYieldIndex);
		minBuyIndex = app.getConfigInt(packet.tag,
				"zxmrjeindex", minBuyIndex);
		maxAmountIndex = app.getConfigInt(packet.tag,
				"jyzgjeindex", maxAmountIndex);
		unitIndex = app.getConfigInt(packet.tag, "jydwindex", unitIndex);
		balanceIndex = app.getConfigInt(packet.tag, "kyedindex", balanceIndex);
		statusIndex = app.getConfigInt(packet.tag, "statusindex", statusIndex);
		noDrawFirstColIndex = app.getConfigInt(packet.tag,
				"nodrawfirstcolindex", noDrawFirstColIndex);
		accountTypeIndex = app.getConfigInt(packet.tag, "accounttypeindex",
				accountTypeIndex);
		// The first integer in the reply is the row count; zero or less reports "no data found"
		// through onError with action 3 and keeps the previous rows.
		int count = packet.parseResultCode();
		if (count <= 0) {
			onError("查无数据", 3, packet);
			return;
		}
		// A null table string returns early, leaving `rowList` and `matchedRow` as they were.
		String data = packet.readString(true);
		if (data == null) {
			return;
		}
		// isRowValid(null, ...) always returns false, so this is true exactly on the lite path;
		// the call also zeroes the four lite-only indices there.
		boolean needParseIndices = !isRowValid(null,
				MainConfig.deviceInfo.maxRows == 1600) && MainConfig.deviceInfo.maxRows == 1600;
		if (!needParseIndices) {
			// Asks for count + 1 rows; the loop below starts at 1, so row 0 is never stored.
			String[][] columns = packet.parseTable(data, count + 1);
			if (columns != null && columns.length > 1) {
				listIndex = -1;
				rowList.clear();
				matchIndex = -1;
				matchedRow.clear();
				// Lists are cleared only when the table holds more than one row; rows failing
				// isRowValid or with a null code are dropped.
				for (int i = 1; i < columns.length; i++) {
					String[] row = columns[i];
					if (row != null) {
						boolean liteIndices = MainConfig.deviceInfo.maxRows == 1600;
						if (isRowValid(row, liteIndices)) {
							String code = row[stockCodeIndex];
							if (code != null) {
								// A blank `stockCode` never matches, so every row goes to
								// `rowList` and `matchedRow` stays empty.
								if (code.equals(stockCode)
										&& !AppUtil
												.isNullOrEmpty(stockCode)) {
									putRow(matchedRow, row, liteIndices);
								} else {
									addRow(rowList, row);
								}
							}
						}
					}
				}
			}
		} else {
			// On the lite path the reply carries the twelve column indices itself, read in this
			// fixed order after the row count, replacing the configured ones.
			stockCodeIndex = packet.parseResultCode();
			stockNameIndex = packet.parseResultCode();
			repoTermIndex = packet.parseResultCode();
			annualYieldIndex = packet.parseResultCode();
			earlyEndYieldIndex = packet.parseResultCode();
			minBuyIndex = packet.parseResultCode();
			maxAmountIndex = packet.parseResultCode();
			unitIndex = packet.parseResultCode();
			balanceIndex = packet.parseResultCode();
			statusIndex = packet.parseResultCode();
			noDrawFirstColIndex = packet.parseResultCode();
			accountTypeIndex = packet.parseResultCode();
			String[][] columns = packet.parseTable(data, count + 1);
			if (columns != null && columns.length > 1) {
				listIndex = -1;
				rowList.clear();
				matchIndex = -1;
				matchedRow.clear();
				for (int i = 1; i < columns.length; i++) {
					String[] row = columns[i];
					if (row != null) {
						boolean liteIndices = MainConfig.deviceInfo.maxRows == 1600;
						if (isRowValid(row, liteIndices)) {
							String code = row[stockCodeIndex];
							if (code != null) {
								if (code.equals(stockCode)
										&& !AppUtil
												.isNullOrEmpty(stockCode)) {
									putRow(matchedRow, row, liteIndices);
								} else {
									addRow(rowList, row);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Query request body: common packet fields, the code, "0", then "1" when a code is present or
	 * "" when it is blank.
	 */
	private byte[] buildQueryBytes(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter
					.writeString(writer, stockCode);
			ByteWriter.writeString(writer, "0");
			String flag = "";
			if (stockCode != null && stockCode.length() > 0) {
				flag = "1";
			}
			ByteWriter.writeString(writer, flag);
		} catch (Exception ex) {
		}
		return writer.toByteArray();
	}

	/**
	 * Submit request body, in order: common fields, code, account number, account type, amount,
	 * end date and end-date flag.
	 */
	private byte[] buildSubmitBytes(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			// Cleared first so a type from an earlier submit is never reused.
			accountType = "";
			if (AppUtil.isNullOrEmpty(accountType)) {
				// Outside the lite path, the matched row's account-type cell is used when the
				// index passes these checks; otherwise the type from MainConfig.tradeAccountA is
				// sent.
				if (matchedRow != null && matchedRow.size() > 0
						&& MainConfig.deviceInfo.maxRows != 1600
						&& accountTypeIndex >= 0
						&& accountTypeIndex < matchedRow.size()) {
					accountType = (String) matchedRow
							.get(accountTypeIndex);
				}
			}
			if (AppUtil.isNullOrEmpty(accountType)) {
				accountType = MainConfig.tradeAccountA.accountType;
			}
			packet.writeFields(writer);
			ByteWriter.writeString(writer, stockCode);
			ByteWriter.writeString(
					writer, MainConfig.tradeAccountA.accountNo);
			ByteWriter.writeString(writer,
					accountType);
			ByteWriter.writeString(writer, amountText);
			// With the box checked, dateValue goes out as a decimal yyyyMMdd string with flag "1";
			// unchecked sends an empty date and "0".
			if (endDateCheck.isChecked()) {
				ByteWriter.writeString(writer, new StringBuilder()
						.append(dateValue).toString());
				ByteWriter.writeString(writer, "1");
			} else {
				ByteWriter.writeString(writer, "");
				ByteWriter.writeString(writer, "0");
			}
		} catch (Exception ex) {
		}
		return writer.toByteArray();
	}

	/**
	 * Rereads the code parameter, clears `submitted` and requests fresh data without the refresh
	 * flag.
	 */
	public void reloadData() {
		stockCode = AppUtil.getParamValue(
				"PARAM_BJHGSTOCKCODE", false);
		submitted = false;
		onVisible(false);
	}

	/**
	 * Reacts to the confirmation dialog: height 23 with width 3501 (the submitEntrust dialog id)
	 * marks the order submitted and calls onVisible, which queues command 382; any other width
	 * with height 23 or 4 resets the form.
	 */
	@Override
	public void onPageSizeChanged(int width, int height) {
		if (height == 23) {
			if (width == 3501) {
				submitted = true;
				onVisible(false);
			} else {
				submitted = false;
				clearInputs();
			}
		} else if (height == 4) {
			if (width != 3501) {
				submitted = false;
				clearInputs();
			}
		}
	}

	/**
	 * Code 1104 submits unless a request is still loading, and 1105 leaves the page.
	 */
	@Override
	public void handleAction(FormItem item) {
		switch (item.code) {
		case 1104:
			if (!loading) {
				submitEntrust();
			}
			break;
		case 1105:
			goBack();
			break;
		default:
			super.handleAction(item);
		}
	}

	/**
	 * Ends the loading state first, then shows the message in dialog 1941 when packet.result is
	 * negative or as pending text otherwise; `packet` must not be null when `message` is
	 * non-empty.
	 */
	@Override
	public void onError(String message, int action, ResponsePacket packet) {
		if (loading) {
			onPageAction(false, true, 100);
		}
		if (!AppUtil.isNullOrEmpty(message)) {
			if (packet.result < 0) {
				showMessage(1941, "", message, 3);
			} else
				setPendingText(message, action);
		}
	}

	/**
	 * Command 381 carries only the common fields; any unknown command returns null.
	 */
	@Override
	public byte[] encode(ResponsePacket packet) {
		byte[] bytes = null;
		switch (packet.command) {
		case 380:
			bytes = buildQueryBytes(packet);
			break;
		case 381:
			bytes = buildPacketBytes(packet);
			break;
		case 382:
			bytes = buildSubmitBytes(packet);
			break;
		default:
			break;
		}
		return bytes;
	}

	/**
	 * Synchronized, so replies are handled one at a time; each handler runs before setItem and
	 * refreshView, so the view is redrawn from the updated state.
	 */
	@Override
	public synchronized void onDataLoaded(ResponsePacket packet) {
		switch (packet.command) {
		case 380:
			parseQueryResult(packet);
			break;
		case 381:
			readBalance(packet);
			break;
		case 382:
			showResultMessage(packet);
			break;
		default:
			break;
		}
		// The reply is in: the form takes the next action (as the order form does).
		doWork();
		setItem(packet);
		refreshView();
	}

	/**
	 * The page's own watcher is attached before the base class adds its handling.
	 */
	@Override
	public void watchTextChanges(final tztEditText view) {
		view.addTextChangedListener(new InputWatcher(this, view));
		super.watchTextChanges(view);
	}

	/**
	 * Each refresh also queues a new request through onVisible.
	 */
	@Override
	public void onRefresh(boolean show) {
		super.onRefresh(show);
		onVisible(show);
	}

	/**
	 * Fills the form from `matchedRow` only when a row matched and either a code is set or no
	 * other rows arrived.
	 */
	@Override
	public void onPageSelected(int tag) {
		if ((!AppUtil.isNullOrEmpty(stockCode) || rowList.size() <= 0)
				&& matchedRow.size() > 0) {
			int deviceId = MainConfig.deviceInfo.maxRows;
			boolean lite = deviceId == 1600;
			String codeText = (String) matchedRow.get(stockCodeIndex);
			if (codeText == null)
				codeText = "";
			stockCodeInput.setText(codeText);
			String nameText = (String) matchedRow.get(stockNameIndex);
			if (nameText == null)
				nameText = "";
			nameValue.setText(nameText);
			String balanceText2 = (String) matchedRow.get(balanceIndex);
			if (balanceText2 == null)
				balanceText2 = "";
			// On the lite path the row's balance cell goes to the quota row, and the available
			// balance shows the 381 reply's value if one arrived.
			if (deviceId == 1600) {
				quotaValue.setText(balanceText2);
				if (!AppUtil.isNullOrEmpty(balanceText)) {
					balanceValue.setText(balanceText);
				}
			} else {
				balanceValue.setText(balanceText2);
			}
			// Every fill resets the amount to the default of 50000.
			amountInput.setText("50000");
			String minBuyText = (String) matchedRow.get(minBuyIndex);
			if (minBuyText == null)
				minBuyText = "";
			minBuyValue.setText(minBuyText);
			String termText = (String) matchedRow.get(repoTermIndex);
			if (termText == null)
				termText = "";
			termValue.setText(termText);
			String yieldText = (String) matchedRow.get(annualYieldIndex);
			if (yieldText == null)
				yieldText = "";
			yieldValue.setText(yieldText);
			String earlyText = (String) matchedRow.get(earlyEndYieldIndex);
			if (earlyText == null)
				earlyText = "";
			earlyEndValue.setText(earlyText);
			// The unit and the end-date control are touched only off the lite path; in lite mode
			// they keep their current state.
			if (!lite) {
				String unitText = (String) matchedRow.get(unitIndex);
				if (unitText == null)
					unitText = "";
				unitValue.setText(unitText);
				String flag = (String) matchedRow.get(noDrawFirstColIndex);
				if (flag == null)
					flag = "";
				// A flag cell of "1" enables and checks the end-date box and makes the date view
				// clickable; any other value disables and unchecks both.
				if (flag.equals("1")) {
					endDateCheck.setClickable(true);
					endDateCheck.setChecked(true);
					endDateView.setClickable(true);
				} else {
					endDateCheck.setClickable(false);
					endDateCheck.setChecked(false);
					endDateView.setClickable(false);
				}
			}
		}
	}

	/**
	 * Decides which single request to queue from `submitted` and `stockCode`, only when
	 * state.colorIndex is 3501.
	 */
	@Override
	public void onVisible(boolean isRefresh) {
		ResponsePacket packet = null;
		// Set before any branch, including the one that returns without queuing a request.
		loading = true;
		switch (state.colorIndex) {
		case 3501:
			if (!submitted) {
				// The first visit builds the form, since onHide creates every row.
				if (headerRow == null) {
					onHide();
				}
				// A known code sends query 380 with it.
				if (!AppUtil.isNullOrEmpty(stockCode)) {
					packet = new ResponsePacket(
							380, 1,
							this);
				} else {
					// Without a code the lite path asks for the balance via 381; other devices
					// queue nothing.
					retryLoad();
					if (MainConfig.deviceInfo.maxRows == 1600) {
						packet = new ResponsePacket(
								381, 1, this);
					} else {
						return;
					}
				}
			} else {
				// The submit request is built with `enabled` cleared.
				packet = new ResponsePacket(
						382, 1, this);
				packet.enabled = false;
			}
			break;
		default:
			break;
		}
		// The refresh flag is stored on the packet and also selects which LinkManager instance
		// receives it.
		if (packet != null) {
			packet.ready = isRefresh;
			LinkManager.getInstance(packet.ready).addAction(packet);
		}
	}

	/**
	 * Writes only the common packet fields; encode uses it for the balance request.
	 */
	public byte[] buildPacketBytes(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
		} catch (Exception ex) {
		}
		return writer.toByteArray();
	}

	/**
	 * Rebuilds the whole form: removes all children, creates each row, adds them in display order,
	 * then clears inputs and sets the default end date.
	 */
	@Override
	public void onHide() {
		// Removing the views first lets repeated calls replace rather than duplicate the rows.
		removeAllViews();
		if (!MainConfig.deviceInfo.supportsFeatureP) {
			headerLabel = createTextView(state.title);
		}
		headerRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellheader"), 1);
		stockCodeLabel = createBorderedTextView("证   券   代   码:", -1,
				app.mainFont, -2, 0);
		stockCodeInput = createEditText("请输入证券代码", -2, -2);
		// Sizes use the LayoutParams constants -2 (WRAP_CONTENT) and -1 (MATCH_PARENT).
		arrowIcon = new ImageView(headerRow.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.setMargins(padding, 0, 0, 0);
		arrowIcon.setLayoutParams(params);
		if (MainConfig.deviceInfo.maxRows == 1600) {
			arrowIcon.setImageResource(AppUtil.getDrawableId(
					getContext(), "tzt_arrowup"));
		} else {
			arrowIcon.setImageResource(AppUtil.getDrawableId(
					getContext(), "tzt_arrowup1"));
		}
		arrowIcon.setId(arrowIcon.hashCode());
		arrowIcon.setOnClickListener(clickListener);
		// INVISIBLE, not GONE, so the arrow still takes its column width and the rows stay
		// aligned.
		arrowIcon.setVisibility(View.INVISIBLE);
		setColumnWeight(stockCodeLabel, 0);
		setColumnWeight(stockCodeInput, 1);
		setColumnWeight(arrowIcon, 2);
		headerRow.addView(stockCodeLabel);
		headerRow.addView(stockCodeInput);
		headerRow.addView(arrowIcon);
		watchTextChanges(stockCodeInput);
		nameRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		nameLabel = createBorderedTextView("证   券   名   称:", -1,
				app.mainFont, -2, -2);
		nameValue = createBorderedTextView("123", -1, app.mainFont, -2, -2);
		nameValue.setGravity(Gravity.CENTER);
		TextView rightSpacer = createBorderedTextView("", -1, app.mainFont,
				-2, 0);
		// Invisible spacer fills the third column so this row lines up with the three-column rows.
		rightSpacer.setVisibility(View.INVISIBLE);
		setColumnWeight(nameLabel, 0);
		setColumnWeight(nameValue, 1);
		setColumnWeight(rightSpacer, 2);
		nameRow.addView(nameLabel);
		nameRow.addView(nameValue);
		nameRow.addView(rightSpacer);
		balanceRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		balanceLabel = createBorderedTextView("可   用   余   额:", -1,
				app.mainFont, -2, -2);
		balanceValue = createBorderedTextView("123", -1, app.mainFont, -2, -2);
		balanceValue.setGravity(Gravity.CENTER);
		TextView rightSpacerBalance = createBorderedTextView("", -1,
				app.mainFont, -2, 0);
		rightSpacerBalance.setVisibility(View.INVISIBLE);
		setColumnWeight(balanceLabel, 0);
		setColumnWeight(balanceValue, 1);
		setColumnWeight(rightSpacerBalance, 2);
		balanceRow.addView(balanceLabel);
		balanceRow.addView(balanceValue);
		balanceRow.addView(rightSpacerBalance);
		amountRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		amountLabel = createBorderedTextView("委   托   金   额:", -1,
				app.mainFont, -2, -2);
		amountInput = createEditText("请输入委托金额", -2, -2);
		amountUnit = createBorderedTextView("元", -1, app.mainFont, -2, -2);
		amountUnit.setGravity(Gravity.RIGHT);
		amountUnit.setPadding(0, 0, padding * 3, 0);
		setColumnWeight(amountLabel, 0);
		setColumnWeight(amountInput, 1);
		setColumnWeight(amountUnit, 2);
		amountRow.addView(amountLabel);
		amountRow.addView(amountInput);
		amountRow.addView(amountUnit);
		minBuyRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		minBuyLabel = createBorderedTextView("最小买入金额:", -1, app.mainFont,
				-2, -2);
		minBuyValue = createBorderedTextView("", -1, app.mainFont, -2, -2);
		minBuyValue.setGravity(Gravity.CENTER);
		minBuyUnit = createBorderedTextView("元", -1, app.mainFont, -2, -2);
		minBuyUnit.setGravity(Gravity.RIGHT);
		minBuyUnit.setPadding(0, 0, padding * 3, 0);
		setColumnWeight(minBuyLabel, 0);
		setColumnWeight(minBuyValue, 1);
		setColumnWeight(minBuyUnit, 2);
		minBuyRow.addView(minBuyLabel);
		minBuyRow.addView(minBuyValue);
		minBuyRow.addView(minBuyUnit);
		unitRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		unitLabel = createBorderedTextView("交   易   单   位:", -1, app.mainFont,
				-2, -2);
		unitValue = createBorderedTextView("", -1, app.mainFont, -2, -2);
		unitValue.setGravity(Gravity.CENTER);
		unitUnit = createBorderedTextView("元", -1, app.mainFont, -2, -2);
		unitUnit.setGravity(Gravity.RIGHT);
		unitUnit.setPadding(0, 0, padding * 3, 0);
		setColumnWeight(unitLabel, 0);
		setColumnWeight(unitValue, 1);
		setColumnWeight(unitUnit, 2);
		unitRow.addView(unitLabel);
		unitRow.addView(unitValue);
		unitRow.addView(unitUnit);
		termRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		termLabel = createBorderedTextView("期                限", -1, app.mainFont,
				-2, -2);
		termValue = createBorderedTextView("", -1, app.mainFont, -2, -2);
		termValue.setGravity(Gravity.CENTER);
		termUnit = createBorderedTextView("天", -1, app.mainFont, -2, -2);
		termUnit.setGravity(Gravity.RIGHT);
		termUnit.setPadding(0, 0, padding * 3, 0);
		setColumnWeight(termLabel, 0);
		setColumnWeight(termValue, 1);
		setColumnWeight(termUnit, 2);
		termRow.addView(termLabel);
		termRow.addView(termValue);
		termRow.addView(termUnit);
		yieldRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		yieldLabel = createBorderedTextView("到期年收益率", -1, app.mainFont, -2,
				-2);
		yieldValue = createBorderedTextView("", -1, app.mainFont, -2, -2);
		yieldValue.setGravity(Gravity.CENTER);
		yieldUnit = createBorderedTextView("%", -1, app.mainFont, -2, -2);
		yieldUnit.setGravity(Gravity.RIGHT);
		yieldUnit.setPadding(0, 0, padding * 3, 0);
		setColumnWeight(yieldLabel, 0);
		setColumnWeight(yieldValue, 1);
		setColumnWeight(yieldUnit, 2);
		yieldRow.addView(yieldLabel);
		yieldRow.addView(yieldValue);
		yieldRow.addView(yieldUnit);
		earlyEndRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		earlyEndLabel = createBorderedTextView("提前终止年收益率", -1, app.mainFont,
				-2, -2);
		earlyEndValue = createBorderedTextView("", -1, app.mainFont, -2, -2);
		earlyEndValue.setGravity(Gravity.CENTER);
		earlyEndUnit = createBorderedTextView("%", -1, app.mainFont, -2, -2);
		earlyEndUnit.setGravity(Gravity.RIGHT);
		earlyEndUnit.setPadding(0, 0, padding * 3, 0);
		setColumnWeight(earlyEndLabel, 0);
		setColumnWeight(earlyEndValue, 1);
		setColumnWeight(earlyEndUnit, 2);
		earlyEndRow.addView(earlyEndLabel);
		earlyEndRow.addView(earlyEndValue);
		earlyEndRow.addView(earlyEndUnit);
		quotaRow = createButtonRow(AppUtil.getDrawableId(
				getContext(), "tzt_tablegroupcellcenter"), 0);
		quotaLabel = createBorderedTextView("未   用   额   度", -1, app.mainFont,
				-2, -2);
		quotaValue = createBorderedTextView("", -1, app.mainFont, -2, -2);
		quotaValue.setGravity(Gravity.CENTER);
		setColumnWeight(quotaLabel, 0);
		// Both quota views get column-0 settings, giving this two-column row a 1:1 split.
		setColumnWeight(quotaValue, 0);
		quotaRow.addView(quotaLabel);
		quotaRow.addView(quotaValue);
		int backgroundId;
		if (MainConfig.deviceInfo.supportsFeatureP) {
			backgroundId = AppUtil.getDrawableId(getContext(),
					"tzt_tablegroupcellcenter");
		} else {
			backgroundId = AppUtil.getDrawableId(getContext(),
					"tzt_tablegroupcellcenter");
		}
		if (MainConfig.deviceInfo.supportsFeatureP) {
		}
		buttonRow = createButtonRow(backgroundId, 0);
		endDateCheck = new CheckBox(buttonRow.getContext());
		endDateCheck.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		endDateCheck.setText("终止日期");
		endDateCheck.setChecked(false);
		endDateCheck.setOnCheckedChangeListener(new CheckedChangeListener(this));
		endDateView = createBorderedTextView("终止日期",
				AppUtil.getDrawableId(getContext(),
						"tzt_querystock_srk"),
				app.mainFont, -1, 8);
		LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) endDateView
				.getLayoutParams();
		dateParams.setMargins(padding * 3, 0, 0, 0);
		endDateView.setLayoutParams(dateParams);
		endDateView.setOnClickListener(clickListener);
		endDateView.setGravity(Gravity.CENTER);
		endDateView.setClickable(false);
		buttonRow.addView(endDateCheck);
		buttonRow.addView(endDateView);
		addView(headerRow);
		addView(nameRow);
		addView(balanceRow);
		addView(amountRow);
		addView(minBuyRow);
		addView(unitRow);
		addView(termRow);
		addView(yieldRow);
		addView(earlyEndRow);
		// The quota row is shown only on the lite path, which is also where onPageSelected fills
		// it.
		if (MainConfig.deviceInfo.maxRows == 1600) {
			addView(quotaRow);
		}
		addView(buttonRow);
		loadFooter();
		// Clearing here replaces the "123" placeholders before any data arrives.
		clearInputs();
		// default end date is one year from today
		Calendar calendar = Calendar.getInstance();
		// Calendar field constants: 1 is YEAR, 2 is MONTH (zero-based) and 5 is DAY_OF_MONTH.
		calendar.add(1, 1);
		calYear = calendar.get(1);
		calMonth = calendar.get(2);
		calDay = calendar.get(5);
		// Packs the date as yyyyMMdd, e.g. month index 0 and day 5 add 100 + 5, so the tail reads
		// 0105.
		dateValue = calYear * 10000 + (calMonth + 1) * 100 + calDay;
		endYear = calYear;
		endMonth = calMonth;
		endDay = calDay;
		setEndDateText(endDateView);
	}
}
