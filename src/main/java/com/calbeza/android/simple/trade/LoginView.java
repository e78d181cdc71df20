/*
 * Runs a phone-number or user-name login screen that also handles SMS activation. The constructor
 * calls onHide, which builds the widget tree with a layout picked by
 * MainConfig.deviceInfo.maxRows. onVisible picks a request command from state.colorIndex and
 * queues a ResponsePacket with LinkManager. encode serializes that packet by command, and
 * onDataLoaded sends each reply on by command to parseChannels/setItem, handleActivateResponse or
 * handleLoginResponse, while onError handles failures. Message-box results come back through
 * onPageSizeChanged and onPageSelected. All of these share state through static MainConfig fields
 * (mobileCode, checkKey, isLoggedIn) and through app fields (pendingCodes, updateUrl, the address
 * hosts, sessionId).
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ModuleFlags;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

public class LoginView extends ContentLayout {
	private TextView titleText;
	private LinearLayout activateRow;
	private TextView feeText;
	private LinearLayout phoneRow;
	private tztEditText phoneEdit;
	private TextView nameLabel;
	private LinearLayout buttonRow;
	private Button loginButton;
	private Button registerButton;
	private Button activateButton;
	private TextView infoText;
	/**
	 * Starts as true, sets the initial state of rememberCheck, and is read by handleCheckKey to
	 * decide whether credentials are saved for maxRows 1002/1003.
	 */
	boolean rememberPassword = true;
	private CheckBox rememberCheck;
	private LinearLayout passwordRow;
	private tztEditText passwordEdit;
	private TextView passwordLabel;
	private LinearLayout rememberRow;
	private String savedPhone = null;
	/**
	 * The three click listeners are built during field initialization with this view as argument,
	 * so they exist before onHide attaches them to the buttons.
	 */
	View.OnClickListener registerClick = new RegisterClickListener(this);
	View.OnClickListener loginClick = new UserLoginClickListener(this);
	View.OnClickListener activateClick = new ActivateClickListener(this);
	/**
	 * getCarrierType dereferences this field; it is filled once in the constructor from the
	 * activity's telephony service.
	 */
	public TelephonyManager telephony;

	public LoginView(Activity act, View touchView, int forPage, Bounds b) {
		super(act, touchView, b, forPage, false);

		// onVisible and goBack branch on colorIndex: 2000 sends command 2 and 2001 sends a login
		// request, so the page number chosen by the caller selects the flow.
		this.state.colorIndex = forPage;
		// Stored credentials are loaded before onHide runs, so phoneEdit and passwordEdit are
		// pre-filled from MainConfig.mobileCode and MainConfig.checkKey.
		if(AppUtil.isNullOrEmpty(MainConfig.mobileCode)) {
			MainConfig.loadMobilePass(MainConfig.activity);
		} 
		this.onHide();
		// 49 is Gravity.TOP (48) combined with Gravity.CENTER_HORIZONTAL (1).
		this.setGravity(49);
		if(telephony == null) {
			try {
				telephony = (TelephonyManager) MainConfig.activity.getSystemService(Context.TELEPHONY_SERVICE);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Maps the SIM operator string to a small integer: three codes give 2, one gives 1, another
	 * gives 3, and anything else gives -1. Callers compare it as text with column 0 of the channel
	 * table. For example, type 3 selects the row whose first cell is "3".
	 */
	private int getCarrierType() {
		String imsi = this.telephony.getSimOperator();
		int operatorType = -1;
		if ((imsi.equals("46000")) || (imsi.equals("46002"))
				|| (imsi.equals("46007"))) {
			operatorType = 2;
		} else if (imsi.equals("46003")) {
			operatorType = 1;
		} else if (imsi.equals("46001")) {
			operatorType = 3;
		}
		return operatorType;
	}

	/**
	 * Validates the typed number. If it is valid, stores it in MainConfig.mobileCode and queues
	 * command 206; encode writes that with encodeRequestWithCode, and onDataLoaded shows the reply
	 * body. If it is invalid, shows message 1941 instead.
	 */
	final void submitPhone() {
		String txt = this.phoneEdit.getText().toString();
		boolean by = false;
		by = AppUtil.isMobileNumber(txt);
		if (!by) {
			showMessage(1941, "", "请先输入正确的手机号码！", 3);
		} else if (by) {
			MainConfig.mobileCode = txt;
			ResponsePacket request = new ResponsePacket(206, 0, this);
			if (request != null) {
				// The same ready flag is stored on the packet and passed to
				// LinkManager.getInstance, so both must be set before the lookup.
				request.ready = false;
				LinkManager lm = LinkManager.getInstance(request.ready);
				lm.addAction(request);
			}
		} else {
			retryLoad();
		}
	}

	/**
	 * Used only for command 20290. If writeFields throws, the error is logged and whatever bytes
	 * were already written are still returned.
	 */
	private byte[] encodeRequest(ResponsePacket request) {
		ByteWriter bIO = ByteWriter.createBuffer();
		try {
			request.writeFields(bIO);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return bIO.toByteArray();
	}

	/**
	 * Used for commands 206 and 2: the packet's own fields followed by the device id string.
	 */
	private byte[] encodeRequestWithCode(ResponsePacket request) {
		ByteWriter bIO = ByteWriter.createBuffer();
		try {
			request.writeFields(bIO);
			ByteWriter.writeString(bIO, MainConfig.getDeviceId());
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return bIO.toByteArray();
	}

	/**
	 * Default encoding for login commands (10000, 204, 223 and anything else): the packet fields,
	 * then checkKey, device id and phone info, then a CRLF-delimited key=value block. For example,
	 * opType 1 with command 10000 produces "\r\nop_type=1\r\nDirection=1\r\n".
	 */
	private byte[] encodeLoginRequest(ResponsePacket request) {
		ByteWriter bIO = ByteWriter.createBuffer();
		try {
			request.writeFields(bIO);
			String s = "";
			LogUtil.logError("SetLogin - Rc.CHECKKEY:", "***");
			LogUtil.logError("SetLogin - Rc.MOBILECODE:", MainConfig.mobileCode);
			ByteWriter.writeString(bIO, MainConfig.checkKey);
			ByteWriter.writeString(bIO, MainConfig.getDeviceId());
			ByteWriter.writeString(bIO, this.app.getPhoneInfo());
			s = "\r\nop_type=" + MainConfig.opType + "\r\n";
			if (request.command == 10000) {
				s = s + "Direction=1\r\n";
			}
			ByteWriter.writeString(bIO, s);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return bIO.toByteArray();
	}

	/**
	 * Acts only when MainConfig holds a pending result code. It consumes that code (default 0);
	 * -80 means goBack. Otherwise it clears the code and notifies with the code, or with
	 * AppUtil.loadCounter when the code is 0 or negative. For example, a consumed 0 notifies
	 * loadCounter. The only difference between the branches is that the non-P one hides the
	 * progress indicator for maxRows 2300.
	 */
	public void handleSessionResult() {
		if (MainConfig.hasResultCode()) {
			if (!MainConfig.deviceInfo.supportsFeatureP) {
				if (MainConfig.deviceInfo.maxRows == 2300) {
					this.app.toViewGroup(this.hostView).hideProgress();
				}

				int rs = MainConfig.consumeResultCode(0);
				int tag = -80;
				if (rs == tag) {
					goBack();
					return;
				} 
				MainConfig.resetResultCode();
				notifyState(rs <= 0 ? AppUtil.loadCounter : rs, false);

			} else {
				int rs = MainConfig.consumeResultCode(0);
				int tag = -80;
				if (rs == tag) {
					goBack();
					return;
				}
				MainConfig.resetResultCode();
				notifyState(rs <= 0 ? AppUtil.loadCounter : rs, false);
			}
		}

	}

	/**
	 * Queues command 20290, encoded by encodeRequest. The reply fills the channel table through
	 * parseChannels and setItem in onDataLoaded; on failure, onError rebuilds it from
	 * app.pendingCodes.
	 */
	public void requestActivate() {
		ResponsePacket request = new ResponsePacket(20290, 0, this);
		if (request != null) {
			request.ready = false;
			LinkManager lm = LinkManager.getInstance(request.ready);
			lm.addAction(request);
		}
	}

	public void showLoginTitle() {
		showNotice(this.state.title, "", "");
	}

	/**
	 * The code values match the message ids this class passes to showMessage (1930, 1934, 1935).
	 * Progress is hidden once logged in or for 1934 whatever the source. For from 23, 1930 sends
	 * an error report, 1934/1935 open the update address and other codes resume through onPaused.
	 * For from 4, 1934 goes back.
	 */
	@Override
	public void onPageSizeChanged(int code, int from) {
		if ((MainConfig.isLoggedIn) || (code == 1934)) {
			app.toViewGroup(this.hostView).hideProgress();
		}
		if (from == 23) {
			switch (code) {
			case 1930:
				// Command 41040 is queued with a fresh ErrorReportPage as owner, and with ready
				// set to true, unlike the login requests.
				ResponsePacket p = new ResponsePacket(41040, 0,
						new ErrorReportPage(MainConfig.activity,
								null, 1523, null));
				if (p != null) {
					p.ready = true;
					LinkManager lm = LinkManager.getInstance(p.ready);
					lm.addAction(p);
				}
				break;
			case 1934:
			case 1935:
				// When no update address arrived with the reply, the system setting "tztupdateurl"
				// is used.
				if (AppUtil.isNullOrEmpty(app.updateUrl)) {
					app.updateUrl = MainConfig.getSystemSetting().getValue("tztupdateurl");
				}
				app.openUrl(MainConfig.activity,
						app.updateUrl, true, app.toViewGroup(this.hostView));
				break;
			default:
				onPaused();
				// On maxRows 1003, after login, the pad group is switched to the page held in
				// AppUtil.loadCounter.
				if ((MainConfig.deviceInfo.maxRows == 1003) && (MainConfig.isLoggedIn)) {
					PadViewGroup pg = (PadViewGroup) app.toViewGroup(this.hostView);
					pg.showPage(AppUtil.loadCounter, false);
				}
				break;
			}
		} else if (from == 4) {
			switch (code) {
			case 1934:
				app.handleBack(app.toViewGroup(this.hostView));
				break;
			default:
				onPaused();
				if ((MainConfig.deviceInfo.maxRows == 1003) && (MainConfig.isLoggedIn)) {
					PadViewGroup pg = (PadViewGroup) app.toViewGroup(this.hostView);
					pg.showPage(AppUtil.loadCounter, false);
				}
				break;
			}
		}
	}

	@Override
	public void onError(String msg, int lock, ResponsePacket request) {
		// When the channel request fails but a cached channel row exists in app.pendingCodes, the
		// table is rebuilt from that cache and shown, and normal error handling is skipped. A CRLF
		// is appended so countChar finds one '\r' per row. Any exception here falls through to the
		// general path below.
		if (request.command == 20290) {
			try {
				if (!AppUtil.isNullOrEmpty(app.pendingCodes)) {
					if(this.loading) {
						this.onPageAction(false, true, 100);
					}
					String s = app.pendingCodes + "\r\n";
					this.state.rowCount = ResponsePacket.countChar(s, '\r');
					this.state.cellValues = request.parseTable(s, this.state.rowCount);
					setItem(request);
					return;
				}

			} catch (Exception ex) {
			}
		}
		// Every other error is appended to the MainConfig log with its result code, message and
		// lock value.
		MainConfig.appendLog("j.errorNo=" + request.result + ";j.errorMsg=" + msg + ";nModel=" + lock + "\r\n");

		if (MainConfig.deviceInfo.supportsFeatureP) {
			if(this.loading) {
				this.onPageAction(false, true, 100);
			}
			// On the feature-P path, a lock of -1 or an empty message ends handling silently after
			// loading stops. Negative results raise message 1930; others become pending text.
			if (lock == -1) {
				return;
			}
			if (AppUtil.isNullOrEmpty(msg)) {
				return;
			}

			if (request.result < 0) {
				showMessage(1930, "", msg, 1);
				
			} else {
				setPendingText(msg, lock);
			}
		} else {
			if(this.loading) {
				this.onPageAction(false, true, 100);
			}
			// On the other path only negative results are reported, and the popup view is opened
			// if it is not already showing.
			if (request.result < 0) {
				showMessage(1930, "", msg, 1);
				if (!app.isPopupShowing()) {
					app.showPopupView(this.state.colorIndex,
							null, null, app.toViewGroup(this.hostView));
				}
			} 
		}
	}

	/**
	 * Finds key in msg case-insensitively and keeps the text after the key plus one separator
	 * character, up to the next CRLF. The key must be lowercase, since only msg is lowercased. For
	 * example, "UpdateUrl=abcdefghijkl\r\nx" with key "updateurl" yields "abcdefghijkl", which is
	 * stored because it is longer than 10 characters.
	 */
	public void parseUpdateUrl(String msg, String key) {
		if ((msg == null) || (key.length() <= 0)) {
			return;
		}

		String lower = msg.toLowerCase();
		int i = lower.indexOf(key);
		if (i >= 0) {
			msg = msg.substring(i + key.length() + 1, msg.length());
			i = msg.indexOf("\r\n");
			if (i >= 0) {
				msg = msg.substring(0, i);
			}
			if ((msg != null) && (msg.length() > 10)) {
				this.app.updateUrl = msg;
			}
		}
	}

	@Override
	public byte[] encode(ResponsePacket p) {
		switch (p.command) {
		case 206:
		case 2:
			return encodeRequestWithCode(p);
		case 20290:
			return encodeRequest(p);
		}
		return encodeLoginRequest(p);
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket p) {
		if (MainConfig.isLoggedIn) {
			if (!MainConfig.deviceInfo.supportsFeatureP) {
				app.toViewGroup(this.hostView).hideProgress();
				requestReload();
			} else {
				int rs = MainConfig.consumeResultCode(0);
				MainConfig.resetResultCode();
				notifyState(rs <= 0 ? AppUtil.loadCounter : rs, false);
			}
			
		} else {
			switch (p.command) {
			case 20290:
				parseChannels(p);
				setItem(p);
				return;
			case 2:
				handleActivateResponse(p);
				return;
			case 206:
				showMessage(1941, "提示信息", p.body , 1);
				break;
			default:
				handleLoginResponse(p);
				break;
			}
			try {
				doWork();
			} catch (Exception e) {
				LogUtil.logInfo("", "initData Error");
				LogUtil.logError("error", LogUtil.stackTraceToString(e));
			}
			refreshView();
		}
	}

	/**
	 * Sends the SMS through the default SmsManager. The success text is shown as soon as
	 * sendTextMessage returns, so it reports a submitted message, not a delivered one; any
	 * exception shows the failure text.
	 */
	public void sendSms(String system, String smContent) {
		LogUtil.logError("sendSMS", "smscode=" + system + "" + ",snscontent="
				+ smContent);

		SmsManager smsMan = SmsManager.getDefault();
		PendingIntent sentIntent = PendingIntent.getBroadcast(
				MainConfig.activity, 0,
				new Intent(), 0);
		try {
			smsMan.sendTextMessage(system, null, smContent, sentIntent, null);
			setPendingText("发送" + smContent + "到" + system + "成功",
					0);
		} catch (Exception e) {
			setPendingText("发送失败", 0);
		}
	}

	@Override
	public void onFinish() {
		if (MainConfig.deviceInfo.supportsFeatureP) {
			this.state.title = "行情登陆";
			showLoginTitle();
		}
	}

	@Override
	public void onPageSelected(int page) {

		// For 20290, the carrier's row supplies the destination in column 2 and the text in column
		// 1. Both must be non-empty before an SMS is sent; a missing table or no matching row
		// shows the failure text.
		if (page == 20290) {
			String msg = "";
			String system = "";
			if (this.state.cellValues != null) {
				int opr = getCarrierType();
				for (int i = 0; i < this.state.cellValues.length; i++) {
					if (this.state.cellValues[i][0].equals(new StringBuilder().append(opr).toString())) {
						system = this.state.cellValues[i][2];
						msg = this.state.cellValues[i][1];

						break;
					}
				}

			}

			if ((system.length() > 0) && (msg.length() > 0)) {
				sendSms(system, msg);
			} else {
				setPendingText("获取短信通道失败", 0);
			}
		} else if (page == 10000) {
			this.activateButton.setEnabled(false);
			requestRelayout();
		}
	}

	@Override
	public void onVisible(boolean c) {
		// A call with false (from submitPhoneLogin and submitUserLogin) first runs onFinish. That
		// same false becomes the packet's ready flag below.
		if(!c) {
			this.onFinish();
		}
		this.loading = true;
		ResponsePacket p = null;
		boolean validPhone = false;
		switch (this.state.colorIndex) {
		// Page 2000 sends command 2 with second argument 3. Its reply is handled by
		// handleActivateResponse.
		case 2000:
			p = new ResponsePacket(2, 3, this);
			break;
		case 2001:
			// For page 2001, maxRows 1002/1003 accept any non-empty user name, while other layouts
			// require MainConfig.mobileCode to pass isMobileNumber.
			switch (MainConfig.deviceInfo.maxRows) {
			case 1002:
			case 1003:
				validPhone = isNotEmpty(MainConfig.mobileCode); // 用户名不能为空
				break;
			default:
				validPhone = AppUtil.isMobileNumber(MainConfig.mobileCode);
				break;
			}
			if (validPhone) {
				// The login command depends on maxColumns: 2 gives 223, 3 gives 204, and anything
				// else gives 10000.
				if (MainConfig.deviceInfo.maxColumns == 2) {
					p = new ResponsePacket(223, 0, this);
					break;
				}
				if (MainConfig.deviceInfo.maxColumns == 3) {
					p = new ResponsePacket(204, 0, this);
					
					break;
				}
				p = new ResponsePacket(10000, 0, this);
	
				break;
			}

			// An invalid stored number queues nothing and calls retryLoad instead. A colorIndex
			// other than 2000 or 2001 also queues nothing.
			retryLoad();
			return;
		}
		if (p != null) {
			p.ready = c;
			LinkManager lm = LinkManager.getInstance(p.ready);
			lm.addAction(p);
		}
	}

	/**
	 * Reads the channel text from the reply, falling back to the cached app.pendingCodes when the
	 * reply is empty. Parses it into state.cellValues with one row per '\r', then rewrites the
	 * cache as the carrier's row joined by '|'. For example, row ["2","K1","100"] becomes
	 * "2|K1|100|". Without a matching row the cache is left unchanged. It returns true in every
	 * case.
	 */
	public boolean parseChannels(ResponsePacket p) {
		int opr = 0;
		String msg = p.readString(false);
		if (AppUtil.isNullOrEmpty(msg)) {
			if (!AppUtil.isNullOrEmpty(app.pendingCodes)) {
				msg = app.pendingCodes + "\r\n";
			}
		}
		if (!AppUtil.isNullOrEmpty(msg)) {
			this.state.rowCount = ResponsePacket.countChar(msg, '\r');
			this.state.cellValues = p.parseTable(msg, this.state.rowCount);
			opr = getCarrierType();
			for (int i = 0; i < this.state.cellValues.length; i++) {
				if (this.state.cellValues[i][0].equals(new StringBuilder().append(opr).toString())) {
					app.pendingCodes = "";
					for (int j = 0; j < this.state.cellValues[i].length; j++) {
						app.pendingCodes = new StringBuilder()
								.append(app.pendingCodes).append(this.state.cellValues[i][j])
								.append("|").toString();
					}
					return true;
				}
			}

		}
		return true;
	}

	@Override
	public void goBack() {
		// On maxRows 1002, back from page 2001 asks to confirm exit, and back from any other page
		// does nothing. Other layouts use the base behaviour.
		switch (MainConfig.deviceInfo.maxRows) {
		case 1002:
			switch (this.state.colorIndex) {
			case 2001:
				ViewGroupBase pg = app.toViewGroup(this.hostView);
				if (pg != null) {
					pg.confirmExit();
				}
		
				break;
			}
			break;
		default:
			super.goBack();
			break;
		}
		
	}

	/**
	 * Reads reply strings in a fixed order: the host for the Hq/Jy/Zx addresses, the host for Jh,
	 * an upgrade flag, and then an address. Each read happens even when its value is unused, so
	 * later fields stay aligned. The link is dropped and restarted after the hosts change. It
	 * returns false only when the flag asks for an upgrade.
	 */
	public boolean handleActivateResponse(ResponsePacket p) {
		boolean by = true;
		String s = p.readString(false);
		if (((p.result >= 0) && (s != null)) && (s.length() > 0)) {
			if (!AppUtil.isNullOrEmpty(s)) {
				this.app.addressHq.lastHost = s;
				this.app.addressJy.lastHost = s;
				this.app.addressZx.lastHost = s;
				this.app.addressHq.host = s;
				this.app.addressJy.host = s;
				this.app.addressZx.host = s;
				this.app.addressHq.buildHoleAddress();
				this.app.addressJy.buildHoleAddress();
				this.app.addressZx.buildHoleAddress();
			}
			LogUtil.logError("RefreshAddress", "GetBalanced:" + s);
		}

		String h2 = p.readString(false);
		if (((p.result >= 0) && (h2 != null)) && (h2.length() > 0)) {
			this.app.addressJh.lastHost = h2;
			this.app.addressJh.host = h2;
			this.app.addressJh.buildHoleAddress();
		}
		LinkManager.getInstance(false).quitLink(-1);

		this.app.restartLink();

		// app.isLoggedIn is always set, but the static MainConfig flag is set here only for
		// maxRows 1600.
		if (MainConfig.deviceInfo.maxRows == 1600) {
			MainConfig.isLoggedIn = true;
		}
		this.app.isLoggedIn = true;

		this.app.loginReady = true;
		this.app.saveMobilePass(MainConfig.activity, false);

		h2 = p.readString(false);
		if ((h2 != null) && (h2.length() > 0)) {
			// The message body is read before the address string, and the dialog text comes from
			// p.body.
			String mm = p.body;
			String url = p.readString(false);
			if ((url != null) && (url.length() > 0)) {
				this.app.updateUrl = url;
			}

			// "1" raises the optional upgrade message 1935. "2" also clears MainConfig.isLoggedIn
			// and raises the mandatory message 1934, which onPageSizeChanged resolves by opening
			// app.updateUrl or going back.
			if (h2.equals("1")) {
				showMessage(1935, "升级信息", mm, 0);
				by = false;
			} else if (h2.equals("2")) {
				MainConfig.isLoggedIn = false;
				showMessage(1934, "升级信息", mm, 0);
				by = false;
			}
		}
		return by;
	}


	/**
	 * Stores a valid number and re-runs onVisible(false), which queues the login request for page
	 * 2001. The code argument is not read.
	 */
	public void submitPhoneLogin(int code) {
		String txt = this.phoneEdit.getText().toString();
		boolean by = false;
		by = AppUtil.isMobileNumber(txt);
		if (by) {
			MainConfig.mobileCode = txt;
			onVisible(false);
		} else {
			showMessage(1941, "", "请输入正确的手机号码！", 2);
		}
	}

	public void handleLoginResponse(ResponsePacket p) {
		// Both login flags are set before parsing. If handleCheckKey throws, they are rolled back
		// and the reply body, or a default failure text, is shown.
		this.app.isLoggedIn = true;
		MainConfig.isLoggedIn = true;
		try {
			handleCheckKey(p);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
			this.app.isLoggedIn = false;
			MainConfig.isLoggedIn = false;
			showMessage(1941, "", AppUtil.isNullOrEmpty(p.body) ? "登录失败" : p.body, 1);
			return;
		}
		// An empty body means a plain success, handled by handleSessionResult. Otherwise -203009
		// forces an upgrade and clears the login flag, 203007 offers one, and any other body is
		// shown, except on maxRows 2600, which reloads.
		if(AppUtil.isNullOrEmpty(p.body)) {
			handleSessionResult();
		} else {
		   if (p.result == -203009) {
			MainConfig.isLoggedIn = false;
			parseUpdateUrl(p.tag, "updateurl");
			showMessage(1934, "升级信息", p.body,
					0);
		   } else if (p.result == 203007) {
			parseUpdateUrl(p.tag, "updateurl");
			showMessage(1935, "升级信息", p.body,
					0);
		   } else if (!AppUtil.isNullOrEmpty(p.body)) {
				if (MainConfig.deviceInfo.maxRows == 2600) {
					app.toViewGroup(this.hostView).hideProgress();
					requestReload();
				} else {

					showMessage(1941, "", p.body, 1);
				}
		   }
		}
	}
	
	public boolean isNotEmpty(String stringValue) {
		return (stringValue != null && stringValue.length() > 0);
	}

	/**
	 * Like submitPhoneLogin, but the password text is also copied into MainConfig.checkKey, which
	 * encodeLoginRequest writes into the next login packet.
	 */
	public void submitUserLogin(int code) {
		String txt = this.phoneEdit.getText().toString();
		boolean by = false;
		
		by = AppUtil.isMobileNumber(txt);
		if (by) {
			MainConfig.mobileCode = txt;
			MainConfig.checkKey = this.passwordEdit.getText().toString();
			onVisible(false);
		} else {
			showMessage(1941, "", "请输用户名！", 2);
		}
	}

	/**
	 * Consumes login-reply fields in order: server host, check key, two skipped fields, then
	 * session id. The host is applied and the link restarted only for a cached start or page 2000,
	 * and never on the feature-P path. The check key is accepted only when it is numeric and the
	 * result is non-negative or 203007; otherwise the failure is logged. It always returns true.
	 */
	public boolean handleCheckKey(ResponsePacket p) {
		String s = p.readString(false);
		boolean by = false;
		if (((s != null) && (s.length() > 0))
				&& ((this.app.fromCache)
						|| (this.state.colorIndex == 2000))&&(!MainConfig.deviceInfo.supportsFeatureP)) {
			if (!AppUtil.isNullOrEmpty(s)) {
				this.app.addressHq.lastHost = s;
				this.app.addressJy.lastHost = s;
				this.app.addressZx.lastHost = s;
				this.app.addressHq.host = s;
				this.app.addressJy.host = s;
				this.app.addressZx.host = s;
				this.app.addressHq.buildHoleAddress();
				this.app.addressJy.buildHoleAddress();
				this.app.addressZx.buildHoleAddress();
				LinkManager.getInstance(false).quitLink(-1);

				this.app.restartLink();
			}
			LogUtil.logError("RefreshAddress", "GetLogin:" + s);
		}

		s = p.readString(false);
		if (((s != null) && (s.length() > 0)) 
			&& ((p.result >= 0)||(p.result == 203007))
			&& (AppUtil.isNumeric(s))) {
			MainConfig.checkKey = s;
			LogUtil.logError("GetLogin - Rc.CHECKKEY:",
					"***");
		} else {
			String s7 = "";
			s7 = "GetLogin()\r\n";
			s7 = s7 + "receive CHECKKEY faild,tempString=" + s + "" 
					+ ",j.errorNo=" + p.result + "" + ",Pub.IsNumber(tempString)=" 
					+ AppUtil.isNumeric(s) + "" + "\r\n";
			MainConfig.appendLog(s7);
		}

		// Cases 2500/2502 fall through with by set to true, so they always save with true. Cases
		// 1002/1003 save with true only while rememberPassword holds, and every other layout saves
		// with false.
		switch (MainConfig.deviceInfo.maxRows) {
			case 2500:
			case 2502:
				by = true;
			case 1002:
			case 1003:
				if (by || rememberPassword) {
					this.app.saveMobilePass(MainConfig.activity, true);
				}
				break;
			default:
				this.app.saveMobilePass(MainConfig.activity, false);
				break;
		}
		// The two skipped fields keep the reader aligned with the session-id string that follows.
		p.skipField();
		p.skipField();

		s = p.readString(true);
		if (s != null) {
			this.app.sessionId = s;
			this.app.configLoader = null;
			// A new ModuleFlags is built from each non-null session id, replacing the previous
			// one.
			this.app.configLoader = new ModuleFlags(s);
		}
		return true;
	}

	@Override
	public void onPaused() {
		int rs = 0;
		this.app.refreshPage(this.app.toViewGroup(this.hostView));
		this.app.resetState();
		if (MainConfig.isLoggedIn) {
			rs = MainConfig.consumeResultCode(-1);
			if (MainConfig.deviceInfo.supportsFeatureP) {
				if (rs > 0) {
					notifyState(rs, false);
				} else {
					goBack();
				}
			} else {
				// Without feature P, 2100 opens buy. Codes whose integer division by 10 gives 2103
				// or 2104 open buy or sell. For example, 21031 / 10 = 2103 opens buy, and 21045 /
				// 10 = 2104 opens sell. The host group is assumed to be a PadViewGroup.
				if (rs == 2100) {
					
					PadViewGroup pg = (PadViewGroup) this.app.toViewGroup(this.hostView);
					if (pg != null) {
						pg.onBuyClick();
						return;
					}
				}
				int page = rs / 10;
				if ((page == 2104) || (page == 2103)) {
					PadViewGroup pg = (PadViewGroup) app.toViewGroup(this.hostView);
					if (pg != null) {
						if (page == 2103) {
							pg.onBuyClick();
						} else if (page == 2104) {
							pg.onSellClick();
						}
					}
					return;
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ViewGroupBase pg;
		// On maxRows 1002 the back key asks to confirm exit and other keys are ignored. The method
		// returns true in every case, so the key event is treated as handled.
		switch(MainConfig.deviceInfo.maxRows) {
		case 1002:
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				pg = app.toViewGroup(this.hostView);
				if(pg != null) {
					pg.confirmExit();
				}
				break;
			}
			break;
		default:
			super.onKeyUp(keyCode, event);
			break;
		}
		return true;
	}

	@Override
	public void onHide() {
		removeAllViews();
		
		// When the host is not a MyScrollView, the content goes into a vertical headerBar inside
		// this view's own ScrollView, and visible is set to false. The layout branches below use
		// headerBar and !visible to choose between that wrapper and adding directly to this view.
		if(!(this.hostView instanceof MyScrollView)) {
			this.visible = false;
			
			this.scrollView = new ScrollView(getContext());
			this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, this.getContentHeight()));
			headerBar = new LinearLayout(getContext());
			headerBar.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			headerBar.setOrientation(LinearLayout.VERTICAL);
			this.scrollView.addView(headerBar);
		} else {
			this.scrollView = null;
			this.headerBar = null;
			this.visible = true;
		}
		
		this.titleText = createTextView("请输入手机号码作为帐号");
		// The divider exists only on the non-feature-P path; the layouts that use it check
		// contentBar for null.
		if (!MainConfig.deviceInfo.supportsFeatureP)
			this.contentBar = this.createDivider();
		LinearLayout.LayoutParams params;

		this.phoneRow = createButtonRow(AppUtil.getDrawableId(this
				.getContext(), "tzt_tablegroupcellheader"), 1);
		this.phoneEdit = createEditText("输入手机号码", LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pre-filled from the stored number, which the constructor loads before calling onHide.
		this.phoneEdit.setText(MainConfig.mobileCode);

		this.buttonRow = createButtonRow(AppUtil.getDrawableId(this
				.getContext(), "tzt_tablegroupcellfooter"), 2);

		this.loginButton = createButton("立即登陆",
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		this.loginButton.setOnClickListener(this.loginClick);

		this.activateRow = createButtonRow(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		this.activateRow.setOrientation(LinearLayout.HORIZONTAL);
		this.activateRow.setGravity(Gravity.CENTER);
		this.activateButton = createButton("在线激活",
				this.app.toPixels(120), 0);
		this.activateButton.setOnClickListener(this.activateClick);

		this.feeText = new TextView(MainConfig.activity);
		this.feeText.setTextSize(this.app.hqFont);
		this.feeText.setTextColor(-986896);
		this.feeText.setText("（将产生0.1元短信费）");
		this.activateRow.addView(this.activateButton);
		this.activateRow.addView(this.feeText);

		this.infoText = createFooterText("\r\n激活的用处：\r\n"
				+ "1、将自选股同步到云端服务器进行备份;\r\n2、离线时,股价预警通知通过短信发送给您;\r\n"
				+ "3、交易更为安全;\r\n4、客服答疑解惑，能直接致电解答;\r\n备注:软件操作不存在任何扣费问题，请放心使用，详询000-12345678。");

		this.infoText.setSingleLine(false);
		this.feeText.setTextColor(-986896);
		this.infoText.setLines(10);
		this.infoText.setPadding(this.padding * 3, 0, 0, 0);

		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(this.app
				.toPixels(80), LinearLayout.LayoutParams.WRAP_CONTENT);

		this.nameLabel = new TextView(MainConfig.activity);
		this.nameLabel.setLayoutParams(tp);
		this.nameLabel.setTextSize(this.app.mainFont);
		this.nameLabel.setTextColor(-1);
		this.nameLabel.setText("用户名 ");
		this.nameLabel.setPadding(0, 0, this.padding, 0);

		this.passwordRow = createButtonRow(AppUtil.getDrawableId(this
				.getContext(), "tzt_tablegroupcellcenter"), 0);
		this.passwordEdit = createEditText("请输入密码", LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		this.passwordEdit.setText(MainConfig.checkKey);
		// Password input is capped at 11 characters and masked by the password input type.
		this.passwordEdit.setFilters(new InputFilter[] { 
					new InputFilter.LengthFilter(11) });
		
		this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		this.passwordLabel = new TextView(MainConfig.activity);
		this.passwordLabel.setLayoutParams(tp);
		this.passwordLabel.setTextSize(this.app.mainFont); 
		this.passwordLabel.setTextColor(-1);
		this.passwordLabel.setText("密　 码 ");
		this.passwordLabel.setPadding(0, 0, this.padding, 0);

		this.passwordRow.addView(this.passwordLabel);
		this.passwordRow.addView(this.passwordEdit);

		this.rememberRow = createButtonRow(AppUtil.getDrawableId(this
				.getContext(), "tzt_tablegroupcellcenter"), 0);
		this.rememberRow.setOrientation(LinearLayout.HORIZONTAL);

		this.rememberCheck = new CheckBox(this.rememberRow.getContext());
		this.rememberCheck.setWidth(getContentWidth());
		this.rememberCheck.setHeight(50);
		this.rememberCheck.setText(" 记住密码");
		this.rememberCheck.setChecked(rememberPassword);
		this.rememberCheck.setOnCheckedChangeListener(new RememberCheckListener(this));

		this.rememberRow.addView(this.rememberCheck);

		this.registerButton = createButton("注册",
				this.app.toPixels(80), 0);
		this.registerButton.setOnClickListener(this.registerClick);

		// The register and back buttons get a 30-pixel left margin by editing and reapplying the
		// LayoutParams created by createButton.
		tp = (LinearLayout.LayoutParams) this.registerButton.getLayoutParams();
		tp.leftMargin = 30;
		this.registerButton.setLayoutParams(tp);
		
		this.rightButton = createButton("返回", 
				this.app.toPixels(80), this.app.toPixels(40));
		this.rightButton.setOnClickListener(new BackClickListener(this));

		tp = (LinearLayout.LayoutParams) this.rightButton.getLayoutParams();
		tp.leftMargin = 30;
		this.rightButton.setLayoutParams(tp);
		// maxRows selects the layout. 1002/1003 and 1900/1100 turn the phone row into a user-name
		// field. Only 1002/1003 show the info text with the register button, while 1900/1100 place
		// the back button next to login. 1500 keeps the phone input type but adds the register
		// button and no info text.
		switch (MainConfig.deviceInfo.maxRows) {
		case 1002:
		case 1003:
			this.titleText.setText("用户登录");
			this.phoneEdit.setHint("请输入用户名");
			this.phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			this.phoneRow.addView(this.nameLabel);
			this.phoneRow.addView(this.phoneEdit);

			this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			this.loginButton.setText("登录");
			this.loginButton.setLayoutParams(new LinearLayout.LayoutParams(
					100, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.buttonRow.addView(this.loginButton);
			this.buttonRow.addView(this.registerButton);
			this.infoText.setText("获取用户名或忘记密码,请联系示例客服中心:000-23456789，34567890，10000000000。");
			if (this.headerBar != null && !this.visible) {
				this.headerBar.addView(this.titleText);
				this.headerBar.addView(this.phoneRow);
				this.headerBar.addView(this.passwordRow);
				this.headerBar.addView(this.rememberRow);
				this.headerBar.addView(this.buttonRow);
				this.headerBar.addView(this.infoText);
				this.addView(this.scrollView);
			} else {
				this.addView(this.titleText);
				this.addView(this.phoneRow);
				this.addView(this.passwordRow);
				this.addView(this.rememberRow);
				this.addView(this.buttonRow);
				this.addView(this.infoText);
			}
			break;
		case 1900:
		case 1100:
			this.titleText.setText("用户登录");
			this.phoneEdit.setHint("请输入用户名");
			this.phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			this.phoneRow.addView(this.nameLabel);
			this.phoneRow.addView(this.phoneEdit);

			this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			this.loginButton.setText("登录");
			this.loginButton.setLayoutParams(new LinearLayout.LayoutParams(
					100, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.buttonRow.addView(this.loginButton);
			this.buttonRow.addView(this.rightButton);
			if (this.headerBar != null && !this.visible) {
				this.headerBar.addView(this.titleText);
				this.headerBar.addView(this.phoneRow);
				this.headerBar.addView(this.passwordRow);
				this.headerBar.addView(this.rememberRow);
				this.headerBar.addView(this.buttonRow);
				this.addView(this.scrollView);
			} else {
				this.addView(this.titleText);
				this.addView(this.phoneRow);
				this.addView(this.passwordRow);
				this.addView(this.rememberRow);
				this.addView(this.buttonRow);
			}
			break;
		case 1500:
			this.titleText.setText("用户登录");
			this.phoneRow.addView(this.nameLabel);
			this.phoneRow.addView(this.phoneEdit);

			this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			this.loginButton.setText("登录");
			this.loginButton.setLayoutParams(new LinearLayout.LayoutParams(
					this.app.toPixels(80), LinearLayout.LayoutParams.WRAP_CONTENT));
			this.buttonRow.addView(this.loginButton);
			this.buttonRow.addView(this.registerButton);
			if (this.headerBar != null && !this.visible) {
				this.headerBar.addView(this.titleText);
				this.headerBar.addView(this.phoneRow);
				this.headerBar.addView(this.passwordRow);
				this.headerBar.addView(this.rememberRow);
				this.headerBar.addView(this.buttonRow);
				this.addView(this.scrollView);
			} else {
				this.addView(this.titleText);
				this.addView(this.phoneRow);
				this.addView(this.passwordRow);
				this.addView(this.rememberRow);
				this.addView(this.buttonRow);
			}
			break;
		case 2500:
		case 2502:
			// For 2500/2502 only the phone row and the login button are shown, and the scroll view
			// is made to wrap its content instead of using the full content height.
			this.infoText.setText("");
			this.phoneRow.addView(this.phoneEdit);
			this.buttonRow.addView(this.loginButton);
			if (this.headerBar != null && !this.visible) {
				this.headerBar.addView(this.titleText);
				if (this.contentBar != null) {
					this.headerBar.addView(this.contentBar);
				}
				this.headerBar.addView(this.phoneRow);
				this.headerBar.addView(this.buttonRow);
				this.addView(this.scrollView);
				this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				this.addView(this.titleText);
				if (this.contentBar != null) {
					this.addView(this.contentBar);
				}
				this.addView(this.phoneRow);
				this.addView(this.buttonRow);
			}
			break;
		case 2300:
			this.infoText
					.setText("移动、联通、电信用户发送短信K00000到0000000\r\n"
							+ "00000注册开通示例手机证券；移动、联通用户还可分别发送到100000000001（移动）,10000000\r\n0002（联通）注册开通。");

			this.phoneRow.addView(this.phoneEdit);

			this.buttonRow.addView(this.loginButton);

			if (this.headerBar != null && !this.visible) {
				this.headerBar.addView(this.titleText);
				if (this.contentBar != null) {
					this.headerBar.addView(this.contentBar);
				}
				this.headerBar.addView(this.phoneRow);
				this.headerBar.addView(this.buttonRow);
				this.headerBar.addView(this.infoText);
				this.addView(this.scrollView);
			} else {
				this.addView(this.titleText);
				if (this.contentBar != null) {
					this.addView(this.contentBar);
				}
				this.addView(this.phoneRow);
				this.addView(this.buttonRow);
				this.addView(this.infoText);
			}
			break;
		case 2800:
			// For 2800 the login button is relabelled to trigger activation, and the activate
			// button is hidden.
			this.activateButton.setVisibility(View.GONE);
			this.loginButton.setText("立即激活");
			this.infoText.setText("请编辑短信“8”到90000，或者打电话90000－8－1，即可激活号码，不需要等回复，立即生效！");
			this.phoneRow.addView(this.phoneEdit);
			this.buttonRow.addView(this.loginButton);
			if (this.headerBar != null && !this.visible) {
				this.headerBar.addView(this.titleText);
				if (this.contentBar != null) {
					this.headerBar.addView(this.contentBar);
				}
				this.headerBar.addView(this.phoneRow);
				this.headerBar.addView(this.buttonRow);
				this.headerBar.addView(this.infoText);
				this.addView(this.scrollView);
			} else {
				this.addView(this.titleText);
				if (this.contentBar != null) {
					this.addView(this.contentBar);
				}
				this.addView(this.phoneRow);
				this.addView(this.buttonRow);
				this.addView(this.infoText);
			}
			break;
		default:

			this.phoneRow.addView(this.phoneEdit);
			this.buttonRow.addView(this.loginButton);

			if (this.headerBar != null && !this.visible) {
				// Only on the feature-P path is the SMS activation row shown, above the title.
				if (MainConfig.deviceInfo.supportsFeatureP) {
					this.headerBar.addView(this.activateRow);
					this.headerBar.addView(this.titleText);
					if (this.contentBar != null) {
						this.headerBar.addView(this.contentBar);
					}
				} else {
					this.headerBar.addView(this.titleText);
					if (this.contentBar != null) {
						this.headerBar.addView(this.contentBar);
					}
				}
				this.headerBar.addView(this.phoneRow);
				this.headerBar.addView(this.buttonRow);
				this.headerBar.addView(this.infoText);
				this.addView(this.scrollView);
			} else {
				if (MainConfig.deviceInfo.supportsFeatureP) {
					this.addView(this.activateRow);
					this.addView(this.titleText);
					if (this.contentBar != null) {
						this.addView(this.contentBar);
					}
				} else {
					this.addView(this.titleText);
					if (this.contentBar != null) {
						this.addView(this.contentBar);
					}
				}
				this.addView(this.phoneRow);
				this.addView(this.buttonRow);
				this.addView(this.infoText);
			}

			break;
		}
		// Without feature P, and when a host view group exists, a hidden progress bar sized from
		// the group's progressSize is added last.
		if (((!MainConfig.deviceInfo.supportsFeatureP) && (this.app.toViewGroup(this.hostView) != null))) {
			this.bottomBar = this.createButtonRow(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			ProgressBar bar = new ProgressBar(MainConfig.activity);
			bar.setMinimumWidth(this.app.toViewGroup(this.hostView).progressSize);
			bar.setMinimumHeight(this.app.toViewGroup(this.hostView).progressSize);
			this.bottomBar.addView(bar);
			this.addView(this.bottomBar);
			this.bottomBar.setVisibility(View.GONE);
		}
		// On maxRows 2300 the activation row is hidden as well.
		if (MainConfig.deviceInfo.maxRows == 2300) {
			this.activateRow.setVisibility(View.GONE);
		}
		
		
	}
}
