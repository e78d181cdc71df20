/*
 * Builds a screen with a scrolling table page above an optional row of footer buttons, chosen by
 * the function id passed in. The constructor stores that id in state.colorIndex and calls onHide.
 * onHide clears the layout, runs loadFooter to fill footerButtons, and shrinks the table area by
 * the title height when buttons exist. It also keeps the MyScrollView child as contentView. Footer
 * rows come from a fixed mapping of trade query ids to system setting keys, or from the
 * PARAM_HQMENUBUTTONS parameter. Refresh, finish, doWork and polling calls are forwarded to
 * contentView.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.TableForm;

import java.lang.reflect.Array;
import java.util.Vector;

public class HqMenuBar extends ContentLayout{
	/**
	 * Table page that onHide takes from the MyScrollView child; it is replaced on every rebuild
	 * and receives the forwarded lifecycle calls.
	 */
	TableForm contentView;
	/**
	 * Footer buttons in display order, matching the Integer tags set in onHide; recreated empty on
	 * each onHide.
	 */
	Vector buttonList2;
    
	public HqMenuBar(Activity activity, View parent, int functionId, Bounds bounds) {
		super(activity, parent, bounds, functionId, false);
		state.colorIndex = functionId;
		// Must run after state.colorIndex is set, since loadFooter branches on it and the whole
		// layout is built here.
		onHide();
	}
	
    @Override
    public void loadFooter(){
    	// Trade query ids are tested first. An id matching neither branch leaves footerButtons as
    	// it was, which is null on a fresh view, so no footer row is built.
    	if(app.isTradeQueryCode(state.colorIndex)){
    		loadSearchBar();
    	}else if(MainConfig.isMenuCode(state.colorIndex)){
    		loadMenuButtons();
    	}
    }
	
	/**
	 * Fills footerButtons from the PARAM_HQMENUBUTTONS parameter, and changes nothing when that
	 * value is missing or empty. Each parsed row must hold at least six columns. Columns 2 to 5
	 * become the four columns of a button row, so source column 2 ends up as the label that onHide
	 * shows.
	 */
	public void loadMenuButtons() {
        String btnDefs = null;
        ResponsePacket vectorEntry;
        String[][] btnArray;
        btnDefs = AppUtil.getParamValue("PARAM_HQMENUBUTTONS", true);
        if(!AppUtil.isNullOrEmpty(btnDefs))
        {
        	vectorEntry = new ResponsePacket(0, 0, this);
        	// one row per line
        	int lines = ResponsePacket.countChar(btnDefs, 13);
        	// The parse result is also kept in state.cellValues, replacing what was there before.
        	state.cellValues = vectorEntry.parseTable(btnDefs, lines);
        	int[] size = new int[] { state.cellValues.length, 4 };
            // Same as new String[rows][4]; for example, three parsed rows give a 3 by 4 array.
            btnArray =  (String[][]) Array.newInstance(String.class, size);
            for (int i = 0; i < state.cellValues.length; i++) {
            	btnArray[i][0] = state.cellValues[i][2];
            	btnArray[i][1] = state.cellValues[i][3];
            	btnArray[i][2] = state.cellValues[i][4];
            	btnArray[i][3] = state.cellValues[i][5];
            }         
            footerButtons = btnArray;
        }
	}
	
    /**
     * Maps the function id to a system setting key that names a button bar. Ids not listed leave
     * the key empty and footerButtons untouched.
     */
    public void loadSearchBar() {
        String pascDlgBar = "";

        switch(state.colorIndex) {
            case 2105:
            case 2108:
            case 3001:
            case 3002:
            	pascDlgBar = "searchcancel";
            	break;
            case 2107:
            	pascDlgBar = "searchstock";
            	break;
            case 2109:
            case 2121:
            case 2123:
            case 2124:
            case 2125:
            case 2126:
            case 2132:
            case 2137:
            case 2141:
            case 2520:
            case 2521:
            case 2528:
            case 2533:
            case 4008:
            case 4009:
            case 4011:
            case 4012:
            case 4013:
            case 4014:
            case 4018:
            case 4029:
            case 4030:
            case 4031:
            case 4032:
            case 4034:
            case 4035:
            case 4037:
            case 4038:
            case 4039:
            case 4040:
            case 4102:
            case 4113:
            case 4159:
            	pascDlgBar = "searchcommon";
            	break;
            case 2139:
            	pascDlgBar = "multmoneycollection";
            	break;
            case 2146:
            	pascDlgBar = "searchmyinfo";
            	break;
            case 2515:
            case 4160:
            	pascDlgBar = "fundfenhong";
            	break;
            case 2519:
            case 2522:
            case 4155:
            case 4156:
            	pascDlgBar = "fundcancel";
            	break;
            case 2526:
            case 4161:
            	pascDlgBar = "searchjjtradekaihu";
            	break;
            case 2602:
            	pascDlgBar = "funddingtou";
            	break;
            case 2603:
            	pascDlgBar = "fundkedingtou";
            	break;
            case 2607:
            	pascDlgBar = "fundyidingtou";
            	break;
            case 2609:
            case 2610:
            case 2611:
            case 2613:
            case 2614:
            	pascDlgBar = "tradyijianbar";
            	// Id 2613 gets no bar when PARAM_YIJIAN_XIANSHI equals "1120"; the other ids in
            	// this group always get tradyijianbar.
            	if(state.colorIndex == 2613 && AppUtil.getParamValue("PARAM_YIJIAN_XIANSHI", false).equals("1120")) {
            		pascDlgBar = "";
            	}
            	break;
            case 2612:
            	pascDlgBar = "tradekaihubar";
            	break;
            case 4007:
            case 4010:
            	pascDlgBar = "traderzrqcancel";
            	break;
            case 4028:
            case 4050:
            case 4056:
            case 4254:
            	pascDlgBar = "searchcancel";
            	break;
            case 4117:
            	pascDlgBar = "searchinquirytellermoneybar";
            	break;
        }
        
        // A non-empty key is resolved through the system settings, and its value is parsed into
        // the button grid.
        if (pascDlgBar.length() > 0) {
            pascDlgBar = MainConfig.getSystemSetting().getValue(pascDlgBar);
            footerButtons = AppUtil.parseGrid(pascDlgBar);
        }
    }
	
	@Override
	public void onRefresh(boolean b){
		// Forwarded only when a table page exists.
		if (contentView != null) {
			contentView.onRefresh(b);
		}
	}

	@Override
	public void onFinish(){
		if(contentView != null){
			contentView.onFinish();
		}
	}
	
	// Shown again (back from a record's detail): the table page takes up the row chosen there.
	@Override
	public void doWork(){
		if(contentView != null){
			contentView.doWork();
		}
	}

	@Override
	public void onVisible(boolean b) {
		// The flag is ignored; showing the screen just retries the load.
		retryLoad();
	}
	
	@Override
	public void cancelPolling(){
		if(contentView != null){
			contentView.cancelPolling();
		}
	}
	
	@Override
	public void onHide() {
		// Clearing first lets onHide be called again to rebuild without stacking old views.
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		buttonList2 = new Vector();
		// The footer is loaded before measuring so the table height can leave room for it.
		loadFooter();
		Bounds newBounds = null;
		int titleHeight = 0;
		// The title height is taken off the bottom only when there are buttons; for example,
		// bounds 0 to 900 with a title height of 60 give a table 840 tall. Otherwise titleHeight
		// stays 0 and the full bounds are used.
		if (footerButtons != null && footerButtons.length > 0) {
			titleHeight = MainConfig.getTitleHeight();
			newBounds = new Bounds(layoutMetrics.left, layoutMetrics.top,
					layoutMetrics.right, layoutMetrics.bottom - titleHeight);
		}else{
			newBounds = new Bounds(layoutMetrics);
		}
		
		LinearLayout contentLayout = new LinearLayout(MainConfig.activity);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				getContentWidth(), newBounds.height());
		contentLayout.setLayoutParams(contentParams);
		ViewGroupBase viewGroupBase = app.toViewGroup(hostView);
		MyScrollView contentScrollView = new MyScrollView(MainConfig.activity, viewGroupBase, viewGroupBase.navigator,
				newBounds, state.colorIndex, false, false);
		// The scroll view's child is expected to be a TableForm; this cast is what lets the
		// lifecycle calls reach it.
		contentView = (TableForm) contentScrollView.child;
		contentLayout.addView(contentScrollView);
		addView(contentLayout);

		if (footerButtons != null && footerButtons.length > 0) {
			HorizontalScrollView scrollView = null;
			// More than three buttons are wrapped in a horizontal scroll view of the same width,
			// so they can scroll instead of being squeezed.
			if (footerButtons.length > 3) {
				scrollView = new HorizontalScrollView(MainConfig.activity);
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(
						getContentWidth(), titleHeight));
			}
			LinearLayout buttonLayout = new LinearLayout(MainConfig.activity);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					getContentWidth(), titleHeight);
			buttonLayout.setLayoutParams(buttonParams);
			buttonLayout.setMinimumWidth(getContentWidth());
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			buttonLayout.setPadding(padding, 0, padding, 0);

			for (int i = 0; i < footerButtons.length; i++) {
				Button button = new Button(MainConfig.activity);
				// Width FILL_PARENT with weight 1 makes the buttons share the row equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				params.weight = 1.0f;

				// A gap of padding sits between buttons but not before the first one.
				int leftMargin = padding;
				if (i == 0) {
					leftMargin = 0;
				}
				params.setMargins(leftMargin,0,0,0);
				button.setLayoutParams(params);
				button.setFocusable(true);
				button.setBackgroundResource(AppUtil.getDrawableId(getContext(),
						"tzt_bottombtnbarbg"));
				button.setTextColor(0xfff0f0f0);
				// The index tag ties the button to row i of footerButtons.
				button.setTag(Integer.valueOf(i));
				button.setText(footerButtons[i][0]);

				button.setOnClickListener(new HqMenuTabClickListener(this, button));
				buttonLayout.addView(button);
				buttonList2.addElement(button);

			}
			// When the scroll wrapper was created, it is added instead of the bare row.
			if (footerButtons.length > 3 && scrollView != null) {
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.addView(buttonLayout);
				addView(scrollView);
			} else {
				addView(buttonLayout);
			}
		}
	}

}
