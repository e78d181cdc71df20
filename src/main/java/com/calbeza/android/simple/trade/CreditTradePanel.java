/*
 * Drives three credit-account pages, chosen by state.colorIndex (4025, 4026, 4027); each page has
 * its own title, labels, footer and request commands. onHide builds the form, and onVisible and
 * sendRequest queue ResponsePacket requests on LinkManager. encode writes each request body by
 * command, and onDataLoaded parses each reply by command. submitOrder asks for confirmation in a
 * dialog; a result of 23 in onPageSizeChanged sets orderPending, so the next onVisible sends the
 * order instead of a query. stockCode, quantity, widthHint (the chosen account row), xOffset (the
 * transfer direction) and availableBalance are shared across these calls.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;

public class CreditTradePanel extends MarginOrderView {
	private TextView amountLabel;
	private EditText amountInput;
	private TextView amountUnit;
	private TextView actionLabel;
	private LinearLayout accountRow;
	private TextView accountLabel;
	Spinner accountSpinner;
	private LinearLayout normalAccountRow;
	private TextView normalAccountLabel;
	Spinner normalAccountSpinner;
	private LinearLayout directionRow;
	private TextView directionLabel;
	private Spinner directionSpinner;
	private LinearLayout codeRow2;
	private TextView codeLabel;
	EditText codeInput2;
	private LinearLayout maxRow;
	private TextView maxLabel;
	private TextView maxValue;
	private TextView maxUnit;
	private LinearLayout amountRow;
	android.widget.AdapterView.OnItemSelectedListener selectionListener = new DirectionSelectListener(
			this);

	/**
	 * The third argument is the page type. It is stored before onFinish runs, because onFinish
	 * picks the title from it. Only page 4026 sets creditType, to 7.
	 */
	public CreditTradePanel(Activity mainActivity, View attachedView,
			int xOffset, Bounds xOffset2) {
		super(mainActivity, attachedView, xOffset, xOffset2);
		setGravity(Gravity.LEFT);
		this.state.colorIndex = xOffset;
		onFinish();
		switch (this.state.colorIndex) {
		case 4026:
			this.creditType = 7;
			break;
		}
	}

	/**
	 * Puts the chosen account back to row 0. When two or more accounts exist, it fills
	 * accountSpinner with each row's first column and attaches AccountSpinnerListener. With a
	 * single account the spinner is not filled and row 0 is used. onPageSelected calls this, so
	 * every clearInput also resets widthHint.
	 */
	private void initColorGrid() {
		this.widthHint = 0;
		if (accountList == null || accountList.length < 2) {
			return;
		}
		ArrayList<String> xOffset = new ArrayList<String>();
		for (int i = 0; i < this.accountList.length; i++) {
			xOffset.add(this.accountList[i][0]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				MainConfig.activity, android.R.layout.simple_spinner_item,
				xOffset);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.accountSpinner.setAdapter(adapter);
		this.accountSpinner
				.setOnItemSelectedListener(new AccountSpinnerListener(this));
	}

	/**
	 * Same pattern for the normal-account spinner: yOffset goes back to 0, and the spinner is
	 * filled from the first column of accountExtras only when accountExtras has at least two rows.
	 */
	private void populateNormalAccounts() {
		this.yOffset = 0;
		if (accountExtras == null || accountExtras.length < 2)
			return;

		ArrayList<String> xOffset = new ArrayList<String>();
		for (int i = 0; i < accountExtras.length; i++) {
			xOffset.add(accountExtras[i][0]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				MainConfig.activity, android.R.layout.simple_spinner_item,
				xOffset);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		normalAccountSpinner.setAdapter(adapter);
		normalAccountSpinner.setOnItemSelectedListener(new CurrencySpinnerListener(this));
	}

	/**
	 * Body for command 403: the common packet fields, the account number of
	 * MainConfig.tradeAccountB and two fixed strings. An exception is only logged, so the bytes
	 * written before it are still returned.
	 */
	private byte[] buildCodePacket(ResponsePacket xOffset) {
		ByteWriter xOffset2 = ByteWriter.createBuffer();
		try {
			xOffset.writeFields(xOffset2);
			ByteWriter.writeString(xOffset2, MainConfig.tradeAccountB.accountNo);
			ByteWriter.writeString(xOffset2, "0");
			ByteWriter.writeString(xOffset2, "100");
		} catch (Exception xOffset3) {
			Log.e("error", Log.getStackTraceString(xOffset3));
		}
		return xOffset2.toByteArray();
	}

	/**
	 * Reads the 403 reply. A result code of zero or less clears availableBalance. Otherwise the
	 * table is parsed, with the row count taken as the number of carriage returns, and the kyindex
	 * and stockcodeindex config lines for the packet's tag name the columns; both must parse as
	 * integers. The first row whose code equals stockCode supplies the balance. Example: with
	 * stockcodeindex 0 and kyindex 2, the row {"000001","x","300"} and stockCode "000001" give
	 * "300". With no match the balance stays "", the value sendRequest(2) set.
	 */
	private void parseStockInfo(ResponsePacket xOffset) {
		if (xOffset.parseResultCode() <= 0) {
			this.availableBalance = "";
		} else {
			String xOffset2 = xOffset.readString(true);
			if (xOffset2 != null) {
				int xOffset3 = Integer.parseInt(MainConfig.findConfigLine(
						xOffset.tag, "kyindex", true));
				int xOffset4 = Integer.parseInt(MainConfig.findConfigLine(
						xOffset.tag, "stockcodeindex", true));
				String[][] xOffset5 = xOffset.parseTable(
						xOffset2,
						ResponsePacket
								.countChar(xOffset2, '\r'));
				int xOffset6 = 0;
				while (xOffset6 < xOffset5.length) {
					if (xOffset5[xOffset6][xOffset4].equals(this.stockCode)) {
						this.availableBalance = xOffset5[xOffset6][xOffset3];
						return;
					}
					xOffset6++;
				}
			}
		}
	}

	@Override
	public void showTitle() {
		showNotice(this.state.title, "", "");
	}

	/**
	 * Clears code, price, quantity and both text fields. onPageSelected(0) then refills the
	 * spinners, which also resets widthHint to 0, and rewrites the maximum figure.
	 */
	@Override
	public void clearInput() {
		stockCode = "";
		price = "";
		quantity = "";
		clearOrderState();
		codeInput2.setText("");
		amountInput.setText("");
		onPageSelected(0);
	}

	/**
	 * Copies the text fields into stockCode and quantity, then checks them in order: code present,
	 * quantity present, quantity accepted by parseIntOr, accounts loaded. It stops at the first
	 * failure with a toast. Page types other than 4025–4027 pass the checks but show no dialog.
	 */
	@Override
	public void submitOrder() {
		stockCode = codeInput2.getText().toString();
		quantity = amountInput.getText().toString();
		String xOffset;
		if (AppUtil.isNullOrEmpty(stockCode)) {
			app.showToast("请输入股票代码");
		} else if (AppUtil.isNullOrEmpty(quantity)) {
			app.showToast("数量错误，请重新输入");
		} else {
			// Only an exception from parseIntOr marks the quantity bad; its return value is not
			// used.
			try {
				AppUtil.parseIntOr(quantity);
			} catch (Exception xOffset2) {
				quantity = "";
				app.showToast("数量错误，请重新输入");
				return;
			}
			app.hideSoftInputs();
			if (accountList == null) {
				app.showToast("请选择帐号");
				return;
			}
			// Expects accountList to be loaded and widthHint to lie within it. The dialog id is
			// the page type, the same values onPageSizeChanged handles.
			xOffset = "帐号:" + accountList[widthHint][0] + "\r\n股票代码:"
					+ stockCode + "\r\n股票名称:" + stockName + "\r\n数量:"+ quantity
					+ "\r\n是否同意发出该笔委托?";
			switch (this.state.colorIndex) {
			case 4025:
				showMessage(4025, "", xOffset, 0);
				break;
			case 4026:
				showMessage(4026, "", xOffset, 0);
				break;
			case 4027:
				showMessage(4027, "", xOffset, 0);
				break;
			}
		}
	}

	/**
	 * The first argument is the dialog id and the second is the result. Result 23 on a
	 * confirmation dialog (4025–4027) marks the order pending and calls onVisible(false), which
	 * sends it. A result of 23 or 4 on any other positive id clears the form. Because those tests
	 * come first, dialog 1936 selects an account only for other results.
	 */
	@Override
	public void onPageSizeChanged(int xOffset, int xOffset2) {
		if (xOffset2 == 23) {
			switch (xOffset) {
			case 4025:
			case 4026:
			case 4027:
				orderPending = true;
				onVisible(false);
				break;
			default:
				orderPending = false;
				if(xOffset>0){
					clearInput();
				}
				break;
			}
		} else if (xOffset2 == 4) {
			switch (xOffset) {
			case 4025:
			case 4026:
			case 4027:
				break;
			default:
				orderPending = false;
				if(xOffset>0){
					clearInput();
				}
				break;
			}
		} else if (xOffset == 1936) {
			widthHint = xOffset2;
			setAccountIndex(widthHint);
		}
	}

	@Override
	public void handleAction(FormItem xOffset) {
		switch (xOffset.code) {
		case 1104:
			submitOrder();
			break;
		default:
			super.handleAction(xOffset);
		}
	}

	/**
	 * Picks the body writer by command. Commands 428, 429 and 461 share buildOrderBody, and any
	 * command not listed returns null.
	 */
	@Override
	public byte[] encode(ResponsePacket xOffset) {
		byte[] xOffset2 = null;
		switch (xOffset.command) {
		case 151:
			xOffset2 = buildStockPacket(xOffset);
			break;
		case 403:
			xOffset2 = buildCodePacket(xOffset);
			break;
		case 422:
			xOffset2 = buildTransferPacket(xOffset);
			break;
		case 428:
		case 429:
		case 461:
			xOffset2 = buildOrderBody(xOffset);
			break;
		case 430:
			xOffset2 = buildQueryBody(xOffset);
			break;
		case 460:
			xOffset2 = buildCancelBody(xOffset);
			break;
		}
		return xOffset2;
	}

	/**
	 * After parsing, every handled command runs setItem, doWork and refreshView in that order.
	 * Unlisted commands return before any of them.
	 */
	@Override
	public synchronized void onDataLoaded(ResponsePacket xOffset) {
		switch (xOffset.command) {
		// With direction 1 selected (xOffset == 1), the balance comes from a further 403 query
		// instead of from this table.
		case 151:
			parseAccountList(xOffset);
			if (this.xOffset == 1) {
				sendRequest(2);
			}
			break;
		case 400:
		case 422:
		case 430:
		case 460:
			onError(xOffset);
			break;
		case 403:
			parseStockInfo(xOffset);
			break;
		// There is no break here. A 429 reply first requests the account list (151) when a normal
		// account exists, then falls into the 428 parsing.
		case 429:
			if (MainConfig.tradeAccountC != null) {// 存在普通账户
				sendRequest(0);
			}
		case 428:
			parseQuote(xOffset);
			break;
		case 461:
			parseAccountInfo(xOffset);
			break;
		default:
			return;
		}
		setItem(xOffset);
		// A failure in doWork is only logged, so the view still refreshes.
		try {
			doWork();
		} catch (Exception xOffset2) {
			Log.e("error", Log.getStackTraceString(xOffset2));
		}
		refreshView();
	}

	@Override
	public void watchTextChanges(tztEditText xOffset) {
		xOffset.addTextChangedListener(new AccountCodeWatcher(this, xOffset));
	}

	@Override
	public void onFinish() {
		switch (this.state.colorIndex) {
		case 4025:
			this.state.title = "现券还券";
			break;
		case 4026:
			this.state.title = "担保品划转";
			break;
		case 4027:
			this.state.title = "余券划转";
			break;
		}
		showTitle();
	}

	/**
	 * Refreshes the spinners and the maximum figure: 4025 and 4026 show availableBalance, and 4027
	 * shows extraInfo. The argument is not used.
	 */
	@Override
	public void onPageSelected(int xOffset) {
		if (accountList != null && accountList.length > 0) {
			initColorGrid();
		}
		switch (this.state.colorIndex) {
		case 4025:
			maxValue.setText(availableBalance);
			break;
		case 4026:
			if(accountExtras!=null&&accountExtras.length>0){
				populateNormalAccounts();
			}
			maxValue.setText(availableBalance);
			break;
		case 4027:
			maxValue.setText(extraInfo);
			break;
		}
		requestRelayout();
	}

	/**
	 * With no pending order, loads the stock's figures: 428 for 4025, the sendRequest chain for
	 * 4026, 461 for 4027. With orderPending set, sends the order: 422, 430 or 460. An empty
	 * stockCode calls retryLoad and returns before anything is queued, though loading stays true.
	 * The argument becomes the packet's ready flag and picks the LinkManager instance.
	 */
	@Override
	public void onVisible(boolean xOffset) {
		loading = true;
		ResponsePacket xOffset2 = null;
		switch (this.state.colorIndex) {
		case 4025:
			if (!orderPending) {
				// A null accountRow means the form has not been built yet, so onHide builds it
				// first.
				if (this.accountRow == null) {
					onHide();
				}
				if (!AppUtil.isNullOrEmpty(stockCode)) {
					xOffset2 = new ResponsePacket(428, 1, this, (byte) 1);
				} else {
					retryLoad();
					return;
				}
			} else {
				xOffset2 = new ResponsePacket(422, 1, this, (byte) 1);
				xOffset2.enabled = false;
			}
			break;
		case 4026:
			if (this.accountRow == null) {
				onHide();
			}
			if (orderPending) {
				if (!AppUtil.isNullOrEmpty(stockCode)) {
					xOffset2 = new ResponsePacket(430, 1, this, (byte) 1);
				} else {
					retryLoad();
					return;
				}
			} else {
				if (!AppUtil.isNullOrEmpty(stockCode)) {
					// For 4026 the chain is 429, then 151 when MainConfig.tradeAccountC exists,
					// then 403 if direction 1 is chosen. sendRequest always sets ready to false,
					// whatever value onVisible was given.
					sendRequest(1);
				} else {
					retryLoad();
					return;
				}
			}
			break;
		case 4027:
			if (!orderPending) {
				if (this.accountRow == null) {
					onHide();
				}
				if (!AppUtil.isNullOrEmpty(stockCode)) {
					xOffset2 = new ResponsePacket(461, 1, this, (byte) 1);
				} else {
					retryLoad();
					return;
				}
			} else {
				xOffset2 = new ResponsePacket(460, 1, this, (byte) 1);
				xOffset2.enabled = false;
			}
			break;
		}
		if (xOffset2 != null) {
			xOffset2.ready = xOffset;
			LinkManager.getInstance(xOffset2.ready).addAction(xOffset2);
		}
	}

	/**
	 * Body for command 460, the 4027 order: account number, stockCode, columns 0 and 1 of the
	 * chosen accountList row, two empty strings and quantity. If accountList is null or widthHint
	 * is out of range, the exception is logged and the body ends after the stock code.
	 */
	@Override
	protected byte[] buildCancelBody(ResponsePacket xOffset) {
		ByteWriter xOffset2 = ByteWriter.createBuffer();
		try {
			xOffset.writeFields(xOffset2);
			ByteWriter.writeString(xOffset2, MainConfig.tradeAccountB.accountNo);
			ByteWriter.writeString(xOffset2, stockCode);// 股票代码
			ByteWriter.writeString(xOffset2, accountList[widthHint][0]);
			ByteWriter.writeString(xOffset2, accountList[widthHint][1]);
			ByteWriter.writeString(xOffset2, "");
			ByteWriter.writeString(xOffset2, "");
			ByteWriter.writeString(xOffset2, quantity);
		} catch (Exception xOffset3) {
			Log.e("error", Log.getStackTraceString(xOffset3));
		}
		return xOffset2.toByteArray();
	}

	/**
	 * Kind 0 sends 151. Kind 1 clears the balance and the amount field, then sends 429. Kind 2
	 * clears the balance, then sends 403. Nothing is sent while stockCode is empty, and any other
	 * kind sets loading without sending.
	 */
	public void sendRequest(int xOffset) {
		if (AppUtil.isNullOrEmpty(stockCode))
			return;
		loading = true;
		ResponsePacket xOffset2 = null;
		switch (xOffset) {
		case 0:
			xOffset2 = new ResponsePacket(151, 1, this, (byte) 0);
			break;
		case 1:
			availableBalance = "";
			amountInput.setText("");
			xOffset2 = new ResponsePacket(429, 1, this, (byte) 1);
			break;
		case 2:
			availableBalance = "";
			xOffset2 = new ResponsePacket(403, 1, this, (byte) 1);
			break;
		}
		if (xOffset2 != null) {
			xOffset2.ready = false;
			LinkManager.getInstance(xOffset2.ready).addAction(xOffset2);
		}
	}

	/**
	 * Body for command 151: the common fields, two fixed strings, stockCode and orderMode, in that
	 * order.
	 */
	protected byte[] buildStockPacket(ResponsePacket xOffset) {
		ByteWriter xOffset2 = ByteWriter.createBuffer();
		try {
			xOffset.writeFields(xOffset2);
			ByteWriter.writeString(xOffset2, "1");
			ByteWriter.writeString(xOffset2, "100");
			ByteWriter.writeString(xOffset2, stockCode);
			ByteWriter.writeString(xOffset2, orderMode);
		} catch (Exception xOffset3) {
			LogUtil.logError("error", LogUtil.stackTraceToString(xOffset3));
		}
		return xOffset2.toByteArray();
	}

	/**
	 * Skips five fields before the result code. A positive result fills accountExtras, one row per
	 * carriage return. With direction 0 selected, the balance is the third column of the first
	 * row, so at least one row is expected. Other results clear the balance. It always returns
	 * true.
	 */
	protected boolean parseAccountList(ResponsePacket xOffset) {
		xOffset.skipField();
		xOffset.skipField();
		xOffset.skipField();
		xOffset.skipField();
		xOffset.skipField();
		if (xOffset.parseResultCode() <= 0) {
			this.availableBalance = "";
		} else {
			String xOffset2 = xOffset.readString(true);
			if (xOffset2 != null) {
				this.accountExtras = xOffset.parseTable(xOffset2,
						ResponsePacket.countChar(xOffset2, '\r'));
				if (this.xOffset == 0) {
					this.availableBalance = this.accountExtras[0][2];
				}
			}
		}
		return true;
	}

	/**
	 * Body for command 422, the 4025 order: the buildCancelBody layout without the two empty
	 * strings, with the same need for a loaded accountList and a valid widthHint.
	 */
	protected byte[] buildTransferPacket(ResponsePacket xOffset) {
		ByteWriter xOffset2 = ByteWriter.createBuffer();
		try {
			xOffset.writeFields(xOffset2);
			ByteWriter.writeString(xOffset2, MainConfig.tradeAccountB.accountNo);
			ByteWriter.writeString(xOffset2, this.stockCode);
			ByteWriter.writeString(xOffset2, this.accountList[this.widthHint][0]);
			ByteWriter.writeString(xOffset2, this.accountList[this.widthHint][1]);
			ByteWriter.writeString(xOffset2, this.quantity);
		} catch (Exception xOffset3) {
			Log.e("error", Log.getStackTraceString(xOffset3));
		}
		return xOffset2.toByteArray();
	}
	

	/**
	 * Rebuilds the form from scratch: all children are removed, then the rows are added in a fixed
	 * order, then the footer. Each view's id is set to its own hash code, the convention
	 * ButtonClickListener uses to match clicks. Only page 4026 gets the direction row, plus the
	 * normal-account row when tradeAccountC exists.
	 */
	@Override
	public void onHide() {
		removeAllViews();
		if (!MainConfig.deviceInfo.supportsFeatureP) {
			actionLabel = createTextView(this.state.title);
			addView(this.actionLabel);
		}
		accountRow = createButtonRow(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellheader"), 1);
		accountRow.setId(accountRow.hashCode());
		accountLabel = createBorderedTextView("股东代码", Color.WHITE, app.mainFont,
				app.toPixels(90), 0);
		if (this.state.colorIndex == 4026) {
			accountLabel.setText("信用账户");
		}
		accountLabel.setId(accountLabel.hashCode());
		accountLabel.setTextColor(0xFFFFB400);
		accountSpinner = createSpinner("选择股东帐号");
		LinearLayout.LayoutParams xOffset = (LinearLayout.LayoutParams) accountSpinner
				.getLayoutParams();
		xOffset.width = app.toPixels(170);
		accountSpinner.setLayoutParams(xOffset);
		accountSpinner.setId(accountSpinner.hashCode());
		accountRow.addView(accountLabel);
		accountRow.addView(accountSpinner);
		
		if (this.state.colorIndex == 4026) {
			if(MainConfig.tradeAccountC != null){
				normalAccountRow = createButtonRow(AppUtil.getDrawableId(getContext(),
						"tzt_tablegroupcellcenter"), 1);
				normalAccountRow.setId(normalAccountRow.hashCode());
				normalAccountLabel = createBorderedTextView("普通帐户", Color.WHITE, app.mainFont,
						app.toPixels(90), 0);
				normalAccountLabel.setId(normalAccountLabel.hashCode());
				normalAccountLabel.setTextColor(0xFFFFB400);
				normalAccountSpinner = createSpinner("选择普通帐号");
				xOffset = (LinearLayout.LayoutParams) normalAccountSpinner
						.getLayoutParams();
				xOffset.width = app.toPixels(170);
				normalAccountSpinner.setLayoutParams(xOffset);
				normalAccountSpinner.setId(normalAccountSpinner.hashCode());
				normalAccountRow.addView(normalAccountLabel);
				normalAccountRow.addView(normalAccountSpinner);
			}
			
			directionRow = createButtonRow(AppUtil.getDrawableId(
					getContext(), "tzt_tablegroupcellcenter"), 0);
			directionRow.setId(directionRow.hashCode());
			directionLabel = createBorderedTextView("划转方向", Color.WHITE, app.mainFont,
					app.toPixels(90), 0);
			directionLabel.setId(directionLabel.hashCode());
			directionLabel.setTextColor(0xFFFFB400);
			directionSpinner = createSpinner("选择划转方向");
			ArrayList<String> xOffset2 = new ArrayList<String>();
			xOffset2.add("划入信用账户");
			xOffset2.add("划出信用账户");
			ArrayAdapter<String> a1 = new ArrayAdapter<String>(
					MainConfig.activity, android.R.layout.simple_spinner_item,
					xOffset2);
			a1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			directionSpinner.setAdapter(a1);
			directionSpinner.setOnItemSelectedListener(selectionListener);
			xOffset = (LinearLayout.LayoutParams) directionSpinner
					.getLayoutParams();
			xOffset.width = app.toPixels(170);
			directionSpinner.setLayoutParams(xOffset);
			directionSpinner.setId(directionSpinner.hashCode());
			directionRow.addView(directionLabel);
			directionRow.addView(directionSpinner);
		}
		
		codeRow2 = createButtonRow(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"), 0);
		codeRow2.setId(codeRow2.hashCode());
		codeLabel = createBorderedTextView("证券代码", Color.WHITE, app.mainFont,
				app.toPixels(90), 0);
		codeLabel.setId(codeLabel.hashCode());
		codeLabel.setTextColor(0xFFFFB400);
		codeInput2 = createEditText("输入证券代码", app.toPixels(170), -2);
		codeInput2.setId(codeInput2.hashCode());
		// A new code in the field reloads the panel (AccountCodeWatcher).
		watchTextChanges((tztEditText) codeInput2);
		codeRow2.addView(codeLabel);
		codeRow2.addView(codeInput2);
		
		maxRow = createButtonRow(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"), 0);
		maxRow.setId(maxRow.hashCode());
		// Other page types keep the 4025 wording here, and the amount label below falls back to
		// this text.
		String labelStr = "最大可还";
		if (this.state.colorIndex == 4027) {
			labelStr = "最大可划";
		}else if(this.state.colorIndex == 4026) {
			labelStr = "最大可划";
		}else if (this.state.colorIndex == 4025) {
			labelStr = "最大可还";
		}
		maxLabel = createBorderedTextView(labelStr, Color.WHITE, app.mainFont,
				app.toPixels(90), 0);
		maxLabel.setId(maxLabel.hashCode());
		maxLabel.setTextColor(0xFFFFB400);
		maxValue = createBorderedTextView("", Color.WHITE, app.mainFont, app.toPixels(170),
				0);
		maxValue.setId(maxValue.hashCode());
		maxUnit = createBorderedTextView("股", Color.WHITE, app.mainFont, this.padding * 3, 0);
		maxUnit.setId(maxUnit.hashCode());
		maxRow.addView(maxLabel);
		maxRow.addView(maxValue);
		maxRow.addView(maxUnit);
		
		// Both branches give the same drawable; only the row style argument depends on
		// supportsFeatureP (2 with it, 0 without).
		amountRow = createButtonRow(MainConfig.deviceInfo.supportsFeatureP ? AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"): AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), MainConfig.deviceInfo.supportsFeatureP ? 2 : 0);
		amountRow.setId(amountRow.hashCode());
		String xOffset3 = labelStr;
		if (this.state.colorIndex == 4027) {
			xOffset3 = "划转数量";
		} else if (this.state.colorIndex == 4026) {
			xOffset3 = "划转数量";
		} else if (this.state.colorIndex == 4025) {
			xOffset3 = "还款数量";
		}
		amountLabel = createBorderedTextView(xOffset3, Color.WHITE, app.mainFont, this.app.toPixels(90), 0);
		amountLabel.setId(amountLabel.hashCode());
		amountLabel.setTextColor(0xFFFFB400);
		amountInput = createEditText("输入" + xOffset3, this.app.toPixels(170), -2);
		amountInput.setId(amountInput.hashCode());
		// Input type 2 is InputType.TYPE_CLASS_NUMBER, which gives a numeric keyboard.
		amountInput.setInputType(2);
		amountUnit = createBorderedTextView("股", Color.WHITE, app.mainFont, this.padding * 3, 0);
		amountUnit.setId(amountUnit.hashCode());
		amountRow.addView(amountLabel);
		amountRow.addView(amountInput);
		amountRow.addView(amountUnit);
		
		this.addView(accountRow);
		// These conditions must match those used when the rows were created above;
		// normalAccountRow exists only when tradeAccountC is non-null.
		if (this.state.colorIndex == 4026){
			if(MainConfig.tradeAccountC != null){
				this.addView(normalAccountRow);
			}
			this.addView(directionRow);
		}
		this.addView(codeRow2);
		this.addView(maxRow);
		this.addView(amountRow);
		loadFooter();
	}

	/**
	 * Footer buttons come from a system setting named per page type; any other type looks up an
	 * empty name.
	 */
	@Override
	public void loadFooter() {
		String settingName = "";
		switch (this.state.colorIndex) {
		case 4025:
			settingName = "traderzrqxianquantoquanbar";
			break;
		case 4026:
			settingName = "traderzrqdanbaotranfserbar";
			break;
		case 4027:
			settingName = "traderzrqyuquantoquanbar";
			break;
		}
		footerButtons = AppUtil
				.parseGrid(MainConfig.getSystemSetting().getValue(settingName));
		buildFooterButtons(footerButtons);
	}

}
