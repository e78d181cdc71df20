/*
 * Draws a horizontally scrolling bottom toolbar whose buttons come from the "toolbar" system
 * setting and runs the matching action when one is tapped. doWork loads and parses the setting
 * once through loadItems, parseItems and parseItem, selects the first button and sizes the scroll
 * area in initState. drawItems paints a tiled background, a fixed first slot pinned to the scroll
 * offset, then one icon per item, recording each item's hit rectangle in itemBounds. onTouchEvent
 * treats a lift without a drag as a tap, selects the item under it through selectItemAt and
 * dispatches on that item's function code.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.ItemData;
import com.calbeza.android.simple.base.ItemGroup;
import com.calbeza.android.simple.callback.CallbackHolder;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.trade.MenuView;

import java.lang.reflect.Array;

/**
 * 底部工具栏
 */
public class ToolbarMenuForm extends FormBase {
	/**
	 * Set by parseItems to the first item it reads.
	 */
	public ItemData firstItem = null;
	public ItemData pendingItem = null;
	public ItemGroup items = new ItemGroup();
	/**
	 * Number of items, counted as the '|' terminators in the config string; the drawn row has one
	 * extra slot before them.
	 */
	private int itemCount;
	/**
	 * Per item: [0] the title, [1] the function code as text, read by onTouchEvent for dispatch.
	 */
	private String[][] itemKeys;
	/**
	 * Per item: [0] the normal icon named by the item's url, [1] the selected icon with "_on"
	 * appended.
	 */
	private BitmapWrapper[][] itemIcons;
	private BitmapWrapper selectBackground;
	/**
	 * Hit rectangles in content coordinates, filled by drawItems; index i is item i+1 in
	 * pageModel.startPos.
	 */
	private Bounds[] itemBounds;
	protected String toolbarConfig;

	/**
	 * 构造函数
	 * 
	 * @param act
	 * @param parent
	 * @param state
	 * @param bounds
	 */
	public ToolbarMenuForm(Activity act, View parent, int state, Bounds bounds) {
		super(act, parent, bounds, state, false);
		// startPos is the selected slot, counted from 1 over the items; -1 means nothing is
		// selected until doWork picks the first.
		this.pageModel.startPos = -1;
		this.pageModel.colorIndex = state;
		onPrepare();
	}

	/**
	 * Reads four comma-separated fields (title, url, x, flags), the last ended by '|'; adding nc,
	 * which is 1, skips past each separator. A missing separator makes indexOf return -1 and
	 * substring throw, which parseItems catches.
	 */
	private ItemData parseItem(String itemData) {
		ItemData item = new ItemData();
		int nc = '\001';
		int end = itemData.indexOf(',', 0);
		int start = 0;
		item.title = itemData.substring(start, end);
		start = end + nc;
		end = itemData.indexOf(',', start);
		item.url = itemData.substring(start, end);
		start = end + nc;
		end = itemData.indexOf(',', start);
		item.x = AppUtil.parseIntOr(itemData.substring(start, end));
		start = end + nc;
		end = itemData.indexOf('|', start);
		item.flags = AppUtil.parseIntOr(itemData.substring(start, end));
		return item;
	}

	@Override
	public void initState() {
		// Scroll width is the larger of the content width and 60 px per slot, matching the minimum
		// item width in drawItems; 9 items give 10 slots and 600 px.
		this.scrollBounds = new Bounds(this.content.left + 0, 0, 
				this.content.left
				+ Math.max(this.content.width(), (this.itemCount + 1) * 60), getContentHeight());
		this.viewBounds = this.content;
		sendRepaint();
	}

	public synchronized void drawItems(CanvasPainter canvas) {
		int offsetX = getScrollX();
		if (AppUtil.quoteSlotC != null) {
			// Background tiles start at the scroll offset and cover the offset plus the visible
			// width; with offset 50, width 480 and 100 px tiles, six tiles span 50 to 650.
			int tiles = ((offsetX >= 0 ? offsetX : 0) + getMaxScroll())
					/ AppUtil.quoteSlotC.getWidth() + 1;
			int cx = offsetX;
			for (int i = 0; i < tiles; i++) {
				canvas.drawBitmap(AppUtil.quoteSlotC, cx, 0, 0);
				cx += AppUtil.quoteSlotC.getWidth();
			}
		}
		int count = this.itemCount + 1;
		// Slots share the width equally but never below 60 px: width 480 gives 96 px for 4 items,
		// and for 9 items 48 is raised to 60, so the row scrolls.
		int itemWidth = getMaxScroll() / count;
		if (itemWidth < 60)
			itemWidth = 60;
		// Offset that centers the selection background behind an icon, taken from the first item's
		// normal icon.
		int dx = this.itemIcons[0][0] == null ? 0 : (this.selectBackground.getWidth() - this.itemIcons[0][0]
				.getWidth()) / 2;
		Canvas canvasImpl = canvas.getCanvas();
		boolean clipped = false;
		for (int i = 0; i < count; i++) {
			BitmapWrapper icon;
			// Slot 0 is the fixed quoteSlotA image drawn at the scroll offset so it stays in
			// place; other slots use the selected or normal icon of item i-1.
			if (i == 0)
				icon = AppUtil.quoteSlotA; 
			else {
				icon = (this.pageModel.startPos == i)
						? this.itemIcons[(i - 1)][1]
						: this.itemIcons[(i - 1)][0];
			}
			if (icon != null && !icon.isEmpty()) {
				int x = 0 + i % count * itemWidth;
				int y = (getContentHeight() - icon.getHeight()) / 2;
				// Bounds are recorded only for items whose icon exists, so an item without an icon
				// cannot be tapped.
				if (i >= 1) {
					this.itemBounds[(i - 1)] = new Bounds(x, 0, x
							+ itemWidth, this.content.height());
				}
				int ix = (i == 0) ? offsetX : x + (itemWidth - icon.getWidth())
						/ 2;
				// From the first item on, drawing is clipped to the right of slot 0 so scrolled
				// icons do not cover the pinned slot; the clip is undone after the loop.
				if (i == 1) {
					canvasImpl.save();
					clipped = true;
					canvasImpl.clipRect(this.content.left + itemWidth + offsetX, 0, 
							this.viewBounds.right + offsetX, this.viewBounds.height());
				}
				if (i == this.pageModel.startPos) {
					if (this.selectBackground != null) {
						canvas.drawBitmap(this.selectBackground, ix - dx, y, 0);
					}
				}
				canvas.drawBitmap(icon, ix, y, 0);
			}
		}
		if (clipped)
			canvasImpl.restore();
	}

	public void selectItemAt(int x, int y) {
		// Adds the scroll offset so the view x matches the content coordinates in itemBounds; a
		// tap on the current item changes nothing, a new one calls onFinish and repaints.
		x += getScrollX();
		if (this.itemBounds != null) {
			for (int i = 0; i < this.itemBounds.length; i++) {
				if ((this.itemBounds == null) || (this.itemBounds[i] == null)
						|| (!this.itemBounds[i].contains(x, y)))
					continue;
				if (this.pageModel.startPos != i + 1) {
					this.pageModel.startPos = (i + 1);
					onFinish();
					refreshView();
				}
				break;
			}
		}
	}

	@Override
	public void onVisible(boolean reset) {
		this.mode = 2;
		finishRefresh();
	}

	public void loadItems(String data) {
		// Old items are removed first so a reload does not append to them.
		if ((this.items.items != null) && (this.items.items.size() > 0)) {
			this.items.items.removeAllElements();
		}
		this.itemCount = ResponsePacket.countChar(data, '|');
		if (this.itemCount > 0) {
			this.selectBackground = new BitmapWrapper(MainConfig.activity,
					"tzt_footbarselectbg");
			data = AppUtil.insertLineBreaks(data);
			int[] dimensions = new int[] { this.itemCount, 2 };
			this.itemIcons = ((BitmapWrapper[][]) Array.newInstance(
					BitmapWrapper.class, dimensions));
			this.itemBounds = new Bounds[this.itemCount];
			dimensions = new int[] { this.itemCount, 2 };
			this.itemKeys = ((String[][]) Array.newInstance(String.class,
					dimensions));
			parseItems(data);
			// Only the items that were actually parsed are read.
			for (int i = 0; i < this.itemCount && i < this.items.items.size(); i++) {
				ItemData item = (ItemData) this.items.items.elementAt(i);
				this.itemKeys[i][0] = item.title;
				this.itemKeys[i][1] = (item.x + "");
				try {
					this.itemIcons[i][0] = new BitmapWrapper(MainConfig.activity,
							item.url);
					this.itemIcons[i][1] = new BitmapWrapper(MainConfig.activity,
							item.url + "_on");
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads as many lines as the data has '\r' characters, each ended by '\n' and starting after
	 * the previous one; an exception, such as from a line with a missing field, stops parsing and
	 * keeps the items added so far.
	 */
	public void parseItems(String data) {
		try {
			String line = null;
			char nc = '\r';
			int i = 0;
			int pos = 0;
			int count = ResponsePacket.countChar(data, nc);
			while (i < count) {
				int end = data.indexOf('\n', pos);
				line = data.substring(pos, end);
				pos = end + 1;
				ItemData item = parseItem(line);
				this.items.addItem(item);
				if (i == 0) {
					this.firstItem = item;
				}
				i++;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPrepare() {}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!super.onTouchEvent(event)) {
			return false;
		}
		if (this.appState.toViewGroup(this.parentView) == null) {
			return false;
		}
		PadViewGroup host = (PadViewGroup) this.appState.toViewGroup(this.parentView);
		switch (event.getAction()) {
		case android.view.MotionEvent.ACTION_MOVE:
			scrollTo(-1, -1);
			// When isVerticalDrag or isHorizontalDrag reports a drag, loaded is set, and the lift
			// below treats the gesture as a drag rather than a tap.
			if (isVerticalDrag() || isHorizontalDrag()) {
				this.loaded = true;
			}
			break;
		case android.view.MotionEvent.ACTION_UP:
			updateScroll();
			if (!this.loaded) {
				selectItemAt((int) event.getX(), (int) event.getY());
				// No items or no selection: clear the drag deltas and do nothing more.
				if (this.itemKeys == null || this.pageModel.startPos < 1) {
					this.deltaX = (this.deltaY = 0);
					break;
				}
				// The function code is item.x, stored as text in itemKeys.
				int func = AppUtil.parseIntOr(this.itemKeys[(this.pageModel.startPos - 1)][1]);
				switch (func) {
				case 1006: {
					// Takes the menu id from column 3 and the title from column 2 of the selected
					// row of the host's quote menu; if that fails or gives a negative id, falls
					// back to the first '|'-separated entry of the tztLeftMenuLevel1006 setting.
					int menuId = -1;
					String title;
					try {
						PadViewGroup current = (PadViewGroup) this.appState.toViewGroup(getView());
						if (current != null && current.quoteMenuView != null) {
							int selected = ((MenuView) current.quoteMenuView).state.selectedIndex;
							String[][] rows = ((MenuView) current.quoteMenuView).state.cellValues;
							menuId = AppUtil.parseIntOr(rows[selected][3]);
							title = rows[selected][2];
						} else {
							title = "";
							menuId = -1;
						}
					} catch (Exception e1) {
						title = "";
					}
					if (menuId < 0) {
						String menuConfig = MainConfig.getSystemSetting().getValue("tztLeftMenuLevel1006");
						if (AppUtil.isNullOrEmpty(menuConfig)) {
							return true;
						}
						if (menuConfig.indexOf("|") < 0) {
							return true;
						}
						String firstEntry = menuConfig.substring(0, menuConfig.indexOf("|"));
						// In the fallback entry the id is the four characters ending two before
						// its end and the title runs from index 4 to seven before its end; for a
						// 20-character entry, characters 14 to 17 are the id and 4 to 12 the
						// title.
						menuId = AppUtil.parseIntOr(firstEntry.substring(firstEntry.length() - 6,
								firstEntry.length() - 2));
						title = firstEntry.substring(4, firstEntry.length() - 7);
					}
					this.appState.openPadPage(host, menuId, title, true);
					break;
				}
				case 1012:
					if (MainConfig.isDemoMode()) {
						MainConfig.activity.finish();

						CallbackHolder.listener
								.onItemAction(2007, 0, "FromZhongZhuo");

						break;
					}
					host.showUrlPage("tzthomepage", 1012);
					break;
				// 在线客服
				case 1533:
					this.appState.openPadPage(host, 1533, "在线客服",
							true);
					break;
				case 1544:
					host.showUrlPage("tztsdyj", 1544);
					break;
				case 2101:
					// Without trade login popup 2001 shows, and with it but isTradeLoggedIn false
					// popup 2050 shows; both send statistic 2103 first, and only when both checks
					// pass is page 2103 shown.
					if (!MainConfig.isTradeLogged()) {
						host.sendStatistics(2103);
						this.appState.showPopupView(2001, null, null,
								this.appState.toViewGroup(this.parentView));
						break;
					}
					if (!MainConfig.isTradeLoggedIn) {
						host.sendStatistics(2103);
						this.appState.showPopupView(2050, null, null,
								this.appState.toViewGroup(this.parentView));
						break;
					}
					host.showPageByCode(2103);
                    break;
				default:
					// Any other code opens that page, and a positive code also sets the form text
					// to the item's title.
					host.showPage(func, false);
					if (func > 0) {
						host.setFormText(this.itemKeys[(this.pageModel.startPos - 1)][0]);
					}
					break;
				}
			} else {
				// The lift that ends a drag only clears the drag flag.
				this.loaded = false;
			}
			this.deltaX = (this.deltaY = 0);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void doWork() {
		busy = false; 

		// The setting is read and parsed only once; later calls just reselect the first item and
		// recompute the scroll bounds.
		if (toolbarConfig == null) {
			toolbarConfig = MainConfig.getSystemSetting().getValue("toolbar");
			loadItems(toolbarConfig);
		}
		this.pageModel.startPos = 1;
		initState();
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.painter.setCanvas(canvas);
		setupPaintOn();
		// 绘制背景

		drawContent(true);

		// 绘制工具按钮
		try {
			// Any exception while drawing items is dropped, leaving that frame partly drawn.
			drawItems(this.painter);
		} catch (Exception e) {
		}

	}
}
