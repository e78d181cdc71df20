/*
 * Shows the locally kept stock list in a drag list and exchanges it with the server by download,
 * upload and merge. A button or handleAction calls a confirm method. onPageSizeChanged with dialog
 * id 23 turns the values 1 to 3, the same ids those methods pass to showMessage, into
 * pendingAction. onVisible then turns state.colorIndex plus pendingAction into one queued request.
 * encode builds the request bytes by command number and onDataLoaded handles the reply, so
 * pendingAction, syncPending, useRecent and recentOffset must be set before the request goes out.
 * MainConfig.selfStockList is the shared list that is sent, trimmed and replaced.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import java.util.Vector;

public class SelfStockView extends ContentLayout {
	/** Request chosen by the user, consumed by the next onVisible call. */
	public int pendingAction = 0;
	/**
	 * Code of the last removed row; the single-code request reads it when useRecent is set.
	 */
	public String selectedCode;
	/** Set while a sync is running; its reply asks for a download. */
	public boolean syncPending;
	/** Whether the next list request queries a single removed code. */
	public boolean useRecent;
	/**
	 * Written into the list request. Every onVisible for function 1518 resets it to 0, and a value
	 * of 0 adds one more "0" field to the packet.
	 */
	public int recentOffset  = 0;
	/** The bounds given at construction, from which each onHide takes its list area. */
	private final Bounds fullBounds;
	
	public SelfStockView(Activity activity, View parentView, int functionId, Bounds bounds) {
		super(activity, parentView, bounds, functionId,true);
		state.colorIndex = functionId;
		// Copied before onHide shrinks layoutMetrics, so repeated rebuilds never shrink the area
		// twice.
		fullBounds = new Bounds(layoutMetrics);
		setPadding(padding, 0, padding, 0);
		// Order: onHide builds the views, onFinish sets the title on supportsFeatureN devices, and
		// loadFooter loads the edit bar grid.
		onHide();
		onFinish();
		loadFooter();
	}
	
	// Asks before replacing the local list with the server's list.
	final void confirmDownload(){
		// As in the other two confirm methods, the dialog appears only when checkLogin returns
		// false. Its id 1 matches the case in onPageSizeChanged that sets up a download.
		if(!app.checkLogin(state.colorIndex, false, app.toViewGroup(hostView))) {
			showMessage(1, "", "\u786e\u5b9a\u8981\u5c06\u670d\u52a1\u5668\u81ea\u80a1\u5217\u8868\u4e0b\u8f7d\u81f3\u672c\u5730\u4e14\u8986\u76d6\u672c\u5730\u81ea\u9009\u80a1?", 0);
		}
	}
	
	// Asks before replacing the server's list with the local list.
	final void confirmUpload(){
		if(!app.checkLogin(state.colorIndex, false, app.toViewGroup(hostView))) {
			showMessage(2, "", "\u786e\u5b9a\u8981\u5c06\u672c\u5730\u81ea\u9009\u80a1\u5217\u8868\u4e0a\u4f20\u81f3\u670d\u52a1\u5668\u4e14\u8986\u76d6\u670d\u52a1\u5668\u539f\u6709\u5217\u8868?", 0);
		}
	}
	
	// Asks before syncing the list kept by this account on other clients.
	final void confirmSync(){
		if(!app.checkLogin(state.colorIndex, false, app.toViewGroup(hostView))) {
			showMessage(3, "", "\u786e\u5b9a\u8981\u5c06\u6b64\u8d26\u6237\u5728\u5176\u4ed6\u5ba2\u6237\u7aef\u4e0a\u7684\u81ea\u9009\u80a1\u8fdb\u884c\u540c\u6b65?", 0);
		}
	}
	
	/**
	 * Clears the stored stocks and the row list, then rebuilds the view so a fresh adapter shows
	 * the empty list.
	 */
	private void resetStockList(){
		app.clearSelfStocks();
		items = new ArrayList<ListItem>();
		onHide();
	}
	
	/**
	 * Builds the command 60 request. It loads the stored stocks when the shared list is empty,
	 * then writes the page start, the list size, the joined codes and fixed trailing fields.
	 */
	private byte[] buildSetRecentStockPacket(ResponsePacket Packet){
		if(AppUtil.isEmpty(MainConfig.selfStockList))
			app.loadSelfStocks();
		Vector<String> stockInfo = MainConfig.selfStockList;
		String stockList = app.joinList(stockInfo);
		byte[] sendData = null;
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			Packet.writeFields(writer);
			// Forces paging back to the first row, and state.pageStep stays 0 afterwards.
			state.pageStep=0;
			ByteWriter.writeString(writer,String.valueOf(state.pageStep));
			ByteWriter.writeString(writer, String.valueOf(MainConfig.selfStockList.size()));
			ByteWriter.writeString(writer, stockList);
			ByteWriter.writeString(writer, "1");
			ByteWriter.writeString(writer, "1");
			ByteWriter.writeString(writer, "9");
			ByteWriter.writeString(writer, "0");
			
			LogUtil.logError("stockList", stockList+"====setRecentStock()");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		sendData = writer.toByteArray();
		return sendData;
	}
	
	/**
	 * Command 89 request: the current state.pageStep followed by fixed fields.
	 */
	private byte[] buildStockQueryPacket(ResponsePacket Packet){
		byte[] sendData = null;
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			Packet.writeFields(writer);
			ByteWriter.writeString(writer,String.valueOf(state.pageStep));
			ByteWriter.writeString(writer, "1000");
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "56");
			ByteWriter.writeString(writer, "7");
			ByteWriter.writeString(writer, "1");
			ByteWriter.writeString(writer, "1");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		sendData = writer.toByteArray();
		return sendData;
	}
	
	public void reloadTitle(){
		showNotice(state.title, "", "");
	}
	
	@Override
	public void onPageSizeChanged(int orientation, int dialogId){
		// Only dialog 23 results act here, where values 1 to 3 become download, upload and sync
		// requests. Any other dialog clears pendingAction, while other values under 23 leave it
		// unchanged.
		if(dialogId == 23){
			switch(orientation){
			case 1:
				pendingAction = 1;
				onVisible(false);
				break;
			case 2:
				pendingAction = 2;
				onVisible(false);
				break;
			case 3:
				pendingAction = 3;
				// Marks the sync so its 47 reply opens the download confirmation rather than a
				// plain message.
				syncPending = true;
				onVisible(false);
				break;
			default:
				break;
			}
		}else
			pendingAction = 0;
	}
	
	@Override
	public void handleAction(FormItem sender) {
		// Form codes map to the same confirm methods as the buttons, and 1517 resets the list;
		// anything else goes to the base class.
		switch(sender.code) {
		case 1520:
			confirmDownload();
			break;
		case 1519:
			confirmUpload();
			break;
		case 1521:
			confirmSync();
			break;
		case 1517:
			resetStockList();
			break;
		default:
			super.handleAction(sender);
		}
	}
	
	@Override
	public void onItemChanged(ListItem item){
		// Ignored while a request is in flight or before any rows exist.
		if(loading || items == null) return;
		selectedCode = item.code;
		// Only the first matching code is removed; the shortened list is then saved.
		for(int i = 0 ; i < MainConfig.selfStockList.size();i++){
			if(selectedCode.equals(MainConfig.selfStockList.elementAt(i).toString())){
				MainConfig.selfStockList.removeElement(selectedCode);
				break;
			}
		}
		app.saveStockList(MainConfig.selfStockList, 25, false);
		items.remove(item);
		adapter.notifyDataSetChanged();
		// A non-empty code triggers a 47 request for that single code, with syncPending cleared so
		// the reply is not taken for a sync.
		if(!AppUtil.isNullOrEmpty(selectedCode)){
			pendingAction = 4;
			syncPending = false;
			onVisible(true);
		}
	}
	
	@Override
	public byte[] encode(ResponsePacket paramRequestPacket) {
		byte[] arrayOfByte = null;
		// Commands not listed return null.
		switch (paramRequestPacket.command) {
		case 60:
			arrayOfByte = buildSetRecentStockPacket(paramRequestPacket);
			break;
		case 41:
			arrayOfByte = buildSetUserStockPacket(paramRequestPacket);
			break;
		case 89:
			arrayOfByte = buildStockQueryPacket(paramRequestPacket);
			break;
		case 47:
			// When useRecent is set, the request covers just the removed code; otherwise it
			// carries the whole joined list with recentOffset.
			arrayOfByte = useRecent ? app.buildUserStockRequest(paramRequestPacket,selectedCode.trim(),1)
					: buildStockListPacket(paramRequestPacket);
			break;
		}
		return arrayOfByte;
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket data) {
		loading = false;
		switch(data.command){
		case 41:
			break;
		case 47:
			// During a sync, the 47 reply asks to download. If that is confirmed, a 89 request
			// follows, and its reply clears syncPending below.
			if(syncPending){
				confirmDownload();
				break;
			}
			// A single-code reply goes to app.notifyFormResult and skips the message.
			if(useRecent==true){
				loading = false;
				app.notifyFormResult(data,this);
				return;
			}
			break;
		case 60:
		case 89:
			parseStockList(data);
			// The success message is shown only for 89 outside a sync, and 60 never shows one.
			// Inside a sync, the 89 reply ends it by clearing syncPending.
			if (!syncPending) {
				if (data.command == 89)
					showMessage(data.command, "", "\u81ea\u9009\u80a1\u4e0b\u8f7d\u6210\u529f.", 3);
			} else if (data.command == 89)
				syncPending = false;
			// falls through to show the list
		default:
			// Shared display path for 60, 89 and any unlisted command.
			setItem(data);
			if(app.canSend(state.colorIndex,currentRecord)){
				onFinish();
			}
			refreshView();
			return;
		}
		// Upload and sync replies only show the server's message.
		loading = false;
		showMessage(1941, "", data.body, 1);
	}
	
	@Override
	public void onRefresh(boolean notInThread){
		// After the base refresh, the current request is sent again through onVisible.
		super.onRefresh(notInThread);
		onVisible(notInThread);
	}

	@Override
	public void onFinish(){
		// Only devices with supportsFeatureN get this title; the others draw their own title row
		// in onHide.
		if(MainConfig.deviceInfo.supportsFeatureN){
			state.title = "\u7f16\u8f91\u81ea\u9009";
			reloadTitle();
		}
	}
	
	@Override
	public void onPageSelected(int dataSource){
		// A 89 reply replaces the shared list, which is rebuilt from the rows below and then
		// saved.
		if(dataSource == 89){
			MainConfig.selfStockList = new Vector<String>();
		}
		items = new ArrayList<ListItem>();
		// Widths are 20% and 30% of getContentWidth(), e.g. 800 gives 160 and 240.
		int endWidht = getContentWidth()*2/10;
		int codeWidth = getContentWidth()*3/10;
		// Rows whose first column has no dot are skipped. For a row that has one, the text after
		// the first dot becomes text2, e.g. "A.B" gives "B". The last column, measured by row 0's
		// length, becomes the code.
		for(int i = 0; i < state.cellValues.length; i++) {
			ListItem item = new ListItem();
			String name = state.cellValues[i][0];
			if(name.indexOf(".") >= 0){
				item.text2 = name.substring(name.indexOf(".") + 1, name.length());
				item.width3 = codeWidth;
				item.code = state.cellValues[i][state.cellValues[0].length-1];
				item.text1 = item.code;
				item.width3 = codeWidth;
				item.textSize = app.mainFont;
				
				item.width5 = endWidht;
				item.height = app.getLineHeight();
				
				if(dataSource == 89){
					MainConfig.selfStockList.addElement(item.code);
				}
				items.add(item);
				
			}
			
		}
		// Saved only after every kept row has been added.
		if(dataSource == 89){
			MainConfig.getInstance().saveSelfStocks();
		}
		refreshListView();
		loadFooter();
		app.saveFeaturesTips();
	}
	
	@Override
	public void onVisible(boolean ready) {
		// loading is set before the switch and cleared by onDataLoaded. Function ids other than
		// 1001 and 1518 build no packet.
		loading = true;
		ResponsePacket packet = null;
		switch (state.colorIndex) {
		case 1001:
			packet = new ResponsePacket(89, 0, this);	
			break;
		case 1518:
			// pendingAction 0, the plain opening case, asks for command 60.
			if (pendingAction == 0) {
				packet = new ResponsePacket(60, 0, this);	
			} else if (pendingAction == 1) { // download
				packet = new ResponsePacket(89, 0, this);	
			} else if (pendingAction == 2) { // upload
				recentOffset  = 0;
				packet = new ResponsePacket(41, 0, this);
			} else if (pendingAction == 3) { // sync
				useRecent = false;
				packet = new ResponsePacket(47, 0, this);					
			} else if (pendingAction == 4) { // after removing a code
				useRecent = true;
				packet = new ResponsePacket(47, 0, this);					
			}

			// Cleared after each request, so a later onVisible falls back to command 60.
			pendingAction = 0;
			recentOffset = 0;
			break;
		}
		if(packet != null){
			// The ready flag also selects the LinkManager instance.
			packet.ready=ready;
			LinkManager.getInstance(packet.ready).addAction(packet);
		}
		
	}
	
	/**
	 * Command 41 request: a fixed "0", then the shared list as built by app.padJoin.
	 */
	public byte[] buildSetUserStockPacket(ResponsePacket Packet) {
		byte[] sendData = null;
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			Packet.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			String stockList = app.padJoin(MainConfig.selfStockList);
			ByteWriter.writeString(writer, stockList);
			
			LogUtil.logError("stockList", stockList+"====SetUserStock()");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		sendData = writer.toByteArray();
		return sendData;
	}

	/**
	 * Command 47 request when useRecent is off: two fixed fields, the joined list and
	 * recentOffset, plus an extra "0" when the offset is 0.
	 */
	public byte[] buildStockListPacket(ResponsePacket Packet){
		byte[] sendData = null;
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			Packet.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "0");
			String stockList = app.joinList(MainConfig.selfStockList);
			ByteWriter.writeString(writer, stockList);
			ByteWriter.writeString(writer, String.valueOf(recentOffset));
			if(recentOffset==0){
				ByteWriter.writeString(writer, "0");
			}
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		sendData = writer.toByteArray();
		return sendData;
	}

	/**
	 * Reads the total count, then the row count. The table is replaced only when there are rows
	 * and the table string is non-empty; otherwise the previous state.cellValues stays. Always
	 * returns true.
	 */
	protected boolean parseStockList(ResponsePacket vectorEntry) {
		state.totalCount = vectorEntry.parseResultCode();
		state.rowCount = vectorEntry.parseResultCode();
		if (state.rowCount > 0) {
			String strTemp = vectorEntry.readString(true);
			if (strTemp != null && !strTemp.equals("")) {
				state.cellValues = vectorEntry.parseTable(strTemp, state.rowCount);
			}
		}
		return true;
	}
	
	@Override
	public void onHide(){
		// Rebuilds everything from fullBounds on each call.
		removeAllViews();
		int titleHeight = 0 ;
		// Devices without supportsFeatureN get a title row and divider here. The others only lose
		// the footer height, and without footer buttons layoutMetrics keeps its previous value.
		if(!MainConfig.deviceInfo.supportsFeatureN) {
			// Phone mode reserves twice the top margin plus six paddings for the title and button
			// rows, e.g. bottom 1000, margin 60 and padding 5 give 850, from the bounds given at
			// construction.
			layoutMetrics = new Bounds(fullBounds.left, 
					fullBounds.top,
					fullBounds.right, 
					fullBounds.bottom - MainConfig.getTitleHeight() * 2 - padding*6);
			LinearLayout regionView = new LinearLayout(MainConfig.activity);
			regionView.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), MainConfig.getTitleHeight()));
			regionView.setGravity(Gravity.CENTER);
			regionView.setOrientation(LinearLayout.HORIZONTAL);
			regionView.setPadding(0, padding, 0, 0);
			
			int titleWidth = getContentWidth()-padding*2;
			titleView =createBorderedTextView("\u7f16\u8f91\u81ea\u9009", 0xFFffffff, app.mainFont, titleWidth, 3);
			titleView.setTextColor(0xFFffff00);
			titleView.setTextSize(22);
			titleView.setGravity(Gravity.CENTER);
			regionView.addView(titleView);
			addView(regionView);

			contentBar = createDivider();
			contentBar.setPadding(0, padding, 0, padding);
			if (contentBar != null) {
				addView(contentBar);
			}

		}else{
			this.setOrientation(LinearLayout.VERTICAL);
			loadFooter();
			if (footerButtons != null && footerButtons.length > 0) {
				titleHeight =MainConfig.getTitleHeight();
				layoutMetrics = new Bounds(fullBounds.left,
						fullBounds.top, fullBounds.right,
						fullBounds.bottom - titleHeight);
			}
		}
		
		// A new list view and adapter are made each time over the same items list, so rows survive
		// a rebuild.
		listView = new DragListView(MainConfig.activity, this,true);
		listView.setScrollHandler(this.handler);

		if(items == null)items = new ArrayList<ListItem>();
		adapter = new QuoteListAdapter(MainConfig.activity, listView,items, state.colorIndex);

		listView.setAdapter(adapter);
		listView.setVerticalFadingEdgeEnabled(false);
		addView(listView);
		// Hidden progress indicator shown while the list is still empty.
		if (items.size() <= 0 && !MainConfig.deviceInfo.supportsFeatureN && app.toViewGroup(hostView) != null) {
			bottomBar = createButtonRow(0xffffffff, Gravity.NO_GRAVITY);
			ProgressBar bar = new ProgressBar(MainConfig.activity);
			bar.setMinimumWidth(app.toViewGroup(hostView).progressSize);
			bar.setMinimumHeight(app.toViewGroup(hostView).progressSize);
			bottomBar.addView(bar);
			addView(bottomBar);
			bottomBar.setVisibility(View.GONE);
		}
		
		if(MainConfig.deviceInfo.supportsFeatureN){
			// Devices with supportsFeatureN show the footer bar instead of the three buttons.
			buildButtonBar(0xFF1a1a1a, 0);
		}
		// Download, upload and merge buttons.
		if (!MainConfig.deviceInfo.supportsFeatureN && MainConfig.deviceInfo.maxRows != 1501) {
			LinearLayout buttonLayout = new LinearLayout(MainConfig.activity);
			buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), MainConfig.getTitleHeight()+padding*2));
			buttonLayout.setGravity(Gravity.CENTER);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setPadding(0, padding*2, 0, 0);
			
			rightButton = new Button(MainConfig.activity);
			// The three buttons share the width minus six paddings; for example, width 600 and
			// padding 5 give 190 each. All three use this same LayoutParams.
			int buttonWidth = (getContentWidth() - padding* 6) / 3;
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			rightButton.setLayoutParams(buttonParams);
			rightButton.setGravity(Gravity.CENTER);
			rightButton.setBackgroundResource(AppUtil.getDrawableId(getContext(),"tzt_buttondownbg"));
			rightButton.setTextSize(app.mainFont+2);
			rightButton.setText("\u4e0b\u8f7d");
			rightButton.setTextColor(0xfff0f0f0);
			rightButton.setOnClickListener(new SelfStockDownloadListener(this));
			
			leftButton = new Button(MainConfig.activity);
			leftButton.setLayoutParams(buttonParams);
			leftButton.setGravity(Gravity.CENTER);
			leftButton.setBackgroundResource(AppUtil.getDrawableId(getContext(),"tzt_buttondownbg"));
			leftButton.setTextSize(app.mainFont+2);
			leftButton.setText("\u4e0a\u4f20");
			leftButton.setTextColor(0xfff0f0f0);
			leftButton.setOnClickListener(new SelfStockUploadListener(this));
			
			Button syncButton = new Button(MainConfig.activity);
			syncButton.setLayoutParams(buttonParams);
			syncButton.setGravity(Gravity.CENTER);
			syncButton.setBackgroundResource(AppUtil.getDrawableId(getContext(),"tzt_buttondownbg"));
			syncButton.setTextSize(app.mainFont+2);
			syncButton.setText("\u5408\u5e76");
			syncButton.setTextColor(0xfff0f0f0);
			syncButton.setOnClickListener(new SelfStockMergeListener(this));

			LinearLayout divider = createDivider();
			divider.setPadding(0, padding, 0, padding);
			if (divider != null) {
				addView(divider);
			}
			
			// Left to right: download, upload, merge.
			buttonLayout.addView(rightButton);
			buttonLayout.addView(leftButton);
			buttonLayout.addView(syncButton);
			addView(buttonLayout);
		}
	}
	
    @Override
    public void loadFooter(){
        // The edit bar grid comes from the editselfstockbar setting whatever the function id.
        String pascDlgBar = "";
        
        pascDlgBar = MainConfig.getSystemSetting().getValue("editselfstockbar");
        
        footerButtons = AppUtil.parseGrid(pascDlgBar);
    }
	
}
