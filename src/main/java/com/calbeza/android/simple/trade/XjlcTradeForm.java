/*
 * Runs one family of trade screens, choosing its layout, title, requests and field handling by the
 * function code in state.colorIndex. The constructor parses a layout into rowGroups and onHide
 * turns them into views. onVisible queues one request per call, a table query on the first visit
 * and a second command after that; encode turns each command into a byte body from the form's
 * string fields. onDataLoaded parses each reply into state.cellValues and column positions,
 * onPageSelected fills spinners from that table, and fillFormFields copies the selected row into
 * the views. collectFormValues gathers input into the same fields and raises a confirmation, so a
 * request body carries whatever the last collection or reply parse stored.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * widthHint is used throughout as the selected row of state.cellValues and xOffset as the selected
 * row of filteredRows; both are reset to 0 when a spinner is refilled.
 */
public class XjlcTradeForm extends ContentLayout {

	/**
	 * Pairs of display label and submitted value, built by onHide from the 4105 option setting;
	 * collectFormValues sends column 1 of the chosen pair.
	 */
	public String[][] stateOptions;
	/**
	 * Position in stateOptions of the chosen entry; while it stays -1, collectFormValues leaves
	 * state2 unchanged.
	 */
	public int stateOptionIndex = -1;
	/**
	 * Table from the command 116 reply with its header row removed when it has at least two rows;
	 * fillFormFields shows row 0 at availableIndex for 4107.
	 */
	public String[][] availableRows;
	/**
	 * Rows of state.cellValues that matched in fillFilteredSpinner, packed from index 0. The array
	 * has one slot per table row, so any slot past the match count keeps an allocated row of null
	 * strings.
	 */
	public String[][] filteredRows;
	/**
	 * Entries shown by fillDistinctSpinner: the first row's value, then every later value that is
	 * not equal to it.
	 */
	public String[] distinctValues;
	/**
	 * Filled by parseColumns in openFunctionPage; onHide reads each element as an ItemData array
	 * and clears the list afterwards, so only the first onHide builds rows.
	 */
	private LinkedList rowGroups = new LinkedList();
	/**
	 * True after construction. The first onVisible for a function clears it, rebuilds the views
	 * and sends the table query; onPageSizeChanged can also clear it so the next onVisible sends
	 * the second command.
	 */
	private boolean needsInit = false;
	/**
	 * Request values read by the encode builders. Every one starts empty, so a value that was
	 * never set is written as an empty string or as a key with nothing after '='.
	 */
	private String fundCode = "";
	private String companyCode = "";
	private String errorText = "";
	private String feeMode = "";
	private String riskLevel = "";
	/**
	 * Set by loadIndexes from the khqr key of the reply tag rather than from user input.
	 */
	private String customerQr = "";
	private String entrustMode = "";
	private String serviceFlag = "";
	private String agreementId = "";
	private String startDate = "";
	/**
	 * Set from the 579 reply, from the selected row in 4104 and 4116, or to today in onHide for
	 * 4116; buildBalanceBody, buildDateBody and buildFullBody all send it.
	 */
	private String date = "";
	private String moneyValue = "";
	private String bankCode = "";
	private String moneyType = "";
	private String dealDate = "";
	/**
	 * Taken from column 1 of the chosen stateOptions entry; only buildStateBody sends it.
	 */
	private String state2 = "";
	/**
	 * Either the text before the first '-' of the service flag cell, stored by parseServiceCode,
	 * or "1"/"0" from the check box in 4110 and 4111.
	 */
	private String serviceCode = "";
	/**
	 * Comes from the ANSWERNO key of a reply or from the serial column of the selected 4116 row;
	 * buildDateBody sends it after date.
	 */
	private String answerNo = "";
	/**
	 * Column positions into rows of state.cellValues or filteredRows. -1 marks an absent column,
	 * and the guarded reads in fillFormFields and collectFormValues skip it; loadIndexes gives 0
	 * when a key is missing, while the other table parsers read some positions from the reply
	 * itself.
	 */
	public int fundNameIndex = -1;
	public int fundCodeIndex = -1;
	public int stateIndex = -1;
	public int priceIndex = -1;
	public int companyCodeIndex = -1;
	public int companyNameIndex = -1;
	public int riskIndex = -1;
	public int feeModeIndex = -1;
	public int agreementIndex = -1;
	public int dateIndex = -1;
	public int balanceIndex = -1;
	public int serviceFlagIndex = -1;
	public int sendDateIndex = -1;
	public int serialNoIndex = -1;
	/**
	 * Page size sent by buildFullBody.
	 */
	private int columnWidth;

	/**
	 * state.colorIndex is set before openFunctionPage and onFinish because both branch on it, and
	 * needsInit is set last so that the first onVisible builds the views.
	 */
	public XjlcTradeForm(Activity activity, View view, int colorIndex,
			Bounds bounds) {
		super(activity, view, bounds, colorIndex, true);
		setGravity(Gravity.LEFT);
		this.state.colorIndex = colorIndex;
		this.openFunctionPage(this.state.colorIndex);
		// Three times the visible row count, with a floor of 15. Example: 4 visible rows give 12,
		// which is raised to 15; 8 rows give 24.
		columnWidth = FormBase.getVisibleRows() * 3;
		if (columnWidth < 15)
			columnWidth = 15;
		onFinish();
		needsInit = true;
	}

	// loads the form layout of the given function
	private void openFunctionPage(int function) {
		// Codes that are not listed, 4113 among them, keep this empty name, and parseColumns is
		// still called with it.
		String layoutName = "";
		switch (function) {
		case 4103:
			layoutName = "tzttradexjlc_openui";
			break;
		case 4104:
			layoutName = "tzttradexjlc_setedu";
			break;
		case 4105:
			layoutName = "tzttradexjlc_setstates";
			break;
		case 4107:
			layoutName = "tzttradexjlc_tellermoney";
			break;
		case 4108:
			layoutName = "tzttradexjlc_tellerwithdraw";
			break;
		case 4109:
			layoutName = "tzttradexjlc_cancelxjlc";
			break;
		case 4110:
		case 4111:
		case 4112:
		case 4115:
			layoutName = "tzttradexjlc_ht_openui";
			break;
		case 4114:
			layoutName = "tzttradexjlc_ht_tellermoney";
			break;
		case 4116:
			layoutName = "tzttradexjlc_ht_canceltellermoney";
			break;
		default:
			break;
		}
		// Fills rowGroups, which onHide later turns into views.
		ViewUtil.parseColumns(layoutName, rowGroups);
	}

	/**
	 * Every builder writes the packet's own fields first and then appends strings in the fixed
	 * order its command expects. If writing throws, the exception is logged and the bytes already
	 * written are still returned. This one sends the page step and a fixed count of 100.
	 */
	private byte[] buildPagingBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, state.pageStep + "");
			ByteWriter.writeString(writer, "100");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Appends one string of CRLF-separated KEY=value pairs built from the form fields; an empty
	 * field goes out as the key followed by '=' and nothing else.
	 */
	private byte[] buildFormBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer,
					"\r\nJJDJGSDM=" + companyCode
							+ "\r\nFUNDCODE=" + fundCode
							+ "\r\nJJSFFS=" + feeMode
							+ "\r\nJJFXDJ=" + riskLevel
							+ "\r\nKHQR=" + customerQr
							+ "\r\nSJWTFS=" + entrustMode
							+ "\r\nSERVICEFLAG=" + serviceFlag);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	private byte[] buildAgreementBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, agreementId);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Sends the agreement id, then the date, then one Balance pair ending in CRLF.
	 */
	private byte[] buildBalanceBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, agreementId);
			ByteWriter.writeString(writer, date);
			ByteWriter.writeString(writer, "\r\nBalance="
					+ moneyValue + "\r\n");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Sends the bank code as its own string, then the MONEYTYPE, Balance and DealDate pairs
	 * together in a second string.
	 */
	private byte[] buildMoneyDetailBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, bankCode);
			ByteWriter.writeString(writer, "\r\nMONEYTYPE="
					+ moneyType + "\r\nBalance="
					+ moneyValue + "\r\nDealDate="
					+ dealDate + "\r\n");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Sends the agreement id, then a STATE pair built from state2.
	 */
	private byte[] buildStateBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, agreementId);
			ByteWriter.writeString(writer, "\r\nSTATE="
					+ state2 + "\r\n");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Uses the page step of MainConfig.tradeAccountA rather than this form's own, and logs through
	 * android.util.Log instead of LogUtil.
	 */
	private byte[] buildPlainBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, MainConfig.tradeAccountA.pageStep);
		} catch (Exception e) {
			Log.e("error", Log.getStackTraceString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Appends one empty string after the packet fields, whereas buildBareBody appends nothing at
	 * all.
	 */
	private byte[] buildBlankBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, "");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	private byte[] buildBareBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	private byte[] buildCompanyBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, companyCode);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Sends date, then answerNo; in 4116 collectFormValues fills both from the selected row.
	 */
	private byte[] buildDateBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, date);
			ByteWriter.writeString(writer, answerNo);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Order is start date, date, page step, page size, company code, fund code. Example: with
	 * pageStep 0 and columnWidth 15 the third and fourth strings are "0" and "15".
	 */
	private byte[] buildFullBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, startDate);

			ByteWriter.writeString(writer, date);
			ByteWriter.writeString(writer, this.state.pageStep + "");
			ByteWriter.writeString(writer, columnWidth + "");
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, fundCode);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	private byte[] buildDealBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, fundCode);
			ByteWriter.writeString(writer, dealDate);
			ByteWriter.writeString(writer, moneyValue);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	private byte[] buildCodeBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, fundCode);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Sends the company code, serviceCode, the fund code and the amount, in that order.
	 */
	private byte[] buildBalanceDetailBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, serviceCode);
			ByteWriter.writeString(writer, fundCode);
			ByteWriter.writeString(writer, moneyValue);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	private byte[] buildCodeBalanceBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, fundCode);
			ByteWriter.writeString(writer, moneyValue);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	private byte[] buildCodeAnswerBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, fundCode);
			ByteWriter.writeString(writer, serviceCode);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Sends the same two codes as buildCodeBody in reverse order, fund code first.
	 */
	private byte[] buildCodeSwapBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, fundCode);
			ByteWriter.writeString(writer, companyCode);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Commands 570 and 571 get "0" and "100" before the FUNDCODE and JJDJGSDM pairs. encode routes
	 * only those two commands here, so the default branch is not reached from encode.
	 */
	private byte[] buildTypedBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			switch (packet.command) {
			case 570:
			case 571:
				ByteWriter.writeString(writer, "0");
				ByteWriter.writeString(writer, "100");
				break;
			default:
				break;
			}
			ByteWriter.writeString(writer, "\r\nFUNDCODE="
					+ fundCode + "\r\nJJDJGSDM="
					+ companyCode + "\r\n");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Sends start "0", count "100", then the page step of the shared trade account.
	 */
	private byte[] buildRangeBody(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "100");
			ByteWriter.writeString(writer, MainConfig.tradeAccountA.pageStep);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * A tag with no view gives null, which fails the instanceof test, so nothing is set.
	 */
	private void setTextForTag(String tag, String text) {
		TextView view = (TextView) findViewWithTag(tag);
		if (view instanceof TextView) {
			view.setText(text);
		}
	}

	/**
	 * Only an EditText carrying the tag is changed; any other view, or none, leaves the screen
	 * unchanged.
	 */
	private void setEditEnabled(String tag, boolean enabled) {
		View view = findViewWithTag(tag);
		if (view instanceof EditText) {
			((EditText) view).setEnabled(enabled);
		}
	}

	private void setEditText(String tag, String text) {
		EditText edit = (EditText) findViewWithTag(tag);
		if (edit instanceof EditText) {
			edit.setText(text);
		}
	}

	private void setCheckBoxEnabled(String tag, boolean enabled) {
		View view = findViewWithTag(tag);
		if (view instanceof CheckBox) {
			((CheckBox) view).setEnabled(enabled);
		}
	}

	private void setCheckBoxChecked(String tag, boolean checked) {
		View view = findViewWithTag(tag);
		if (view instanceof CheckBox) {
			((CheckBox) view).setChecked(checked);
		}
	}

	/**
	 * Returns an empty string when no view has the tag, which callers treat the same as an empty
	 * field.
	 */
	private String getEditText(String tag) {
		EditText edit = (EditText) findViewWithTag(tag);
		return edit != null ? edit.getText().toString() : "";
	}

	private String getTextViewValue(String tag) {
		TextView view = (TextView) findViewWithTag(tag);
		return view != null ? view.getText().toString() : "";
	}

	/**
	 * An absent check box counts as unchecked.
	 */
	private boolean isCheckBoxChecked(String tag) {
		CheckBox box = (CheckBox) findViewWithTag(tag);
		return box != null ? box.isChecked() : false;
	}

	/**
	 * Pads 0 to 9 with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	private String twoDigits(int value) {
		return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
	}

	/**
	 * month holds Calendar's 0-based value, so one is added first. Example: month 0 and day 5 give
	 * the segments "01" and "05", joined with '-'.
	 */
	void setDateText(TextView view) {
		view.setText(new StringBuilder().append(year).append("-")
				.append(twoDigits(month + 1)).append("-").append(twoDigits(day)));
	}

	// fills the spinner with one column of every row
	private void fillColumnSpinner(String tag, int column) {
		// widthHint goes back to row 0, matching the spinner's first selection set below.
		widthHint = 0;
		// Skipped when the table is null or empty or the column lies past row 0's width; the
		// spinner then keeps its previous adapter.
		if (state.cellValues != null && state.cellValues.length >= 1
				&& column < state.cellValues[0].length) {
			ArrayList<String> list = new ArrayList<String>();
			// One entry per row, so a spinner position equals a row index in state.cellValues.
			for (int i = 0; i < state.cellValues.length; i++) {
				list.add(state.cellValues[i][column]);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					MainConfig.activity, android.R.layout.simple_spinner_item,
					list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = (Spinner) findViewWithTag(tag);
			if (spinner instanceof Spinner) {
				spinner.setAdapter(adapter);
				spinner.setSelection(0);
				spinner.setOnItemSelectedListener(new XjlcSpinnerSelectListener(
						this, spinner));
			}
		}
	}

	// fills the spinner with the column values that differ from the first row
	private void fillDistinctSpinner(String tag, String childTag, int column,
			int childColumn) {
		// row starts at 1 because distinctValues[0] already holds row 0's value.
		int row = 1;
		widthHint = 0;
		if (state.cellValues != null && state.cellValues.length >= 1
				&& column < state.cellValues[0].length) {
			ArrayList<String> list = new ArrayList<String>();
			// Only inequality with row 0 is tested, not with earlier entries. Example: column
			// values A, B, A, C give count 3 and the entries A, B, C; values A, B, B give A, B, B.
			int count = 1;
			for (int i = 0; i < state.cellValues.length; i++) {
				if (!state.cellValues[0][column].equals(state.cellValues[i][column])) {
					count++;
				}
			}
			distinctValues = new String[count];
			distinctValues[0] = state.cellValues[0][column];
			int index = 1;
			for (; row < state.cellValues.length; row++) {
				if (!state.cellValues[0][column].equals(state.cellValues[row][column])) {
					distinctValues[index] = state.cellValues[row][column];
					index++;
				}
			}
			for (int i = 0; i < distinctValues.length; i++) {
				list.add(distinctValues[i]);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					MainConfig.activity, android.R.layout.simple_spinner_item,
					list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = (Spinner) findViewWithTag(tag);
			// The tag must name a Spinner in the current layout, because it is used without a
			// check.
			spinner.setAdapter(adapter);
			spinner.setSelection(0);
			spinner.setOnItemSelectedListener(new SpinnerLabelListener(this,
					spinner, childTag, column, childColumn));
		}
	}

	// fills the spinner with the rows whose filter column equals the given value
	void fillFilteredSpinner(String tag, int filterColumn,
			int valueColumn, String filterValue) {
		// count is the next free slot in filteredRows.
		int count = 0;
		// xOffset goes back to the first match, which is where the spinner starts.
		xOffset = 0;
		if (state.cellValues != null && state.cellValues.length >= 1
				&& filterColumn < state.cellValues[0].length) {
			ArrayList<String> list = new ArrayList<String>();
			// Allocated at full table size so every match fits.
			filteredRows = (String[][]) Array.newInstance(String.class,
					state.cellValues.length, state.cellValues[0].length);
			for (int i = 0; i < state.cellValues.length; i++) {
				// Exact string match. Example: filterValue "X" with column values X, Y, X puts
				// rows 0 and 2 into filteredRows[0] and [1] and gives two spinner entries.
				if (state.cellValues[i][filterColumn].equals(filterValue)) {
					list.add(state.cellValues[i][valueColumn]);
					filteredRows[count] = state.cellValues[i];
					count++;
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					MainConfig.activity, android.R.layout.simple_spinner_item,
					list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = (Spinner) findViewWithTag(tag);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new SpinnerXListener(this,
					spinner));
		}
	}

	/**
	 * Reads each column position from the reply tag held in state.value, with 0 when the key is
	 * missing, so state.value must be set before this call. It also loads customerQr and the
	 * currency and bank positions that parseCurrencyReply sets too.
	 */
	private void loadIndexes() {
		fundNameIndex = app.getConfigInt(state.value, "jjmcindex", 0);
		stateIndex = app.getConfigInt(state.value, "jjstateindex", 0);
		priceIndex = app.getConfigInt(state.value, "priceindex", 0);
		companyCodeIndex = app.getConfigInt(state.value, "jjgsdm", 0);
		fundCodeIndex = app.getConfigInt(state.value, "jjdmindex", 0);
		companyNameIndex = app.getConfigInt(state.value, "jjgsmcindex", 0);
		riskIndex = app.getConfigInt(state.value, "jjfxdjindex", 0);
		feeModeIndex = app.getConfigInt(state.value, "jjsffsindex", 0);
		agreementIndex = app.getConfigInt(state.value, "xybhindex", 0);
		dateIndex = app.getConfigInt(state.value, "dateindex", 0);
		customerQr = app.getConfigString(state.value, "khqr", "");
		balanceIndex = app.getConfigInt(state.value, "balanceindex", 0);
		currencyIndex = app.getConfigInt(state.value, "currencyindex", 0);
		currencyCodeIndex = app.getConfigInt(state.value, "currencycodeindex", 0);
		bankIndex = app.getConfigInt(state.value, "bankindex", 0);
	}

	/**
	 * A result code of 0 or less clears errorText, but the table is parsed whatever the code is.
	 */
	private boolean parseTableReply(ResponsePacket packet) {
		int resultCode = packet.parseResultCode();
		if (resultCode <= 0) {
			errorText = "";
		}
		String tableData = packet.readString(true);
		if (tableData != null) {
			// The number of CR characters sizes the table, and the first parsed row is treated as
			// a header.
			int rowCount = ResponsePacket.countChar(tableData, '\r');
			state.cellValues = packet.parseTable(tableData, rowCount);
			// With at least two rows the header is dropped by copying rows 1 to rowCount-1 into a
			// new array; with fewer the parsed array, header included, is kept. Example: rowCount
			// 4 leaves 3 rows, namely parsed rows 1 to 3. arraycopy copies row references only.
			if (state.cellValues.length >= 2) {
				String[][] temp = state.cellValues;
				state.cellValues = (String[][]) Array.newInstance(String.class,
						rowCount - 1, state.cellValues[0].length);
				// 直接赋值
				System.arraycopy(temp, 1, state.cellValues, 0, rowCount - 1);
			}
			// Kept so that loadIndexes and later config reads use this reply's tag.
			state.value = packet.tag;

			loadIndexes();
		}
		return true;
	}

	/**
	 * Reads five values with parseResultCode as the company code, company name, fund code, fund
	 * name and service flag positions, then the result code, and that order must match the reply.
	 * loadIndexes is not called, so the other positions keep their earlier values.
	 */
	private boolean parseTableWithDates(ResponsePacket packet) {
		companyCodeIndex = packet.parseResultCode();
		companyNameIndex = packet.parseResultCode();
		fundCodeIndex = packet.parseResultCode();
		fundNameIndex = packet.parseResultCode();
		serviceFlagIndex = packet.parseResultCode();
		int resultCode = packet.parseResultCode();
		if (resultCode <= 0) {
			errorText = "";
		}
		String tableData = packet.readString(true);
		if (tableData != null) {
			int rowCount = ResponsePacket.countChar(tableData, '\r');
			state.cellValues = packet.parseTable(tableData, rowCount);
			if (state.cellValues.length >= 2) {
				String[][] temp = state.cellValues;
				state.cellValues = (String[][]) Array.newInstance(String.class,
						rowCount - 1, state.cellValues[0].length);
				// 直接赋值
				System.arraycopy(temp, 1, state.cellValues, 0, rowCount - 1);
			}
			state.value = packet.tag;
		}
		return true;
	}

	/**
	 * Same steps as parseTableWithDates, but the five leading values are the company name, fund
	 * code, fund name, send date and serial number positions.
	 */
	private boolean parseTableWithSerials(ResponsePacket packet) {
		companyNameIndex = packet.parseResultCode();
		fundCodeIndex = packet.parseResultCode();
		fundNameIndex = packet.parseResultCode();
		sendDateIndex = packet.parseResultCode();
		serialNoIndex = packet.parseResultCode();
		int resultCode = packet.parseResultCode();
		if (resultCode <= 0) {
			errorText = "";
		}
		String tableData = packet.readString(true);
		if (tableData != null) {
			int rowCount = ResponsePacket.countChar(tableData, '\r');
			state.cellValues = packet.parseTable(tableData, rowCount);
			if (state.cellValues.length >= 2) {
				String[][] temp = state.cellValues;
				state.cellValues = (String[][]) Array.newInstance(String.class,
						rowCount - 1, state.cellValues[0].length);
				// 直接赋值
				System.arraycopy(temp, 1, state.cellValues, 0, rowCount - 1);
			}
			state.value = packet.tag;
		}
		return true;
	}

	/**
	 * Shows the reply body when it is not empty and stores the ANSWERNO key of the reply tag,
	 * which is empty when missing.
	 */
	private boolean handleAnswerNo(ResponsePacket packet) {
		if (!AppUtil.isNullOrEmpty(packet.body)) {
			showMessage(1938, "", packet.body, 1);
		}
		answerNo = app.getConfigString(packet.tag, "ANSWERNO", "");
		return true;
	}

	/**
	 * Reads six positions, balance included, before the result code.
	 */
	private boolean parseTableWithState(ResponsePacket packet) {
		companyCodeIndex = packet.parseResultCode();
		companyNameIndex = packet.parseResultCode();
		fundCodeIndex = packet.parseResultCode();
		fundNameIndex = packet.parseResultCode();
		serviceFlagIndex = packet.parseResultCode();
		balanceIndex = packet.parseResultCode();
		// A service flag position of -1 falls back to column 4, so parseServiceCode still has a
		// column to read.
		if (serviceFlagIndex == -1)
			serviceFlagIndex = 4;
		int resultCode = packet.parseResultCode();
		if (resultCode <= 0) {
			errorText = "";
		}
		String tableData = packet.readString(true);
		if (tableData != null) {
			int rowCount = ResponsePacket.countChar(tableData, '\r');
			state.cellValues = packet.parseTable(tableData, rowCount);
			if (state.cellValues.length >= 2) {
				String[][] temp = state.cellValues;
				state.cellValues = (String[][]) Array.newInstance(String.class,
						rowCount - 1, state.cellValues[0].length);
				// 直接赋值
				System.arraycopy(temp, 1, state.cellValues, 0, rowCount - 1);
			}
			state.value = packet.tag;
		}
		return true;
	}

	/**
	 * Same steps as parseTableReply, used for the 581 reply.
	 */
	private boolean parseFormReply(ResponsePacket packet) {
		int resultCode = packet.parseResultCode();
		if (resultCode <= 0) {
			errorText = "";
		}
		String tableString = packet.readString(true);
		if (tableString != null) {
			int rowCount = ResponsePacket.countChar(tableString, '\r');
			this.state.cellValues = packet.parseTable(tableString, rowCount);
			if (this.state.cellValues.length >= 2) {
				String[][] tempCellValues = this.state.cellValues;
				this.state.cellValues = (String[][]) Array.newInstance(
						String.class, rowCount - 1,
						this.state.cellValues[0].length);
				// 直接赋值
				System.arraycopy(tempCellValues, 1, this.state.cellValues, 0,
						rowCount - 1);
			}
			this.state.value = packet.tag;

			loadIndexes();
		}
		return true;
	}

	// MESSAGE
	private boolean handleMessageReply(ResponsePacket packet) {
		// Shows the body only when sequenceId is positive, whereas showNotice accepts 0 as well.
		if (packet.sequenceId > 0) {
			showMessage(1937, "", packet.body, 1);
		}
		String d = packet.readString(true);
		if (d == null) {
		}
		return true;
	}

	/**
	 * Replaces date with the reply tag's date key, or with an empty string when the key is
	 * missing.
	 */
	private boolean parseDateReply(ResponsePacket packet) {
		date = app.getConfigString(packet.tag, "date", "");
		return true;
	}

	// show the page title
	public void clearTitle() {
		// Passes the title that onFinish chose, with empty second and third strings.
		showNotice(this.state.keyword, "", "");
	}

	// get serviceflag
	public int parseServiceCode() {
		// Returns 0 unless serviceFlagIndex is above 0, the table has rows, row 0 is wide enough
		// and the cell parses. Example: a cell "1-x" stores "1" in the serviceCode field and
		// returns 1. A cell with no '-' makes indexOf give -1, substring throws, and the catch
		// returns 0 with the field unchanged. A non-numeric prefix is stored in the field even
		// though 0 is returned.
		int serviceCode = 0;
		if (serviceFlagIndex > 0 && state.cellValues != null
				&& state.cellValues.length > 0) {
			if (state.cellValues[0].length > serviceFlagIndex) {
				String serviceFlag = state.cellValues[widthHint][serviceFlagIndex];
				try {
					this.serviceCode = serviceFlag.substring(0,
							serviceFlag.indexOf("-"));
					serviceCode = Integer.valueOf(this.serviceCode);
				} catch (Exception e) {
				}
			}
		}
		return serviceCode;
	}

	// init Views
	public void fillFormFields() {
		// Needs a non-empty table. The shared codes are refreshed from the selected rows first,
		// then the function's branch writes the row to its views.
		if (state.cellValues != null && state.cellValues.length > 0) {

			if (companyCodeIndex > -1) {
				// Company, risk and fee come from row widthHint, while the fund code comes from
				// row xOffset.
				companyCode = state.cellValues[widthHint][companyCodeIndex];
			}
			if (fundCodeIndex > -1) {
				fundCode = state.cellValues[xOffset][fundCodeIndex];
			}
			if (riskIndex > -1) {
				riskLevel = state.cellValues[widthHint][riskIndex];
			}
			if (feeModeIndex > -1) {
				feeMode = state.cellValues[widthHint][feeModeIndex];
			}
			switch (this.state.colorIndex) {
			// Reads filteredRows at xOffset, so fillFilteredSpinner must have run first; the codes
			// taken from state.cellValues above are replaced.
			case 4103: // 合约开通
				setTextForTag("openui_jjdmmc", filteredRows[xOffset][fundNameIndex]);
				companyCode = filteredRows[xOffset][companyCodeIndex];
				fundCode = filteredRows[xOffset][fundCodeIndex];
				break;
			case 4104: // 额度设置
				setTextForTag("setedu_jjdmmc",
						state.cellValues[widthHint][fundNameIndex]);
				this.setTextForTag("setedu_stopdate",
						state.cellValues[widthHint][dateIndex]);
				this.setEditText("setedu_moneyvalue",
						state.cellValues[widthHint][balanceIndex]);
				// The row's date is kept so buildBalanceBody sends it with the new amount.
				this.date = state.cellValues[widthHint][dateIndex];
				break;
			case 4105: // 状态设置
				setTextForTag("setstates_jjdmmc", filteredRows[xOffset][fundNameIndex]);
				setEditText("setstates_moneyvalue", filteredRows[xOffset][balanceIndex]);
				break;
			case 4107: // 预约取款
				// Row 0 of availableRows is shown only when the 116 reply produced rows.
				if (availableRows != null && availableRows.length > 0)
					setTextForTag("tellermoney_canusemoney", availableRows[0][availableIndex]);
				this.setTextForTag("tellermoney_tellermoneydate", this.date);
				break;
			case 4108: // 预约撤单
				this.setTextForTag("tellerwithdraw_currency",
						state.cellValues[widthHint][currencyIndex]);
				this.setTextForTag("tellerwithdraw_qukuanmoney",
						state.cellValues[widthHint][balanceIndex]);
				break;
			case 4109: // 合约注销
				setTextForTag("cancelxjlc_jjdmmc",
						state.cellValues[widthHint][fundNameIndex]);
				setEditText("cancelxjlc_moneyvalue",
						state.cellValues[widthHint][balanceIndex]);
				setTextForTag("cancelxjlc_xieyiid",
						state.cellValues[widthHint][agreementIndex]);
				break;
			case 4110: // 合约开通
				setTextForTag("openui_ht_jjdmmc",
						filteredRows[xOffset][fundNameIndex]);
				break;
			case 4111: // 服务策略
				// The check box is ticked when the selected row's service code is 1.
				setCheckBoxChecked("openui_ht_enjoytype",
						this.parseServiceCode() == 1);
				setTextForTag("openui_ht_jjdmmc",
						state.cellValues[xOffset][fundNameIndex]);
				setEditText("openui_ht_moneyvalue",
						state.cellValues[xOffset][balanceIndex]);
				break;
			case 4112: // 保留金额
				setCheckBoxChecked("openui_ht_enjoytype",
						this.parseServiceCode() == 1);
				// In 4112 the flag is shown but cannot be changed.
				setCheckBoxEnabled("openui_ht_enjoytype", false);
				setTextForTag("openui_ht_jjdmmc",
						state.cellValues[xOffset][fundNameIndex]);
				setEditText("openui_ht_moneyvalue",
						state.cellValues[xOffset][balanceIndex]);
				break;
			case 4113:
				this.setTextForTag("tellerwithdraw_currency",
						state.cellValues[widthHint][currencyIndex]);
				break;
			case 4114: // 预约取款
				this.setTextForTag("tellermoney_ht_jjdmmc",
						state.cellValues[xOffset][fundNameIndex]);
				break;
			case 4115: // 合约注销
				setCheckBoxChecked("openui_ht_enjoytype",
						this.parseServiceCode() == 1);
				setTextForTag("openui_ht_jjdmmc",
						state.cellValues[xOffset][fundNameIndex]);
				setEditText("openui_ht_moneyvalue",
						state.cellValues[xOffset][balanceIndex]);
				break;
			case 4116: // 预约取消
				// Fills the four read-only views from the row at widthHint; collectFormValues
				// reads the same row.
				setTextForTag("canceltellermoney_ht_jjgsmc",
						state.cellValues[widthHint][companyNameIndex]);
				setTextForTag("canceltellermoney_ht_jjdm",
						state.cellValues[widthHint][fundCodeIndex]);
				setTextForTag("canceltellermoney_ht_jjdmmc",
						state.cellValues[widthHint][fundNameIndex]);
				setTextForTag("canceltellermoney_ht_fsrq",
						state.cellValues[widthHint][sendDateIndex]);
				break;

			default:
				break;
			}
		}
	}

	// final save
	public void collectFormValues() {
		// Each branch copies input and selected-row values into the request fields and calls
		// showMessage with the function code and a confirmation text. A branch that shows a toast
		// or fails a guard raises no confirmation.
		String alertMessage = "";
		String companyName = "";
		switch (this.state.colorIndex) {
		case 4103: // 合约开通
			// "1" when the box is ticked, else "0"; buildFormBody sends it as SERVICEFLAG.
			serviceFlag = isCheckBoxChecked("openui_enjoytype") ? "1" : "0";
			showMessage(4103, "", "基金代码:" + fundCode + "\r\n是否同意发出该笔委托?", 0);
			break;
		case 4104: // 额度设置
			moneyValue = getTextViewValue("setedu_moneyvalue");
			// When the row or column is out of range, the bounds checks leave agreementId at its
			// earlier value.
			if (state.cellValues != null && widthHint >= 0
					&& agreementIndex >= 0
					&& widthHint < state.cellValues.length
					&& agreementIndex < state.cellValues[widthHint].length) {
				agreementId = state.cellValues[widthHint][agreementIndex];
			}
			// An empty amount only shows a toast, so no confirmation follows.
			if (moneyValue.equals("")) {
				app.showToast("保留金额不能为空");
			}
			else showMessage(4104, "", "协议编号:" + agreementId + "\r\n保留金额:" + moneyValue + "\r\n是否同意发出该笔委托?", 0);
			break;
		case 4105: // 状态设置
			if (state.cellValues != null && widthHint >= 0
					&& agreementIndex >= 0
					&& widthHint < state.cellValues.length
					&& agreementIndex < state.cellValues[widthHint].length) {
				agreementId = state.cellValues[widthHint][agreementIndex];
			}
			// state2 changes only for a chosen option within range; otherwise the previous value
			// is shown and sent.
			if (stateOptions != null && stateOptions.length > stateOptionIndex
					&& stateOptionIndex >= 0) {
				this.state2 = stateOptions[stateOptionIndex][1];
			}
			// The contract is the fund chosen within the company.
			if (filteredRows != null && xOffset < filteredRows.length && filteredRows[xOffset] != null)
				agreementId = filteredRows[xOffset][agreementIndex];
			// The message shows agreementId and state2 exactly as buildStateBody will send them.
			showMessage(4105, "", "协议编号:" + agreementId + "\r\n状态:" + state2 + "\r\n是否同意发出该笔委托?", 0);
			break;
		case 4107: // 预约取款
			// An empty amount stops here with a toast, and break leaves the switch.
			if (getTextViewValue("tellermoney_tellermoneymoney").equals("")) {
				app.showToast("预约取款金额不能为空");
				break;
			} else {
				// Currency code and bank come from the row at widthHint, and dealDate takes the
				// date shown on the page.
				if (state.cellValues != null && widthHint >= 0
						&& widthHint < state.cellValues.length
						&& currencyCodeIndex < state.cellValues[0].length) {
					moneyType = state.cellValues[widthHint][currencyCodeIndex];
					bankCode = state.cellValues[widthHint][bankIndex];
				}
				moneyValue = getTextViewValue("tellermoney_tellermoneymoney");
				dealDate = this.date;
				showMessage(4107, "", "日期:" + dealDate + "\r\n数量:" + moneyValue + "\r\n是否同意发出该笔委托?", 0);
			}
			break;
		case 4108: // 预约撤单
			// Date, currency code, amount and bank come from the selected row. If the guard fails,
			// values from an earlier collection stay and appear in the message.
			if (state.cellValues != null && widthHint >= 0
					&& widthHint < state.cellValues.length
					&& agreementIndex < state.cellValues[widthHint].length) {
				dealDate = state.cellValues[widthHint][dateIndex];
				moneyType = state.cellValues[widthHint][currencyCodeIndex];
				moneyValue = state.cellValues[widthHint][balanceIndex];
				bankCode = state.cellValues[widthHint][bankIndex];
			}
			showMessage(4108, "", "日期:" + dealDate + "\r\n数量:" + moneyValue + "\r\n是否同意取消该笔委托?", 0);
			break;
		case 4109: // 合约注销
			moneyValue = getTextViewValue("cancelxjlc_moneyvalue");
			if (state.cellValues != null && widthHint >= 0
					&& agreementIndex >= 0
					&& widthHint < state.cellValues.length
					&& agreementIndex < state.cellValues[widthHint].length) {
				agreementId = state.cellValues[widthHint][agreementIndex];
			}
			showMessage(4109, "", "协议编号:" + agreementId + "\r\n是否同意注销该合约?", 0);
			break;
		// 合约开通
		case 4110:
			// Ends without a message when filteredRows is missing or xOffset is negative or larger
			// than its length.
			if (filteredRows == null || xOffset < 0
					|| xOffset > filteredRows.length) {
				break;
			}
			if (companyCodeIndex > -1) {
				companyCode = filteredRows[xOffset][companyCodeIndex];
			}
			if (fundCodeIndex > -1) {
				fundCode = filteredRows[xOffset][fundCodeIndex];
			}
			if (companyNameIndex > -1) {
				// The company name is taken from row widthHint, while the codes above come from
				// filteredRows at xOffset.
				companyName = state.cellValues[widthHint][companyNameIndex];
			}
			serviceCode = isCheckBoxChecked("openui_ht_enjoytype") ? "1" : "0";
			moneyValue = getEditText("openui_ht_moneyvalue");
			// A null or empty amount shows a toast and raises no confirmation.
			if (AppUtil.isNullOrEmpty(moneyValue)) {
				app.showToast("请输入保留金额");
				break;
			}
			String messageInfo = "基金公司:" + companyName + "\r\n基金代码:"
					+ fundCode + "\r\n数量:" + moneyValue + "\r\n是否同意发出该笔委托?";
			showMessage(4110, "", messageInfo, 0);
			break;
		case 4111: // 服务策略
		case 4112: // 保留金额
		case 4115: // 合约注销
			if (filteredRows == null || xOffset < 0
					|| xOffset > filteredRows.length) {
				break;
			}
			if (companyCodeIndex > -1) {
				companyCode = filteredRows[xOffset][companyCodeIndex];
			}
			if (fundCodeIndex > -1) {
				fundCode = filteredRows[xOffset][fundCodeIndex];
			}
			if (balanceIndex > -1) {
				moneyValue = filteredRows[xOffset][balanceIndex];
			}
			// 4112 replaces the row amount with the edited one; 4111 and 4115 send the amount
			// taken from the row.
			if (this.state.colorIndex == 4112) {
				moneyValue = getEditText("openui_ht_moneyvalue");
			}
			// Only 4111 reads the check box; 4112 and 4115 keep whatever serviceCode was stored
			// last.
			if (this.state.colorIndex == 4111)
				serviceCode = isCheckBoxChecked("openui_ht_enjoytype") ? "1" : "0";
			// When companyNameIndex is -1, companyName is still empty here, so the company line is
			// blank.
			alertMessage = "基金公司:"
					+ (companyNameIndex > -1 ? state.cellValues[widthHint][companyNameIndex]
							: companyName) + "\r\n基金代码:" + fundCode + "\r\n数量:"
					+ moneyValue + "\r\n是否同意发出该笔委托?";
			showMessage(this.state.colorIndex, "", alertMessage, 0);
			break;
		case 4114: // 预约取款
			// Joins year, two-digit month and two-digit day with no separator, unlike the dashed
			// text that setDateText shows. Example: month 0 and day 5 append "01" and "05" after
			// the year.
			this.dealDate = year
					+ ((month + 1) < 10 ? ("0" + (month + 1)) : ("" + (month + 1)))
					+ twoDigits(day);
			moneyValue = getEditText("tellermoney_ht_tellermoneymoney");
			if (AppUtil.isNullOrEmpty(moneyValue)) {
				app.showToast("预约金额不能为空");
				break;
			}
			alertMessage = "基金公司:"
					+ (companyNameIndex > -1 ? state.cellValues[widthHint][companyNameIndex]
							: companyName) + "\r\n基金代码:" + fundCode + "\r\n日期:"
					+ dealDate + "\r\n数量:" + moneyValue + "\r\n是否同意发出该笔委托?";
			showMessage(this.state.colorIndex, "", alertMessage, 0);
			break;
		case 4116: // 预约取消
			// Codes, amount, send date and serial all come from the row at widthHint; date and
			// answerNo then feed the builder for this function's requests.
			if (companyCodeIndex > -1) {
				companyCode = state.cellValues[widthHint][companyCodeIndex];
			}
			if (fundCodeIndex > -1) {
				fundCode = state.cellValues[widthHint][fundCodeIndex];
			}
			if (balanceIndex > -1) {
				moneyValue = state.cellValues[widthHint][balanceIndex];
			}
			if (sendDateIndex > -1) {
				date = state.cellValues[widthHint][sendDateIndex];
			}
			if (serialNoIndex > -1) {
				answerNo = state.cellValues[widthHint][serialNoIndex];
			}
			alertMessage = "基金公司:"
					+ (companyNameIndex > -1 ? state.cellValues[widthHint][companyNameIndex]
							: companyName) + "\r\n基金代码:" + fundCode + "\r\n发生日期:"
					+ date + "\r\n是否同意取消该笔委托?";
			showMessage(this.state.colorIndex, "", alertMessage, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * Queues command 116 with ready false; parseCurrencyReply calls this after the 340 reply.
	 */
	public void sendInitialQuery() {
		this.loading = true;
		ResponsePacket condition = new ResponsePacket(116, 1, this);
		if (condition != null) {
			condition.ready = false;
			LinkManager.getInstance(condition.ready).addAction(condition);
		}
	}

	/**
	 * Queues command 579, whose reply sets date through parseDateReply.
	 */
	public void sendDictionaryQuery() {
		this.loading = true;
		ResponsePacket condition = new ResponsePacket(579, 1, this);
		if (condition != null) {
			condition.ready = false;
			LinkManager.getInstance(condition.ready).addAction(condition);
		}
	}

	/**
	 * In mode 23 a listed code clears needsInit and calls onVisible(false), which then sends the
	 * function's second command; 4113 sends nothing because it has none. In mode 4 listed codes
	 * keep needsInit as it is. In both modes other codes clear it, and any other mode changes
	 * nothing.
	 */
	@Override
	public void onPageSizeChanged(int pageSize, int browseMode) {
		if (browseMode == 23) {
			switch (pageSize) {
			case 4103:
			case 4104:
			case 4105:
			case 4107:
			case 4108:
			case 4109:
			case 4110:
			case 4111:
			case 4112:
			case 4113:
			case 4114:
			case 4115:
			case 4116:
				this.needsInit = false;
				this.onVisible(false);
				break;
			default:
				this.needsInit = false;
				break;
			}
		} else if (browseMode == 4) {
			switch (pageSize) {
			case 4103:
			case 4104:
			case 4105:
			case 4107:
			case 4108:
			case 4109:
			case 4110:
			case 4111:
			case 4112:
			case 4113:
			case 4114:
			case 4115:
				break;
			default:
				this.needsInit = false;
				break;
			}
		}
	}

	/**
	 * Attached in onHide to the 4114 date view.
	 */
	View.OnClickListener dateClickListener = new XjlcDatePickerClickListener(this);
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickListener(this);
	/**
	 * The picker date, with month as Calendar's 0-based value; onHide sets it, and setDateText and
	 * collectFormValues read it.
	 */
	int year;
	int month;
	int day;

	/**
	 * 1104 collects the form and 1105 goes back. 4110, 4114, 4115 and 4116 pass their own code to
	 * notifyState. Unlisted codes go to the superclass.
	 */
	@Override
	public void handleAction(FormItem item) {
		switch (item.code) {
		case 1104:
			collectFormValues();
			break;
		case 1105:
			goBack();
			break;
		case 4110: // 合约开通
			this.notifyState(4110, false);
			break;
		case 4114: // 预约取款
		case 4116: // 预约取消
			this.notifyState(item.code, false);
			break;
		case 4115: // 合约注销
			this.notifyState(4115, false);
			break;
		case 4117:
			// 4117 clears both date parameters and loads its footer buttons before notifying, the
			// same setting that loadFooter picks for 4117.
			AppUtil.setParam("PARAM_DATE_BEGIN", "");
			AppUtil.setParam("PARAM_DATE_END", "");
			footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting()
					.getValue("inquirytellermoneybar"));
			this.notifyState(4117, false);
			break;
		default:
			super.handleAction(item);
		}
	}

	/**
	 * Maps each command to its builder, and unlisted commands fall back to the superclass. Every
	 * command that onVisible, sendInitialQuery and sendDictionaryQuery create has a case here.
	 */
	@Override
	public byte[] encode(ResponsePacket packet) throws IOException {
		byte data[] = null;
		switch (packet.command) {
		case 116:
			data = buildPagingBody(packet);
			break;
		case 340:
			data = buildPlainBody(packet);
			break;
		case 530:
			data = buildCodeSwapBody(packet);
			break;
		case 531:
			data = buildCodeAnswerBody(packet);
			break;
		case 532:
			data = buildCodeBalanceBody(packet);
			break;
		case 533:
			data = buildBalanceDetailBody(packet);
			break;
		case 534:
			data = buildCodeBody(packet);
			break;
		case 535:
			data = buildDealBody(packet);
			break;
		case 536:
			data = buildFullBody(packet);
			break;
		case 537:
			data = buildDateBody(packet);
			break;
		case 538:
			data = buildCompanyBody(packet);
			break;
		case 539:
			data = buildBareBody(packet);
			break;
		case 570:
		case 571:
			data = buildTypedBody(packet);
			break;
		case 572:
			data = buildFormBody(packet);
			break;
		case 573:
			data = buildAgreementBody(packet);
			break;
		case 574:
			data = buildBalanceBody(packet);
			break;
		case 575:
		case 576:
			data = buildMoneyDetailBody(packet);
			break;
		case 577:
			data = buildStateBody(packet);
			break;
		case 579:
			data = buildBlankBody(packet);
			break;
		case 581:
			data = buildRangeBody(packet);
			break;
		default:
			data = super.encode(packet);
		}
		return data;
	}

	// 处理返回的数据
	@Override
	public synchronized void onDataLoaded(ResponsePacket packet) {
		// synchronized so that only one reply at a time changes the table and index fields.
		// setItem, doWork and refreshView run after every reply, including unlisted commands.
		switch (packet.command) {
		// Fills availableRows and availableIndex, not state.cellValues.
		case 116:
			parseRowsReply(packet);
			break;
		// Parses the currency table and then queues 116 and 579.
		case 340:
			parseCurrencyReply(packet);
			break;
		case 530:
			parseTableWithState(packet);
			break;
		// These replies only show the body and store ANSWERNO; the table is left as it was.
		case 531:
		case 532:
		case 533:
		case 534:
		case 535:
		case 537:
			handleAnswerNo(packet);
			break;
		case 536:
			parseTableWithSerials(packet);
			break;
		case 538:
		case 539:
			this.parseTableWithDates(packet);
			break;
		case 570:
		case 571:
			parseTableReply(packet);
			break;
		// Shows the reply body as a notice when sequenceId is not negative.
		case 572:
		case 573:
		case 574:
			this.showNotice(packet);
			break;
		case 575:
		case 576:
		case 577:
			handleMessageReply(packet);
			break;
		// Only sets date.
		case 579:
			parseDateReply(packet);
			break;
		case 581:
			parseFormReply(packet);
			break;
		default:
			break;
		}
		this.setItem(packet);

		// A failure in doWork is only logged, so refreshView still runs.
		try {
			doWork();

		} catch (Exception e) {
			LogUtil.logInfo("", "initData Error");
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		this.refreshView();

	}

	/**
	 * Chooses the title by function code, with one title shared by each pair 4103/4110, 4107/4114
	 * and 4109/4115, then shows it. Unlisted codes such as 4113 keep the previous title.
	 */
	@Override
	public void onFinish() {
		switch (this.state.colorIndex) {
		case 4103:
		case 4110:
			this.state.keyword = "合约开通";
			break;
		case 4104:
			this.state.keyword = "额度设置";
			break;
		case 4105:
			this.state.keyword = "状态设置";
			break;
		case 4107:
		case 4114:
			this.state.keyword = "预约取款";
			break;
		case 4108:
			this.state.keyword = "预约撤单";
			break;
		case 4109:
		case 4115:
			this.state.keyword = "合约注销";
			break;
		case 4111:
			this.state.keyword = "服务策略";
			break;
		case 4112:
			this.state.keyword = "保留金额";
			break;
		case 4116:
			this.state.keyword = "预约取消";
			break;
		default:
			break;
		}
		clearTitle();
	}

	// 当列表选择改变时
	@Override
	public void onPageSelected(int numbers) {
		// Clears the amount first so a value from the previous selection does not carry over; each
		// branch then refills its function's spinners.
		moneyValue = "";
		switch (this.state.colorIndex) {
		case 4103:
			if (state.cellValues != null && state.cellValues.length > 0) {
				// Company names go into the top spinner, and its listener receives the child tag
				// and the fund code column.
				fillDistinctSpinner("openui_jjgsmc", "openui_jjdm",
						companyNameIndex, fundCodeIndex);
			}
			break;
		case 4104:
			if (state.cellValues != null && state.cellValues.length > 0) {
				fillColumnSpinner("setedu_jjdm", fundCodeIndex);
			}
			break;
		case 4105:
			if (state.cellValues != null && state.cellValues.length > 0) {
				fillDistinctSpinner("setstates_jjgs", "setstates_jjdm",
						companyNameIndex, fundCodeIndex);
			}
			break;
		case 4107:
			if (state.cellValues != null && state.cellValues.length > 0) {
				// Bank names go into the top spinner, with currencies as the child column.
				this.fillDistinctSpinner("tellermoney_outbank",
						"tellermoney_currency", bankNameIndex, currencyIndex);
			}
			break;
		case 4108:
			if (state.cellValues != null && state.cellValues.length > 0) {
				fillColumnSpinner("tellerwithdraw_fsdate", dateIndex);
			}
			break;
		case 4109:
			if (state.cellValues != null && state.cellValues.length > 0) {
				fillColumnSpinner("cancelxjlc_jjdm", fundCodeIndex);
			}
			break;
		case 4110:
		case 4115:
			if (state.cellValues != null && state.cellValues.length > 0) {
				fillDistinctSpinner("openui_ht_jjgsmc", "openui_ht_jjdm",
						companyNameIndex, fundCodeIndex);
			}
			// The 4115 view updates read row widthHint and run after the table check above, not
			// inside it.
			if (this.state.colorIndex == 4115) {
				this.setCheckBoxChecked("openui_ht_enjoytype",
						this.parseServiceCode() == 1);
				this.setTextForTag("openui_ht_jjdmmc",
						state.cellValues[widthHint][fundNameIndex]);
				this.setEditText("openui_ht_moneyvalue",
						state.cellValues[widthHint][balanceIndex]);
			}
			break;
		case 4111:
			if (state.cellValues != null && state.cellValues.length > 0) {
				fillDistinctSpinner("openui_ht_jjgsmc", "openui_ht_jjdm",
						companyNameIndex, fundCodeIndex);
				this.setCheckBoxChecked("openui_ht_enjoytype",
						this.parseServiceCode() == 1);
				this.setTextForTag("openui_ht_jjdmmc",
						state.cellValues[widthHint][fundNameIndex]);
				this.setEditText("openui_ht_moneyvalue",
						state.cellValues[widthHint][balanceIndex]);
			}
			break;
		case 4112:
			if (state.cellValues != null && state.cellValues.length > 0) {
				fillDistinctSpinner("openui_ht_jjgsmc", "openui_ht_jjdm",
						companyNameIndex, fundCodeIndex);
				this.setCheckBoxChecked("openui_ht_enjoytype",
						this.parseServiceCode() == 1);
				this.setCheckBoxEnabled("openui_ht_enjoytype", false);
				this.setTextForTag("openui_ht_jjdmmc",
						state.cellValues[xOffset][fundNameIndex]);
				this.setEditText("openui_ht_moneyvalue",
						state.cellValues[xOffset][balanceIndex]);
			}
			break;
		case 4114:
			if (state.cellValues != null && state.cellValues.length > 0) {

				fillDistinctSpinner("tellermoney_ht_jjgsmc",
						"tellermoney_ht_jjdm", companyNameIndex, fundCodeIndex);
				this.setTextForTag("tellermoney_ht_jjdmmc",
						state.cellValues[xOffset][fundNameIndex]);
			}
			break;
		case 4116:
			// The serial column has to lie inside row 0 before the serial spinner is filled.
			if (state.cellValues != null
					&& state.cellValues[0].length > serialNoIndex) {
				this.fillColumnSpinner("canceltellermoney_ht_lsh", serialNoIndex);
				this.setTextForTag("canceltellermoney_ht_jjgsmc",
						state.cellValues[widthHint][companyNameIndex]);
				this.setTextForTag("canceltellermoney_ht_jjdm",
						state.cellValues[widthHint][fundCodeIndex]);
				this.setTextForTag("canceltellermoney_ht_jjdmmc",
						state.cellValues[widthHint][fundNameIndex]);
				this.setTextForTag("canceltellermoney_ht_fsrq",
						state.cellValues[widthHint][sendDateIndex]);
			}
			break;
		default:
			break;
		}
		requestRelayout();
	}

	// 消息提示
	public void showNotice(ResponsePacket packet) {
		// Any sequenceId of 0 or more shows the body.
		if (packet.sequenceId >= 0) {
			showMessage(1941, "提示信息", packet.body, 1);
		}
	}

	/**
	 * Column positions read from the 340 reply tag by parseCurrencyReply, each 0 when its key is
	 * missing.
	 */
	private int currencyIndex;
	private int fundAccountIndex;
	private int bankIndex;
	private int bankNameIndex;
	private int currencyCodeIndex;
	private int usableIndex;
	private int passwordIdentifyIndex;
	/**
	 * Column of availableRows shown in 4107, read from the 116 reply tag.
	 */
	private int availableIndex;

	/**
	 * Queues one request per call, or none for unknown codes and for 4113 after its first visit.
	 * ready carries the async flag.
	 */
	@Override
	public void onVisible(boolean async) {
		ResponsePacket condition = null;
		loading = true;
		// Example: pageStep 1 becomes 0, which buildPagingBody and buildFullBody then send; any
		// other value is kept.
		if (this.state.pageStep == 1)
			this.state.pageStep = 0;
		switch (this.state.colorIndex) {
		case 4103:
			// First visit rebuilds the views with onHide, clears needsInit and asks for the table;
			// later visits send the function's second command.
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(570, 1, this);
				break;
			}
			condition = new ResponsePacket(572, 1, this);
			break;
		case 4104:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(571, 1, this);
				break;
			}
			condition = new ResponsePacket(574, 1, this);
			break;
		case 4105:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(571, 1, this);
				break;
			}
			condition = new ResponsePacket(577, 1, this);
			break;
		case 4107:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(340, 1, this);
				break;
			}
			condition = new ResponsePacket(575, 1, this);
			break;
		case 4108:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(581, 1, this);
				break;
			}
			condition = new ResponsePacket(576, 1, this);
			break;
		case 4109:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(571, 1, this);
				break;
			}
			condition = new ResponsePacket(573, 1, this);
			break;
		case 4110:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(539, 1, this);
				break;
			}
			condition = new ResponsePacket(533, 1, this);
			break;
		case 4111:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(530, 1, this);
				break;
			}
			condition = new ResponsePacket(531, 1, this);
			break;
		case 4112:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(530, 1, this);
				break;
			}
			condition = new ResponsePacket(532, 1, this);
			break;
		case 4113:
			if (needsInit) {
				onHide();
				needsInit = false;
				// 4113 has no second command, so later visits send nothing.
				condition = new ResponsePacket(530, 1, this);
			}
			break;
		case 4114:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(530, 1, this);
				break;
			}
			condition = new ResponsePacket(535, 1, this);
			break;
		case 4115:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(530, 1, this);
				break;
			}
			condition = new ResponsePacket(534, 1, this);
			break;
		case 4116:
			if (needsInit) {
				onHide();
				needsInit = false;
				condition = new ResponsePacket(536, 1, this);
				break;
			}
			condition = new ResponsePacket(537, 1, this);
			break;
		default:
			break;
		}
		if (condition != null) {
			// The same async flag picks the LinkManager instance.
			condition.ready = async;
			LinkManager.getInstance(condition.ready).addAction(condition);
		}

	}

	/**
	 * Unlike the other parsers it reads the table only for a positive result code, and it fills
	 * availableRows.
	 */
	public boolean parseRowsReply(ResponsePacket packet) {
		int resultCode = packet.parseResultCode();
		if (resultCode > 0) {
			String tss = packet.readString(true);
			if (tss != null) {
				// Counts CR characters to size the rows; the header is dropped as in
				// parseTableReply.
				int columnCount = ResponsePacket.countChar(tss, '\r');
				availableRows = packet.parseTable(tss, columnCount);
				if (availableRows.length >= 2) {
					String[][] temp = availableRows;
					availableRows = (String[][]) Array.newInstance(
							String.class, columnCount - 1,
							availableRows[0].length);
					System.arraycopy(temp, 1, availableRows, 0, columnCount - 1);

				}
				availableIndex = app.getConfigInt(packet.tag,
						"availableindex", 0);
			}
		}

		return true;
	}

	public boolean parseCurrencyReply(ResponsePacket packet) {
		// Returns true after a table string is parsed and false when there is none.
		boolean newShot = false;
		String t = packet.readString(true);
		if (t != null) {
			// Keeps the LF count minus one, which is the number of data rows. Example: 4 LF
			// characters give columnIndex 3, parseTable is asked for 4 rows, and 3 remain after
			// the header is dropped.
			this.state.columnIndex = ResponsePacket.countChar(t, '\n') - 1;
			this.state.cellValues = packet.parseTable(t, state.columnIndex + 1);
			// A table of two rows and one column is shown as a message, the two cells joined with
			// a comma.
			if (this.state.cellValues != null && this.state.cellValues.length
							== 2 && this.state.cellValues[0].length == 1) {
				showMessage(1938, "",
						this.state.cellValues[0][0] + "," + this.state.cellValues[1][0],
						3);
			}
			currencyIndex = app.getConfigInt(packet.tag,
					"currencyindex", 0);

			bankIndex = app.getConfigInt(packet.tag, "bankindex", 0);

			bankNameIndex = app.getConfigInt(packet.tag, "banknameindex",
					0);
			fundAccountIndex = app.getConfigInt(packet.tag,
					"fundaccountindex", 0);

			currencyCodeIndex = app.getConfigInt(packet.tag,
					"currencycodeindex", 0);

			usableIndex = app.getConfigInt(packet.tag, "usableindex", 0);

			passwordIdentifyIndex = app.getConfigInt(packet.tag,
					"passwordidentifyindex", 0);
			// One flag per data row, taken from the password column of rows 1 onward, or "1" when
			// that position is -1. Example: 3 data rows give 3 flags from parsed rows 1 to 3.
			app.passwordFlags = new String[this.state.columnIndex];
			int index = 0;
			for (int i = 1; i < this.state.cellValues.length; i++) {
				app.passwordFlags[index] = passwordIdentifyIndex > -1 ? this.state.cellValues[i][passwordIdentifyIndex]
						: "1";
				index++;
			}
			if (this.state.cellValues.length >= 2) {
				String[][] temp = this.state.cellValues;
				this.state.cellValues = (String[][]) Array.newInstance(
						String.class, this.state.columnIndex,
						this.state.cellValues[0].length);
				// 直接赋值
				System.arraycopy(temp, 1, this.state.cellValues, 0,
						this.state.columnIndex);
			}
			// 116 and 579 are queued only after a table string was parsed.
			sendInitialQuery();
			sendDictionaryQuery();
			return true;
		} else {
			return newShot;
		}
	}

	@Override
	public void onHide() {
		removeAllViews();
		if (this.rowGroups != null && this.rowGroups.size() > 0) {
			LinearLayout itemLayout;
			for (int i = 0; i < this.rowGroups.size(); i++) {
				ItemData viewData[] = (ItemData[]) this.rowGroups.get(i);
				if (viewData != null) {// 每一行
					int resid = 0;
					int position = -1;
					// Row 0 gets the header drawable with position 1, the last row position 2 and
					// rows between position 0. Last and middle rows share one drawable, and with a
					// single group only the header case applies.
					if (i == 0) {// 表头
						resid = AppUtil.getDrawableId(getContext(),
								"tzt_tablegroupcellheader");
						position = 1;
					} else if (i == this.rowGroups.size() - 1) {
						resid = AppUtil.getDrawableId(getContext(),
								"tzt_tablegroupcellcenter");
						position = 2;
					} else {
						resid = AppUtil.getDrawableId(getContext(),
								"tzt_tablegroupcellcenter");
						position = 0;
					}
					itemLayout = createButtonRow(resid, position);
					itemLayout.setOrientation(LinearLayout.HORIZONTAL);
					// Row ids are multiples of 1000: row 3 gets 3000.
					itemLayout.setId(i * 1000);

					for (int j = 0; j < viewData.length; j++) {
						ItemData data = viewData[j];
						if (data != null) {
							ViewUtil.addFormItem(itemLayout, data.url,
									data.name, data.text, data.start, data.end);
						}
					}
					addView(itemLayout);
				}
			}
			// The footer is added before the function setup below.
			loadFooter();
			this.rowGroups.clear();
			if (this.state.colorIndex == 4105) {
				View v = findViewWithTag("setstates_statesoption");
				if (v instanceof Spinner) {
					String option = MainConfig.getSystemSetting().getValue(
							"tzttradexjlc_setstates_option");
					// Without the option setting the method returns here, so the 4105 amount field
					// stays enabled.
					if (AppUtil.isNullOrEmpty(option)) {
						return;
					}
					String temp[] = AppUtil.splitToArray(option, "|");

					// Each '|' entry gives a label at position 0 and a value at position 1 of its
					// ',' split; the spinner shows only the labels.
					stateOptions = (String[][]) Array.newInstance(
							String.class, temp.length, 2);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							MainConfig.activity,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					String t1[] = null;
					for (int i = 0; i < temp.length; i++) {
						t1 = AppUtil.splitToArray(temp[i], ",");
						stateOptions[i][0] = t1[0];
						stateOptions[i][1] = t1[1];
						adapter.add(stateOptions[i][0]);
					}
					((Spinner) v).setAdapter(adapter);
					((Spinner) v)
							.setOnItemSelectedListener(new SelectIndexListener(
									this));
				}
				v = findViewWithTag("setstates_moneyvalue");
				if (v instanceof EditText) {
					((EditText) (v)).setEnabled(false);
				}
			} else if (this.state.colorIndex == 4109) {
				View v = findViewWithTag("cancelxjlc_moneyvalue");
				if (v instanceof EditText) {
					((EditText) (v)).setEnabled(false);
				}
			} else if (this.state.colorIndex == 4103) {
				View v = findViewWithTag("openui_enjoytype");
				if (v instanceof CheckBox) {
					((CheckBox) (v)).setChecked(true);
				}

			} else if (this.state.colorIndex == 4115) {
				setEditEnabled("openui_ht_moneyvalue", false);
			} else if (this.state.colorIndex == 4111) {
				setEditEnabled("openui_ht_moneyvalue", false);
			} else if (this.state.colorIndex == 4114) {
				// 4114 starts the picker at tomorrow, styles the date view and makes it open the
				// picker on click.
				Calendar now = Calendar.getInstance();
				now.add(Calendar.DATE, 1);
				this.year = now.get(Calendar.YEAR);
				this.month = now.get(Calendar.MONTH);
				// The picker starts at tomorrow's date. Month is Calendar's 0-based value.
				this.day = now.get(Calendar.DATE);
				TextView v = (TextView) findViewWithTag("tellermoney_ht_tellermoneydate");
				v.setBackgroundResource(AppUtil.getDrawableId(getContext(),
						"tzt_querystock_srk"));
				v.setOnClickListener(dateClickListener);
				setDateText(v);
			} else if (this.state.colorIndex == 4116) {
				// 4116 sets startDate and date to today's year, two-digit month and two-digit day
				// with no separator. day holds today plus one, so day - 1 gives today in the
				// string. Example: month 0 and today's day 9 store day 10 and append "01" and
				// "09".
				Calendar now = Calendar.getInstance();
				this.year = now.get(Calendar.YEAR);
				this.month = now.get(Calendar.MONTH);
				this.day = now.get(Calendar.DATE) + 1;
				this.startDate = this.date = year
						+ ((month + 1) < 10 ? ("0" + (month + 1)) : ("" + (month + 1)))
						+ twoDigits(day - 1);
			}
		}
	}

	/**
	 * Picks the footer setting by function code, with "commonyes" for all others, then parses it
	 * into footerButtons and builds them.
	 */
	@Override
	public void loadFooter() {
		String identifier = "commonyes";
		switch (state.colorIndex) {
		case 4110:
			identifier = "openxjlcbar";
			break;
		case 4114:
			identifier = "tellermoneybar";
			break;
		case 4115:
			identifier = "cancelxjlcbar";
			break;
		case 4116:
			identifier = "canceltellermoneybar";
			break;
		case 4117:
			identifier = "inquirytellermoneybar";
			break;
		default:
			break;
		}
		footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(
				identifier));
		buildFooterButtons(footerButtons);
	}

}
