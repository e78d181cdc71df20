/*
 * Shows a page of menu entries as a drag list and acts on the one the user picks. doWork reads a
 * grid config string and loadGridConfig turns it into MenuItemInfo entries in items3. The string
 * comes from a parameter on page 1115 and from a system setting chosen by page id elsewhere.
 * onHide rebuilds the view tree and binds those entries through buildAdapterItems. A touch, key or
 * item change reaches openItem, which handles some codes here and passes the rest to notifyState;
 * on page 1000, status 1048 instead queues command 10116, which encode builds and onDataLoaded
 * hands to parseReply.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.tool.QuoteListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GridForm extends ContentLayout{
	
	/**
	 * state.colorIndex keeps the page id; gridNameFor, onFinish, onRefresh and notifyState all
	 * branch on it.
	 */
	public GridForm(Activity context , View hostView , int pageId , Bounds r){
		super(context , hostView , r , pageId , false);
		state.colorIndex = pageId;
		// Product 1600 shows these pages as a text list.
		if(MainConfig.deviceInfo.maxRows == 1600){
			state.useImageGrid = false;
		}else{
			state.useImageGrid = true;
		}
	}

	/**
	 * An empty grid string returns before the clear, so the previous entries stay. Rows with fewer
	 * than two fields or an empty name are skipped, and an empty code becomes "0", which openItem
	 * treats as no action.
	 */
	public void loadGridConfig(String gridName) {
		
		if(AppUtil.isNullOrEmpty(gridName)) return;
		
	    if(items3 == null) items3 = new LinkedList(); 
	    items3.clear();
	     
		String[][] items = AppUtil.parseGrid(gridName);			
		int size = items.length;
		if (size <= 0) { return; }

		for (int i = 0; i < size; i++) {
			
			int gridlength = items[i].length;			
			if(gridlength < 2) continue;
			String name = items[i][0]; 		
			if(AppUtil.isNullOrEmpty(name)) continue;
			
			MenuItemInfo data = new MenuItemInfo(this); 			
			data.name = name; 
					
			String code = items[i][1];
			data.code = AppUtil.isNullOrEmpty(code) ? "0" : code;  
			// url is read from rows of three or more fields and iconName only from 4-field rows.
			if (gridlength >= 3) { 
				data.url = AppUtil.isNullOrEmpty(items[i][2]) ? "" : items[i][2]; 
			}
			if (gridlength == 4) { 						
				data.iconName = AppUtil.isNullOrEmpty(items[i][3]) ? "0" : items[i][3];
			}					
			items3.add(data);
		}
	}

	/**
	 * Adds one row per items3 entry in the same order, blank for a null entry, so adapter
	 * positions match the items3 indexes openItem uses. A numeric code such as "2101" loads
	 * drawable "tzt_2101"; an empty or non-numeric code gets imageRes 0 and code "".
	 */
	private List buildAdapterItems() {

		List list = new ArrayList();

		list.clear();
		for (int i = 0; i < items3.size(); i++) {
			
			ListItem gridValue = new ListItem();
			
			MenuItemInfo data = (MenuItemInfo) items3.get(i);
			if(data != null)
			{
				String title = data.name;
				
				if (AppUtil.isNullOrEmpty(title)) {
					gridValue.text1 = "";
				} else {
					gridValue.text1 = title; 
				}

				String code = data.code;
				
				if (AppUtil.isNullOrEmpty(code) || !AppUtil.isNumeric(code)) {
					gridValue.imageRes = 0;
					gridValue.code = "";
				} else {					 
					if(AppUtil.isNumeric(code))
					{
						gridValue.imageRes = AppUtil.getDrawableId(getContext(), "tzt_" + code);
						gridValue.code = code;
					}		
				}
			}
			list.add(gridValue);
		}

		return list;
	}
		
	/**
	 * Out-of-range positions and codes "0" or empty do nothing. Cases that return act only here: a
	 * logout message, a view refresh, or handing the configured phone to the host. The rest clear
	 * the info parameter, set the title and call notifyState with the possibly remapped code.
	 */
	void openItem(int position){
		if(items3 == null || items3.size() <= 0 || position < 0 || position >= items3.size()) return; 
		
		String code = ((MenuItemInfo)items3.get(position)).code;

		if(code.equals("0") || AppUtil.isNullOrEmpty(code)) return;

		int lastCode = AppUtil.parseIntOr(code);
		app.setLastResultCode(lastCode);
		// refresh starts from autoRefresh; codes 1018 and 1019 force it to true.
		boolean refresh = autoRefresh;
		switch(lastCode){
		case 2101:
		case 2102:
		case 3011:
			//保存参数代码为空
			AppUtil.setParam("PARAM_STOCKCODE", "");
			FormBase.subtitle = "";
			break;
		case 2128:
			MainConfig.isTradeLoggedIn = false;
			if(MainConfig.deviceInfo.maxRows == 1600)
				MainConfig.isCreditLoggedIn = false;
			showMessage(2128, "", "交易账号已登出", 3);
			return;
		case 4043:
			app.clearCreditSession();
			showMessage(4043, "", "融资融券账号已登出", 3);
			return;
		case 1515:
			app.logout(MainConfig.activity);
			// 1515 logs the phone out and then navigates as 2001.
			lastCode = 2001;
			break;
		case 2103:
		case 2104:
			AppUtil.setParam("PARAM_STOCKCODE", "");
			break;
		case 2500:
		case 2600:
			AppUtil.setParam("PARAM_STOCKCODE", "");
			FormBase.subtitle = "";
			break;
		case 1105:
			refreshView();
			return;
		case 1018:
		case 1019: 
			refresh = true;
			break;
		case 1549:
			String customerPhone = getResources().getString(com.calbeza.R.string.tzt_CompanyInfo_Phone);
			if (!customerPhone.equals("")) {
				app.toViewGroup(hostView).handlePhoneUrl(customerPhone); 
			}
			return;
		}
		AppUtil.setParam("PARAM_INFOSTRING", "");
		// Code 1000 leaves PARAM_TITLE as it was; 1105 has already returned above.
		if(lastCode != 1000 && lastCode != 1105)
			AppUtil.setParam("PARAM_TITLE", ((MenuItemInfo)items3.get(position)).name);
		// On product 2700, loadCounter becomes 1609 when logged in and 1000 otherwise.
		if(MainConfig.deviceInfo.maxRows == 2700)
			AppUtil.loadCounter = MainConfig.isLoggedIn ? 1609 : 1000;
		notifyState(lastCode, refresh);
	}

	/**
	 * Defaults to "gridindex". Page 1115 gets "" because doWork reads its entries from a
	 * parameter instead.
	 */
	private String gridNameFor(int pageId){
		String name = "gridindex";
		switch(pageId){
		case 1006:
			name = "gridsetting";
			break;
		case 1115:
			name = "";
			break;
		case 1522:
			name = "gridhq";
			break;
		case 2101:
			name = "gridtrade";
			break;
		case 2102:
			name = "gridtrademore";
			break;
		case 2118:
			name = "gridtradestock";
			break;
		case 2129:
			name = "gridtransfer";
			break;
		case 2134:
			name = "gridtradeyzzzdfcg";
			break;
		case 2500:
			name = "gridtradefund";
			break;
		case 2600:
			name = "gridtradefundin";
			break;
		case 3011:
			name = "gridtradesanban";
			break;
		case 3515:
			name = "gridtradebjhg";
			break;
		case 4000:
			name = "gridninerzrq";
			break;
		case 4019:
			name = "gridrzrqyzzz";
			break;
		case 4045:
			name = "gridninerzrqwt";
			break;
		case 4046:
			name = "gridninerzrqquery";
			break;
		case 4047:
			name = "gridninerzrqquerymore";
			break;
		case 4048:
			name = "gridninerzrqother";
			break;
		case 4101:
			name = "gridtradexjlc";
			break;
		case 4151:
			name = "gridtradezjlc";
			break;
		case 4251:
			name = "gridtradeetf";
			break;
		}
		return(name);
	}
	
	DragListView gridView;
	private LinearLayout container;
	private boolean autoRefresh = true;
	/**
	 * Row last selected, or -1 for none; TouchListener and onItemChanged write it and bindAdapter
	 * restores it.
	 */
	int selectedIndex = -1;

	LinkedList items3 = new LinkedList();
	
	private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
	private AdapterView.OnItemSelectedListener selectionListener = new SelectionListener(this);
	private View.OnTouchListener touchListener = new TouchListener(this); 
	private AdapterView.OnItemClickListener clickListener = new ListItemClickListener(this);

	/**
	 * Builds a fresh adapter from items3 on each call and restores selectedIndex, so the chosen
	 * row survives a rebuild.
	 */
	private void bindAdapter(int rowType){
		QuoteListAdapter adapter = new QuoteListAdapter(MainConfig.activity, gridView, buildAdapterItems(), state.colorIndex); 
		gridView.setAdapter(adapter);
		gridView.setSelection(selectedIndex);
	}

	public void refreshTitle(){
		showNotice(state.title, "", "");
	}
	
	/**
	 * On page 1000, status 1048 goes out as command 10116 through LinkManager instead of reaching
	 * the base handler.
	 */
	@Override
	public void notifyState(int status, boolean needsRefresh){
		if(state.colorIndex == 1000 && status == 1048){
			LinkManager.getInstance(false).addAction(
					new ResponsePacket(
							10116, 0,
							this));
		}else
			super.notifyState(status, needsRefresh);
	}

	@Override
	public void onPageSizeChanged(int packetId, int event){
		// For packets 2128 and 4043, events 4 and 0x17 both return to page 1000; only 0x17
		// forwards packet 1939 to the host view group's key handler.
		switch(event){
		case 4:
			if(packetId != 1939 && (packetId == 2128 || packetId == 4043)){
				notifyState(1000, false);
			}
			break;
		case 0x17:
			if(packetId == 1939){
				ViewGroupBase page = app.toViewGroup(hostView);
				if(page != null) page.handleKeyCommand(packetId, event);
			}else if(packetId == 2128 || packetId == 4043){
				notifyState(1000, false);
			}
			break;
		}
	}
	
	@Override
	public void onItemChanged(ListItem item){
		selectedIndex = gridView.targetPosition;
		openItem(selectedIndex);
	}

	@Override
	public boolean onKeyBack(int keyCode){
		boolean handled = true;
		// Back returns false after asking the host to confirm exit on page 1000, or going back
		// elsewhere; every other key returns true.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(state.colorIndex == 1000){ // 首页选项
				ViewGroupBase page = app.toViewGroup(hostView);
				if(page != null) page.confirmExit();
			}else goBack();
			handled = false;
			break;
        // With no break, this case runs on into default, so the item is opened and then onFinish
        // and refreshView run.
        case KeyEvent.KEYCODE_DPAD_CENTER:
			openItem(selectedIndex);
		default:
			onFinish();
			refreshView();
			break;
		}
		return(handled);
	}

	@Override
	public byte[] encode(ResponsePacket cp) throws IOException{
		byte[] data = null;
		if(10116 == cp.command){
			data = buildRequestWith(cp, "1003"); 
		}
		return(data);
	}

	public byte[] buildRequestWith(ResponsePacket cp, String flag) throws IOException{
		byte[] stream = null;
		ByteWriter writer = ByteWriter.createBuffer();
		cp.writeFields(writer);
		ByteWriter.writeString(writer, flag);
		stream = writer.toByteArray();
		return(stream);
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket cp){     
		if(10116 == cp.command)
			parseReply(cp);
	}	
	
	@Override
	public void onRefresh(boolean force){
		switch(state.colorIndex){
		case 2101:
		case 2102:
		case 2129:
		case 2134:
		case 2145:
		case 2500:
		case 3011:
		case 4000:
		case 4045:
		case 4046:
		case 4047:
		case 4048:
		case 4101:
			AppUtil.setParam("PARAM_DATE_BEGIN", "");
			AppUtil.setParam("PARAM_DATE_END", "");
			break;
		}
	}
	
	@Override
	public void onFinish(){
		// 默认显示的标题
		if(MainConfig.deviceInfo.supportsFeatureA){
			if(AppUtil.isNullOrEmpty(state.title) ){
				switch(state.colorIndex){
				case 1000:
					state.title = app.defaultTitle;
					break;
				case 1006:
					if(MainConfig.deviceInfo.maxRows == 2501){
						state.title = "系统设置";
					}else if(MainConfig.deviceInfo.maxRows == 1600){
						state.title = "系统功能";
					}else{
						state.title = "服务中心"; 
					}
					break;
				case 1008:
					if(MainConfig.deviceInfo.maxRows == 1600){
						state.title = "系统功能";
					}else{
						state.title = "大盘指数";
					}
					break;
				case 1115:
					state.title = "选择股票";
					break;
				case 1522:
					state.title = "综合排名";
					break;
				case 2101:
					state.title = "委托交易";
					break;
				case 2102:
					state.title = "委托交易";
					break;
				case 2117:
					state.title = "修改密码";
					break;
				case 2118:
					state.title = "股票交易";
					break;
				case 2129:
					state.title = "银证转帐";
					break;
				case 2134:
					if(MainConfig.deviceInfo.maxRows == 1600){
						state.title = "财富平台";
					}else{
						state.title = "多方存管";
					}
					break;
				case 2145:
					state.title = "资金归集";
					break;
				case 2500:
					if(MainConfig.deviceInfo.maxRows == 1600){
						state.title = "基金申赎";
					}else
						state.title = "基金交易";
					break;
				case 2600:
					state.title = "场内基金";
					break;
				case 3011:
					state.title = "三板交易";
					break;
				case 3515:  
					state.title = "报价回购";
					break;
				case 4000:
					state.title = "融资融券";
					break;
				case 4019:
					state.title = "银证转账";
					break;
				case 4045:
					state.title = "委托";
					break;
				case 4046:
				case 4047:
					state.title = "查询";
					break;
				case 4048:
					state.title = "其他";
					break;
				case 4101:
					state.title = "现金宝";
					break;
				case 4151:
					state.title = "紫金理财";
					break;
				case 4201:
					state.title = "三板交易"; 
					break;
				case 4251:
					state.title = "ETF网下";
					break;
				default: 
					break;
				}
				
			}
			refreshTitle();
		}
	}

	@Override
	public void onVisible(boolean firstTime){
		int pageId = state.colorIndex;
		retryLoad(); 
		onHide();
		if(app.dutyShownCount > 0 || MainConfig.deviceInfo.maxRows == 1600){
			if(app.loginRequired && ((MainConfig.deviceInfo.supportsFeatureP && app.dutyAccepted) || !MainConfig.deviceInfo.supportsFeatureP))
				if(!MainConfig.isLoggedIn && !firstTime) app.handleLoginRequired((ContentPage)this);
		}else{
			app.dutyShownCount++;
			showMessage(1941, "免责条款", app.getPageUrl("tzt_duty.html"), 3);
		}
		app.checkPushTitle((ContentPage)this);
	}
	
	/**
	 * Returns false for an empty reply or one with fewer than four '|' fields, which guarantees
	 * each indexOf below finds a separator. "x|T|D|" gives title "T" and details "D".
	 */
	public boolean parseReply(ResponsePacket cp) {
		boolean ok = true;
		String result = cp.readString(true);
		if(result == null || result.length() == 0) 
			ok = false;
		else if(result.split("\\|", -1).length < 4)
			ok = false;
		else{
			// skip the first '|' field, then read title and details
			result = result.substring(result.indexOf('|') + 1);
			String title = result.substring(0, result.indexOf('|'));
			result = result.substring(result.indexOf('|') + 1);			
			String details = result.substring(0, result.indexOf('|')); 
			showMessage(state.colorIndex, title, details, 3);
		}
		return ok;
	}

	@Override
	public void doWork(){
		String gridName = "";
		String defName = gridNameFor(state.colorIndex);		
		if(AppUtil.isNullOrEmpty(gridName)){
			String config = "";
			if(state.colorIndex == 1115) config = AppUtil.getParamValue("PARAM_MatchingMultiple", false);
			else config = MainConfig.getSystemSetting().getValue(defName);
			
			if(state.colorIndex == 1006 && app.showLog){
				config += "日志,1525,0,0|";
			}
			
			loadGridConfig(config); 
			
		}
	}

	@Override
	public void onHide(){
		 
		removeAllViews();

		container = new LinearLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), getContentHeight()));
		container.setOrientation(LinearLayout.VERTICAL);
		
		gridView = new DragListView(getContext(), this, true);  
		gridView.setScrollHandler(handler); 
		gridView.setCacheColorHint(Color.parseColor("#FF1D1D1D"));
		int rowType = AppUtil.getLayoutId(getContext(), "tzt_gridlistitem");
		if(items3 != null && items3.size() > 0)
		bindAdapter(rowType);
		container.addView(gridView);

		addView(container);
	}

}
