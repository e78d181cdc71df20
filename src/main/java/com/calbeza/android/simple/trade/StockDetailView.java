/*
 * Shows one record of a query result as a two-column list of headers and values, and lets the user
 * step through records and act on the selected one. onVisible reads the table text and a
 * bar-separated settings string from app parameters. It parses the table into rows, builds the
 * view in onHide and fills it. Left, right, previous and next change currentRow with wraparound.
 * Action buttons store the zero-based selection and a target page type as parameters and then go
 * back, or they open the stock order page.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.tool.QuoteListAdapter;

import java.util.ArrayList;

public class StockDetailView extends ContentLayout {
    /**
     * 1-based index into rows of the record shown; row 0 holds the column headers.
     */
    private int currentRow = 1;
    private int firstRow = 0;
    private int pageType;
    /**
     * Parsed table: row 0 is the header line, and rows 1 to state.rowCount are records.
     */
    protected String[][] rows;
    private String pendingArg = "";
    private String stockName = "";
    /**
     * Rows that the 2112, 2113 and 2114 actions jump to.
     */
    private int sortModeFirst = 1;
    private int sortModeSecond = 2;
    private int sortModeThird = 3;
    /**
     * Column indexes read from the action settings; stockIndex picks the stock code passed to the
     * order page.
     */
    private int stockIndex;
    private int priceIndex;
    private int quantityIndex;

    /**
     * The constructor's page type becomes state.colorIndex, which gates loading in onVisible and
     * the footer choice in loadFooter. The pageType field instead holds the source page type read
     * in onVisible.
     */
    public StockDetailView(Activity parent, View callback, int pageType, Bounds rect) {
        super(parent, callback, rect, pageType, false);
        this.state.colorIndex = pageType;
    }

    /**
     * Stores the current record's stock code as PARAM_STOCKCODE, then notifies state 2104.
     */
    public void openStockOrder() {
        AppUtil.setParam("PARAM_STOCKCODE", this.rows[this.currentRow][this.stockIndex]);
        notifyState(2104, false);
    }

    public void openCancelPage() {
        // Subtracting one turns the 1-based record back into the zero-based selection that
        // onVisible received, so currentRow 3 gives "2". It is stored with the page type that
        // opened this view.
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", new StringBuilder(String.valueOf(this.pageType)).toString());
        goBack();
    }

    /**
     * Works like openCancelPage but with a fixed target page type; the methods below follow the
     * same pattern with their own type.
     */
    public void openQueryPage() {
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", "2502");
        goBack();
    }

    public void openDeletePage() {
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", "2503");
        goBack();
    }

    public void openRevokePage() {
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", "2516");
        goBack();
    }

    public void openEntrustPage() {
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", "2605");
        goBack();
    }

    public void openTransferPage() {
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", "2606");
        goBack();
    }

    public void openBuyPage() {
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", "2604");
        goBack();
    }

    /**
     * Sets the same parameters as openRevokePage; action 2139 reaches it.
     */
    public void openSecondRevokePage() {
        AppUtil.setParam("PARAM_ORDERCANCLE_SELECT", new StringBuilder(String.valueOf(this.currentRow - 1)).toString());
        AppUtil.setParam("PARAM_MENU_PAGETYPE", "2516");
        goBack();
    }

    public void showPageTitle() {
        // With currentRow 3 and rowCount 10 the tail is "3/10"; with no records it is empty.
        String tail = this.state.rowCount > 0 ? new StringBuilder(String.valueOf(this.currentRow)).append("/").append(this.state.rowCount).toString() : "";
        showNotice(this.state.title, "", tail);
    }

    public void handleAction(FormItem control) {
        switch (control.code) {
            // 1100 and 1101 are mapped to key codes 19 and 20 (DPAD_UP, DPAD_DOWN) and passed to
            // handleKeyCode.
            case 1100:
                handleKeyCode(19);
                return;
            case 1101:
                handleKeyCode(20);
                return;
            case 1113:
                // Previous record: with rowCount 5, row 1 wraps to 5, while a single record only
                // shows a prompt. The title is then refreshed and setItem is called with a new
                // ResponsePacket(0, 0, null); its exceptions are ignored.
                this.state.focusIndex = 0;
                if (this.state.rowCount == 1) {
                    setPendingText("第一条", 0);
                } else if (this.currentRow > 1) {
                    this.currentRow--;
                } else {
                    this.currentRow = this.state.rowCount;
                }
                onFinish();
                try {
                    setItem(new ResponsePacket(0, 0, null));
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1114:
                // Next record, the mirror of 1113: row 5 of 5 wraps to 1.
                this.state.focusIndex = 0;
                if (this.state.rowCount == 1) {
                    setPendingText("最后一条", 0);
                } else if (this.currentRow < this.state.rowCount) {
                    this.currentRow++;
                } else {
                    this.currentRow = 1;
                }
                onFinish();
                try {
                    setItem(new ResponsePacket(0, 0, null));
                    return;
                } catch (Exception e2) {
                    return;
                }
            case 2104:
                openStockOrder();
                return;
            case 2105:
            // These actions share one handler that returns the selection with the original page
            // type.
            case 2519:
            case 4007:
                openCancelPage();
                return;
            case 2112:
                // Actions 2112 to 2114 jump to the row held in a sortMode field (these start at 1,
                // 2 and 3) and keep the button label in pendingArg before redrawing.
                this.currentRow = this.sortModeFirst;
                this.pendingArg = control.label;
                refreshView();
                return;
            case 2113:
                this.currentRow = this.sortModeSecond;
                this.pendingArg = control.label;
                refreshView();
                return;
            case 2114:
                this.currentRow = this.sortModeThird;
                this.pendingArg = control.label;
                refreshView();
                return;
            case 2139:
                openSecondRevokePage();
                return;
            case 2502:
                openQueryPage();
                return;
            case 2503:
                openDeletePage();
                return;
            case 2516:
                openRevokePage();
                return;
            case 2604:
                openBuyPage();
                return;
            case 2605:
                openEntrustPage();
                return;
            case 2606:
                openTransferPage();
                return;
            default:
                // Any other code falls back to ContentLayout's handling.
                super.handleAction(control);
                return;
        }
    }

    public boolean onKeyBack(int keyCode) {
        // Keys are handled only once a table has been loaded, and the view is redrawn unless a
        // load is running. True is returned in every case, so the key is always consumed.
        if (this.rows != null) {
            handleKeyCode(keyCode);
            if (!this.loading) {
                refreshView();
            }
        }
        return true;
    }

    public void onFinish() {
        // Does nothing unless deviceInfo.supportsFeatureA is set. A null or empty title gets a
        // default before the counter is shown.
        if (MainConfig.deviceInfo.supportsFeatureA) {
            if (this.state.title == null || this.state.title.equals("")) {
                int i = this.state.colorIndex;
                this.state.title = "详情";
            }
            showPageTitle();
        }
    }

    public void onPageSelected(int index) {
        this.items = new ArrayList();
        // Each column takes half the content width. For headers {code, name} and currentRow 2, the
        // items are (code, rows[2][0]) and (name, rows[2][1]). -986896 is opaque light gray
        // 0xFFF0F0F0. Nothing is redrawn when no table is loaded.
        int width = getContentWidth() / 2;
        if (this.rows != null && this.rows.length > 0) {
            for (int i = 0; i < this.rows[0].length; i++) {
                ListItem item = new ListItem();
                item.text1 = this.rows[0][i];
                item.text2 = this.rows[this.currentRow][i];
                item.color1 = -986896;
                item.color2 = -986896;
                item.width1 = width;
                item.width2 = width;
                item.textSize = this.app.mainFont;
                this.items.add(item);
            }
            refreshListView();
            requestRelayout();
        }
    }

    public void onVisible(boolean reload) {
        // Only page types 2115 and 4042 load anything; others leave the view unchanged.
        switch (this.state.colorIndex) {
            case 2115:
            case 4042:
                ResponsePacket packet = new ResponsePacket(0, 0, this);
                String response = AppUtil.getParamValue("PARAM_STOCKDETAIL_CONTENT", false);
                // "|"-separated: row count, source page type, selected row, title, then three column indexes
                String config = AppUtil.getParamValue("PARAM_STOCKDETAIL_ACTION", false);
                // Each field is cut off at the next bar and the remainder kept, in order.
                int bar = config.indexOf("|");
                this.state.rowCount = AppUtil.parseIntOr(config.substring(0, bar));
                // The count parsed just above is replaced by one taken from the response: the
                // newlines counted by countChar, minus one for the header line.
                this.state.rowCount = ResponsePacket.countChar(response, '\n') - 1;
                config = config.substring(bar + 1, config.length());
                bar = config.indexOf("|");
                this.pageType = AppUtil.parseIntOr(config.substring(0, bar));
                config = config.substring(bar + 1, config.length());
                bar = config.indexOf("|");
                // The stored selection is zero-based; adding one skips the header row, so "0"
                // gives currentRow 1.
                this.currentRow = AppUtil.parseIntOr(config.substring(0, bar)) + 1;
                config = config.substring(bar + 1, config.length());
                bar = config.indexOf("|");
                this.state.title = new StringBuilder(String.valueOf(config.substring(0, bar))).append(" - 详情").toString();
                config = config.substring(bar + 1, config.length());
                bar = config.indexOf("|");
                this.stockIndex = AppUtil.parseIntOr(config.substring(0, bar));
                config = config.substring(bar + 1, config.length());
                bar = config.indexOf("|");
                this.priceIndex = AppUtil.parseIntOr(config.substring(0, bar));
                config = config.substring(bar + 1, config.length());
                // The last field must also end with a bar, as every field must. Without one,
                // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
                this.quantityIndex = AppUtil.parseIntOr(config.substring(0, config.indexOf("|")));
                this.state.recordCount = this.state.rowCount;
                this.firstRow = 0;
                // recordCount + 1 leaves room for the header row at index 0.
                this.rows = packet.parseTable(response, this.state.recordCount + 1);
                // The title is set first, then onHide rebuilds the list and the button bar, and
                // then setItem is called with its exceptions ignored.
                onFinish();
                onHide();
                try {
                    setItem(new ResponsePacket(0, 0, null));
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }

    public boolean handleKey(int keyCode) {
        // Always reports the key as handled.
        return true;
    }

    public void handleKeyCode(int keyCode) {
        // 4, 21, 22 and 23 are KEYCODE_BACK and DPAD_LEFT, RIGHT and CENTER. Left and right wrap
        // around the records and return early. Back and center end with goBack.
        switch (keyCode) {
            case 4:
                break;
            // With rowCount 4, left from row 1 goes to row 4, and right from row 4 goes to row 1.
            case 21:
                if (this.currentRow > 1) {
                    this.currentRow--;
                } else {
                    this.currentRow = this.state.rowCount;
                }
                try {
                    setItem(new ResponsePacket(0, 0, null));
                    return;
                } catch (Exception e) {
                    return;
                }
            case 22:
                if (this.currentRow < this.state.rowCount) {
                    this.currentRow++;
                } else {
                    this.currentRow = 1;
                }
                try {
                    setItem(new ResponsePacket(0, 0, null));
                    return;
                } catch (Exception e2) {
                    return;
                }
            case 23:
                // Types 2104 and 2107 open the stock order and then also go back. 2515 opens the
                // revoke page, which goes back itself, so it returns here instead of calling
                // goBack a second time. Other types just go back.
                if (this.pageType == 2104 || this.pageType == 2107) {
                    openStockOrder();
                } else if (this.pageType == 2515) {
                    openRevokePage();
                    return;
                }
                break;
            default:
                return;
        }
        goBack();
    }

    public void onHide() {
        // Rebuilds the whole layout: vertical orientation, the footer menu, then a list view over
        // a new empty items list.
        removeAllViews();
        setOrientation(1);
        loadFooter();
        // When footer buttons exist, the bounds lose one title-bar height, leaving room for the
        // button bar.
        if (this.footerButtons != null && this.footerButtons.length > 0) {
            int bottomOffset = MainConfig.getTitleHeight();
            this.layoutMetrics = new Bounds(this.layoutMetrics.x, this.layoutMetrics.y, this.layoutMetrics.width, this.layoutMetrics.height - bottomOffset);
        }
        this.items = new ArrayList();
        if (this.items != null) {
            this.listView = new DragListView(MainConfig.activity, this, true);
            this.listView.setScrollHandler(this.handler);
            this.adapter = new QuoteListAdapter(MainConfig.activity, this.listView, this.items, this.state.colorIndex);
            this.listView.setAdapter(this.adapter);
            this.listView.setVerticalFadingEdgeEnabled(false);
            addView(this.listView);
        }
        // A pending reset clears the result code once and drops the flag.
        if (this.app.pendingReset) {
            MainConfig.resetResultCode();
            this.app.pendingReset = false;
        }
        buildButtonBar(-15066598, 0);
    }

    /**
     * Picks the settings key for the footer buttons from the source page type, but only on detail
     * pages 2115 and 4042; every other case keeps searchdetail. The value is parsed into
     * footerButtons, which onHide checks before shrinking the layout.
     */
    public void loadFooter() {
        String menuKey = "searchdetail";
        switch (this.state.colorIndex) {
            case 2115:
            case 4042:
                switch (this.pageType) {
                    case 2105:
                    case 2108:
                    case 3001:
                    case 3002:
                        menuKey = "searchcanceldetail";
                        break;
                    case 2107:
                        menuKey = "searchstockdetail";
                        break;
                    case 2141:
                    case 2142:
                    case 2139:
                        menuKey = "multmoneycollectiondetail";
                        break;
                    case 2515:
                    case 4160:
                        menuKey = "fundfenhongdetail";
                        break;
                    case 2519:
                    case 2522:
                    case 4155:
                    case 4156:
                        menuKey = "fundcanceldetail";
                        break;
                    case 2602:
                        menuKey = "funddingtoudetail";
                        break;
                    case 2603:
                        menuKey = "fundkedingtoudetail";
                        break;
                    case 2607:
                        menuKey = "fundyidingtoudetail";
                        break;
                    case 4007:
                    case 4010:
                        menuKey = "traderzrqcanceldetail";
                        break;
                    case 4028:
                        menuKey = "searchcanceldetail";
                        break;
                }
            default:
                break;
        }
        this.footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(menuKey));
    }
}
