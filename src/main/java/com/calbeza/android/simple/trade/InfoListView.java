/*
 * Shows a paged list of information items, such as column menus, article lists, a locally stored
 * inbox and locally stored favourites, and picks its request, parser and row layout from the page
 * code kept in state.colorIndex. onVisible resolves the menu parameters and queues a
 * ResponsePacket through LinkManager. encode builds that packet's body with one of the
 * build*Packet helpers. onDataLoaded sends the reply to a parse*Page method, which fills the
 * parallel lists in state and on this view, and then calls setItem. onPageSelected turns those
 * lists into ListItem rows for the adapter, scrolling past either end moves state.pageStep by
 * pageSize and reloads, and a tapped row goes to onItemChanged, which saves the current menu
 * globally and opens a follow-up page.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.TableState;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.tool.QuoteListAdapter;

import java.util.ArrayList;

public class InfoListView extends ContentLayout {

	/** 后缀 */
	private final String menuKindSuffix = "\r\nmenu_kind=3";
	/** 缺省栏目 */
	private final String defaultMenuCode = "S";
	/** 每页条数 */
	private int pageSize = 10;
	/** 首个可见项索引 */
	private int firstVisibleItem;
	/** 可视项数量 */
	private int visibleItemCount;
	/** 总项数量 */
	private int totalItemCount;
	/** 填充参数 */
	public String pageFlag = "0";
	/** 是否需要重新加载数据 */
	private boolean reloadFlag = true;
	/** 文本内容 */
	private String content;
	/** 账户公司编号 */
	private String accountCompany = "";
	/** 请求标志 */
	private String requestFlag;
	/** 待订阅栏目 */
	private String pendingMenuId = "", pendingMenuName = "";
	/** 栏目背景色 */
	private int highlightColor = -1381654;
	/** 订阅栏目列表 */
	public ArrayList itemTitles = new ArrayList();
	/**
	 * Together with itemTitles, these column-menu lists are rebuilt by buildItemLists when
	 * extraFlags is 1. They share their row index with state.itemsA, itemsB and itemsC.
	 * itemSelected holds "1" or "0", and only rows whose itemTypes entry is "0" can be subscribed.
	 */
	public ArrayList itemSubtitles = new ArrayList();
	public ArrayList itemSelected = new ArrayList();
	public ArrayList itemTypes = new ArrayList();
	/** 文章列表 */
	public ArrayList itemTypeIds = new ArrayList();
	/**
	 * itemTypeIds and itemLinks belong to the article-list layout and share the row index of
	 * state.itemsA and itemsB. itemLinks is parsed as a number for the row icon.
	 */
	public ArrayList itemLinks = new ArrayList();
	
	/**
	 * itemIds is matched against the read history. itemDigests gives the second line of article
	 * rows.
	 */
	public ArrayList itemIds = new ArrayList();
	public ArrayList itemDigests = new ArrayList();
	/** 首次加载标志 */
	private boolean firstLoad = true;

	/**
	 * Only builds the view and sets the title. No data is requested here; onVisible does that when
	 * it is called, for example through onHide.
	 */
	public InfoListView(Activity activity, View handler, int code, Bounds bounds) {
		super(activity, handler, bounds, code, false);
		state.extraFlags = 1;
		state.colorIndex = code;
		// Example: a width of 720 with density 2.0 gives 720 / 2.0 * 2 = 720 records per page. Any
		// result under 10 is raised to 10.
		pageSize = (int) (layoutMetrics.getWidth() / app.density * 2);
		if (pageSize < 10) {
			pageSize = 10;
		}

		if (isSubscribeMenu()) {
			setBackgroundColor(highlightColor);

			accountCompany = AppUtil.getParamValue("PARAM_ACCOUNT_COMPANY", true);

			// For the inbox, a non-empty push title keeps firstLoad true, so onPageSelected opens
			// row 0 once. The stored message text is read up front because onVisible parses it
			// instead of asking the network.
			if (state.colorIndex == 1154) {// 先读参数信息
				firstLoad = !AppUtil.isNullOrEmpty(AppUtil.getParamValue("PARAM_PUSH_TITLE", true));
				content = app.readMessageList();
			} else if (state.colorIndex == 1155) {
				AppUtil.setParam("PARAM_TITLE", "我的收藏");
				content = app.readCustomData();
			} else if (state.colorIndex == 1150 && MainConfig.lastMenuId == -1) {
				// 重置定阅状态。
				app.menuCodes = new ArrayList();
			}
		}

		// Without feature N, page 1511 gets the dark background that onShow otherwise uses only
		// for non-subscribe pages.
		if (!MainConfig.deviceInfo.supportsFeatureN && state.colorIndex == 1511) {
			setBackgroundColor(0xff1a1a1a);
		}

		// onShow must run first because it creates listView and adapter, which later row updates
		// depend on.
		onShow();
		onFinish();
	}

	// ## 显示滚动条分页提示。
	private void showPageHint() {
		// Shown only when there is a record total and no ready current record. Pages use ceiling
		// division of the 1-based position: with pageStep 21, pageSize 10 and 45 records, page =
		// 22/10 + 1 = 3 and totalPage = 4 + 1 = 5.
		if (state.columnIndex > 0 && (currentRecord == null || currentRecord != null && !currentRecord.ready)) {
			int page = (state.pageStep + 1) / pageSize + ((state.pageStep + 1) % pageSize > 0 ? 1 : 0);
			int totalPage = state.columnIndex / pageSize + (state.columnIndex % pageSize > 0 ? 1 : 0);
			if (page <= totalPage) {
				setPendingText("当前:" + page + "/" + totalPage + "页,总共:" + state.columnIndex, 0);
			}
		}
	}

	// ## 定阅状态。
	private int selectIconFor(int index) {
		// Picks the "on" image when the row's itemSelected entry is "1" and the "off" image
		// otherwise. onItemChanged compares against the "on" image id to word its prompt.
		return "1".equals(itemSelected.get(index)) ? AppUtil.getDrawableId(getContext(), "tzt_imageselecton") : AppUtil
			.getDrawableId(getContext(), "tzt_imageselectoff");
	}

	// ## 组建消息数据包。
	private byte[] buildMenuPacket(ResponsePacket protocol) {
		// Field order after the header: pageStep, three empty strings, pageFlag, title. encode
		// uses it for pages 1529 to 1553 without feature P, where state.title carries a
		// CRLF-separated key=value block.
		ByteWriter baos = ByteWriter.createBuffer();
		try {
			protocol.writeFields(baos);
			ByteWriter.writeString(baos, state.pageStep + "");
			ByteWriter.writeString(baos, "");
			ByteWriter.writeString(baos, "");
			ByteWriter.writeString(baos, "");
			ByteWriter.writeString(baos, pageFlag);
			ByteWriter.writeString(baos, state.title);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		byte[] data = baos.toByteArray();
		return data;
	}

	// ## 组建消息数据包。
	private byte[] buildPagePacket(ResponsePacket protocol) {
		// Sends the fixed values "1", "1", pageSize, "", "0" and then the title. No pageStep is
		// sent, so scrolling does not change this request.
		ByteWriter baos = ByteWriter.createBuffer();
		try {
			protocol.writeFields(baos);
			ByteWriter.writeString(baos, "1");
			ByteWriter.writeString(baos, "1");
			ByteWriter.writeString(baos, pageSize + "");
			ByteWriter.writeString(baos, "");
			ByteWriter.writeString(baos, "0");
			ByteWriter.writeString(baos, state.title);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		byte[] data = baos.toByteArray();
		return data;
	}

	// ## 处理无数据情况。
	private void handleEmptyList(ResponsePacket protocol) {
		// Replaces every list with an empty one and puts the message text in itemsB as its only
		// entry, so setItem shows the message as a single row. A failing setItem is only printed.
		state.itemsA = new ArrayList();
		state.itemsB = new ArrayList();
		state.itemsF = new ArrayList();
		state.itemsB.add(protocol.body);

		try {
			setItem(protocol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 新闻信息首页
	private boolean parseFirstPage(ResponsePacket protocol) {
		// Reply layout: a skipped field, the total record count, a skipped field, the record text,
		// an optional subtitle, then an optional account-type pair. A total of zero or less shows
		// the body, or a default message, and returns false.
		protocol.skipField();
		state.columnIndex = protocol.parseResultCode();
		if (state.columnIndex <= 0) {
			// 无资讯信息。
			if (AppUtil.isNullOrEmpty(protocol.body)) {
				protocol.body = "该资讯栏目下没有资讯信息!";
			}
			handleEmptyList(protocol);
			return false;
		}

		protocol.skipField();
		content = protocol.readString(true);
		// Splits the records into itemsA, itemsB and itemsF. rowIndex then becomes the number of
		// rows kept, which can be fewer than the lines received.
		parseTextLines(content, protocol);
		state.extraFlags = 1;
		if (state.itemsA != null)
			state.rowIndex = state.itemsA.size();

		// 设置主标题
		String recaption = protocol.readString(true);
		if (recaption != null && !recaption.equals("")) {
			// The title is redrawn only when no subtitle existed before. A later subtitle only
			// replaces the stored text.
			boolean f = AppUtil.isNullOrEmpty(FormBase.subtitle);
			FormBase.subtitle = recaption;
			if (f) {
				// 要求重绘标题 
				app.setTitle(hostView, app.toViewGroup(hostView).getStockTitle(), "", "", this);
			}
		}
		// 账户类型
		if (protocol.safeRead(protocol.buffer, protocol.offset, 4) > 0) {
			// The first BCD byte is read and dropped, and the second becomes FormBase.accountType.
			// This happens only when safeRead returns a positive value.
			protocol.readBcd(protocol.buffer, protocol.offset, 1);
			FormBase.accountType = (byte) protocol.readBcd(protocol.buffer, protocol.offset, 1);
		}
		return true;
	}

	/**
	 * The whole text reply becomes one itemsB entry with extraFlags 2, so it shows as a single
	 * row. The keyword is the text before the first CRLF: "Title\r\nBody" gives "Title", and a
	 * reply starting with CRLF leaves the keyword unchanged.
	 */
	private boolean parseSearchPage(ResponsePacket protocol) {
		protocol.skipField();
		state.columnIndex = protocol.parseResultCode();

		protocol.skipField();
		String recaption = protocol.readString(true);
		state.extraFlags = 2;

		state.itemsB = new ArrayList();
		state.itemsB.add(recaption);

		if (recaption != null && !recaption.equals("")) {
			int n = recaption.indexOf("\r\n");
			if (n > 0 && n < recaption.length()) {
				state.keyword = recaption.substring(0, n); // 存储目录标题。
			}
		}

		// 设置主标题
		recaption = protocol.readString(true);
		if (recaption != null && !recaption.equals("")) {
			FormBase.subtitle = recaption;
		}
		// 账户类型
		if (protocol.safeRead(protocol.buffer, protocol.offset, 4) > 0) {
			protocol.readBcd(protocol.buffer, protocol.offset, 1);
			FormBase.accountType = (byte) protocol.readBcd(protocol.buffer, protocol.offset, 1);
		}
		return true;
	}

	/**
	 * The first code selects the mode: 1 stays 1, 2 becomes 3, and anything else becomes 2. Only
	 * mode 1 goes on to read a total and the record text.
	 */
	private boolean parseTypedPage(ResponsePacket protocol) {
		int itemType = protocol.parseResultCode();
		if (itemType == 1) {
			state.extraFlags = 1;
		} else if (itemType == 2) {
			state.extraFlags = 3;
		} else {
			state.extraFlags = 2;
		}

		if (state.extraFlags == 1) {
			state.columnIndex = protocol.parseResultCode();
			protocol.skipField();
			content = protocol.readString(true);
			parseTextLines(content, protocol);
			if (state.itemsA != null) {
				state.rowIndex = state.itemsA.size();
			} else {
				state.rowIndex = 0;
			}
		}

		return true;
	}

	/**
	 * Three codes give extraFlags, the record total and the number of rows in this reply. The text
	 * is parsed as a table only when both counts are positive. Otherwise the reply body is shown
	 * as a message.
	 */
	private boolean parseCompactPage(ResponsePacket protocol) {
		state.extraFlags = protocol.parseResultCode();
		state.columnIndex = protocol.parseResultCode();
		state.rowIndex = protocol.parseResultCode();
		if (state.columnIndex > 0 && state.rowIndex > 0) {
			content = protocol.readString(true);
			state.cellValues = protocol.parseTable(content, state.rowIndex);
			buildCompactLists();
			if (state.itemsA != null) {
				state.rowIndex = state.itemsA.size();
			} else {
				state.rowIndex = 0;
			}
		} 
		else {
			showMessage(protocol.command, "", protocol.body, 3);
		}

		return true;
	}

	/**
	 * Same reply layout as parseCompactPage, but the table is expanded by buildItemLists, which
	 * also fills the column-menu lists.
	 */
	private boolean parseRecordPage(ResponsePacket protocol) {
		state.extraFlags = protocol.parseResultCode();
		state.columnIndex = protocol.parseResultCode();
		state.rowIndex = protocol.parseResultCode();
		if (state.columnIndex > 0 && state.rowIndex > 0) {
			content = protocol.readString(true);
			state.cellValues = protocol.parseTable(content, state.rowIndex);
			buildItemLists();
			if (state.itemsA != null) {
				state.rowIndex = state.itemsA.size();
			} else {
				state.rowIndex = 0;
			}
		} else {
			showMessage(protocol.command, "", protocol.body, 3);
		}

		return true;
	}

	// 是否定阅菜单。
	public boolean isSubscribeMenu() {
		// Decides the background, whether the account company is read in the constructor, and the
		// third argument passed to DragListView.
		return state.colorIndex == 1150 || state.colorIndex == 1151
			|| state.colorIndex == 1154 || state.colorIndex == 1155;
	}

	//是否特别的样式。
	public boolean isHighlightMenu() {
		// Rows of these pages get the grey text colour instead of the light one in onPageSelected.
		boolean b = false;
		switch (state.colorIndex) {
		case 1528:
		case 1529:
		case 1537:
		case 1542:
		case 1550:
		case 1551:
		case 1552:
		case 1553:
		case 1944:
			b = true;
			break;
		default:
			b = false;
			break;
		}
		return b;
	}

	// 处理数据-列表。
	public void buildItemLists() {
		// Rows need at least 7 cells when extraFlags is 1 and at least 6 otherwise, or indexing
		// throws. itemsF is emptied and not refilled on either path.
		if (state.cellValues != null) { //记录形式。
			state.itemsA = new ArrayList();
			state.itemsB = new ArrayList();
			state.itemsF = new ArrayList();

			if (state.extraFlags == 1) { // 栏目列表
				itemTitles = new ArrayList();
				itemSubtitles = new ArrayList();
				itemSelected = new ArrayList();
				itemTypes = new ArrayList();
				state.itemsC = new ArrayList();
				// Column menu: cell 0 is the title, 1 the column id for itemsA, 2 the name for
				// itemsB, 3 the subtitle, 4 the value for itemsC, 5 the subscription flag and 6
				// the type.
				for (int i = 0; i < state.cellValues.length; i++) {
					itemTitles.add(state.cellValues[i][0]);
					state.itemsA.add(state.cellValues[i][1]);
					state.itemsB.add(state.cellValues[i][2]);
					itemSubtitles.add(state.cellValues[i][3]);
					state.itemsC.add(state.cellValues[i][4]);
					itemSelected.add(state.cellValues[i][5]);// 定阅标志
					itemTypes.add(state.cellValues[i][6]);// 0 二级栏目
				}
			} else {
				itemTypeIds = new ArrayList();
				itemLinks = new ArrayList();
				itemIds = new ArrayList();
				itemDigests = new ArrayList();
				if (state.cellValues != null)
					for (int i = 0; i < state.cellValues.length; i++) {
						// Article row: cell 0 is the title for itemsB, 1 the type id, 2 the id or
						// text for itemsA, 3 the link kind, 4 the article id and 5 the digest.
						state.itemsB.add(state.cellValues[i][0]);
						itemTypeIds.add(state.cellValues[i][1]);
						state.itemsA.add(state.cellValues[i][2]);
						itemLinks.add(state.cellValues[i][3]);
						itemIds.add(state.cellValues[i][4]);// 文章标志。
						itemDigests.add(state.cellValues[i][5]);
					}
			}
		}
	}

	// 设置标题。
	public void updateTitle() {
		// On this path state.keyword must be non-null. A numeric prefix ending in "." is removed,
		// so "3.News" becomes "News". The page text is startPos + pageStep over the total:
		// startPos 0, pageStep 11 and 40 records give "11/40".
		if (state.colorIndex != 1021 && state.colorIndex != 1511) {
			int n = state.keyword.indexOf(".");
			// 去掉数字序号前缀
			if (n > 0 && AppUtil.isNumeric(state.keyword.substring(0, n))) {
				n++;
				state.keyword = state.keyword.substring(n, state.keyword.length());
			}
			String pageText = state.columnIndex > 0 ? (state.startPos + state.pageStep) + "/" + state.columnIndex : "";
			showNotice(state.keyword + state.titleSuffix, "", pageText);
		} else {
			showNotice(FormBase.subtitle, FormBase.title, "");
		}
	}

	// 还原上次存储的菜单信息。
	public void resolveMenuParams() {
		// 获取菜单
		state.selectedIndex = MainConfig.lastMenuId;
		// state.itemsA becomes the same list object as app.menuCodes, not a copy. A stored index
		// of -1 means no menu is selected, and the title is then chosen per page code.
		state.itemsA = app.menuCodes;

		if (state.selectedIndex == -1) {
			switch (state.colorIndex) { // 菜单序号=-1
			case 1012:
			case 1021: // 个股资料
			case 1529:
			case 1531: // 我的资讯
			case 1537:
			case 1542:
			case 1550:
			case 1551:
			case 1552:
			case 1553:
				state.title = null;
				break;
			case 1150: // 投资快递
				state.title = null;
				break;
			case 1511: // 信息地雷
			case 1528:
				state.title = "000";
				state.selectedIndex = -1;
				break;
			case 1530: // 投资教育
				state.title = menuKindSuffix;
				break;
			case 1944:
				state.title = defaultMenuCode;
				break;
			default:
				// Looks up the first pushTopics row whose first column equals the page code as
				// text and uses its second column. Without a match, the title is left as it was.
				for (int i = 0; i < AppUtil.pushTopics.length; i++) {
					if (AppUtil.pushTopics[i][0].equals(state.colorIndex + "")) {
						state.title = AppUtil.pushTopics[i][1];
						break;
					}
				}
				break;
			}
		} else {
			if (MainConfig.lastMenuId == -1 && app.menuCodes == null) {
				MainConfig.lastMenuId = state.selectedIndex;
				app.menuCodes = state.itemsA;
			}

			try {
				// The title is the stored menu code at lastMenuId. Page 1530 also gets the
				// menu-kind suffix.
				state.title = (String) app.menuCodes.get(MainConfig.lastMenuId);
				if (state.colorIndex == 1530) {
					state.title += menuKindSuffix;
				}
				state.selectedIndex = MainConfig.lastMenuId;
			} catch (Exception e) {
				// Any failure, such as a null menu list, an index out of range or a non-String
				// entry, replaces the whole table state with a new one.
				state = new TableState();
			}
		}
	}

	// 处理定阅数据。
	public void buildCompactLists() {
		// Uses cells 0, 1 and 6 only, so each row needs at least 7 cells. An empty or null table
		// leaves the lists unchanged.
		if (state.cellValues != null && state.cellValues.length > 0) { // 记录形式。
			state.itemsA = new ArrayList();
			state.itemsB = new ArrayList();
			itemDigests = new ArrayList();
			state.itemsF = new ArrayList();
			for (int i = 0; i < state.cellValues.length; i++) {
				state.itemsA.add(state.cellValues[i][0]);
				state.itemsB.add(state.cellValues[i][1]);
				itemDigests.add(state.cellValues[i][6]);
			}
		}
	}

	@Override
	public void onPageSizeChanged(int requestId, int order) {
		// requestId matches the codes passed to showMessage in handleAction, onItemChanged and
		// onDataLoaded, so each case runs after the matching prompt.
		if (order == 23) {
			switch (requestId) {
			case 1112:
				if (state.colorIndex == 1155) {
					// Favourites are cleared by saving an empty string, and the inbox through
					// clearMessageList. Both then call notifyState with this page's code.
					app.saveCustomData("");//清空收藏
					setPendingText("清空收藏夹成功", 0);
				} else if (state.colorIndex == 1154) {
					app.clearMessageList();
					setPendingText("清空收件箱成功", 0);
				}
				notifyState(this.state.colorIndex, false);
				break;
			case 1156: { // 删除当前收藏
				// The row is rebuilt as text by getRecordText, its first exact occurrence is cut
				// out of content and saved, and the table is reparsed with one fewer row. The
				// parallel lists and the adapter rows are then trimmed at startPos in the same
				// order so that every index stays aligned.
				String s = getRecordText(state.startPos);
				int n = content.indexOf(s);
				if (n >= 0) {
					content = content.substring(0, n) + content.substring(n + s.length(), content.length());
					app.saveCustomData(content);
					ResponsePacket protocol = new ResponsePacket();
					state.columnIndex--;
					state.rowIndex--;
					state.cellValues = protocol.parseTable(content, state.rowIndex);
				}

				state.itemsB.remove(state.startPos);
				itemTypeIds.remove(state.startPos);
				state.itemsA.remove(state.startPos);
				itemLinks.remove(state.startPos);
				itemIds.remove(state.startPos);
				itemDigests.remove(state.startPos);
				items.remove(state.startPos);
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
				break;
			case 1157: { // 删除当前收件
				// Same steps as deleting a favourite, but the edited text is saved as the message
				// list.
				String s = getRecordText(state.startPos);
				int n = content.indexOf(s);
				if (n >= 0) {
					content = content.substring(0, n) + content.substring(n + s.length(), content.length());
					app.saveMessageList(content, true);
					ResponsePacket protocol = new ResponsePacket();
					state.columnIndex--;
					state.rowIndex--;
					state.cellValues = protocol.parseTable(content, state.rowIndex);
				}

				state.itemsB.remove(state.startPos);
				itemTypeIds.remove(state.startPos);
				state.itemsA.remove(state.startPos);
				itemLinks.remove(state.startPos);
				itemIds.remove(state.startPos);
				itemDigests.remove(state.startPos);
				items.remove(state.startPos);
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
				break;
			case 1158:
				// Code 1158 is the message shown after a subscribe reply. Setting the items again
				// makes the toggled icon from onDataLoaded visible.
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				break;
			case 41033: {// 定阅
				// Remember which column to (un)subscribe. For command 41033, encode uses
				// buildDefaultPacket, which writes these two values.
				pendingMenuId = (String) state.itemsA.get(state.startPos);
				pendingMenuName = (String) state.itemsC.get(state.startPos);
				// The column id and name were captured just above, before the request is built,
				// because encode reads them through buildDefaultPacket.
				ResponsePacket protocol = new ResponsePacket(41033, 2, this);
				if (protocol != null) {
					protocol.ready = false;
					LinkManager.getInstance(protocol.ready).addAction(protocol);
				}
			}

				break;
			default:
				super.onPageSizeChanged(requestId, order);
				break;
			}
		} else if (order == 4) {
			switch (requestId) {
			case 1158:
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				break;
			default:
				super.onPageSizeChanged(requestId, order);
				break;
			}
		}
	}

	@Override
	public void onAbsScrollState(AbsListView view, int scrollState) {
		// Paging starts only when rows are shown. pageStep is the 1-based number of the first
		// record and startPos is the row to select after reloading.
		if (state.rowIndex > 0) {
			if (view.getFirstVisiblePosition() == 0 && firstVisibleItem == 0) { // 首页
				// When all records fit on one page, the user only sees a hint and nothing reloads.
				if (state.columnIndex <= pageSize) {
					setPendingText("第一页", 0);
				} else {
					int nCount = pageSize;
					if (state.pageStep > 1) { // 从1开始
						state.startPos = nCount - 1; // 默认页最后一个
						state.pageStep -= nCount;
						if (state.pageStep < nCount) {
							state.pageStep = 1; // 首页
						}
					} else { // 首页，转到最后一页。
						// Going up from the first page wraps to the last page. With pageSize 10
						// and 45 records, 45 % 10 = 5, so startPos = 4 and pageStep = 45 - 5 + 1 =
						// 41. From pageStep 21 the first branch gives pageStep 11 and startPos 9.
						state.startPos = state.columnIndex % nCount > 0 ? state.columnIndex % nCount - 1 : nCount - 1;
						state.pageStep = state.columnIndex - (state.columnIndex % nCount == 0 ? nCount : state.columnIndex
							% nCount) + 1;
					}

					// onVisible(false) re-resolves the menu and requests the page now given by
					// pageStep.
					reloadFlag = false;
					onVisible(false);// 重新加载
				}
			} else if (view.getLastVisiblePosition() == state.rowIndex - 1 && firstVisibleItem + visibleItemCount >= totalItemCount) { // 末尾
				if (state.columnIndex <= pageSize) {
					setPendingText("最后一页", 0);
				} else {
					int nCount = pageSize;
					state.startPos = 0;
					// Moves forward one page and wraps past the total: with 45 records, pageStep
					// 41 + 10 = 51, and 51 - 1 >= 45 resets it to 1.
					state.pageStep = nCount + state.pageStep;
					if (state.pageStep - 1 >= state.columnIndex) {
						state.pageStep = 1;
					}

					reloadFlag = false;
					onVisible(false);// 重新加载
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for onAbsScrollState, which receives only the scroll state.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void handleAction(FormItem item) {
		// Code 1112 only asks for confirmation here. The clearing itself runs in
		// onPageSizeChanged. With feature N, code 1140 opens a pad page and returns without
		// passing the action to the superclass.
		switch (item.code) {
		case 1112:
			if (state.colorIndex == 1155) {
				showMessage(item.code, "", "确认要清空收藏夹么？", 0);
			} else if (state.colorIndex == 1154) {
				showMessage(item.code, "", "确认要清空收件箱么？", 0);
			}
			break;
		default:
			if (MainConfig.deviceInfo.supportsFeatureN) {
				switch (item.code) {
				case 1140: {
					PadViewGroup page = (PadViewGroup)app.toViewGroup(hostView);
					app.openPadPage(page, item.code, "快递设置", false);
				}
					return;
				}

			}
			super.handleAction(item);
			break;
		}
	}

	@Override
	public synchronized void onItemChanged(ListItem item) {
		// startPos first takes the row's index and is then replaced by the position of the last
		// row whose index matches. Rows built in onPageSelected use their position as index, so
		// both agree.
		app.resetCache();
		state.startPos = AppUtil.parseIntOr(item.index + "");

		for (int i = 0; i < items.size(); i++) {
			if (((ListItem) items.get(i)).index == item.index) {
				state.startPos = i;
			}
		}

		// If itemsA is missing, the compact lists are rebuilt from cellValues first, so taps still
		// work after a local load.
		if (state.startPos >= 0) {
			if (state.itemsA == null) {
				buildCompactLists();
			}

			if (state.itemsA != null && state.itemsA.size() > state.startPos) {
				if (state.colorIndex == 1150) { // 定阅
					// The row action code is cleared before the prompt, so the confirmation
					// handled in onPageSizeChanged is not asked again. A row showing the "on" icon
					// is offered as an unsubscribe.
					if ("41033".equals(item.actionCode)) {
						item.actionCode = "";
						showMessage(41033, "", "确认要" + (AppUtil.getDrawableId(getContext(), "tzt_imageselecton") == item.imageRes ? "退订" : "订阅") + "“"
							+ item.text2 + "”的消息推送服务么？", 0);
						return;
					}
				} else if (state.colorIndex == 1155) {
					if ("1156".equals(item.actionCode)) {
						item.actionCode = "";
						showMessage(1156, "", "确认要删除对“" + item.text1 + "”的收藏么？", 0);
						return;
					}
				} else if (state.colorIndex == 1154) {
					if ("1157".equals(item.actionCode)) {
						item.actionCode = "";
						showMessage(1157, "", "确认要删除“" + item.text1 + "”么？", 0);
						return;
					}
				}

				//设置标题
				try {
					// pendingTitle is the row's itemsB text. A missing or non-String entry is
					// ignored.
					app.pendingTitle = (String) state.itemsB.get(state.startPos);
					if (MainConfig.deviceInfo.supportsFeatureN) {//pad
						AppUtil.setParam("PARAM_TITLE", app.pendingTitle);
					}
				} catch (Exception e) {
				}

				// 控制入栈。
				state.savedItemsD = app.menuCodes; // 当前菜单编号
				// onRefresh later puts savedItemsD back into app.menuCodes and savedItemsE into
				// app.menuTitles. Pointing app.menuCodes at this list lets the opened page resolve
				// its title through lastMenuId.
				state.savedSelected = MainConfig.lastMenuId;
				app.menuCodes = state.itemsA;
				// The detail page takes ids by row number from this copy.
				app.infoIds = new java.util.Vector(state.itemsA); // 详情页按序号取编号

				if (state.colorIndex == 1150) {
					state.savedItemsE = state.itemsC;
					// Type "0" rows are second-level columns. A "yj" column opens page 1527 with
					// its itemsC value, and other columns open page 1151. Other types open another
					// 1150 page for the chosen column id.
					boolean b = "0".equals(itemTypes.get(state.startPos));
					MainConfig.lastMenuId = state.startPos;
					String columnId = (String) state.itemsA.get(state.startPos);
					if (b) {
						if (columnId.toLowerCase().equals("yj")) {
							AppUtil.setParam("PARAM_INFOSTRING", (String) state.itemsC.get(state.startPos));
							showDialog(1527, "", true);
						} else {
							AppUtil.setParam("PARAM_ACCOUNT_COMPANY", (String) state.itemsC.get(state.startPos));
							showDialog(1151, columnId, true);
						}
					} else { // 文章
						AppUtil.setParam("PARAM_ACCOUNT_COMPANY", (String) state.itemsC.get(state.startPos));
						showDialog(state.colorIndex, columnId, true);
					}
				} else if (state.colorIndex != 1151 && state.colorIndex != 1154 && state.colorIndex != 1155) {
					String item_id = (String) state.itemsA.get(state.startPos);
					// Stores the whole reply text and the chosen id for the next page, then
					// notifies page 1210.
					if (state.colorIndex == 1013) {
						AppUtil.setParam("PARAM_STOCKDETAIL_CONTENT", content);
						AppUtil.setParam("PARAM_INFOSTRING", (String) state.itemsA.get(state.startPos));
						MainConfig.lastMenuId = state.startPos;
						notifyState(1210, true);
					} else if (state.colorIndex == 1210) {
						int nextType = 0;
						AppUtil.setParam("PARAM_STOCKDETAIL_CONTENT", content);
						AppUtil.setParam("PARAM_INFOSTRING", (String) state.itemsA.get(state.startPos));
						MainConfig.lastMenuId = state.startPos;
						// An itemsF value of "0" opens page 1211 with the row number. Otherwise
						// the id text is searched for two markers to pick page 1212 or 1213, and 0
						// is used when neither is found.
						if (((String) state.itemsF.get(state.startPos)).equals("0")) {
							AppUtil.setParam("PARAM_MENU_PAGETYPE", "1211");
							AppUtil.setParam("PARAM_INFO_SELEETED", state.startPos + "");
							showDialog(1211, state.title, true);
						} else {
							String resultString = (String) state.itemsA.get(state.startPos);
							if (resultString != null) {
								if (resultString.indexOf("sj_dealeasyown") >= 0) {
									nextType = 1212;
								} else if (resultString.indexOf("sj_dealcard") >= 0) {
									nextType = 1213;
								}
							}
						}
						notifyState(nextType, true);
					} else if (MainConfig.deviceInfo.supportsFeatureN) {
						// With feature N, pages outside this list whose id does not contain
						// "title" reopen the same page code. The others open page 1513 with the
						// row's menu code, which is now this view's itemsA.
						if (state.colorIndex != 1537 && state.colorIndex != 1542 && state.colorIndex != 1529
							&& state.colorIndex != 1550 && state.colorIndex != 1511 && state.colorIndex != 1528
							&& state.colorIndex != 1021 && state.colorIndex != 1531 && state.colorIndex != 1551
							&& state.colorIndex != 1553 && state.colorIndex != 1552 && item_id != null
							&& item_id.indexOf("title") < 0) {
							MainConfig.lastMenuId = state.startPos;
							showDialog(state.colorIndex, state.title, true);
						} else {
							AppUtil.setParam("PARAM_MENU_PAGETYPE", state.colorIndex + "");
							AppUtil.setParam("PARAM_INFO_SELEETED", state.startPos + "");
							state.title = (String) app.menuCodes.get(state.startPos);
							showDialog(1513, state.title, true);
						}
					} else {
						boolean isReadyShow;
						// Without feature N, these pages need a trade login first; if there is
						// none, page 2001 opens and the row is not followed.
						switch (state.colorIndex) {// 判断需要交易登录的页面
						case 1021:
						case 1210:
						case 1531:
							isReadyShow = MainConfig.isTradeLogged();
							if (!isReadyShow) {
								showDialog(2001, state.title, true);
								return;
							}
							break;
						default:
							break;
						}
						AppUtil.setParam("PARAM_MENU_PAGETYPE", state.colorIndex + "");
						AppUtil.setParam("PARAM_INFO_SELEETED", state.startPos + "");
						showDialog(1513, state.title, true);
					}
				} else { // 定阅文章
					// Subscribed articles, inbox and favourites: the record text is handed on, and
					// the type id picks the target. 3 shows the text with its link as the dialog
					// code, 4 opens a URL built from a system setting plus menu_id and type_id, 2
					// opens page 1153 and 1 opens page 1152.
					AppUtil.setParam("PARAM_STOCKDETAIL_CONTENT", this.getRecordText(state.startPos));
					int type_id = AppUtil.parseIntOr((String) itemTypeIds.get(state.startPos));
					if (type_id == 3) { // 文本
						showMessage(1932, app.pendingTitle, (String) state.itemsA.get(state.startPos), 3);
						if (dialogInfo != null) {
							dialogInfo.code = (String) itemLinks.get(state.startPos);
						}
					} else if (type_id == 4) { // 连接。
						AppUtil.setParam("PARAM_HTTPServer", MainConfig.getSystemSetting().getValue("tzttouzikuaidicontenturl") + "?havenotitle=1&menu_id=" + app.menuCodes.get(state.startPos) + "&type_id="
							+ itemTypeIds.get(state.startPos));

						if (MainConfig.deviceInfo.supportsFeatureN) {
							AppUtil.setParam("PARAM_TITLE", state.keyword);
							showDialog(1620, state.title, true);
						} else {
							showDialog(1620, state.title, true);
						}
					} else if (type_id == 2) {
						AppUtil.setParam("PARAM_MENU_PAGETYPE", state.colorIndex + "");
						AppUtil.setParam("PARAM_INFO_SELEETED", state.startPos + "");
						if (MainConfig.deviceInfo.supportsFeatureN) {
							AppUtil.setParam("PARAM_TITLE", state.keyword);
							showDialog(1153, state.title, true);
						} else {
							showDialog(1153, state.title, true);
						}

					} else if (type_id == 1) {
						AppUtil.setParam("PARAM_INFOSTRING", (String) state.itemsA.get(state.startPos));
						if (MainConfig.deviceInfo.supportsFeatureN) {
							AppUtil.setParam("PARAM_TITLE", state.keyword);
							showDialog(1152, state.title, true);
						} else {
							showDialog(1152, state.title, true);
						}

					}

					try {
						// The article id is added to the read history and the row is greyed at
						// once. Any failure here is ignored.
						app.addStockHistory((String) itemIds.get(state.startPos));
						if (items != null) {
							ListItem lis = (ListItem) items.get(state.startPos);
							lis.color1 = 0xff767676; // 已读
							items.set(state.startPos, lis);
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
							requestRelayout();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void onBind(Bounds bounds, String caption) {
		// A null bounds keeps the current layout.
		if (bounds != null)
			layoutMetrics = bounds;
		onHide();
	}

	@Override
	public void onError(String requestType, int result, ResponsePacket protocol) {
		// Commands 81 and 82 are the list requests of pages 1021, 1531, 1511 and 1528. Their
		// errors end loading and show the empty-column message, except when the result is -1.
		if (protocol.command != 81 && protocol.command != 82) {
			super.onError(requestType, result, protocol);
		} else {
			if (loading)
				onPageAction(false, true, 100);
			if (result != -1) {
				protocol.body = "该资讯栏目下没有资讯信息!";
				handleEmptyList(protocol);
			}
		}
	}

	// 解析文本。
	public void parseTextLines(String response, ResponsePacket packet) {
		// Records end with CRLF and fields are split on '\n'. Each record needs at least 3 fields:
		// 0 goes to itemsA, 1 is numbered into itemsB and 2 goes to itemsF. With pageStep 11, rows
		// are labelled "11.", "12." and so on.
		if (response != null) {
			int n = ResponsePacket.countChar(response, '\r');
			state.itemsA = new ArrayList();
			state.itemsB = new ArrayList();
			state.itemsF = new ArrayList();
			String[][] values = new String[n][];
			int prev = 0, next;
			for (int i = 0; i < n; i++) {
				// The count comes from '\r' characters, so every '\r' must start a CRLF, or
				// indexOf returns -1 and substring throws.
				next = response.indexOf("\r\n", prev);
				values[i] = ResponsePacket.splitFields(response.substring(prev, next), '\n');
				if (state.selectedIndex == -1 && (MainConfig.deviceInfo.maxRows == 2700)) {// 只取第1、3行
					if (i == 0 || i == 2) {
						state.itemsB.add((state.pageStep + (i == 0 ? i : 1)) + "." + values[i][1]);
						state.itemsA.add(values[i][0]);
						state.itemsF.add(values[i][2]);
					}
				} else {
					state.itemsB.add((state.pageStep + i) + "." + values[i][1]);
					state.itemsA.add(values[i][0]);
					state.itemsF.add(values[i][2]);
				}

				prev = next + 2;
			}
		}
	}

	// ## 生成请求包。
	@Override
	public byte[] encode(ResponsePacket protocol) {
		// The packet layout follows the page code. Feature P selects buildQueryPacket where there
		// is a choice. A null result is returned for codes without a network request, such as 1154
		// and 1155.
		byte[] array = null;
		switch (state.colorIndex) {
		case 1012:
		case 1530: // 投资教育
		case 1944:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				array = buildQueryPacket(protocol);
			} else {
				array = buildListPacket(protocol);
			}
			break;
		case 1013:
		case 1210:
			array = buildPagePacket(protocol);
			break;
		case 1021:// 个股资料
		case 1531:// 我的资讯
			array = buildListPacket(protocol);
			break;
		case 1150: // 投资快递
		case 1151: // 投资快递
			// Subscribe updates carry the pending column id and name; every other request on these
			// pages is a paged query.
			if (protocol.command == 41033) { // 上传定阅信息。
				array = buildDefaultPacket(protocol);
			} else {
				array = buildQueryPacket(protocol);
			}
			break;
		case 1511: // 信息地雷
		case 1528:
			array = buildDetailPacket(protocol);
			break;
		case 1529:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				// Each of these cases overwrites state.title before building. With feature P it
				// holds a bare menu id; without it, a key=value block that also carries op_type
				// and pageSize.
				state.title = "805632192";
			} else {
				state.title = "\r\nmenu_id=805632192" + "\r\n" + "op_type=1" + "\r\n" + "maxmenucount=" + pageSize + "\r\n";
			}
			array = MainConfig.deviceInfo.supportsFeatureP ? buildQueryPacket(protocol) : buildMenuPacket(protocol);
			break;
		case 1537:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				state.title = "2015";
			} else {
				state.title = "\r\nmenu_id=2015" + "\r\n" + "op_type=1" + "\r\n" + "maxmenucount=" + pageSize + "\r\n";
			}
			array = MainConfig.deviceInfo.supportsFeatureP ? buildQueryPacket(protocol) : buildMenuPacket(protocol);
			break;
		case 1542:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				state.title = "2081";
			} else {
				state.title = "\r\nmenu_id=2081" + "\r\n" + "op_type=1" + "\r\n" + "maxmenucount=" + pageSize + "\r\n";
			}
			array = MainConfig.deviceInfo.supportsFeatureP ? buildQueryPacket(protocol) : buildMenuPacket(protocol);
			break;
		case 1550:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				state.title = "2068";
			} else {
				state.title = "\r\nmenu_id=2068" + "\r\n" + "op_type=1" + "\r\n" + "maxmenucount=" + pageSize + "\r\n";
			}
			array = MainConfig.deviceInfo.supportsFeatureP ? buildQueryPacket(protocol) : buildMenuPacket(protocol);
			break;
		case 1551:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				state.title = "1010";
			} else {
				state.title = "\r\nmenu_id=1010" + "\r\n" + "op_type=1" + "\r\n" + "maxmenucount=" + pageSize + "\r\n";
			}
			array = MainConfig.deviceInfo.supportsFeatureP ? buildQueryPacket(protocol) : buildMenuPacket(protocol);
			break;
		case 1552:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				state.title = "1045";
			} else {
				state.title = "\r\nmenu_id=1045" + "\r\n" + "op_type=1" + "\r\n" + "maxmenucount=" + pageSize + "\r\n";
			}
			array = MainConfig.deviceInfo.supportsFeatureP ? buildQueryPacket(protocol) : buildMenuPacket(protocol);
			break;
		case 1553:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				state.title = "1037";
			} else {
				state.title = "\r\nmenu_id=1037" + "\r\n" + "op_type=1" + "\r\n" + "maxmenucount=" + pageSize + "\r\n";
			}
			array = MainConfig.deviceInfo.supportsFeatureP ? buildQueryPacket(protocol) : buildMenuPacket(protocol);
			break;
		default:
			array = null;
			break;
		}

		return array;
	}

	// ## 解析消息数据包。
	@Override
	public synchronized void onDataLoaded(ResponsePacket protocol) {
		// The parser follows the page code and, where there is a choice, feature P. setItem runs
		// afterwards for every case except a subscribe reply.
		switch (state.colorIndex) {
		case 1012:
		case 1530: // 投资教育
		case 1944:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				parseCompactPage(protocol);
			} else {
				parseTypedPage(protocol);
			}
			break;
		case 1013:
		case 1210:
			parseTypedPage(protocol);
			break;
		case 1021:// 个股资料
		case 1511: // 信息地雷
		case 1528:
		case 1531: // 我的资讯
			if (state.selectedIndex == -1) {
				parseFirstPage(protocol);
			} else {
				parseSearchPage(protocol);
			}
			break;
		case 1150: //投资快递
		case 1151: //投资快递
			if (protocol.command == 41033) { // 刷新订阅信息
				// The flag is toggled only when the reply succeeded and the row is a subscribable
				// type "0" column, and only the icon of the changed row is updated. Message 1158
				// then refreshes the adapter from onPageSizeChanged.
				if (protocol.result >= 0 && "0".equals(itemTypes.get(state.startPos))) {
					String s = (String) itemSelected.get(state.startPos);
					if (s.equals("0")) {
						itemSelected.set(state.startPos, "1");
					} else if (s.equals("1")) {
						itemSelected.set(state.startPos, "0");
					}
					ListItem lis = (ListItem) items.get(state.startPos) ;
					lis.imageRes =  selectIconFor(state.startPos);
					items.set(state.startPos, lis);
				}
				
				showMessage(1158, "", protocol.body, 1);
				return;
			}
			parseRecordPage(protocol);
			break;
		case 1529:
		case 1537:
		case 1542:
		case 1550:
		case 1551:
		case 1552:
		case 1553:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				parseCompactPage(protocol);
			} else {
				parseTypedPage(protocol);
			}
			// The first page of 1537 is cached locally. onVisible shows this cache while content
			// is still empty.
			if (state.colorIndex == 1537 && state.pageStep <= 1) {
				app.saveLocalData(content);
			}
			break;
		default:
			break;
		}
		setItem(protocol);
	}

	// ## 开始请求
	@Override
	public synchronized void onRefresh(boolean paramBoolean) {
		// Restores the global menu state saved by onItemChanged, so this view's menu is current
		// again before the superclass refresh.
		MainConfig.lastMenuId = state.selectedIndex;
		app.menuCodes = state.savedItemsD;
		app.menuTitles = state.savedItemsE;
		if (state.colorIndex == 1154) {
			setBackgroundColor(isSubscribeMenu() ? highlightColor : 0xff1a1a1a);
		}

		super.onRefresh(paramBoolean);
	}

	@Override
	public void onFinish() {
		// Only for feature N. An empty keyword gets a default per page code, and pages 1528 to
		// 1553 return before the title is set.
		if (MainConfig.deviceInfo.supportsFeatureN) { //平板设置主标题
			if (state.keyword == null || state.keyword.equals("")) {
				switch (state.colorIndex) {
				case 1012:
					state.keyword = AppUtil.getParamValue("PARAM_TITLE", false);
					if (state.keyword.equals(""))
						state.keyword = "资讯中心";
					break;
				case 1013:
				case 1210:
				case 1944:
					state.keyword = AppUtil.getParamValue("PARAM_TITLE", false);
					break;
				case 1021: // 个股资料
					if (state.selectedIndex == -1) {
						state.keyword = "个股资料";
					}
					break;
				case 1150: //投资快递
				case 1151: //投资快递
					state.keyword = AppUtil.getParamValue("PARAM_TITLE", true);
					if (state.keyword.equals(""))
						state.keyword = "投资快递";
					break;
				case 1154:
					state.keyword = AppUtil.getParamValue("PARAM_TITLE", true);
					if (state.keyword.equals(""))
						state.keyword = "收件箱";
					break;
				case 1155:
					state.keyword = "我的收藏";
					break;
				case 1511: // 信息地雷
					state.keyword = "信息地雷";
					break;
				case 1528:
				case 1529: 
				case 1537:
				case 1542:
				case 1550:
				case 1551:
				case 1552:
				case 1553:
					return;
				case 1530: // 投资教育
					state.keyword = AppUtil.getParamValue("PARAM_TITLE", false);
					if (state.keyword.equals(""))
						state.keyword = "投资教育";
					break;
				case 1531: // 我的资讯
					if (state.selectedIndex == -1) {
						state.keyword = "我的资讯";
					}
					break;
				default:
					break;
				}
			}
			updateTitle();
		}
	}

	@Override
	public void onPageSelected(int code) {
		// Rows are rebuilt from the lists on each call. Codes outside the subscribe set get flat
		// rows, subscribe codes with extraFlags 1 get column rows with icons, and the rest get
		// article rows.
		items = new ArrayList();
		if (code != 41035 && code != 1150 && code != 1151 && code != 1154 && code != 1155) {
			if (code == 41035) {
				onVisible(false);
				return;
			}
			if (code == 41033) { // 定阅回调，刷新定阅信息。
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				return;
			}
			// A 40130 reply with extraFlags 0 gets two-line rows with a bullet and digest. Other
			// flat lists get single-line menu rows.
			if (code == 40130 && state.extraFlags == 0) {
				int interval = app.toPixels(40); // 间隔
				int width = getContentWidth() - interval;
				for (int i = 0; state.itemsB != null && i < state.itemsB.size(); i++) {
					ListItem lis = new ListItem();
					lis.text1 = "  \u25A0  " + (String) state.itemsB.get(i);
					lis.width1 = width + interval;
					lis.textSize = app.iconNormal;
					lis.text2 = itemDigests != null && itemDigests.size() > i ? (String) itemDigests.get(i) : "";
					lis.smallTextSize = app.iconPressed;
					lis.color1 = isHighlightMenu() ? 0xff9f9f9f : 0xfff0f0f0;
					lis.backgroundColor = 0xff1a1a1a;
					lis.index = i;
					lis.code = state.colorIndex + "";
					lis.multiLine = true;
					items.add(lis);
				}
				
				showPageHint();
			} else {// 菜单
				int total = getContentWidth();
				for (int i = 0; state.itemsB != null && i < state.itemsB.size(); i++) {
					ListItem lis = new ListItem();
					lis.text1 = (String) state.itemsB.get(i);
					lis.width1 = total + 20;
					if (MainConfig.deviceInfo.supportsFeatureN) {
						lis.textSize = app.iconNormal;
						lis.height = -1;
					} else {
						lis.textSize = app.iconPressed;
						lis.height = FormBase.getBaseSize() * 2;
					}
					lis.color1 = isHighlightMenu() ? 0xff9f9f9f : 0xfff0f0f0;
					lis.backgroundColor = 0xff1a1a1a;
					lis.index = i;
					lis.code = state.colorIndex + "";
					items.add(lis);
				}
				
				showPageHint();
			}
		} else if (state.extraFlags == 1) { // 二级列表
			int interval = app.toPixels(45); // 间隔
			int items_width = app.toPixels(42);
			// Text width is the content width minus the left gap, the icon, a fixed margin and the
			// padding on both sides.
			int width = getContentWidth() - interval - items_width - app.toPixels(4 * 8) - padding * 2;
			for (int i = 0; state.itemsB != null && i < state.itemsB.size(); i++) {
				ListItem lis = new ListItem();
				boolean b = "0".equals(itemTypes.get(i));
				lis.text1 = (String) itemTitles.get(i);
				lis.width1 = interval;
				lis.text2 = (String) state.itemsB.get(i);
				lis.textSize = app.iconNormal;
				lis.text3 = (String) itemSubtitles.get(i);
				lis.width2 = width;
				lis.smallTextSize = app.iconPressed;
				String columnId = "";
				if (state.itemsA.size() > i)
					columnId = (String) state.itemsA.get(i);
				// "yj" columns get no icon. Subscribable columns show their on/off state, and the
				// others show a "more" image.
				if (!columnId.toLowerCase().equals("yj"))
					lis.imageRes = b ? selectIconFor(i) : AppUtil.getDrawableId(getContext(), "tzt_infomenulist_more");
				lis.iconWidth = items_width;
				lis.backgroundColor = highlightColor;
				lis.index = i;
				lis.code = state.colorIndex + "";
				items.add(lis);
			}
		} else { // 文章列表、收件箱、收藏
			// 已读记录
			String text = app.readStockHistory();
			// The first column of each history row is matched with itemIds to grey read articles.
			String[][] histories = new ResponsePacket().parseTable(text, ResponsePacket.countChar(text, '\r'));

			int interval = app.toPixels(40); // 间隔
			int width = getContentWidth() - interval;
			for (int i = 0; state.itemsB != null && i < state.itemsB.size(); i++) {
				ListItem lis = new ListItem();
				lis.text1 = "  \u25A0  " + (String) state.itemsB.get(i);
				lis.width1 = width;
				lis.textSize = app.iconNormal;
				lis.text2 = (String) itemDigests.get(i);
				lis.smallTextSize = app.iconPressed;
				lis.color1 = 0xff1a1a1a;
				if (histories != null) {
					for (int j = 0; j < histories.length; j++) {
						if (histories[j][0].equals((String.valueOf(itemIds.get(i))))) {
							lis.color1 = 0xff767676;//已读
							break;
						}
					}
				}

				if (code != 1155 && code != 1154) {
					// A link kind of 1 or 2 adds a media icon. Otherwise the text also takes the
					// icon's space.
					int requers = AppUtil.parseIntOr((String) itemLinks.get(i));
					if (requers == 1) { // 视频
						lis.imageRes = AppUtil.getDrawableId(getContext(), "tzt_infolistwithvedio");
					} else if (requers == 2) { // PDF
						lis.imageRes = AppUtil.getDrawableId(getContext(), "tzt_infolistwithpdf");
					} else {
						lis.width1 = width + interval;
					}
				} else {
					// Inbox and favourites rows show a delete image instead.
					lis.imageRes = AppUtil.getDrawableId(getContext(), "tzt_delbox_up");
				}
				lis.backgroundColor = highlightColor;
				lis.index = i;
				lis.code = state.colorIndex + "";
				items.add(lis);
			}
			
			showPageHint();
		}

		refreshListView();
		requestRelayout();
		// On the first inbox load opened by a push, row 0 is opened automatically, once.
		if (firstLoad) {
			firstLoad = false;
			if (code == 1154) {
				ListItem item = new ListItem();
				item.index = 0;
				onItemChanged(item);
			}
		}
	}

	@Override
	public void onVisible(boolean alive) {
		// When checkLogin returns true, nothing is loaded.
		if (app.checkLogin(state.colorIndex, alive, app.toViewGroup(hostView)))
			return;

		loading = true;
		// Must run before building the request, because the packet builders read state.title and
		// state.selectedIndex.
		resolveMenuParams();
		ResponsePacket phReq = null;
		requestFlag = "0";
		switch (state.colorIndex) {
		case 1012:
		case 1530: // 投资教育
			if (MainConfig.deviceInfo.supportsFeatureP) {
				phReq = new ResponsePacket(40130, 2, this);
			} else {
				phReq = new ResponsePacket(80, 2, this);
			}
			break;
		case 1013:
		case 1210: {
			String paramValue = AppUtil.getParamValue("PARAM_INFOSTRING", true);
			// A non-empty PARAM_INFOSTRING overrides the title, and an empty title is sent as
			// "-1".
			if (paramValue.length() > 0) {
				state.title = paramValue;
			}

			if (state.title == null || state.title.equals("")) {
				state.title = "-1";
			}

			phReq = new ResponsePacket(80, 2, this);
			break;
		}
		case 1021:// 个股资料
		case 1531: // 我的资讯
			if (state.selectedIndex == -1) {
				phReq = new ResponsePacket(81, 0, this);
			} else {
				phReq = new ResponsePacket(82, 0, this);
			}
			break;
		case 1150: //投资快递
		case 1151: //投资快递
			if (AppUtil.isNullOrEmpty(pendingMenuId)) { //定阅菜单
				phReq = new ResponsePacket(41035, 2, this);
			} else { // 提交定阅信息
				phReq = new ResponsePacket(41033, 2, this);
			}
			break;
		case 1154: // 收件箱
		case 1155: { // 我的收藏
			// Inbox and favourites are parsed from content without a network request. A first row
			// with at most one cell counts as no records and clears content.
			state.extraFlags = 0;
			ResponsePacket protocol = new ResponsePacket(state.colorIndex, 2, this);
			state.rowIndex = ResponsePacket.countChar(content, '\r');
			state.cellValues = protocol.parseTable(content, state.rowIndex);
			if (state.cellValues != null && state.cellValues.length >= 1 && state.cellValues[0].length <= 1) {
				state.cellValues = null;
				content = "";
			}

			buildItemLists();

			try {
				setItem(protocol);
			} catch (Exception e) {
			}

			if (AppUtil.isNullOrEmpty(content)) {
				setPendingText("查无记录", 0);
			}
			requestDismiss();
			return;
		}
		case 1511:// 信息地雷
		case 1528:
			phReq = new ResponsePacket(82, 0, this);
			break;
		case 1529:
		case 1537:
		case 1542:
		case 1550:
		case 1551:
		case 1552:
		case 1553:
		case 1944:
			requestFlag = "1";
			if (MainConfig.deviceInfo.supportsFeatureP) {
				phReq = new ResponsePacket(40130, 2, this);
			} else {
				phReq = new ResponsePacket(80, 2, this);
			}
			break;
		default:
			break;
		}
		// The cached 1537 list is shown only when no rows exist yet. columnIndex is set to twice
		// pageSize so that scrolling can still page, and the cells are read like buildCompactLists
		// does.
		if (state.colorIndex == 1537 && AppUtil.isNullOrEmpty(content)) {
			// 加载本地缓存。
			content = app.readLocalData();
			if (!AppUtil.isNullOrEmpty(content)) {
				if (state.itemsA == null || state.itemsA.size() <= 0) {
					state.rowIndex = ResponsePacket.countChar(content, '\r');
					state.columnIndex = pageSize * 2;
					state.extraFlags = 0;
					try {
						state.cellValues = phReq.parseTable(content, state.rowIndex);
						state.itemsA = new ArrayList();
						state.itemsB = new ArrayList();
						itemDigests = new ArrayList();
						state.itemsF = new ArrayList();
						for (int i = 0; i < state.cellValues.length; i++) {
							state.itemsA.add(state.cellValues[i][0]);
							state.itemsB.add(state.cellValues[i][1]);
							itemDigests.add(state.cellValues[i][6]);
						}

						setItem(phReq);
					} catch (Exception e) {
					}
				}
			}
		}
		// The ready flag takes the alive argument before the request is queued.
		if (phReq != null) {
			phReq.ready = alive;
			LinkManager.getInstance(phReq.ready).addAction(phReq);
		}
	}

	// ## 查询消息数据包。
	public byte[] buildQueryPacket(ResponsePacket protocol) {
		// Field order: pageStep, pageSize, title, account company, request flag.
		ByteWriter baos = ByteWriter.createBuffer();
		try {
			protocol.writeFields(baos);
			ByteWriter.writeString(baos, state.pageStep + "");
			ByteWriter.writeString(baos, pageSize + "");
			ByteWriter.writeString(baos, state.title);
			ByteWriter.writeString(baos, accountCompany);
			ByteWriter.writeString(baos, requestFlag);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		byte[] data = baos.toByteArray();
		return data;
	}

	// ## 定阅消息数据包。
	public byte[] buildDefaultPacket(ResponsePacket protocol) {
		ByteWriter baos = ByteWriter.createBuffer();
		try {
			protocol.writeFields(baos);
			ByteWriter.writeString(baos, pendingMenuId);
			ByteWriter.writeString(baos, pendingMenuName);
			// Clearing here makes the next onVisible ask for the menu (41035) again.
			pendingMenuId = "";
			pendingMenuName = "";
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		byte[] data = baos.toByteArray();
		return data;
	}

	// ## 获取一行记录的文本形式。
	public String getRecordText(int startPos) {
		// Joins the row's cells with a trailing "|" after each and ends with CRLF, so ["a","b"]
		// gives "a|b|\r\n". Deletion needs this to match the stored text exactly.
		String caption = "";
		for (int i = 0; i < state.cellValues[startPos].length; i++) {
			caption += state.cellValues[startPos][i] + "|";
		}
		caption += "\r\n";
		return caption;
	}

	// ## 列表查询消息数据包。
	public byte[] buildListPacket(ResponsePacket protocol) {
		// Field order: pageStep, "1", pageSize, FormBase.title, pageFlag, title.
		ByteWriter baos = ByteWriter.createBuffer();
		try {
			protocol.writeFields(baos);
			ByteWriter.writeString(baos, state.pageStep + "");
			ByteWriter.writeString(baos, "1");
			ByteWriter.writeString(baos, pageSize + "");
			ByteWriter.writeString(baos, FormBase.title);
			ByteWriter.writeString(baos, pageFlag);
			ByteWriter.writeString(baos, state.title);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		byte[] data = baos.toByteArray();
		return data;
	}

	// ## 详细查询消息数据包。
	public byte[] buildDetailPacket(ResponsePacket protocol) {
		// With feature N both counts are pageSize, otherwise both are 50. Page 1528 sends a fixed
		// code in place of FormBase.title, and the last field is "1" when no menu is selected.
		ByteWriter baos = ByteWriter.createBuffer();
		try {
			protocol.writeFields(baos);
			ByteWriter.writeString(baos, state.pageStep + "");
			if (MainConfig.deviceInfo.supportsFeatureN) {
				ByteWriter.writeString(baos, pageSize + "");
				ByteWriter.writeString(baos, pageSize + "");
			} else {
				ByteWriter.writeString(baos, "50");
				ByteWriter.writeString(baos, "50");
			}
			ByteWriter.writeString(baos, state.colorIndex == 1528 ? "1A0001" : FormBase.title);
			ByteWriter.writeString(baos, pageFlag);
			ByteWriter.writeString(baos, state.title);
			ByteWriter.writeString(baos, state.selectedIndex == -1 ? "1" : "0");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		byte[] data = baos.toByteArray();
		return data;
	}

	@Override
	public void onHide() {
		// Hiding reloads the data; onBind relies on this to refresh after a layout change.
		onVisible(false);// 加载数据。
	}

	// ## 初始化界面。
	@Override
	public void onShow() {
		// Rebuilds the view from scratch, so any old list and adapter are dropped.
		try {
			this.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.setOrientation(VERTICAL);
		loadFooter();
		// With footer buttons, the layout height shrinks by the title height.
		if (footerButtons != null && footerButtons.length > 0) {
			int y = MainConfig.getTitleHeight();
			layoutMetrics = new Bounds(layoutMetrics.left, layoutMetrics.top, layoutMetrics.right, layoutMetrics.bottom - y);
		}

		items = new ArrayList();
		if (items != null) {
			// The third argument is false for subscribe menus and true otherwise.
			listView = new DragListView(MainConfig.activity, this, isSubscribeMenu()?false: true);
			listView.setScrollHandler(handler);
			adapter = new QuoteListAdapter(MainConfig.activity, listView, items, state.colorIndex);
			listView.setAdapter(adapter);
			listView.setVerticalFadingEdgeEnabled(false);
			this.addView(listView);
		}

		setBackgroundColor(isSubscribeMenu() ? highlightColor : 0xff1a1a1a);
	}

	// ## 加载底部按钮栏。
	@Override
	public void loadFooter() {
		// Only the inbox and favourites have footer buttons, read from a system setting as a grid.
		String menu = "";
		switch (this.state.colorIndex) {
		case 1154: // 收件箱
			menu = "infocenternoreadbar";
			break;
		case 1155: // 我的收藏
			menu = "infocentersavedbar";
			break;
		default:
			break;
		}
		if (menu.length() > 0) {
			footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(menu));
		}
	}
}
