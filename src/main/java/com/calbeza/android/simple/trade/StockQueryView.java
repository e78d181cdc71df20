/*
 * Shows a stock search screen with an input field and a table of matching stocks, and opens a
 * quote page for the selected stock. onVisible either reuses the app's cached list or queues a
 * command 32 request. encode builds that request, and onDataLoaded parses the reply into stockList
 * and caches it in the app. onPageSelected turns stockList into table rows whose tags hold the row
 * index, so the click listeners can map taps back to the list. onStockSelected records the chosen
 * code, name and market type, and submitQuery copies them into FormBase before switching state.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PhoneViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.Vector;

public class StockQueryView extends ContentLayout {

	private String marketType;
	/**
	 * Set by submitQuery so that repeat submissions are ignored.
	 */
	boolean requesting;
	TableLayout keyTable = null;
	ScrollView scrollView3 = null;
	View keyboardView;
	private tztEditText searchInput;
	private TextView[] nameViews = null;
	private ImageView[] iconViews = null;
	private boolean rebuildRetrying = false;
	String accountKey;
	String stockName;
	String stockCode;
	/**
	 * Each row is {code, name, market type}, as filled by parseStockList.
	 */
	String[][] stockList;
	/**
	 * Sent with command 47 requests in encode.
	 */
	int requestType;
	private View.OnClickListener iconClickListener = new ColumnToggleListener(this);
	View.OnClickListener rowClickListener = new StockQueryItemClickListener(this);

	public StockQueryView(Activity parent, View hostView, int barId, Bounds layoutMetrics) {
		super(parent, hostView, layoutMetrics, barId, true);
		this.state.colorIndex = barId;
		// Builds the search layout first so that keyTable exists before any data arrives.
		onHide();
		onFinish();
	}

	/**
	 * Writes the packet's own fields, then the account key and a constant "1". If writing fails,
	 * the error is logged and whatever was written so far is returned.
	 */
	private byte[] buildUserPacket(ResponsePacket req) {
		ByteWriter outgoing = ByteWriter.createBuffer();

		try {
			req.writeFields(outgoing);
			ByteWriter.writeString(outgoing, accountKey);
			ByteWriter.writeString(outgoing, "1");
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
		return outgoing.toByteArray();
	}

	public void submitQuery() {
		// Codes shorter than 3 characters are not submitted.
		if (this.requesting || this.stockCode.length() < 3) {
			return;
		}
		this.requesting = true;
		FormBase.title = this.stockCode;
		FormBase.subtitle = this.stockName;
		// A market type that is empty or not numeric goes through parseIntOr; the result is then
		// cut to a byte.
		FormBase.accountType = (byte) AppUtil.parseIntOr(this.marketType);

		// The PARAM_PAGETYPE_WST parameter picks the target page: 1946 when it is "1946",
		// otherwise 1600.
		if (AppUtil.getParamValue("PARAM_PAGETYPE_WST", true).equals("1946")) {
			notifyState(1946, false);
		} else {
			notifyState(1600, false);
		}
	}

	public void showTitleBar() {
		showNotice(state.title, "", "");
	}

	@Override
	public void onPageSizeChanged(int prevId, int currId) {
		if (MainConfig.isTradeLoggedIn) {
			app.dismissPopup();
		}
	}

	public void onStockSelected(View selectedItem) {
		// The tag is the row index set in onPageSelected; an index outside stockList leaves the
		// current selection unchanged.
		int tag = AppUtil.parseIntOr(selectedItem.getTag().toString());

		if ((tag >= 0) && (tag < this.stockList.length)) {
			this.stockCode = this.stockList[tag][0];
			this.stockName = this.stockList[tag][1];
			this.marketType = this.stockList[tag][2];
		}
	}

	void updateToggleIcon(ImageView iconView, String stockCode) {
		if ((iconView == null) || (stockCode == null)) {
			return;
		}
		PhoneViewGroup hostView = (PhoneViewGroup) this.hostView;
		boolean isHeld = this.app.isInStockList(stockCode);

		// Codes of two characters or fewer hide the toggle icon, so no add or delete choice
		// appears for them.
		if (stockCode.length() <= 2) {
			iconView.setVisibility(View.GONE);

			return;
		}
		// Stocks already in the app's list get the delete icon and all others the add icon.
		iconView.setImageResource(isHeld ? AppUtil.getDrawableId(getContext(), "tzt_padquerydelstock") : AppUtil.getDrawableId(getContext(), "tzt_padqueryaddstock"));
	}

	@Override
	public void onError(String message, int flag, ResponsePacket packet) {
		if (MainConfig.deviceInfo.supportsFeatureA) {
			super.onError(message, flag, packet);
		} else {
			// Without supportsFeatureA, progress is stopped and a message is shown only for
			// negative results, opening the popup if none is showing.
			if (this.loading) {
				onPageAction(false, true, 100);
			}
			if (packet.result < 0) {
				showMessage(this.state.colorIndex, "", message, 3);
				if (!this.app.isPopupShowing()) {
					this.app.showPopupView(this.state.colorIndex, null, null, this.app.toViewGroup(this.hostView));
				}
			}
		}
	}

	@Override
	public byte[] encode(ResponsePacket packet) {
		byte[] ready = null;
		// Only commands 32 and 47 produce a body; any other command encodes to null.
		switch (packet.command) {
		case 32:
			ready = buildUserPacket(packet);
			break;
		case 47:
			// The code is trimmed, so stray spaces from input do not reach the request.
			ready = this.app.buildUserStockRequest(packet, this.stockCode.trim(), this.requestType);
		}

		return ready;
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket packet) {
		switch (packet.command) {
		// No break follows: after parsing and caching the list, command 32 falls through into the
		// default branch to set the item, run doWork and refresh.
		case 32:
			parseStockList(packet);
			app.cachedStockList = stockList;
		default:
			setItem(packet);

			try {
				doWork();
			} catch (Exception e) {
				LogUtil.logInfo("", "initData Error");
				LogUtil.logError("error", LogUtil.stackTraceToString(e));
			}
			refreshView();
			break;
		case 47:
			// Command 47 replies end loading and go to the app, which handles the form result.
			loading = false;
			this.app.notifyFormResult(packet, this);
		}
	}

	@Override
	public void watchTextChanges(tztEditText field) {
		// The address watcher is added before the base class registers its own handling.
		field.addTextChangedListener(new AddressTextWatcher(this, field));
		super.watchTextChanges(field);
	}

	@Override
	public void onRefresh(boolean discardOfflineData) {
		super.onRefresh(discardOfflineData);
		onVisible(discardOfflineData);
	}

	@Override
	public void onFinish() {
		state.title = "个股查询";
		showTitleBar();
	}

	@Override
	public void onPageSelected(int selectedIndex) {
		// Rows are rebuilt from scratch, and nothing is added when stockList is null.
		keyTable.removeAllViews();
		try {
			if (stockList != null) {
				// Two text views per stock: index i*2 holds the code and i*2+1 the name, so 3
				// stocks use 6 entries.
				nameViews = new TextView[this.stockList.length * 2];
				iconViews = new ImageView[this.stockList.length];

				TableRow stockRow;
				int i1;
				for (i1 = 0; i1 < this.stockList.length; ++i1) {
					stockRow = (TableRow) this.app.inflate("tzt_phone_querystock_list_items");
					this.nameViews[(i1 * 2)] = ((TextView) stockRow.findViewById(R.id.tzt_querystock_list_col1));
					this.nameViews[(i1 * 2 + 1)] = ((TextView) stockRow.findViewById(R.id.tzt_querystock_list_col2));
					this.iconViews[i1] = ((ImageView) stockRow.findViewById(R.id.tzt_querystock_list_col3));
					this.nameViews[(i1 * 2)].setText(this.stockList[i1][0]);
					this.nameViews[(i1 * 2)].setTextSize(app.mainFont);
					this.nameViews[(i1 * 2 + 1)].setText(this.stockList[i1][1]);
					this.nameViews[(i1 * 2 + 1)].setTextSize(app.mainFont);
					// Icon and row share the row index as tag, which the listeners use to find the
					// stock in stockList.
					this.iconViews[i1].setTag(i1);
					this.iconViews[i1].setOnClickListener(this.iconClickListener);

					updateToggleIcon(this.iconViews[i1], this.stockList[i1][0]);
					this.keyTable.addView(stockRow);

					stockRow.setTag(i1);
					stockRow.setOnClickListener(this.rowClickListener);
				}
				keyTable.setStretchAllColumns(true);
				requestRelayout();
			}
		} catch (Exception ex1) {
			// Any failure during the build retries the full rebuild once while the list is non-empty.
			LogUtil.logError("error", LogUtil.stackTraceToString(ex1));
			// The flag limits the retry to one nested attempt; finally clears it so that a later
			// failure can retry again.
			if (!rebuildRetrying && (stockList != null) && (this.stockList.length > 0)) {
				rebuildRetrying = true;
				try {
					onPageSelected(selectedIndex);
				} finally {
					rebuildRetrying = false;
				}
			}
		}
	}

	// Each 22-byte record holds a 6-byte code followed by a 16-byte name
	protected String parseStockList(ResponsePacket packet) {
		// Reply layout: a "|" separated string of market types, then a 4-byte length and that many
		// bytes of 22-byte records. A length of 50 yields 2 records, and the last 6 bytes are
		// ignored. With a single record, the market type comes from the packet's result code
		// instead of the string. The method returns the last name read, or "" when the length is
		// invalid. stockList is left unchanged when the length is invalid or shorter than one
		// record.
		String result = "";
		String code = "";
		String resultStr = packet.readString(false);
		String[] array = null;
		if (!AppUtil.isNullOrEmpty(resultStr)) {
			array = AppUtil.splitToArray(resultStr, "|");
		}
		int length = packet.safeRead(packet.buffer, packet.offset, 4);
		// Rejects a negative length, a missing buffer, a negative offset, or a length that runs
		// past the end of the buffer.
		if (length < 0 || packet.buffer == null || packet.offset < 0 || length > packet.buffer.length - packet.offset) {
			result = "";
		} else {
			byte[] buffer = new byte[length];
			System.arraycopy(packet.buffer, packet.offset, buffer, 0, buffer.length);
			int count = buffer.length / 22;
			int point = 0;
			if (count > 0) {
				stockList = new String[count][3];
				for (int i = 0; i < count; i++) {
					result = packet.readStringAt(buffer, point, 6, false);
					stockList[i][0] = result;
					point += 6;
					result = packet.readStringAt(buffer, point, 16, true);
					stockList[i][1] = result;
					point += 16;
					// A missing or short type list gives "" for the stocks it does not cover.
					code = count == 1 ? new StringBuilder(String.valueOf(packet.parseResultCode())).toString() : (array != null && i < array.length ? array[i] : "");
					stockList[i][2] = code;
				}
			}
		}
		return result;
	}

	@Override
	public void onVisible(boolean refreshing) {
		loading = true;
		// Without an account key, no request is sent and the cached list from an earlier reply is
		// reused, with any error ignored.
		if (AppUtil.isNullOrEmpty(accountKey)) {
			if (app.cachedStockList != null) {
				try {
					this.stockList = app.cachedStockList;
					this.setItem(new ResponsePacket(0, 0, null));
				} catch (Exception ignored) {
				}
			}
		} else {
			// 0x20 is command 32, which encode turns into the stock list request.
			ResponsePacket packet = new ResponsePacket(0x20, 0, this);
			if (packet != null) {
				packet.ready = refreshing;
				LinkManager.getInstance(packet.ready).addAction(packet);
			}
		}
	}

	@Override
	public void onHide() {
		removeAllViews();
		keyboardView = app.inflate("tzt_phonequerykeyboard");
		keyboardView.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		addView(keyboardView);
		keyTable = (TableLayout) keyboardView.findViewById(R.id.tzt_phonequeryvklist);
		searchInput = (tztEditText) keyboardView.findViewById(R.id.tzt_phoneEditText);
		applyInputFilter(true, searchInput);
		scrollView3 = ((ScrollView) keyboardView.findViewById(R.id.searchScrollView));
		scrollView3.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), layoutMetrics.getHeight() - 30));
		watchTextChanges(searchInput);
		if (MainConfig.editTexts == null) {
			MainConfig.editTexts = new Vector<tztEditText>();
		}
		// Registers the new search field in the shared MainConfig.editTexts list, creating the
		// list on first use.
		MainConfig.editTexts.add(searchInput);
	}
}
