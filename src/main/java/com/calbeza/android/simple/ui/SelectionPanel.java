/*
 * A footer bar of tappable items built from rows of strings. refreshData replaces the items and
 * turns on the background overlay; onDraw paints the overlay and then each item with a type from
 * resolveItemType. Touch handling marks an item as pressed on ACTION_DOWN. On ACTION_UP it clears
 * the mark and, unless busy, hands the item to the current content page. selectedIndex carries the
 * pressed item from the down event to the up event.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.CanvasPainter;

import java.util.Vector;

public class SelectionPanel extends FormBase {
    /**
     * FormItem objects in left-to-right order; buildItems replaces the whole Vector instead of
     * appending to it.
     */
    private Vector items;
    private boolean overlayVisible;
    private BitmapWrapper selectionDrawable;
    /**
     * Index into items of the item pressed by the last down event, or -1 when no item was hit.
     */
    private int selectedIndex;

    public SelectionPanel(Activity hostActivity, View anchor, int pageId, Bounds contentBounds) {
        super(hostActivity, anchor, contentBounds, pageId, false);
        items = new Vector();
        pageModel.colorIndex = pageId;
    }

    public void hideOverlay() {
        overlayVisible = false;
    }

    public void showOverlay() {
        overlayVisible = true;
    }

    public void clearItems() {
        items.removeAllElements();
        hideOverlay();
    }

    /**
     * Ignored while the loading indicator is showing. Only the first item whose bounds contain the
     * point is marked. A miss leaves selectedIndex at -1, so the matching up event does nothing.
     */
    public void onPressDown(MotionEvent event, int x, int y) {
        if (appState.isLoadingVisible(parentView)) {
            return;
        }
        selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            FormItem item = (FormItem) items.elementAt(i);
            if (item.contains(x, y)) {
                selectedIndex = i;
                item.selected = true;
                refreshView();
                return;
            }
        }
    }

    public void addItems(FormItem[] selectedItems) {
        for (int i = 0; i < selectedItems.length; i++) {
            addItem(selectedItems[i]);
        }
    }

    @Override
    public void refreshData(String[][] newData) {
        if (newData != null) {
            clearItems();
            tableData = newData;
            showOverlay();
            buildItems(tableData);
            refreshView();
        }
    }

    /**
     * With exactly two items, index 0 gives type 0 and index 1 gives type 2. With any other item
     * count, every index gives type 1.
     */
    public int resolveItemType(int index, int total) {
        int itemType = 2;
        if (total == 2) {
            if (index == 0) {
                itemType = 0;
            } else if (index != total - 1) {
                itemType = 1;
            }
        } else {
            itemType = 1;
        }
        return itemType;
    }

    public void onPressUp(MotionEvent event, int x, int y) {
        if (appState.isLoadingVisible(parentView)) {
            return;
        }
        // The size check keeps a stale index from reading past the end when refreshData has
        // replaced the items between the down and up events.
        if (selectedIndex != -1 && selectedIndex < items.size()) {
            FormItem selectedItem = (FormItem) items.elementAt(selectedIndex);
            selectedItem.selected = false;
            refreshView();
            // While busy, the press is shown as released but selectedIndex is kept and no action
            // is dispatched.
            if (!busy) {
                selectedIndex = -1;
                // If no content page is found, the tap is dropped after the redraw.
                ContentPage currentPage = appState.toViewGroup(parentView).findFormView((View) null);
                if (currentPage != null) {
                    // Menu state is reset with the item's code before the page handles the item.
                    appState.resetMenuState(selectedItem.code);
                    currentPage.handleAction(selectedItem);
                }
            }
        }
    }

    public void addItem(FormItem item) {
        items.addElement(item);
    }

    /**
     * Each row must have at least two columns; its first two strings and its slot bounds go to
     * FormItem. Null or empty data leaves items empty, which also avoids a division by zero.
     */
    public void buildItems(String[][] data) {
        int columnCount;
        Bounds itemBounds;
        items = new Vector();
        if (data != null && data.length > 0) {
            FormItem[] selectableItems = new FormItem[data.length];
            // Slots are the content width divided by the row count, except that two rows divide by
            // five. Width 500 with four rows gives slots at x 0, 125, 250 and 375; with two rows
            // it gives slots at x 0 and 400, each 100 wide.
            int itemWidth = content.width() / (data.length == 2 ? 5 : data.length);
            // All items share one baseline: half of content height plus base size, moved up by
            // offset.
            int startY = ((content.height() + getBaseSize()) / 2) - offset;
            for (int i = 0; i < data.length; i++) {
                // with two items the second one takes the last of five slots
                if (data.length == 2 && i == 1) {
                    columnCount = 4;
                } else {
                    columnCount = i;
                }
                itemBounds = new Bounds(columnCount * itemWidth, content.top, (columnCount * itemWidth) + itemWidth, content.bottom);
                selectableItems[i] = new FormItem(data[i][0], data[i][1], itemBounds, startY);
            }
            addItems(selectableItems);
            return;
        }
    }

    @Override
    public void onVisible(boolean isAuto) {
        // The selection background bitmap is loaded again each time the panel becomes visible;
        // finishRefresh runs afterwards.
        selectionDrawable = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_footbarselectbg"));
        finishRefresh();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            CanvasPainter painter = this.painter;
            setupPaintOn();
            painter.setCanvas(canvas);
            // Any exception raised while painting is caught and ignored, so drawing stops partway
            // through the frame.
            try {
                // The overlay uses the quoteSlotC bitmap when it exists; otherwise it is a solid
                // fill in the device selection colour over the content area.
                if (overlayVisible) {
                    if (AppUtil.quoteSlotC == null) {
                        painter.setPaintColor(MainConfig.deviceInfo.selectionColor);
                        painter.fillRectSized(content.left + 0, 0, content.width(), content.height());
                    } else {
                        painter.drawBitmap(AppUtil.quoteSlotC, 0 + content.left, 0, 0);
                    }
                }
                if (!AppUtil.isEmpty(items)) {
                    painter.setPaintColor(-986896);
                    for (int i = 0; i < items.size(); i++) {
                        int itemType = resolveItemType(i, items.size());
                        ((FormItem) items.elementAt(i)).draw(painter, selectionDrawable, getCenterX(), itemType, 0, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true for every action, so move and cancel events are also consumed, with no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                onPressUp(e, x, y);
                break;
            case MotionEvent.ACTION_DOWN:
                onPressDown(e, x, y);
                break;
        }
        return true;
    }
}
