/*
 * Draws a one-row quote header. It shows the stock name with an add/remove watchlist icon, the
 * price and change, and a grid of quote fields chosen by security type, plus an optional industry
 * button at the right edge. The constructor calls onPrepare to build the industry bitmap; doWork
 * loads stock from appState.quoteData, resizes that bitmap and picks the action icon, so it must
 * run before onDraw, which dereferences stock and actionImage. onDraw records the hit areas
 * addDelRect and searchRect, and onTouchEvent acts on an ACTION_UP only when the ACTION_DOWN hit
 * the same area. encode and onDataLoaded build the quote request and parse its reply through
 * appState.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PageState;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.QuoteData;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.CanvasPainter;

public class StockQuoteForm extends FormBase {
	/* private field */
	private boolean addDelPressed;
	/**
	 * Set on ACTION_DOWN inside the matching rect, as addDelPressed is for its own rect; ACTION_UP
	 * clears them and acts only if the flag for that rect was still set.
	 */
	private boolean searchPressed;
	private BitmapWrapper industryImage;
	private BitmapWrapper actionImage;
	/**
	 * Hit area of the add/remove icon, recreated on every onDraw; null before the first draw.
	 */
	private Bounds addDelRect;
	/**
	 * Hit area of the industry button; onDraw sets it to null when the button is not drawn, which
	 * disables the tap.
	 */
	private Bounds searchRect;

	private QuoteData stock;
	/**
	 * Left x of the quote grid; onDraw sets it to the change text's right edge plus 3.
	 */
	private int contentTop;
	/**
	 * Right x limit for the grids; starts at getMaxScroll() - 3 and moves left by the industry
	 * image width when that button is drawn.
	 */
	private int barTop;
	/**
	 * 1 or 0 as set by setPriceMode; encode passes it into the user stock request.
	 */
	private int priceMode;

	public StockQuoteForm(Activity parent, View parentView, int formId,
			Bounds rect) {
		super(parent, parentView, rect, formId, false);
		addDelPressed = false;
		searchPressed = false;
		addDelRect = null;
		searchRect = null;

		contentTop = 0;
		barTop = 0;
		PageState.currentFormId = formId;
		// Called last because it sizes the industry bitmap from getContentHeight().
		onPrepare();
	}

	private void drawDetailedGrid(CanvasPainter painter, int contentTop,
			int right) {
		// Rows sit at y = 3, 3 + h and 3 + 2h; a content height of 60 gives rows at 3, 23 and 43.
		int hNeedle = getContentHeight() / 3;
		// Every value is drawn wCaption past its label's x, so values in a column line up whatever
		// the label.
		int wCaption = painter.textWidth("额："), wPrice1 = painter
				.textWidth("额:" + stock.getAmount()), wPrice2 = painter.textWidth("高:"
				+ stock.getHighText()), wPrice3 = painter.textWidth("低:"
				+ stock.getLowText()), wPrice4 = painter.textWidth("开:"
				+ stock.getOpenText()), wPrice5 = painter.textWidth("收:"
				+ stock.getCloseText()), wPrice6 = painter.textWidth("时:"
				+ stock.getTimeText());

		int wMaxLeft = wPrice1 >= wPrice2 ? wPrice1 : wPrice2;
		if (wMaxLeft < wPrice3) {
			wMaxLeft = wPrice3;
		}

		int wMaxRight = wPrice4 >= wPrice5 ? wPrice4 : wPrice5;
		if (wMaxRight < wPrice6) {
			wMaxRight = wPrice6;
		}

		int wTotal = wMaxLeft + wMaxRight;
		int leftOffset = 0;
		// Spare width is split in three so the gaps before, between and after the two columns are
		// equal; 300 px free with wTotal 210 gives leftOffset 30. Without room, the offset stays
		// 0.
		if (wTotal < right - contentTop) {
			leftOffset = (right - contentTop - wTotal) / 3;
		}

		contentTop += leftOffset;

		// left part
		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("额:", contentTop, 3);
		painter.setPaintColor(stock.getAmountColor());
		painter.drawTextAt(stock.getAmountText(), contentTop + wCaption, 3);

		int top = 3 + hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("高:", contentTop, top);
		painter.setPaintColor(stock.getHighColor());
		painter.drawTextAt(stock.getHighText(), contentTop + wCaption, top);

		top = 3 + 2 * hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("低:", contentTop, top);
		painter.setPaintColor(stock.getLowColor());
		painter.drawTextAt(stock.getLowText(), contentTop + wCaption, top);

		// middle part
		contentTop += leftOffset + wMaxLeft;

		// right part
		top = 3;

		// The right column starts one more leftOffset past the widest left entry.
		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("开:", contentTop, top);
		painter.setPaintColor(stock.getOpenColor());
		painter.drawTextAt(stock.getOpenText(), contentTop + wCaption, top);

		top = 3 + hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("收:", contentTop, top);
		painter.setPaintColor(stock.getCloseColor());
		painter.drawTextAt(stock.getCloseText(), contentTop + wCaption, top);

		top = 3 + 2 * hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("时:", contentTop, top);
		painter.setPaintColor(stock.getTimeColor());
		painter.drawTextAt(stock.getTimeText(), contentTop + wCaption, top);
	}

	private void drawCompactGrid(CanvasPainter painter, int contentTop,
			int right) {
		int wCaption = painter.textWidth("额：");

		int hNeedle = getContentHeight() / 3;

		int wPrice1 = painter.textWidth("额:" + stock.getAmount());
		int wPrice2 = painter.textWidth("高:" + stock.getHighText());
		int wPrice3 = painter.textWidth("低:" + stock.getLowText());

		int wMaxLeft = wPrice1 >= wPrice2 ? wPrice1 : wPrice2;
		if (wMaxLeft < wPrice3) {
			wMaxLeft = wPrice3;
		}

		int leftOffset = 0;
		if (right - contentTop > wMaxLeft) {
			// A single column, centred: with 200 px available and the widest entry at 120, it
			// starts 40 px in.
			leftOffset = (right - contentTop - wMaxLeft) / 2;
		}

		contentTop += leftOffset;

		// left part
		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("额:", contentTop, 3);
		painter.setPaintColor(stock.getAmountColor());
		painter.drawTextAt(stock.getAmountText(), contentTop + wCaption, 3);

		int top = 3 + hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("高:", contentTop, top);
		painter.setPaintColor(stock.getHighColor());
		painter.drawTextAt(stock.getHighText(), contentTop + wCaption, top);

		top = 3 + 2 * hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("低:", contentTop, top);
		painter.setPaintColor(stock.getLowColor());
		painter.drawTextAt(stock.getLowText(), contentTop + wCaption, top);
	}

	private void drawHoldingGrid(CanvasPainter painter, int contentTop,
			int right) {
		int wCaption = painter.textWidth("现手：");

		int hNeedle = getContentHeight() / 3;
		int wPrice1 = painter.textWidth("卖一:" + stock.getSellPriceText());
		int wPrice2 = painter.textWidth("买一:" + stock.getBuyPriceText());
		int wPrice3 = painter.textWidth("现手:" + stock.getCurrentVolumeText());

		int wMaxLeft = wPrice1 >= wPrice2 ? wPrice1 : wPrice2;
		if (wMaxLeft < wPrice3) {
			wMaxLeft = wPrice3;
		}
		int wVolume1 = painter.textWidth(stock.getSellVolumeText());
		int wVolume2 = painter.textWidth(stock.getBuyVolumeText());
		int wMaxVolume = wVolume1 >= wVolume2 ? wVolume1 : wVolume2;

		// When both columns fit in half the width, the label column is right-aligned to the
		// middle; contentTop 100 and right 500 give a middle of 300, so wMaxLeft 150 starts the
		// labels at 150. Otherwise the labels stay at contentTop.
		if (wMaxLeft < (right - contentTop) / 2
				&& wMaxVolume < (right - contentTop) / 2) {
			int leftOffset = (right - contentTop) / 2 + contentTop - wMaxLeft;
			int middle = (right - contentTop) / 2 + contentTop;
			contentTop = leftOffset;
		} else {
			int middle = wMaxLeft + contentTop + painter.textWidth("  ");
		}

		// left part
		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("卖一:", contentTop, 3);
		painter.setPaintColor(stock.getSellPriceColor());
		painter.drawTextAt(stock.getSellPriceText(), contentTop + wCaption, 3);

		int top = 3 + hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("买一:", contentTop, top);
		painter.setPaintColor(stock.getBuyPriceColor());
		painter.drawTextAt(stock.getBuyPriceText(), contentTop + wCaption, top);

		top = 3 + 2 * hNeedle;

		painter.setPaintColor(Color.LTGRAY);
		painter.drawTextAt("现手:", contentTop, top);
		// Current volume uses a fixed colour, not one taken from the quote; the volumes below are
		// drawn in this same colour because no colour is set between.
		painter.setPaintColor(0xffffaa00);
		painter.drawTextAt(stock.getCurrentVolumeText(), contentTop + wCaption, top);

		// right part

		wPrice1 = painter.textWidth(stock.getSellPriceText());
		wPrice2 = painter.textWidth(stock.getBuyPriceText());
		if (wPrice1 < wPrice2)
			wPrice1 = wPrice2;
		// Volumes start 9 px past the wider of the sell and buy price texts, so both line up; the
		// third row has no volume.
		int volumeLeft = contentTop + wCaption + wPrice1 + 9;

		painter.drawTextAt(stock.getSellVolumeText(), volumeLeft, 3);
		top = 3 + hNeedle;
		painter.drawTextAt(stock.getBuyVolumeText(), volumeLeft, top);

	}

	@Override
	public byte[]  encode(ResponsePacket response) {
		int topFormId = response.command;
		// Before doWork has loaded a quote, the code falls back to FormBase.title; the trimmed
		// code and priceMode form the request.
		String stockCode = stock == null ? FormBase.title : stock.getStockCode();
		return appState.buildUserStockRequest(response, stockCode.trim(),priceMode);
	}

	@Override
	public void refreshView() {
		super.refreshView();
	}
	@Override
	public synchronized void onDataLoaded(ResponsePacket response) {
		int topFormId = response.command;
		// The parsed quote lands in appState; this form picks it up only when doWork copies
		// appState.quoteData into stock.
		appState.parseQuote(response);
	}
	@Override
	public void onVisible(boolean keepCache) {
		// keepCache is not consulted.
		finishRefresh();
	}
	public void setPriceMode(boolean highPrecision){
		priceMode=highPrecision?1:0;
		// Command 47 packet owned by this form, marked not ready before LinkManager receives it.
		ResponsePacket rp=new ResponsePacket(47, 0, this);
		if(rp!=null){
			rp.ready=false;;
			LinkManager.getInstance(rp.ready).addAction(rp);
		}
	}
	@Override
	public synchronized void onDraw(final Canvas canvas) {
		painter.setCanvas(canvas);
		contentTop = 3;
		// The right limit is reset each draw because the industry branch subtracts from it.
		barTop = getMaxScroll() - 3;

		setupPaintText();
		painter.setPaintColor(stock.getNameColor());
		// The industry button appears only for index or stock types whose industry info is longer
		// than 3 characters.
		if (!(appState.isIndexType() || appState
				.isStockType())
				|| stock.getIndustryInfo().length() <= 3) {
			searchRect = null;
		} else {
			barTop -= industryImage.getWidth();
			int imageOffset = industryImage.getWidth() / 2;
			painter.drawBitmapAligned(industryImage, barTop,
					(getContentHeight() - industryImage.getHeight()) / 2,
					Paint.Align.CENTER);
			searchRect = new Bounds(barTop, 0, getMaxScroll(),
					getContentHeight());
			painter.swapTextSize(appState.getHqFontSize());
			painter.setPaintColor(0xfff0f0f0);
			// A name wider than the reference caption is right-aligned at the image's right edge
			// so it grows leftward; a shorter one is centred on the image.
			boolean captionRight = painter.measureTextAtSize(stock.getIndustryName(),
					appState.getHqFontSize()) > painter
					.measureTextAtSize("板块指数", appState.getHqFontSize());
			if (captionRight) {
				painter.drawTextAligned(
						stock.getIndustryName(),
						barTop + imageOffset + imageOffset,
						getContentHeight() / 2 - 3
								- CanvasPainter.defaultCharHeight() / 2,
						Paint.Align.RIGHT);
			} else {
				painter.drawTextAligned(
						stock.getIndustryName(),
						barTop + imageOffset,
						getContentHeight() / 2 - 3
								- CanvasPainter.defaultCharHeight() / 2,
						Paint.Align.CENTER);
			}
			// The industry change text sits below the vertical centre, under the name.
			painter.drawTextAligned(stock.getIndustryChangeText(), imageOffset
					+ barTop, getContentHeight() / 2
					+ 3
					+ CanvasPainter.defaultCharHeight(), Paint.Align.CENTER);
		}

		// draw stock caption and add/remove image asset
		painter.swapStrokeWidth(2.0F);
		// The stock name is drawn at double the quote font size.
		painter.swapTextSize(appState.getHqFontSize() * 2);

		int top = 3 + CanvasPainter.defaultCharHeight();
		painter.setPaintColor(stock.getNameColor());
		painter.drawTextAligned(stock.getStockName(), 3, top,
				Paint.Align.LEFT);
		// The icon goes after the name plus two spaces measured at that double size; addDelRect
		// pads it by 3 px on each side.
		int left = (int) painter.measureTextAtSize(
				stock.getStockName() + "  ", appState.getHqFontSize() * 2);
		painter.drawBitmapAligned(actionImage, left, top / 2
				- actionImage.getHeight() / 2 + 3,
				Paint.Align.LEFT);
		addDelRect = new Bounds(left - 3, 3, left
				+ actionImage.getWidth() + 3, 3 + 3
				+ actionImage.getHeight());

		// draw aux information
		left += actionImage.getWidth();

		setupPaintText();
		// The price row sits one character height plus 3 above the bottom.
		top = getContentHeight() - (3 + CanvasPainter.defaultCharHeight());

		painter.setPaintColor(stock.getPriceColor());
		painter.drawTextAligned(stock.getPriceText(), 3, top,
				Paint.Align.LEFT);

		// right is the wider of price + change + two spaces and the icon's right edge; left 180
		// against 150 measured gives 180, and the change text is right-aligned to it.
		int right = CanvasPainter.measureWidth(stock.getPriceText()
				+ stock.getChangeText() + "  ", appState.getHqFontSize());
		right = left >= right ? left : right;
		painter.setPaintColor(stock.getChangeColor());
		painter.drawTextAligned(stock.getChangeText(),
				right - painter.textWidth(stock.getChangeText()), top,
		Paint.Align.LEFT);

		contentTop = right + 3;

		// Futures, forex and global use one column; index and fund use two; all other types get
		// the bid/ask holding grid.
		if (appState.isFuturesType() || appState.isForexType()
				|| appState.isGlobalType()) {
			drawCompactGrid(painter, contentTop, barTop);
		} else if (appState.isIndexType() || appState.isFundType()) {
			drawDetailedGrid(painter, contentTop, barTop);
		} else {
			drawHoldingGrid(painter, contentTop, barTop);
		}

		// register the areas for the first-use guide
		if(addDelRect!=null && searchRect!=null){
			if (MainConfig.guideFlags[1]) {
				Bounds[] addDelSearchRect;
				addDelSearchRect = new Bounds[4];
				addDelSearchRect[0] = addDelRect;
				// Entries 0 and 1 are the same objects as addDelRect and searchRect, so these
				// shifts also widen the touch areas until the next onDraw recreates them.
				addDelSearchRect[0].left -= actionImage.getWidth();
				addDelSearchRect[1] = searchRect;
				addDelSearchRect[1].right += industryImage.getHeight() / 2;
				addDelSearchRect[2] = new Bounds(MainConfig.getScreenWidth() / 2,
						content.bottom + 10, 0, 0);
				setupPaintText();
				addDelSearchRect[3] = new Bounds((int) measureText(stock
						.getStockName()) + 30, content.bottom + (MainConfig.getScreenHeight() - content.bottom - appState.toViewGroup(parentView).footerView.getHeight()) / 3, 0,
						0);
				addDelSearchRect[3].right -= 10;
				MainConfig.setGuideAreas(1, addDelSearchRect,
						parentView);
				MainConfig.showGuide(
						pageModel.colorIndex,
						1);
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (addDelRect != null
					&& addDelRect.contains((int) x, (int) y)) {
				searchPressed = false;
				if (addDelPressed) {
					addDelPressed = false;

					// Only alphanumeric codes are toggled; toDelete is true when the code is
					// already in the list.
					if (AppUtil.isAlphanumeric(stock.getStockCode())){
						boolean toDelete = appState.isInStockList(stock
								.getStockCode());
						appState.updateSelfStock(toDelete,
								stock.getStockCode());
						// doWork reloads actionImage so the icon flips between add and remove
						// before the redraw.
						doWork();
						refreshView();
						String[][] sortCaption = {{"", "", ""},
								{ stock.getShortName(),
										stock.getStockCode() } };
						String[] price=new String[1];
						price[0]=stock.getStockType()+"";
						// The add flags are !toDelete, so removing passes false to both.
						appState.setStockTable(sortCaption, price, !toDelete, !toDelete,
								false);
						setPriceMode(toDelete);
						onVisible(true);
					}
				}
			} else if (searchRect != null
					&& searchRect.contains((int) x, (int) y)) {
				addDelPressed = false;
				if (searchPressed) {
					searchPressed = false;

					String infoString = stock.getIndustryInfo();
					String title = stock.getIndustryName();

					// Empty industry info ignores the tap; otherwise the info becomes title and
					// the name subtitle, and both go into the params read after notifyState.
					if (!AppUtil.isNullOrEmpty(infoString)) {
						this.title = infoString;
						this.subtitle = title;
						accountType = 0;
						AppUtil.setParam("PARAM_TITLE",subtitle);
						AppUtil.setParam("PARAM_HQMENUACTION","20199");
						AppUtil.setParam("PARAM_INFOSTRING",this.title);
						notifyState(1505, true);
					}
				}
			} else {
				addDelPressed = false;
				searchPressed = false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (addDelRect != null
					&& addDelRect.contains((int) x, (int) y)) {
				addDelPressed = true;
				searchPressed = false;
			} else if (searchRect != null
					&& searchRect.contains((int) x, (int) y)) {
				searchPressed = true;
				addDelPressed = false;
			} else {
				addDelPressed = false;
				searchPressed = false;
			}
			break;
		default:
			break;
		}
		// Every event reaches the base class, and its result is returned.
		return super.onTouchEvent(event);
	}
	@Override
	public void onPrepare() {
		// A 3 px margin above and below, matching the 3 px padding used when drawing.
		int size = getContentHeight() - 6;
		industryImage = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_industry"), size, size);
	}
	@Override
	public void doWork() {
		stock = appState.quoteData;
		// Width of the reference caption plus 6, rounded; a narrower image is widened to it so the
		// caption fits over the button.
		int wx = (int) (painter.measureTextAtSize("板块指数", appState.getHqFontSize())
				+ 6.0F + 0.5);

		int wy = (int) (painter.measureTextAtSize("板块指数", appState.getHqFontSize())
				+ 6.0F + 0.5);
		if (wx >= wy) {
			wy = wx;
		}

		if (wy > industryImage.getWidth()) {
			industryImage.scaleBitmap(wy, industryImage.getHeight());
		} else if (industryImage.getHeight() < industryImage
				.getWidth()
				&& wy < industryImage.getHeight()) {
			industryImage.scaleBitmap(industryImage
					.getHeight(), industryImage.getHeight());
		}


		// The icon reflects current list membership: delete when listed, add when not.
		actionImage = new BitmapWrapper(MainConfig.activity,AppUtil.getDrawableId(getContext(), appState
				.isInStockList(stock.getStockCode()) ? "tzt_padquerydelstock"
				: "tzt_padqueryaddstock"));
	}
}
