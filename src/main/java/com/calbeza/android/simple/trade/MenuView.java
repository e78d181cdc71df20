/*
 * Builds a tree menu from a table in state.cellValues, whose rows are read as id in column 0,
 * parent id in column 1, caption in column 2 and action code in column 3. onVisible picks the menu
 * source by state.colorIndex: a setting expanded by getConfigString, the cached menu text, or a
 * 20190 request whose reply onLoginData caches and parses. loadMenuData parses the table and sets
 * checkedFlags, one per row, and onPageSelected turns the flagged rows into list items. A tap goes
 * through onItemChanged, to setItem on the phone or to onDataLoaded(ListItem) when
 * supportsFeatureN is set. Rows with children expand or collapse; leaf rows set shared AppUtil
 * params and open a page through notifyState, handleMenuAction or openGroupAction.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.tool.QuoteListAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class MenuView extends ContentLayout{
	/**
	 * One flag per row of state.cellValues; onPageSelected lists only flagged rows. loadMenuData
	 * and onBind recreate it at the current table length.
	 */
	private boolean[] checkedFlags;
	/**
	 * Cleared by the constructor when PARAM_HQMENUParentID holds a parent id.
	 */
	public boolean showAll = true;
	/**
	 * Column count passed to parseTable. Zero or less makes loadMenuData count it from the data,
	 * and getConfigString resets it to 0.
	 */
	private int columnCount;
	/**
	 * Ids that decide which rows loadMenuData flags. When null, the phone flags every top-level
	 * row and feature N flags every row.
	 */
	private String[] parentIds;
	/**
	 * Id of the selected row; onPageSelected draws that row in AppUtil.colorNeutral.
	 */
	public String currentMenuId;

	public MenuView(Activity activity, View view, int pageId, Bounds layoutSetting) {
		super(activity, view, layoutSetting, pageId, true);
		state.colorIndex = pageId;
		currentMenuId ="";
		// With feature N, a parent id stored in PARAM_HQMENUParentID limits this menu to that
		// node's children. onDataLoaded(ListItem) stores that id before it reopens this page.
		if(MainConfig.deviceInfo.supportsFeatureN){
			String menuId = AppUtil.getParamValue("PARAM_HQMENUParentID", true);
			if(!AppUtil.isNullOrEmpty(menuId)){
				parentIds = new String[] { menuId };
				showAll = false;
			}
		}
		if(MainConfig.deviceInfo.maxRows == 1600 && (state.colorIndex == 1200 || state.colorIndex == 1206)){
			AppUtil.getParamValue("PARAM_TITLE", true);
		}
		// onHide builds the list view and adapter, and onFinish sets the title.
		this.onHide();
		onFinish();
	}

	private void openAction(String keyId, String parentId, ListItem item){
		int openId = -1;
		// Top-level ids "1" and "2" map straight to pages 1516 and 1009. The same pairs are used
		// in openGroupAction and onBind.
		if(parentId.equals("0")){
			if(keyId.equals("1")){
				notifyState(1516, true);
				return;
			}else if(keyId.equals("2")){
				notifyState(1009, true);
				return;
			}
		}
		// Column 3 holds the row's action code, which is parsed into the page id to open.
		openId = AppUtil.parseIntOr(state.cellValues[item.index][3]);
		
		AppUtil.setParam("PARAM_HQMENUACTION", state.cellValues[item.index][3]);
		if(state.cellValues[item.index].length > 5)
			AppUtil.setParam("PARAM_SORT", state.cellValues[item.index][5]);
		app.setInfoParam(openId, item.index, state.cellValues);
		// Action 20196 opens page 1208. Any other action stores the row id in state.selectedId and
		// opens 1505; the second argument is false only when this menu is page 1194.
		if(openId == 20196){
			notifyState(1208, true);
		}else{
			state.selectedId = state.cellValues[item.index][0];
			notifyState(1505, state.colorIndex != 1194);
		}
	}
	/**
	 * Pad counterpart of openAction. It opens top-level ids "1" and "2" in the PadViewGroup; other
	 * rows set the same params and go through handleMenuAction with the caption. The cast needs a
	 * PadViewGroup host, which setItem checks before it calls here.
	 */
	private void openGroupAction(String keyId, String parentId, ListItem item){
		if(parentId.equals("0")){
			PadViewGroup viewGroup =  ((PadViewGroup)app.toViewGroup(hostView));
			if(keyId.equals("1")){
				viewGroup.showPage(1516, false);
				return;
			}else if(keyId.equals("2")){
				viewGroup.showPage(1009, false);
				return;
			}
		}
		int openId = AppUtil.parseIntOr(state.cellValues[item.index][3]);
		AppUtil.setParam("PARAM_HQMENUACTION", state.cellValues[item.index][3]);
		if(state.cellValues[item.index].length > 5)
			AppUtil.setParam("PARAM_SORT", state.cellValues[item.index][5]);		
		app.setInfoParam(openId, item.index, state.cellValues);
		handleMenuAction(openId, state.cellValues[item.index][2]);	
	}

	/**
	 * Linear scan for any row other than index whose parent column equals id; rows with a null
	 * parent are skipped. Example: with id "3", a row ["301","3",...] gives true.
	 */
	private boolean hasChildMenu(String id, int index){
		boolean ret = false;
		if(state.cellValues != null){
			for(int i=0; i<state.cellValues.length; i++){
				if(i != index && state.cellValues[i][1] != null)
					if (state.cellValues[i][1].equals(id+"")){
						ret = true;
						break;
					}
			}
		}
		return ret;
	}

	@Override
	public byte[] encode(ResponsePacket request) throws IOException{
		int cmd = request.command;
		byte[] output = null;
		switch(cmd){
		case 20190:
			output = getMenuReq(request);
			break;
		}
		return output;
	}
	/**
	 * Writes the packet fields, then the account code, the token and a literal "1", in that order.
	 */
	private byte[] getMenuReq(ResponsePacket request) throws IOException{
		ByteWriter out = ByteWriter.createBuffer();
		request.writeFields(out);
		ByteWriter.writeString(out, MainConfig.accountCode);
		ByteWriter.writeString(out, MainConfig.accountToken);
		ByteWriter.writeString(out, "1");
		return out.toByteArray();
	}
	/**
	 * Recurses through the current list items, not all table rows, and unflags each item whose
	 * parent is id along with its descendants. Rows missing from items are not reached.
	 */
	private void clearChildFlags(String id){
		for(int i = 0; i < items.size(); i++){
			ListItem item = (ListItem)items.get(i);
			if(item.parentId.equals(id)){
				checkedFlags[item.index] = false;
				clearChildFlags(item.id);
			}
		}
	}
	/**
	 * Flags the top-level rows (parent "0") whose id appears in parentIds and leaves other flags
	 * as they are. It needs parentIds to be non-null and checkedFlags to be sized to the table.
	 */
	public void checkParentFlags(){
		for(int i = 0; i < state.cellValues.length; i++){
			if(state.cellValues[i][1].equals("0")){
				for(int j=0; j<parentIds.length; j++){
					if(state.cellValues[i][0].equals(parentIds[j])){
						checkedFlags[i] = true;
						break;
					}
				}
			}				
		}
	}
	/**
	 * Flags every top-level row. Rows with a null or empty parent keep their flag.
	 */
	public void checkEnabledFlags(){
		for(int i = 0; i < state.cellValues.length; i++){
			if (!AppUtil.isNullOrEmpty(state.cellValues[i][1])){
				if(state.cellValues[i][1].equals("0")){
					checkedFlags[i] = true;
				}
			}
		}
	}
	public void refreshTitle(){
		String action = state.title;
		showNotice(action, "", "");
	}
	@Override
	public void onPageSizeChanged(int command, int state1){
		if(state1 == 23){
			switch(command){
			case 1515:
				app.logout(MainConfig.activity);
				if(MainConfig.deviceInfo.supportsFeatureN){
					notifyState(2001, true);
					break;
				}else
					app.showPopupView(2001, null, null, app.toViewGroup(hostView));
			    break;
			}
		}	
		requestRelayout();					
	}

	/**
	 * Dispatches first on which menu this is (state.colorIndex) and then on the action code.
	 * Nothing happens when hostView has no view group.
	 */
	public void handleMenuAction(int pos, String name){
		if(app.toViewGroup(hostView) != null){
			PadViewGroup viewGroup = ((PadViewGroup)app.toViewGroup(hostView));
			switch(state.colorIndex){
			case 1202:
				// Codes 1001, 1008, 1009 and 1516 are pages; any other code is sent as a stock
				// code string.
				switch(pos){
				case 1001:
				case 1008:
				case 1009:
				case 1516:
					viewGroup.showPage(pos, false);
					break;
				default:
					viewGroup.sendStockCode(pos+"");
				}

				break;
			case 1203:
				switch(pos){
				// These codes fall through to the login check below. 2147 logs out and is then
				// treated as 2103, so it ends at the login popup.
				case 2103:
				case 2104:
				case 3501:
					break;
				case 2117:
				case 2130:
				case 2131:
				case 2133:
					viewGroup.showCodePage(pos);
					return;
				case 2128:
					MainConfig.isTradeLoggedIn = false;
					if(MainConfig.deviceInfo.maxRows == 1600)
						MainConfig.isTradeLoggedIn = false;
					showMessage(pos, "", "交易账号已登出", 3);
					viewGroup.onKeyUp(4, null);
					return;
				case 2147:
					MainConfig.isTradeLoggedIn = false;
					MainConfig.isTradeLoggedIn = false;
					viewGroup.onKeyUp(4, null);
					pos = 2103;
					break;
				case 4043:
					app.clearCreditSession();
					showMessage(pos, "", "融资融券账号已登出", 3);
					viewGroup.onKeyUp(4, null);
					return;
				default:
					// Before showing the page, codes that need confirmation get their date range
					// params cleared.
					if(MainConfig.needsConfirm(pos)){
						AppUtil.setParam("PARAM_DATE_BEGIN", "");
						AppUtil.setParam("PARAM_DATE_END", "");
					}
					viewGroup.showPageByCode(pos);
					return;
				}
				// Not logged in yet: remember the page and open the login form
				if(MainConfig.isTradeLoggedIn)
					viewGroup.showCodePage(pos);
				else{
					// The code is stored with setLastResultCode before login popup 2050 opens.
					MainConfig.setLastResultCode(pos);
					app.showPopupView(2050, null, null, app.toViewGroup(hostView));
				}
				break;
			case 1204:
				// 1515 shows a reactivation confirmation instead of opening a page.
				if(pos == 1515){
					showMessage(1515, "重新激活确认", "您确定要重新激活吗？", 0);
					break;
				}
				app.openPadPage(viewGroup, pos, name, false);
				break;

			case 1507:
				switch(pos){
				case 1001:
				case 1008:
				case 1009:
				case 1516:
					viewGroup.showPage(pos, false);
					break;
				default:
					viewGroup.sendStockCode(pos+"");
				}
				break;		
			default:
				break;
			}
		}
	}

	/**
	 * Strips the packet prefix from the text. A null result clears the cache and reads it back as
	 * the data.
	 */
	protected void loadMenuData(ResponsePacket response, String inputData){
		String data  = response.stripPrefix(inputData);
		if(data == null){
			MainConfig.setCachedText("");
			data = MainConfig.getCachedText();
		}

		// When the column count is unknown, it is the number of character 13 (carriage return) in
		// the data.
		if(columnCount <= 0)
			columnCount = ResponsePacket.countChar(data, 13);
		if(columnCount > 0){
			// If parsing with columnCount fails, it is retried with one more column.
			try{	
				state.cellValues = response.parseTable(data, columnCount);
			}catch(Exception e){
				state.cellValues = response.parseTable(data, columnCount + 1);
			}	

			// New flags start all false, one per parsed row.
			checkedFlags = new boolean[state.cellValues.length];

			try {
				if(MainConfig.deviceInfo.supportsFeatureN){
					// Feature N with several parentIds flags the top-level rows in the list. With
					// one id it flags that id's direct children, and with none it flags every row.
					// Example: parentIds {"7"} flags each row whose column 1 is "7".
					if(parentIds != null && parentIds.length>1){
						for(int i=0; i<state.cellValues.length; i++){
							if(state.cellValues[i][1].equals("0")){
								for(int j=0; j<parentIds.length; j++){
									if(state.cellValues[i][0].equals(parentIds[j])){
										checkedFlags[i] = true;
										break;
									}
								}
							}				
						}
					}else if(parentIds != null && parentIds.length==1){
						for(int i=0; i<state.cellValues.length; i++){
							if(state.cellValues[i][1].equals(parentIds[0])){
								checkedFlags[i] = true;
							}				
						}			
					}else{
						for(int i=0; i<state.cellValues.length; i++){
							checkedFlags[i] = true;
						}					
					}
				}else{
					// Phone: without parentIds every top-level row is flagged, otherwise only
					// top-level rows listed in parentIds.
					if (checkedFlags != null) {
						if (parentIds == null) {
							checkEnabledFlags();
						}
						else{
							checkParentFlags();
						}					
					}
				}
			}catch(Exception e){
			}
		}
	}

	@Override
	public void handleAction(FormItem action){
		switch(action.code){
		case 1104:
			goBack();
			break;
		}
		super.handleAction(action);
	}
	@Override
	public void onItemChanged(ListItem item){
		// Taps are ignored while the list is empty. Feature N opens the row directly, and the
		// phone goes through setItem to expand or collapse.
		if(items != null && items.size() > 0){
			if(MainConfig.deviceInfo.supportsFeatureN){
				this.onDataLoaded(item);
			}else{
				setItem(item);
			}
		}
	}

	@Override
	public void onBind(Bounds parent, String arg){
		// Phone only: arg 1009 or 1516 resets the list to the top level and makes "2" or "1" the
		// current id. These are the same id and page pairs that openAction uses.
		if(!MainConfig.deviceInfo.supportsFeatureN)
			if(state.cellValues != null)
				switch(AppUtil.parseIntOr(arg)){
				case 1009:
					checkedFlags = new boolean[state.cellValues.length];
					currentMenuId = "2";
					checkEnabledFlags();
					onPageSelected(0);
					break;
				case 1516:
					checkedFlags = new boolean[state.cellValues.length];
					currentMenuId = "1";
					checkEnabledFlags();
					onPageSelected(0);
					break;
				}
	}

	@Override
	public void onError(String tag, int result, ResponsePacket response){
		// Sets the session flag, so a later onVisible reads the cached text. If no table exists
		// yet, the built-in default menu is parsed.
		MainConfig.hasTradeSession = true;
		if(loading) onPageAction(false, true, 100);
		if(state.cellValues == null){
			loadMenuData(response, MainConfig.readDefaultHqMenu());
			try {
				setItem(response);
			}catch(Exception e){

			}		
		}
	}

	/**
	 * menuId[0] is a row id and menuId[1] is its parent. parentIds is narrowed to menuId[0], the
	 * cached text is reparsed and the matching row is opened. Page 1008 is shown when there is no
	 * cached text or no match. Example: page 1194 passes {"12","0"}, which selects top-level row
	 * "12".
	 */
	public void loadParentChildMenu(String[] menuId){
		parentIds = new String[]{ menuId[0] };
		int result = 0;
		String data = MainConfig.getCachedText();
		if(!AppUtil.isNullOrEmpty(data)){
			loadMenuData(new ResponsePacket(0, 0, this), data);
			if(state.cellValues != null){
				ListItem item = new ListItem();
				// A placeholder item makes items non-empty, because onItemChanged ignores calls
				// while the list is empty.
				items.add(item);

				int i;
				for(i=0; i<state.cellValues.length; i++)
					if(state.cellValues[i][1].equals(menuId[1]) && state.cellValues[i][0].equals(menuId[0])){
						break;	
					}

				if(i < state.cellValues.length){					
					item = new ListItem();
					item.text1 = state.cellValues[i][2];
					item.id = state.cellValues[i][0];
					item.parentId = state.cellValues[i][1];
					item.index = i;
					result = 1;

					onItemChanged(item);
				}
			}
		}

		if(result == 0){
			notifyState(1008, false);
		}
	}

	@Override
	public void onTabChanged(int index){
		String parentId;
		// Maps a tab page to a top-level menu id. -1 is ignored and unlisted pages use "1".
		switch(index){
		case -1:
			return;
		case 1009:
			parentId = "2";
			break;
		case 1194:
			parentId = "12";
			break;
		case 1195:
			parentId = "3";
			break;
		case 1205:
			parentId = "4";
			break;
		case 1196:
			parentId = "6";			
			break;
		case 1197:
			parentId = "7";
			break;
		case 1198:
			parentId = "8";
			break;
		case 1207:
			parentId = "9";
			break;
		case 1199:
			parentId = "10";
			break;
		case 1193:
			parentId = "11";			
			break;
		default:
			parentId = "1";
		}

		if(state.cellValues != null){
			int i;
			// Finds the top-level row whose id is parentId.
			for(i=0; i<state.cellValues.length; i++){
				if(state.cellValues[i][1].equals("0") && state.cellValues[i][0].equals(parentId)){
					break;
				}
			}

			if(i < state.cellValues.length){	
				// Builds the list first if it has no items yet.
				if(items == null || items.size() <= 0)
					onPageSelected(0);

				// Unless it is the last row, the top-level row is opened when it has no children
				// or its next row is unflagged (collapsed). Without children it stops there;
				// otherwise it moves on to the next row, which is then opened as the first child.
				if(i != state.cellValues.length -1 ){
					boolean b = hasChildMenu(state.cellValues[i][0],  i); 
					if(!b  ||  ( b && !checkedFlags[i+1])){
						ListItem item = new ListItem();
						item.text1 = state.cellValues[i][2];
						item.id = state.cellValues[i][0];
						item.parentId = state.cellValues[i][1];
						item.index = i;
						onItemChanged(item);
					}				
					if(!hasChildMenu(state.cellValues[i][0],  i)){
						return;
					}
					i = i + 1;
				}

				ListItem item = new ListItem();
				item.text1 = state.cellValues[i][2];
				item.index = i;
				item.id = state.cellValues[i][0];
				item.parentId = state.cellValues[i][1];
				currentMenuId = item.id;
				onItemChanged(item);
			}
		}	
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket response){
		MainConfig.hasTradeSession = true;
		switch(response.command){
		case 20190:
			onLoginData(response);
			break;
		}

		setItem(response);
		if(app.canSend(state.colorIndex, currentRecord)){
			onFinish();
		}
		refreshView();	
	}

	/**
	 * Leaf rows open a page according to the menu they belong to. Rows with children either jump
	 * to a search target, building buttons from column 7, or reopen this page with
	 * PARAM_HQMENUParentID set so that the constructor shows only their children.
	 */
	public void onDataLoaded(ListItem item){
		String id = item.id;
		String parentId = item.parentId;
		boolean hasChild = hasChildMenu(id, item.index);
		AppUtil.setParam("PARAM_TITLE", state.cellValues[item.index][2]);

		if(!hasChild){
			switch(state.colorIndex){
			case 1193:
			case 1194:
			case 1196:
			case 1197:
			case 1198:
			case 1199:
			case 1205:
			case 1206:
			case 1207:
			case 1209:
				openAction(id, parentId, item);
				break;
			case 1200:
				AppUtil.setParam("PARAM_TITLE", state.cellValues[item.index][2]);
				int openId = AppUtil.parseIntOr(state.cellValues[item.index][3]);
				// Action 1515 asks for reactivation confirmation and clears the title instead of
				// opening.
				if(openId==1515){
					AppUtil.setParam("PARAM_TITLE", "");
					showMessage(1515, "重新激活确认", "您确定要重新激活吗？", 0);
					return;
				}
				notifyState(openId, true);

				break;
			}
		}else{
			int openId = 0;
			String searchId = "";

			// Column 6 is read only when the row has more than seven columns, so column 7, read
			// below, also exists.
			if(state.cellValues[item.index].length > 7)
				searchId = state.cellValues[item.index][6];

			state.selectedId = state.cellValues[item.index][0];

			if(!AppUtil.isNullOrEmpty(searchId) && AppUtil.parseIntOr(searchId) > 0){
				// The first row whose id equals column 6 supplies the action, title and sort key.
				for(int i=0; i<state.cellValues.length; i++)
					if(state.cellValues[i][0].equals(searchId)){
						openId = AppUtil.parseIntOr(state.cellValues[i][3]);
						AppUtil.setParam("PARAM_TITLE", state.cellValues[i][2]);
						AppUtil.setParam("PARAM_HQMENUACTION", openId+"");
						if(state.cellValues[i].length > 5)
							AppUtil.setParam("PARAM_SORT", state.cellValues[i][5]);
						app.setInfoParam(openId, i, state.cellValues);		
						break;
					}

				// Each row whose parent equals column 7 is written as its columns joined by "|",
				// with a trailing "|" and "\r\n". Example: ["51","5","Top","20196"] gives
				// "51|5|Top|20196|\r\n".
				String menuButtons = "";
				String index = state.cellValues[item.index][7];
				try{
					for(int i=0; i< state.cellValues.length; i++){
						if(state.cellValues[i][1].equals(index)){
							for(int j=0; j<state.cellValues[i].length; j++){
								menuButtons += (state.cellValues[i][j] + "|");
							}
							menuButtons += "\r\n";
						}
					}
				}catch(Exception e){

				}
				AppUtil.setParam("PARAM_HQMENUBUTTONS", menuButtons);
				notifyState(openId == 20196 ? 1208 : 1505, true);

			}else{
				AppUtil.setParam("PARAM_HQMENUParentID", state.cellValues[item.index][0]);
				notifyState(state.colorIndex, true);

			}
		}
	}

	@Override
	public void onFinish(){
		if(MainConfig.deviceInfo.supportsFeatureN){
			if(state.title == null || state.title.equals("")){
				state.title = AppUtil.getParamValue("PARAM_TITLE", true);
				if(state.title == null || state.title.equals("")){
					switch(state.colorIndex){
					case 1193:
						state.title = "黄金价格";
						break;
					case 1196:
						state.title = "港股市场";
						break;
					case 1197:
						state.title = "期货市场";
						break;
					case 1198:
						state.title = "外盘行情";
						break;
					case 1199:
						state.title = "基金行情";
						break;
					case 1200:
						if(MainConfig.deviceInfo.maxRows == 1500)
							state.title = "系统设置";
						else
							state.title = "服务中心";
						break;
					case 1205:
						state.title = "热门关注";
						break;
					case 1206:
						state.title = "综合排名";
						break;
					case 1207:
						state.title = "全球市场";
						break;
					case 1209:
						state.title = "统一菜单";
						break;
					}
				}
			}
			state.title.toUpperCase();
			refreshTitle();
		}
	}

	@Override
	public void onPageSelected(int pos){
		if(state.cellValues != null){
			items = new ArrayList<ListItem>();
			int width = getContentWidth();
			int j = 1;
			for(int i = 0; i < state.cellValues.length; i++){
				if(checkedFlags[i]){
					// If row 0 is flagged and no id is current, row 0 becomes current.
					if(i==0 && AppUtil.isNullOrEmpty(currentMenuId))
						currentMenuId = state.cellValues[i][0];

					ListItem item = new ListItem();
					item.index = i;
					item.text1 = (MainConfig.deviceInfo.supportsFeatureN ? (j++ + ".") : "") + state.cellValues[i][2];
					item.width1 = width;
					item.height = app.getLineHeight();
					item.backgroundColor = -986896;
					item.id = state.cellValues[i][0];
					item.parentId = state.cellValues[i][1];
					item.code = item.id;

					if(!MainConfig.deviceInfo.supportsFeatureN){									//phone
						// A down arrow means the next row is flagged and is this row's child, so
						// the row is expanded. Other rows with children get a right arrow, and
						// leaves get a dot.
						boolean childList = hasChildMenu(state.cellValues[i][0], i);				
						if(childList){
							if(i == checkedFlags.length - 1){
								item.imageRes = AppUtil.getDrawableId(getContext(), "tzt_rightarrow");
							}
							else if(i+1 < checkedFlags.length && checkedFlags[i+1] && state.cellValues[i+1][1].equals(item.id))
								item.imageRes = AppUtil.getDrawableId(getContext(), "tzt_downarrow");
							else
								item.imageRes = AppUtil.getDrawableId(getContext(), "tzt_rightarrow");
						}else
							item.imageRes = AppUtil.getDrawableId(getContext(), "tzt_menudot");

						// Indent follows id length: up to 2 characters gets the gap alone, up to 4
						// adds a quarter of the screen, up to 6 adds half, and longer ids add
						// three quarters. Example: an 800 wide screen and id "0301" give itemGap +
						// 200.
						if(state.cellValues[i][0].length() <= 2)
							item.paddingLeft = app.itemGap;
						else if(state.cellValues[i][0].length() <= 4)				
							item.paddingLeft = app.itemGap + MainConfig.getScreenWidth() / 4;
						else if(state.cellValues[i][0].length() <= 6)
							item.paddingLeft = app.itemGap + MainConfig.getScreenWidth() / 2;
						else
							item.paddingLeft = app.itemGap + MainConfig.getScreenWidth()* 3 / 4;
					}else{
						item.paddingLeft = app.itemGap;
					}

					// Replaces the width1 value set above.
					item.width1 = MainConfig.getScreenWidth();
					item.color1 = state.cellValues[i][0].equals(currentMenuId) ? AppUtil.colorNeutral : -15066598;
					items.add(item);
				}
			}

			this.refreshListView();
			this.requestRelayout();
		}
	}

	/**
	 * Phone tap handler. For a row with children, it collapses every branch except the top-level
	 * one holding parentId, then toggles this row: its children are flagged if none are listed
	 * yet, and otherwise clearChildFlags hides them, so a second tap collapses the row.
	 */
	public void setItem(ListItem menuItem){

		String id = menuItem.id;
		String parentId = menuItem.parentId;
		state.selectedIndex = menuItem.index;
		currentMenuId = id;
		if(hasChildMenu(id, state.selectedIndex)){
			// keep only the top-level prefix of the parent id
			if (parentId.length() > 2){
				parentId = parentId.substring(0, 2 - parentId.length()%2); 								
			}

			// Walks rows in table order. Each top-level row is flagged and decides whether the
			// rows after it belong to the chosen branch: those after a non-matching top-level row
			// are unflagged, and those after the matching one keep their flags. This relies on
			// children following their top-level row.
			boolean selectStatus = false;
			for(int i = 0; i < state.cellValues.length; i++){
				if(state.cellValues[i][1].equals("0")){	
					selectStatus = state.cellValues[i][0].equals(parentId);
					checkedFlags[i] = true;	
				}else if(!selectStatus){
					checkedFlags[i] = selectStatus;
				}
			}

			boolean hasFound = false;
			for (int i = 0; i < items.size(); i++) {
				ListItem item = (ListItem) items.get(i);
				if (item.parentId.equals(id)) {
					hasFound = true;
					break;
				}
			}
			// No listed item has this row as parent, so its children are flagged; otherwise they
			// keep their flags and clearChildFlags below unflags them.
			if (!hasFound) {
				for (int t = 0; t < state.cellValues.length; t++) {
					if (state.cellValues[t][1].equals(id + ""))
						checkedFlags[t] = true;
				}
			}

			clearChildFlags(id);
			onPageSelected(0);

		}else{																								
			// Leaf row: rebuilds the list, sets the title and acts according to which menu this
			// is.
			this.onPageSelected(0); 																		

			AppUtil.setParam("PARAM_TITLE", state.cellValues[menuItem.index][2]);

			switch(state.colorIndex){
			case 1202:
			case 1209:
				// On the phone these rows open their page or list as the other menus do.
				if(!(app.toViewGroup(hostView) instanceof PadViewGroup)){
					onDataLoaded(menuItem);
					break;
				}
				this.openGroupAction(id, parentId, menuItem);											
				break;
			case 1203:
			case 1204:
				this.handleMenuAction(AppUtil.parseIntOr(state.cellValues[menuItem.index][3]), state.cellValues[menuItem.index][2]);
				break;
			default:
				onDataLoaded(menuItem);
				break;
			}
		}
	}

	@Override
	public void onVisible(boolean checked) {
		String data = "";
		ResponsePacket request = null;
		loading = true;
		switch(state.colorIndex){
		case 1200:
			data = getConfigString("gridsetting"); 
			break;
		case 1202:
		case 1206:
		case 1209:
			// The column count comes from the last login result.
			columnCount = MainConfig.lastResult;
			// When parentIds is not set yet, a default set is chosen from maxRows on feature N,
			// with a fixed set on the phone.
			if(parentIds == null){
				if(MainConfig.deviceInfo.supportsFeatureN){
					switch(MainConfig.deviceInfo.maxRows){
					case 1100:
						parentIds = new String[]{ "3", "6", "7", "8", "9", "10", "11" };break;
					case 1900:
						parentIds = new String[]{ "3", "6", "7", "8", "10", "11" };break;
					case 2700:
						parentIds = new String[]{ "2", "3" };break;  
					default:
						parentIds = new String[]{ "2", "3", "6", "7", "8", "9", "10", "11" };break;

					}
				}else																//phone
					parentIds = new String[]{ "1", "2", "12", "3", "4", "6", "7", "8", "9", "11" };

			}

			// With a session, the cached menu text is used. Otherwise a login request (20190) is
			// queued and the menu loads in onDataLoaded.
			if(MainConfig.hasTradeSession){
				data = MainConfig.getCachedText();
			}else{
				request = new ResponsePacket(20190, 0, this);
			}
			break;
		case 1207:
		case 1199:
		case 1197:
		case 1193:
		case 1196:
		case 1198:
			columnCount = MainConfig.lastResult;
			if(parentIds == null){
				switch(state.colorIndex)
				{
				case 1207:	
					parentIds = new String[]{ "9" }; break; 
				case 1199:
					parentIds = new String[]{ "10" };break;
				case 1197:
					parentIds = new String[]{ "7" };break;
				case 1193:
					parentIds = new String[]{ "11" };break;
				case 1196:
					parentIds = new String[]{ "6" };break;
				case 1198:
					parentIds = new String[]{ "8" };break;
				}
			}

			if(MainConfig.hasTradeSession){
				data = MainConfig.getCachedText();
			}else{
				request = new ResponsePacket(20190, 0, this);
			}
			break;
		case 1203:
			data = getConfigString("tztLeftMenuLevel2000");
			break;
		case 1204:
			data = getConfigString("tztLeftMenuLevel1006");
			break;
		case 1205:
			columnCount = MainConfig.lastResult;
			if(parentIds == null){
				parentIds = new String[]{ "4" };
			}

			if(MainConfig.hasTradeSession){
				data = MainConfig.getCachedText();
			}else{
				request = new ResponsePacket(20190, 0, this);
			}
			break;
		case 1194:
		{
			// Page 1194 opens top-level row "12" through loadParentChildMenu and skips the loading
			// below.
			String[] subMenuId = null;
			switch(state.colorIndex){
			case 1194:
				subMenuId = new String[]{ "12", "0"};break;
			}		
			loadParentChildMenu(subMenuId);			
			return;
		}
		}

		// Without a request, a blank packet only parses the cached text. With a request, the
		// packet is queued on LinkManager with ready set to checked, and any cached menu is shown
		// meanwhile.
		if(request == null){
			request = new ResponsePacket(0, 0, this);
		}else{
			if(request != null){
				request.ready = checked;
				LinkManager.getInstance(request.ready).addAction(request);
			}
			data = MainConfig.getCachedText();
		}

		if(!AppUtil.isNullOrEmpty(data)){
			// Parses, runs doWork and the base setItem; exceptions are printed and the load stops.
			loadMenuData(request, data);
			try {
				doWork();
				setItem(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the reply in order: account code, token, then the menu text. The result code becomes
	 * the column count, and the menu text is cached for later onVisible calls.
	 */
	protected boolean onLoginData(ResponsePacket response){
		MainConfig.accountCode = response.readString(false);
		MainConfig.accountToken = response.readString(false);
		MainConfig.lastResult = response.result;
		columnCount = MainConfig.lastResult;
		String data = response.readString(true);
		if(!AppUtil.isNullOrEmpty(data)){
			MainConfig.setCachedText(data);
			loadMenuData(response, data);
		}
		return true;
	}
	// 获取树形结构菜单字符串
	public String getConfigString(String key){
		String menus = MainConfig.getSystemSetting().getValue(key);
		String temp;
		String subkey;
		String value = "";
		// Without any "|" the setting is returned unchanged.
		int num = ResponsePacket.countChar(menus, '|');
		if(num>0){
			int indexMenuNum=0; 
			for(int i = 0; i< num; i++){
				// For each original "|" preceded by "1", the four characters ending two before it
				// name a sub-key. The value of "tztLeftMenuLevel" plus that key is spliced in
				// after the "|", and the scan skips past it. Example: "ab,1234,1|" finds "|" at 9
				// and reads key "1234".
				indexMenuNum = menus.indexOf("|", indexMenuNum); 
				temp = menus.charAt(indexMenuNum-1) + "";
				if(temp.equals("1")){
					subkey = menus.substring(indexMenuNum-2-4, indexMenuNum-2);
					value = MainConfig.getSystemSetting().getValue("tztLeftMenuLevel"+subkey);
					menus = menus.substring(0, indexMenuNum + 1)+ value + menus.substring(indexMenuNum+1, menus.length());
					indexMenuNum += String.valueOf(value).length();
				}
				indexMenuNum += 1;
			}

			// Each "|" becomes ",\r\n" and then every "," becomes "|", so "a,b|" ends as
			// "a|b|\r\n".
			menus = menus.replace("|", ",\r\n");
			menus = menus.replace(",", "|");

			// Resets the column count so loadMenuData counts it again from this text.
			columnCount=0;
			return menus;			
		}
		else
			return menus;
	}

	@Override
	public void onHide() {
		// Replaces the list view and adapter with new ones. The existing items list is kept, and a
		// new one is created only when it is null.
		this.removeAllViews();
		listView = new DragListView(MainConfig.activity, this, true);
		listView.setOnItemClickListener(new ItemHighlightListener(this));
		listView.setScrollHandler(handler);
		if(items == null)
			items = new ArrayList<ListItem>();

		adapter = new QuoteListAdapter(MainConfig.activity, listView, items, state.colorIndex);
		listView.setAdapter(adapter);
		listView.setVerticalFadingEdgeEnabled(false);
		this.addView(listView);		
	}

}
