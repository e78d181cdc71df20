/*
 * Builds a scrollable menu for one grid type, either as an image grid or as a numbered text list,
 * and turns the chosen item into navigation or a server request. doWork loads a config string of
 * "title,code,childCount,flags|" entries once, parseGridConfig and parseItemList turn it into
 * items, rows and cell images, and initState sizes the scroll area. onDraw paints the grid or the
 * list and records cell bounds, which touch and key handling then read to pick
 * pageModel.selectedIndex. handleItemAction either navigates at once through notifyState, or
 * stores lastRequestCode and sends a request. encode builds the body for each command,
 * onDataLoaded sends the reply to its handler, and every handler and onError end by navigating to
 * lastRequestCode.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.ItemGroup;
import com.calbeza.android.simple.base.ItemData;
import com.calbeza.android.simple.trade.PortfolioPanel;
import com.calbeza.android.simple.trade.TransferPage;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * The grid type passed to the constructor is kept in pageModel.colorIndex, and it selects the
 * config key, the default title and several special cases in the methods below.
 */
public class FunctionGridForm extends FormBase {
    /**
     * Raised to 4 in the constructor when maxRows is 2700 or 2501; it sets the column of each
     * image cell and the row count.
     */
    private int columnCount = 3;
    /**
     * parseGridConfig sets this to the ceiling of itemCount / columnCount, and doWork raises it to
     * at least 3 in image mode; for example 7 items in 3 columns give 2 full rows plus 1, so 3.
     */
    private int rowCount = 3;
    /**
     * doWork sets this to 1, and the paging keys 1100 and 1101 do nothing unless it is above 1.
     */
    public int pageCount;
    /**
     * Null until doWork loads it, so the config is read and parsed once per instance.
     */
    protected String menuConfig;
    public int pageIndex;
    private int itemCount;
    /**
     * One row per item: column 0 is the title and column 1 is the item code as decimal text, used
     * both as the action code and in the image name.
     */
    private String[][] itemRows;
    /**
     * Indexed by item. parseGridConfig sets this to null when an image load throws, and in that
     * case it also turns the image grid off.
     */
    private BitmapWrapper[] cellImages;
    /**
     * Filled again on every draw so hit tests follow scrolling; image mode indexes it by drawn
     * cell, list mode by item.
     */
    private Bounds[] cellBounds;
    /**
     * Reset to 1 on each drawGrid and bumped per separator line, so at most rowCount - 1
     * separators are drawn.
     */
    private int drawnCellCount;
    public ItemData firstItem = null;
    public ItemData headerItem = null;
    public ItemGroup items = new ItemGroup();
    /**
     * Passed as the retry flag to notifyState by every reply handler; markLoaded clears it.
     */
    public boolean retryAllowed = true;
    /**
     * The code of the item that started a request, stored before sending because the reply
     * handlers and onError navigate to it.
     */
    public int lastRequestCode = 0;
    /**
     * Set by doWork only when maxRows is 2700 and the image grid is on; it holds the cell height
     * computed there.
     */
    int topOffset;

    public FunctionGridForm(Activity activity, View view, int gridType, Bounds bounds) {
        super(activity, view, bounds, gridType, false);
        // A selectedIndex of -1 means no selection; doWork changes it to 1, the first item, since
        // selection is 1-based.
        pageModel.selectedIndex = -1;
        pageIndex = 0;
        pageModel.colorIndex = gridType;
        // The text list is used instead of images when maxRows is 1600; parseGridConfig may also
        // turn images off later.
        if (MainConfig.deviceInfo.maxRows == 1600) {
            pageModel.useImageGrid = false;
        } else {
            pageModel.useImageGrid = true;
        }
        if (MainConfig.deviceInfo.maxRows == 2700 || MainConfig.deviceInfo.maxRows == 2501) {
            columnCount = 4;
        }
        if (pageModel.colorIndex == 1000) {
            switch (MainConfig.deviceInfo.maxRows) {
                case 2700:
                    pageModel.showTitle = false;
                    break;
                default:
                    break;
            }
            if (MainConfig.deviceInfo.maxRows == 2700) {
                // On the main grid (1000) with maxRows 2700, the content bottom is moved up to the
                // footer's top so the grid stops above the footer.
                content.bottom = appState.toViewGroup(FunctionGridForm.this.parentView).footerRect.top;
            }
        }
    }

    /**
     * Gives the system-setting key that holds a grid type's menu config; types not listed fall
     * back to "gridindex". For 1115 doWork reads a parameter instead, so that key is not read
     * there.
     */
    private String gridNameFor(int type) {
        String name = "gridindex";
        switch (type) {
            case 1006:
                name = "gridsetting";
                break;
            case 1115:
                name = "";
                break;
            case 1287:
                name = "gridtradetype";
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
        return name;
    }

    // Parses "title,code,childCount,flags|" into an item.
    private ItemData parseItem(String text) {
        ItemData item = new ItemData();
        // 44 is ',' and 124 is '|'. For example "Trade,2101,0,0|" gives title "Trade", x 2101
        // (truncated to short), y 0 as the child count, and flags 0; a missing separator makes
        // substring throw, which parseItemList catches.
        int comma = text.indexOf(44, 0);
        item.title = text.substring(0, comma);
        int start = (comma + 1);
        int end = text.indexOf(44, start);
        item.x = ((short) AppUtil.parseIntOr(text.substring(start, end)));
        start = (end + 1);
        end = text.indexOf(44, start);
        item.y = AppUtil.parseIntOr(text.substring(start, end));
        start = (end + 1);
        end = text.indexOf(124, start);
        item.flags = AppUtil.parseIntOr(text.substring(start, end));
        return item;
    }

    /**
     * The reply is read strictly in order: ten result codes set PortfolioPanel column indexes, and
     * any value of -1 or less keeps the current index. An eleventh code follows, then a string;
     * reordering these reads would shift every later value.
     */
    private boolean applyScreenSettings(ResponsePacket packet) {
        int value = packet.parseResultCode();
        PortfolioPanel.COL_ZERO = (value > -1 ? value : PortfolioPanel.COL_ZERO);
        value = packet.parseResultCode();
        PortfolioPanel.COL_FUND_CODE = (value > -1 ? value : PortfolioPanel.COL_FUND_CODE);
        value = packet.parseResultCode();
        PortfolioPanel.COL_NAME = (value > -1 ? value : PortfolioPanel.COL_NAME);
        value = packet.parseResultCode();
        PortfolioPanel.COL_CHILD_CODES = (value > -1 ? value : PortfolioPanel.COL_CHILD_CODES);
        value = packet.parseResultCode();
        PortfolioPanel.COL_RISK_TEXT = (value > -1 ? value : PortfolioPanel.COL_RISK_TEXT);
        value = packet.parseResultCode();
        PortfolioPanel.COL_TYPE = (value > -1 ? value : PortfolioPanel.COL_TYPE);
        value = packet.parseResultCode();
        PortfolioPanel.COL_SUMMARY = (value > -1 ? value : PortfolioPanel.COL_SUMMARY);
        value = packet.parseResultCode();
        PortfolioPanel.COL_FUND_DATA = (value > -1 ? value : PortfolioPanel.COL_FUND_DATA);
        value = packet.parseResultCode();
        PortfolioPanel.COL_RISK = (value > -1 ? value : PortfolioPanel.COL_RISK);
        value = packet.parseResultCode();
        PortfolioPanel.COL_LADDER = (value > -1 ? value : PortfolioPanel.COL_LADDER);
        // Read only to step past the eleventh value to the string that follows it.
        packet.parseResultCode();
        String data = packet.readString(true);
        if (data != null) {
            appState.pendingData = data;
            // Once the data is stored, the navigation that checkSession postponed continues to
            // lastRequestCode; a null string leaves pendingData empty and does not navigate.
            notifyState(lastRequestCode, retryAllowed);
        }
        return true;
    }

    /**
     * Body for command 25024: only the packet's own fields. If writing fails, the stack trace is
     * printed and the bytes written so far are still returned.
     */
    private byte[] encodeRequest(ResponsePacket packet) {
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            packet.writeFields(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toByteArray();
    }

    /**
     * Body for command 340: the packet fields followed by tradeAccountA's account code.
     */
    private byte[] encodeAuthRequest(ResponsePacket packet) {
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, MainConfig.tradeAccountA.accountCode);
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }
        return writer.toByteArray();
    }

    /**
     * Body for command 194: the packet fields followed by the strings "0", "100" and an empty
     * string.
     */
    private byte[] encodeQueryRequest(ResponsePacket packet) {
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, "0");
            ByteWriter.writeString(writer, "100");
            ByteWriter.writeString(writer, "");
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }
        return writer.toByteArray();
    }

    @Override
    public void initState() {
        // In image mode the scroll height is rowCount cells, never less than the content height.
        // For example, with content height 600 and rowCount 4 a cell is 150, but a 180-pixel image
        // with a 20 gap gives 800 > 600, so each cell becomes 200 and the scroll bottom is top +
        // 800.
        if (pageModel.useImageGrid) {
            int cellHeight = (this.getContentHeight() / rowCount);
            int index = 0;
            // The first loaded image decides the cell height when the rows would not fit.
            while (index < itemCount) {
                if (cellImages[index].isEmpty()) {
                    ++index;
                    continue;
                }
                if ((cellImages[index].getHeight() + appState.itemGap) * rowCount > this.getContentHeight()) {
                    cellHeight = ((cellImages[index].getHeight() + appState.itemGap));
                }
                break;
            }
            int bottom = (cellHeight * rowCount + content.top);
            if (bottom < content.getHeight() + content.top) {
                bottom = content.getHeight() + content.top;
            }
            this.scrollBounds = new Bounds(content.left, content.top, content.right, bottom);
            this.viewBounds = content;
        } else {
            // List mode uses one getRowHeight() row per item; 12 rows of 50 give 600, and the
            // content height is used whenever that is taller.
            int height = (itemCount * this.getRowHeight());
            if (height < content.getHeight()) {
                height = content.getHeight();
            }
            this.scrollBounds = new Bounds(content.left, content.top, content.right, (height + content.top));
            this.viewBounds = content;
        }
        // The scroll bounds change here, so a repaint is requested to draw with them.
        this.sendRepaint();
    }

    public void markLoaded() {
        // From now on, reply handlers and onError navigate with retry false.
        retryAllowed = false;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void handleItemAction() {
        // selectedIndex is 1-based, so -1 or 0 means nothing is chosen and the method does
        // nothing; an index above itemRows.length is ignored too.
        if (pageModel.selectedIndex > 0 && pageModel.selectedIndex <= itemRows.length) {
            // A local copy lets 1018 and 1019 force a retry for this one navigation without
            // changing the field.
            boolean retry = retryAllowed;
            int code = AppUtil.parseIntOr(itemRows[(pageModel.selectedIndex - 1)][1]);
            // Runs for every code before the branches, including the codes that return early.
            appState.resetMenuState(code);
            if (code == 2101 || (code == 2102) || (code == 3011)) {
                AppUtil.setParam("PARAM_STOCKCODE", "");
                subtitle = "";
            } else if (code == 2103 || (code == 2104)) {
                AppUtil.setParam("PARAM_STOCKCODE", "");
            } else if (code == 2500 || (code == 2600)) {
                AppUtil.setParam("PARAM_STOCKCODE", "");
                subtitle = "";
            } else if (code == 2128) {
                // Code 2128 clears the trade login, and when maxRows is 1600 it also clears the
                // credit login. The message uses code 2128, which onPageSizeChanged later maps
                // back to the main grid.
                MainConfig.isTradeLoggedIn = false;
                if (MainConfig.deviceInfo.maxRows == 1600) {
                    MainConfig.isCreditLoggedIn = false;
                }
                showMessage(2128, "", "交易账号已登出", 3);
                return;
            } else if (code == 4043) {
                MainConfig.isCreditLoggedIn = false;
                showMessage(4043, "", "融资融券账号已登出", 3);
                return;
            } else if (code == 1515) {
                // Code 1515 logs out and then goes on through the normal path as code 2001.
                appState.logout(MainConfig.activity);
                // Re-activation logs the phone out, then 1515 continues as code 2001.
                code = 2001;
            } else if (code == 1105) {
                sendRepaint();
                return;
            } else if (code == 1018 || code == 1019) {
                retry = true;
            } else if (code == 1549) {
                String phone = getResources().getString(com.calbeza.R.string.tzt_CompanyInfo_Phone);
                // An empty phone resource means nothing happens; either way the method returns
                // without navigating.
                if (!phone.equals("")) {
                    appState.toViewGroup(this.parentView).handlePhoneUrl(phone);
                }
                return;
            } else if (code == 2608 || code == 2609) {
                lastRequestCode = code;
                // The navigation waits until checkSession has the session data, which may take a
                // 25024 round trip.
                checkSession();
                return;
            } else if (code == 2135 || code == 2136 || code == 2138 || code == 2130 || code == 2131 || code == 2133) {
                lastRequestCode = code;
                // The navigation waits for the 194 or 340 reply, which comes back through
                // handleAccountInfo or handleAccountList.
                requestCurrentPage();
                return;
            }
            AppUtil.setParam("PARAM_INFOSTRING", "");
            if (code != 1000 && code != 1105) {
                // Every code except 1000 passes the item's title on as PARAM_TITLE.
                AppUtil.setParam("PARAM_TITLE", itemRows[(pageModel.selectedIndex - 1)][0]);
            }
            // When maxRows is 2700, loadCounter becomes 1609 if logged in and 1000 otherwise.
            if (MainConfig.deviceInfo.maxRows == 2700) {
                int counter;
                if (MainConfig.isLoggedIn) {
                    counter = 1609;
                } else {
                    counter = 1000;
                }
                AppUtil.loadCounter = counter;
            }
            // Codes below 1000 never navigate; when maxRows is 2700 they show a not-yet-available
            // message instead.
            if (code >= 1000) {
                notifyState(code, retry);
            } else if (MainConfig.deviceInfo.maxRows == 2700) {
                postMessage("该功能尚未开放，敬请期待", 0);
            }
        }
    }

    public void updateTitle() {
        // Shows the title with the position, for example "3/9" when the third of nine items is
        // selected.
        showAlert(pageModel.title, "", new StringBuilder(String.valueOf(pageModel.selectedIndex)).append("/").append(itemCount).toString());
    }

    public void checkSession() {
        AppUtil.getParamValue("PARAM_TITLE", true);
        // Session data is requested only while appState.pendingData is empty. Once
        // applyScreenSettings stores it, later calls go straight to lastRequestCode.
        if (AppUtil.isNullOrEmpty(appState.pendingData)) {
            // busy marks a request as pending, so onError knows to call onPageAction for it.
            busy = true;
            ResponsePacket packet = new ResponsePacket(25024, 1, this);
            if (packet != null) {
                packet.ready = false;
                LinkManager.getInstance(packet.ready).addAction(packet);
            }
        } else {
            notifyState(lastRequestCode, retryAllowed);
        }
    }

    public void requestCurrentPage() {
        // Cleared first so that lastResponse only ever holds the reply to this request.
        appState.lastResponse = "";
        busy = true;
        ResponsePacket packet = null;
        // When lastRequestCode is 2140 this sends 194, handled by handleAccountInfo; any other
        // code sends 340, handled by handleAccountList.
        if (lastRequestCode == 2140) {
            packet = new ResponsePacket(194, 1, this);
        } else {
            packet = new ResponsePacket(340, 1, this);
        }
        if (packet != null) {
            packet.ready = false;
            LinkManager.getInstance(packet.ready).addAction(packet);
        }
    }

    @Override
    public void onPageSizeChanged(int code, int action) {
        // Only actions 4 and 23 are handled. For both, codes 2128 and 4043 return to the main grid
        // (1000) without retry. Code 1939 is sent on to the parent view group under action 23 and
        // ignored under action 4.
        switch (action) {
            case 4: {
                switch (code) {
                    case 1939:

                        break;
                    case 2128:
                        // This empty statement falls through, so 2128 is handled the same way as
                        // 4043.
                        ;
                    case 4043:
                        this.notifyState(1000, false);
                        break;
                }
                break;
            }
            case 23: {
                switch (code) {
                    case 1939:
                        ViewGroupBase form = appState.toViewGroup(FunctionGridForm.this.parentView);
                        if (form != null) {
                            form.handleKeyCommand(code, action);
                        }
                        break;
                    case 2128:
                        ;
                    case 4043:
                        this.notifyState(1000, false);
                        break;
                }
                break;
            }
        }
    }

    @Override
    public void notifyState(int code, boolean retry) {
        // On the main grid (1000), code 1048 first sends command 10116, whose reply goes to
        // parseResult. Every other case navigates directly.
        if (pageModel.colorIndex != 1000 || (code != 1048)) {
            super.notifyState(code, retry);
        } else {
            LinkManager.getInstance(false).addAction(new ResponsePacket(10116, 0, this));
        }
    }

    /**
     * The cell height follows the same rule as initState. Cells are only counted for items with a
     * non-empty image, but the image grid stays on only when every image loaded, so cell and item
     * indexes line up.
     */
    public synchronized void drawGrid(CanvasPainter painter) {
        this.drawnCellCount = 1;
        // getMaxScroll() is used as the full drawable width, split evenly across the columns.
        int cellWidth = (this.getMaxScroll() / columnCount);
        int cellHeight = (this.getContentHeight() / rowCount);
        int index = 0;
        while (index < itemCount) {
            if (cellImages[index].isEmpty()) {
                ++index;
                continue;
            }
            if ((cellImages[index].getHeight() + appState.itemGap) * rowCount > this.getContentHeight()) {
                cellHeight = (cellImages[index].getHeight() + appState.itemGap);
            }
            break;
        }
        int cell = 0;
        for (int item = 0; item < itemCount; item++) {
            if (!cellImages[item].isEmpty()) {
                // With 3 columns, cell 4 sits in column 1 and row 1, so left is one cell width and
                // top is one cell height minus the scroll offset.
                int left = ((cell % columnCount * cellWidth + 0));
                int top = ((cell / columnCount * cellHeight - this.readScrollY()));
                this.cellBounds[cell] = new Bounds(left, top, (left + cellWidth), (top + cellHeight));
                int imageX = (((cellWidth - cellImages[item].getWidth()) / 2 + left));
                // The image is centred in its cell and then raised by half of measureScreen(),
                // which leaves room for the label below it.
                int imageY = (((cellHeight - cellImages[item].getHeight()) / 2 + top - measureScreen() / 2));
                // When maxRows is 2501, the selected cell gets a filled background before its
                // image is drawn.
                if (MainConfig.deviceInfo.maxRows == 2501 && item == pageModel.selectedIndex - 1) {
                    painter.setPaintColor(AppUtil.colorNeutral);
                    painter.fillBounds(cellBounds[cell], 255);
                }
                painter.drawBitmap(cellImages[item], imageX, imageY, 0);
                if (MainConfig.deviceInfo.maxRows == 2700) {
                    // Only the label colour depends on maxRows; both branches move the label 5
                    // pixels lower.
                    painter.setPaintColor(5058567);
                    imageY = ((imageY + 5));
                } else {
                    painter.setPaintColor(-986896);
                    imageY = ((imageY + 5));
                }
                int textX = ((cellImages[item].getWidth() / 2 + imageX));
                // The label is centred under the image, with its baseline one measureScreen()
                // below the image's bottom.
                int textY = ((imageY + cellImages[item].getHeight() + measureScreen()));
                painter.drawTextAligned(itemRows[item][0], textX, textY, Paint.Align.CENTER);
                // When maxRows is 2700, a separator bitmap is drawn under the first cell of each
                // row. Its width is getMaxScroll() minus twice the image's left edge, so it has
                // equal margins on both sides.
                if ((cell % columnCount == 0) && (drawnCellCount < rowCount) && (MainConfig.deviceInfo.maxRows == 2700)) {
                    int lineY = textY + ((cellHeight - cellImages[item].getHeight()) / 2 - measureScreen() / 2) / 2;
                    BitmapWrapper line = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_ninebgline"), getMaxScroll() - (textX - cellImages[item].getWidth() / 2) * 2, 10);
                    painter.drawBitmap(line, (textX - cellImages[item].getWidth() / 2), lineY, 0);
                    ++this.drawnCellCount;
                }
                ++cell;
            }
        }
    }

    @Override
    public void onError(String message, int code, ResponsePacket packet) {
        // Errors from this form's own commands are handled here. If a request was pending, the
        // wait state is ended; if the code is not -1, the item's navigation still goes ahead.
        if (packet.command == 25024 || (packet.command == 340) || (packet.command == 194)) {
            if (busy) {
                onPageAction(false, true, 100);
            }
            if (code != -1) {
                notifyState(lastRequestCode, retryAllowed);
            }
        } else {
            super.onError(message, code, packet);
        }
    }

    @Override
    public boolean handleKey(int keyCode) {
        // In list mode, up and down (19, 20) act as left and right (21, 22), which move the
        // selection and wrap; with 9 items, going left from 1 gives 9. Arrow keys in image mode
        // return true at once without repainting.
        switch (keyCode) {
            // Back on the main grid asks the parent to confirm exit; elsewhere it goes back. Both
            // paths return false and skip the repaint at the end.
            case 4:
                if (pageModel.colorIndex == 1000) {
                    ViewGroupBase form = appState.toViewGroup(FunctionGridForm.this.parentView);
                    if (form != null) {
                        form.confirmExit();
                    }
                    return false;
                }
                goBack();
                return false;
            case 19: {
                if (pageModel.useImageGrid) {
                    return true;
                }
                this.handleKey(21);
                break;
            }
            case 20: {
                if (pageModel.useImageGrid) {
                    return true;
                }
                this.handleKey(22);
                break;
            }
            case 21: {
                if (pageModel.useImageGrid) {
                    return true;
                }

                pageModel.selectedIndex = (pageModel.selectedIndex - 1);
                if (pageModel.selectedIndex <= 0) {
                    pageModel.selectedIndex = itemCount;
                }
                // The page follows the selection: item 9 with 4 visible rows is on page (9 - 1) /
                // 4 = 2.
                pageIndex = ((pageModel.selectedIndex - 1) / getVisibleRows());
                break;
            }
            case 22: {
                if (pageModel.useImageGrid) {
                    return true;
                }
                pageModel.selectedIndex = (pageModel.selectedIndex + 1);
                if (pageModel.selectedIndex > itemCount) {
                    pageModel.selectedIndex = 1;
                }
                pageIndex = ((pageModel.selectedIndex - 1) / getVisibleRows());
                break;
            }
            case 23: {
                this.handleItemAction();
                break;
            }
            case 1100: {
                if (pageModel.useImageGrid || pageCount <= 1) {
                    break;
                }
                if (pageIndex > 0) {
                    --pageIndex;
                } else {
                    pageIndex = (pageCount - 1);
                }
                // Changing page puts the selection on the page's first row; page 2 with 4 rows
                // selects item 9.
                pageModel.selectedIndex = getVisibleRows() * pageIndex + 1;
                break;
            }
            case 1101: {
                if (pageModel.useImageGrid || pageCount <= 1) {
                    break;
                }
                if (pageIndex < pageCount - 1) {
                    ++pageIndex;
                } else {
                    pageIndex = 0;
                }
                pageModel.selectedIndex = getVisibleRows() * pageIndex + 1;
                break;
            }
        }
        // Every key that reaches this point refreshes the title and repaints; the back key and
        // image-mode arrow keys do not.
        this.onFinish();
        this.sendRepaint();
        return true;
    }

    @Override
    public byte[] encode(ResponsePacket packet) throws IOException {
        byte[] data = null;
        switch (packet.command) {
            case 194:
                data = encodeQueryRequest(packet);
                break;
            case 340:
                data = encodeAuthRequest(packet);
                break;
            case 10116:
                data = this.serialize(packet, "1003");
                break;
            case 25024:
                data = encodeRequest(packet);
                break;
        }
        return data;
    }

    /**
     * A hit selects that cell, 1-based, and repaints only if the selection changed. Each cell that
     * misses first resets the selection to -1, so a touch outside every cell leaves -1 and the
     * following ACTION_UP does nothing.
     */
    public void selectCellAt(int x, int y) {
        if (this.cellBounds != null) {
            for (int index = 0; index < cellBounds.length; index++) {
                if ((this.cellBounds != null) && (this.cellBounds[index] != null) && (cellBounds[index].contains(x, y))) {
                    if (pageModel.selectedIndex != (index + 1)) {
                        pageModel.selectedIndex = (index + 1);
                        this.onFinish();
                        this.sendRepaint();
                    }
                    return;
                }
                pageModel.selectedIndex = -1;
            }
        }
    }

    @Override
    public synchronized void onDataLoaded(ResponsePacket packet) {
        switch (packet.command) {
            case 194:
                handleAccountInfo(packet);
                break;
            case 340:
                handleAccountList(packet);
                break;
            case 10116:
                parseResult(packet);
                break;
            case 25024:
                applyScreenSettings(packet);
                break;
        }
    }

    /**
     * List mode: row i spans getRowHeight() starting at i times the row height minus the scroll,
     * so with 50-pixel rows and scroll 30, row 2 starts at 70. Labels read like "3.Title"; the
     * selected row is highlighted, and every other row gets a line below it.
     */
    public synchronized void drawCellTitles(CanvasPainter painter) {
        int index = 0;
        while (index < itemCount) {
            int offset = (index * this.getRowHeight());
            int top = ((0 + offset - this.readScrollY()));
            // A row's bounds are set on every draw, so they follow the scroll offset.
            cellBounds[index] = new Bounds(0, top, getMaxScroll(), (top + getRowHeight()));
            if (index == pageModel.selectedIndex - 1) {
                drawRect(painter, 0, top, getMaxScroll(), getRowHeight());
            }
            int baseline = (top + getCenterX());
            painter.setPaintColor(-986896);
            painter.drawTextAligned(new StringBuilder(String.valueOf(index + 1)).append(".").append(itemRows[index][0]).toString(), (content.left + 3 + 0), baseline, Paint.Align.LEFT);
            if (pageModel.selectedIndex != index + 1) {
                int lineY = ((baseline + (getRowHeight() - this.measureHeight()) / 2));
                this.drawLine(painter, lineY, (content.left + 0), (content.right + 0));
            }
            ++index;
        }
    }

    @Override
    public void onRefresh(boolean refresh) {
        switch (pageModel.colorIndex) {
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
            case 4101: {
                AppUtil.setParam("PARAM_DATE_BEGIN", "");
                AppUtil.setParam("PARAM_DATE_END", "");
            }
            default: {
                super.onRefresh(refresh);
            }
        }
    }

    @Override
    public void onFinish() {
        // Nothing happens unless supportsFeatureA is set. An empty title gets a default chosen by
        // grid type, and for 1006, 1008, 2134 and 2500 also by maxRows. A title that is already
        // set is kept, and types not listed keep an empty title.
        if (MainConfig.deviceInfo.supportsFeatureA) {
            if (AppUtil.isNullOrEmpty(pageModel.title)) {
                switch (pageModel.colorIndex) {
                    case 1000:
                        pageModel.title = appState.defaultTitle;
                        break;
                    case 1006:
                        if (MainConfig.deviceInfo.maxRows == 2501) {
                            pageModel.title = "系统设置";
                        } else if (MainConfig.deviceInfo.maxRows == 1600) {
                            pageModel.title = "系统功能";
                        } else {
                            pageModel.title = "服务中心";
                        }
                        break;
                    case 1008:
                        if (MainConfig.deviceInfo.maxRows == 1600) {
                            pageModel.title = "系统功能";
                        } else {
                            pageModel.title = "大盘指数";
                        }
                        break;
                    case 1115:
                        pageModel.title = "选择股票";
                        break;
                    case 1287:
                        pageModel.title = "交易选择";
                        break;
                    case 1522:
                        pageModel.title = "综合排名";
                        break;
                    case 2101:
                        pageModel.title = "委托交易";
                        break;
                    case 2102:
                        pageModel.title = "委托交易";
                        break;
                    case 2117:
                        pageModel.title = "修改密码";
                        break;
                    case 2118:
                        pageModel.title = "股票交易";
                        break;
                    case 2129:
                        pageModel.title = "银证转帐";
                        break;
                    case 2134:
                        if (MainConfig.deviceInfo.maxRows == 1600) {
                            pageModel.title = "财富平台";
                        } else {
                            pageModel.title = "多方存管";
                        }
                        break;
                    case 2145:
                        pageModel.title = "资金归集";
                        break;
                    case 2500:
                        if (MainConfig.deviceInfo.maxRows == 1600) {
                            pageModel.title = "基金申赎";
                        } else {
                            pageModel.title = "基金交易";
                        }
                        break;
                    case 2600:
                        pageModel.title = "场内基金";
                        break;
                    case 3011:
                        pageModel.title = "三板交易";
                        break;
                    case 3515:
                        pageModel.title = "报价回购";
                        break;
                    case 4000:
                        pageModel.title = "融资融券";
                        break;
                    case 4019:
                        pageModel.title = "银证转账";
                        break;
                    case 4045:
                        pageModel.title = "委托";
                        break;
                    case 4046:
                    case 4047:
                        pageModel.title = "查询";
                        break;
                    case 4048:
                        pageModel.title = "其他";
                        break;
                    case 4101:
                        pageModel.title = "现金宝";
                        break;
                    case 4151:
                        pageModel.title = "紫金理财";
                        break;
                    case 4201:
                        pageModel.title = "三板交易";
                        break;
                    case 4251:
                        pageModel.title = "ETF网下";
                        break;
                }
            }
            // Runs whenever supportsFeatureA is set, whether or not a default title was assigned.
            updateTitle();
        }
    }

    @Override
    public boolean consumeKey(int keyCode)
    {
        // Claims every key, whatever its code.
        return true;
    }

    @Override
    public void onVisible(boolean dismissed) {
        int type = pageModel.colorIndex;
        finishRefresh();
        // When maxRows is not 1600 and dutyShownCount is 0 or less, the duty page is shown and the
        // counter raised, so it appears once. Otherwise the login is requested when login is
        // required, the user is not logged in, and either duty was accepted or supportsFeatureP is
        // off.
        if ((appState.dutyShownCount <= 0) && (MainConfig.deviceInfo.maxRows != 1600)) {
            ++appState.dutyShownCount;
            showMessage(1941, "免责条款", appState.getPageUrl("tzt_duty.html"), 3);
        } else if (((appState.loginRequired) && ((MainConfig.deviceInfo.supportsFeatureP && appState.dutyAccepted) || !MainConfig.deviceInfo.supportsFeatureP)) && (!MainConfig.isLoggedIn)) {
            appState.handleLoginRequired(((ContentPage) this));
        }
        // Runs on every call, whichever branch ran above.
        appState.checkPushTitle(((ContentPage) this));
    }

    public void parseGridConfig(String config) {
        int loaded = 1;
        // Each item ends with '|', so a config without '|' has no items. The item count is the
        // number of items that parseItemList read.
        itemCount = ResponsePacket.countChar(config, 124);
        // Clears earlier items so that parsing a second time does not add duplicates.
        if (items.items != null && items.items.size() > 0) {
            items.items.removeAllElements();
        }
        if (itemCount > 0) {
            String lines = AppUtil.insertLineBreaks(config);
            // parseItemList counts '\r' to get the number of entries and cuts each one at the next
            // '\n'.
            parseItemList(lines);
            itemCount = items.items.size();
            cellImages = new BitmapWrapper[itemCount];
            cellBounds = new Bounds[itemCount];
            // Gives the ceiling of itemCount / columnCount: 10 items in 3 columns are 3 full rows
            // plus 1, so 4.
            rowCount = itemCount / columnCount;
            int fullRows = rowCount;
            int remainder = itemCount % columnCount;
            int extraRow = 0;
            if (remainder > 0) {
                extraRow = 1;
            }
            rowCount = (fullRows + extraRow);
            int[] dimensions = {0, 0};
            dimensions[0] = itemCount;
            dimensions[1] = 2;
            itemRows = (String[][]) Array.newInstance(String.class, dimensions);
            int index = 0;
            while (index < itemCount) {
                ItemData item = (ItemData) items.items.elementAt(index);
                itemRows[index][0] = item.title;
                // The code comes from item.x, a short, written as decimal text.
                itemRows[index][1] = new StringBuilder(String.valueOf(item.x)).toString();
                ++index;
            }
            int imageIndex = 0;
            // Falls back to the text list as soon as one image is missing.
            while (loaded <= itemCount && pageModel.useImageGrid) {
                try {
                    cellImages[imageIndex] = new BitmapWrapper(MainConfig.activity, new StringBuilder("tzt_").append(itemRows[imageIndex][1]).toString());
                    if (!cellImages[imageIndex].isEmpty()) {
                        ++imageIndex;
                        ++loaded;
                    } else {
                        pageModel.useImageGrid = false;
                    }
                } catch (Exception e) {
                    pageModel.useImageGrid = false;
                    cellImages = null;
                }
            }
        }
    }

    /**
     * Children are written on the parent's line after its first '|'. For example
     * "Query,4046,2,0|A,1,0,0|B,2,0,0|" gives item Query with children A and B in its group.
     * Parsing stops at the first exception, and the items added so far stay.
     */
    public void parseItemList(String text) {
        try {
            int lineCount = ResponsePacket.countChar(text, '\r');
            int start = 0;
            int line = 0;
            while (line < lineCount) {
                int end = text.indexOf(10, start);
                String entry = text.substring(start, end);
                start = (end + 1);
                ItemData item = parseItem(entry);
                items.addItem(item);
                if (line == 0) {
                    // firstItem is the first top-level item of this parse.
                    firstItem = item;
                }
                if (item.y > 0) {
                    int separator = entry.indexOf(124, 0);
                    int childStart = (separator + 1);
                    int child = 0;
                    while (child < item.y) {
                        separator = entry.indexOf(124, childStart);
                        // The substring includes the closing '|', which parseItem needs to find
                        // the end of the flags field.
                        ItemData childItem = parseItem(entry.substring(childStart, (separator + 1)));
                        item.group.addItem(childItem);
                        ++child;
                        childStart = (separator + 1);
                    }
                    item.group.colCount = (item.group.rowCount = 0);
                }
                ++line;
            }
        } catch (Exception e) {
        }
    }

    public boolean handleAccountList(ResponsePacket packet) {
        String data = packet.readString(true);
        if (data != null) {
            // The first line is a header, so the record count is one less than the number of '\n'.
            // Three newlines give arrays of length 2, filled from table rows 1 onwards.
            int rows = (ResponsePacket.countChar(data, 10) - 1);
            String[][] table = packet.parseTable(data, (rows + 1));
            appState.lastResponse = data;
            // Column indexes come from config keyed by packet.tag and default to 0. The password
            // column defaults to -1, and then each row stores the fixed string "235" instead of
            // reading a column.
            TransferPage.currencyColumn = appState.getConfigInt(packet.tag, "currencyindex", 0);
            TransferPage.bankColumn = appState.getConfigInt(packet.tag, "bankindex", 0);
            TransferPage.bankNameColumn = appState.getConfigInt(packet.tag, "banknameindex", 0);
            TransferPage.fundAccountColumn = appState.getConfigInt(packet.tag, "fundaccountindex", 0);
            TransferPage.currencyCodeColumn = appState.getConfigInt(packet.tag, "currencycodeindex", 0);
            TransferPage.usableColumn = appState.getConfigInt(packet.tag, "usableindex", 0);
            TransferPage.passwordColumn = appState.getConfigInt(packet.tag, "passwordidentifyindex", -1);
            appState.currencyCodes = new String[rows];
            appState.currencies = new String[rows];
            appState.bankNames = new String[rows];
            appState.banks = new String[rows];
            appState.fundAccounts = new String[rows];
            appState.passwordFlags = new String[rows];
            int row = 0;
            // Row 0 of the table is the header.
            for (int line = 1; line < table.length; line++) {
                appState.currencies[row] = table[line][TransferPage.currencyColumn];
                appState.currencyCodes[row] = table[line][TransferPage.currencyCodeColumn];
                appState.bankNames[row] = table[line][TransferPage.bankNameColumn];
                appState.banks[row] = table[line][TransferPage.bankColumn];
                appState.fundAccounts[row] = table[line][TransferPage.fundAccountColumn];
                appState.passwordFlags[row] = ((TransferPage.passwordColumn > -1) ? table[line][TransferPage.passwordColumn] : "235");
                ++row;
            }
            // Navigation to the pending item happens whether or not data came back; only the
            // return value differs.
            this.notifyState(lastRequestCode, retryAllowed);
            return true;
        }
        this.notifyState(lastRequestCode, retryAllowed);
        return false;
    }

    /**
     * Reads a result code, which is not used, and then the data string. This handler reads the
     * bank column from "bankcodeindex", while handleAccountList reads it from "bankindex". Both
     * paths navigate to lastRequestCode, and the method returns true only when data was present.
     */
    public boolean handleAccountInfo(ResponsePacket packet) {
        boolean handled = false;
        packet.parseResultCode();
        String data = packet.readString(true);
        if (data == null) {
            this.notifyState(lastRequestCode, retryAllowed);
        } else {
            appState.lastResponse = data;
            TransferPage.usableColumn = appState.getConfigInt(packet.tag, "usableindex", 0);
            TransferPage.fundAccountColumn = appState.getConfigInt(packet.tag, "fundaccountindex", 0);
            TransferPage.bankNameColumn = appState.getConfigInt(packet.tag, "banknameindex", 0);
            TransferPage.currencyColumn = appState.getConfigInt(packet.tag, "currencyindex", 0);
            TransferPage.currencyCodeColumn = appState.getConfigInt(packet.tag, "currencycodeindex", 0);
            TransferPage.bankColumn = appState.getConfigInt(packet.tag, "bankcodeindex", 0);
            TransferPage.availableColumn = appState.getConfigInt(packet.tag, "availableindex", 0);
            this.notifyState(lastRequestCode, retryAllowed);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        painter.setCanvas(canvas);
        this.setupPaintOn();
        try {
            // An exception while drawing is caught and ignored, so that frame may be only partly
            // painted.
            if (pageModel.useImageGrid) {
                this.drawGrid(painter);
            } else {
                this.drawContent(false);
                this.drawCellTitles(painter);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Events are handled only when the base class accepts them. DOWN picks a cell, UP
        // activates the selection, and a drag during MOVE sets loaded.
        if (super.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.selectCellAt(((int) event.getX()), ((int) event.getY()));
                    break;
                case MotionEvent.ACTION_UP:
                    // The drag deltas are cleared before the action runs, so the next gesture
                    // starts from zero.
                    deltaX = 0;
                    deltaY = 0;
                    this.handleItemAction();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.isVerticalDrag() || (this.isHorizontalDrag())) {
                        loaded = true;
                    }
                    break;
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void doWork() {
        int extraRow = 0;
        busy = false;
        MainConfig.resetResultCode();
        // The config for 1115 comes from the PARAM_MatchingMultiple parameter; every other type
        // reads the system setting named by gridNameFor.
        if (menuConfig == null) {
            String config = null;
            if (pageModel.colorIndex == 1115) {
                config = AppUtil.getParamValue("PARAM_MatchingMultiple", false);
            } else {
                config = MainConfig.getSystemSetting().getValue(gridNameFor(pageModel.colorIndex));
            }
            menuConfig = config;
            if (pageModel.colorIndex == 1006 && appState.debugMode) {
                // In debug mode the settings grid gets an extra entry with code 1525; it ends in
                // '|', so it is counted like the others.
                menuConfig = new StringBuilder(String.valueOf(menuConfig)).append("日志,1525,0,0|").toString();
            }
            parseGridConfig(menuConfig);
        }
        pageCount = 1;
        pageIndex = 0;
        if (pageModel.useImageGrid) {
            if (MainConfig.deviceInfo.maxRows == 2700) {
                int resId = AppUtil.getDrawableId(getContext(), "tzt_ninegridbgimg");
                if (resId > 0) {
                    setBackgroundResource(resId);
                }
                // This cell height uses rowCount as parseGridConfig left it, before the minimum of
                // 3 applied below, and stores it in topOffset.
                int cellHeight = (getContentHeight() / rowCount);
                int index = 0;
                while (index < itemCount) {
                    if (cellImages[index].isEmpty()) {
                        ++index;
                        continue;
                    }
                    if ((cellImages[index].getHeight() + appState.itemGap) * rowCount > this.getContentHeight()) {
                        cellHeight = (cellImages[index].getHeight() + appState.itemGap);
                    }
                    break;
                }
                topOffset = cellHeight;
            }
            // extraRow is 0, so this is again the ceiling of itemCount / columnCount: 7 items in 4
            // columns give 1 + 1 = 2, then raised to 3.
            rowCount = itemCount / columnCount + (itemCount % columnCount != 0 ? 1 : extraRow);
            if (rowCount < 3) {
                rowCount = 3;
            }
            if (pageModel.selectedIndex == -1) {
                pageModel.selectedIndex = 1;
            }
        } else if (pageModel.selectedIndex == -1) {
            pageModel.selectedIndex = 1;
        }
        // initState must run after the final rowCount is set. onFinish then fills in the title.
        this.initState();
        this.onFinish();
    }
}
