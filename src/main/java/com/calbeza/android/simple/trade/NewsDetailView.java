/*
 * Shows one article, or text loaded on the device (a disclaimer asset or the app log), in a scroll
 * view with an optional headline and source line. The constructor picks pageType and an id from
 * app.infoIds, builds the views with onHide and sets the title with onFinish. onVisible chooses a
 * request command by pageType and queues it on LinkManager, and encode writes its body with the
 * matching builder. onDataLoaded parses the reply by command into contentText and the header
 * fields. goPrev and goNext step through infoIds, or cycle startId for pageType 1021, and request
 * again.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.tool.ByteWriter;

// 详情 正文
public class NewsDetailView extends ContentLayout {
	/**
	 * Created in onHide; onPageSelected writes the loaded content into it and scrolls the view
	 * back to the top.
	 */
	private TextView contentView;
	private ScrollView scrollView;
	/**
	 * Written as the page number into every request body, after startId.
	 */
	public int pageNo = 1;
	public String pageFlag = "0";
	/**
	 * Comes from PARAM_MENU_PAGETYPE, or from the form id when that is not positive. It selects
	 * the request command, whether a header is shown, how startId is derived and which title is
	 * used.
	 */
	int pageType;

	/**
	 * Holds the text to display. It is filled from the asset or log file in the constructor or
	 * from each reply, and onRefresh uses it as the message text when login is still missing.
	 */
	private String contentText;
	private String headline;
	private String publishTime;
    private String sourceText;
	/**
	 * needLogin is set when a reply came back with result -80 while logged out, so that onRefresh
	 * reopens the form instead of loading again.
	 */
	private boolean needLogin, showHeader;
	/**
	 * These two views exist only when showHeader is set, which is why onPageSelected checks them
	 * for null.
	 */
	private TextView headlineView;
	private TextView sourceView;

	public NewsDetailView(Activity context, View parentView, int formID, Bounds limit) {
		super(context, parentView, limit, formID, true);
		state.colorIndex = formID;
		if (!MainConfig.deviceInfo.supportsFeatureA) {
			AppUtil.getParamValue("PARAM_TITLE", true); // 获取标题

		}
		// A non-positive page type is replaced by the form id just below, so a missing parameter
		// makes the form id act as the type.
		pageType = AppUtil.parseIntOr(AppUtil.getParamValue("PARAM_MENU_PAGETYPE", true));
		state.selectedIndex = AppUtil.parseIntOr(AppUtil.getParamValue("PARAM_INFO_SELEETED", true));
		if (state.selectedIndex < 0)
			state.selectedIndex = 0;
		if (pageType <= 0)
			pageType = state.colorIndex;
		// Forms 1018 and 1525 load their text on the device and skip the id lookup entirely.
		if (state.colorIndex == 1018) { // 免责条款
			contentText = app.readAssetText("tzt_duty.html");
		} else if (state.colorIndex == 1525) { // 日志
			contentText = app.readLogFile() + LogUtil.logTag;
		} else {
			if (MainConfig.deviceInfo.supportsFeatureA && state.colorIndex == 1153) {
				setBackgroundColor(0xfff0f0f0);
			}
			// Only the listed page types get a headline and source line, and only when feature P
			// is supported.
			if (MainConfig.deviceInfo.supportsFeatureP) {
				switch (pageType) { // 显示标题和发布时间
				case 1012:
				case 1151:
				case 1154:
				case 1155:
				case 1529:
				case 1530:
				case 1537:
				case 1542:
				case 1550:
				case 1551:
				case 1552:
				case 1553:
				case 1944:
					showHeader = true;
					break;
				default:
				}
			}
			try {
				if (app.infoIds == null
						|| (state.selectedIndex < 0 || app.infoIds
								.size() == 0)) {
					// With no id list, or an empty one, there is nothing to request, so the form goes
					// back and skips building its views.
					goBack();
					return;
				} else if (state.selectedIndex >= app.infoIds
						.size()) {
					// An index past the end is clamped to the last id; for example, index 5 with 3
					// ids becomes 2.
					state.selectedIndex = app.infoIds.size() - 1;
				}

				state.infoId = (String) app.infoIds.get(state.selectedIndex);

				// Passing 0 derives startId from the chosen infoId for the listed types; for 1021
				// it keeps the current startId, wrapped into the range 1..pageCount.
				updateStartId(0);
			} catch (Exception e) {
				LogUtil.logError("error", LogUtil.stackTraceToString(e));
			}
		}

		// onHide must run before any reply is shown, because it creates contentView and
		// scrollView, which onPageSelected uses without null checks.
		super.setPadding(padding, padding, padding, padding);
		onHide();
		onFinish();
	}

	/**
	 * Default request body, used for command 82: the header fields, then startId, pageNo, "1", the
	 * title (the fixed code "1A0001" when pageType is 1528), pageFlag, infoId and a closing "0". A
	 * write error is logged and the buffer's bytes are still returned.
	 */
	private byte[] buildRequestBytes(ResponsePacket reqData) {
		ByteWriter out = ByteWriter.createBuffer();
		try {
			reqData.writeFields(out);

			ByteWriter.writeString(out, String.valueOf(state.startId));
			ByteWriter.writeString(out, String.valueOf(pageNo));
			ByteWriter.writeString(out, "1");
			ByteWriter.writeString(out, pageType==1528?"1A0001":FormBase.title);
			ByteWriter.writeString(out, pageFlag);
			ByteWriter.writeString(out, state.infoId);
			ByteWriter.writeString(out, "0");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return out.toByteArray();
	}

	/**
	 * A field is skipped before each field. An empty text falls back to the raw body, and the
	 * whole text becomes a single content line. The last two fields are read and dropped.
	 */
	private boolean parseSimpleResponse(ResponsePacket parser) {
		String s = "";

		parser.skipField();
		state.pageCount = parser.parseResultCode();

		parser.skipField();
		s = parser.readString(true);
		if (AppUtil.isNullOrEmpty(s)) {
			s = parser.body;
		}

		state.currentPage = 2;
		state.contentLines.clear();
		state.contentLines.add(s);
		contentText = s;
		
		parser.skipField();
		parser.skipField();

		return true;
	}

	/**
	 * Field order is fixed: current page, page count, row count, content, headline, publish time,
	 * source. Null header fields become empty so onPageSelected never prints null.
	 */
	private boolean parseDetailResponse(ResponsePacket parser) {
		state.currentPage = parser.parseResultCode();
		state.pageCount = parser.parseResultCode();
		state.rowCount = parser.parseResultCode();

		contentText = parser.readString(true);
		if (AppUtil.isNullOrEmpty(contentText)) {
			contentText = parser.body;
		}
		// The row count read from the reply is replaced by the length of cellValues, or 0 when
		// there are none.
		if (state.cellValues != null) {
			state.rowCount = state.cellValues.length;
		} else
			state.rowCount = 0;

		headline = parser.readString(true);
		if(headline == null) headline = "";

		publishTime = parser.readString(false);
		if(publishTime == null) publishTime = "";

		sourceText = parser.readString(true);
		if(sourceText == null) sourceText = "";
		
		return true;
	}

	/**
	 * For pageType 1021, steps startId back, wrapping from 1 to pageCount (startId 1 of 5 becomes
	 * 5), and reloads. Otherwise it moves one id back in infoIds and reloads. At the first id, or
	 * with fewer than two ids, it only shows "第一条".
	 */
	public void goPrev() {
		if (pageType == 1021) {
			updateStartId(19);
			onVisible(false);
			return;
		}
		if (app.infoIds == null
				|| app.infoIds.size() <= 1) {
			setPendingText("第一条", 0);
			return;
		}
		if (state.selectedIndex > 0) {
			state.selectedIndex--;

			state.infoId = (String) app.infoIds
					.get(state.selectedIndex);
			updateStartId(19);

			onVisible(false);
		} else
			setPendingText("第一条", 0);
	}

	/**
	 * Mirrors goPrev. For pageType 1021, startId wraps from pageCount to 1 (5 of 5 becomes 1).
	 * Otherwise it moves one id forward, and at the last id, or with fewer than two ids, it shows
	 * "最后一条".
	 */
	public void goNext() {
		if (pageType == 1021) {
			updateStartId(20);
			onVisible(false);
			return;
		}
		if (app.infoIds == null
				|| app.infoIds.size() <= 1) {
			setPendingText("最后一条", 0);
			return;
		}
		if (state.selectedIndex < app.infoIds.size() - 1) {
			state.selectedIndex++;

			state.infoId = (String) app.infoIds
					.get(state.selectedIndex);
			updateStartId(20);

			onVisible(false);
		} else
			setPendingText("最后一条", 0);
	}

	public void showTitleBar() {
		// 设置标题
		showNotice(state.title, "", "");
	}

	/**
	 * Any page size change closes this form.
	 */
	@Override
	public void onPageSizeChanged(int key, int code) {
		goBack();
	}

	@Override
	public void handleAction(FormItem src) {
		// Commands 19/1102 and 20/1103 do the same moves as keys 19 and 20 in handleKey.
		switch (src.code) {
		case 19: // 向上
		case 1102:
			goPrev();
			break;
		case 20: // 向下
		case 1103:
			goNext();
			break;
		case 1104: // 关闭
		case 1105:
			goBack();
			break;
		// Clears both the shown text and the stored log, then rebuilds the views so the empty text
		// is displayed.
		case 1526:
			contentText = ""; // 清空之
			app.clearLog();
			onHide();

			break;
		default:
			super.handleAction(src);
			break;
		}
	}

	/**
	 * With feature A, only result -80 is handled here: it ends the loading action, goes back and
	 * shows the message under this form's id; other results go to the parent handler. Without
	 * feature A, it ends the loading action and shows any negative result under form 1941.
	 */
	@Override
	public void onError(String message, int code, ResponsePacket parser) {
		if (MainConfig.deviceInfo.supportsFeatureA) {
			if (parser.result == -80) {
				if (loading) {
					onPageAction(false, true, 100);
				}
				if (parser.result < 0) {
					// 显示信息详情界面
					goBack();
					showMessage(state.colorIndex, "", message, 2);
				}
			} else {
				super.onError(message, code, parser);
			}
		} else {
			if (loading) {
				onPageAction(false, true, 100);
			}
			if (parser.result < 0) {
				showMessage(1941, "", message, 2);
			}
		}
	}

	/**
	 * Key 4 closes the form and keys 19 and 20 navigate; every key, including unhandled ones, is
	 * reported as consumed.
	 */
	@Override
	public boolean handleKey(int keyID) {
		switch (keyID) {
		case 4: // 关闭
			goBack();
			return true;
		case 19: // 向上
			goPrev();
			break;
		case 20: // 向下
			goNext();
			break;
		default:
			return true;
		}
		return true;
	}

	/**
	 * The commands here must match those created in onVisible: 80 uses the simple layout, 40130
	 * and 41035 the extended one, and anything else (82) the default body.
	 */
	@Override
	public byte[] encode(ResponsePacket gen) {
		byte[] bytes = null;
		switch (gen.command) {
		case 80:
			bytes = buildSimplePacket(gen);
			break;
		case 40130:
		case 41035:
			bytes = buildExtendedPacket(gen);
			break;
		default:
			bytes = buildRequestBytes(gen);
			break;
		}
		return bytes;
	}

	/**
	 * Replies to 40130 and 41035 carry the full header fields and go to parseDetailResponse; every
	 * other command is read as a single text block.
	 */
	@Override
	synchronized public void onDataLoaded(ResponsePacket parser) {
		switch (parser.command) {
		case 40130:
		case 41035:
			parseDetailResponse(parser);
			break;
		default:
			parseSimpleResponse(parser);
			break;
		}
		try {
			doWork();
		} catch (Exception e) {
			LogUtil.logInfo("", "initData Error");
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		// A -80 result while logged out switches to login form 2001 instead of finishing;
		// needLogin tells onRefresh what to do on return.
		if ((!MainConfig.isLoggedIn)
				&& (parser.result == -80)) {
			needLogin = true;

			MainConfig.setLastResultCode(-80);
			notifyState(2001, true);
		} else {
			setItem(parser);
		}
	}

	/**
	 * needLogin is only ever set, never cleared, but once the user is logged in the last branch
	 * reloads just as the first one does. While still logged out, the form goes back and shows
	 * contentText as a message.
	 */
	@Override
	public void onRefresh(boolean hasMore) {
		super.onRefresh(hasMore);
		if(!needLogin) onVisible(hasMore);
		else if (!MainConfig.isLoggedIn) {
			goBack();
			showMessage(state.colorIndex, "", contentText,
					2);
		} else {
			onVisible(hasMore);
		}
	}

	/**
	 * Titles are set here only when feature A is supported; otherwise onHide adds its own title
	 * text.
	 */
	@Override
	public void onFinish() {
		if (MainConfig.deviceInfo.supportsFeatureA) {
			switch (pageType) {
			case 1018:
				state.title = "免责条款";
				break;
			// Type 1211 takes PARAM_TITLE and keeps the part after the first dot, so "3.Market
			// news" becomes "Market news". If the title is still empty, control falls through to
			// the 1151 case, which reads PARAM_TITLE again with the true flag.
			case 1211:
				if (AppUtil.isNullOrEmpty(state.title))
					state.title = AppUtil.getParamValue(
							"PARAM_TITLE", false); // 获取标题
				if (!AppUtil.isNullOrEmpty(state.title)) {
					if(state.title.indexOf(".") >= 0)
						state.title = state.title
							.substring(state.title.indexOf(".") + 1,
									state.title.length()); // 发现有截取字符串后面作title
					break;
				}
				// 标题仍为空时继续按下面的方式获取
			case 1151:
			case 1154:
			case 1155:
				if (AppUtil.isNullOrEmpty(state.title))
					state.title = AppUtil.getParamValue(
							"PARAM_TITLE", true); // 获取标题
				break;
			case 1525:
				state.title = "日志";
				break;
			default: // 资讯正文
				state.title = "资讯正文";
				break;
			}
		

			showTitleBar();
		}
	}

	@Override
	public void onPageSelected(int src) {
		// The blank lines after the text leave space below the end of the article when it is
		// scrolled.
		contentView.setText(contentText + "\r\n\r\n\r\n");

		if (showHeader) {
			if (headlineView != null)
				headlineView.setText(headline);
			if (sourceView != null)
				sourceView.setText(publishTime + "   来源:" + sourceText);
				
		}
		scrollView.scrollTo(0, 0);
		requestRelayout();
	}

	@Override
	public void onVisible(boolean asyc) {
		// The loading flag stops a second request from being queued while one is pending.
		if (!loading) {
			loading = true;
			ResponsePacket params = null;
			switch (pageType) {
			case 1012:
			case 1529:
			case 1530:
			case 1537:
			case 1542:
			case 1550:
			case 1551:
			case 1552:
			case 1553:
			case 1944:
				// Header page types use the detail command 40130 with feature P and the simple
				// command 80 without it, which matches whether showHeader could be set.
				if(MainConfig.deviceInfo.supportsFeatureP) params = new ResponsePacket(40130, 2, this);
				else params = new ResponsePacket(80, 2, this);
				
				break;
			case 1018: // 免责条款
			case 1525: // 日志
				return;
			case 1021:
			case 1511:
			case 1528:
			case 1531:
				params = new ResponsePacket(82, 0, this);
				break;
			case 1151:
			case 1154:
			case 1155: 
				params = new ResponsePacket(41035, 2, this);
				break;
			case 1211: 
				params = new ResponsePacket(80, 2, this);
				break;
			default:
				break;
			}
			if (params == null)
				return;
			// The asyc argument is stored on the packet and also chooses which LinkManager
			// instance queues it.
			params.ready = asyc;
			LinkManager.getInstance(params.ready)
					.addAction(params);
		}
	}
	
	/**
	 * Same field order as the default body, except that it always sends FormBase.title and has no
	 * closing "0".
	 */
	public byte[] buildSimplePacket(ResponsePacket reqData) {
		ByteWriter out = ByteWriter.createBuffer();
		try {
			reqData.writeFields(out);
			ByteWriter.writeString(out, String.valueOf(state.startId));
			ByteWriter.writeString(out, String.valueOf(pageNo));
			ByteWriter.writeString(out, "1");
			ByteWriter.writeString(out, FormBase.title);
			ByteWriter.writeString(out, pageFlag);
			ByteWriter.writeString(out, state.infoId);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return out.toByteArray();
	}
	
	/**
	 * Extended body for commands 40130 and 41035: startId, pageNo, infoId, an empty field and "1".
	 */
	public byte[] buildExtendedPacket(ResponsePacket reqData) {
		ByteWriter out = ByteWriter.createBuffer();
		try{
			reqData.writeFields(out);

			ByteWriter.writeString(out, String.valueOf(state.startId));
			ByteWriter.writeString(out, String.valueOf(pageNo));
			ByteWriter.writeString(out, state.infoId);
			ByteWriter.writeString(out, "");
			ByteWriter.writeString(out, "1");
		}catch(Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return out.toByteArray();
	}
	
	/**
	 * For the listed types, startId is the number after the first five characters of infoId plus
	 * one; for example, "ABCDE41" gives 42. For 1021, an id of 19 or 20 moves startId down or up,
	 * wrapping within 1..pageCount. Any exception, such as an infoId shorter than five characters,
	 * is logged and startId stays as it was.
	 */
	public void updateStartId(int id) {
		try {
			if (pageType == 1511 || pageType == 1528 || pageType == 1529 || pageType == 1537 || pageType == 1542
					|| pageType == 1550 || pageType == 1551 || pageType == 1553 || pageType == 1552) {
				// 从第 5 位之后取序号
				int n = AppUtil.parseIntOr(state.infoId.substring(5,state.infoId.length()))+1;
				state.startId = n;// 查询起始ID
			} else if (pageType == 1021) {
				// 上下翻页时循环
				int cnt = state.startId;
				if (id == 19)
					cnt -= 1;
				else if (id == 20)
					cnt += 1;
				if (cnt <= 0)
					state.startId = state.pageCount;
				else if (cnt > state.pageCount)
					state.startId = 1;
				else
					state.startId = cnt;
			}
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
	}

	@Override
	public void onHide() {
		// Rebuilds the whole view tree from scratch, so it can be called again after a content or
		// size change. Without feature A, it adds a title, an optional divider and a hidden
		// progress row.
		removeAllViews();
		if (!MainConfig.deviceInfo.supportsFeatureA) {
			titleView = createTextView("资讯正文");
			addView(titleView);
			contentBar = createDivider();
			if (contentBar != null)
				addView(contentBar);
		}

		// 底部的进度条
		if (!MainConfig.deviceInfo.supportsFeatureA) {
			bottomBar = createButtonRow(0xFFFFFFFF, 0);
			ProgressBar mProgressBar = new ProgressBar(
					MainConfig.activity);
			mProgressBar.setMinimumWidth(app.toViewGroup(hostView).progressSize);
			mProgressBar.setMinimumHeight(app.toViewGroup(hostView).progressSize);
			bottomBar.addView(mProgressBar);
			addView(bottomBar);
			bottomBar.setVisibility(View.GONE);
		}
		
		scrollView = new ScrollView(MainConfig.activity);
		if (MainConfig.deviceInfo.supportsFeatureA) {
		}
		// The scroll view is sized to the content area and holds one vertical group with the
		// optional header views followed by the content text.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), getContentHeight()));
		
		LinearLayout group = new LinearLayout(MainConfig.activity);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		group.setLayoutParams(param);
		group.setOrientation(LinearLayout.VERTICAL);
		
		if (showHeader) {
			headlineView = new TextView(MainConfig.activity);
			headlineView.setTextSize(app.mainFont + 2);
			// Form 1153 with feature A gets dark text, because the constructor gave it a light
			// background; every other form uses light text.
			if (MainConfig.deviceInfo.supportsFeatureA && state.colorIndex == 1153) {
				headlineView.setTextColor(0xff1a1a1a);
			} else {
				headlineView.setTextColor(0xfff0f0f0);
			}
			headlineView.setGravity(Gravity.CENTER_HORIZONTAL);
			headlineView.setPadding(padding, padding*2, padding, padding);
			headlineView.getPaint().setFakeBoldText(true);
			group.addView(headlineView);
			
			sourceView = new TextView(MainConfig.activity);
			sourceView.setTextSize(app.hqFont);
			sourceView.setTextColor(0xff999999);
			sourceView.setGravity(Gravity.CENTER_HORIZONTAL);
			sourceView.setPadding(padding, padding*2, padding, padding);
			group.addView(sourceView);
		}
		
		contentView = new TextView(MainConfig.activity);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		contentView.setPadding(padding, padding, padding, padding);

		contentView.setVerticalScrollBarEnabled(true);
		contentView.setSingleLine(false);
		contentView.setLineSpacing(6f, 1f); // spacingAdd 行间距增加；spacingMult行间距

		// Setting the current text here lets the disclaimer or log appear without any request.
		contentView.setText(contentText);
		contentView.setTextSize(app.mainFont);
		if (MainConfig.deviceInfo.supportsFeatureA && state.colorIndex == 1153) {
			contentView.setTextColor(0xff1a1a1a);
		} else {
			contentView.setTextColor(0xfff0f0f0);
		}
		group.addView(contentView);
		scrollView.addView(group);

		addView(scrollView);
	}
}
