/*
 * Adapts a list of ListItem rows to an Android ListView, picking one of many row layouts by the
 * view-type code given at construction. getView routes each position to a builder that usually
 * inflates a layout once, keeps its child views in a holder tagged on the row, and on reuse
 * rebinds text, size, color and width from the item. The user-stock builder, removeItem and
 * moveItem change both the row list and MainConfig.selfStockList and then save the stock list.
 * drawableCache holds one loaded icon per position for the builders that fetch icons through
 * ImageLoader, and setItems keeps it at least as long as the list.
 */
package com.calbeza.android.simple.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.trade.ImageLoader;

import java.util.Arrays;
import java.util.List;

// 列表通用adapter
public class QuoteListAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements every builder casts to ListItem; after setItems(null) it is null and
	 * getCount reports 0.
	 */
	private List items = null;
	private LayoutInflater inflater;
	/**
	 * Code that getView switches on; nothing in this class changes it after construction, so one
	 * adapter draws one family of rows.
	 */
	private int viewType;
	
	/**
	 * Set to true on every getView call and never cleared in this class.
	 */
	private boolean hasRendered = false;
	
	/**
	 * Background state of the pad quote layout, taken at inflation; getPadQuoteView draws a fresh
	 * copy of it on each "0" row.
	 */
	private Drawable.ConstantState padRowBackground;
	/**
	 * Gravities the phone quote layout gives its second and fourth columns, read at inflation and
	 * put back on every bind before the row-0 override.
	 */
	private int phoneText2Gravity, phoneText4Gravity;
	
	/**
	 * Only its targetPosition is read, by getGridView, to pick the highlighted row.
	 */
	DragListView listView;
	/**
	 * Icons indexed by list position; an empty slot makes the green-software and info-menu
	 * builders ask ImageLoader for the icon.
	 */
	Drawable drawableCache[];
	/**
	 * Replaced by a new loader on every icon request.
	 */
	private ImageLoader imageLoader;
	
	/**
	 * Named view-type codes; getView matches these alongside bare numeric codes.
	 */
	private final static int GRID3_VIEWTYPE = 4000;
	private final static int INFO_INFOS_VIEWTYPE = 1012;
	private final static int INFO_MENU_VIEWTYPE = 1150;
	private final static int DETAIL_FINANCE_VIEWTYPE = 1025;
	
	private final static int QUOTE_QUERY_PERIOD_VIEWTYPE = 1284;
	private final static int GREENSOFT_VIEWTYPE = 1285;
	
	private final static int USERSTOCK_VIEWTYPE = 1518;
	
	// 构造函数     
	public QuoteListAdapter(Context context, DragListView listView, List items, int viewType) {
		// items must be non-null here because its size is read just below.
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.viewType = viewType;
		// drawableCache gets one slot per item in the list as it is at construction, and the icon
		// views index it by position; setItems lengthens it for a longer list.
		this.drawableCache = new Drawable[this.items.size()];
	}
	
	//设置自选股列表绘制
	public View getUserStockView(int position, View convertView, ViewGroup parent){
		
		// A fresh inflation looks up the children and attaches a new DeleteClickListener; a
		// recycled row reuses its tagged holder and keeps the listener it was built with.
		USERSTOCK_Holder holder = null;		
		
		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_userstock_listview_items"), null);
			holder  = new USERSTOCK_Holder();
			
			// 设置删除按钮
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.tzt_del_userstock_icon);
			// The listener receives the adapter itself, not the row position.
			holder.deleteIcon.setOnClickListener(new DeleteClickListener(this));
			
			// 设置股票code
			holder.codeText= (TextView) convertView.findViewById(R.id.tzt_userstock_text);
			
			//设置股票名称
			holder.nameText = (TextView) convertView.findViewById(R.id.tzt_userstock_text2);			
			
			//设置股票移动
			holder.moveIcon =(ImageView) convertView.findViewById(R.id.tzt_move_userstock_icon);			
			
			convertView.setTag(holder);
		} else {
			holder =  (USERSTOCK_Holder)convertView.getTag();
		}
		
		// A position past the end returns the row unbound, as inflated or recycled; every builder
		// uses this guard.
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			if(item.height > 0){
				convertView.setMinimumHeight(item.height);
			}
			// Equal minimum and maximum widths pin both icons to width5, while the code and name
			// columns share width3.
			holder.deleteIcon.setMinimumWidth(item.width5);
			holder.deleteIcon.setMaxWidth(item.width5);
			
			
			// text1 and text2 must be non-null because trim is called on them.
			holder.codeText.setText(item.text1.trim());// stockCode
			holder.codeText.setTextSize(item.textSize);
			holder.codeText.setWidth(item.width3);
			
			holder.nameText.setText(item.text2.trim());//stockName
			holder.nameText.setTextSize(item.textSize);
			holder.nameText.setWidth(item.width3);
			

			holder.moveIcon.setMinimumWidth(item.width5);
			holder.moveIcon.setMaxWidth(item.width5);
		}
		return convertView;
	}
	
	// 删除指定项
	public synchronized void removeItem(final ListItem item, final int pos) {		
		// A null list makes the call do nothing. Both the saved code list and the row list change
		// before notifyDataSetChanged, so the redraw and the save below see the same state.
		if (items != null) {
			MainConfig.selfStockList.removeElement(item.text1);		//从自选股列表删除
			items.remove(item);									//删除该项
			notifyDataSetChanged();		
			MainConfig.getInstance().saveSelfStocks();
		}
	}
	
	/**
	 * Replaces the list without notifying observers. Arrays.copyOf only grows the cache and keeps
	 * icons at their indexes: a cache of 3 with a new list of 5 keeps slots 0 to 2 and adds empty
	 * slots 3 and 4. A shorter list leaves the cache as it is.
	 */
	public void setItems(List items){
		this.items = items;
		if (items != null && items.size() > drawableCache.length)
			drawableCache = Arrays.copyOf(drawableCache, items.size());
	}
	
	public View getQueryPeriodView(int position, View convertView, ViewGroup parent){
		// Three text columns take text, color and width 1 to 3 from the item; the middle one is
		// centred on every bind.
		QueryPeriodHolder holder = null;		
		
		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_queryperiodvalidity_items"), null);
			holder  = new QueryPeriodHolder();		
			holder.text1 =(TextView) convertView.findViewById(R.id.tzt_querytext);
			holder.text2 =(TextView) convertView.findViewById(R.id.tzt_querytext2);
			holder.text3 =(TextView) convertView.findViewById(R.id.tzt_querytext3);
			convertView.setTag(holder);
		} else {
			holder =  (QueryPeriodHolder)convertView.getTag();
		}
		
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			
			holder.text1.setText(item.text1); 
			holder.text1.setTextSize(item.textSize); 
			holder.text1.setTextColor(item.color1);
			holder.text1.setWidth(item.width1); 
			
			holder.text2.setText(item.text2); 
			holder.text2.setTextSize(item.textSize); 
			holder.text2.setTextColor(item.color2);
			holder.text2.setWidth(item.width2);
			holder.text2.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			
			holder.text3.setText(item.text3); 
			holder.text3.setTextSize(item.textSize); 
			holder.text3.setTextColor(item.color3);
			holder.text3.setWidth(item.width3);
		}
		
		return convertView;
	}
	
	// 移动指定项
	public synchronized void moveItem(ListItem item, int fromNo) {

		// Nothing is removed from the row list here; the item is only inserted at fromNo.
		if (items != null) {
			try {
				// List.add throws when fromNo is negative or above items.size(); the empty catch
				// swallows it, so the later steps, including the save, are skipped.
				items.add(fromNo,item);
				// Removes the code first so that it appears only once after re-insertion.
				MainConfig.selfStockList.removeElement(item.text1); // 从selfStockList中删除
				// Example: selfStockList [A,B,C] and moving C to 0 leaves [A,B] after removal, 0 <
				// 2 so insert gives [C,A,B]; moving C to 2 leaves [A,B], 2 >= 2 so C is appended,
				// giving [A,B,C].
				if (fromNo >= MainConfig.selfStockList.size()) // 添加并更新相关配置
					MainConfig.selfStockList.add(item.text1);
				else
					MainConfig.selfStockList.insertElementAt(item.text1, fromNo);
				notifyDataSetChanged();
				MainConfig.getInstance().saveStockList(MainConfig.selfStockList, 25, false);
			} catch (Exception e) {
			}
		}

	}	
	/**
	 * 返回绿色软件列表项
	 */
	public View getGreenSoftwareView(int position, View convertView,ViewGroup parent){
		// Inflates a fresh row on every call and ignores convertView, so a new GreenSoftwareHolder
		// is built each time and nothing carries over from a recycled row.
		View ll = inflater.inflate(
				AppUtil.getLayoutId(inflater.getContext(), "tzt_greensoftware_listitem"), null);
		
		GreenSoftwareHolder holder = new GreenSoftwareHolder(this);
		
		holder.icon = (ImageView)ll.findViewById(R.id.tzt_greensoft_icon);
		holder.nameText = (TextView)ll.findViewById(R.id.tzt_greensoft_name);
		holder.introText = (TextView)ll.findViewById(R.id.tzt_greensoft_intro);
		
		ll.setTag(holder);
		
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			
			Drawable drawable = null;
			// Indexing needs position < drawableCache.length, which the constructor and setItems
			// provide. With an empty slot the loader is asked for item.text5 with a callback bound
			// to this position; a non-null return is shown at once, otherwise this call sets no
			// icon and only a later bind that finds the slot filled shows the cached icon.
			if(drawableCache[position] == null){
				imageLoader = new ImageLoader();
				drawable = imageLoader.loadDrawable(item.text5, holder.icon,new IconLoadCallback(this,position));
			}
			if(drawableCache[position] != null){
				holder.icon.setImageDrawable(drawableCache[position]);
			}else if(drawable != null){
				holder.icon.setImageDrawable(drawable);
			}
			
			holder.nameText.setText(item.text1);
			holder.introText.setText(item.text3);
		}		
		
		return ll;
	}
	
	/**
	 * 显示明细列表View(带上下箭头显示)
	 * @param position 列表索引
	 * @param convertView View
	 * @param parent ViewGroup
	 */
	public View getDetailView(int position, View convertView, ViewGroup parent) {
		// Columns take text3, text4 and text5 with the matching colors and widths; the arrow shows
		// item.imageRes.
		ItemViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_detail_listview_items"), null);
			holder = new ItemViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.tzt_time_text);
			holder.priceText = (TextView) convertView.findViewById(R.id.tzt_price_text2);
			holder.volumeText = (TextView) convertView.findViewById(R.id.tzt_volume_text3);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.tzt_updowmarrow_image);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		if (position < items.size()) {
			ListItem item = (ListItem) items.get(position);

			// Height applies only to the first column and only when positive, so zero keeps the
			// height from inflation or from the recycled row.
			if(item.height > 0){
				holder.timeText.setHeight(item.height);
			}
			
			// 第一列
			holder.timeText.setText(item.text3); 
			holder.timeText.setTextSize(item.textSize); 
			holder.timeText.setTextColor(item.color3);
			holder.timeText.setWidth(item.width3); 

			// 第二列
			holder.priceText.setText(item.text4); 
			holder.priceText.setTextSize(item.textSize); 
			holder.priceText.setTextColor(item.color4);
			holder.priceText.setWidth(item.width4);
			holder.priceText.setGravity(Gravity.CENTER_HORIZONTAL                
			        | Gravity.CENTER_VERTICAL);                            
			                 
			
			// 第三列
			holder.volumeText.setText(item.text5); 
			holder.volumeText.setTextSize(item.textSize); 
			holder.volumeText.setTextColor(item.color5);
			holder.volumeText.setWidth(item.width5);

			// 第四列
			holder.arrowImage.setImageResource(item.imageRes);
		}

		return convertView;
	}

	/**
	 * 显示明细列表View(不带上下箭头显示)
	 * @param position 列表索引
	 * @param convertView View
	 * @param parent ViewGroup
	 */
	public View getDetailViewNoArrow(int position, View convertView,
			ViewGroup parent) {
		// Shares the layout and holder of getDetailView, but the price column gets only its width
		// and keeps its inflated text, and the arrow is hidden with INVISIBLE, so it still takes
		// its space.
		ItemViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_detail_listview_items"), null);
			holder = new ItemViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.tzt_time_text);
			holder.priceText = (TextView) convertView.findViewById(R.id.tzt_price_text2);
			holder.volumeText = (TextView) convertView.findViewById(R.id.tzt_volume_text3);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.tzt_updowmarrow_image);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		if (position < items.size()) {
			ListItem item = (ListItem) items.get(position);
			if(item.height > 0){
				holder.timeText.setHeight(item.height);
			}
			
			// 第一列
			holder.timeText.setText(item.text3); 
			holder.timeText.setTextSize(item.textSize); 
			holder.timeText.setTextColor(item.color3);
			holder.timeText.setWidth(item.width3); 

			// 第二列
			holder.priceText.setWidth(item.width4);

			// 第三列
			holder.volumeText.setText(item.text5); 
			holder.volumeText.setTextSize(item.textSize); 
			holder.volumeText.setTextColor(item.color5);
			holder.volumeText.setWidth(item.width5);				

			// 第四列
			holder.arrowImage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Pad行情列表绘制(加背景边框区分价格)
	 * @param position 列表索引
	 * @param convertView View
	 * @param parent ViewGroup
	 */
	public View getPadQuoteView(int position, View convertView, ViewGroup parent){
		// This layout binds only text1, text3 and text5; the other holder fields stay null.
		PhoneQuoteHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_padquote_listview_items"), null);

			holder = new PhoneQuoteHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.tzt_time_text);
			holder.text3 = (TextView) convertView.findViewById(R.id.tzt_volume_text3);
			holder.text5 = (TextView) convertView.findViewById(R.id.tzt_volume_text5);
			// Read at each inflation; since all come from one layout, later inflations store the
			// same state again.
			padRowBackground = convertView.getBackground() != null ? convertView.getBackground().getConstantState() : null;
			convertView.setTag(holder);
		} else {
			holder = (PhoneQuoteHolder) convertView.getTag();
		}
		
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			
			// Lists with at least as many rows as AppUtil.columnTitles[0] has entries get zero
			// padding; shorter lists keep the layout's padding.
			if(items.size() >= AppUtil.columnTitles[0].length){
				convertView.setPadding(0, 0, 0, 0);
			}
			
			// rowType "0" binds all three columns and resets the background, "1" blanks the middle
			// column and keeps the background, and any other value leaves the row as recycled.
			if("0".equals(item.rowType)){
				// 第一列
				holder.text1.setText(item.text1); 
				holder.text1.setTextSize(item.textSize); 
				holder.text1.setTextColor(item.color1);
				holder.text1.setWidth(item.width1);
				
				// 第二列
				holder.text3.setText(item.text3); 
				holder.text3.setTextSize(item.textSize); 
				holder.text3.setTextColor(item.color3);
				holder.text3.setWidth(item.width3);
				holder.text3.setGravity(Gravity.LEFT);

				// 第三列
				holder.text5.setText(item.text5); 
				holder.text5.setTextSize(item.textSize); 
				holder.text5.setTextColor(item.color5);
				holder.text5.setWidth(item.width5);

				// Reset before the boundary check so a recycled row does not carry the split
				// background onto a row that is not a boundary.
				convertView.setBackgroundDrawable(padRowBackground != null ? padRowBackground.newDrawable() : null);
				// 设置背景框区分
				if (items.size() == AppUtil.columnTitles[0].length
						&& item.text1 != null) {
					// 图1
					if (item.text1.equals("卖一") || item.text1.equals("买五")) {
						// The split background marks rows labelled "卖一" or "买五" when the list
						// length equals columnTitles[0].length, or "卖一" or "买十" when it equals
						// columnTitles[4].length; if both lengths are equal the first test wins.
						convertView.setBackgroundResource(AppUtil
								.getDrawableId(convertView.getContext(),
										"tzt_quotesplit"));
					}
				} else if (items.size() == AppUtil.columnTitles[4].length
						&& item.text1 != null) {
					// 图4
					if (item.text1.equals("卖一") || item.text1.equals("买十")) {
						convertView.setBackgroundResource(AppUtil
								.getDrawableId(convertView.getContext(),
										"tzt_quotesplit"));
					}
				}
			}
			else if("1".equals(item.rowType)){
				// 第一列
				holder.text1.setText(item.text1); 
				holder.text1.setTextSize(item.textSize); 
				holder.text1.setTextColor(item.color1);
				holder.text1.setWidth(item.width1);
				
				// 第二列
				holder.text3.setText(""); 
				holder.text3.setTextSize(item.textSize); 
				holder.text3.setWidth(item.width3);
				
				// 第三列
				holder.text5.setText(item.text5); 
				holder.text5.setTextSize(item.textSize); 
				holder.text5.setTextColor(item.color5);
				holder.text5.setWidth(item.width5);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 手机行情列表Item
	 * @param position 列表索引
	 * @param convertView View
	 * @param parent ViewGroup
	 */
	public View getPhoneQuoteView(int position, View convertView, ViewGroup parent){
		// Five text columns take text, color and width 1 to 5 from the item.
		PhoneQuoteHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_phonequote_listview_items"), null);
			
			holder = new PhoneQuoteHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.tzt_time_text);
			holder.text2 = (TextView) convertView.findViewById(R.id.tzt_price_text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.tzt_volume_text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.tzt_volume_text4);
			holder.text5 = (TextView) convertView.findViewById(R.id.tzt_volume_text5);
			// Read from the freshly inflated layout, before any override, so these fields hold the
			// layout's own gravities.
			phoneText2Gravity = holder.text2.getGravity();
			phoneText4Gravity = holder.text4.getGravity();
			convertView.setTag(holder);
		} else {
			holder = (PhoneQuoteHolder) convertView.getTag();
		}
		
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			// 第一列
			holder.text1.setText(item.text1); 
			holder.text1.setTextSize(item.textSize); 
			holder.text1.setTextColor(item.color1);
			holder.text1.setWidth(item.width1); 
			
			// 第二列
			holder.text2.setText(item.text2); 
			holder.text2.setTextSize(item.textSize); 
			holder.text2.setTextColor(item.color2);
			holder.text2.setWidth(item.width2);
			
			// 第三列
			holder.text3.setText(item.text3); 
			holder.text3.setTextSize(item.textSize); 
			holder.text3.setTextColor(item.color3);
			holder.text3.setWidth(item.width3);
			
			// 第四列
			holder.text4.setText(item.text4); 
			holder.text4.setTextSize(item.textSize); 
			holder.text4.setTextColor(item.color4);
			holder.text4.setWidth(item.width4);
			
			// 第五列
			holder.text5.setText(item.text5); 
			holder.text5.setTextSize(item.textSize); 
			holder.text5.setTextColor(item.color5);
			holder.text5.setWidth(item.width5);
			
			// 特例处理
			holder.text2.setGravity(phoneText2Gravity);
			holder.text4.setGravity(phoneText4Gravity);
			if(position == 0 && items.size() >= AppUtil.columnTitles[0].length){
				holder.text2.setGravity(Gravity.LEFT);									
				holder.text4.setGravity(Gravity.RIGHT);										
			}
		}
		
		return convertView;
	}
	
	// 获取项目数量     
	public int getCount() {
		// Zero for a null list, so getView is not asked for rows then.
		return items != null ? items.size() : 0;
	}   
	
	// 获取指定项     
	public Object getItem(int position) {
		// A null list yields the boxed Integer 0 rather than a ListItem; an out-of-range position
		// throws from List.get.
		return items != null ? items.get(position) : 0;
	}   
	
	// 获取指定项ID     
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows before it are removed or moved.
		return position;
	}   
	
	// 获取指定项对应的View
	public View getView(int position, View convertView, ViewGroup parent) {
		// Dispatch depends only on viewType; codes not listed fall through to getCommonMenuView.
		hasRendered = true;
		View v = null;
		switch(this.viewType){
		case 1002:
		case 1251:
			// Quote codes pick the phone layout when supportsFeatureA is set and the pad layout
			// otherwise.
			if(MainConfig.deviceInfo.supportsFeatureA){
				v =  getPhoneQuoteView(position, convertView, parent);
			}else{
				v  = getPadQuoteView(position, convertView, parent);
			}
			break;
		case 1006:
		case 1115:
		case 1522:
		case 1547:
		case 2101:
		case 2102:
		case 2118:
		case 2129:
		case 2134:
		case 2500:
		case 2600:
		case 3011:
		case 3515:
		case GRID3_VIEWTYPE:
		case 4019:
		case 4045:
		case 4046:
		case 4047:
		case 4048:
		case 4101:
		case 4151:
		case 4201:
		case 4251:
			v = getGridView(position, convertView, parent);
			break;
		case INFO_INFOS_VIEWTYPE:
			// Info lists use the info layout when maxColumns is 0 or supportsFeatureP is set, and
			// the settings layout otherwise.
			if(MainConfig.deviceInfo.maxColumns == 0 || MainConfig.deviceInfo.supportsFeatureP){
				v = getInfoInfoView(position, convertView, parent);
			}else{
				v = getTechSettingView(position, convertView, parent);
			}
			break;
		case 1013:
		case 1021:
		case 1210:
		case 1511:
		case 1528:
		case 1531:
			v = getTechSettingView(position, convertView, parent);
			break;
		case 1020:
		case 1249:
			v =  getDetailView(position, convertView, parent);
			break;
		case 1024:
			v =  getDetailViewNoArrow(position, convertView, parent);
			break;
		case DETAIL_FINANCE_VIEWTYPE:
			v =  getFinanceView(position, convertView, parent);
			break;
		case INFO_MENU_VIEWTYPE:
			v =  getInfoMenuView(position, convertView, parent);
			break;
		case 1151:
		case 1154:
		case 1155:
			v = getInfoInfoView(position, convertView, parent);
			break;
		case QUOTE_QUERY_PERIOD_VIEWTYPE:
			v =  getQueryPeriodView(position, convertView, parent);
			break;
		case GREENSOFT_VIEWTYPE:
		case 1286:
			v =  getGreenSoftwareView(position, convertView, parent);
			break;
		case USERSTOCK_VIEWTYPE:
			v =  getUserStockView(position, convertView, parent);
			break;
		case 1529:
		case 1530:
		case 1537:
		case 1542:
		case 1550:
		case 1551:
		case 1552:
		case 1553:
		case 1944:
			v = getInfoInfoView(position, convertView, parent);
			break;
		case 1538:
		case 1539:
			v = getTechSettingCenterView(position, convertView, parent);
			break;
		case 2115:
		case 4042:
			v = getFinanceViewLeft(position, convertView, parent);
			break;
		default: 
			v = getCommonMenuView(position, convertView, parent);
			break;
		}
		return v;
	}
	
	/**
	 * 资金-基金
	 */
	public View getFinanceView(int position, View convertView, ViewGroup parent){
		// Two columns take text, color and width 1 and 2; getFinanceViewLeft differs only by
		// left-aligning the second column.
		TextViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_finance_listview_items"), null);
			
			holder = new TextViewHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.tzt_text);
			holder.text2 = (TextView) convertView.findViewById(R.id.tzt_text2);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			// Positive heights set the first column's height; zero keeps the previous one.
			if(item.height > 0){
				holder.text1.setHeight(item.height);
			}
			
			// 第一列
			holder.text1.setText(item.text1); 
			holder.text1.setTextSize(item.textSize); 
			holder.text1.setTextColor(item.color1);
			holder.text1.setWidth(item.width1);
			
			// 第二列
			holder.text2.setText(item.text2); 
			holder.text2.setTextSize(item.textSize); 
			holder.text2.setTextColor(item.color2);
			holder.text2.setWidth(item.width2);
		}
		
		return convertView;
	}
	
	/**
	 * 资金-基金(第二列左对齐)
	 */
	public View getFinanceViewLeft(int position, View convertView, ViewGroup parent){
		TextViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_finance_listview_items"), null);
			
			holder = new TextViewHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.tzt_text);
			holder.text2 = (TextView) convertView.findViewById(R.id.tzt_text2);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			if(item.height > 0){
				holder.text1.setHeight(item.height);
			}
			
			// 第一列
			holder.text1.setText(item.text1); 
			holder.text1.setTextSize(item.textSize); 
			holder.text1.setTextColor(item.color1);
			holder.text1.setWidth(item.width1);
			
			// 第二列
			holder.text2.setText(item.text2); 
			holder.text2.setTextSize(item.textSize); 
			holder.text2.setTextColor(item.color2);
			holder.text2.setWidth(item.width2);
			// Set on every bind, so the left alignment holds on recycled rows as well.
			holder.text2.setGravity(Gravity.LEFT);
		}
		
		return convertView;
	}
	
	/**
	 * 通用列表项,不做具体区分
	 */
	public View getCommonMenuView(int position, View convertView, ViewGroup parent) {
		// Height, left padding and background are set on every bind, even when zero, so a recycled
		// row takes on this item's values; the other three paddings are always zero.
		ImageTextHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_commonhqmenu_listview_items"),
					null);
			holder = new ImageTextHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.tzt_icon);
			holder.text = (TextView) convertView.findViewById(R.id.tzt_text);
			convertView.setTag(holder);
		} else {
			holder = (ImageTextHolder) convertView.getTag();
		}

		if (position < items.size()) {
			ListItem item = (ListItem) items.get(position);
			
			convertView.setMinimumHeight(item.height);
			convertView.setPadding(item.paddingLeft, 0,
					0, 0);
			convertView.setBackgroundColor(item.backgroundColor);

			// Only a positive image resource is set on the icon; otherwise the icon is cleared.
			if (item.imageRes > 0)
				holder.icon.setImageResource(item.imageRes);
			else
				holder.icon.setImageDrawable(null);
			holder.text.setText(item.text1);
			holder.text.setTextSize(item.textSize); 
			holder.text.setTextColor(item.color1);
			holder.text.setWidth(item.width1); 
		}
		return convertView;
	};
	
	/**
	 * 系统设置列表项
	 */
	public View getTechSettingView(int position, View convertView, ViewGroup parent) {
		// One multi-line text cell, left-aligned and vertically centred.
		TechSettingHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_techsetting_listview_items"), null);
			
			holder = new TechSettingHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tzt_text);
			convertView.setTag(holder);
		} else {
			holder = (TechSettingHolder) convertView.getTag();
		}
		
		if (position < items.size()) {
			ListItem item = (ListItem) items.get(position);
			ViewGroup.LayoutParams params = holder.text.getLayoutParams();
			if (params != null)
			{
				// A positive height fixes the cell through its layout params; otherwise only a
				// minimum height of MainConfig's line height is set. With null params neither
				// applies.
				if (item.height > 0) {
					params.height = item.height;
					holder.text.setLayoutParams(params);
				} else {
					holder.text.setMinHeight(MainConfig.getInstance()
							.getLineHeight());
				}
			}
			holder.text.setText(item.text1);
			holder.text.setTextSize(item.textSize);
			holder.text.setTextColor(item.color1);
			holder.text.setSingleLine(false);
			convertView.setBackgroundColor(item.backgroundColor);
			holder.text.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
		}
		return convertView;
	};
	
	/**
	 * 信息中心资讯菜单 <b>1150</b>
	 */
	public View getInfoMenuView(int position, View convertView, ViewGroup parent){
		// Inflates a fresh row on every call, like getGreenSoftwareView, but loads the icon from
		// item.text1 with a MenuIconLoadCallback and the same cache rule.
		View ll = inflater.inflate(
				AppUtil.getLayoutId(inflater.getContext(), "tzt_infocentermenu_listitem_items"), null);
		
		InfoMenuHolder holder = new InfoMenuHolder(this);
		
		holder.icon = (ImageView)ll.findViewById(R.id.tzt_infocentermenu_icon);
		holder.nameText = (TextView)ll.findViewById(R.id.tzt_infocentermenu_name);
		holder.introText = (TextView)ll.findViewById(R.id.tzt_infocentermenu_intro);
		holder.selectIcon = (ImageView)ll.findViewById(R.id.tzt_infocentermenu_select);
		
		ll.setTag(holder);
		
		if(position < items.size()){
			ListItem item = (ListItem)items.get(position);
			
			Drawable drawable = null;
			if(drawableCache[position] == null){
				imageLoader = new ImageLoader();
				drawable = imageLoader.loadDrawable(item.text1, holder.icon,new MenuIconLoadCallback(this,position));
			}
			if(drawableCache[position] != null){
				holder.icon.setImageDrawable(drawableCache[position]);
			}else if(drawable != null){
				holder.icon.setImageDrawable(drawable);
			}			
			// The icon is made visible on every bind, even when no drawable was set.
			holder.icon.setVisibility(View.VISIBLE);
			
			// Name and intro share width2; the intro uses the smaller text size.
			holder.nameText.setText(item.text2); 
			holder.nameText.setTextSize(item.textSize); 
			holder.nameText.setWidth(item.width2);
			
			holder.introText.setText(item.text3); 
			holder.introText.setTextSize(item.smallTextSize); 
			holder.introText.setWidth(item.width2);
			
			// A positive imageRes shows that image and makes the select icon clickable for this
			// item and position; otherwise the blank drawable is shown and no listener is
			// attached.
			if (item.imageRes > 0) {
				holder.selectIcon.setBackgroundResource(item.imageRes);
				holder.selectIcon.setOnClickListener(new MenuSelectClickListener(this,item,position));
			} else {
				holder.selectIcon.setBackgroundResource(AppUtil.getDrawableId(ll.getContext(), "tzt_blank"));
			}
			
			ll.setBackgroundColor(item.backgroundColor);
		}		
		
		return ll;
	}
	
	/**
	 * 信息中心项
	 */
	public View getInfoInfoView(int position, View convertView, ViewGroup parent) {
		// A title cell truncated to fit, a time cell, and an optional download icon.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater
					.inflate(AppUtil.getLayoutId(inflater.getContext(),
							"tzt_infocenterinfo_listview_items"), null);

			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.tzt_infocenterinfo_title);
			holder.timeText = (TextView) convertView.findViewById(R.id.tzt_infocenterinfo_time);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.tzt_infocentermenu_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < items.size()) {
			ListItem item = (ListItem) items.get(position);
			// The icon shows only for a positive imageRes and is clickable only when that resource
			// is tzt_delbox_up; other images clear the listener and clickability so a recycled row
			// drops its old handler, and no image hides the icon with GONE.
			if (item.imageRes > 0) {
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.downloadIcon.setImageResource(item.imageRes);
				if(item.imageRes == AppUtil.getDrawableId(convertView.getContext(), "tzt_delbox_up")){
					holder.downloadIcon.setOnClickListener(new DownloadClickListener(this,item,position));
				} else {
					holder.downloadIcon.setOnClickListener(null);
					holder.downloadIcon.setClickable(false);
				}
			} else {
				holder.downloadIcon.setVisibility(View.GONE);
			}

			String title = item.text1;

			// The painter measures at item.textSize converted to pixels, so widths compare with
			// the pixel limit below.
			CanvasPainter painter = new CanvasPainter();
			painter.swapTextSize(MainConfig.getInstance().toPixels(item.textSize));

			// 标题可用宽度
			int space = MainConfig.getInstance().toPixels(170);
			// Example: width1 of 400 and a space value of 170 give maxWidth 630; if maxWidth is
			// zero or less, the loop empties the title.
			int maxWidth = (item.width1 * 2) - space;

			// 标题过长时截断并加省略号
			boolean warpLine = false;
			// Drops one trailing character at a time until the title fits or is empty; any drop
			// sets warpLine, so "..." is appended, and an emptied title becomes just "...".
			while (title.length() > 0 && painter.textWidth(title) > maxWidth) {
				title = title.substring(0, title.length() - 1);
				warpLine = true;
			}
			if (warpLine) {
				title += "...";
			}

			holder.titleText.setText(title);
			holder.titleText.setTextSize(item.textSize);
			holder.titleText.setWidth(item.width1);
			holder.titleText.setTextColor(item.color1);			
			holder.timeText.setText(item.text2);
			holder.timeText.setTextSize(item.smallTextSize);
			holder.timeText.setWidth(item.width1);
			convertView.setBackgroundColor(item.backgroundColor);
		}

		return convertView;
	};
	
	/**
	 * Centred single text cell for codes 1538 and 1539, sharing the tech-setting layout.
	 */
	public View getTechSettingCenterView(int position, View convertView,
			ViewGroup parent) {
		TechSettingHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getLayoutId(
					inflater.getContext(), "tzt_techsetting_listview_items"),
					null);
			holder = new TechSettingHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tzt_text);
			convertView.setTag(holder);
		} else {
			holder = (TechSettingHolder) convertView.getTag();
		}

		if (position < items.size()) {
			ListItem item = (ListItem) items.get(position);
			convertView.setBackgroundColor(item.backgroundColor);
			// Height goes both through setHeight and, when present, the layout params, whatever
			// its value.
			holder.text.setHeight(item.height);
			ViewGroup.LayoutParams params = holder.text.getLayoutParams();
			if (params != null){
				params.height = item.height;
				holder.text.setLayoutParams(params);
			}
			// The text background changes only for a positive imageRes; otherwise the recycled one
			// stays.
			if (item.imageRes > 0){
				holder.text.setBackgroundResource(item.imageRes);
			}
			holder.text.setText(item.text1);
			holder.text.setTextSize(item.textSize);
			holder.text.setTextColor(item.color1);
			holder.text.setGravity(Gravity.CENTER);
			
		}

		return convertView;
	}
	
	/**
	 * Grid cell with an icon and a name, highlighted by listView.targetPosition.
	 */
	public View getGridView(int position, View convertView,ViewGroup parent){
		ImageTextHolder holder = null;
				
		if(convertView == null){
			convertView = inflater.inflate(AppUtil.getLayoutId(inflater.getContext(), "tzt_gridlistitem"), null);
			
			holder = new ImageTextHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.tzt_gridlistitem_img);
			holder.text = (TextView)convertView.findViewById(R.id.tzt_gridlistitem_name);
			convertView.setTag(holder);
		}else{
			holder = (ImageTextHolder)convertView.getTag();
		}
		
		if(position < this.items.size()){
			ListItem item = (ListItem)this.items.get(position);

			// Only a positive resource is set; otherwise the icon keeps whatever it showed before.
			if (item.imageRes > 0)
				holder.icon.setImageResource(item.imageRes);
			
			String noStr = item.text1;
			holder.text.setText(noStr);
			holder.text.setTextSize(item.textSize);
			
			// The row at listView.targetPosition is drawn on #333333 and every other row on
			// #1a1a1a; a change of selection shows only after the list is redrawn.
			if(position == listView.targetPosition){
				convertView.setBackgroundColor(Color.parseColor("#333333"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#1a1a1a"));
			}
			
		}	
		return convertView;
	}
}
