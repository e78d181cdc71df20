/*
 * Shows two paged software lists, chosen by state.colorIndex 1285 or 1286, each with its own list
 * view, adapter and item list. handleAction switches between them. onVisible queues a request
 * whose body encode builds from mode and pageNumber. onDataLoaded parses the reply into
 * state.cellValues and column indexes, onPageSelected turns those rows into ListItems, and onHide
 * binds them to the matching adapter.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.tool.QuoteListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 绿色软件列表页
 */
public class SoftListPage extends ContentLayout {
	/**
	 * Item list for the 1286 list; the 1285 list uses items.
	 */
	private List items2 = null;
	private QuoteListAdapter adapter2 = null;
	
	/**
	 * 0 while the 1285 list is active and 1 for 1286; sent as the first field of each request.
	 */
	private int mode = 0;
	private DragListView listView2 = null;
	
	/**
	 * Column positions inside each result row; onDataLoaded overwrites them from configuration.
	 */
	private int iconIndex = 6, urlIndex = 7;
	private int detailsIndex = 5, summaryIndex = 4;
	private int developerIndex = 3, softnameIndex = 2;
	private int idIndex = 1;

	public SoftListPage(Activity context, View hostView, int pageId, Bounds layoutMetrics) {
		super(context, hostView, layoutMetrics, pageId, false);
		state.colorIndex = pageId;
		state.pageNumber = 1;
		onFinish();
	}
	private DragListView createListView() {
		final DragListView listView = new DragListView(MainConfig.activity, this, true);
		listView.setScrollHandler(handler);
		listView.setOnItemClickListener(new SoftItemClickListener(this));
		listView.setOnScrollListener(new ScrollLoadListener(this));
		listView.setVerticalFadingEdgeEnabled(false);
		return listView;
	}
	@Override
	public void handleAction(FormItem action) {
		switch (action.code) {
		case 1285 :
			state.colorIndex = action.code;
			// Choosing the list already shown only sets colorIndex. Otherwise the page is cleared.
			// If the target list has no rows, a new query starts from page 1; if it has rows, its
			// view is added back.
			if (mode == 0) {
				break;
			}
			removeAllViews();
			mode = 0;
			if (adapter == null || adapter.getCount() == 0) { // 列表为空，重新查询
				state.pageNumber = 1;
				onVisible(false);
			}
			else {
				addView(listView);
				refreshView();
			}
			break;
		case 1286 :
			state.colorIndex = action.code;
			if (mode == 1) {
				break;
			}
			removeAllViews();
			mode = 1;
			if (adapter2 == null || adapter2.getCount() == 0) { // 列表为空，重新查询
				state.pageNumber = 1;
				onVisible(false);
			}
			else {
				addView(listView2);
				refreshView();
			}
			break;
		default :
			super.handleAction(action);
			break;
		}
	}
	@Override
	public byte[] encode(ResponsePacket response) {
		ByteWriter packet = ByteWriter.createBuffer();
		try {
			response.writeFields(packet);
			// After the response's own fields come mode, the current pageNumber, then the fixed
			// values "10" and "2".
			ByteWriter.writeString(packet, mode + "");
			ByteWriter.writeString(packet, state.pageNumber + "");
			ByteWriter.writeString(packet, "10");
			ByteWriter.writeString(packet, "2");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return packet.toByteArray();
	}
	@Override
	public synchronized void onDataLoaded(ResponsePacket data) { // 处理查询结果
		// A pageNumber of 0 is changed to 1, the value onPageSelected treats as the first page.
		if (state.pageNumber == 0) {
			state.pageNumber = 1;
		}
		// The result code is stored as the row total for the list that asked; ScrollLoadListener
		// compares against it.
		switch (state.colorIndex) {
		case 1285 :
			state.totalCount = data.parseResultCode();
			break;
		case 1286 :
			state.totalCount2 = data.parseResultCode();
		default :
			break;
		}
		String dataString = data.readString(true);
		if (dataString == null) {
			state.cellValues = null;
		}
		else {
			// Rows are counted by newline characters (code 10) and then parsed into a table.
			int itemCount = ResponsePacket.countChar(dataString, 10);
			state.cellValues = data.parseTable(dataString, itemCount);
			// 读取索引配置
			try {
				// Indexes are read from configuration keyed by the reply's tag. If any lookup
				// throws, all seven reset to id 0, name 1, developer 2, summary 3, details 4, icon
				// 5, url 6.
				iconIndex = AppUtil.parseIntOr(MainConfig.getConfigValue(data.tag, "index_icon"));
				urlIndex = AppUtil.parseIntOr(MainConfig.getConfigValue(data.tag, "index_url"));
				detailsIndex = AppUtil.parseIntOr(MainConfig.getConfigValue(data.tag, "index_details"));
				summaryIndex = AppUtil.parseIntOr(MainConfig.getConfigValue(data.tag, "index_summary"));
				developerIndex = AppUtil.parseIntOr(MainConfig.getConfigValue(data.tag, "index_developer"));
				softnameIndex = AppUtil.parseIntOr(MainConfig.getConfigValue(data.tag, "index_softname"));
				idIndex = AppUtil.parseIntOr(MainConfig.getConfigValue(data.tag, "index_id"));
			} catch (Exception e) {
				iconIndex = 5;
				urlIndex = 6;
				detailsIndex = 4;
				summaryIndex = 3;
				developerIndex = 2;
				softnameIndex = 1;
				idIndex = 0;
			}
		}
		setItem(data);
		// onFinish, which shows the notice title, runs only when app.canSend allows it for this
		// list and record.
		if (app.canSend(state.colorIndex, currentRecord)) {
			onFinish();
		}
		refreshView();
	}
	@Override
	public void onFinish() {
		showNotice("\u7eff\u8272\u8f6f\u4ef6", "", "");
	}
	@Override
	public void onPageSelected(int index) {
		// Page 1 starts a new list for the active type and drops earlier rows; later pages add to
		// the existing list.
		if (state.pageNumber == 1) { // 第一页，清空原有数据
			switch (state.colorIndex) {
			case 1285:
				items = new ArrayList<>();
				break;
			case 1286:
				items2 = new ArrayList<>();
				break;
			default :
				break;
			}
		}
		if ((state.colorIndex == 1285 || state.colorIndex == 1286)
				&& state.cellValues != null) { // 新增数据
			 // 计算列宽
			int width = getContentWidth();
			int unit = width / 3;
	    	// Each result row becomes a ListItem through the configured column indexes. A row
	    	// shorter than the largest index throws.
	    	for (int i = 0; state.cellValues != null && i < state.cellValues.length; i++) {
				ListItem cell = new ListItem();
				cell.text1 = state.cellValues[i][softnameIndex];
	    		cell.developer = state.cellValues[i][developerIndex];
	    		cell.text3 = state.cellValues[i][summaryIndex];
	    		cell.details = state.cellValues[i][detailsIndex];
	    		cell.text5 = state.cellValues[i][iconIndex];
	    		cell.url = state.cellValues[i][urlIndex];
				cell.backgroundColor = -986896;
				cell.color1 = -986896;
				cell.textSize = app.mainFont;
				switch (state.colorIndex) {
				case 1285 :
					items.add(cell);
					break;
				case 1286 :
					items2.add(cell);
					break;
				default :
					break;
				}
			}
		}
		// onHide then binds the updated list to its adapter.
		onHide();
		requestRelayout();
	}
	@Override
	public void onVisible(boolean first) {
		// The request's fields come from encode. first is used both as the packet's ready flag and
		// as the argument to LinkManager.getInstance.
		ResponsePacket updatePacket = new ResponsePacket(10124, 0, this);
		updatePacket.ready = first;
		LinkManager.getInstance(first).addAction(updatePacket);
	}
	@Override
	public void onHide() {
		// Creates the list view, item list and adapter for the active type if they don't exist
		// yet, and adds the view back when it is detached. Other colorIndex values only refresh.
		switch (state.colorIndex) {
		case 1285 :
			if (listView == null) {
				listView = createListView();
			}
			if (listView.getParent() == null) {
				addView(listView);
			}
			if (items == null) {
				items = new ArrayList<>();
			}
			if (adapter == null) {
				adapter = new QuoteListAdapter(MainConfig.activity, listView, items, state.colorIndex);
				listView.setAdapter(adapter);
			}
			else {
				// Needed because onPageSelected replaces the list object on page 1, so an existing
				// adapter must be given the new list.
				adapter.setItems(items); // 填充列表
			}
			refreshListView();
			break;
		case 1286 :
			if (listView2 == null) {
				listView2 = createListView();
			}
			if (listView2.getParent() == null) {
				addView(listView2);
			}
			if (items2 == null) {
				items2 = new ArrayList<>();
			}
			if (adapter2 == null) {
				adapter2 = new QuoteListAdapter(MainConfig.activity, listView2, items2, state.colorIndex);
				listView2.setAdapter(adapter2);
			}
			else {
				adapter2.setItems(items2); // 填充列表
			}
			refreshListView();
			break;
		default :
			break;
		}
		refreshView();
	}
}
