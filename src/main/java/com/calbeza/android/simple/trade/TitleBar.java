/*
 * Builds and drives the top navigation bar: a horizontal row holding a logo, a back button, left
 * and right stock arrows, an optional title image, the title text and a search button. onHide
 * rebuilds all of these views from drawables fitted to the bar's height, and onPageSelected then
 * sets their visibility, text and listeners from the current page type and the device's maxRows
 * setting. Button and title listeners call back into switchStock, openSearch, openQuoteList and
 * the back handler, each of which unwraps a MyScrollView to reach the page it acts on.
 * onPageSelected and onClose use the views onHide creates, so onHide must run first.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.PhoneViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.flow.FlowPage;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.LogUtil;

public class TitleBar extends ContentLayout {

	// Fields
    public TextView titleText;
	public ImageView logoView;
    public Button backButton;
	public Button rightArrow;
	public Button leftArrow;
    public int pageType;
    /**
     * Set by TitleTouchListener from which half of the title was touched, and read by
     * TitleClickListener as the switch direction.
     */
    public boolean touchOnRight;
    public String stockCode;
    /**
     * Written by showNotice and shown as the title text on each onPageSelected.
     */
    public String stockName;
    public String stockExtra;
    public LinearLayout titleBar;
    public Button searchButton;
    public ImageView titleImage;
    /**
     * Starts as 61 converted by app.toPixels and is replaced in onHide by the mean fitted width of
     * the back and search drawables.
     */
    public int buttonWidth;
  
    public TitleBar(Activity activity, View hostView, int top, Bounds bounds) {
    	super(activity, hostView, bounds, top, false);
	    buttonWidth = app.toPixels(61);
	    state.colorIndex = top;			
	}
	 
	/**
	 * Sends a back action to the current page: page type 1000 gets state 1527, while other pages
	 * first lose a pending soft keyboard, so one back press closes the keyboard and only the next
	 * one calls goBack.
	 */
	public void goBack2() {	
    	int pageType = currentPageType();
    	    	
		View current = ((PhoneViewGroup) hostView).currentView;
		if (current instanceof MyScrollView) {
			current = ((MyScrollView) current).child;
		}
		if (current != null) {			
			switch (pageType) {   		
			case 1000:
				((ContentPage) current).notifyState(1527, true);	
				break;     				
			default:
				if (app.pending) {
					app.pending = false;
					app.hideSoftInputs();
				}
				else
					((ContentPage)current).goBack();
				break;
			}				
		}	
	}

	public void openSearch() {		
		int pageType = currentPageType();
		
		View current = ((PhoneViewGroup) hostView).currentView;
		if (current instanceof MyScrollView) {
			current = ((MyScrollView) current).child;
		}
		
		if (current != null) {
			AppUtil.getParamValue("PARAM_PAGETYPE_WST", true);
			
			switch (pageType) {
			// Page type 1107 sends nothing, since 1107 is the state this method would otherwise
			// notify.
			case 1107:
				return;
			// Pages 1152/1153 use this button to add a favourite, only from web or news pages,
			// and never notify 1107.
			case 1152:
			case 1153:
				ContentPage page = currentPage();		
				if (page != null && (page instanceof WebPageView || page instanceof NewsDetailView)) {
					addFavorite();
				}
				return;
			case 1946: 
				// Page type 1946 records itself in PARAM_PAGETYPE_WST before the shared 1107
				// notification below.
				AppUtil.setParam("PARAM_PAGETYPE_WST", "1946");
				break;
			default:
				break;
			}			
			((ContentPage)current).notifyState(1107, true);	
		}	
	}

	/**
	 * Asks the current page for state 1610 unless its colorIndex is already 1610.
	 */
	public void openQuoteList() {
		View current = ((PhoneViewGroup) hostView).currentView;
		if (current instanceof MyScrollView) {
			current = ((MyScrollView) current).child;
		}
		
		if (current != null) {
			/* already showing the list */
			if (current instanceof ContentLayout && 
				((ContentLayout) current).state.colorIndex == 1610)
				return;
			
			((ContentPage)current).notifyState(1610, true);
		}	
	}

	/**
	 * Puts the detail content from PARAM_STOCKDETAIL_CONTENT in front of the stored custom data;
	 * an empty param does nothing, and content already found anywhere in the stored text only
	 * raises the duplicate message.
	 */
	public void addFavorite() {		
		String stock0 = "";
		stock0 = AppUtil.getParamValue("PARAM_STOCKDETAIL_CONTENT", true);
		if (!AppUtil.isNullOrEmpty(stock0)) {
			String stock1 = app.readCustomData();	
			
			if (stock1.indexOf(stock0) >= 0) 
				showMessage(1941, "", "收藏重复", 3);	
			else {			
				ResponsePacket resp = new ResponsePacket();
				// Rows are counted by carriage returns (char 13) in the stored text.
				int count1 = ResponsePacket.countChar(stock1, 13);
				// Below 50 rows the whole stored text is appended after the new entry.
				if (count1 < 50) {
					stock0 += stock1;
				}		
				else {
					// At 50 or more rows the text is parsed into state.cellValues, overwriting
					// that shared table, and rebuilt from all but the last row, with cells joined
					// by "|" and rows ended by CRLF; e.g. count1 of 50 keeps rows 0 to 48 after
					// the new entry.
					state.cellValues = resp.parseTable(stock1, count1);
					for (int i = 0; i < count1 - 1; i++) {
						for (int j = 0; j < state.cellValues[i].length; j++) {
							stock0 += state.cellValues[i][j] + "|";
						}
						stock0 += "\r\n";
					}
				}
				
				app.saveCustomData(stock0);
				showMessage(1941, "", "收藏成功", 1);
			}
		}			
	}

	/**
	 * Returns 0 when the host view group finds no current form page.
	 */
	public int currentPageType() {		
		ContentPage page = app.toViewGroup(hostView).findFormView((View) null);
		return (page != null) ? page.getPageId() : 0;			
	}

	public ContentPage currentPage() {		
		ContentPage page = app.toViewGroup(hostView).findFormView((View) null);		
		return page;
	}

	/**
	 * Switches only when the given button is visible and no loading indicator shows; news detail
	 * pages step through their own items, and any other view goes through switchStockInList.
	 */
	public void switchStock(Button button, boolean toNextStock) {	
		if (button != null && button.getVisibility() == View.VISIBLE) {
			if (!app.isLoadingVisible(hostView)) {
				/* switch stock */		
				View current = ((PhoneViewGroup) hostView).currentView;
				if (current instanceof MyScrollView) {
					current = ((MyScrollView) current).child;
				}
				
				if (current instanceof NewsDetailView) {
					if (toNextStock)
						((NewsDetailView)current).goNext();
					else
						((NewsDetailView)current).goPrev();
				}
				else				
					switchStockInList(toNextStock);							
			}
		}			
	}

	/**
	 * Empty arguments keep the previous code, name and extra text, so callers can update one field
	 * alone; the bar then redraws itself through setItem, and any exception from it is logged
	 * rather than thrown.
	 */
	@Override
	public void showNotice(String title, String subtitle, String extra) {
		if (!AppUtil.isNullOrEmpty(title))
			stockCode = title;
		if (!AppUtil.isNullOrEmpty(subtitle))
			stockName = subtitle;
		if (!AppUtil.isNullOrEmpty(extra))
			stockExtra = extra;		

		try {
			setItem(new ResponsePacket(0, 0, this));
		} catch(Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}		
	}

	/**
	 * Restyles the existing views for the current page in three passes: left side and title by
	 * page type, then the search button by page type, then device and arrow overrides.
	 */
	@Override
	public void onPageSelected(int item) { 
		titleText.setText(stockName);
		pageType = currentPageType();	
		calcTitleWidth(buttonWidth); 
	
		switch (pageType) {
		case 1000:			
			// With maxRows 1500 the home page shows the title image and keeps the back button
			// INVISIBLE, so it still takes its space, rather than GONE.
			if (MainConfig.deviceInfo.maxRows == 1500) {
				titleImage.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.INVISIBLE);
				logoView.setVisibility(View.GONE);
				titleText.setVisibility(View.GONE);
			}
			else {
				titleImage.setVisibility(View.GONE);
				logoView.setVisibility(View.VISIBLE);	
				backButton.setVisibility(View.GONE);
			}
			break;
		default:			
			titleText.setVisibility(View.VISIBLE);
			titleImage.setVisibility(View.GONE);
			logoView.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);	
			backButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_navbarbackbg"));
			backButton.setText("返回");
			searchButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_titlesearch"));
			searchButton.setText("");			
			break;
		}		
			
		switch (pageType) {		
		// INVISIBLE rather than GONE keeps the search button's width in the row, so the other
		// views do not shift.
		case 1107:  
			searchButton.setVisibility(View.INVISIBLE);	
			searchButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_titlesearch"));
			break; 
		case 1152: 			
		case 1153:
		case 1200:
		case 1620:
			// These pages restyle the search button as a left-nav button with BackTouchListener
			// and BackFocusChangeListener; pages 1152, 1153 and 1620 label it as a favourite
			// button, and page 1200 with maxRows 2700 hides it.
			if (MainConfig.deviceInfo.maxRows == 2700 &&
				pageType == 1200)	
				searchButton.setVisibility(View.INVISIBLE);
			else
			{
				searchButton.setVisibility(View.VISIBLE);
				searchButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_navbarleftbg"));
				searchButton.setTextColor(0xfff0f0f0);				
				if (pageType == 1200) {
					if (MainConfig.deviceInfo.maxRows == 2700)
						searchButton.setVisibility(View.INVISIBLE);
					else {
						searchButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_titlesearch"));
						searchButton.setText("");
					}
				}	
				else if (pageType == 1152 ||
						 pageType == 1153 ||
						 pageType == 1620)
					searchButton.setText("收藏");
				
				searchButton.setOnTouchListener(new BackTouchListener(this));
				searchButton.setOnFocusChangeListener(new BackFocusChangeListener(this));
			}
			break; 			
		default:
			searchButton.setVisibility(View.VISIBLE);				
			searchButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_titlesearch"));
			searchButton.setText("");
			// Fresh listeners replace any left-nav ones a previous page attached, so the pressed
			// drawables match the search icon again.
			searchButton.setOnTouchListener(new SearchTouchListener(this));
			searchButton.setOnFocusChangeListener(new SearchFocusChangeListener(this));
			break;
		}
		
		// maxRows 1100 hides the search button whatever the page-type passes chose.
		switch (MainConfig.deviceInfo.maxRows) {
		case 1100:
			searchButton.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		
		/* the arrows are shown only for views that can switch stocks */
		View current = ((PhoneViewGroup) hostView).currentView;
		if (current instanceof MyScrollView) {
			current = ((MyScrollView) current).child;
		}
		if (current instanceof FlowPage || current instanceof NewsDetailView) {
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.VISIBLE);
		}
		else {
			rightArrow.setVisibility(View.INVISIBLE);
			leftArrow.setVisibility(View.INVISIBLE);
		}
		
		clearDialog();		
	}

	/**
	 * Ignores the hide flag: it rebuilds every view through onHide, which discards the visibility
	 * and text set by onPageSelected, and then calls retryLoad.
	 */
	@Override
	public void onVisible(boolean hide) {
		onHide();			
		retryLoad();
	}

	/**
	 * Moves FormBase's current stock to the next or previous row of app.bO, wrapping at both ends,
	 * and reloads the FlowPage; any other current view shows the empty-stock message.
	 */
	public void switchStockInList(boolean toNextStock) {
		View current = ((PhoneViewGroup) hostView).currentView;
		if (current instanceof MyScrollView) {
			current = ((MyScrollView) current).child;
		}
			
		if (current == null || !(current instanceof FlowPage) || app.bO == null) {
			setPendingText("股票可能为空", 0);
			return;
		}
		
		/* an unknown or empty current stock falls back to the first entry */
		int index = 0;
		if (!AppUtil.isNullOrEmpty(FormBase.title)) {
			String title = FormBase.title.trim();

			// Rows are matched by trimmed column 0; e.g. with three rows and the title at row 2,
			// next gives 0 and previous gives 1, while previous from row 0 gives 2.
			for (index = 0; index < app.bO.length; index++) {
				if (title.equals(app.bO[index][0].trim())) {
					if (toNextStock) {
						if (index < app.bO.length - 1)
							index++;
						else
							index = 0;
					}
					else {
						if (index > 0)
							index--;
						else
							index = app.bO.length - 1;
					}
					break;	
				}
			}
			// No matching row leaves index equal to the length, which falls back to row 0.
			if (index >= app.bO.length)
				index = 0;
		}

		if (index >= 0)
		{			
			// Columns 1 and 2 hold the subtitle and the account type, the latter parsed with
			// parseIntOr and narrowed to a byte.
			FormBase.title = app.bO[index][0];
			FormBase.subtitle = app.bO[index][1];			
			FormBase.accountType = (byte) AppUtil.parseIntOr(app.bO[index][2]);
			((FlowPage) current).onVisible(false);
		}
		else 
			setPendingText("未找到该股票", 0);
	}

	/**
	 * Width left for the title after two buttons and 48 units converted by app.toPixels; e.g.
	 * content 720, buttonWidth 100 and a 72-pixel margin leave 448.
	 */
	public int calcTitleWidth(int buttonWidth) {  
		return this.getContentWidth() - 2 * buttonWidth - app.toPixels(48);
	}

	/**
	 * Discards the old children and creates every view fresh, so references taken from an earlier
	 * call no longer point at shown views.
	 */
	@Override
	public void onHide() { 
		/* initialize topbar */	   
		removeAllViews();
		   
		// Bar height defaults to 40 without a host view; otherwise it follows the host's header
		// rectangle.
		int h = 40;
		if (hostView != null) 
			h = ((ViewGroupBase) hostView).headerRect.getHeight();
		
		BitmapWrapper pic1000 = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_navbarbackbg"));
		BitmapWrapper pic1001 = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_titlesearch"));
		int vW = 0;
		if (pic1000 != null) {
			// A drawable taller than the content area is scaled down keeping its aspect ratio;
			// e.g. 120x80 in a bar 60 high gives a width of 60*120/80 = 90.
			if (pic1000.getHeight() > this.getContentHeight())
				vW = (this.getContentHeight() * pic1000.getWidth() / pic1000.getHeight());
			else
				vW = pic1000.getWidth();		
		}
		
		int dW = 0;
		if (pic1001 != null) {
			if (pic1001.getHeight() > this.getContentHeight())
				dW = (this.getContentHeight() * pic1001.getWidth() / pic1001.getHeight());
			else
				dW = pic1001.getWidth();
		}
		
		// The average of the two fitted widths reserves space on each side of the title.
		buttonWidth = (vW + dW) / 2;
		titleBar = new LinearLayout(MainConfig.activity);		
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(layoutMetrics.getWidth(), h));
		titleBar.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_titlebarbg"));
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER);    
		int contentWidth = calcTitleWidth(buttonWidth);

		// Create layout, title, backButton view
		titleText = createBorderedTextView("", 0xffffffff, app.mainFont + 2, contentWidth, 3);
		titleText.setTextColor(0xfff0f0f0);
		titleText.setGravity(Gravity.CENTER);		
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		TextPaint tp = titleText.getPaint();
		tp.setFakeBoldText(true);
		titleText.setOnClickListener(new TitleClickListener(this));		
		titleText.setOnTouchListener(new TitleTouchListener(this));
		
		titleImage = new ImageView(this.getContext());
		BitmapWrapper title = new BitmapWrapper(MainConfig.activity, "tzt_imagetitle");
		if (title.bitmap != null) {			
			int picWidth = title.getWidth();
			int picHeight = title.getHeight();
			int imgWidth = 0;
			int imgHeight = 0;
			// The ratio is width times 100 divided in integer arithmetic before it becomes a
			// float, so a 300x70 image gives 428, not 428.57.
			float ratio = picWidth * 100 / picHeight;
			
			// Fits the image within contentWidth and bar height h while keeping the ratio; e.g.
			// 600x100 with contentWidth 400 and h 60 first gives 400x66, then clamps to 60 high
			// and 360 wide.
			if (picWidth > contentWidth) {
				imgWidth = contentWidth;
				imgHeight = (int) (imgWidth * 100 / ratio);
				if (imgHeight > h) {
					imgHeight = h;
					imgWidth= (int) (imgHeight * ratio / 100);
				}
			}
			else if (picHeight > h) {
				imgHeight = h;
				imgWidth = (int) (imgHeight * ratio / 100);
				if (imgWidth > contentWidth) {
					imgWidth = contentWidth;
					imgHeight = (int) (imgWidth * 100 / ratio);
				}
			}	
			else {
				imgWidth = picWidth;
				imgHeight = picHeight;				
			}
			
			int dX = (contentWidth - imgWidth) / 2;
			titleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The view takes the full title width, and CENTER_INSIDE centres the bitmap inside it.
			titleImage.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, imgHeight));
			titleImage.setImageBitmap(title.bitmap);				
		}
		
		backButton = new Button(MainConfig.activity);
		// The back button and the logo both use vW and share the left slot; onPageSelected shows
		// at most one of them.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(vW, LinearLayout.LayoutParams.WRAP_CONTENT);
		backButton.setLayoutParams(imgParams);
		backButton.setGravity(Gravity.CENTER);
		backButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_navbarbackbg"));
		backButton.setOnTouchListener(new NavBarTouchListener(this));
		backButton.setOnFocusChangeListener(new NavBarFocusListener(this));
		backButton.setTextSize((float)(app.mainFont));
		backButton.setText("返回");
		backButton.setTextColor(0xfff0f0f0);
		backButton.setOnClickListener(new SubmitClickListener(this));
		
		logoView = new ImageView(this.getContext());
		logoView.setLayoutParams(new LinearLayout.LayoutParams(vW, LinearLayout.LayoutParams.WRAP_CONTENT));
		// maxRows 1600 sets the logo drawable as the view background instead of its image.
		if (MainConfig.deviceInfo.maxRows == 1600)
			logoView.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tztnavbarlogbg"));
		else
			logoView.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_logo"));
		logoView.setOnClickListener(new LogoClickListener(this));
	
		// Create search button view
		searchButton = new Button(MainConfig.activity);
		imgParams = new LinearLayout.LayoutParams(dW, LinearLayout.LayoutParams.WRAP_CONTENT);
		searchButton.setLayoutParams(imgParams);
		searchButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_titlesearch"));
		searchButton.setGravity(Gravity.CENTER);
		searchButton.setOnClickListener(new SearchClickListener(this));
		
		// Create right arrow
		imgParams = new LinearLayout.LayoutParams(app.toPixels(25), app.toPixels(40));
		rightArrow = new Button(MainConfig.activity);
		rightArrow.setLayoutParams(imgParams);
		rightArrow.setGravity(Gravity.CENTER);
		rightArrow.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_rightarrow"));
		rightArrow.setOnClickListener(new RightArrowClickListener(this));
		
		// Create left arrow
		leftArrow = new Button(MainConfig.activity);
		leftArrow.setLayoutParams(imgParams);
		leftArrow.setGravity(Gravity.CENTER);
		leftArrow.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_leftarrow"));
		leftArrow.setOnClickListener(new LeftArrowClickListener(this));
		
		// Views appear left to right in add order; the title image is added only when maxRows is
		// 1500, the only case in which onPageSelected shows it.
		titleBar.addView(logoView);
		titleBar.addView(backButton);	
		titleBar.addView(leftArrow);
		if (MainConfig.deviceInfo.maxRows == 1500)
			titleBar.addView(titleImage);
		titleBar.addView(titleText);	
		titleBar.addView(rightArrow);
		titleBar.addView(searchButton);		
		addView(titleBar);
	}

	/**
	 * Reapplies the title and back button text sizes from app.mainFont, keeping the title 2
	 * larger.
	 */
	@Override
	public void onClose() {
		titleText.setTextSize((float)(app.mainFont + 2));
		backButton.setTextSize((float)(app.mainFont));
	}
	
}
