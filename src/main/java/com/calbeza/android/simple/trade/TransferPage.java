/*
 * Runs one bank and securities fund screen whose mode is held in state.colorIndex: 2135 card to
 * securities, 2136 securities to card, 2138 bank balance and 2140 transfer between fund accounts.
 * onVisible chooses a request for the mode, often through checkRequest, and queues it on
 * LinkManager; encode then turns each command number into bytes with one of the build methods.
 * Replies come back through onDataLoaded, which parses the bank table (340) or paged table (194)
 * into state.cellValues, or shows a result message, and may chain a further request. onHide
 * rebuilds the form rows from that table, and the spinners pick currency and banks by position
 * (widthHint, xOffset, yOffset). submitTransfer checks the typed input, copies it into fields the
 * build methods read and sends again.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import java.util.ArrayList;

/**
 * Extends ContentLayout, which supplies state, app, widthHint, xOffset, yOffset, loading and the
 * view helpers used below, since none of them is declared in this class.
 */
public class TransferPage extends ContentLayout {
    //------------------------------------------------------------------
    //资金调拨包含以下几个功能:
    //卡转证券,证券转卡,银行余额,资金调拨

    public static int currencyColumn = 0;
    /**
     * Column positions into each table row. They are static, so every TransferPage shares them.
     * parseBankList and parseTableData load them from config under the reply's tag, and
     * loadTransferData relies on whatever values the last such parse left.
     */
    public static int bankColumn = 0;
    public static int bankNameColumn = 0;
    public static int fundAccountColumn = 0;
    public static int currencyCodeColumn = 0;
    public static int usableColumn = 0;
    public static int passwordColumn = 0;
    public static int availableColumn = 0;

    private ArrayList currencyList;	//币种代码列表
    /**
     * Bank codes for the outgoing-bank spinner, index-aligned with its entries, so the position
     * xOffset selects both the label and the code; rebuilt on each fillBankSpinner call.
     */
    private ArrayList bankList;
    /**
     * Fund account of each outgoing-bank entry, kept in step with bankList.
     */
    ArrayList fundAccountList;
    /**
     * Bank codes for the incoming-bank spinner, one per table row with no currency filter;
     * submitTransfer reads it at yOffset.
     */
    private ArrayList inBankList;

    private TextView titleView4;
    private LinearLayout currencyRow;		//币种选择行
    private LinearLayout outBankRow;		//转帐银行选择行
    private LinearLayout inBankRow;
    private LinearLayout fundAccountRow;	//资金账号行
    private LinearLayout availableRow;
    private LinearLayout amountRow;			//转帐金额行
    private LinearLayout bankPasswordRow;	//银行密码行
    private LinearLayout fundPasswordRow;

    private Spinner outBankSpinner;
    private Spinner inBankSpinner;

    private TextView currencyLabel;
    private TextView outBankLabel;
    private TextView inBankLabel;
    private TextView fundAccountLabel;
    private TextView availableLabel;
    private TextView amountLabel;
    private TextView bankPasswordLabel;
    private TextView fundPasswordLabel;

    /**
     * Shows fundAccount; onPageSelected writes it whenever it reads a new table row.
     */
    TextView fundAccountValue;
    private TextView availableValue;

    Spinner currencySpinner;
    private tztEditText amountInput;		//转帐金额
    tztEditText bankPasswordInput;
    tztEditText fundPasswordInput;

    /**
     * Account and available amount of the current table row, copied from cellValues in
     * onPageSelected; they stay empty until a table has been loaded.
     */
    String fundAccount = "";
    private String availableAmount = "";
    /**
     * Request inputs: submitTransfer copies the selection and typed values into these fields
     * before sending, and the build methods read them when encode runs, so they hold the last
     * submitted values rather than the live form text.
     */
    private String outAccount;
    private String inFundAccount = "";
    /**
     * Set to "0" on 2135 and "1" on 2136 by onVisible; only buildTransferRequest writes it out.
     */
    private String transferType;
    private String moneyType;
    private String amountValue;
    String pendingTarget;
    String pendingAmount;
    private String bankPassword;
    private String fundPassword;
    private boolean submitted = false; 	   //是否已发起请求

    /**
     * Stores pageIndex as state.colorIndex, which every switch below treats as the page mode, then
     * sets the title; no request goes out until onVisible runs.
     */
    public TransferPage(Activity parent, View content, int pageIndex, com.calbeza.android.simple.base.Bounds bounds) {
        //------------------------------------------------------------------
        //功能说明: 构造页面(初始化界面)
        //------------------------------------------------------------------
        super(parent, content, bounds, pageIndex, false);
        // Must be set before onFinish, because the default title is chosen from colorIndex.
        state.colorIndex = pageIndex;
        onFinish();
    }

    /**
     * Adds a currency entry for a row only when that row's display name (currencyColumn) differs
     * from the previous row's, pairing it with the code from currencyCodeColumn. Only adjacent
     * duplicates collapse, so names A,A,B,A give A,B,A. widthHint, the selected currency position,
     * goes back to 0.
     */
    private void fillCurrencySpinner() {
        //------------------------------------------------------------------
        //功能说明: 填充第一个列表框(币种)
        //------------------------------------------------------------------
        widthHint = 0;
        if (state.cellValues != null) {
            ArrayList strings = new ArrayList();
            currencyList = new ArrayList();
            String lastValue = "";
            for (int i = 0; i < state.cellValues.length; i++) {
                if (!lastValue.equals(state.cellValues[i][currencyColumn])) {
                    strings.add(state.cellValues[i][currencyColumn]);
                    // currencyList stays index-aligned with the adapter strings, so
                    // fillBankSpinner can take the code at position widthHint.
                    currencyList.add(state.cellValues[i][currencyCodeColumn]);
                    lastValue = state.cellValues[i][currencyColumn];
                }
            }
            //初始化列表框的选项
            ArrayAdapter adapter = new ArrayAdapter(MainConfig.activity,
                    android.R.layout.simple_spinner_item, strings);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter replaces any earlier entries, so each rebuild shows only the fresh
            // lists.
            currencySpinner.setAdapter(adapter);

            //赋予列表框的选项变化的监听器
            currencySpinner.setOnItemSelectedListener(new FirstSpinnerListener(this));
        }
    }

    /**
     * Lists only rows whose currency code equals currencyList at widthHint, so fillCurrencySpinner
     * must have run first. With row codes X,X,Y and X selected, the first two rows become entries
     * 0 and 1. bankList and fundAccountList grow in step with the labels, and xOffset, the chosen
     * bank position, resets to 0.
     */
    final void fillBankSpinner() {
        //------------------------------------------------------------------
        //功能说明: 填充第二个列表框(转帐银行)
        //------------------------------------------------------------------
        xOffset = 0;
        if (state.cellValues != null) {
            ArrayList strings = new ArrayList();
            // Fresh lists on each call, so entries from the previously chosen currency do not
            // remain.
            bankList = new ArrayList();
            fundAccountList = new ArrayList();
            for (int i = 0; i < state.cellValues.length; i++) {
                //添加银行名称
                if (((String)currencyList.get(widthHint)).equals(state.cellValues[i][currencyCodeColumn])) {
                    strings.add(state.cellValues[i][bankNameColumn]);
                    bankList.add(state.cellValues[i][bankColumn]);
                    fundAccountList.add(state.cellValues[i][fundAccountColumn]);
                }
            }

            //初始化列表框的选项
            ArrayAdapter adapter = new ArrayAdapter(MainConfig.activity,
                    android.R.layout.simple_spinner_item, strings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            outBankSpinner.setAdapter(adapter);

            //赋予列表框的选项变化的监听器
            outBankSpinner.setOnItemSelectedListener(new SecondSpinnerListener(this));
        }
    }

    /**
     * Lists every row's bank name with no currency filter; inBankList holds the bank codes. The
     * selected position, yOffset, restarts at 0.
     */
    private void fillInBankSpinner() {
        //------------------------------------------------------------------
        //功能说明: 填充第三个列表框(转入银行)
        //------------------------------------------------------------------
        yOffset = 0;
        if (state.cellValues != null) {
            ArrayList strings = new ArrayList();
            inBankList = new ArrayList();

            for (int i = 0; i < state.cellValues.length; i++) {
                //添加银行名称
                strings.add(state.cellValues[i][bankNameColumn]);
                // Kept aligned with strings, because submitTransfer reads inBankList at the
                // spinner position yOffset.
                inBankList.add(state.cellValues[i][bankColumn]);
            }

            //初始化列表框的选项
            ArrayAdapter adapter = new ArrayAdapter(MainConfig.activity,
                    android.R.layout.simple_spinner_item, strings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            inBankSpinner.setAdapter(adapter);

            //赋予列表框的选项变化的监听器
            inBankSpinner.setOnItemSelectedListener(new ThirdSpinnerListener(this));
        }
    }

    /**
     * Body for command 340: the packet's common fields followed by the account number of
     * MainConfig.tradeAccountA. Like every builder below, it first makes the two password fields
     * equal. With bank "123" and fund "" both become "123"; with bank "123" and fund "456" both
     * become "456".
     */
    private byte[] buildBalanceRequest(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 创建查询银行列表的请求内容
        //------------------------------------------------------------------
        if ((fundPassword == null) || (fundPassword.equals("")))
            fundPassword = bankPassword;
        else
            bankPassword = fundPassword;
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            packetOut.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, MainConfig.tradeAccountA.accountNo);
        } catch (Exception e) {
            // A write failure is only logged, and the bytes written up to that point are still
            // returned.
            Log.e("error", Log.getStackTraceString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Body for command 345, sent when an amount is typed on 2135 or 2136. It holds the common
     * fields, then the outgoing bank code, both passwords, transferType and the amount as separate
     * strings, and finally one CRLF-delimited string of key=value pairs.
     */
    private byte[] buildTransferRequest(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 创建转帐的请求内容
        //------------------------------------------------------------------
        if ((fundPassword == null) || (fundPassword.equals("")))
            fundPassword = bankPassword;
        else
            bankPassword = fundPassword;

        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            packetOut.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, outAccount);        //转出银行
            ByteWriter.writeString(byteWriter, bankPassword);      //银行密码
            ByteWriter.writeString(byteWriter, fundPassword);      //资金密码
            ByteWriter.writeString(byteWriter, transferType);      //转账方式(0:卡转证券,1:证券转卡)
            ByteWriter.writeString(byteWriter, amountValue);       //转账金额
            // Each pair sits between CRLFs: account A1 and currency code 0 give
            // "\r\nFUNDACCOUNT=A1\r\nMONEYTYPE=0\r\n". fundAccount comes from onPageSelected and
            // moneyType from submitTransfer.
            ByteWriter.writeString(byteWriter, "\r\nFUNDACCOUNT=" + fundAccount + "\r\nMONEYTYPE=" + moneyType + "\r\n");
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }

        return byteWriter.toByteArray();
    }

    /**
     * Body for command 194, the page data asked for on 2140 and after a 2135 or 2136 submit: the
     * common fields, then the fixed strings "0" and "100" and an empty string.
     */
    private byte[] buildPageRequest(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 创建分页的内容
        //------------------------------------------------------------------
        if ((fundPassword == null) || (fundPassword.equals("")))
            fundPassword = bankPassword;
        else
            bankPassword = fundPassword;

        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            packetOut.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, "0");
            ByteWriter.writeString(byteWriter, "100");
            ByteWriter.writeString(byteWriter, "");
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }

        return byteWriter.toByteArray();
    }

    /**
     * Body for command 346, sent on 2138 once table rows exist. It holds the account number, the
     * outgoing bank code and both passwords, then a CRLF key=value string with the fund account
     * and currency, ending in a fixed extra line.
     */
    private byte[] buildConfirmRequest(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 创建查询银行余额的请求内容
        //------------------------------------------------------------------
        if ((fundPassword == null) || (fundPassword.equals("")))
            fundPassword = bankPassword;
        else
            bankPassword = fundPassword;
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            packetOut.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, MainConfig.tradeAccountA.accountNo);
            ByteWriter.writeString(byteWriter, outAccount);        //转出银行
            ByteWriter.writeString(byteWriter, bankPassword);      //银行密码
            ByteWriter.writeString(byteWriter, fundPassword);      //资金密码
            ByteWriter.writeString(byteWriter, "\r\nFUNDACCOUNT=" + fundAccount + "\r\nMONEYTYPE=" + moneyType + "\r\n4242575354\r\n");
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }

        return byteWriter.toByteArray();
    }

    /**
     * Body for command 344, the 2140 transfer: the amount as its own string, then OUTFUNDACCOUNT,
     * INFUNDACCOUNT and MONEYTYPE as CRLF-separated pairs. OUTFUNDACCOUNT carries the bankList
     * code at xOffset, and INFUNDACCOUNT the inBankList code at yOffset.
     */
    private byte[] buildBankTransferRequest(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 创建资金调拨的请求内容
        //------------------------------------------------------------------
        if ((fundPassword == null) || (fundPassword.equals("")))
            fundPassword = bankPassword;
        else
            bankPassword = fundPassword;
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            packetOut.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, amountValue);
            String message = "\r\nOUTFUNDACCOUNT=" + outAccount + "\r\nINFUNDACCOUNT=" + inFundAccount + "\r\nMONEYTYPE=" + moneyType + "\r\n";
            ByteWriter.writeString(byteWriter, message);
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }

        return byteWriter.toByteArray();
    }

    /**
     * Body for command 196: the same pairs as 344, plus the amount inside the string as BankVolume
     * and a fixed CASHCHECK=0, with no separate amount field.
     */
    private byte[] buildBankVolumeRequest(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 创建带调拨金额的资金调拨请求内容
        //------------------------------------------------------------------
        if ((fundPassword == null) || (fundPassword.equals("")))
            fundPassword = bankPassword;
        else
            bankPassword = fundPassword;
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            packetOut.writeFields(byteWriter);
            String message = "\r\nOUTFUNDACCOUNT=" + outAccount + "\r\nINFUNDACCOUNT=" + inFundAccount + "\r\nBankVolume=" + amountValue + "\r\nCASHCHECK=0\r\nMONEYTYPE=" + moneyType + "\r\n";
            ByteWriter.writeString(byteWriter, message);
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Rebuilds the table from the cached app.lastResponse instead of a network reply. It follows
     * the same steps as parseBankList but does not reload column indexes, so it relies on the
     * static columns left by an earlier parse. It always returns true.
     */
    public boolean loadTransferData() {
        //------------------------------------------------------------------
        //功能说明: 载入缓存的返回数据
        //------------------------------------------------------------------
        ResponsePacket packet = new ResponsePacket();
        String text = app.lastResponse;
        // columnIndex becomes the line-feed count minus one: 4 line feeds give 3, and parseTable
        // receives 4. The header drop below treats that as one header row plus 3 data rows.
        state.columnIndex = ResponsePacket.countChar(text, (char) 0x0a) - 1;
        state.cellValues = packet.parseTable(text, state.columnIndex + 1);
        // A two-row table whose first row has a single cell is shown as a message joining both
        // cells with a comma, so rows {"a"} and {"b"} show "a,b". Processing still continues
        // afterwards.
        if (state.cellValues != null)
            if ((state.cellValues.length == 2) && (state.cellValues[0].length == 1)) {
                showMessage(1938, "", state.cellValues[0][0] + "," + state.cellValues[1][0], 3);
            }

        int index = 0;
        // One flag string per data row, skipping the header at row 0. When passwordColumn is
        // negative every row gets "235"; updateVisibility and submitTransfer search these strings
        // for digits.
        app.passwordFlags = new String[state.columnIndex];
        for (int i = 1; (state.cellValues != null) && (i < state.cellValues.length); i++) {
            app.passwordFlags[index] = (passwordColumn > -1) ? state.cellValues[i][passwordColumn] : "235";
            index++;
        }
        if ((state.cellValues != null) && (state.cellValues.length >= 2)) {
            // Drops the header: rows 1..columnIndex move to positions 0..columnIndex-1. Later code
            // then indexes data rows from 0, in line with passwordFlags.
            String[][] tempRows = state.cellValues;
            state.cellValues = new String[state.columnIndex][state.cellValues[0].length];
            System.arraycopy(tempRows, 1, state.cellValues, 0, state.columnIndex);
        }

        return true;
    }

    /**
     * Checks digits in app.passwordFlags at index widthHint. It only hides a row that onHide left
     * visible, or shows one that onHide hid, so it must run after onHide. With flags "235", 2135
     * keeps the bank password row because 3 is present, and the fund row stays hidden because 4 is
     * absent. On 2136 the bank row stays hidden (no 1) and the fund row visible (2 present). 2140
     * has no case, so nothing changes there.
     */
    public void updateVisibility() {
        //------------------------------------------------------------------
        //功能说明: 按照密码标识更新密码行的显示
        //------------------------------------------------------------------
        switch (state.colorIndex) {
            case 2135: {  //卡转证券
                if (app.passwordFlags[widthHint].indexOf("3") < 0) //银行密码
                    bankPasswordRow.setVisibility(View.GONE);
                if (app.passwordFlags[widthHint].indexOf("4") >= 0) //资金密码
                    fundPasswordRow.setVisibility(View.VISIBLE);
                break;
            }
            case 2136: {  //证券转卡
                if (app.passwordFlags[widthHint].indexOf("1") >= 0) //银行密码
                    bankPasswordRow.setVisibility(View.VISIBLE);
                if (app.passwordFlags[widthHint].indexOf("2") < 0) //资金密码
                    fundPasswordRow.setVisibility(View.GONE);
                break;
            }
            case 2138: {  //银行余额
                if (app.passwordFlags[widthHint].indexOf("3") < 0) //银行密码
                    bankPasswordRow.setVisibility(View.GONE);
                if (app.passwordFlags[widthHint].indexOf("4") >= 0) //资金密码
                    fundPasswordRow.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Checks the form and, only when it passes, copies the inputs into the fields the build
     * methods read. It then sets submitted and calls onVisible(false) to queue a request built
     * from them. A failed check shows a message and sends nothing.
     */
    public void submitTransfer() {
        //------------------------------------------------------------------
        //功能说明: 转帐
        //------------------------------------------------------------------
        String amountValue = amountInput.getText().toString();
        // A missing input counts as an empty password.
        String bankPassword;
        if (bankPasswordInput == null)
            bankPassword = "";
        else
            bankPassword = bankPasswordInput.getText().toString();
        String fundPassword;
        if (fundPasswordInput == null)
            fundPassword = "";
        else
            fundPassword = fundPasswordInput.getText().toString();
        // Checks run in order: lists loaded with widthHint and xOffset in range, then an amount
        // (not needed on 2138), then bank password, fund password, and finally a selected currency
        // and bank. An empty password passes when its input is null, on 2140, or when the flags at
        // widthHint lack the digit the page requires: for the bank password 1 on 2136, 3 on 2135,
        // 5 on 2138; for the fund password 2, 4, 6. So on 2135 with flags "235", an empty bank
        // password shows 银行密码不能为空.
        boolean valid = false;

        //银行余额无须输入金额
        if ((currencyList != null) && (bankList != null) && (widthHint < currencyList.size()) && (xOffset < bankList.size()))
            if ((state.colorIndex != 2138) && AppUtil.isNullOrEmpty(amountValue))
                setPendingText("转帐金额不能为空", 0);
            else if ((bankPasswordInput == null) || (state.colorIndex == 2140) || !AppUtil.isNullOrEmpty(bankPassword))
                if ((fundPasswordInput == null) || (state.colorIndex == 2140) || !AppUtil.isNullOrEmpty(fundPassword))
                    if (app.selectedCurrency == null)
                        showMessage(1941, "", "币种不能为空", 2);
                    else if (app.selectedBank == null)
                        showMessage(1941, "", "银行不能为空", 2);
                    else
                        valid = true;
                else if (((state.colorIndex == 2136) && (app.passwordFlags[widthHint].indexOf("2") >= 0))
                        || ((state.colorIndex == 2135) && (app.passwordFlags[widthHint].indexOf("4") >= 0))
                        || ((state.colorIndex == 2138) && (app.passwordFlags[widthHint].indexOf("6") >= 0)))
                    showMessage(1941, "", "资金密码不能为空", 2);
                else
                    valid = true;
            else if (((state.colorIndex == 2136) && (app.passwordFlags[widthHint].indexOf("1") >= 0))
                    || ((state.colorIndex == 2135) && (app.passwordFlags[widthHint].indexOf("3") >= 0))
                    || ((state.colorIndex == 2138) && (app.passwordFlags[widthHint].indexOf("5") >= 0)))
                showMessage(1941, "", "银行密码不能为空", 2);
            else
                valid = true;
        else
            setPendingText("币种和银行不能为空", 0);

        // Only 2135, 2136 and 2140 need an amount that Float.parseFloat accepts; 2138 sends none.
        // Forms such as "1e3" also parse and are accepted.
        if (valid) {
            switch (state.colorIndex) { //转帐金额必须能转换为浮点型数字
                case 2135:
                case 2136:
                case 2140: {
                    try {
                        Float.parseFloat(amountValue);
                    } catch (Exception e) {
                        showMessage(1941, "提示信息", "转账金额错误，请重新输入", 3);
                        return;
                    }
                    break;
                }
            }
            // Copied only after every check, so a failed submit leaves the previous request values
            // in place.
            this.bankPassword = bankPassword;
            this.fundPassword = fundPassword;
            this.moneyType = (String) currencyList.get(widthHint);
            this.outAccount = (String) bankList.get(xOffset);
            // Read on every page type, so inBankList must be filled even where its row is not
            // shown. onHide and onPageSelected fill it whenever table data exists.
            this.inFundAccount = (String) inBankList.get(yOffset);
            this.amountValue = amountValue;
            // After this, any checkRequest made while the amount field is empty asks for page data
            // (194) rather than the bank list. Here the amount is set, so onVisible(false) leads
            // checkRequest to 345 on 2135 and 2136.
            this.submitted = true;
            onVisible(false);
        }
    }  

    /**
     * Shows state.keyword as the notice title; onFinish fills keyword first.
     */
    public void showTitle() {
        //------------------------------------------------------------------
        //功能说明: 显示标题栏
        //------------------------------------------------------------------
        showNotice(state.keyword, "", "");
    }

    /**
     * Action 1104 submits the form and 1105 goes back; every other code goes to the base class.
     */
    @Override
    public void handleAction(com.calbeza.android.simple.base.FormItem item) {
        //------------------------------------------------------------------
        //功能说明: 处理操作项的消息
        //------------------------------------------------------------------
        switch (item.code) {
            case 1104: {
                submitTransfer();
                break;
            }
            case 1105: {
                goBack();
                break;
            }
            default:
                super.handleAction(item);
                break;
        }
    }

    /**
     * Chooses the body builder by command number and returns null for any other command. The
     * mapping is 340 bank list, 344 transfer between accounts, 345 card transfer, 346 balance
     * query, 194 page data and 196 transfer with volume.
     */
    @Override
    public byte[] encode(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 创建请求的内容
        //------------------------------------------------------------------
        byte[] data;
        switch (packetOut.command) {
            case 340: {
                data = buildBalanceRequest(packetOut);
                break;
            }
            case 344: {
                data = buildBankTransferRequest(packetOut);
                break;
            }
            case 345: {
                data = buildTransferRequest(packetOut);
                break;
            }
            case 346: {
                data = buildConfirmRequest(packetOut);
                break;
            }
            case 194: {
                data = buildPageRequest(packetOut);
                break;
            }
            case 196: {
                data = buildBankVolumeRequest(packetOut);
                break;
            }
            default: {
                data = null;
                break;
            }
        }
        return data;
    }

    /**
     * An empty body means the reply carries data to parse. Any non-empty body is shown as a
     * message and nothing is parsed, yet setItem, doWork and refreshView still run.
     */
    @Override
    public synchronized void onDataLoaded(ResponsePacket packetIn) {
        //------------------------------------------------------------------
        //功能说明: 接收网络的数据包
        //------------------------------------------------------------------
        if ((packetIn.body == null) || packetIn.body.equals("")) {
            // 340 loads the bank table and 194 the paged table; the reply of any other command is
            // shown as a result message.
            switch (packetIn.command) {
                case 340: {
                    parseBankList(packetIn);
                    break;
                }
                case 194: {
                    parseTableData(packetIn);
                    break;
                }
                default: {
                    showResultText(packetIn);
                    break;
                }
            }
        } else
            showMessage(1938, "", packetIn.body, 3);
        // Runs after every reply, parsed or not. An exception from doWork is only printed, so
        // refreshView still runs.
        setItem(packetIn);
        try {
            doWork();
        } catch (Exception e) {
            System.out.println("initData Error");
            e.printStackTrace();
        }
        refreshView();

        //如果是证券转卡，继续发送下一个请求
        if ((state.colorIndex == 2136) && !submitted) {
            // On 2136 the first reply triggers one more request. submitted turns true first, so
            // this happens only once. onVisible(true) then reaches checkRequest, which, with the
            // amount empty, sends 194 for the page data.
            submitted = true;
            onVisible(true);
        }
    }

    @Override
    public void watchTextChanges(tztEditText tztEditText) {
        // Adds an AccountNameWatcher for this field before the base class attaches its own
        // handling; onHide calls this only when deviceInfo.maxRows is 2700.
        tztEditText.addTextChangedListener(new AccountNameWatcher(this, tztEditText));
        super.watchTextChanges(tztEditText);
    }

    /**
     * The title is state.keyword if already set, else the PARAM_TITLE parameter, else a default
     * for the page type. Any other page type leaves keyword as it was.
     */
    @Override
    public void onFinish() {
        //------------------------------------------------------------------
        //功能说明: 设置标题栏(按页面类型)
        //------------------------------------------------------------------
        if ((state.keyword == null) || state.keyword.equals(""))
            state.keyword = AppUtil.getParamValue("PARAM_TITLE", true);
        if ((state.keyword == null) || state.keyword.equals("")) {
            switch (state.colorIndex) {
                case 2135:
                    state.keyword = "卡转证券";
                    break;
                case 2136:
                    state.keyword = "证券转卡";
                    break;
                case 2138:
                    state.keyword = "银行余额";
                    break;
                case 2140:
                    state.keyword = "资金调拨";
                    break;
            }
        }
        showTitle();
    }

    /**
     * For the four page types this fills any list that is still null, then shows the account and
     * available amount from table row xOffset and reapplies the password rows. Lists that are
     * already built are kept as they are.
     */
    @Override
    public void onPageSelected(int prevIndex) {
        //------------------------------------------------------------------
        //功能说明: 按当前选择刷新列表框和账号信息
        //------------------------------------------------------------------
        switch (state.colorIndex) {
            case 2136:         //证券转卡
            case 2140:         //资金调拨
            case 2135:         //卡转证券
            case 2138: {       //银行余额
                // Currency comes first, because fillBankSpinner reads currencyList at widthHint.
                if (currencyList == null)                         //如果没有币种的数据
                    fillCurrencySpinner();

                if (bankList == null)                         //如果没有银行的数据
                    fillBankSpinner();

                if (inBankList == null)                         //如果没有转入银行的数据
                    fillInBankSpinner();

                if (state.cellValues != null) {
                    // xOffset, the position in the currency-filtered bank spinner, is used here as
                    // a row index into the whole table.
                    fundAccount = state.cellValues[xOffset][fundAccountColumn];
                    availableAmount = state.cellValues[xOffset][availableColumn];
                    fundAccountValue.setText(fundAccount);
                    // Skipped when the available cell equals the account, as happens when both
                    // column indexes are 0 and point at the same cell.
                    if (!availableAmount.equals(fundAccount))
                        availableValue.setText(availableAmount);
                }
                updateVisibility();
                break;
            }
        }
    }

    /**
     * Chooses the request for 2135 and 2136. With an amount typed it is 345, the transfer. With
     * the amount empty it is 194 page data after a submit, or 340 bank list when app.lastResponse
     * is empty. Otherwise the cache is parsed, the form rebuilt and packetOut returned unchanged
     * (null from onVisible), so nothing is queued unless the 2136 chain below sends again.
     */
    public ResponsePacket checkRequest(ResponsePacket packetOut) {
        //------------------------------------------------------------------
        //功能说明: 检查请求
        //------------------------------------------------------------------
        if ((amountInput == null) || AppUtil.isNullOrEmpty(amountInput.getText().toString()))
            if (submitted)
                //请求分页数据
                packetOut = new ResponsePacket(194, 1, this);
            else if (AppUtil.isNullOrEmpty(app.lastResponse)) {
                //请求银行列表
                packetOut = new ResponsePacket(340, 1, this);
            } else {
                // Order matters: the table must be loaded before onHide fills the spinners from
                // it, and onHide must build the rows before updateVisibility changes them.
                loadTransferData();
                onHide();
                updateVisibility();

                //如果是证券转卡，继续发送下一个请求
                if ((state.colorIndex == 2136) && !submitted) {
                    // Set before the nested onVisible call, so that call goes to the 194 branch
                    // and this block does not run again.
                    submitted = true;
                    onVisible(true);
                }
            }
        else
            packetOut = new ResponsePacket(345, 1, this);
        return packetOut;
    }

    /**
     * Picks the request for the page type and rebuilds the form first when no table is loaded. It
     * queues the packet on the LinkManager instance chosen by forceLoad, which is also stored as
     * packetOut.ready. loading is set to true on every call.
     */
    @Override
    public void onVisible(boolean forceLoad) {
        //------------------------------------------------------------------
        //功能说明: 按页面类型发送请求
        //------------------------------------------------------------------
        ResponsePacket packetOut = null;
        loading = true;

        switch (state.colorIndex) {
            case 2135: {  //卡转证券
                if (state.cellValues == null)
                    onHide();

                // transferType is read only by buildTransferRequest, for command 345.
                transferType = "0";
                packetOut = checkRequest(packetOut);
                break;
            }
            case 2136: {      //证券转卡
                if (state.cellValues == null)
                    onHide();

                transferType = "1";
                packetOut = checkRequest(packetOut);
                break;
            }
            case 2138: {      //银行余额
                if (state.cellValues == null)
                    onHide();
                // Once table rows exist, 2138 sends the balance query. Before that it parses a
                // cached reply, if one exists, and returns without a request; otherwise it asks
                // for the bank list.
                if ((state.cellValues != null) && (state.cellValues.length > 0)) {
                    packetOut = new ResponsePacket(346, 1, this);
                    break;
                }
                if (!AppUtil.isNullOrEmpty(app.lastResponse)) {
                    loadTransferData();
                    onHide();
                    updateVisibility();
                    return;
                }
                onHide();
                packetOut = new ResponsePacket(340, 1, this);
                break;
            }
            case 2140: {     //资金调拨
                // 2140 sends the transfer once the table is loaded, and otherwise rebuilds the
                // form and asks for page data first.
                if ((state.cellValues != null) && (state.cellValues.length > 0))
                    packetOut = new ResponsePacket(344, 1, this);
                else {
                    onHide();
                    packetOut = new ResponsePacket(194, 1, this);
                }
                break;
            }
        }
        // packetOut stays null when checkRequest handled a cached reply, and then nothing is
        // queued.
        if (packetOut != null) {
            packetOut.ready = forceLoad;
            LinkManager link = LinkManager.getInstance(packetOut.ready);
            link.addAction(packetOut);
        }
    }

    /**
     * Handles the 340 reply. A null string from the packet returns false and leaves the table
     * untouched. Otherwise the table that is kept is parsed from app.lastResponse, not from the
     * packet text; column indexes are reloaded from config under packetIn.tag, and flags are built
     * and the header dropped as in loadTransferData.
     */
    public boolean parseBankList(ResponsePacket packetIn) {
        String text = packetIn.readString(true);
        if (text != null) {
            //解析返回的表格文本
            state.columnIndex = ResponsePacket.countChar(text, (char) 0x0a) - 1;
            state.cellValues = packetIn.parseTable(text, state.columnIndex + 1);
            //改用缓存的应答数据重新解析
            state.columnIndex = ResponsePacket.countChar(app.lastResponse, (char) 0x0a) - 1;
            state.cellValues = packetIn.parseTable(app.lastResponse, state.columnIndex + 1);
            if (state.cellValues != null)
                if ((state.cellValues.length == 2) && (state.cellValues[0].length == 1)) {
                    showMessage(1938, "", state.cellValues[0][0] + "," + state.cellValues[1][0], 3);
                }

            // Each column defaults to 0, while passwordColumn defaults to -1, so rows get "235"
            // flags when no column is configured. The bank code key read here is bankindex.
            currencyColumn = app.getConfigInt(packetIn.tag, "currencyindex", 0);
            bankColumn = app.getConfigInt(packetIn.tag, "bankindex", 0);
            bankNameColumn = app.getConfigInt(packetIn.tag, "banknameindex", 0);
            fundAccountColumn = app.getConfigInt(packetIn.tag, "fundaccountindex", 0);
            currencyCodeColumn = app.getConfigInt(packetIn.tag, "currencycodeindex", 0);
            usableColumn = app.getConfigInt(packetIn.tag, "usableindex", 0);
            passwordColumn = app.getConfigInt(packetIn.tag, "passwordidentifyindex", -1);

            int index = 0;
            app.passwordFlags = new String[state.columnIndex];
            for (int i = 1; (state.cellValues != null) && (i < state.cellValues.length); i++) {
                app.passwordFlags[index] = (passwordColumn > -1) ? state.cellValues[i][passwordColumn] : "235";
                index++;
            }
            if ((state.cellValues != null) && (state.cellValues.length >= 2)) {
                String[][] tempRows = state.cellValues;
                state.cellValues = new String[state.columnIndex][state.cellValues[0].length];
                System.arraycopy(tempRows, 1, state.cellValues, 0, state.columnIndex);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the 194 reply. It parses the packet text into the table and loads its column
     * indexes, among them availableColumn, which only this method sets, and bankColumn under the
     * key bankcodeindex; then it drops the header row. Unlike parseBankList it builds no password
     * flags. It returns true even for empty text, and then the previous cellValues stay in place.
     */
    public boolean parseTableData(ResponsePacket packetIn) {
        //------------------------------------------------------------------
        //功能说明: 转换返回数据的格式
        //------------------------------------------------------------------
        int num = packetIn.parseResultCode();
        state.columnIndex = num;
        String text = packetIn.readString(true);
        state.columnIndex = ResponsePacket.countChar(text, (char) 0x0a) - 1;
        int length = 0;
        if (text != null)
            length = text.length();

        if (length > 0) {
            //解析返回的表格文本
            state.cellValues = packetIn.parseTable(text, state.columnIndex + 1);
            usableColumn = app.getConfigInt(packetIn.tag, "usableindex", 0);
            fundAccountColumn = app.getConfigInt(packetIn.tag, "fundaccountindex", 0);
            bankNameColumn = app.getConfigInt(packetIn.tag, "banknameindex", 0);
            currencyColumn = app.getConfigInt(packetIn.tag, "currencyindex", 0);
            currencyCodeColumn = app.getConfigInt(packetIn.tag, "currencycodeindex", 0);
            bankColumn = app.getConfigInt(packetIn.tag, "bankcodeindex", 0);
            availableColumn = app.getConfigInt(packetIn.tag, "availableindex", 0);

            if (state.cellValues != null)
                if ((state.cellValues.length == 2) && (state.cellValues[0].length == 1)) {
                    showMessage(1938, "", state.cellValues[0][0] + "," + state.cellValues[1][0], 3);
                }
            if ((state.cellValues != null) && (state.cellValues.length >= 2)) {
                String[][] tempRows = state.cellValues;
                state.cellValues = new String[state.columnIndex][state.cellValues[0].length];
                System.arraycopy(tempRows, 1, state.cellValues, 0, state.columnIndex);
            }
        }
        return true;
    }

    /**
     * Shows the reply of any other command. The table is read column by column, with row 0 holding
     * labels and later rows the values: rows {"A","B"} and {"1","2"} give "处理成功！\r\nA:1，B:2". If
     * no table is parsed the raw text is shown instead, and empty text shows the packet body.
     */
    public boolean showResultText(ResponsePacket packetIn) {
        //------------------------------------------------------------------
        //功能说明: 转换返回数据的格式
        //------------------------------------------------------------------
        String text = packetIn.readString(true);
        int length = 0;

        if (text != null)
            length = text.length();
        if (length > 0) {
            // Unlike the other parsers, this passes the full line-feed count as the row count and
            // drops no header row.
            state.columnIndex = ResponsePacket.countChar(text, (char) 0x0a);
            state.cellValues = packetIn.parseTable(text, state.columnIndex);
            if ((state.cellValues != null) && (state.cellValues[0] != null)) {
                String result = "处理成功！\r\n";
                // Outer loop over columns, inner over rows: the row 0 label gets a colon, and
                // cells from any further rows follow with no separator.
                for (int i = 0; i < state.cellValues[0].length; i++) {
                    for (int j = 0; j < state.cellValues.length; j++) {
                        if (j == 0)
                            result += state.cellValues[j][i] + ":";
                        else
                            result += state.cellValues[j][i];
                    }

                    if (i < state.cellValues[0].length - 1)
                        result += "，";
                }
                showMessage(1938, "", result, 1);
            } else
                showMessage(1938, "", text, 1);
        } else
            showMessage(1938, "", packetIn.body, 3);
        return true;
    }

    /**
     * Rebuilds the whole form rather than hiding anything. It removes every child view, creates
     * all rows, fills the spinners when table data exists, and adds only the rows the page type
     * uses. Every input is created anew, so text typed earlier is lost on each call.
     */
    @Override
    public void onHide() {
        //------------------------------------------------------------------
        //功能说明: 构造界面
        //------------------------------------------------------------------
        removeAllViews();
        if (!MainConfig.deviceInfo.supportsFeatureP)
            titleView4 = createTextView(state.keyword);

        currencyRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
        currencyRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        currencyRow.setOrientation(LinearLayout.HORIZONTAL);
        currencyRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        currencyLabel = new TextView(MainConfig.activity);
        currencyLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        currencyLabel.setTextSize(app.mainFont);
        currencyLabel.setText("转帐币种: ");
        currencyLabel.setPadding(padding, 0, 3 * padding, 0);
        currencySpinner = createSpinner("币种类别");

        // The fill order matters: fillBankSpinner looks up currencyList, which fillCurrencySpinner
        // builds, and each spinner must exist before its fill sets the adapter.
        if (state.cellValues != null)
            fillCurrencySpinner();
        currencyRow.addView(currencyLabel);
        currencyRow.addView(currencySpinner);
        //--------------------------------------------------------------
        outBankRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        outBankRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        outBankRow.setOrientation(LinearLayout.HORIZONTAL);
        outBankRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        outBankLabel = new TextView(MainConfig.activity);
        outBankLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        outBankLabel.setTextSize(app.mainFont);
        outBankLabel.setText("转帐银行: ");
        outBankLabel.setPadding(padding, 0, 3 * padding, 0);
        outBankSpinner = createSpinner("转帐银行");

        if (state.cellValues != null)
            fillBankSpinner();
        outBankRow.addView(outBankLabel);
        outBankRow.addView(outBankSpinner);
        //--------------------------------------------------------------
        inBankRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        inBankRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inBankRow.setOrientation(LinearLayout.HORIZONTAL);
        inBankRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        inBankLabel = new TextView(MainConfig.activity);
        inBankLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inBankLabel.setTextSize(app.mainFont);
        inBankLabel.setText("转入银行: ");
        inBankLabel.setPadding(padding, 0, 3 * padding, 0);
        inBankSpinner = createSpinner("转入银行");

        if (state.cellValues != null)
            fillInBankSpinner();
        inBankRow.addView(inBankLabel);
        inBankRow.addView(inBankSpinner);
        //--------------------------------------------------------------
        fundAccountRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        fundAccountRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fundAccountRow.setOrientation(LinearLayout.HORIZONTAL);
        fundAccountRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        fundAccountLabel = new TextView(MainConfig.activity);
        fundAccountLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fundAccountLabel.setTextSize(app.mainFont);
        fundAccountLabel.setText("资金账号: ");
        fundAccountLabel.setPadding(padding, 0, 3 * padding, 0);

        fundAccountValue = new TextView(MainConfig.activity);
        fundAccountValue.setTextSize(app.mainFont);
        // Shows the account from the last onPageSelected; it is empty before any row has been
        // read.
        fundAccountValue.setText(fundAccount);
        fundAccountRow.addView(fundAccountLabel);
        fundAccountRow.addView(fundAccountValue);
        //--------------------------------------------------------------
        availableRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        availableRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        availableRow.setOrientation(LinearLayout.HORIZONTAL);
        availableRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        availableLabel = new TextView(MainConfig.activity);
        availableLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        availableLabel.setTextSize(app.mainFont);
        availableLabel.setText("可取金额: ");
        availableLabel.setPadding(padding, 0, 3 * padding, 0);

        availableValue = new TextView(MainConfig.activity);
        availableValue.setTextSize(app.mainFont);
        availableValue.setText(availableAmount);
        availableRow.addView(availableLabel);
        availableRow.addView(availableValue);
        //--------------------------------------------------------------
        amountRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        amountRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        amountRow.setOrientation(LinearLayout.HORIZONTAL);
        amountRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        amountLabel = new TextView(MainConfig.activity);
        amountLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        amountLabel.setTextSize(app.mainFont);
        amountLabel.setText("转帐金额: ");
        amountLabel.setPadding(padding, 0, 3 * padding, 0);
        amountInput = createEditText("请输入转帐金额", ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Opens a numeric keypad with a decimal point; submitTransfer still checks the text with
        // Float.parseFloat.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountRow.addView(amountLabel);
        amountRow.addView(amountInput);
        //--------------------------------------------------------------
        bankPasswordRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
        bankPasswordRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bankPasswordRow.setOrientation(LinearLayout.HORIZONTAL);
        bankPasswordRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        bankPasswordLabel = new TextView(MainConfig.activity);
        bankPasswordLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bankPasswordLabel.setTextSize(app.mainFont);
        bankPasswordLabel.setText("银行密码: ");
        bankPasswordLabel.setPadding(padding, 0, 3 * padding, 0);
        bankPasswordInput = createEditText("请输入银行密码", ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bankPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password changes are watched only when deviceInfo.maxRows is 2700.
        if (MainConfig.deviceInfo.maxRows == 2700)  //特定机型下监听输入变化
            watchTextChanges(bankPasswordInput);
        applyInputFilter(true, bankPasswordInput);
        bankPasswordRow.addView(bankPasswordLabel);
        bankPasswordRow.addView(bankPasswordInput);
        //--------------------------------------------------------------
        fundPasswordRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
        fundPasswordRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fundPasswordRow.setOrientation(LinearLayout.HORIZONTAL);
        fundPasswordRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        fundPasswordLabel = new TextView(MainConfig.activity);
        fundPasswordLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fundPasswordLabel.setTextSize(app.mainFont);
        fundPasswordLabel.setText("资金密码: ");
        fundPasswordLabel.setPadding(padding, 0, 3 * padding, 0);
        fundPasswordInput = createEditText("请输入资金密码", ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fundPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (MainConfig.deviceInfo.maxRows == 2700)  //特定机型下监听输入变化
            watchTextChanges(fundPasswordInput);
        applyInputFilter(true, fundPasswordInput);
        fundPasswordRow.addView(fundPasswordLabel);
        fundPasswordRow.addView(fundPasswordInput);
        //--------------------------------------------------------------
        if (!MainConfig.deviceInfo.supportsFeatureP)
            addView(titleView4);

        // Rows are added in display order after the optional title. The setVisibility calls give
        // the starting state that updateVisibility later adjusts from the password flags.
        switch (state.colorIndex) {
            case 2135: {     //卡转证券
                addView(currencyRow);
                addView(outBankRow);
                addView(fundAccountRow);
                addView(amountRow);
                addView(bankPasswordRow);
                addView(fundPasswordRow);
                // Fund password starts hidden; updateVisibility shows it when the flags contain 4.
                fundPasswordRow.setVisibility(View.GONE);
                break;
            }
            case 2136: {     //证券转卡
                addView(currencyRow);
                addView(outBankRow);
                addView(fundAccountRow);
                // The available row is left out when deviceInfo.maxRows is 1900.
                if (MainConfig.deviceInfo.maxRows != 1900) {
                    addView(availableRow);
                }
                addView(amountRow);
                addView(bankPasswordRow);
                // Bank password starts hidden; updateVisibility shows it when the flags contain 1.
                bankPasswordRow.setVisibility(View.GONE);
                addView(fundPasswordRow);
                break;
            }
            case 2138: {     //银行余额
                addView(currencyRow);
                addView(outBankRow);
                addView(fundAccountRow);
                addView(bankPasswordRow);
                addView(fundPasswordRow);
                fundPasswordRow.setVisibility(View.GONE);
                break;
            }
            // 2140 has no password rows and is the only page type that shows the incoming-bank
            // row.
            case 2140: {     //资金调拨
                addView(currencyRow);
                addView(outBankRow);
                addView(inBankRow);
                addView(availableRow);
                addView(amountRow);
                break;
            }
        }
        // The footer is added last, below the page rows.
        loadFooter();
    }
}
