/*
 * Builds and runs a stock order form for plain and credit buy and sell pages (financing buy,
 * securities-lending sell, buy-to-return, sell-to-repay and collateral trades). The page code
 * passed to the constructor fixes creditType and the title. The first onVisible call builds the
 * views through onHide. Once a stock code is known it sends a 428 quote request on buy-side pages
 * or 429 on sell-side ones; encode turns each request into bytes, and onDataLoaded passes replies
 * through parseQuote and parseAccount into the shared fields, textGrid and colorGrid, which
 * onPageSelected copies onto the views. submitOrder checks the inputs and opens a confirmation
 * dialog whose id is the page code; when onPageSizeChanged later gets that code with type 23, it
 * sets orderPending so the next onVisible sends a 400 order request built by buildCancelBody, and
 * the reply is shown in a dialog.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;

import java.lang.reflect.Array;

public class MarginOrderView extends ContentLayout {
    /**
     * Filled from codeInput in submitOrder and from the quote reply in parseQuote; onVisible sends
     * no request while it is null or empty.
     */
    protected String stockCode;
    protected String stockName;
    /**
     * Holds the order price text; parseQuote replaces it with the latest price only when the stock
     * code changes, so a price the user typed survives repeated quotes for the same stock.
     */
    protected String price;
    protected String quantity;
    /**
     * Column 2 of the selected account row (index widthHint), shown in maxVolumeView; parseAccount
     * and setAccountIndex set it, and it is cleared when no valid row exists.
     */
    protected String availableBalance;
    /**
     * Rows parsed from the account table in parseAccount. Column 0 is shown and put in the
     * confirmation text, columns 0 and 1 go into the request bodies, and column 2 is the available
     * balance. It stays null until a reply with accounts arrives, and clearOrderState resets it,
     * so submitOrder refuses to continue while it is null.
     */
    protected String[][] accountList;
    /**
     * Read only by buildQueryBody, at row yOffset, when MainConfig.tradeAccountC is set; nothing
     * in this class assigns it.
     */
    protected String[][] accountExtras;
    /**
     * First non-empty of the two leading strings of a quote or account reply, or an empty string
     * when both are absent.
     */
    protected String remark;
    /**
     * Stock code of the previous quote reply; parseQuote compares it with the new code to decide
     * whether the price field is refilled from the latest price.
     */
    protected String lastStockCode;
    protected String latestPrice;
    /**
     * Written after the side letter in buildOrderBody for every command except 461.
     */
    protected String orderMode = "0";
    protected String extraInfo;
    protected String prevClosePrice;
    protected String rateText;
    /**
     * 1 to 6 as mapped from the page code in the constructor, 0 for any other page; it picks the B
     * or S side letter and the CREDITTYPE value in the request bodies, and selects the dialog in
     * submitOrder.
     */
    protected int creditType = 0;
    /**
     * Number of price steps per unit: with 100, one press of a price arrow moves the price by
     * 0.01.
     */
    protected float priceMultiplier = 100;
    /**
     * Decimal places used when the price arrows reformat the price text.
     */
    protected int priceDecimals = 2;
    /**
     * Raw '|'-separated quote string from the last reply; onPageSelected does nothing until it is
     * non-null, and clearInput does not reset it.
     */
    protected String quoteData;
    /**
     * Text colours, parallel to textGrid cell by cell (seven rows of six), read by onPageSelected.
     */
    protected int[][] colorGrid;
    /**
     * Seven rows of six cells: row 0 holds latest, change and current volume, row 1 holds the
     * limits and total volume, and rows 2 to 6 hold buy and sell levels one to five. Each row
     * pairs a label with its value cells.
     */
    protected String[][] textGrid;
    /**
     * Set when a confirmed order code arrives in onPageSizeChanged with type 23; while true,
     * onVisible sends the 400 order request instead of a quote request.
     */
    protected boolean orderPending = false;
    /**
     * Null until onHide builds the layout; onVisible checks it to build the views lazily on first
     * use.
     */
    private LinearLayout headerRow;
    ImageView accountUpArrow;
    TextView accountField;
    private LinearLayout codeRow;
    tztEditText codeInput;
    private TextView nameView;
    private LinearLayout priceRow;
    private TextView priceLabel;
    ImageView priceDownArrow;
    tztEditText priceInput;
    ImageView priceUpArrow;
    private LinearLayout volumeRow;
    private TextView volumeLabel;
    ImageView volumeDownArrow;
    tztEditText volumeInput;
    ImageView volumeUpArrow;
    private TextView maxVolumeView;
    private LinearLayout capitalRow;
    private TextView capitalLabel;
    private TextView capitalValue;
    private TextView creditLabel;
    private TextView creditValue;
    private LinearLayout latestRow;
    private TextView latestCaption;
    private TextView latestValue;
    private TextView totalCaption;
    private TextView totalValue;
    private LinearLayout limitRow;
    private TextView upLimitCaption;
    private TextView upLimitValue;
    private TextView downLimitCaption;
    private TextView downLimitValue;
    private LinearLayout sell1Row;
    private TextView sell1Caption;
    private TextView sell1Price;
    private TextView sell1Volume;
    private TextView buy1Caption;
    private TextView buy1Price;
    private TextView buy1Volume;
    private LinearLayout sell2Row;
    private TextView sell2Caption;
    private TextView sell2Price;
    private TextView sell2Volume;
    private TextView buy2Caption;
    private TextView buy2Price;
    private TextView buy2Volume;
    private LinearLayout sell3Row;
    private TextView sell3Caption;

    private TextView sell3Price;

    private TextView sell3Volume;

    private TextView buy3Caption;

    private TextView buy3Price;

    private TextView buy3Volume;

    private LinearLayout sell4Row;

    private TextView sell4Caption;

    private TextView sell4Price;

    private TextView sell4Volume;

    private TextView buy4Caption;

    private TextView buy4Price;

    private TextView buy4Volume;

    private LinearLayout sell5Row;

    private TextView sell5Caption;

    private TextView sell5Price;

    private TextView sell5Volume;

    private TextView buy5Caption;

    private TextView buy5Price;

    private TextView buy5Volume;

    private TextView titleView11;

    Button confirmButton;

    Button cancelButton;
    /**
     * One listener is shared by the account field and all four arrow images; ButtonClickListener
     * tells them apart.
     */
    private View.OnClickListener clickListener = new ButtonClickListener(this);
    /**
     * The page code is stored in state.colorIndex and mapped to creditType: 4001 and 4022 give 1,
     * 4002 and 4023 give 2, 4003 to 4006 give 3 to 6, and any other code keeps 0.
     */
    public MarginOrderView(Activity activity, View parentView, int code, Bounds bounds) {
        super(activity, parentView, bounds, code, true);
        setGravity(Gravity.LEFT);
        state.colorIndex=code;
        if(state.colorIndex==4001||state.colorIndex==4022)
        {
            this.creditType=1;
        }
        else if(state.colorIndex==4002||state.colorIndex==4023)
        {
            this.creditType=2;
        }
        else if(state.colorIndex==4003)
        {
            this.creditType=3;
        }
        else if(state.colorIndex==4004)
        {
            this.creditType=4;
        }
        else if(state.colorIndex==4005)
        {
            this.creditType=5;
        }
        else if(state.colorIndex==4006)
        {
            this.creditType=6;
        }

        // Sets the title that matches the page code and shows it, so the title is in place before
        // any view is built.
        onFinish();
    }

    /**
     * Resets the quote table to its labels with empty values and fills every colour cell with the
     * default -986896; parseQuote uses it when a reply carries no quote string.
     */
    private void initColorGrid() {
        this.textGrid = new String[][]{{"最新", "", "涨幅", "", "现量", ""}, {"涨停", "", "跌停", "", "总量", ""}
                , {"买一", "", "", "卖一", "", ""}, {"买二", "", "", "卖二", "", ""}
                , {"买三", "", "", "卖三", "", ""}, {"买四", "", "", "卖四", "", ""},
                {"买五", "", "", "卖五", "", ""}};

        // Dimensions are taken from textGrid, so colorGrid always matches its seven by six shape.
        int[] i = {textGrid.length, textGrid[0].length};
        this.colorGrid = ((int[][]) Array.newInstance(Integer.TYPE, i));
        for (int j = 0; j < this.textGrid.length; j++) {
            for (int k = 0; k < this.textGrid[j].length; k++) {
                this.colorGrid[j][k] = -986896;
            }
        }
        // With maxRows 1600, the current-volume label and value in row 0 are blanked, as
        // parseQuote does when that value is missing.
        if (MainConfig.deviceInfo.maxRows == 1600) {
            this.textGrid[0][4] = "";
            this.textGrid[0][5] = "";
        }
    }

    /**
     * Returns data[count] when count is below the array length, otherwise an empty string. This
     * lets short quote strings leave missing cells blank instead of failing; for example, an array
     * of 10 items gives "" for index 25.
     */
    private String valueAt(String[] data, int count) {
        String i = "";
        if ((count < data.length) && (data != null)) {
            i = data[count];
        }
        return i;
    }

    /**
     * Colours a price against basePrice by comparing both as integers built from their digits with
     * the decimal point removed. For example, "10.50" becomes 1050; against a base of 1000 it gets
     * colorUp, against 1100 colorDown, and on an equal value or any parse failure it keeps the
     * default -986896.
     */
    private int compareColor(String value, int basePrice) {
        int i = -986896;
        try {
            int price = AppUtil.parseIntOr(removeDecimalPoint(value));
            if (price > basePrice) {
                i = AppUtil.colorUp;
            } else if (price < basePrice) {
                i = AppUtil.colorDown;
            }
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Joins the text before and after the first '.', so "12.34" becomes "1234". A value with no
     * '.' makes substring(0, -1) throw, and the catch leaves the result null, as it also does for
     * a null value.
     */
    private String removeDecimalPoint(String value) {
        String str = null;
        try {
            StringBuilder sb = new StringBuilder(String.valueOf(value.substring(0, value.indexOf('.'))));
            str = value.substring(1 + value.indexOf('.'));
            str = sb + str;
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 增加价格
     */
    public void increasePrice() {
        // Adding 1e-5 before scaling stops binary rounding from truncating a step: "10.25" becomes
        // 1025.001, so the int is 1025 and adding 1 gives 1026, shown as 10.26. Text that does not
        // parse counts as 0.0, so the first press gives 0.01.
        int i = (int) ((AppUtil.parseDoubleOr(this.priceInput.getText().toString(), 0.0D) + 1.0E-5D) * this.priceMultiplier) + 1;
        // The doubled %% yields a literal %, so with priceDecimals 2 this builds the pattern
        // "%.2f".
        String str = String.format("%%.%df", new Object[]{this.priceDecimals});
        // priceMultiplier is a float, so i / priceMultiplier is float division and 1026 / 100
        // gives 10.26 rather than 10.
        str = String.format(str, new Object[]{Float.valueOf(i / this.priceMultiplier)});
        this.priceInput.setText(str);
    }
    /**
     * 减少价格
     */
    public void decreasePrice() {
        // Same scaling as increasePrice, one step down, and it is floored at 0 so "0.00" stays
        // "0.00".
        int i = (int) ((AppUtil.parseDoubleOr(this.priceInput.getText().toString(), 0.0D) + 1.0E-5D) * this.priceMultiplier) - 1;
        if (i < 0) {
            i = 0;
        }
        String format = String.format("%%.%df", new Object[]{this.priceDecimals});
        format = String.format(format, new Object[]{Float.valueOf(i / this.priceMultiplier)});
        this.priceInput.setText(format);
    }
    /**
     * 增加数量
     */
    public void increaseVolume() {
        // Volume moves in lots of 100; a negative value is first clamped to 0, so "250" becomes
        // "350" and "-50" becomes "100".
        int x = AppUtil.parseIntOr(this.volumeInput.getText().toString());
        if (x < 0)
            x = 0;
        x += 100;
        String volume = String.format("%d", new Object[]{x});
        this.volumeInput.setText(volume);
    }
    /**
     * 减少数量
     */
    public void decreaseVolume() {
        // The result is never below 100: any value under 200, such as "150", becomes "100".
        int x = AppUtil.parseIntOr(this.volumeInput.getText().toString());
        x -= 100;
        if (x < 100) {
            x = 100;
        }
        String volume = String.format("%d", new Object[]{x});
        this.volumeInput.setText(volume);
    }
    /**
     * 显示标题
     */
    public void showTitle() {
        showNotice(state.title, "", "");
    }

    /**
     * Clears the typed code, price and quantity, the account state and all textGrid cells (labels
     * included), then redraws through onPageSelected. Because quoteData is kept, that redraw shows
     * the blanked grid.
     */
    public void clearInput() {
        this.stockCode = "";
        this.price = "";
        this.quantity = "";
        clearOrderState();
        this.codeInput.setText("");
        this.priceInput.setText("");
        this.volumeInput.setText("");
        if (this.textGrid != null) {
            for (int i = 0; i < this.textGrid.length; i++) {
                // Every row has six cells, so row 0's length serves for all rows.
                for (int j = 0; j < this.textGrid[0].length; j++) {
                    this.textGrid[i][j] = "";
                }
            }
        }
        // The index argument is not read by onPageSelected.
        onPageSelected(0);
    }

    /**
     * Drops the account table and per-stock reply data but leaves price, quantity and quoteData,
     * so callers that need a full reset use clearInput.
     */
    protected void clearOrderState() {
        this.accountList = null;
        this.remark = "";
        this.stockName = "";
        this.latestPrice = "";
        this.availableBalance = "";
        this.lastStockCode = "";
    }

    /**
     * Checks run in a fixed order and each failure stops with one message: empty code, empty
     * price, price that Float cannot parse, quantity, then a missing account table. The soft
     * keyboard is hidden before the account check.
     */
    public void submitOrder() {
        this.stockCode = codeInput.getText().toString();
        this.price = priceInput.getText().toString();
        this.quantity = volumeInput.getText().toString();
        this.stockName = nameView.getText().toString();
        if (stockCode.equals("")) {
            app.showToast("请输入股票代码");
        } else if (price.equals("")) {
            app.showToast("请输入股票价格");
        } else {
            try {
                Float.parseFloat(price);
            } catch (Exception e) {
                // The bad price is dropped and dialog 1941 is shown instead of a toast.
                price = "";
                showMessage(1941, "提示信息", "价格错误，请重新输入", 3);
                return;
            }
            try {
                AppUtil.parseIntOr(quantity);
            } catch (Exception e) {
                quantity = "";
                app.showToast("数量错误，请重新输入");
                return;
            }
            app.hideSoftInputs();
            if (accountList == null) {
                app.showToast("请选择帐号");
                return;
            }
            StringBuilder confirm = new StringBuilder("帐号:");
            // widthHint selects the account row, so it must be below accountList.length or this
            // line throws.
            confirm.append(accountList[widthHint][0]).append("\r\n");
            confirm.append("股票代码:").append(stockCode).append("\r\n");
            confirm.append("股票名称:").append(stockName).append("\r\n");
            confirm.append("价格:").append(price).append("\r\n");
            confirm.append("数量:").append(quantity).append("\r\n");
            confirm.append("是否同意发出该笔委托?");
            StringBuilder messageBuilder = confirm;
            // The dialog id is the page code, and onPageSizeChanged treats the same codes under
            // type 23 as a confirmed order. Only the first four kinds get a buy or sell caption
            // prefixed to the text, and a page code outside this chain shows no dialog.
            if (state.colorIndex == 4001) {
                showMessage(4001, "", "普通买入\r\n" + messageBuilder.toString(), 0);
            } else if (state.colorIndex == 4002) {
                showMessage(4002, "", "普通卖出\r\n" + messageBuilder.toString(), 0);
            } else if (creditType == 3) {
                showMessage(4003, "", "融资买入\r\n" + messageBuilder.toString(), 0);
            } else if (creditType == 4) {
                showMessage(4004, "", "融券卖出\r\n" + messageBuilder.toString(), 0);
            }else if (creditType == 5) {
                showMessage(4005, "", messageBuilder.toString(), 0);
            }else if (creditType == 6) {
                showMessage(4006, "", messageBuilder.toString(), 0);
            }else if (state.colorIndex == 4022) {
                showMessage(4022, "", messageBuilder.toString(), 0);
            }else if (state.colorIndex == 4023) {
                showMessage(4023, "", messageBuilder.toString(), 0);
            }

        }
    }

    @Override
    public void onPageSizeChanged(int count, int type) {
        if (type == 23) {
            switch (count) {
                case 4001:
                case 4002:
                case 4003:
                case 4004:
                case 4005:
                case 4006:
                case 4022:
                case 4023:
                    this.orderPending = true;
                    onVisible(false);
                    break;
                default:
                    this.orderPending = false;
                    if (count > 0) {
                        clearInput();
                    }
                    break;
            }
        } else if (type == 4) {
            // Under type 4, codes 4001 to 4006 change nothing, while 4022 and 4023 fall to the
            // default and clear the form.
            switch (count) {
                case 4001:
                case 4002:
                case 4003:
                case 4004:
                case 4005:
                case 4006:
                    break;
                default:
                    this.orderPending = false;
                    if (count > 0) {
                        clearInput();
                    }
                    break;
            }
        } else {
            // Code 1936 carries the chosen account row in type, which becomes widthHint and
            // refreshes the account field and balance.
            if (count == 1936) {
                this.widthHint = type;
                setAccountIndex(this.widthHint);
            }

        }

    }

    /**
     * Used on maxVolumeView; the listener receives both this form and the clicked view.
     */
    protected void bindClick(TextView view) {
        view.setOnClickListener(new FieldCopyListener(this, view));
    }

    /**
     * 处理各种点击
     */
    @Override
    public void handleAction(FormItem item) {
        switch (item.code) {
            case 1108:
                onVisible(true);
                break;
            case 4001:
            case 4002:
                submitOrder();
                break;
            default:
                super.handleAction(item);
        }

    }

    /**
     * 根据接口返回的结果提示
     */
    @Override
    public void onError(String msg, int msgType, ResponsePacket packet) {
        // Ends any loading state before reporting.
        if (this.loading)
            onPageAction(false, true, 100);
        // An empty message shows nothing. A negative result code gives dialog 1941, and anything
        // else goes to setPendingText with its type, so packet must be non-null whenever msg has
        // text.
        if ((!AppUtil.isNullOrEmpty(msg))) {
            if (packet.result < 0) {
                showMessage(1941, "", msg, 3);
            } else {
                setPendingText(msg, msgType);
            }
        }
    }

    /**
     * 根据不同的command 选择上传的参数包
     */
    @Override
    public byte[] encode(ResponsePacket packet) {
        byte[] body = null;
        switch (packet.command) {
            case 429:
            case 428:
                body = buildOrderBody(packet);
                break;
            case 400:
                body = buildCancelBody(packet);
                break;

        }

        return body;
    }

    /**
     * Attached to the latest price, upper limit and every level price cell; the listener receives
     * this form and the clicked view.
     */
    protected void bindChangeClick(TextView textView) {
        textView.setOnClickListener(new SecondFieldCopyListener(this, textView));
    }

    /**
     * 根据接口返回的command 对应进行布局更改等处理
     */
    @Override
    public synchronized void onDataLoaded(ResponsePacket packet) {

        switch (packet.command) {
            case 429:
            case 428: {
                // parseQuote also reads the account table through parseAccount, so both quote and
                // balance are current before setItem and the refresh.
                this.parseQuote(packet);
                this.setItem(packet);
                try {
                    // Errors from doWork are logged and not rethrown, so the view is still
                    // refreshed.
                    doWork();
                } catch (Exception e) {
                    Log.e("error", Log.getStackTraceString(e));
                }
                this.refreshView();
                break;
            }
            case 400:
                // Shows the 400 reply body in dialog 1941.
                this.onError(packet);
                break;
        }
    }

    /**
     * 为股票代码输入框添加文字变化监听
     */
    @Override
    public void watchTextChanges(tztEditText view) {
        view.addTextChangedListener(new StockCodeWatcher(this, view));
        super.watchTextChanges(view);
    }

    @Override
    public void onFinish() {
        // Codes not listed here keep whatever title state already had.
        switch (state.colorIndex) {
            case 4001:
                state.title = "普通买入";
                break;
            case 4002:
                state.title = "普通卖出";
                break;
            case 4003:
                state.title = "融资买入";
                break;
            case 4004:
                state.title = "融券卖出";
                break;
            case 4005:
                state.title = "买券还券";
                break;
            case 4006:
                state.title = "卖券还款";
                break;
            case 4022:
                state.title = "担保品买入";
                break;
            case 4023:
                state.title = "担保品卖出";
                break;

        }
        // Shows the title chosen above, or the existing one for other codes.
        showTitle();
    }

    @Override
    public void onPageSelected(int index) {
        if (this.quoteData != null) {
            // Reapplies the selected account so the account field and maxVolumeView match the
            // latest account table.
            setAccountIndex(widthHint);
            try {
                // setText is skipped when the text already matches, because it would fire the
                // stock code watcher again. A null stockCode throws here, and the catch only logs
                // it.
                if (!this.stockCode.equals(this.codeInput.getText().toString())) {
                    this.codeInput.setText(this.stockCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.nameView.setText(this.stockName);
            this.priceInput.setText(this.price);
            this.maxVolumeView.setText(this.availableBalance);

            // Cell map: latest is [0][1], total volume [1][5], upper and lower limits [1][1] and
            // [1][3]. For levels one to five in rows 2 to 6, buy price and volume are columns 1
            // and 2, and sell price and volume are columns 4 and 5.
            this.latestValue.setText(this.textGrid[0][1]);
            this.latestValue.setTextColor(this.colorGrid[0][1]);
            this.totalValue.setText(this.textGrid[1][5]);
            this.totalValue.setTextColor(this.colorGrid[1][5]);
            this.upLimitValue.setText(this.textGrid[1][1]);
            this.upLimitValue.setTextColor(this.colorGrid[1][1]);
            this.downLimitValue.setText(this.textGrid[1][3]);
            this.downLimitValue.setTextColor(this.colorGrid[1][3]);

            this.buy1Price.setText(this.textGrid[2][1]);
            this.buy1Volume.setText(this.textGrid[2][2]);
            this.sell1Price.setText(this.textGrid[2][4]);
            this.sell1Volume.setText(this.textGrid[2][5]);
            this.buy1Price.setTextColor(this.colorGrid[2][1]);
            this.buy1Volume.setTextColor(this.colorGrid[2][2]);
            this.sell1Price.setTextColor(this.colorGrid[2][4]);
            this.sell1Volume.setTextColor(this.colorGrid[2][5]);

            this.buy2Price.setText(this.textGrid[3][1]);
            this.buy2Volume.setText(this.textGrid[3][2]);
            this.sell2Price.setText(this.textGrid[3][4]);
            this.sell2Volume.setText(this.textGrid[3][5]);
            this.buy2Price.setTextColor(this.colorGrid[3][1]);
            this.buy2Volume.setTextColor(this.colorGrid[3][2]);
            this.sell2Price.setTextColor(this.colorGrid[3][4]);
            this.sell2Volume.setTextColor(this.colorGrid[3][5]);

            this.buy3Price.setText(this.textGrid[4][1]);
            this.buy3Volume.setText(this.textGrid[4][2]);
            this.sell3Price.setText(this.textGrid[4][4]);
            this.sell3Volume.setText(this.textGrid[4][5]);
            this.buy3Price.setTextColor(this.colorGrid[4][1]);
            this.buy3Volume.setTextColor(this.colorGrid[4][2]);
            this.sell3Price.setTextColor(this.colorGrid[4][4]);
            this.sell3Volume.setTextColor(this.colorGrid[4][5]);

            this.buy4Price.setText(this.textGrid[5][1]);
            this.buy4Volume.setText(this.textGrid[5][2]);
            this.sell4Price.setText(this.textGrid[5][4]);
            this.sell4Volume.setText(this.textGrid[5][5]);
            this.buy4Price.setTextColor(this.colorGrid[5][1]);
            this.buy4Volume.setTextColor(this.colorGrid[5][2]);
            this.sell4Price.setTextColor(this.colorGrid[5][4]);
            this.sell4Volume.setTextColor(this.colorGrid[5][5]);

            this.buy5Price.setText(this.textGrid[6][1]);
            this.buy5Volume.setText(this.textGrid[6][2]);
            this.sell5Price.setText(this.textGrid[6][4]);
            this.sell5Volume.setText(this.textGrid[6][5]);
            this.buy5Price.setTextColor(this.colorGrid[6][1]);
            this.buy5Volume.setTextColor(this.colorGrid[6][2]);
            this.sell5Price.setTextColor(this.colorGrid[6][4]);
            this.sell5Volume.setTextColor(this.colorGrid[6][5]);

            requestRelayout();
        }
    }

    /**
     * 根据当前的状态与接口交互
     */
    @Override
    public void onVisible(boolean ready) {
        // loading is set even when no request goes out, for example on a page code not listed
        // below.
        this.loading = true;
        ResponsePacket packet = null;
        // Buy-side pages 4001, 4003, 4005 and 4022 ask for quote 428, and sell-side pages 4002,
        // 4004, 4006 and 4023 ask for 429. A pending order instead sends 400 with enabled set to
        // false.
        switch (state.colorIndex) {
            case 4003:
            case 4005:
            case 4001: {
                if (!this.orderPending) {
                    // Builds the whole layout the first time, since headerRow stays null until
                    // onHide runs.
                    if (this.headerRow == null) {
                        onHide();
                    }
                    if (!AppUtil.isNullOrEmpty(this.stockCode)) {
                        packet = new ResponsePacket(428, 1, this, 1);
                        break;
                    } else {
                        // With no stock code there is nothing to quote, so nothing is queued and
                        // retryLoad takes over.
                        retryLoad();
                        return;
                    }
                } else {
                    packet = new ResponsePacket(400, 1, this, 1);
                    packet.enabled = false;
                    break;
                }
            }

            case 4002:
            case 4004:
            case 4006:{
                if (!this.orderPending) {
                    if (this.headerRow == null) {
                        onHide();
                    }
                    if (!AppUtil.isNullOrEmpty(this.stockCode)) {
                        packet = new ResponsePacket(429, 1, this, 1);
                        break;
                    } else {
                        retryLoad();
                        return;
                    }
                } else {
                    packet = new ResponsePacket(400, 1, this, 1);
                    packet.enabled = false;
                    break;
                }
            }
            case 4022:
            {
                if (!this.orderPending) {
                    if (this.headerRow == null) {
                        onHide();
                    }
                    if (!AppUtil.isNullOrEmpty(this.stockCode)) {
                        packet = new ResponsePacket(428, 1, this, 1);
                        break;
                    } else {
                        retryLoad();
                        return;
                    }
                } else {
                    packet = new ResponsePacket(400, 1, this, 1);
                    packet.enabled = false;
                    break;
                }
            }
            case 4023:
            {
                if (!this.orderPending) {
                    if (this.headerRow == null) {
                        onHide();
                    }
                    if (!AppUtil.isNullOrEmpty(this.stockCode)) {
                        packet = new ResponsePacket(429, 1, this, 1);
                        break;
                    } else {
                        retryLoad();
                        return;
                    }
                } else {
                    packet = new ResponsePacket(400, 1, this, 1);
                    packet.enabled = false;
                    break;
                }
            }
        }
        // ready is copied onto the packet and also picks which LinkManager instance queues it.
        if (packet != null) {
            packet.ready = ready;
            LinkManager.getInstance(packet.ready).addAction(packet);
        }
    }

    /**
     * 生成 428/429 查询请求参数
     */
    protected byte[] buildOrderBody(ResponsePacket packet) {
        // Values are written in a fixed order with no names: the packet's own fields, "1", "100",
        // the code and two empty strings. Unless the command is 461, price, side, orderMode and a
        // key=value trailer follow. The side is B for credit types 1, 3 and 5 and S for 2, 4 and
        // 6. Type 7 takes its side from xOffset, and page 4025 uses B with an empty CREDITTYPE.
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, "1");
            ByteWriter.writeString(writer, "100");
            ByteWriter.writeString(writer, this.stockCode);
            ByteWriter.writeString(writer, "");
            ByteWriter.writeString(writer, "");
            String text = "";
            switch (creditType) {
                case 1:
                case 3:
                case 5:
                    text = "B";
                    break;
                case 2:
                case 4:
                case 6:
                    text = "S";
                    break;
                // The constructor only sets types 1 to 6; type 7 takes its side text from xOffset,
                // and any other xOffset leaves it empty.
                case 7:
                    if (xOffset == 0) {
                        text = "0s";
                    } else if (xOffset == 1) {
                        text = "0t";
                    }
                    break;
                default:
                    if (state.colorIndex == 4025) {
                        text = "B";
                    }
                    break;
            }
                // The callers in this class reach here only with 428 or 429, so the price, side,
                // mode and trailer are always appended for them.
                switch (packet.command) {
                    case 461:
                        break;
                    default:
                        ByteWriter.writeString(writer, this.price);
                        ByteWriter.writeString(writer, text);
                        ByteWriter.writeString(writer, this.orderMode);
                        // For creditType 3 the trailer is "\r\nCREDITTYPE=3\r\nPRICETYPE=0\r\n".
                        // On page 4025 CREDITTYPE is left empty.
                        text = "\r\nCREDITTYPE=" + (state.colorIndex == 4025 ? "" : Integer.valueOf(this.creditType)) + "\r\n" + "PRICETYPE=0\r\n";
                        ByteWriter.writeString(writer, text);
                }

        } catch (Exception e) {
            // An exception is only logged, and the bytes written before it are still returned.
            Log.e("error", Log.getStackTraceString(e));
        }
        return writer.toByteArray();
    }

    /**
     * 生成委托请求参数
     */
    protected byte[] buildCancelBody(ResponsePacket packet) {
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, MainConfig.tradeAccountB.accountId);
            ByteWriter.writeString(writer, this.stockCode);
            // A null accountList or an out-of-range widthHint throws here; the catch logs it and
            // the body ends after the stock code.
            ByteWriter.writeString(writer, this.accountList[this.widthHint][0]);
            ByteWriter.writeString(writer, this.accountList[this.widthHint][1]);
            String text = "S";
            if ((this.creditType == 1) || (this.creditType == 3) || (this.creditType == 5)) {
                text = "B";
            }
            ByteWriter.writeString(writer, text);
            ByteWriter.writeString(writer, this.price);
            ByteWriter.writeString(writer, this.quantity);
            // The keys come in the opposite order to buildOrderBody; for creditType 4 this gives
            // "\r\nPRICETYPE=0\r\nCREDITTYPE=4\r\n".
            text = "\r\nPRICETYPE=0\r\nCREDITTYPE=" + this.creditType + "\r\n";
            ByteWriter.writeString(writer, text);
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));

        }

        return writer.toByteArray();
    }
    /**
     * Shows column 0 of row index but takes the balance from row widthHint; both indexes must be
     * in range, or the field and balance are cleared. The callers in this class pass widthHint, so
     * the two rows are the same.
     */
    public void setAccountIndex(int index) {
        if ((this.accountList != null) && (index < this.accountList.length) && (this.widthHint < this.accountList.length)) {
            this.accountField.setText(this.accountList[index][0]);
            this.availableBalance = this.accountList[this.widthHint][2];
        } else {
            this.accountField.setText("");
            this.availableBalance = "";
        }
        requestRelayout();
    }
    /**
     * 生成请求参数
     */
    public byte[] buildQueryBody(ResponsePacket packet) {
        // xOffset 0 writes "1" and any other value writes "2". Two more values are appended only
        // when tradeAccountC is set, and then accountExtras must have row yOffset.
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            // Up to the account columns the layout matches buildCancelBody; the side is replaced
            // by the "1" or "2" value.
            packet.writeFields(writer);
            ByteWriter.writeString(writer, MainConfig.tradeAccountB.accountId);
            ByteWriter.writeString(writer, this.stockCode);
            ByteWriter.writeString(writer, this.accountList[this.widthHint][0]);
            ByteWriter.writeString(writer, this.accountList[this.widthHint][1]);
            String str = "1";
            if (this.xOffset != 0) {
                str = "2";
            }
            ByteWriter.writeString(writer, str);
            ByteWriter.writeString(writer, this.quantity);
            if (MainConfig.tradeAccountC != null) {
                ByteWriter.writeString(writer, MainConfig.tradeAccountC.accountId);
                // Needs accountExtras to be non-null with a row at yOffset; otherwise the
                // exception is logged and the body stops after the tradeAccountC id.
                ByteWriter.writeString(writer, this.accountExtras[this.yOffset][0]);
            }
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));

        }
        return writer.toByteArray();
    }

    /**
     * 解析部分接口返回数据
     */
    protected boolean parseQuote(ResponsePacket packet) {
        String remarkText = packet.readString(false);
        if (remarkText != null) {
            this.remark = remarkText;
        } else {
            this.remark = "";
        }
        String altRemark = packet.readString(false);
        // The second string is used only when the first was absent or empty.
        if ((altRemark != null) && ((this.remark == null) || (this.remark.equals("")))) {
            this.remark = altRemark;
        } else if (this.remark == null) {
            this.remark = "";
        }
        String field = packet.readString(true);
        if (field != null) {
            this.stockName = field;
        } else {
            this.stockName = "";
            // With no stock name, the price is cleared as well.
            this.price = "";
        }
        field = packet.readString(false);
        if (field != null) {
            this.stockCode = field;
        }
        field = packet.readString(false);
        if (field != null) {
            this.latestPrice = field;
            // The price is refilled from the latest price only for a new stock. For example, after
            // a quote for one code sets price 10.25 and the user types 10.30, a second quote for
            // the same code keeps 10.30.
            if ((this.lastStockCode == null) || (!this.stockCode.equals(this.lastStockCode))) {
                this.price = this.latestPrice;
            }
            this.lastStockCode = this.stockCode;
        } else {
            this.latestPrice = "";
            // lastStockCode is updated even without a latest price, so the next quote for this
            // code will not overwrite the price.
            this.lastStockCode = this.stockCode;
        }
        packet.readString(false);
        packet.readString(false);
        field = packet.readString(false);
        if (field != null) {
            this.quoteData = field;
            // The quote string is split on '|'. Index 0 fills both prevClosePrice and the
            // total-volume cell, 5 is the colour base, 6 and 7 are the limits, and 24 and 25 are
            // the current volume and change. Buy levels use 1,2 then 8 to 15 in pairs, and sell
            // levels use 3,4 then 16 to 23.
            String[] array = AppUtil.splitByChar(this.quoteData, '|');


            this.prevClosePrice = valueAt(array, 0);
            if (this.prevClosePrice == null) {
                this.prevClosePrice = "";
            }
            this.rateText = valueAt(array, 5);

            this.textGrid = new String[][]{{"最新", this.latestPrice, "涨幅", valueAt(array, 25), "现量", valueAt(array, 24)}
                    , {"涨停", valueAt(array, 6), "跌停", valueAt(array, 7), "总量", valueAt(array, 0)},
                    {"买一", valueAt(array, 1), valueAt(array, 2), "卖一", valueAt(array, 3), valueAt(array, 4)}
                    , {"买二", valueAt(array, 8), valueAt(array, 9), "卖二", valueAt(array, 16), valueAt(array, 17)}
                    , {"买三", valueAt(array, 10), valueAt(array, 11), "卖三", valueAt(array, 18), valueAt(array, 19)}
                    , {"买四", valueAt(array, 12), valueAt(array, 13), "卖四", valueAt(array, 20), valueAt(array, 21)}
                    , {"买五", valueAt(array, 14), valueAt(array, 15), "卖五", valueAt(array, 22), valueAt(array, 23)}};

            try {
                // rateText (index 5) with its point removed becomes the base for every price
                // colour; volume cells get the fixed colour -256 and label cells the default.
                int i = AppUtil.parseIntOr(removeDecimalPoint(this.rateText));
                this.colorGrid = new int[][]{{-986896, compareColor(this.latestPrice, i), -986896, compareColor(valueAt(array, 25), i), -986896, -256}
                        , {-986896, compareColor(valueAt(array, 6), i), -986896, compareColor(valueAt(array, 7), i), -986896, -256}
                        , {-986896, compareColor(valueAt(array, 1), i), -256, -986896, compareColor(valueAt(array, 3), i), -256}
                        , {-986896, compareColor(valueAt(array, 8), i), -256, -986896, compareColor(valueAt(array, 16), i), -256}
                        , {-986896, compareColor(valueAt(array, 10), i), -256, -986896, compareColor(valueAt(array, 18), i), -256}
                        , {-986896, compareColor(valueAt(array, 12), i), -256, -986896, compareColor(valueAt(array, 20), i), -256}
                        , {-986896, compareColor(valueAt(array, 14), i), -256, -986896, compareColor(valueAt(array, 22), i), -256}};
            } catch (Exception e) {
                // If building the colours fails, the existing colour grid is reset to the default
                // cell by cell.
                for (int j = 0; j < this.textGrid.length; j++) {
                    for (int k = 0; k < this.textGrid[j].length; k++) {
                        this.colorGrid[j][k] = -986896;
                    }
                }
            }
            // Same blanking as initColorGrid, applied only when the current volume is empty or
            // "--".
            if ((MainConfig.deviceInfo.maxRows == 1600) && ((valueAt(array, 24).equals("")) || (valueAt(array, 24).equals("--")))) {
                this.textGrid[0][4] = "";
                this.textGrid[0][5] = "";
            }
        } else {
            // Without a quote string the grid is reset to empty values, but quoteData keeps its
            // earlier value, so onPageSelected still redraws.
            this.prevClosePrice = "";
            this.rateText = "0.00";
            initColorGrid();
        }
        // The result of parseAccount becomes the result here.
        return parseAccount(packet);
    }

    /**
     * A result code of zero or less clears the balance but keeps the old account table. Otherwise
     * the table string replaces accountList, with one row per carriage return (char 13), and the
     * balance is refreshed only when widthHint is within the new row count. It returns true in
     * both cases.
     */
    public boolean parseAccount(ResponsePacket packet) {
        if (packet.parseResultCode() <= 0) {
            this.availableBalance = "";
        } else {
            String str = packet.readString(true);
            if (str != null) {
                this.accountList = packet.parseTable(str, ResponsePacket.countChar(str, 13));
                if (widthHint < this.accountList.length) {
                    this.availableBalance = this.accountList[this.widthHint][2];
                }
            }
        }
        return true;
    }


    /**
     * Shows the reply body in dialog 1941 with type 1 and always returns true.
     */
    protected boolean onError(ResponsePacket packet) {
        showMessage(1941, "", packet.body, 1);
        return true;
    }

    /**
     * Reads the same leading remark, alternative remark and name as parseQuote, skips one string,
     * keeps the next in extraInfo, then parses the account table; no quote grid is touched.
     */
    protected boolean parseAccountInfo(ResponsePacket packet) {
        String str = packet.readString(false);
        if (str != null) {
            this.remark = str;
        } else {
            this.remark = "";
        }
        str = packet.readString(false);
        if ((str != null) && ((this.remark == null) || (this.remark.equals("")))) {
            this.remark = str;
        } else if (this.remark == null) {
            this.remark = "";
        }
        str = packet.readString(true);
        if (str != null) {
            this.stockName = str;
        } else {
            this.stockName = "";
            this.price = "";
        }
        packet.readString(false);
        this.extraInfo = packet.readString(false);
        return parseAccount(packet);
    }

    @Override
    public void onHide() {
        removeAllViews();
        String str;
        // The title text view is added only when supportsFeatureA is false.
        if (!MainConfig.deviceInfo.supportsFeatureA) {
            this.titleView11 = createTextView(state.title);
            addView(this.titleView11);
        }


        this.headerRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
        this.headerRow.setId(this.headerRow.hashCode());


        this.accountField = createBorderedTextView("点击选择帐号", AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"), app.mainFont, app.toPixels(190), 8);
        this.accountField.setOnClickListener(this.clickListener);
        this.accountField.setId(this.accountField.hashCode());
        this.accountField.setHint("点击选择帐号");
        this.accountUpArrow = new ImageView(MainConfig.activity);
        this.accountUpArrow.setId(this.accountUpArrow.hashCode());
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams0.setMargins(this.padding, 0, 0, 0);
        this.accountUpArrow.setLayoutParams(layoutParams0);
        // maxRows 1600 selects the "tzt_arrowup" image set; other values use the "1" variants, and
        // the same test is repeated for each arrow below.
        if (MainConfig.deviceInfo.maxRows == 1600) {
            this.accountUpArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowup"));
        } else {
            this.accountUpArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowup1"));
        }
        this.accountUpArrow.setOnClickListener(this.clickListener);
        this.headerRow.addView(this.accountField);
        this.headerRow.addView(this.accountUpArrow);
        this.codeRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        this.codeRow.setId(this.codeRow.hashCode());


        this.codeInput = createEditText("股票代码", app.toPixels(190), -2);
        this.codeInput.setId(this.codeInput.hashCode());
        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The code field takes digits only, and at most six of them; StockCodeWatcher is attached
        // through watchTextChanges.
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        watchTextChanges(codeInput);
        this.nameView = new TextView(MainConfig.activity);
        this.nameView.setId(this.nameView.hashCode());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-2, -2);
        this.nameView.setLayoutParams(layoutParams1);
        this.nameView.setTextSize(app.mainFont);
        this.codeRow.addView(this.codeInput);
        this.codeRow.addView(this.nameView);
        this.priceRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        this.priceRow.setId(this.priceRow.hashCode());
        this.priceLabel = createBorderedTextView("价格", -1, app.mainFont, -2, 0);
        this.priceLabel.setId(this.priceLabel.hashCode());
        this.priceLabel.setTextColor(-19456);
        this.priceDownArrow = new ImageView(MainConfig.activity);
        this.priceDownArrow.setId(this.priceDownArrow.hashCode());
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams5.setMargins(this.padding, 0, this.padding, 0);
        this.priceDownArrow.setLayoutParams(layoutParams5);
        if (MainConfig.deviceInfo.maxRows == 1600) {
            this.priceDownArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowdown"));
        } else {
            this.priceDownArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowdown1"));
        }
        this.priceDownArrow.setOnClickListener(this.clickListener);
        this.priceInput = createEditText("委托价格", app.toPixels(115), -2);
        this.priceInput.setId(this.priceInput.hashCode());
        // 8194 is TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_DECIMAL, so the price keypad allows a
        // decimal point.
        this.priceInput.setInputType(8194);
        this.priceUpArrow = new ImageView(MainConfig.activity);
        this.priceUpArrow.setId(this.priceUpArrow.hashCode());
        this.priceUpArrow.setLayoutParams(layoutParams0);
        if (MainConfig.deviceInfo.maxRows == 1600) {
            this.priceUpArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowup"));
        } else {
            this.priceUpArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowup1"));
        }
        this.priceUpArrow.setOnClickListener(this.clickListener);
        this.priceRow.addView(this.priceLabel);
        this.priceRow.addView(this.priceDownArrow);
        this.priceRow.addView(this.priceInput);
        this.priceRow.addView(this.priceUpArrow);


        // Both branches give the same background; only the second argument depends on
        // supportsFeatureA, 2 when set and 0 otherwise.
        this.volumeRow = createButtonRow(MainConfig.deviceInfo.supportsFeatureA
                ? AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter")
                : AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), MainConfig.deviceInfo.supportsFeatureA ? 2 : 0);
        this.volumeRow.setId(this.volumeRow.hashCode());
        this.volumeLabel = createBorderedTextView("数量", -1, app.mainFont, -2, 0);
        this.volumeLabel.setId(this.volumeLabel.hashCode());
        this.volumeLabel.setTextColor(-19456);
        this.volumeDownArrow = new ImageView(MainConfig.activity);
        this.volumeDownArrow.setId(this.volumeDownArrow.hashCode());
        this.volumeDownArrow.setLayoutParams(layoutParams5);
        if (MainConfig.deviceInfo.maxRows == 1600) {
            this.volumeDownArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowdown"));
        } else {
            this.volumeDownArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowdown1"));
        }
        this.volumeDownArrow.setOnClickListener(this.clickListener);
        this.volumeInput = createEditText("委托数量", app.toPixels(115), -2);
        this.volumeInput.setId(this.volumeInput.hashCode());
        // Input type 2 is TYPE_CLASS_NUMBER, so volume takes whole numbers only.
        this.volumeInput.setInputType(2);
        this.volumeUpArrow = new ImageView(MainConfig.activity);
        this.volumeUpArrow.setId(this.volumeUpArrow.hashCode());
        this.volumeUpArrow.setLayoutParams(layoutParams0);
        if (MainConfig.deviceInfo.maxRows == 1600) {
            this.volumeUpArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowup"));
        } else {
            this.volumeUpArrow.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_arrowup1"));
        }
        this.volumeUpArrow.setOnClickListener(this.clickListener);

        this.maxVolumeView = new TextView(MainConfig.activity);
        this.maxVolumeView.setId(this.maxVolumeView.hashCode());
        this.maxVolumeView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.maxVolumeView.setTextSize(app.mainFont);
        // maxVolumeView shows availableBalance (see onPageSelected) and gets the
        // FieldCopyListener.
        bindClick(this.maxVolumeView);
        this.volumeRow.addView(this.volumeLabel);
        this.volumeRow.addView(this.volumeDownArrow);
        this.volumeRow.addView(this.volumeInput);
        this.volumeRow.addView(this.volumeUpArrow);
        this.volumeRow.addView(this.maxVolumeView);


        this.capitalRow = new LinearLayout(MainConfig.activity);
        this.capitalRow.setId(this.capitalRow.hashCode());
        this.capitalRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.capitalRow.setOrientation(0);
        // Gravity 19 is CENTER_VERTICAL with LEFT, and orientation 0 is horizontal; the same
        // settings are used for each info row below.
        this.capitalRow.setGravity(19);
        this.capitalRow.setPadding(this.padding, 0, 0, this.padding);
        this.capitalLabel = new TextView(MainConfig.activity);
        this.capitalLabel.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.capitalLabel.setTextSize(app.mainFont);
        this.capitalLabel.setTextColor(-19456);
        // Defaults to "资金", uses "专户" for 4004 and "应补" for 4005; 4022 and 4023 keep the default.
        str="资金";
        if(state.colorIndex==4001||state.colorIndex==4002||state.colorIndex==4003||state.colorIndex==4006)
        {
            str="资金";
        }
        else  if(state.colorIndex==4004)
        {
            str="专户";
        }
        else  if(state.colorIndex==4005)
        {
            str="应补";
        }
        this.capitalLabel.setText(str);
        this.capitalValue = new TextView(MainConfig.activity);
        this.capitalValue.setId(this.capitalValue.hashCode());
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(app.toPixels(100), -2);
        layoutParams13.setMargins(2 * this.padding, 0, 0, 0);
        this.capitalValue.setLayoutParams(layoutParams13);
        this.capitalValue.setTextSize(app.mainFont);
        this.creditLabel = new TextView(MainConfig.activity);
        this.creditLabel.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.creditLabel.setTextSize(app.mainFont);
        this.creditLabel.setTextColor(-19456);
        // Sell pages 4002, 4004 and 4006 use "可卖"; every other page, 4023 included, keeps "约买".
        str = "约买";
        if(state.colorIndex==4001||state.colorIndex==4003||state.colorIndex==4005)
        {
            str="约买";
        }
        else  if(state.colorIndex==4002||state.colorIndex==4004||state.colorIndex==4006)
        {
            str="可卖";
        }
        this.creditLabel.setText(str);
        this.creditValue = new TextView(MainConfig.activity);
        this.creditValue.setId(this.creditValue.hashCode());
        // layoutParams13 (width toPixels(100) with a double left margin) is shared by every value
        // cell in the info rows.
        this.creditValue.setLayoutParams(layoutParams13);
        this.creditValue.setTextSize(app.mainFont);

        this.capitalRow.addView(this.capitalLabel);
        this.capitalRow.addView(this.capitalValue);
        this.capitalRow.addView(this.creditLabel);
        this.capitalRow.addView(this.creditValue);
        this.latestRow = new LinearLayout(MainConfig.activity);
        this.latestRow.setId(this.latestRow.hashCode());
        this.latestRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.latestRow.setOrientation(0);
        this.latestRow.setGravity(19);
        this.latestRow.setPadding(this.padding, 0, 0, this.padding);
        this.latestCaption = new TextView(MainConfig.activity);
        this.latestCaption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.latestCaption.setTextSize(app.mainFont);
        this.latestCaption.setTextColor(-19456);
        this.latestCaption.setText("最新");
        this.latestValue = new TextView(MainConfig.activity);
        this.latestValue.setId(this.latestValue.hashCode());
        this.latestValue.setLayoutParams(layoutParams13);
        this.latestValue.setTextSize(app.mainFont);
        bindChangeClick(this.latestValue);
        this.totalCaption = new TextView(MainConfig.activity);
        this.totalCaption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.totalCaption.setTextSize(app.mainFont);
        this.totalCaption.setTextColor(-19456);
        this.totalCaption.setText("总量");
        this.totalValue = new TextView(MainConfig.activity);
        this.totalValue.setId(this.totalValue.hashCode());
        this.totalValue.setLayoutParams(layoutParams13);
        this.totalValue.setTextSize(app.mainFont);

        this.latestRow.addView(this.latestCaption);
        this.latestRow.addView(this.latestValue);
        this.latestRow.addView(this.totalCaption);
        this.latestRow.addView(this.totalValue);
        this.limitRow = new LinearLayout(MainConfig.activity);
        this.limitRow.setId(this.limitRow.hashCode());
        this.limitRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.limitRow.setOrientation(0);
        this.limitRow.setGravity(19);
        this.limitRow.setPadding(this.padding, 0, 0, this.padding);
        this.upLimitCaption = new TextView(MainConfig.activity);
        this.upLimitCaption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.upLimitCaption.setTextSize(app.mainFont);
        this.upLimitCaption.setTextColor(-19456);
        this.upLimitCaption.setText("涨停");
        this.upLimitValue = new TextView(MainConfig.activity);
        this.upLimitValue.setId(this.upLimitValue.hashCode());
        this.upLimitValue.setLayoutParams(layoutParams13);
        this.upLimitValue.setTextSize(app.mainFont);
        bindChangeClick(this.upLimitValue);
        this.downLimitCaption = new TextView(MainConfig.activity);
        this.downLimitCaption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.downLimitCaption.setTextSize(app.mainFont);
        this.downLimitCaption.setTextColor(-19456);
        this.downLimitCaption.setText("跌停");
        this.downLimitValue = new TextView(MainConfig.activity);
        this.downLimitValue.setId(this.downLimitValue.hashCode());
        this.downLimitValue.setLayoutParams(layoutParams13);
        this.downLimitValue.setTextSize(app.mainFont);
        this.limitRow.addView(this.upLimitCaption);
        this.limitRow.addView(this.upLimitValue);
        this.limitRow.addView(this.downLimitCaption);
        this.limitRow.addView(this.downLimitValue);
        this.sell1Row = new LinearLayout(MainConfig.activity);
        this.sell1Row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.sell1Row.setOrientation(0);
        this.sell1Row.setGravity(19);
        this.sell1Row.setPadding(this.padding, 0, 0, this.padding);
        this.sell1Caption = new TextView(MainConfig.activity);
        this.sell1Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.sell1Caption.setTextSize(app.mainFont);
        this.sell1Caption.setText("卖一");
        this.sell1Price = new TextView(MainConfig.activity);
        // This one params object sets the width of every level price cell, so changing it affects
        // all ten of them.
        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(app.toPixels(55), -2);
        layoutParams14.setMargins(this.padding * 2, 0, 0, 0);
        this.sell1Price.setLayoutParams(layoutParams14);
        this.sell1Price.setSingleLine();
        this.sell1Price.setTextSize(app.mainFont);
        bindChangeClick(this.sell1Price);
        this.sell1Volume = new TextView(MainConfig.activity);
        // The width of 40 is passed in raw pixels, unlike the toPixels widths elsewhere, and is
        // shared by all level volume cells.
        LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(40, -2);
        layoutParams15.setMargins(this.padding, 0, 0, 0);
        this.sell1Volume.setLayoutParams(layoutParams15);
        this.sell1Volume.setTextSize(app.mainFont);
        this.buy1Caption = new TextView(MainConfig.activity);
        this.buy1Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.buy1Caption.setTextSize(app.mainFont);
        this.buy1Caption.setText("买一");
        this.buy1Price = new TextView(MainConfig.activity);
        this.buy1Price.setLayoutParams(layoutParams14);
        this.buy1Price.setSingleLine();
        this.buy1Price.setTextSize(app.mainFont);
        bindChangeClick(this.buy1Price);
        this.buy1Volume = new TextView(MainConfig.activity);
        this.buy1Volume.setLayoutParams(layoutParams15);
        this.buy1Volume.setTextSize(app.mainFont);
        // Each level row shows the sell side first, then the buy side, on the same line.
        this.sell1Row.addView(this.sell1Caption);
        this.sell1Row.addView(this.sell1Price);
        this.sell1Row.addView(this.sell1Volume);
        this.sell1Row.addView(this.buy1Caption);
        this.sell1Row.addView(this.buy1Price);
        this.sell1Row.addView(this.buy1Volume);
        this.sell2Row = new LinearLayout(MainConfig.activity);
        this.sell2Row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.sell2Row.setOrientation(0);
        this.sell2Row.setGravity(19);
        this.sell2Row.setPadding(this.padding, 0, 0, this.padding);
        this.sell2Caption = new TextView(MainConfig.activity);
        this.sell2Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.sell2Caption.setTextSize(app.mainFont);
        this.sell2Caption.setText("卖二");
        this.sell2Price = new TextView(MainConfig.activity);
        this.sell2Price.setLayoutParams(layoutParams14);
        this.sell2Price.setSingleLine();
        this.sell2Price.setTextSize(app.mainFont);
        bindChangeClick(this.sell2Price);
        this.sell2Volume = new TextView(MainConfig.activity);
        this.sell2Volume.setLayoutParams(layoutParams15);
        this.sell2Volume.setTextSize(app.mainFont);
        this.buy2Caption = new TextView(MainConfig.activity);
        this.buy2Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.buy2Caption.setTextSize(app.mainFont);
        this.buy2Caption.setText("买二");
        this.buy2Price = new TextView(MainConfig.activity);
        this.buy2Price.setLayoutParams(layoutParams14);
        this.buy2Price.setSingleLine();
        this.buy2Price.setTextSize(app.mainFont);
        bindChangeClick(this.buy2Price);
        this.buy2Volume = new TextView(MainConfig.activity);
        this.buy2Volume.setLayoutParams(layoutParams15);
        this.buy2Volume.setTextSize(app.mainFont);
        this.sell2Row.addView(this.sell2Caption);
        this.sell2Row.addView(this.sell2Price);
        this.sell2Row.addView(this.sell2Volume);
        this.sell2Row.addView(this.buy2Caption);
        this.sell2Row.addView(this.buy2Price);
        this.sell2Row.addView(this.buy2Volume);
        this.sell3Row = new LinearLayout(MainConfig.activity);
        this.sell3Row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.sell3Row.setOrientation(0);
        this.sell3Row.setGravity(19);
        this.sell3Row.setPadding(this.padding, 0, 0, this.padding);
        this.sell3Caption = new TextView(MainConfig.activity);
        this.sell3Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.sell3Caption.setTextSize(app.mainFont);
        this.sell3Caption.setText("卖三");
        this.sell3Price = new TextView(MainConfig.activity);
        this.sell3Price.setLayoutParams(layoutParams14);
        this.sell3Price.setSingleLine();
        this.sell3Price.setTextSize(app.mainFont);
        bindChangeClick(this.sell3Price);
        this.sell3Volume = new TextView(MainConfig.activity);
        this.sell3Volume.setLayoutParams(layoutParams15);
        this.sell3Volume.setTextSize(app.mainFont);
        this.buy3Caption = new TextView(MainConfig.activity);
        this.buy3Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.buy3Caption.setTextSize(app.mainFont);
        this.buy3Caption.setText("买三");
        this.buy3Price = new TextView(MainConfig.activity);
        this.buy3Price.setLayoutParams(layoutParams14);
        this.buy3Price.setSingleLine();
        this.buy3Price.setTextSize(app.mainFont);
        bindChangeClick(this.buy3Price);
        this.buy3Volume = new TextView(MainConfig.activity);
        this.buy3Volume.setLayoutParams(layoutParams15);
        this.buy3Volume.setTextSize(app.mainFont);
        this.sell3Row.addView(this.sell3Caption);
        this.sell3Row.addView(this.sell3Price);
        this.sell3Row.addView(this.sell3Volume);
        this.sell3Row.addView(this.buy3Caption);
        this.sell3Row.addView(this.buy3Price);
        this.sell3Row.addView(this.buy3Volume);
        this.sell4Row = new LinearLayout(MainConfig.activity);
        this.sell4Row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.sell4Row.setOrientation(0);
        this.sell4Row.setGravity(19);
        this.sell4Row.setPadding(this.padding, 0, 0, this.padding);
        this.sell4Caption = new TextView(MainConfig.activity);
        this.sell4Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.sell4Caption.setTextSize(app.mainFont);
        this.sell4Caption.setText("卖四");
        this.sell4Price = new TextView(MainConfig.activity);
        this.sell4Price.setLayoutParams(layoutParams14);
        this.sell4Price.setSingleLine();
        this.sell4Price.setTextSize(app.mainFont);
        bindChangeClick(this.sell4Price);
        this.sell4Volume = new TextView(MainConfig.activity);
        this.sell4Volume.setLayoutParams(layoutParams15);
        this.sell4Volume.setTextSize(app.mainFont);
        this.buy4Caption = new TextView(MainConfig.activity);
        this.buy4Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.buy4Caption.setTextSize(app.mainFont);
        this.buy4Caption.setText("买四");
        this.buy4Price = new TextView(MainConfig.activity);
        this.buy4Price.setLayoutParams(layoutParams14);
        this.buy4Price.setSingleLine();
        this.buy4Price.setTextSize(app.mainFont);
        bindChangeClick(this.buy4Price);
        this.buy4Volume = new TextView(MainConfig.activity);
        this.buy4Volume.setLayoutParams(layoutParams15);
        this.buy4Volume.setTextSize(app.mainFont);
        this.sell4Row.addView(this.sell4Caption);
        this.sell4Row.addView(this.sell4Price);
        this.sell4Row.addView(this.sell4Volume);
        this.sell4Row.addView(this.buy4Caption);
        this.sell4Row.addView(this.buy4Price);
        this.sell4Row.addView(this.buy4Volume);
        this.sell5Row = new LinearLayout(MainConfig.activity);
        this.sell5Row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.sell5Row.setOrientation(0);
        this.sell5Row.setGravity(19);
        this.sell5Row.setPadding(this.padding, 0, 0, this.padding);
        this.sell5Caption = new TextView(MainConfig.activity);
        this.sell5Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.sell5Caption.setTextSize(app.mainFont);
        this.sell5Caption.setText("卖五");
        this.sell5Price = new TextView(MainConfig.activity);
        this.sell5Price.setLayoutParams(layoutParams14);
        this.sell5Price.setSingleLine();
        this.sell5Price.setTextSize(app.mainFont);
        bindChangeClick(this.sell5Price);
        this.sell5Volume = new TextView(MainConfig.activity);
        this.sell5Volume.setLayoutParams(layoutParams15);
        this.sell5Volume.setTextSize(app.mainFont);
        this.buy5Caption = new TextView(MainConfig.activity);
        this.buy5Caption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.buy5Caption.setTextSize(app.mainFont);
        this.buy5Caption.setText("买五");
        this.buy5Price = new TextView(MainConfig.activity);
        this.buy5Price.setLayoutParams(layoutParams14);
        this.buy5Price.setSingleLine();
        this.buy5Price.setTextSize(app.mainFont);
        bindChangeClick(this.buy5Price);
        this.buy5Volume = new TextView(MainConfig.activity);
        this.buy5Volume.setLayoutParams(layoutParams15);
        this.buy5Volume.setTextSize(app.mainFont);
        this.sell5Row.addView(this.sell5Caption);
        this.sell5Row.addView(this.sell5Price);
        this.sell5Row.addView(this.sell5Volume);
        this.sell5Row.addView(this.buy5Caption);
        this.sell5Row.addView(this.buy5Price);
        this.sell5Row.addView(this.buy5Volume);
        addView(this.headerRow);
        addView(this.codeRow);
        addView(this.priceRow);
        addView(this.volumeRow);
        // loadFooter runs after the volume row is added and before the quote rows.
        loadFooter();
        addView(this.capitalRow);
        addView(this.latestRow);
        addView(this.limitRow);
        addView(this.sell1Row);
        addView(this.sell2Row);
        addView(this.sell3Row);
        addView(this.sell4Row);
        addView(this.sell5Row);
    }


    /**
     * 加载底栏按钮
     */
    @Override
    public void loadFooter() {
        // Buy-side pages use the buy bar settings and sell-side pages the sell bar; other pages
        // look up an empty key. The parsed grid is kept in footerButtons before the buttons are
        // built.
        String key = "";
        switch (state.colorIndex) {
            case 4001:
            case 4003:
            case 4005:
            case 4022:
                key = "traderzrqnormalbuybar";
                break;
            case 4002:
            case 4004:
            case 4006:
            case 4023:
                key = "traderzrqnormalsellbar";
                break;
        }
        this.footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(key));
        buildFooterButtons(this.footerButtons);
    }
}
