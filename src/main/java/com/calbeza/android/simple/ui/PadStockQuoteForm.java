/*
 * Draws and handles taps for a top bar whose layout follows the host PadViewGroup's mode: title
 * and status text, back, arrow, edit, nav and close images, and a search box showing the typed
 * query. onPrepare, which the constructor calls, loads the bitmaps and computes the hit
 * rectangles, and onDraw and onTouchEvent both read them, with onDraw also moving searchRect on
 * each draw. Query text arrives through updateQuery, which caps it at six characters and feeds a
 * StockQueryForm suggestion view. Tapping a search box opens a popup and starts a RefreshTask on
 * the host timer through startRefresh; reset cancels it and clears the query.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.RefreshTask;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.VirtualKeyboard;
import com.calbeza.android.simple.trade.StockQueryForm;

public class PadStockQuoteForm extends FormBase {
	/**
	 * When true, onDraw appends a bar after the query to act as a cursor; reset turns it off.
	 */
	public boolean cursorVisible;

	/**
	 * The parent view, cast in onPrepare; its mode picks the layout in onDraw and the tap handling
	 * in onTouchEvent.
	 */
	private PadViewGroup host;

	private BitmapWrapper leftArrowImage;
	private BitmapWrapper rightArrowImage;
	private BitmapWrapper searchIconImage;
	private BitmapWrapper editBackground;
	private BitmapWrapper arrowRightImage;
	private BitmapWrapper navBarBackground;
	private BitmapWrapper infoCloseImage;

	/**
	 * Hit rectangles shared by drawing and touch handling; onDraw rebuilds searchRect on each
	 * draw, so taps test the position last drawn.
	 */
	private Bounds searchRect;
	private Bounds closeRect;
	private Bounds navRect;
	private Bounds editRect;
	private Bounds arrowRect;

	/**
	 * Tap zones on either side of the centered secondary label in mode 1, each five arrow-widths
	 * wide.
	 */
	private Bounds leftLabelRect;
	private Bounds rightLabelRect;

	private int pendingIndex;

	private String query = "";
	/**
	 * Kept so reset can cancel the running task before another one is scheduled.
	 */
	private RefreshTask refreshTask2;

	/**
	 * The parent must be a PadViewGroup, because onPrepare casts it and builds every bitmap and
	 * rectangle before the first draw.
	 */
	public PadStockQuoteForm(Activity act, View parent, int id, Bounds bounds) {
		super(act, parent, bounds, id, false);
		this.pageModel.colorIndex = id;
		onPrepare();
	}

	public String getQuery() {
		return this.query;
	}

	/**
	 * Cancels the running refresh task, hides the cursor and empties the query, then repaints.
	 */
	public void reset() {
		if (this.refreshTask2 != null) {
			this.refreshTask2.cancel();
			this.refreshTask2 = null;
		}
		this.cursorVisible = false;
		this.query = "";
		refreshView();
	}

	private StockQueryForm suggestView;

	public void updateQuery(View parentvg, VirtualKeyboard vkb, String text,
			boolean newView) {
		// Input is cut to six characters. With query "60000" and text "6000001", text becomes
		// "600000" and is stored because the old query is shorter than six; a later six-character
		// text is then ignored until a shorter one arrives, such as after a deletion.
		if (text.length() > 6) {
			text = text.substring(0, 6);
		}
		if ((this.query.length() < 6) || (text.length() < 6)) {
			this.query = text;
			refreshView();
			// The suggestion form is made lazily and rebuilt when newView asks for it; it is given
			// the code only once the text has three or more characters.
			if ((this.suggestView == null) || (newView)) {
				this.suggestView = new StockQueryForm(MainConfig.activity,
						this.parentView, parentvg, vkb, 
						1512,
						this.content);
			}
			if ((this.suggestView != null) && (text.length() >= 3)) {
				this.suggestView.setCode(text);
			}
		}
	}

	private String primaryText;
	private String secondaryText;

	public void setTexts(String s1, String s2) {
		this.primaryText = s1;
		this.secondaryText = s2;
		refreshView();
	}

	/**
	 * A running task is cancelled through reset, which also clears the query and cursor, before a
	 * new task is scheduled on the host timer to fire after 500 ms and every 500 ms after that.
	 */
	public void startRefresh(FormBase fb) {
		if (this.refreshTask2 != null) {
			reset();
		}
		this.refreshTask2 = new RefreshTask(fb, 3, 0);
		this.appState.toViewGroup(this.parentView).timer.schedule(this.refreshTask2, 500L, 500L);
	}

	/**
	 * Tiles quoteSlotB from x 0 across getMaxScroll; the count rounds up by one and the cx test
	 * drops a tile that would start at or past the edge. With maxScroll 500 and a 100 px tile, six
	 * tiles are counted and five drawn. Without that bitmap the content area is filled with a flat
	 * color.
	 */
	public void drawBackground(CanvasPainter canvas) {
		if (AppUtil.quoteSlotB != null) {
			int tiles = getMaxScroll() / AppUtil.quoteSlotB.getWidth() + 1;
			int cx = 0;
			for (int i = 0; i < tiles; i++) {
				if (cx < getMaxScroll()) {
					canvas.drawBitmap(AppUtil.quoteSlotB, cx, 0, 0);
					cx += AppUtil.quoteSlotB.getWidth();
				}
			}
		} else {
			canvas.setPaintColor(MainConfig.deviceInfo.retryCount);
			canvas.fillRectSized(this.content.left, this.content.top,
					this.content.width(), this.content.height());
		}
	}

	/**
	 * A status message replaces both lines: the primary text is cleared so only the status shows.
	 */
	public void setStatusText(String s) {
		this.primaryText = "";
		this.secondaryText = s;
		refreshView();
	}

	@Override
	public void onVisible(boolean reset) {
		finishRefresh();
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		this.painter.setCanvas(canvas);
		setupPaintOn();
		drawContent(false);

		CanvasPainter pen = this.painter;
		// Any exception ends drawing for this frame without a trace.
		try {
			drawBackground(pen);
			pen.setPaintColor(-1);

			int w = searchIconImage.getWidth();
			int h = searchIconImage.getHeight();
			int md = getMaxScroll();
			int ch = getContentHeight();
			int fh = getBaseSize();
			// Text baseline for the bar: with content height 60 and base size 20 it is 38.
			int midOfTopBar = (ch + fh) / 2 - 2;

			// Modes 0 to 3 and unknown modes fall through to the right-edge search box after the
			// switch; mode 4 returns early with its own centered box.
			switch (host.mode) {
			case 0:
				// The edit button shows here only on a small screen with the news page; otherwise
				// the nav bar background is drawn when deviceInfo.maxRows is 1501 or 2600.
				if ((this.host.isSmallScreen()) && (this.host.isNewsPageShown())) {
					if (!this.editBackground.isEmpty()) {
						pen.drawBitmap(this.editBackground, this.editRect.left,
								this.editRect.top, 0);
					}
					pen.drawTextAligned("编辑", this.editRect.left + this.editRect.width() / 2,
							midOfTopBar, Paint.Align.CENTER);
				} else if (1501 == MainConfig.deviceInfo.maxRows || MainConfig.deviceInfo.maxRows == 2600) {
					pen.drawBitmap(this.navBarBackground, this.navRect.left,
							this.navRect.top, 0);
				}

				if (!AppUtil.isNullOrEmpty(this.secondaryText)) {
					pen.drawTextAligned(this.secondaryText, md / 2, midOfTopBar,
							Paint.Align.CENTER);
				}
				break;
			case 1:
				// Mode 1 lays out a back image, the primary text centered at half the host's
				// pageCount, an edit button on larger screens, and the secondary label between two
				// arrow images.
				if (!this.arrowRightImage.isEmpty()) {
					pen.drawBitmap(this.arrowRightImage, this.arrowRect.left,
							this.arrowRect.top, 0);
				}
				if (!AppUtil.isNullOrEmpty(this.primaryText)) {
					if (this.host.pageCount > 0)
						pen.drawTextAligned(this.primaryText,
								this.host.pageCount / 2, midOfTopBar,
								Paint.Align.CENTER);
				}
				if ((!this.host.isSmallScreen()) && (this.host.isNewsPageShown())) {
					if (!this.editBackground.isEmpty()) {
						pen.drawBitmap(this.editBackground, this.editRect.left,
								this.editRect.top, 0);
					}
					pen.drawTextAligned("编辑", this.editRect.left + this.editRect.width() / 2,
							midOfTopBar, Paint.Align.CENTER);
				}
				// Each arrow is drawn from the horizontal middle of its label rect and centered
				// vertically within its height.
				if (!this.leftArrowImage.isEmpty()) {
					pen.drawBitmap(
							this.leftArrowImage,
							(this.leftLabelRect.left + this.leftLabelRect.right) / 2,
							(this.leftLabelRect.height() - this.leftArrowImage
									.getHeight()) / 2, 0);
				}
				if (!AppUtil.isNullOrEmpty(this.secondaryText)) {
					int labelSpace = md - this.host.pageCount - this.host.pageIndex;
					// The label is centered in the gap between the two tap zones, the same
					// midpoint onTouchEvent uses to split left and right taps.
					int labelX = (this.leftLabelRect.right + this.rightLabelRect.left) / 2;
					pen.drawTextAligned(this.secondaryText, labelX,
							midOfTopBar, Paint.Align.CENTER);
				}
				if (!this.rightArrowImage.isEmpty()) {
					pen.drawBitmap(
							this.rightArrowImage,
							(this.rightLabelRect.left + this.rightLabelRect.right) / 2,
							(this.rightLabelRect.height() - this.rightArrowImage
									.getHeight()) / 2, 0);
				}
				break;
			case 2:
			case 3:
				if ((1501 == MainConfig.deviceInfo.maxRows) || 
						(MainConfig.deviceInfo.maxRows == 2600)) {
					pen.drawBitmap(this.navBarBackground, this.navRect.left,
							this.navRect.top, 0);
				}
				if (!AppUtil.isNullOrEmpty(this.secondaryText)) {
					pen.drawTextAligned(this.secondaryText, md / 2, midOfTopBar,
							Paint.Align.CENTER);
				}
				break;
			case 4:
				// Mode 4 centers the search box at half of getMaxScroll and vertically within the
				// content height.
				this.searchRect = new Bounds((md/2)- this.searchIconImage.getWidth() / 2,
						(ch - h) / 2, (md/2)
								+ this.searchIconImage.getWidth() / 2,
						ch - (ch - h) / 2);

				if (!this.navBarBackground.isEmpty()) {
					pen.drawBitmap(this.navBarBackground, this.navRect.left,
							this.navRect.top, 0);
				}
				if (!this.searchIconImage.isEmpty()) {
					pen.drawBitmap(this.searchIconImage, this.searchRect.left,
							this.searchRect.top, 0);
					pen.setPaintColor(0);
					// The query is drawn 30 px right of the icon's left edge in color 0, followed
					// by the cursor bar when cursorVisible is set.
					pen.drawTextAligned(this.query
							+ (this.cursorVisible ? "|" : ""),
							this.searchRect.left + 30, midOfTopBar, Paint.Align.LEFT);
				}
				if (!this.infoCloseImage.isEmpty()) {
					pen.drawBitmap(this.infoCloseImage, this.closeRect.left,
							this.closeRect.top, 0);
					pen.setPaintColor(0);
				}
				return;
			default:
				break;
			}

			// Default search box placement: flush with the right edge, one icon wide, starting
			// vertically centered.
			int vy = (ch - h) / 2;
			this.searchRect = new Bounds(md - w, vy, md, md - vy);

			if (!this.searchIconImage.isEmpty()) {
				pen.drawBitmap(this.searchIconImage, this.searchRect.left,
						this.searchRect.top, 0);
				pen.setPaintColor(0);
				pen.drawTextAligned(this.query
						+ (this.cursorVisible ? "|" : ""), this.searchRect.left + 30, midOfTopBar,
						Paint.Align.LEFT);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift acts; every event, matched or not, is consumed by returning true.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			int px = (int) event.getX();
			int py = (int) event.getY();
			switch (this.host.mode) {
			case 1:
				if (this.arrowRect.contains(px, py)) {
					this.host.onKeyUp(4, null);
					return true;
				}
				// In mode 1 the area from the left label's right edge to the midpoint of the gap
				// counts as left and gives frame position 19; the other half and the right label
				// give 20.
				if ((this.leftLabelRect.contains(px, py))
						|| ((px >= this.leftLabelRect.right) && 
								(px <= (this.leftLabelRect.right + this.rightLabelRect.left) / 2))) {
					this.host.setFramePosition(19);
					return true;
				}
				if ((this.rightLabelRect.contains(px, py))
						|| ((px <= this.rightLabelRect.left) && 
								(px >= (this.leftLabelRect.right + this.rightLabelRect.left) / 2))) {
					this.host.setFramePosition(20);
					return true;
				}
				if ((!this.host.isSmallScreen()) && (this.host.isNewsPageShown())) {
					if (this.editRect.contains(px, py)) {
						this.appState.showPopupView(
								1518, 
								null, null, this.appState.toViewGroup(this.parentView));
						return true;
					}
				}
				break;
			case 2:
			case 3:
				// In modes 2 and 3 the nav area exits the app only in demo mode.
				if (MainConfig.isDemoMode()) {
					if (this.navRect.contains(px, py)) {
						this.appState.exitApp(this.appState.toViewGroup(this.parentView));
						break;
					}
				}
				break;
			case 4:
				// Mode 4 returns on any hit: search opens popup 1512 anchored at the search box
				// and starts the refresh; nav steps the web view back when it has history,
				// otherwise sends onKeyUp(4, null) like the close box.
				if (this.searchRect.contains(px, py)) {
					this.appState.showPopupView(1512, null,
							this.searchRect, this.appState.toViewGroup(this.parentView));
					startRefresh(this);
					return true;
				} else if (this.navRect.contains(px, py)) {
					if ((this.host.webView instanceof WebView)) {
						if (((WebView) this.host.webView).canGoBack())
							((WebView) this.host.webView).goBack();
						else
							this.host.onKeyUp(4, null);
					} else {
						this.host.onKeyUp(4, null);
					}
					return true;
				} else if (this.closeRect.contains(px, py)) {
					this.host.onKeyUp(4, null);
					return true;
				}
				break;
			default:
				if ((this.host.isSmallScreen()) && (this.host.isNewsPageShown())) {
					if (this.editRect.contains(px, py)) {
						this.appState.showPopupView(
								1518, null, null, 
								this.appState.toViewGroup(this.parentView));
						return true;
					}
				}

				if ((MainConfig.isDemoMode()) && 
						(this.navRect.contains(px, py))) {
					this.appState.exitApp(this.appState.toViewGroup(this.parentView));
				}
				break;
			}

			// Modes that break out of the switch still test the right-edge search box, opening
			// popup 1512 without an anchor and starting the refresh.
			if (this.searchRect.contains(px, py)) {
				this.appState.showPopupView(1512, null, null,
						this.appState.toViewGroup(this.parentView));
				startRefresh(this);
			}
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onPrepare() {
		this.host = ((PadViewGroup) this.parentView);
		this.leftArrowImage = new BitmapWrapper(MainConfig.activity,
				AppUtil.getDrawableId(getContext(),
						"tzt_leftarrow"));
		this.rightArrowImage = new BitmapWrapper(MainConfig.activity,
				AppUtil.getDrawableId(getContext(),
						"tzt_rightarrow"));
		this.searchIconImage = new BitmapWrapper(MainConfig.activity,
				AppUtil.getDrawableId(getContext(),
						"tzt_searchstock"));
		this.editBackground = new BitmapWrapper(MainConfig.activity,
				AppUtil.getDrawableId(getContext(),
						"tzt_userstockeditbg"));

		this.arrowRightImage = new BitmapWrapper(MainConfig.activity,
				AppUtil.getDrawableId(getContext(),
						"tzt_arrowright"));

		this.navBarBackground = new BitmapWrapper(MainConfig.activity,
				AppUtil.getDrawableId(getContext(),
						"tzt_navbarbackbg"));

		this.infoCloseImage = new BitmapWrapper(MainConfig.activity,
				AppUtil.getDrawableId(getContext(),
						"tzt_infoclose"));

		// Each rect below is centered vertically by vy, half the space left after the image
		// height.
		int vy = (getContentHeight() - this.searchIconImage.getHeight()) / 2;
		this.searchRect = new Bounds(getMaxScroll()
				- this.searchIconImage.getWidth(), vy, getMaxScroll(),
				getMaxScroll() - vy);
	
		// x is the width left after the host's pageCount and pageIndex; the fixed sample label's
		// measured width w sets how far apart the two tap zones sit.
		int x = getMaxScroll() - this.host.pageCount - this.host.pageIndex;
		vy = (getContentHeight() - this.leftArrowImage.getHeight()) / 2;

		String spt = "上证指数   1A0001";
		int w = (int) measureText(spt);
		// With pageCount 200, x 600 and w 160, the left zone ends at 200 + 220 - 50 = 370 and the
		// right zone starts at 200 + 380 + 50 = 630.
		int cx = (int) this.host.pageCount + (x - w) / 2 - 50;
		this.leftLabelRect = new Bounds(cx - this.leftArrowImage.getWidth() * 5, 0, cx,
				getContentHeight());

		cx = (int) this.host.pageCount + (x + w) / 2 + 50;
		this.rightLabelRect = new Bounds(cx, 0, cx
				+ this.rightArrowImage.getWidth() * 5, getContentHeight());

		vy = (getContentHeight() - this.arrowRightImage.getHeight()) / 2;

		// The back image sits at the left edge on small screens, otherwise it ends at pageCount.
		if (this.host.isSmallScreen()) {
			this.arrowRect = new Bounds(0, vy, this.arrowRightImage.getWidth(),
					getMaxScroll() - vy);
		} else {
			this.arrowRect = new Bounds((int) this.host.pageCount
					- this.arrowRightImage.getWidth(), vy,
					(int) this.host.pageCount, getMaxScroll() - vy);
		}

		vy = (getContentHeight() - this.navBarBackground.getHeight()) / 2;
		this.navRect = new Bounds(0, vy, this.navBarBackground.getWidth(),
				getMaxScroll() - vy);

		vy = (getContentHeight() - this.editBackground.getHeight()) / 2;
		this.editRect = new Bounds(0, vy, this.editBackground.getWidth(),
				getMaxScroll() - vy);

		vy = (getContentHeight() - this.infoCloseImage.getHeight()) / 2;
		// The close box spans twice the image width at the right edge, so it is wider than the
		// image drawn at its left.
		this.closeRect = new Bounds(getMaxScroll()
				- this.infoCloseImage.getWidth() * 2, vy, getMaxScroll(),
				getContentHeight() - vy);
		this.pendingIndex = 0;
	}
}
