/*
 * A list panel whose page code in state.colorIndex picks one of several data sets: quote ticks
 * (1020, 1249), a two-column history list (1024), key:value record text (1025), a three-column
 * table (1284), or chart period and indicator menus (1538, 1539). onVisible builds a
 * ResponsePacket with a command for the page, and encode serializes it with the matching build
 * method. onDataLoaded sends the reply by command to a parse method that fills shared fields
 * (items4, keys and values, recordText, state.cellValues). doWork then turns those fields into the
 * texts, styles and icons arrays, and onPageSelected reads them to build ListItems for the list
 * view that onHide creates. For quote pages, a polling timer is scheduled only while refreshTimer
 * is null and MainConfig.isAllowedCode accepts the page.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.tool.QuoteListAdapter;
import com.calbeza.android.simple.ui.TechChartView;

import java.util.ArrayList;

public class TechPanel extends ContentLayout {
	/**
	 * Chart that onItemChanged drives on the menu pages; it is assigned only through setMenuView,
	 * so that call must come before a menu row is picked.
	 */
	TechChartView menuView;

	/**
	 * Code of the menu row drawn with the selected background; it starts as "0" and is overwritten
	 * from PARAM_MENU_PAGETYPE in onVisible.
	 */
	String selectedKey = "0";

	private ImageView questionIcon;
	/**
	 * Set only by parseQuotes on page 1249 when the reply's mode string is "2" and maxRows is at
	 * least 1; onPageSelected then adds questionIcon once.
	 */
	private boolean showQuestion = false;

	/**
	 * Parallel arrays from parseHistory: each row is a 4-wide readBcd field and a second 4-wide
	 * field divided by 100; doWork skips rows whose value is negative.
	 */
	private int[] keys;
	private long[] values;
	/**
	 * One int[4] per quote row: time (HHmm, or HHmmss once seconds are appended), a signed value,
	 * an amount divided by 100, and an icon slot in 0..2.
	 */
	private int[][] items4;
	/**
	 * rowCount is both the page size sent in quote and history requests (50 at first) and the row
	 * count parsed from the last reply, and navigate uses it for paging; pageIndex is the start
	 * offset sent by buildQuoteRequest.
	 */
	private int digits, scale, pageIndex, rowCount = 50;
	/**
	 * mode is "2" from the four-argument constructor and "1" from the five-argument one; only
	 * buildQuoteRequest sends it.
	 */
	private String recordText, mode;
	/**
	 * Columns start as null, so onPageSelected returns early until doWork or onError fills them; a
	 * 1x1 array means a single message row.
	 */
	private String[][] texts = new String[3][];
	/**
	 * Only styles gets an array here; icons is built in the constructor.
	 */
	private int[][] icons, styles = new int[3][];

	public TechPanel(Activity activity, View hostView, int page,
			Bounds layoutMetrics) {
		super(activity, hostView, layoutMetrics, page, false);

		// Every later branch (request type, parsing, layout) is chosen by this page code.
		state.colorIndex = page;
		icons = new int[2][];
		// Three drawable slots, filled in doWork as none, down and up, and indexed by
		// items4[i][3].
		icons[0] = new int[3];
		if ((state.colorIndex == 1249 || state.colorIndex == 1020)
				&& refreshTimer == null && MainConfig.isAllowedCode(state.colorIndex))
			schedulePolling(this, app.hqRefreshTime);

		// onFinish only does work when supportsFeatureN is set; onHide then builds the empty list
		// view so the panel has a list before any reply arrives.
		onFinish();

		mode = "2";
		onHide();
	}

	public TechPanel(Activity activity, View hostView, int page,
			Bounds layoutMetrics, boolean anyTrade) {
		// Runs the full setup above, then overrides mode so quote requests carry "1".
		this(activity, hostView, page, layoutMetrics);
		mode = "1";
	}

	/**
	 * Reads a quote reply in a fixed order: result code, a 4-wide length that must be
	 * non-negative, a 16-wide title, scale, digits, then the row block and its trailers. Rows are
	 * 11 bytes (2 + 4 + 4 + 1), so a block size of 550 gives 50 rows. Always returns true, even
	 * when the header checks fail.
	 */
	private boolean parseQuotes(ResponsePacket response) {
		FormBase.accountType = (byte) response.parseResultCode();
		if (response.safeRead(response.buffer, response.offset, 4) >= 0) {
			String title = response.readStringAt(response.buffer,
					response.offset, 16, true);
			if (!AppUtil.isNullOrEmpty(title))
				FormBase.subtitle = title;
			scale = response.readBcd(response.buffer, response.offset, 4);
			digits = response.readBcd(response.buffer, response.offset, 1);
			int size = response.safeRead(response.buffer, response.offset, 4);
			// Sizes outside 1..99999 skip the rows and every trailer, which leaves items4 and
			// rowCount from the previous reply.
			if (size > 0 && size < 100000) {
				rowCount = size / 11;
				if (rowCount > 0) {
					items4 = new int[rowCount][];
					for (int i = 0; i < rowCount; i++) {
						items4[i] = new int[4];
						items4[i][0] = response.readShort(response.buffer);
						items4[i][1] = response.readBcd(response.buffer,
								response.offset, 4);
						items4[i][2] = response.readBcd(response.buffer,
								response.offset, 4) / 100;
						// The raw flag maps through *2%3 onto the icon slots loaded in doWork:
						// 0 stays 0 (none), 1 becomes 2 (up), 2 becomes 1 (down), 3 becomes 0. For
						// non-negative input the result always stays in 0..2, so it can index
						// icons[0] directly.
						items4[i][3] = response.readBcd(response.buffer,
								response.offset, 1) * 2 % 3;
					}
				}
				String questionMode = response.readString(false);
				if (MainConfig.deviceInfo.maxRows >= 1
						&& state.colorIndex == 1249) {
					// showQuestion ends up true only when questionMode is exactly "2"; a null
					// string counts as false.
					showQuestion = !(questionMode == null || !questionMode
							.equals("2"));
					if (!showQuestion && questionIcon != null)
						removeView(questionIcon);
				}
				size = response.safeRead(response.buffer, response.offset, 4);
				if (size > 0) {
					// Block start is saved so the read position can be set past the whole block
					// afterwards.
					int offset = response.offset;
					// optional seconds part appended to each time value
					for (int i = 0; i < rowCount; i++) {
						// Example: a time of 930 with a seconds byte of 15 becomes 93015, which
						// formatTime shows as 09:30:15.
						items4[i][0] = items4[i][0]
								* 100
								+ response.readBcd(response.buffer,
										response.offset, 1);
					}
					// Moves to the block end by its declared size rather than by the bytes read,
					// so the result code that follows is read from the right place.
					response.offset = offset + size;
				}
				// The trailing result code decides whether app.parseQuote reads extra quote data
				// from the rest of the packet.
				int code = response.parseResultCode();
				if (app.hasExtraData && code > 0)
					app.parseQuote(response);
			}
		}
		return true;
	}

	/**
	 * Same header as parseQuotes, but rows are 8 bytes (4 + 4), so a block of 400 gives 50 rows. A
	 * negative size returns at once, and a zero size skips the rows and the trailing code; in both
	 * cases keys, values and rowCount keep their earlier contents.
	 */
	private boolean parseHistory(ResponsePacket response) {
		FormBase.accountType = (byte) response.parseResultCode();
		if (response.safeRead(response.buffer, response.offset, 4) >= 0) {
			String title = response.readStringAt(response.buffer,
					response.offset, 16, true);
			if (!AppUtil.isNullOrEmpty(title))
				FormBase.subtitle = title;
			scale = response.readBcd(response.buffer, response.offset, 4);
			digits = response.readBcd(response.buffer, response.offset, 1);
			int size = response.safeRead(response.buffer, response.offset, 4);
			if (size < 0) {
				return true;
			} else if (size > 0) {
				rowCount = size / 8;
				if (rowCount > 0) {
					values = new long[rowCount];
					keys = new int[rowCount];
					for (int i = 0; i < rowCount; i++) {
						keys[i] = response.readBcd(response.buffer,
								response.offset, 4);
						values[i] = response.readBcd(response.buffer,
								response.offset, 4) / 100;
					}
				}
				int code = response.parseResultCode();
				if (app.hasExtraData && code > 0)
					app.parseQuote(response);
			}
		}
		return true;
	}

	private boolean parseRecords(ResponsePacket response) {
		FormBase.accountType = (byte) response.parseResultCode();
		// Two strings are read in turn: a title, used only when non-empty, then the record text.
		String title = response.readString(true);
		if (!AppUtil.isNullOrEmpty(title))
			FormBase.subtitle = title;

		recordText = response.readString(true);
		// With no second string, the whole packet body is shown as the record text.
		if (recordText == null)
			recordText = response.body;
		return true;
	}

	/**
	 * Renders HHmm as HH:mm and HHmmss as HH:mm:ss, telling them apart by whether the value is
	 * above 9999. Example: 905 gives cf "9" and cz "05", so the result is 09:05; 93015 gives
	 * 09:30:15.
	 */
	private String formatTime(int time) {
		String cf = Integer.toString(time / 100);
		String cz = Integer.toString(time % 100);
		String ms = null;
		if (time > 9999) {
			cf = Integer.toString(time / 10000);
			cz = Integer.toString(time / 100 % 100);
			ms = Integer.toString(time % 100);
		}
		if (cf.length() < 2)
			cf = "0" + cf;
		if (cz.length() < 2)
			cz = "0" + cz;
		if (ms != null && ms.length() < 2)
			ms = "0" + ms;
		return new StringBuilder().append(cf).append(":")
				.append(cz).append(ms != null ? ":" + ms : "")
				.toString();
	}

	/**
	 * Used for page 1284, which sends only the packet's own fields; an exception is logged and
	 * whatever was written so far is still returned.
	 */
	private byte[] buildTechRequest(ResponsePacket request) {
		ByteWriter ast = ByteWriter.createBuffer();
		try {
			request.writeFields(ast);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return ast.toByteArray();
	}

	private void parseMenu(ResponsePacket response) {
		String result = response.readString(true);
		if (result == null)
			return;
		// The CRLF line count tells parseTable how many rows to build; a null reply leaves
		// state.cellValues as it was.
		String[] lines = result.split("\r\n");
		state.cellValues = response.parseTable(result, lines.length);
	}

	/**
	 * The server reads these fields in order: page start, page size, FormBase.title, mode, then
	 * app.getHqType(). Reordering them changes the request.
	 */
	private byte[] buildQuoteRequest(ResponsePacket request) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			request.writeFields(writer);
			ByteWriter.writeString(writer, new StringBuilder().append(pageIndex)
					.toString());
			ByteWriter.writeString(writer, new StringBuilder().append(rowCount)
					.toString());
			ByteWriter.writeString(writer, FormBase.title);
			ByteWriter.writeString(writer, mode);
			ByteWriter.writeString(writer, app.getHqType());
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Like the quote request, but the start is always "0" and no mode is sent.
	 */
	private byte[] buildHistoryRequest(ResponsePacket request) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			request.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, new StringBuilder().append(rowCount)
					.toString());
			ByteWriter.writeString(writer, FormBase.title);
			ByteWriter.writeString(writer, app.getHqType());
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Record requests always ask for the first 200 entries for FormBase.title.
	 */
	private byte[] buildRecordRequest(ResponsePacket request) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			request.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer,
					"200");
			ByteWriter.writeString(writer, FormBase.title);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Page 1284 shows state.title, which onFinish sets; every other page shows the stock title of
	 * the host view group.
	 */
	public void showTitle() {
		switch (state.colorIndex) {
		case 1284:
			showNotice(state.title, "", "");
			break;
		default:
			showNotice(app.toViewGroup(hostView).getStockTitle(),
					"", "");
			break;
		}
	}

	public void setMenuView(View view) {
		menuView = (TechChartView) view;
	}

	/**
	 * Codes 1100 and 1101 are routed through onKeyBack as DPAD up and down, so navigate steps
	 * state.index and the view is refreshed.
	 */
	@Override
	public void handleAction(FormItem menu) {
		switch (menu.code) {
		case 1002:
		case 1021:
			notifyState(menu.code, false);
			break;
		case 1100:
			onKeyBack(KeyEvent.KEYCODE_DPAD_UP);
			break;
		case 1101:
			onKeyBack(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		default:
			super.handleAction(menu);
			break;
		}
	}

	@Override
	public void onItemChanged(ListItem item) {
		// Only the two menu pages react; for example, item code 10005 selects period 5, and 10103
		// selects 103, the indicator slot.
		if (state.colorIndex == 1538
				|| state.colorIndex == 1539) {
			app.dismissPopup();
			// The list key is 10000 + a period or 10100 + an indicator; the chart takes the period, or 100 + the indicator.
			menuView.selectMenu(AppUtil.parseIntOr(item.code) - 10000);
		}
	}

	@Override
	public void onBind(Bounds boundary, String code) {
		// A null boundary keeps the current layoutMetrics; onShow then re-requests the data.
		if (boundary != null)
			layoutMetrics = boundary;
		onShow();
	}

	@Override
	public void onError(String connectorID, int result, ResponsePacket item) {
		// Only replies with command 44, or any reply on page 1249 or 1024, are handled here; all
		// others go to the base class.
		if (item.command != 44
				&& state.colorIndex != 1249
				&& state.colorIndex != 1024)
			super.onError(connectorID, result, item);
		else {
			// Stops the loading indicator before the error is shown.
			if (loading)
				onPageAction(false, true,
						100);
			// A result of -1 leaves texts unchanged. Any other result replaces texts with a 1x1
			// array holding the body, which onPageSelected draws as one full-width row.
			if (result != -1) {
				texts = new String[1][1];
				texts[0][0] = item.body;
				try {
					switch (item.command) {
					case 35:
						try {
							// Three leading fields are skipped so that parseResultCode reads the
							// field after them; a skip failure is logged and the code is still
							// read.
							item.skipField();
							item.skipField();
							item.skipField();
						} catch (Exception ex) {
							LogUtil.logError("分价错误",
									LogUtil.stackTraceToString(ex));
						}
						int errorCode = item.parseResultCode();
						if (app.hasExtraData
								&& errorCode > 0)
							app.parseQuote(item);
						break;
					case 44:
						try {
							item.skipField();
							item.skipField();
							item.skipField();
						} catch (Exception ex) {
							LogUtil.logError("报价错误",
									LogUtil.stackTraceToString(ex));
						}
						errorCode = item.parseResultCode();
						if (app.hasExtraData
								&& errorCode > 0)
							app.parseQuote(item);
						break;
					}
				} catch (Exception ex) {
					LogUtil.logError("解析错误", LogUtil.stackTraceToString(ex));
				}
				try {
					// The item is still handed on so the list shows the error text built above.
					setItem(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyBack(int keyCode) {
		// navigate may start a new request; while that request is loading, refreshView is skipped.
		navigate(keyCode);

		if (!loading)
			refreshView();
		return true;
	}

	@Override
	public byte[] encode(ResponsePacket request) {
		// Pages 1538 and 1539 have no builder and get null, which matches onVisible never sending
		// a request for them.
		byte[] packet = null;
		switch (state.colorIndex) {
		case 1020:
		case 1249:
			packet = buildQuoteRequest(request);
			break;
		case 1024:
			packet = buildHistoryRequest(request);
			break;
		case 1025:
			packet = buildRecordRequest(request);
			break;
		case 1284:
			packet = buildTechRequest(request);
			break;
		}
		return packet;
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket response) {
		if (response != null) {
			switch (response.command) {
			case 35:
				parseHistory(response);
				break;
			case 37:
				parseRecords(response);
				break;
			case 44:
				parseQuotes(response);
				break;
			case 10125:
				parseMenu(response);
				break;
			}
			// doWork has to run after parsing and before setItem. It turns the parsed arrays
			// into the texts and styles that setItem and onPageSelected display.
			doWork();

			setItem(response);
			// Schedules the quote polling only once (refreshTimer is still null) and only when
			// supportsFeatureN is off; the constructor's check omits that flag.
			if ((state.colorIndex == 1249 || state.colorIndex == 1020)
					&& refreshTimer == null
					&& !MainConfig.deviceInfo.supportsFeatureN
					&& MainConfig.isAllowedCode(state.colorIndex))
				schedulePolling(this, app.hqRefreshTime);
		}
	}

	@Override
	public void onRefresh(boolean showLoading) {
		// The polling check runs again here, so a timer missing after load is started on refresh;
		// onVisible then sends a fresh request.
		if ((state.colorIndex == 1249 || state.colorIndex == 1020)
				&& refreshTimer == null
				&& !MainConfig.deviceInfo.supportsFeatureN
				&& MainConfig.isAllowedCode(state.colorIndex))
			schedulePolling(this, app.hqRefreshTime);

		super.onRefresh(showLoading);

		onVisible(showLoading);
	}

	@Override
	public void onFinish() {
		// Only devices with supportsFeatureN set a title; page 1284 takes PARAM_TITLE and falls
		// back to the fixed text.
		if (MainConfig.deviceInfo.supportsFeatureN) {
			String paramValue;
			switch (state.colorIndex) {
			case 1284:
				paramValue = AppUtil.getParamValue("PARAM_TITLE", true);
				if (!AppUtil.isNullOrEmpty(paramValue))
					state.title = paramValue;
				else
					state.title = "有效期查询";
				break;
			default:
				break;
			}
			showTitle();
		}
	}

	@Override
	public void onPageSelected(int count) {
		// Rebuilds the whole row list on every call; nothing is kept from the last pass.
		items = new ArrayList<ListItem>();
		if (state.colorIndex == 1249
				|| state.colorIndex == 1020) {
			// Three equal columns with 5 px of slack: a 480 px content width gives 155 px each.
			int width = getContentWidth() / 3 - 5;
			if (texts[0] == null)
				return;
			else if (texts.length == 1 && texts[0].length == 1) {
				int cellWidth = getContentWidth();
				ListItem item = new ListItem();
				item.text3 = texts[0][0];
				item.text4 = "";
				item.text5 = "";
				item.color3 = -1;
				item.color4 = -1;
				item.color5 = -1;
				item.width3 = cellWidth;
				item.width4 = 0;
				item.width5 = 0;
				item.textSize = app.styleNormal;
				item.height = app.getLineHeight();
				items.add(item);
			} else {
				for (int i = 0; i < texts[0].length; i++) {
					ListItem item = new ListItem();
					item.text3 = texts[0][i];
					item.text4 = texts[1][i];
					item.text5 = texts[2][i];
					item.color3 = styles[0][i];
					item.color4 = styles[1][i];
					item.color5 = -22016;
					item.width3 = width;
					item.width4 = width;
					item.width5 = width;
					// styles[2][i] is the 0..2 slot from parseQuotes, so the slot picks the none,
					// down or up drawable.
					item.imageRes = icons[0][styles[2][i]];
					item.textSize = app.styleHighlight;
					items.add(item);
				}
			}
			// The icon is created and added only once; questionIcon stays non-null afterwards, and
			// parseQuotes removes the view when the mode turns off.
			if (showQuestion && questionIcon == null) {
				questionIcon = new ImageView(getContext());
				questionIcon.setImageResource(AppUtil.getDrawableId(
						getContext(), "tzt_questionmark"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						AppUtil.quoteSlotD.getWidth(),
						AppUtil.quoteSlotD.getHeight());
				questionIcon.setLayoutParams(params);
				addView(questionIcon);
			}

			if (MainConfig.deviceInfo.supportsFeatureN
					&& count == 44
					&& app.hasExtraData)
				app.repaintTopHq(1600);
		} else if (state.colorIndex == 1024) {
			// One wide column and two quarter columns: 480 px gives 225 px for the first and 120
			// px for each of the others, with the middle text left blank.
			int width1 = (getContentWidth()) / 2 - 15;
			int width2 = (getContentWidth()) / 4;
			if (texts[0] == null)
				return;
			else if (texts.length == 1 && texts[0].length == 1) {
				int cellWidth = getContentWidth();
				ListItem item = new ListItem();
				item.text3 = texts[0][0];
				item.text4 = "";
				item.text5 = "";
				item.color3 = -1;
				item.color4 = -1;
				item.color5 = -1;
				item.width3 = cellWidth;
				item.width4 = 0;
				item.width5 = 0;
				item.imageRes = -1;
				item.textSize = app.styleNormal;
				item.height = app.getLineHeight();
				items.add(item);
			} else {
				for (int i = 0; i < texts[0].length; i++) {
					ListItem item = new ListItem();
					item.text3 = texts[0][i];
					item.text4 = "";
					item.text5 = texts[1][i];
					item.color3 = styles[0][i];
					item.color4 = 0;
					item.color5 = styles[1][i];
					item.width3 = width1;
					item.width4 = width2;
					item.width5 = width2;
					item.imageRes = -1;
					item.textSize = app.styleHighlight;
					items.add(item);
				}
			}

			if (MainConfig.deviceInfo.supportsFeatureN
					&& count == 35
					&& app.hasExtraData)
				app.repaintTopHq(1600);
		} else if (state.colorIndex == 1025) {
			// Each CRLF line becomes a row; a colon at index 0 or absent puts the whole line in
			// one full-width cell.
			if (!AppUtil.isNullOrEmpty(recordText)) {
				String[] lines = recordText.split("\r\n");
				int width = getContentWidth() / 2;
				// split drops trailing empty strings, so a text made only of CRLFs yields no lines
				// and shows the no-record message instead.
				if (lines.length <= 0)
					lines = new String[] { "查无记录" };
				for (int i = 0; i < lines.length; i++) {
					ListItem item = new ListItem();
					int index = lines[i].indexOf(":");
					if (index > 0) {
						item.text1 = lines[i].substring(0, index);
						item.text2 = lines[i].substring(index + 1, lines[i].length());
						item.color1 = -986896;
						item.color2 = -986896;
						item.width1 = width;
						item.width2 = width;
						item.textSize = app.styleHighlight;
					} else {
						item.text1 = lines[i];
						item.text2 = "";
						item.color1 = -986896;
						item.color2 = -986896;
						item.width1 = getContentWidth();
						item.width2 = 0;
						item.textSize = app.styleNormal;
						item.height = app.getLineHeight();
					}
					items.add(item);
				}
			}
		} else if (state.colorIndex == 1284) {
			int width = getContentWidth() / 3;
			// A null cellValues produces no rows; the first row is a header whose second cell is
			// kept as it is, and an empty date gives an empty cell.
			for (int i = 0; state.cellValues != null && i < state.cellValues.length; i++) {
				ListItem item = new ListItem();
				item.text1 = state.cellValues[i][0];
				// rows after the first carry a yyyyMMdd date shown as yyyy-MM-dd
				item.text2 = i == 0 ? state.cellValues[i][1]
						: state.cellValues[i][1].length() > 0
								? "至" + state.cellValues[i][1].substring(0, 4) + "-"
										+ state.cellValues[i][1].substring(4, 6) + "-"
										+ state.cellValues[i][1].substring(6)
								: "";
				item.text3 = state.cellValues[i][2];
				item.color1 = -986896;
				item.color2 = -986896;
				item.color3 = -986896;
				// The first column gains 20 px that the third column gives up, so the three
				// columns still total three thirds.
				item.width1 = width + 20;
				item.width2 = width;
				item.width3 = width - 20;
				item.textSize = app.styleHighlight;
				items.add(item);
			}
		} else if (state.colorIndex == 1538
				|| state.colorIndex == 1539) {
			new CanvasPainter().swapTextSize(app.getMainFontSize());

			// Menu pages apply the main font size first and use rows twice the measured screen
			// unit tall; state.cellValues must be set, as onVisible does from settings.
			int cellHeight = FormBase.measureScreen() * 2;
			int cellWidth = getContentWidth() - padding * 2;
			for (int i = 0; i < state.cellValues.length; i++) {
				ListItem item = new ListItem();
				item.text1 = state.cellValues[i][0];
				item.color1 = -986896;
				item.backgroundColor = -12895429;
				item.width1 = cellWidth;
				item.height = cellHeight;
				item.textSize = app.styleHighlight;
				item.tag = new StringBuilder().append(state.colorIndex).toString();
				item.code = state.cellValues[i][1];
				// A row is highlighted if its code matches selectedKey, 10000 + kLineType
				// (kLineType 3 gives "10003") or 10100 + currentIndicator.
				if (state.cellValues[i][1].equals(selectedKey))
					item.imageRes = AppUtil.getDrawableId(getContext(),
							"tzt_techmenuselectedbg");
				else if (state.cellValues[i][1].equals(new StringBuilder().append(
						app.kLineType + 10000)
						.toString()))
					item.imageRes = AppUtil.getDrawableId(getContext(),
							"tzt_techmenuselectedbg");
				else if (state.cellValues[i][1].equals(new StringBuilder().append(
						app.currentIndicator + 10100)
						.toString()))
					item.imageRes = AppUtil.getDrawableId(getContext(),
							"tzt_techmenuselectedbg");
				items.add(item);
			}
		}
		refreshListView();
		requestRelayout();
	}

	@Override
	public void onVisible(boolean showLoading) {
		// If checkLogin returns true, nothing is sent or flagged as loading.
		if (app.checkLogin(state.colorIndex, showLoading, app.toViewGroup(hostView)))
			return;
		// loading stays true until doWork clears it when the reply is processed.
		loading = true;
		ResponsePacket quest = null;
		switch (state.colorIndex) {
		case 1020:
		case 1249:
			quest = new ResponsePacket(44, 0, this);
			break;
		case 1024:
			quest = new ResponsePacket(35, 0,
					this);
			break;
		case 1025:
			quest = new ResponsePacket(37, 0,
					this);
			break;
		case 1284:
			quest = new ResponsePacket(10125, 0,
					this);
			break;
		// Menu pages send nothing: their rows come from the techcycle or techindicate setting, and
		// retryLoad takes over from there.
		case 1538:
			String paramValue = AppUtil.getParamValue(
					"PARAM_MENU_PAGETYPE", true);
			if (!AppUtil.isNullOrEmpty(paramValue))
				selectedKey = paramValue;

			setPadding(padding, padding, padding, padding);
			state.cellValues = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("techcycle"));
			retryLoad();
			return;
		case 1539:
			paramValue = AppUtil.getParamValue("PARAM_MENU_PAGETYPE",
					true);
			if (!AppUtil.isNullOrEmpty(paramValue))
				selectedKey = paramValue;

			setPadding(padding, padding, padding, padding);
			state.cellValues = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("techindicate"));
			retryLoad();
			return;
		}
		if (quest != null) {
			// showLoading is stored on the packet and also chooses which LinkManager instance
			// sends it.
			quest.ready = showLoading;
			LinkManager.getInstance(quest.ready).addAction(quest);
		}
	}

	@Override
	public boolean handleKey(int i) {
		// Every key is reported as consumed.
		return true;
	}

	public void navigate(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case 1100:
			// Up and down wrap within 0..count-1: with count 5, going up from 0 gives 4 and going
			// down from 4 gives 0.
			state.index--;
			if (state.index < 0)
				state.index = state.count - 1;
			onFinish();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case 1101:
			state.index++;
			if (state.index >= state.count)
				state.index = 0;
			onFinish();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Paging back is allowed only when pageIndex is at least one page in; the page size is
			// reset to the content height before stepping.
			if (pageIndex >= rowCount) {
				rowCount = getContentHeight();
				pageIndex -= rowCount;
				onVisible(false);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Paging forward needs the last page size to equal the content height, which a left
			// step sets and a later reply can overwrite.
			if (rowCount == getContentHeight()) {
				pageIndex += rowCount;
				onVisible(false);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			notifyState(1600, false);
			break;
		}
	}

	@Override
	public void onShow() {
		onVisible(false);
	}

	@Override
	public void doWork() {
		// Clears loading first, so onKeyBack refreshes again even when this method returns early
		// below.
		loading = false;
		switch (state.colorIndex) {
		case 1020:
		case 1249:
			// With no parsed rows the method returns here, and the canSend check at the end is
			// skipped.
			if (items4 == null || rowCount <= 0)
				return;
			int rows = rowCount;
			texts = new String[3][];
			texts[0] = new String[rows];
			texts[1] = new String[rows];
			texts[2] = new String[rows];
			styles[0] = new int[rows];
			styles[1] = new int[rows];
			styles[2] = new int[rows];
			int index = 0;
			// Produces one display row per parsed row, keeping the parse order.
			for (int i = 0; i < rowCount; i++) {
				texts[0][index] = formatTime(items4[i][0]);
				styles[0][index] = -986896;
				texts[1][index] = AppUtil.formatSigned(items4[i][1], false, true,
						digits, FormBase.accountType);
				styles[1][index] = AppUtil.trendColor(items4[i][1], scale);
				texts[2][index] = new StringBuilder().append(items4[i][2])
						.toString();
				styles[2][index] = items4[i][3];
				index++;
			}
			try {
				// Slot order must match the mapping in parseQuotes: 0 none, 1 down, 2 up. A failed
				// lookup is ignored and leaves the slots as they were.
				icons[0][0] = AppUtil.getDrawableId(getContext(),
						"tzt_detailnone");
				icons[0][1] = AppUtil.getDrawableId(getContext(),
						"tzt_detaildown");
				icons[0][2] = AppUtil.getDrawableId(getContext(),
						"tzt_detailup");
			} catch (Exception e) {
			}
			break;
		case 1024:
			if (values == null || rowCount <= 0)
				return;
			rows = 0;
			// Counts rows with non-negative values so the arrays are sized exactly for the rows
			// that are kept.
			for (int i = 0; i < rowCount; i++)
				rows = values[i] >= 0 ? rows + 1 : rows;
			texts = new String[3][];
			texts[0] = new String[rows];
			texts[1] = new String[rows];
			styles[0] = new int[rows];
			styles[1] = new int[rows];
			int shift = 0;
			// filled from the end so the newest entry comes first
			for (int i = 0; i < rowCount; i++) {
				int key = keys[i];
				if (values[i] >= 0) {
					// Filled from the end: values [5, -1, 7] give 2 rows, with i=0 written to slot
					// 1 and i=2 to slot 0, so the display reads 7 then 5.
					texts[0][rows - shift - 1] = AppUtil.formatSigned(key, false,
							true, digits, FormBase.accountType);
					styles[0][rows - shift - 1] = AppUtil.trendColor(key,
							scale);
					texts[1][rows - shift - 1] = new StringBuilder().append(
							values[i]).toString();
					styles[1][rows - shift - 1] = -22016;
					shift++;
				}
			}
			break;
		case 1538:
			try {
				setItem(new ResponsePacket(1538, 0,
						this));
			} catch (Exception ex) {
				LogUtil.logError("error", LogUtil.stackTraceToString(ex));
			}
			break;
		case 1539:
			try {
				// Both menu pages hand setItem a packet with command 1538.
				setItem(new ResponsePacket(1538, 0,
						this));
			} catch (Exception ex) {
				LogUtil.logError("error", LogUtil.stackTraceToString(ex));
			}
			break;
		}
		// onFinish runs again when canSend accepts this page and currentRecord, which shows the
		// title.
		if (app.canSend(state.colorIndex, currentRecord))
			onFinish();
	}

	@Override
	public void onHide() {
		try {
			// Clears every child, questionIcon included, before a fresh list view and an empty
			// adapter are added for this page code.
			removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		items = new ArrayList<ListItem>();
		if (items != null) {
			listView = new DragListView(MainConfig.activity, this, true);
			listView.setScrollHandler(handler);
			adapter = new QuoteListAdapter(MainConfig.activity, listView,
					items, state.colorIndex);
			listView.setAdapter(adapter);
			listView.setVerticalFadingEdgeEnabled(false);
			addView(listView);
		}
	}
}
