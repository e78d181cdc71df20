/*
 * Builds and submits a registration form whose fields come from one CRLF-ended line of the
 * PARAM_STOCKDETAIL_CONTENT parameter, picked by MainConfig.lastMenuId. On the first onVisible
 * call that line is split into fields: its first entry becomes the request URL, and onHide builds
 * view rows from the entries at index 3 onwards. submitRegistration checks the four inputs, copies
 * them into string fields and queues a request. encode turns those strings into a CRLF key=value
 * body, and onDataLoaded keeps the reply's message for onPageSelected.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Registration form page built from the page field definitions.
 */
public class RegisterPage extends ContentLayout {
	public RegisterPage(final Activity activity, final View parent,
			final int pageId, final Bounds widgetPosition) {
		super(activity, parent, widgetPosition, pageId, false);
		// The page id also chooses the form variant: 1212 and 1213 build the form in onHide, and
		// 1212 also selects the product-based body in encode.
		state.colorIndex = pageId;
		detailContent = AppUtil.getParamValue("PARAM_STOCKDETAIL_CONTENT",
				false);
		// onFinish sets the title before loadFooter adds the footer buttons; buildForm calls
		// loadFooter again after adding the rows.
		onFinish();
		loadFooter();
	}

	/**
	 * Makes the field split and first load in onVisible happen once per instance.
	 */
	private boolean initialized;
	private String detailContent;
	/**
	 * Holds each row layout created by buildForm, in row order.
	 */
	private Vector layouts;
	/**
	 * Entry 0 is the request URL; each entry from index 3 on describes one form row.
	 */
	private String[] fields;

	private tztEditText cardNoField;
	private tztEditText passwordField;
	private tztEditText mobileField;
	private tztEditText mobileConfirmField;
	private String cardNo;
	private String password;
	private String mobile;
	private String mobileConfirm;
	private Spinner spinner;
	/**
	 * Message read from the reply in onDataLoaded and shown by onPageSelected.
	 */
	private String errorMessage;

	/**
	 * Returns the text between attributeName=" and the next double quote, or "" when the attribute
	 * is missing or its value has no closing quote. For example, with text type="text"
	 * title="Card" and attributeName title, the index skips the 7 characters of title=" and Card
	 * is returned.
	 */
	private String extractAttribute(final String text,
			final String attributeName) {
		int index = text.indexOf(attributeName + "=\"");
		if (index >= 0) {
			index += attributeName.length() + 2;
			int right = text.indexOf("\"", index);
			if (right >= 0)
				return text.substring(index, right);
		}

		return "";
	}

	/**
	 * Row n maps to fields[n + 3], the same entry buildForm is handling. widthHint is reset to 0
	 * so the stored choice matches the spinner's first item until the user picks another.
	 */
	private void loadSelectOptions(final int n) {
		widthHint = 0;

		List<String> list = new ArrayList<String>();
		String option = extractAttribute(fields[n + 3], "option");
		if (!option.endsWith(","))
			option = option + ",";

		String[] elements = AppUtil.splitByChar(option, ',');
		for (int i = 0; i < elements.length; i++)
			list.add(elements[i]);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				MainConfig.activity, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Row 0 gets the header background and row fields.length - 4 gets the footer, which is the
	 * last row when every entry from index 3 becomes a row. For example, with 7 fields rows 0 to 3
	 * exist and row 3 gets the footer.
	 */
	private int cellBackgroundRes(final int n) {
		int res = 0;
		if (n == 0)
			res = AppUtil.getDrawableId(getContext(),
					"tzt_tablegroupcellheader");
		else if (n == fields.length - 3 - 1)
			res = AppUtil.getDrawableId(getContext(),
					"tzt_tablegroupcellfooter");
		else
			res = AppUtil.getDrawableId(getContext(),
					"tzt_tablegroupcellcenter");
		return res;
	}

	/**
	 * Only row 0 starts horizontal; buildForm switches every text, password and select row to
	 * vertical anyway.
	 */
	private int cellOrientation(final int c) {
		int ori = LinearLayout.VERTICAL;
		if (c == 0)
			ori = LinearLayout.HORIZONTAL;
		else if (c == fields.length - 3 - 1)
			ori = LinearLayout.VERTICAL;
		else
			ori = LinearLayout.VERTICAL;
		return ori;
	}

	/**
	 * Checks the inputs in a fixed order and stops at the first failure, focusing that field when
	 * it exists and showing its prompt. Both mobile numbers must be exactly 11 characters and must
	 * match.
	 */
	public void submitRegistration() {
		if (cardNoField == null
				|| AppUtil.isNullOrEmpty(cardNoField.getText().toString())) {
			if (cardNoField != null)
				cardNoField.setFocusable(true);
			this.showMessage(1941, "提示信息", "卡号不能为空。", 3);
			return;
		}

		if (passwordField == null
				|| AppUtil.isNullOrEmpty(passwordField.getText().toString())) {
			if (passwordField != null)
				passwordField.setFocusable(true);
			this.showMessage(1941, "提示信息", "密码不能为空。", 3);
			return;
		}

		if (mobileField == null
				|| AppUtil.isNullOrEmpty(mobileField.getText().toString())
				|| mobileField.getText().toString().length() != 11) {
			if (mobileField != null)
				mobileField.setFocusable(true);
			this.showMessage(1941, "提示信息", "手机号码不能为空或输入有误。", 3);
			return;
		}

		if (mobileConfirmField == null
				|| AppUtil
						.isNullOrEmpty(mobileConfirmField.getText().toString())
				|| mobileConfirmField.getText().toString().length() != 11) {
			if (mobileConfirmField != null)
				mobileConfirmField.setFocusable(true);
			this.showMessage(1941, "提示信息", "确认手机号码不能为空或输入有误。", 3);
			return;
		}

		if (!mobileField.getText().toString()
				.equals(mobileConfirmField.getText().toString())) {
			mobileConfirmField.setFocusable(true);
			this.showMessage(1941, "提示信息", "两次输入的手机号码不一致，请重新输入。", 3);
			return;
		}

		// encode reads these strings, so they are copied before the request is queued.
		cardNo = cardNoField.getText().toString();
		password = passwordField.getText().toString();
		mobile = mobileField.getText().toString();
		mobileConfirm = mobileConfirmField.getText().toString();
		// Queued with this page as owner, so encode builds its body and onDataLoaded receives the
		// reply.
		ResponsePacket request = new ResponsePacket(80, 0, this);
		request.ready = false;
		if (request != null) {
			request.ready = false;
			LinkManager.getInstance(request.ready).addAction(request);
		}
	}

	/**
	 * Walks fields from index 3 until the end or a null entry, creating one cell per entry, with
	 * row counting from 0. Text inputs are assigned by how many text and password fields came
	 * before. For example, types text, password, text, text give card number, masked password,
	 * mobile and mobile confirmation. A text field after the fourth input gets only its label.
	 * Other types still create a cell but never add it to the view.
	 */
	public void buildForm() {
		int row = 0;
		int fieldIndex = 3;
		int textCount = 0, passwordCount = 0;
		layouts = new Vector();
		while (fieldIndex < fields.length) {
			if (fields[fieldIndex] == null)
				break;

			String type = extractAttribute(fields[fieldIndex], "type");
			String title = extractAttribute(fields[fieldIndex], "title");
			extractAttribute(fields[fieldIndex], "name");
			LinearLayout layCell = createButtonRow(cellBackgroundRes(row),
					cellOrientation(row));
			layouts.addElement(layCell);

			if (type.compareTo("string") == 0) {
				TextView tv = createBorderedTextView(title, 0xffffffff,
						app.mainFont, -1, 0);
				tv.setSingleLine(false);
				layCell.addView(tv);
				addView(layCell);
			} else if (type.compareTo("text") == 0) {
				layCell.setOrientation(LinearLayout.VERTICAL);
				layCell.addView(createBorderedTextView(title, 0xffffffff,
						app.mainFont, -1, 0));
				if (textCount + passwordCount == 0) {
					cardNoField = createEditText(title, -1, -2);
					cardNoField.setInputType(InputType.TYPE_CLASS_NUMBER);
					layCell.addView(cardNoField);
				} else if (textCount + passwordCount == 1) {
					passwordField = createEditText(title, -1, -2);
					passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
					layCell.addView(passwordField);
				} else if (textCount + passwordCount == 2) {
					mobileField = createEditText(title, -1, -2);
					mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Prefills the mobile number, which onVisible sets from MainConfig.mobileCode.
					mobileField.setText(mobile);
					layCell.addView(mobileField);
				} else if (textCount + passwordCount == 3) {
					mobileConfirmField = createEditText(title, -1, -2);
					mobileConfirmField.setInputType(InputType.TYPE_CLASS_NUMBER);
					layCell.addView(mobileConfirmField);
				}
				addView(layCell);
				textCount++;
			} else if (type.compareTo("password") == 0) {
				layCell.setOrientation(LinearLayout.VERTICAL);
				layCell.addView(createBorderedTextView(title, 0xffffffff,
						app.mainFont, -1, 0));
				// A password-type field replaces any passwordField made from a text field. Because
				// passwordCount is part of the slot count, it also moves later text fields one
				// slot on.
				passwordField = createEditText(title, -1, -2);
				passwordField
						.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				layCell.addView(passwordField);

				addView(layCell);
				passwordCount++;
			} else if (type.compareTo("select") == 0) {
				layCell.setOrientation(LinearLayout.VERTICAL);
				layCell.addView(createBorderedTextView(title, 0xffffffff,
						app.mainFont, -1, 0));
				spinner = createSpinner(title);
				// Passing row makes the options come from fields[row + 3], this same entry.
				loadSelectOptions(row);
				// The listener stores the chosen position in widthHint, which encode sends as
				// product for page 1212.
				spinner.setOnItemSelectedListener(new ProductSpinnerListener(
						this));
				layCell.addView(spinner);
				addView(layCell);
			}

			row++;
			fieldIndex++;
		}

		loadFooter();
	}

	public void loadTitle() {
		showNotice(state.title, "", "");
	}

	@Override
	public void handleAction(FormItem item) {
		// Footer code 1104 submits and 1105 goes back; other codes go to ContentLayout.
		switch (item.code) {
		case 1104:
			submitRegistration();
			break;
		case 1105:
			goBack();
			break;
		default:
			super.handleAction(item);
			break;
		}
	}

	/**
	 * Build the registration request body.
	 * 
	 * @param packet
	 *            the request packet
	 * @return a byte array containing the request body
	 */
	@Override
	public byte[] encode(final ResponsePacket packet) {
		final int command = packet.command;
		String content = "";
		// Page 1212 sends the product index plus cardNumber and cardPwd; other pages send card_no
		// and pin. Each line is the URL or a key=value pair with a trimmed value, ended by CRLF.
		// For example, on page 1213 URL u and card " 12 " start the body as u\r\ncard_no=12\r\n.
		if (state.colorIndex == 1212) {
			content = state.currentUrl + "\r\n"
					+ "product=" + widthHint
					+ "\r\n" + "cardNumber="
					+ cardNo.trim() + "\r\n"
					+ "cardPwd=" + password.trim()
					+ "\r\n" + "mobile_tel="
					+ mobile.trim() + "\r\n"
					+ "mobile_tel1=" + mobileConfirm.trim()
					+ "\r\n";
		} else {
			content = state.currentUrl + "\r\n"
					+ "card_no=" + cardNo.trim()
					+ "\r\n" + "pin="
					+ password.trim() + "\r\n"
					+ "mobile_tel=" + mobile.trim()
					+ "\r\n" + "mobile_tel1="
					+ mobileConfirm.trim() + "\r\n";
		}

		// The packet's own fields come first, then five fixed strings, then content. If a write
		// fails the error is logged and whatever was written is returned.
		ByteWriter request = ByteWriter.createBuffer();
		try {
			packet.writeFields(request);
			ByteWriter.writeString(request, "1");
			ByteWriter.writeString(request, "1");
			ByteWriter.writeString(request, "9");
			ByteWriter.writeString(request, "");
			ByteWriter.writeString(request, "0");
			ByteWriter.writeString(request, content);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return request.toByteArray();
	}

	@Override
	public synchronized void onDataLoaded(final ResponsePacket packet) {
		// The first three reply fields are skipped and the fourth is kept as the message before
		// the packet goes to setItem.
		packet.skipField();
		packet.skipField();
		packet.skipField();
		errorMessage = packet.readString(true);
		setItem(packet);
		// A failure in doWork is logged so refreshView still runs.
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
		if (MainConfig.deviceInfo.supportsFeatureP) {
			// An empty title is taken from PARAM_TITLE. Everything up to and including the first
			// dot is then dropped, so 3.Sign up becomes Sign up.
			if (AppUtil.isNullOrEmpty(state.title)) {
				state.title = AppUtil.getParamValue("PARAM_TITLE", false);
			}
			if (state.title.indexOf(".") >= 0)
				state.title = state.title.substring(
						state.title.indexOf(".") + 1, state.title.length());
			loadTitle();
		}
	}

	@Override
	public void onPageSelected(int pageNo) {
		showMessage(1941, "提示信息", errorMessage, 3);
	}

	@Override
	public void onVisible(boolean visible) {
		// Runs only on the first call; later calls keep the entered values and the built view.
		if (!initialized) {
			int rn = 0;
			hidden = false;
			scrolling = false;

			mobileConfirm = "";
			password = "";
			cardNo = "";
			// Mobile starts from MainConfig.mobileCode, while the other inputs start empty.
			mobile = MainConfig.mobileCode;

			// Pick the line of the current menu and split it into fields
			rn = ResponsePacket.countChar(detailContent, 13);
			int start_index = 0;
			String[] parts = null;
			for (int i = 0; i < rn; i++) {
				int end_index = detailContent.indexOf("\r\n", start_index);
				String line = detailContent.substring(start_index, end_index);
				if (i == MainConfig.lastMenuId)
					parts = ResponsePacket
							.splitFields(line, 10);
				start_index = end_index + 2;
			}

			if (parts != null) {
				int count = 0;
				// Only the first count entries are copied, so this relies on any null entries
				// coming after all the others.
				for (int i = 0; i < parts.length; i++)
					if (parts[i] != null)
						count++;
				fields = new String[count];
				for (int i = 0; i < count; i++)
					fields[i] = parts[i];
				state.currentUrl = fields[0];
			}

			// onHide rebuilds the form from the new fields before retryLoad runs.
			onHide();
			retryLoad();
			initialized = true;
		}
	}

	@Override
	public void onHide() {
		// Any page id other than 1212 and 1213 is left with no rows.
		removeAllViews();
		// 开始创建页面的显示内容
		switch (state.colorIndex) {
		case 1212:
		case 1213:
			buildForm();
			break;
		}
	}

	@Override
	public void loadFooter() {
		// Footer buttons are parsed from the commonyes system setting.
		footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(
				"commonyes"));
		buildFooterButtons(footerButtons);
	}
}
