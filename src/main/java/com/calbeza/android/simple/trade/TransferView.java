/*
 * Shows a transfer form with currency and bank spinners, an amount field and two password fields,
 * checks what was entered, and sends it as a request through LinkManager. The page code in
 * state.colorIndex picks the title, which rows appear, which code tables are read and which
 * commands are sent. While confirmed is false, onVisible builds the form through onHide. After
 * submitTransfer stores the entries and sets confirmed, onVisible queues command 126, 128, 425 or
 * 427 instead. encode turns each queued packet into bytes by its command, and onDataLoaded parses
 * replies 116, 194 and 406 into state.cellValues and availableBalance. The selected currency index
 * and bank table row live in widthHint and xOffset, which the spinner, validation and password-row
 * code all share.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.TableState;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class TransferView extends ContentLayout {
    String statusMessage;
    String errorMessage;
    private LinearLayout headerRow;
    private LinearLayout bankRow;
    private LinearLayout amountRow;
    private LinearLayout bankPasswordRow;
    private LinearLayout fundPasswordRow;
    private LinearLayout balanceRow;
    private TextView titleView;
    private TextView balanceLabel;
    private TextView balanceValue;
    /**
     * Created in onHide on every page, even where its row is not added, so submitTransfer can
     * always read its text.
     */
    private tztEditText amountInput;
    tztEditText bankPasswordInput;
    tztEditText fundPasswordInput;
    private Spinner currencySpinner;
    private Spinner bankSpinner;
    /**
     * These fields are copied in by submitTransfer and written out by the build methods. bankCode
     * and currencyCode come from the code tables at the selected rows, not from the spinner texts.
     */
    private String amount;
    private String fundPassword;
    private String bankPassword;
    private String bankCode;
    /**
     * Set in onVisible: "0" on 2130 and 4016, "1" on 2131 and 4017. The other pages leave it
     * unchanged.
     */
    private String transferType;
    /**
     * Column of the 194 reply table read as the balance, taken from config key "availableindex";
     * -1 when that key is missing.
     */
    private int availableIndex;
    /**
     * Starts empty, so the balance row shows nothing before a reply. It is set by
     * parseCurrencyList, parseAvailableBalance and parseBalanceResponse.
     */
    private String availableBalance = "";
    /**
     * Code the bank spinner is filtered by when onHide rebuilds the form. It starts as "0", and
     * submitTransfer sets it from the currency index.
     */
    String currencyCode = "0";
    /**
     * Attached to the spinners in the populate methods each time a new adapter is set.
     */
    AdapterView.OnItemSelectedListener bankSelectListener = new IndexSelectListener(this);
    AdapterView.OnItemSelectedListener currencySelectListener = new ProductSelectListener(this);
    /**
     * Set false only in the constructor and true only in submitTransfer. onVisible reads it to
     * choose between rebuilding the form and sending the transfer.
     */
    private boolean confirmed;

    /**
     * i is the page code. It decides the title, which rows appear, which tables are read and which
     * commands onVisible queues.
     */
    public TransferView(Activity activity, View view, int i, Bounds bounds) {
        super(activity, view, bounds, i, false);
        // colorIndex must be set before onFinish, because the title keyword is chosen from
        // it.
        this.state.colorIndex = i;
        // Must be false before the first onVisible, so that call builds the form rather than
        // sending a transfer.
        this.confirmed = false;
        onFinish();
    }

    /**
     * Fills the currency spinner from currencyNamesE on the alternate pages or from currencies
     * otherwise, in table order, so a spinner position equals a table index. When the chosen table
     * is null the spinner gets no adapter. widthHint is reset to 0 either way, matching the
     * spinner's first item.
     */
    private void populateCurrencySpinner() {
        this.widthHint = 0;
        if (isAlternateProduct() ? app.currencyNamesE != null : app.currencies != null) {
            ArrayList arrayList = new ArrayList();
            int i = 0;
            if (isAlternateProduct()) {
                while (i < app.currencyNamesE.length) {
                    arrayList.add(app.currencyNamesE[i]);
                    i++;
                }
            } else {
                while (i < app.currencies.length) {
                    arrayList.add(app.currencies[i]);
                    i++;
                }
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, arrayList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.currencySpinner.setAdapter(arrayAdapter);
            this.currencySpinner.setOnItemSelectedListener(this.currencySelectListener);
        }
    }

    /**
     * Body for command 116: the packet's own fields, then state.pageStep as text, the fixed "100"
     * and currencyCode. When writing throws, the error is logged and the bytes already in the
     * buffer are still returned.
     */
    private byte[] buildAmountRequest(ResponsePacket responsePacket) {
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            responsePacket.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, new StringBuilder(String.valueOf(this.state.pageStep)).toString());
            ByteWriter.writeString(byteWriter, "100");
            ByteWriter.writeString(byteWriter, this.currencyCode);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Lists only the banks whose currency code equals str, or currencyCode when str is null or
     * empty, keeping table order. Names and codes are parallel arrays: bankNames[i] goes with
     * currencyCodes[i], and bankNamesE[i] with altCurrencyCodes[i]. The code array must therefore
     * be at least as long as the name array. bankRow maps a spinner position back to the table
     * row.
     */
    void populateBankSpinner(String str) {
        if (AppUtil.isNullOrEmpty(str)) {
            str = this.currencyCode;
        }
        // xOffset is reset before the null checks, so it is 0 even when the spinner is left empty.
        // updateRowVisibility then reads flag row 0.
        this.xOffset = 0;
        if (isAlternateProduct()) {
            if (app.bankNamesE == null) {
                return;
            }
        } else if (app.bankNames == null) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        int i = 0;
        if (isAlternateProduct()) {
            while (i < app.bankNamesE.length) {
                if (app.altCurrencyCodes[i].equals(str)) {
                    arrayList.add(app.bankNamesE[i]);
                }
                i++;
            }
        } else {
            while (i < app.bankNames.length) {
                if (app.currencyCodes[i].equals(str)) {
                    arrayList.add(app.bankNames[i]);
                }
                i++;
            }
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.bankSpinner.setAdapter(arrayAdapter);
        this.bankSpinner.setOnItemSelectedListener(this.bankSelectListener);
    }

    /**
     * The row of the bank tables that the bank spinner shows at position, since the spinner lists
     * only the rows of currencyCode; -1 when there is none.
     */
    int bankRow(int position) {
        String[] codes = isAlternateProduct() ? app.altCurrencyCodes : app.currencyCodes;
        // position is counted down only on matching rows, because && skips the decrement
        // otherwise. Example: codes {"0","1","0","1"}, currencyCode "1", position 1: row 1 matches
        // and position drops to 0, then row 3 matches with position 0, so 3 is returned. A null
        // table or a position past the last match gives -1.
        for (int i = 0; codes != null && i < codes.length; i++)
            if (codes[i].equals(this.currencyCode) && position-- == 0)
                return i;
        return -1;
    }

    /**
     * Body for command 425: the packet fields, then tradeAccountB's account, fund password, bank
     * password, bankCode, transferType and amount, in that order.
     */
    private byte[] buildTransferRequest(ResponsePacket responsePacket) {
        // A single entered password is used for both password fields
        String str = this.fundPassword;
        // If the fund entry is empty, the bank entry fills both fields; otherwise the fund entry
        // wins. Fund "" and bank "1234" send "1234" twice, and fund "99" with bank "1234" sends
        // "99" twice. Both fields are overwritten in place.
        if (str == null || str.equals("")) {
            this.fundPassword = this.bankPassword;
        } else {
            this.bankPassword = this.fundPassword;
        }
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            responsePacket.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, MainConfig.tradeAccountB.account);
            ByteWriter.writeString(byteWriter, this.fundPassword);
            ByteWriter.writeString(byteWriter, this.bankPassword);
            ByteWriter.writeString(byteWriter, this.bankCode);
            ByteWriter.writeString(byteWriter, this.transferType);
            ByteWriter.writeString(byteWriter, this.amount);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Body for command 126. The four account fields come from tradeAccountB when
     * MainConfig.isCreditCode accepts the page code, else from tradeAccountA. They are followed by
     * bankCode, then the bank password before the fund password (the reverse of 425), then
     * transferType, currencyCode and amount.
     */
    private byte[] buildModeTransferRequest(ResponsePacket responsePacket) {
        // A single entered password is used for both password fields
        String str = this.fundPassword;
        if (str == null || str.equals("")) {
            this.fundPassword = this.bankPassword;
        } else {
            this.bankPassword = this.fundPassword;
        }
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            responsePacket.writeFields(byteWriter);
            // isCreditCode is asked once per field with the same page code, so all four account
            // fields come from the same account.
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.label : MainConfig.tradeAccountA.label);
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.account : MainConfig.tradeAccountA.account);
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.bank : MainConfig.tradeAccountA.bank);
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.mode : MainConfig.tradeAccountA.mode);
            ByteWriter.writeString(byteWriter, this.bankCode);
            ByteWriter.writeString(byteWriter, this.bankPassword);
            ByteWriter.writeString(byteWriter, this.fundPassword);
            ByteWriter.writeString(byteWriter, this.transferType);
            ByteWriter.writeString(byteWriter, this.currencyCode);
            ByteWriter.writeString(byteWriter, this.amount);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Body for command 427, sent by page 4021 when tradeAccountC is set: tradeAccountB's account
     * and mode, then the selected bankCode, with no passwords or amount.
     */
    private byte[] buildDetailRequest(ResponsePacket responsePacket) {
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            responsePacket.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, MainConfig.tradeAccountB.account);
            ByteWriter.writeString(byteWriter, MainConfig.tradeAccountB.mode);
            ByteWriter.writeString(byteWriter, this.bankCode);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Body for command 128, sent by 2133 and by 4021 without tradeAccountC. It has the same
     * account block and password order as 126, then currencyCode, but no transferType or amount.
     * The passwords are written as typed, without the merge that 126 and 425 apply.
     */
    private byte[] buildSubmitRequest(ResponsePacket responsePacket) {
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            responsePacket.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.label : MainConfig.tradeAccountA.label);
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.account : MainConfig.tradeAccountA.account);
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.bank : MainConfig.tradeAccountA.bank);
            ByteWriter.writeString(byteWriter, MainConfig.isCreditCode(this.state.colorIndex) ? MainConfig.tradeAccountB.mode : MainConfig.tradeAccountA.mode);
            ByteWriter.writeString(byteWriter, this.bankCode);
            ByteWriter.writeString(byteWriter, this.bankPassword);
            ByteWriter.writeString(byteWriter, this.fundPassword);
            ByteWriter.writeString(byteWriter, this.currencyCode);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Body for command 406, queued by page 4017 while it builds the form: tradeAccountB's account
     * and the fixed "0" and "100".
     */
    private byte[] buildLimitRequest(ResponsePacket responsePacket) {
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            responsePacket.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, MainConfig.tradeAccountB.account);
            ByteWriter.writeString(byteWriter, "0");
            ByteWriter.writeString(byteWriter, "100");
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Body for command 194 from requestBalance: the packet fields, then "0", "100" and an empty
     * string. Nothing entered in the form is used.
     */
    private byte[] buildStaticRequest(ResponsePacket responsePacket) {
        ByteWriter byteWriter = ByteWriter.createBuffer();
        try {
            responsePacket.writeFields(byteWriter);
            ByteWriter.writeString(byteWriter, "0");
            ByteWriter.writeString(byteWriter, "100");
            ByteWriter.writeString(byteWriter, "");
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }
        return byteWriter.toByteArray();
    }

    /**
     * Handles reply 116. The first result code is read and not used. The text is split into a
     * table sized by its count of char 10, the newline. Two more result codes follow; the value of
     * the last one is used as the column read below. Nothing changes when the text is null, and
     * the method returns true in every case.
     */
    private boolean parseCurrencyList(ResponsePacket responsePacket) {
        responsePacket.parseResultCode();
        String readString = responsePacket.readString(true);
        if (readString != null) {
            int countChar = ResponsePacket.countChar(readString, 10);
            this.state.cellValues = responsePacket.parseTable(readString, countChar);
            responsePacket.parseResultCode();
            int parseResultCode = responsePacket.parseResultCode();
            if (this.state.cellValues != null && this.state.cellValues.length > 0) {
                // availableBalance is left unchanged when the table is null or empty.
                this.availableBalance = this.state.cellValues[0][parseResultCode];
            }
        }
        return true;
    }

    /**
     * Handles reply 406 and reads availableBalance from the last row of the table. The two column
     * indices come from the config entries for this packet's tag under the lowercase forms of the
     * two keys; -1 means missing. Nothing changes when the result code is negative or the text is
     * null.
     */
    private boolean parseAvailableBalance(ResponsePacket responsePacket) {
        int index = app.getConfigInt(responsePacket.tag, "ZJKYIndex".toLowerCase(), -1);
        int index2 = app.getConfigInt(responsePacket.tag, "KZCDBIndex".toLowerCase(), -1);
        int parseResultCode = responsePacket.parseResultCode();
        if (parseResultCode >= 0) {
            String readString = responsePacket.readString(true);
            if (readString != null) {
                this.state.cellValues = responsePacket.parseTable(readString, ResponsePacket.countChar(readString, 10));
                // When either index is missing, the column from config "kyindex" is copied as
                // text. If that is missing too, availableBalance is cleared.
                if (index <= -1 || index2 <= -1) {
                    int index3 = app.getConfigInt(responsePacket.tag, "kyindex", -1);
                    this.availableBalance = "";
                    if (index3 > -1) {
                        this.availableBalance = this.state.cellValues[this.state.cellValues.length - 1][index3];
                    }
                } else {
                    float parseFloatOr = index > -1 ? AppUtil.parseFloatOr(this.state.cellValues[this.state.cellValues.length - 1][index]) : 0.0f;
                    float parseFloatOr2 = index2 > -1 ? AppUtil.parseFloatOr(this.state.cellValues[this.state.cellValues.length - 1][index2]) : 0.0f;
                    // With both indices set, the smaller parsed value is shown, and only when it
                    // is above zero: 500.0 and 320.5 give "320.5", while a minimum of 0 or below
                    // clears the field. The text uses Float's form, so 1000 becomes "1000.0".
                    float min = Math.min(parseFloatOr, parseFloatOr2);
                    if (!(min < 0.0f) && min != 0.0f) {
                        this.availableBalance = new StringBuilder(String.valueOf(min)).toString();
                    } else {
                        this.availableBalance = "";
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends command 194 with ready set; the reply is handled by parseBalanceResponse.
     * Credit pages (4016/4017/4021) send none: 4017 shows the credit account's cash from its 406.
     */
    public void requestBalance() {
        if (isAlternateProduct())
            return;
        // loading is raised before queueing. ready is forced true here, whereas onVisible passes
        // in its own flag.
        this.loading = true;
        ResponsePacket responsePacket = new ResponsePacket(194, 1, this);
        if (responsePacket != null) {
            responsePacket.ready = true;
            LinkManager.getInstance(responsePacket.ready).addAction(responsePacket);
        }
    }

    /**
     * Runs on action 1104. Reads the three inputs, with a missing password input counting as
     * empty, and turns the spinner positions into a currency index in widthHint and a bank table
     * row in xOffset. The checks run in order: selection, amount, passwords, tables, number
     * format. The first failure shows a message and returns. When all pass, the entries and codes
     * are copied into the fields, the keyboard is hidden, confirmed is set, and onVisible(false)
     * queues the transfer request.
     */
    public void submitTransfer() {
        String obj = this.amountInput.getText().toString();
        String obj2 = this.bankPasswordInput == null ? "" : this.bankPasswordInput.getText().toString();
        String obj3 = this.fundPasswordInput == null ? "" : this.fundPasswordInput.getText().toString();
        this.widthHint = this.currencySpinner.getSelectedItemPosition();
        this.xOffset = bankRow(this.bankSpinner.getSelectedItemPosition());
        // Both spinner positions must lie inside their code tables. A spinner with no selection
        // reports -1, which fails this check.
        if (this.widthHint >= 0 && this.xOffset >= 0 && this.widthHint < (isAlternateProduct() ? app.altCurrencyCodes.length : app.currencyCodes.length) && this.xOffset < (isAlternateProduct() ? app.bankCodesE.length : app.banks.length)) {
            // Pages 2133 and 4021 have no amount row, so only they accept an empty amount. On
            // other pages an empty amount falls through to the message at the end of this block.
            if (this.state.colorIndex == 2133 || this.state.colorIndex == 4021 || !AppUtil.isNullOrEmpty(obj)) {
                // When deviceInfo.maxRows is from 1000 to 1099, only page 2131 needs a fund
                // password, and the table null checks below are skipped.
                if (MainConfig.deviceInfo.maxRows >= 1000 && MainConfig.deviceInfo.maxRows < 1100) {
                    if (this.state.colorIndex == 2131 && AppUtil.isNullOrEmpty(obj3)) {
                        setPendingText("资金密码不能为空", 0);
                        return;
                    }
                } else if ((this.bankPasswordRow != null && this.bankPasswordRow.getVisibility() == 0 && this.bankPasswordInput != null && AppUtil.isNullOrEmpty(obj2)) || (this.fundPasswordRow != null && this.fundPasswordRow.getVisibility() == 0 && this.fundPasswordRow != null && AppUtil.isNullOrEmpty(obj3))) {
                    String str = "";
                    if (this.bankPasswordRow.getVisibility() == 0 && AppUtil.isNullOrEmpty(obj2)) {
                        str = (String) this.bankPasswordInput.getHint();
                    } else if (this.fundPasswordRow.getVisibility() == 0 && AppUtil.isNullOrEmpty(obj3)) {
                        str = (String) this.fundPasswordInput.getHint();
                    }
                    if (!AppUtil.isNullOrEmpty(str)) {
                        setPendingText(new StringBuilder(String.valueOf(str)).append("不能为空").toString(), 0);
                        return;
                    } else {
                        setPendingText("银行密码不能为空", 0);
                        return;
                    }
                } else if (isAlternateProduct()) {
                    if (app.currencyNamesE == null) {
                        setPendingText("币种不能为空", 0);
                        return;
                    } else if (app.bankNamesE == null) {
                        setPendingText("银行不能为空", 0);
                        return;
                    }
                } else if (app.currencies == null) {
                    setPendingText("币种不能为空", 0);
                    return;
                } else if (app.bankNames == null) {
                    setPendingText("银行不能为空", 0);
                    return;
                }
                // Outside 2133 and 4021 the amount must parse as a float. For example, "12.5"
                // passes, while "12,5" makes Float.parseFloat throw and shows the error dialog.
                if (this.state.colorIndex != 2133 && this.state.colorIndex != 4021) {
                    try {
                        Float.parseFloat(obj);
                    } catch (Exception e) {
                        showMessage(1941, "提示信息", "转账金额错误，请重新输入", 3);
                        return;
                    }
                }
                this.fundPassword = obj3;
                this.bankPassword = obj2;
                // The codes are read at the indices checked above, so these reads stay in range.
                // The bank code table is indexed by table row, not by spinner position.
                if (isAlternateProduct()) {
                    this.currencyCode = app.altCurrencyCodes[this.widthHint];
                    this.bankCode = app.bankCodesE[this.xOffset];
                } else {
                    this.currencyCode = app.currencyCodes[this.widthHint];
                    this.bankCode = app.banks[this.xOffset];
                }
                this.amount = obj;
                app.hideSoftInputs();
                // confirmed must be set before onVisible is called; otherwise onVisible would
                // rebuild the form instead of sending.
                this.confirmed = true;
                onVisible(false);
                return;
            }
            showMessage(1941, "提示信息", "转账金额不能为空", 3);
        } else {
            showMessage(1941, "提示信息", "币种和银行不能为空", 3);
        }
    }

    /**
     * Shows state.keyword as the notice with empty other parts. onFinish calls it once the keyword
     * is chosen.
     */
    public void updateTitleText() {
        showNotice(this.state.keyword, "", "");
    }

    /**
     * Pages 4016, 4017 and 4021 read currencyNamesE, bankNamesE, altCurrencyCodes, bankCodesE and
     * flagsE. Every other code reads currencies, bankNames, currencyCodes, banks and
     * passwordFlags.
     */
    public boolean isAlternateProduct() {
        switch (this.state.colorIndex) {
            case 4016:
            case 4017:
            case 4021:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows both password rows, then hides some according to the page code. It uses the flag
     * string at row xOffset of passwordFlags, or of flagsE on the alternate pages: a digit present
     * keeps the row. xOffset must be a valid index into that flag table. Visibility 0 and 8 are
     * View.VISIBLE and View.GONE.
     */
    public void updateRowVisibility() {
        this.fundPasswordRow.setVisibility(0);
        this.bankPasswordRow.setVisibility(0);
        // With deviceInfo.maxRows 2300, or an account labelled "22016", the fund row is hidden on
        // 2130, 2133, 4016 and 4021, and the bank row is kept only when the flag contains "1". On
        // 2131 and 4017 only the bank row is hidden.
        if (MainConfig.deviceInfo.maxRows == 2300 || ((MainConfig.tradeAccountA != null && MainConfig.tradeAccountA.label.equals("22016")) || (MainConfig.tradeAccountB != null && MainConfig.tradeAccountB.label.equals("22016")))) {
            switch (this.state.colorIndex) {
                case 2130:
                case 2133:
                    if (app.passwordFlags[this.xOffset].indexOf("1") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    this.fundPasswordRow.setVisibility(8);
                    return;
                case 2131:
                    this.bankPasswordRow.setVisibility(8);
                    return;
                case 4016:
                case 4021:
                    if (app.flagsE[this.xOffset].indexOf("1") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    this.fundPasswordRow.setVisibility(8);
                    return;
                case 4017:
                    this.bankPasswordRow.setVisibility(8);
                    return;
                default:
                    return;
            }
        } else {
            if (MainConfig.deviceInfo.maxRows >= 1000 && MainConfig.deviceInfo.maxRows < 1100) {
                // Replaces the shared app.passwordFlags with the single entry "235". With it, 2130
                // shows only the bank password, 2131 only the fund password, and 2133 only the
                // bank password.
                app.passwordFlags = new String[]{"235"};
            }
            // Otherwise each page checks a digit pair, bank digit first and fund digit second:
            // 2130 and 4016 use 3 and 4, 2131 and 4017 use 1 and 2, 2133 and 4021 use 5 and 6.
            // Example: on 2131, flag "1234" keeps both rows and "34" hides both.
            switch (this.state.colorIndex) {
                case 2130:
                    if (app.passwordFlags[this.xOffset].indexOf("3") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    if (app.passwordFlags[this.xOffset].indexOf("4") < 0) {
                        this.fundPasswordRow.setVisibility(8);
                        return;
                    }
                    return;
                case 2131:
                    if (app.passwordFlags[this.xOffset].indexOf("1") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    if (app.passwordFlags[this.xOffset].indexOf("2") < 0) {
                        this.fundPasswordRow.setVisibility(8);
                        return;
                    }
                    return;
                case 2133:
                    if (app.passwordFlags[this.xOffset].indexOf("5") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    if (app.passwordFlags[this.xOffset].indexOf("6") < 0) {
                        this.fundPasswordRow.setVisibility(8);
                        return;
                    }
                    return;
                case 4016:
                    if (app.flagsE[this.xOffset].indexOf("3") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    if (app.flagsE[this.xOffset].indexOf("4") < 0) {
                        this.fundPasswordRow.setVisibility(8);
                        return;
                    }
                    return;
                case 4017:
                    if (app.flagsE[this.xOffset].indexOf("1") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    if (app.flagsE[this.xOffset].indexOf("2") < 0) {
                        this.fundPasswordRow.setVisibility(8);
                        return;
                    }
                    return;
                case 4021:
                    if (app.flagsE[this.xOffset].indexOf("5") < 0) {
                        this.bankPasswordRow.setVisibility(8);
                    }
                    if (app.flagsE[this.xOffset].indexOf("6") < 0) {
                        this.fundPasswordRow.setVisibility(8);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void handleAction(FormItem formItem) {
        switch (formItem.code) {
            case 1104:
                submitTransfer();
                return;
            case 1105:
                goBack();
                return;
            default:
                super.handleAction(formItem);
                return;
        }
    }

    @Override
    public byte[] encode(ResponsePacket responsePacket) {
        switch (responsePacket.command) {
            case 116:
                return buildAmountRequest(responsePacket);
            case 126:
                return buildModeTransferRequest(responsePacket);
            case 128:
                return buildSubmitRequest(responsePacket);
            case 194:
                return buildStaticRequest(responsePacket);
            case 406:
                return buildLimitRequest(responsePacket);
            case 425:
                return buildTransferRequest(responsePacket);
            case 427:
                return buildDetailRequest(responsePacket);
            default:
                return null;
        }
    }

    @Override
    public synchronized void onDataLoaded(ResponsePacket responsePacket) {
        switch (responsePacket.command) {
            case 116:
                parseCurrencyList(responsePacket);
                setItem(responsePacket);
                refreshView();
                break;
            case 194:
                parseBalanceResponse(responsePacket);
                setItem(responsePacket);
                refreshView();
                break;
            case 406:
                parseAvailableBalance(responsePacket);
                setItem(responsePacket);
                refreshView();
                break;
            default:
                if (responsePacket.body == null || responsePacket.body.equals("")) {
                    goBack();
                    break;
                } else {
                    showMessage(1938, "", responsePacket.body, 1);
                    break;
                }
        }
    }

    @Override
    public void watchTextChanges(tztEditText editText) {
        editText.addTextChangedListener(new InputTextWatcher(this, editText));
        super.watchTextChanges(editText);
    }

    @Override
    public void onFinish() {
        switch (this.state.colorIndex) {
            case 2130:
            case 4016:
                this.state.keyword = "卡转证券";
                break;
            case 2131:
            case 4017:
                this.state.keyword = "证券转卡";
                break;
            case 2133:
            case 4021:
                this.state.keyword = "银行余额";
                break;
        }
        updateTitleText();
    }

    @Override
    public void onPageSelected(int i) {
        switch (this.state.colorIndex) {
            case 2131:
            case 4017:
                this.balanceValue.setText(this.availableBalance);
                requestRelayout();
                return;
            default:
                return;
        }
    }

    @Override
    public void onVisible(boolean z) {
        ResponsePacket responsePacket;
        this.loading = true;
        switch (this.state.colorIndex) {
            case 2130:
                this.transferType = "0";
                if (!this.confirmed) {
                    onHide();
                    retryLoad();
                    return;
                }
                responsePacket = new ResponsePacket(126, 1, this);
                responsePacket.enabled = false;
                break;
            case 2131:
                this.transferType = "1";
                if (!this.confirmed) {
                    onHide();
                    retryLoad();
                    responsePacket = null;
                    break;
                } else {
                    responsePacket = new ResponsePacket(126, 1, this);
                    responsePacket.enabled = false;
                    break;
                }
            case 2133:
                if (!this.confirmed) {
                    onHide();
                    retryLoad();
                    return;
                } else {
                    responsePacket = new ResponsePacket(128, 1, this);
                    break;
                }
            case 4016:
                this.transferType = "0";
                if (!this.confirmed) {
                    onHide();
                    retryLoad();
                    return;
                }
                if (MainConfig.tradeAccountC == null) {
                    responsePacket = new ResponsePacket(126, 1, this, 1);
                    responsePacket.enabled = false;
                    break;
                } else {
                    responsePacket = new ResponsePacket(425, 1, this, 1);
                    responsePacket.enabled = false;
                    break;
                }
            case 4017:
                this.transferType = "1";
                if (!this.confirmed) {
                    onHide();
                    retryLoad();
                    responsePacket = new ResponsePacket(406, 1, this, 1);
                    break;
                } else {
                    if (MainConfig.tradeAccountC == null) {
                        responsePacket = new ResponsePacket(126, 1, this, 1);
                        responsePacket.enabled = false;
                    } else {
                        responsePacket = new ResponsePacket(425, 1, this, 1);
                        responsePacket.enabled = false;
                    }
                    break;
                }
            case 4021:
                if (!this.confirmed) {
                    onHide();
                    retryLoad();
                    return;
                }
                if (MainConfig.tradeAccountC != null) {
                    responsePacket = new ResponsePacket(427, 1, this, 1);
                    break;
                } else {
                    responsePacket = new ResponsePacket(128, 1, this, 1);
                    break;
                }
            default:
                responsePacket = null;
                break;
        }
        if (responsePacket != null) {
            // ready is set from z and also passed to LinkManager.getInstance, which picks the link
            // that takes the packet.
            responsePacket.ready = z;
            LinkManager.getInstance(responsePacket.ready).addAction(responsePacket);
        }
    }

    /**
     * Handles reply 194 and builds a table without its header row. columnIndex first holds the
     * result code, then the newline count minus 1, and that value is used as the number of data
     * rows. availableBalance becomes the cell at row widthHint and column availableIndex, so
     * widthHint must be a valid row of the table.
     */
    public boolean parseBalanceResponse(ResponsePacket responsePacket) {
        int parseResultCode = responsePacket.parseResultCode();
        this.state.columnIndex = parseResultCode;
        String readString = responsePacket.readString(true);
        if (readString != null && readString.length() > 0) {
            this.state.columnIndex = ResponsePacket.countChar(readString, 10) - 1;
            this.state.cellValues = responsePacket.parseTable(readString, this.state.columnIndex + 1);
            this.availableIndex = app.getConfigInt(responsePacket.tag, "availableindex", -1);
            // Example: 3 newlines give columnIndex 2. parseTable is asked for 3 rows, and when it
            // returns at least 2, rows 1 and 2 are copied by reference into a new 2-row table.
            if (this.state.cellValues.length >= 2) {
                // Drop the header row
                String[][] strArr = this.state.cellValues;
                TableState tableState = this.state;
                tableState.cellValues = (String[][]) Array.newInstance(String.class, new int[]{this.state.columnIndex, this.state.cellValues[0].length});
                System.arraycopy(strArr, 1, this.state.cellValues, 0, this.state.columnIndex);
            }
            if (this.availableIndex >= 0) {
                this.availableBalance = this.state.cellValues[this.widthHint][this.availableIndex];
            } else {
                this.availableBalance = "";
            }
        }
        return true;
    }

    @Override
    public void onHide() {
        removeAllViews();
        TextView createTextView = createTextView(this.state.keyword);
        this.titleView = createTextView;
        this.headerRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
        Spinner createSpinner = createSpinner("币种类别");
        this.currencySpinner = createSpinner;
        populateCurrencySpinner();
        this.headerRow.addView(this.currencySpinner);
        this.bankRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        Spinner createSpinner2 = createSpinner("转帐银行");
        this.bankSpinner = createSpinner2;
        // The bank list is filtered by the current currencyCode.
        populateBankSpinner(this.currencyCode);
        this.bankRow.addView(this.bankSpinner);
        addView(createTextView);
        addView(this.headerRow);
        addView(this.bankRow);
        if (this.state.colorIndex == 2131 || this.state.colorIndex == 4017) {
            this.balanceRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, orientation 0 is horizontal, and
            // gravity 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT.
            this.balanceRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            this.balanceRow.setOrientation(0);
            this.balanceRow.setGravity(19);
            this.balanceLabel = new TextView(MainConfig.activity);
            this.balanceLabel.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            this.balanceLabel.setTextSize(app.mainFont);
            this.balanceLabel.setText("可取金额:");
            this.balanceLabel.setPadding(this.padding, 0, this.padding * 3, 0);
            this.balanceValue = new TextView(MainConfig.activity);
            this.balanceValue.setTextSize(app.mainFont);
            this.balanceValue.setText(this.availableBalance);
            this.balanceRow.addView(this.balanceLabel);
            this.balanceRow.addView(this.balanceValue);
            addView(this.balanceRow);
        }
        this.amountRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        tztEditText createEditText = createEditText("转帐金额", -1, -2);
        this.amountInput = createEditText;
        // 8194 is TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL, so the keyboard offers digits and
        // a decimal point.
        createEditText.setInputType(8194);
        this.amountRow.addView(this.amountInput);
        // The input exists on every page, but its row is added only where an amount is sent.
        if (this.state.colorIndex != 2133 && this.state.colorIndex != 4021) {
            addView(this.amountRow);
        }
        this.bankPasswordRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
        tztEditText createEditText2 = createEditText("银行密码", -1, -2);
        this.bankPasswordInput = createEditText2;
        // Type 2 is TYPE_CLASS_NUMBER, so the input takes digits only, and
        // PasswordTransformationMethod masks them.
        createEditText2.setInputType(2);
        this.bankPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Text watchers are added only when deviceInfo.maxRows is 2700.
        if (MainConfig.deviceInfo.maxRows == 2700) {
            watchTextChanges(this.bankPasswordInput);
        }
        applyInputFilter(true, this.bankPasswordInput);
        this.bankPasswordRow.addView(this.bankPasswordInput);
        addView(this.bankPasswordRow);
        this.fundPasswordRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
        tztEditText createEditText3 = createEditText("资金密码", -1, -2);
        this.fundPasswordInput = createEditText3;
        createEditText3.setInputType(2);
        this.fundPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (MainConfig.deviceInfo.maxRows == 2700) {
            watchTextChanges(this.fundPasswordInput);
        }
        applyInputFilter(true, this.fundPasswordInput);
        this.fundPasswordRow.addView(this.fundPasswordInput);
        addView(this.fundPasswordRow);
        // Must run after both password rows exist, since it sets their visibility. xOffset is 0
        // here, as set by populateBankSpinner above.
        updateRowVisibility();
        loadFooter();
    }
}
