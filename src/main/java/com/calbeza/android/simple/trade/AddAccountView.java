/*
 * Builds and drives a form for adding a trade account in three server round trips, chosen by
 * submitStep. At step 0, onVisible rebuilds the form and requests the broker list, whose reply
 * fills brokerList. onPageSelected with the broker-list code then fills the broker spinner, moves
 * to step 1 and requests the offices and account types for the selected broker. That reply fills
 * two more spinners and decides whether the communication password row shows. submitAccount
 * validates the input, moves to step 2 and sends it; encode builds each request body from the
 * lists and spinner positions, and onDataLoaded routes each reply by command code.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;

public class AddAccountView extends ContentLayout {
	private tztEditText tradeAccountInput, tradePasswordInput, confirmPasswordInput;
	private String tradeAccount, tradePassword, confirmPassword;
	WebPageView contentView;

	private Spinner dropdownBroker, dropdownOffice, dropdownAccountType;
	/**
	 * 0 requests the broker list, 1 the offices and account types of the chosen broker, and 2
	 * submits the account; onVisible reads it to pick the request.
	 */
	int submitStep = 0;
	/** Spinner positions of broker, office and account type, set by their listeners. */
	int primarySelection, secondarySelection, tertiarySelection;
	/**
	 * In each of these three tables, column 1 of a row is shown in its spinner and column 0 of the
	 * selected row is written into requests.
	 */
	private String[][] brokerList;// 券商列表
	String[][] officeList;// 营业部列表
	String[][] accountTypeList;// 账号类型列表

	private TextView openAccountTitle;
	private LinearLayout brokerBar, officeBar, accountTypeBar, tradeAccountBar, tradePasswordBar, confirmPasswordBar;
	private TextView labelBroker, labelOffice, labelAccountType, labelTradeAccount, labelTradePassword,
			labelConfirmPassword;

	/**
	 * Set from the office-list reply when its flag is "1"; it decides whether the communication
	 * password row shows and whether submitAccount demands that password.
	 */
	boolean confirmPasswordRequired;

	/**
	 * Shared by the three fill methods, so it only holds the adapter set last.
	 */
	ArrayAdapter adapter3;

	public AddAccountView(Activity holder, View parent, int navCode, Bounds padding) {
		super(holder, parent, padding, navCode, false);
		// navCode becomes colorIndex, which onVisible checks before it sends any request.
		state.colorIndex = navCode;

		// Only sets the title; the form views are created in onHide, which onVisible calls while
		// submitStep is 0.
		onFinish();
	}

	/**
	 * Shows column 1 of each broker row; with a null list the spinner gets an empty adapter.
	 */
	private void fillBrokerSpinner() {
		brokerItems = new ArrayList();
		if (brokerList != null) {
			for (int i = 0; i < brokerList.length; i++) {
				brokerItems.add(brokerList[i][1]);
			}
		}
		adapter3 = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, brokerItems);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdownBroker.setAdapter(adapter3);
		// Enabled only when there is a choice, so a list with a single broker, for example after
		// filtering, leaves the spinner disabled.
		dropdownBroker.setEnabled(brokerItems.size() > 1 ? true : false);
	}

	ArrayList officeItems = new ArrayList();

	/**
	 * Rebuilt on each office reply; a null officeList leaves the spinner empty, as it does in the
	 * account-type method below.
	 */
	final void fillOfficeSpinner() {
		officeItems = new ArrayList();
		if (officeList != null) {
			for (int i = 0; i < officeList.length; i++) {
				officeItems.add(officeList[i][1]);
			}
		}
		adapter3 = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, officeItems);

		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdownOffice.setAdapter(adapter3);
	}

	ArrayList accountTypeItems = new ArrayList();

	final void fillAccountTypeSpinner() {
		accountTypeItems = new ArrayList();
		if (accountTypeList != null) {
			for (int i = 0; i < accountTypeList.length; i++) {
				accountTypeItems.add(accountTypeList[i][1]);
			}
		}
		adapter3 = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, accountTypeItems);

		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdownAccountType.setAdapter(adapter3);
	}

	/**
	 * Office request body: the common packet fields, then the code of the broker at
	 * primarySelection, then the fixed strings "0" and "100". If a write throws, the error is
	 * logged and the bytes written so far are returned.
	 */
	private byte[] buildBrokerOfficeRequest(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, brokerList[primarySelection][0]);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "100");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Open-account body: office code, entered account, account-type code, password and
	 * communication password, in that order. submitAccount checks both selections against their
	 * lists before this runs, and confirmPassword is empty when it is not required.
	 */
	private byte[] buildOpenAccountRequest(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, officeList[secondarySelection][0]);
			ByteWriter.writeString(writer, this.tradeAccount);
			ByteWriter.writeString(writer, accountTypeList[tertiarySelection][0]);
			ByteWriter.writeString(writer, this.tradePassword);
			ByteWriter.writeString(writer, this.confirmPassword);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Splits the reply into rows, one per carriage return counted in the text, and may narrow them
	 * by device settings; a null text keeps the previous list. Always returns true.
	 */
	public boolean onBrokerListLoaded(ResponsePacket packet) {
		// 请求券商列表的返回包，解析
		String text = packet.readString(true);
		if (text != null) {
			int rowCount = ResponsePacket.countChar(text, '\r');
			String[][] rows = packet.parseTable(text, rowCount);
			String[][] filteredBrokerList;
			switch (MainConfig.deviceInfo.maxRows) {
			// Two passes because the array needs its size first: for example, 6 rows with 2 names
			// containing the literal give a 2-row array that holds those same row arrays.
			case 2800: {
				// 只保留名称中含指定券商的条目
				int j = 0;
				for (int i = 0; i < rows.length; i++) {
					if (rows[i][1].indexOf("示例证券") >= 0) {
						j++;
					}
				}
				filteredBrokerList = new String[j][2];
				j = 0;
				for (int i = 0; i < rows.length; i++) {
					if (rows[i][1].indexOf("示例证券") >= 0) {
						filteredBrokerList[j] = rows[i];
						j++;
					}
				}
				break;
			}
			default:
				// Same two-pass filter, but it matches the code column against the tztqsindex
				// setting; on other devices every row is kept.
				if (MainConfig.deviceInfo.maxColumns == 3) {
					// 只保留代码中含配置的券商索引的条目
					String stockMarket = MainConfig.getSystemSetting().getValue("tztqsindex");

					int j = 0;
					int i = 0;
					for (i = 0; i < rows.length; i++) {
						if (rows[i][0].indexOf(stockMarket) >= 0) {
							j++;
						}
					}
					filteredBrokerList = new String[j][2];
					for (j = 0, i = 0; i < rows.length; i++) {
						if (rows[i][0].indexOf(stockMarket) >= 0) {
							filteredBrokerList[j] = rows[i];
							j++;
						}
					}
					break;
				}
				filteredBrokerList = rows;
				break;
			}
			brokerList = filteredBrokerList;
		}
		return true;
	}

	/**
	 * The reply carries three strings in order: the account-type table, the office table and a
	 * flag. If the first is null nothing changes; if the second is null, officeList and
	 * confirmPasswordRequired keep their old values.
	 */
	private boolean onBrokerOfficeListLoaded(ResponsePacket packet) {
		String text = packet.readString(true);
		if (text != null) {
			int count = ResponsePacket.countChar(text, '\r');
			accountTypeList = packet.parseTable(text, count);
			text = packet.readString(true);
			if (text != null) {
				count = ResponsePacket.countChar(text, '\r');
				officeList = packet.parseTable(text, count);
				text = packet.readString(false);
				if (text != null && text.equals("1")) {
					confirmPasswordRequired = true;
				} else {
					confirmPasswordRequired = false;
				}
			}
		}
		return true;
	}

	private boolean onOpenAccountResponse(ResponsePacket packet) {
		// Shows the server body under message id 1937, the id whose results onPageSizeChanged
		// handles.
		showMessage(1937, "", packet.body, 1);
		return true;
	}

	/**
	 * Ignored while a request is in flight. Each failed check shows its text and returns before
	 * submitStep changes, so the step stays as it was.
	 */
	public void submitAccount() {
		if (loading)
			return;
		app.hideSoftInputs();
		tradeAccount = tradeAccountInput.getText().toString();
		tradePassword = tradePasswordInput.getText().toString();
		// Reset so that a communication password which is not required is sent as an empty string.
		confirmPassword = "";
		if (AppUtil.isNullOrEmpty(tradeAccount)) {
			setPendingText("交易帐号不能为空", 0);
			return;
		}

		if (AppUtil.isNullOrEmpty(tradePassword)) {
			setPendingText("交易密码不能为空", 0);
			return;
		}

		if (confirmPasswordRequired) {
			confirmPassword = confirmPasswordInput.getText().toString();
			if (AppUtil.isNullOrEmpty(confirmPassword)) {
				setPendingText("通讯密码不能为空", 0);
				return;
			}
		}
		// Guards the array indexing done in buildOpenAccountRequest.
		if (officeList == null || secondarySelection < 0 || secondarySelection >= officeList.length
				|| accountTypeList == null || tertiarySelection < 0 || tertiarySelection >= accountTypeList.length) {
			setPendingText("营业部或帐号类型不能为空", 0);
			return;
		}
		submitStep = 2;
		onVisible(false);
	}

	public void showTitle() {
		showNotice(state.title, "", "");
	}

	@Override
	public void onPageSizeChanged(int messageId, int result) {
		// Only message 1937 is handled: result 23 moves on to 2050, by state change or by popup
		// depending on supportsFeatureP, and result 4 goes back.
		if (result == 23) {
			switch (messageId) {
			case 1937:
				if (MainConfig.deviceInfo.supportsFeatureP) {
					notifyState(2050, false);
				} else {
					app.showPopupView(2050, null, null, app.toViewGroup(hostView));
				}
				break;
			default:
				break;
			}
		} else if (result == 4) {
			switch (messageId) {
			case 1937:
				goBack();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void handleAction(FormItem act) {
		switch (act.code) {
		case 1104:
			submitAccount();
			break;
		// 1105 goes back when supportsFeatureP is set and otherwise shows popup 2050; codes other
		// than 1104 and 1105 go to the base class.
		case 1105:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				goBack();
			} else {
				app.showPopupView(2050, null, null, app.toViewGroup(hostView));
			}
			break;
		default:
			super.handleAction(act);
		}
	}

	@Override
	public void onError(String command, int message, ResponsePacket packet) {
		if (loading) {
			onPageAction(false, true, 100);
		}
		// Only a negative result code also shows the command text under message id 1938.
		if (packet.result < 0) {
			showMessage(1938, "", command, 3);
		}
	}

	@Override
	public byte[] encode(ResponsePacket packet) {
		byte[] data = null;
		int code = packet.command;
		switch (code) {
		case BROKER_OFFICELIST_CODE:// 根据券商获取营业部
			data = buildBrokerOfficeRequest(packet);
			break;
		case OPEN_ACCOUNT_CODE:
			data = buildOpenAccountRequest(packet);
			break;
		default:
			data = buildDefaultRequest(packet);
			break;
		}
		return data;
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket packet) {
		int code = packet.command;
		switch (code) {
		case BROKER_OFFICELIST_CODE:
			onBrokerOfficeListLoaded(packet);
			break;
		case OPEN_ACCOUNT_CODE:
			onOpenAccountResponse(packet);
			break;
		case BROKER_LIST_CODE:
			onBrokerListLoaded(packet);
			break;
		default:
			break;
		}
		// doWork failures are only logged, so refreshView still runs.
		setItem(packet);
		try {
			doWork();
		} catch (Exception e) {
			LogUtil.logInfo("", "initData Error");
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		refreshView();
	}

	@Override
	public void onFinish() {
		// Sets and shows the title only when supportsFeatureP is set; the constructor calls this.
		if (MainConfig.deviceInfo.supportsFeatureP) {
			state.title = "添加交易账号";
			showTitle();
		}
	}

	/**
	 * Command codes shared by onVisible, encode, onDataLoaded and onPageSelected.
	 */
	final static int BROKER_LIST_CODE = 200;
	final static int BROKER_OFFICELIST_CODE = 201;
	final static int OPEN_ACCOUNT_CODE = 208;
	ArrayList brokerItems = new ArrayList();

	@Override
	public void onPageSelected(int pageCode) {
		switch (pageCode) {
		// Broker list: fill the broker spinner, advance to step 1, fetch the offices, and focus
		// the account field with the keyboard shown.
		case BROKER_LIST_CODE:
			fillBrokerSpinner();
			submitStep = 1;
			// Requests offices right away for the current primarySelection, before the user has
			// picked a broker, when that selection is within the broker list.
			if (brokerList != null && primarySelection >= 0 && primarySelection < brokerList.length) {
				onVisible(false);
			}
			if (tradeAccountInput != null) {
				tradeAccountInput.setFocusableInTouchMode(true);
				tradeAccountInput.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) tradeAccountInput.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as
				// submitAccount and the office branch below do.
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
			break;
		case BROKER_OFFICELIST_CODE:
			fillOfficeSpinner();
			fillAccountTypeSpinner();
			// confirmPasswordBar exists only after onHide has built the form.
			if (confirmPasswordRequired) {
				confirmPasswordBar.setVisibility(View.VISIBLE);
			} else {
				confirmPasswordBar.setVisibility(View.GONE);
			}
			app.hideSoftInputs();
			requestRelayout();
			break;
		default:
			break;
		}
	}

	@Override
	public void onVisible(boolean fromLink) {
		loading = true;
		ResponsePacket packet = null;
		// Picks the request from submitStep, but only on the 2051 page.
		switch (state.colorIndex) {
		case 2051:
			if (submitStep == 2) {
				packet = new ResponsePacket(OPEN_ACCOUNT_CODE, 1, this);
			} else {
				if (submitStep == 1) {
					packet = new ResponsePacket(BROKER_OFFICELIST_CODE, 1, this);
				} else {
					// Step 0 rebuilds every view before asking for brokers, so typed text and the
					// spinners start empty.
					onHide();
					retryLoad();
					packet = new ResponsePacket(BROKER_LIST_CODE, 1, this);
				}
			}
			break;
		default:
			break;
		}
		if (null != packet) {
			// fromLink both marks the packet and picks which LinkManager instance queues it.
			packet.ready = fromLink;
			LinkManager.getInstance(packet.ready).addAction(packet);
		}
	}

	/**
	 * Body for the broker list and any unlisted command: the packet fields, then "0" and an empty
	 * string.
	 */
	private byte[] buildDefaultRequest(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();

		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	@Override
	public void onHide() {
		// Discards and recreates every row, so all view and input fields point to new objects; the
		// communication password row starts shown or hidden from the last known flag.
		removeAllViews();

		openAccountTitle = createTextView("添加交易帐号");

		// contentBar and bottomBar are created only when supportsFeatureP is off.
		if (!MainConfig.deviceInfo.supportsFeatureP) {
			contentBar = createDivider();
		}

		/* Broker bar */
		brokerBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
		labelBroker = createBorderedTextView("券商列表", -1, app.mainFont, app.toPixels(80), 0);
		dropdownBroker = createSpinner("券商");
		dropdownBroker.setOnItemSelectedListener(new SpinnerSelectListener(this));
		brokerBar.addView(labelBroker);
		brokerBar.addView(dropdownBroker);

		/* 营业部 bar */
		officeBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
		labelOffice = createBorderedTextView("营业部", -1, app.mainFont, app.toPixels(80), 0);
		dropdownOffice = createSpinner("营业部");
		dropdownOffice.setOnItemSelectedListener(new TrendTabListener(this));
		officeBar.addView(labelOffice);
		officeBar.addView(dropdownOffice);

		/* 账户类型 bar */
		accountTypeBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
		labelAccountType = createBorderedTextView("帐号类型", -1, app.mainFont, app.toPixels(80), 0);
		dropdownAccountType = createSpinner("帐号类型");
		dropdownAccountType.setOnItemSelectedListener(new ItemSelectedListener(this));
		accountTypeBar.addView(labelAccountType);
		accountTypeBar.addView(dropdownAccountType);

		// 交易帐号bar
		tradeAccountBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
		labelTradeAccount = createBorderedTextView("交易帐号", -1, app.mainFont, app.toPixels(80), 0);
		tradeAccountInput = createEditText("请输入交易账号", -1, -2);
		tradeAccountBar.addView(labelTradeAccount);
		tradeAccountBar.addView(tradeAccountInput);

		// 交易密码bar
		tradePasswordBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
		labelTradePassword = createBorderedTextView("交易密码", -1, app.mainFont, app.toPixels(80), 0);
		tradePasswordInput = createEditText("请输入交易密码", -1, -2);
		tradePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tradePasswordBar.addView(labelTradePassword);
		tradePasswordBar.addView(tradePasswordInput);

		// 通讯密码bar
		confirmPasswordBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
		labelConfirmPassword = createBorderedTextView("通讯密码", -1, app.mainFont, app.toPixels(80), 0);
		confirmPasswordInput = createEditText("请输入通讯密码", -1, -2);
		confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		confirmPasswordBar.addView(labelConfirmPassword);
		confirmPasswordBar.addView(confirmPasswordInput);

		if (confirmPasswordRequired) {
			confirmPasswordBar.setVisibility(View.VISIBLE);
		} else {
			confirmPasswordBar.setVisibility(View.GONE);
		}
		addView(openAccountTitle);
		if (contentBar != null)
			addView(contentBar);
		addView(brokerBar);
		addView(officeBar);
		addView(accountTypeBar);
		addView(tradeAccountBar);
		addView(tradePasswordBar);
		addView(confirmPasswordBar);
		// Replaced on each rebuild, with the old WebPageView removed first.
		if (contentView != null)
			removeView(contentView);
		contentView = new WebPageView(MainConfig.activity, hostView, 1543, new Bounds(0, 0, 0, 0));
		contentView.onVisible(true);
		addView(contentView);
		loadFooter();
		// A progress bar row is added but starts hidden.
		if (!MainConfig.deviceInfo.supportsFeatureP) {
			bottomBar = createButtonRow(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);
			ProgressBar bar = new ProgressBar(MainConfig.activity);
			bar.setMinimumWidth(app.toViewGroup(hostView).progressSize);
			bar.setMinimumHeight(app.toViewGroup(hostView).progressSize);
			bottomBar.addView(bar);
			addView(bottomBar);
			bottomBar.setVisibility(View.GONE);
		}
	}
}
