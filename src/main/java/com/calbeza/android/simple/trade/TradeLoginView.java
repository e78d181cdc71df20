/*
 * Builds and runs a login form for two kinds of account, chosen by state.colorIndex: page 2050
 * fills MainConfig.tradeAccountA and page 4020 fills MainConfig.tradeAccountB. onHide rebuilds the
 * widgets for the current device style. onVisible turns loginStage into a single ResponsePacket
 * and queues it on LinkManager, and encode serialises that packet through a builder chosen by
 * command number. Replies arrive in onDataLoaded or onError, which fill shared static state in
 * MainConfig and the app object: account lists, currency and stockholder arrays, and login flags.
 * onPageSelected then refreshes the spinners or the chosen account from that state. widthHint
 * carries the chosen account position between pickAccount, findAccountIndex and onDataLoaded.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ServerInfo;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.ItemConfig;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

/**
 * 交易登录页面视图，处理普通交易与融资融券账号的登录
 */
public class TradeLoginView extends ContentLayout {
    protected TextView titleHint;
    protected LinearLayout accountRow;
    /**
     * Tap-to-choose account display, used when maxColumns is not 2. pickAccount writes the picked
     * account's name into it, while the maxColumns 2 layout shows accountEdit instead.
     */
    protected TextView accountField;
    protected LinearLayout passwordRow;
    protected TextView tipText;

    private LinearLayout independentRow;
    private LinearLayout buttonRow;
    LinearLayout captchaRow;
    private LinearLayout toggleRow;
    private LinearLayout tabRow;
    private LinearLayout dynamicTopRow;
    private LinearLayout checkRow;
    /**
     * Starts hidden after each rebuild. pickAccount shows it only when the picked account's
     * visible flag is set, and hides it for an empty list or an account without that flag.
     */
    private LinearLayout commPwdRow;
    LinearLayout dynamicRow;
    private LinearLayout spacerRow;
    private LinearLayout bankSpinnerRow;
    private LinearLayout accountTypeRow;

    private Button addAccountButton;
    private Button deleteAccountButton;
    private Button independentButton;
    private ImageView lineImage;
    /**
     * Both spinners are created only on the maxColumns 2 layout, so refreshAccountSpinner and
     * refreshBranchSpinner check them for null before setting an adapter.
     */
    Spinner accountTypeSpinner;
    Spinner branchSpinner;
    private Spinner verifyTypeSpinner;
    private CheckBox dynamicCheck;
    tztEditText accountEdit;
    protected tztEditText passwordEdit;
    tztEditText commPwdField;
    tztEditText captchaEdit;
    private tztEditText dynamicEdit;
    tztEditText dynamicCodeField;
    private Button sendCodeButton;
    protected TextView rememberText;
    protected TextView captchaText;
    /**
     * Remembered account for page 2050, copied from app.lastTradeAccount. It prefills accountField
     * and accountEdit and decides rememberFlag in refreshToggleState.
     */
    private String userCode;
    /**
     * Remembered account for page 4020, copied from app.lastRzrqAccount. The constructor turns a
     * stored "-1" into an empty string.
     */
    private String branchCode;
    protected boolean rememberFlag; // 记住账号标志
    ImageView toggleImage;
    /**
     * onDataLoaded and onError put it back to 0 when a 209 or 25000 exchange ends, so the next
     * onVisible starts over with the account-list request.
     */
    protected int loginStage = 0; // 当前登录请求阶段
    /**
     * Created only when maxRows is 1500. Each tag is a String[] whose index 1 is the account type
     * used to filter recentStocks, and tab 0 is tagged "all".
     */
    protected TextView[] tabButtons;
    /**
     * The accounts of MainConfig.recentStocks that belong to the current tab, rebuilt by
     * onPageSelected(207). When tabRow exists, pickAccount and onDataLoaded index this vector with
     * widthHint.
     */
    protected Vector filteredAccounts = new Vector();
    /**
     * The selected tab, possibly preset from PARAM_TRADE_LOGINTYPE. It indexes tabButtons
     * directly, so it must be a valid tab position.
     */
    protected int tabIndex = 0;
    /**
     * On page 2050 with maxColumns 2, a true value makes the login stage send 104 instead of 100.
     * The 104 reply then takes the same navigation path as a 100 login.
     */
    boolean dynamicEnabled = false;
    /**
     * Display names and codes for accountTypeSpinner, kept at matching positions. onHide seeds one
     * entry, and refreshAccountSpinner replaces both lists from lastLoginRows.
     */
    ArrayList accountNames = new ArrayList();
    ArrayList accountCodes = new ArrayList();
    /**
     * Indexes branchCodes, not branchNames, which has a placeholder at position 0. onPhoneNumber
     * sends the code at this index as extraCode. refreshBranchSpinner moves it to the last credit
     * branch kept when maxRows is 2700 on page 4020.
     */
    int defaultBranchIndex = 0;
    int selectedIndex = 0;
    /**
     * Rows of the first table in the 201 reply. Column 0 is the code and column 1 the display
     * name.
     */
    private String[][] lastLoginRows;
    /**
     * Rows of the second table in the 201 reply, with the same column layout: code in column 0,
     * name in column 1.
     */
    private String[][] branchRows;
    ArrayList branchNames = new ArrayList();
    ArrayList branchCodes = new ArrayList();
    /**
     * phoneNumber and extraCode are the two fields buildCaptchaPacket writes, in that order.
     * extraCode keeps its previous value whenever defaultBranchIndex falls outside branchCodes.
     */
    String extraCode;
    String phoneNumber;
    String bankCode;
    String extraInfo;
    /**
     * Four-digit code generated in onHide and shown in captchaText. Every rebuild draws a new one.
     */
    String captchaCode;
    ArrayList verifyTypes = new ArrayList();
    LinearLayout dynamicPwdRow;

    /**
     * Each listener object is created once per view with this instance. onHide attaches the same
     * objects to the freshly built widgets on every rebuild.
     */
    private View.OnClickListener tabClickListener = new LoginTabClickListener(this);

    /** 记住账号开关点击事件 */
    View.OnClickListener toggleListener = new RememberClickListener(this);

    /** 账号栏点击事件 */
    View.OnClickListener accountClickListener = new LoginAccountClickListener(this);

    /** 登录按钮点击事件 */
    View.OnClickListener loginClickListener = new TradeLoginClickListener(this);

    /** Spinner选择监听 */
    AdapterView.OnItemSelectedListener itemSelectedListener = new SpinnerSelectedListener(this);

    /** 返回按钮点击事件 */
    View.OnClickListener backListener = new BackClickListener(this);

    /** 独立行情按钮点击事件 */
    View.OnClickListener independentListener = new IndependentQuoteClickListener(this);

    /** 添加账号按钮点击事件 */
    View.OnClickListener addListener = new AddAccountClickListener(this);

    /** 删除账号按钮点击事件 */
    View.OnClickListener deleteListener = new DeleteAccountClickListener(this);

    /**
     * TradeLoginView 构造方法，初始化登录视图
     * @param context 上下文
     * @param parent 父View
     * @param layoutId 页面类型
     * @param bounds 边界信息
     */
    public TradeLoginView(Activity context, View parent, int layoutId, Bounds bounds) {
        // super receives layoutId as the page type. It is then copied into state.colorIndex, which
        // every later 2050/4020 branch reads.
        super(context, parent, bounds, layoutId, true);
        state.colorIndex = layoutId;
        userCode = app.lastTradeAccount;
        branchCode = app.lastRzrqAccount;

        // A stored "-1" means no remembered credit account. Making it empty lets the emptiness
        // checks in refreshToggleState and onHide treat it as absent.
        if (branchCode.equals("-1")) {
            branchCode = "";
        }

        // This value depends only on the device style. refreshToggleState, called at the end of
        // the constructor, always assigns rememberFlag again from whether a remembered account
        // exists.
        if (MainConfig.deviceInfo.maxRows != 2700 && MainConfig.deviceInfo.maxRows != 1501) {
            rememberFlag = true;
        } else {
            rememberFlag = false;
        }

        // With maxRows 1500 the starting tab can come from the PARAM_TRADE_LOGINTYPE parameter.
        // Integer.parseInt throws on a non-numeric value, and the parsed number indexes tabButtons
        // later.
        if (MainConfig.deviceInfo.maxRows == 1500) {
            String loginType = AppUtil.getParamValue("PARAM_TRADE_LOGINTYPE", false);
            if (!AppUtil.isNullOrEmpty(loginType)) {
                tabIndex = Integer.parseInt(loginType);
            }
        }

        // maxRows 2700 turns on a custom style and stores in AppUtil.loadCounter the result code
        // handed to notifyState later: 1609 if either account kind is already logged in, else
        // 1000. onPageSizeChanged with width 20, a failed 25000 request and the 25000 reply all
        // consume it.
        if (MainConfig.deviceInfo.maxRows == 2700) {
            state.customStyle = true;

            if (MainConfig.isTradeLoggedIn || MainConfig.isCreditLoggedIn) {
                AppUtil.loadCounter = 1609;
            } else {
                AppUtil.loadCounter = 1000;
            }
        }

        if (MainConfig.deviceInfo.maxRows == 2700) {
            setBackgroundDrawable(getResources().getDrawable(AppUtil.getDrawableId(getContext(), "tzt_tradeloginbgimg")));
        }

        // rememberFlag must be settled here because onHide later chooses the toggle image from it.
        refreshToggleState();
        onFinish();
    }

    /**
     * 设置验证类型 Spinner 的选项
     */
    private void setupVerifyTypeSpinner() {
        // Private and called only from onHide, after verifyTypeSpinner has been created for
        // maxRows 2700. The two entries are the positions VerifyTypeSelectedListener receives: 0
        // and 1.
        verifyTypes = new ArrayList();
        verifyTypes.add("验证码");
        verifyTypes.add("动态口令");
        ArrayAdapter adapter = new ArrayAdapter<>(MainConfig.activity, R.layout.tzt_spinneradapteritem, verifyTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        verifyTypeSpinner.setAdapter(adapter);
        verifyTypeSpinner.setOnItemSelectedListener(new VerifyTypeSelectedListener(this));
    }

    /**
     * 根据已保存的账号决定是否记住账号
     */
    private void refreshToggleState() {
        // Each branch copies the saved flag and then overwrites it, so the result depends only on
        // whether this page's remembered account is non-empty. For example, with branchCode "" on
        // page 4020 it becomes false even when app.saveRzrqAccount is true.
        if (state.colorIndex == 4020) {
            rememberFlag = app.saveRzrqAccount;

            if (branchCode == null || branchCode.length() <= 0) {
                rememberFlag = false;
            } else {
                rememberFlag = true;
            }
        } else {
            rememberFlag = app.saveTradeAccount;

            if (userCode == null || userCode.length() <= 0) {
                rememberFlag = false;
            } else {
                rememberFlag = true;
            }
        }
    }

    /**
     * 根据索引从账号列表中挑选交易账号配置，并显示/隐藏通讯密码行
     *
     * @param accountList 账号列表
     * @param defaultAccount 当前账号配置
     * @param defaultName 已保存的账号
     * @param index 选中索引
     * @return 选中的账号配置，无账号时返回空配置
     */
    private ItemConfig pickAccount(Vector accountList, ItemConfig defaultAccount, String defaultName, int index) {
        ItemConfig account;

        // Callers always get a non-null account. A non-empty list yields the entry at widthHint,
        // while an empty one yields a blank ItemConfig and hides the communication-password row.
        if (!AppUtil.isEmpty(accountList)) {
            // An index past the end is first set to the size and then mapped to 0 below. With 3
            // accounts, an index of 5 selects the first one, and an index of 2 stays 2.
            if (index >= accountList.size()) {
                index = accountList.size();
            }

            // widthHint keeps the chosen position. onDataLoaded reads the same list at this index
            // when it saves the remembered account, so it must stay within that vector.
            widthHint = index >= accountList.size() ? 0 : index;
            account = (ItemConfig) accountList.elementAt(widthHint);

            if (account.visible) {
                commPwdRow.setVisibility(View.VISIBLE);
            } else {
                commPwdRow.setVisibility(View.GONE);
            }
        } else {
            widthHint = 0;
            account = new ItemConfig();
            commPwdRow.setVisibility(View.GONE);
        }

        String accountName = account.name;

        // A blank name leaves accountField as it was, showing the remembered account or the hint.
        if (!AppUtil.isNullOrEmpty(accountName)) {
            accountField.setText(accountName);
        }

        return account;
    }

    /**
     * 构建 207 请求包
     *
     * @param packet 请求包
     * @return 字节数组请求包
     */
    private byte[] buildQueryPacket(ResponsePacket packet) {
        // Every builder follows the same pattern. writeFields writes the packet's own fields
        // first, then fixed command-specific strings are appended in order. If an exception occurs
        // it is logged, and the bytes written so far are still returned.
        ByteWriter buffer = ByteWriter.createBuffer();

        try {
            packet.writeFields(buffer);
            ByteWriter.writeString(buffer, "0");
            ByteWriter.writeString(buffer, "100");
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        return buffer.toByteArray();
    }

    /**
     * 构建 201 请求包
     *
     * @param packet 请求包
     * @return 字节数组请求包
     */
    private byte[] buildAccountPacket(ResponsePacket packet) {
        ByteWriter buffer = ByteWriter.createBuffer();

        try {
            packet.writeFields(buffer);
            // 201 adds the tztcellindex system setting ahead of the same "0" and "100" pair that
            // 207 sends.
            ByteWriter.writeString(buffer, MainConfig.getSystemSetting().getValue("tztcellindex"));
            ByteWriter.writeString(buffer, "0");
            ByteWriter.writeString(buffer, "100");
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        return buffer.toByteArray();
    }

    /**
     * 构建 25006 请求包：发送手机号码与营业部代码
     *
     * @param packet 请求包
     * @return 字节数组请求包
     */
    private byte[] buildCaptchaPacket(ResponsePacket packet) {
        // phoneNumber and extraCode come from onPhoneNumber, which arms stage 25006 only after the
        // number passes its check. Here an exception is dropped without logging, and the partial
        // buffer is returned.
        ByteWriter buffer = ByteWriter.createBuffer();

        try {
            packet.writeFields(buffer);
            ByteWriter.writeString(buffer, phoneNumber);
            ByteWriter.writeString(buffer, extraCode);
        } catch (Exception ignored) {
        }

        return buffer.toByteArray();
    }

    /**
     * 构建 25000 请求包：写入当前登录账号信息
     *
     * @param packet 请求包
     * @return 字节数组请求包
     */
    private byte[] buildPasswordPacket(ResponsePacket packet) {
        ByteWriter buffer = ByteWriter.createBuffer();

        try {
            packet.writeFields(buffer);

            // Only pages 2050 and 4020 add account fields, so any other colorIndex sends just the
            // packet's own fields. The order here is name, value, label, while the login builders
            // start with label.
            switch (state.colorIndex) {
                case 2050:
                    ByteWriter.writeString(buffer, MainConfig.tradeAccountA.name);
                    ByteWriter.writeString(buffer, MainConfig.tradeAccountA.value);
                    ByteWriter.writeString(buffer, MainConfig.tradeAccountA.label);
                    break;

                case 4020:
                    ByteWriter.writeString(buffer, MainConfig.tradeAccountB.name);
                    ByteWriter.writeString(buffer, MainConfig.tradeAccountB.value);
                    ByteWriter.writeString(buffer, MainConfig.tradeAccountB.label);
                    break;
            }
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        return buffer.toByteArray();
    }

    /**
     * 构建 104 请求包：融资融券账号登录
     *
     * @param packet 请求包
     * @return 字节数组请求包
     */
    private byte[] buildDynamicPacket(ResponsePacket packet) {
        // encode sends every 104 here, whether it comes from page 4020 or from page 2050 with
        // dynamicEnabled. The fields are label, name, value, password, the constant "1", then
        // app's phone information.
        ByteWriter buffer = ByteWriter.createBuffer();

        try {
            packet.writeFields(buffer);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountB.label);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountB.name);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountB.value);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountB.password);
            ByteWriter.writeString(buffer, "1");
            ByteWriter.writeString(buffer, app.getPhoneInfo());
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        return buffer.toByteArray();
    }

    /**
     * 构建普通账号登录请求包
     *
     * @param packet 请求包
     * @return 字节数组请求包
     */
    private byte[] buildLoginPacket(ResponsePacket packet) {
        // Builds both 209 and every command without its own case in encode, which includes the 100
        // login. The string sent after commPassword holds optional CRLF-prefixed key lines
        // followed by the phone information.
        ByteWriter buffer = ByteWriter.createBuffer();
        String reconnectFlag = "";
        int dtklUserReconnect = 0;

        try {
            packet.writeFields(buffer);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountA.label);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountA.name);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountA.value);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountA.password);
            ByteWriter.writeString(buffer, "100");
            ByteWriter.writeString(buffer, MainConfig.tradeAccountA.commPassword);

            // maxRows 1600 reports the hidden flag as DtklUserReconnect and leaves Direction at 0;
            // other styles carry it in Direction. For example, with another style and hidden true
            // the key lines are "\r\nDirection=1\r\nDtPassword=" + extra + "\r\n". With hidden
            // false and a non-visible account, no key lines are added.
            int direction = 0;

            if (MainConfig.deviceInfo.maxRows == 1600) {
                dtklUserReconnect = hidden ? 1 : 0;
                reconnectFlag = reconnectFlag + "\r\nDtklUserReconnect=" + dtklUserReconnect;
            } else {
                direction = hidden ? 1 : 0;
            }

            // Direction is written when the account's visible flag is set, which is the same flag
            // that shows the communication-password row, or when hidden is true.
            if (MainConfig.tradeAccountA.visible || hidden) {
                reconnectFlag = reconnectFlag + "\r\nDirection=" + direction;
            }

            if (hidden) {
                reconnectFlag = reconnectFlag + "\r\nDtPassword=" + MainConfig.tradeAccountA.extra + "\r\n";
            }

            // The key lines and phone information form one field ending in CRLF. Three empty
            // fields follow, and the phone information is sent again as the last field.
            ByteWriter.writeString(buffer, reconnectFlag + app.getPhoneInfo() + "\r\n");
            ByteWriter.writeString(buffer, "");
            ByteWriter.writeString(buffer, "");
            ByteWriter.writeString(buffer, "");
            ByteWriter.writeString(buffer, app.getPhoneInfo());
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        return buffer.toByteArray();
    }

    /**
     * 解析交易账号列表
     *
     * @param packet 协议响应包
     * @return 始终返回 true
     */
    private boolean parseAccountInfo(ResponsePacket packet) {
        // The 207 reply's body replaces MainConfig.recentStocks, the list that pickAccount and
        // onPageSelected(207) read. A missing body empties that list in place and also sets
        // tradeAccountA to null, so code that reads tradeAccountA afterwards sees null.
        String body = packet.readString(true);

        if (body == null) {
            MainConfig.recentStocks.removeAllElements();
            MainConfig.tradeAccountA = null;
        } else {
            MainConfig.recentStocks = packet.parseLines(body);
        }

        return true;
    }

    /**
     * 解析账号类型列表与营业部列表，填充 lastLoginRows 和 branchRows
     *
     * @param packet 协议响应包
     * @return 始终返回 true
     */
    private boolean parseSubAccounts(ResponsePacket packet) {
        // Each table's row count is the number of carriage-return characters (code 13) in its
        // body. For example, a body with two CR-terminated lines gives two rows. The branch table
        // is read only when the account-type table is present, and one more field is consumed
        // after it.
        String body = packet.readString(true);

        if (body != null) {
            lastLoginRows = packet.parseTable(body, ResponsePacket.countChar(body, 13));
            body = packet.readString(true);

            if (body != null) {
                branchRows = packet.parseTable(body, ResponsePacket.countChar(body, 13));
                packet.readString(false);
            }
        }

        return true;
    }

    /**
     * 解析 25000 响应，获取服务器信息
     *
     * @param packet 协议响应包
     * @return 始终返回 true
     */
    private boolean parseAccountProfile(ResponsePacket packet) {
        // A missing body leaves app.serverInfo unchanged.
        String body = packet.readString(true);

        if (body != null) {
            app.serverInfo = new ServerInfo(body);
        }

        return true;
    }

    /**
     * 解析融资融券登录（104）返回的币种与股东账号列表
     *
     * @param packet 协议响应包
     * @return 始终返回 true
     */
    private boolean parseAccountList(ResponsePacket packet) {
        Vector currencyLines = new Vector();
        ItemConfig currencyEntry;

        // A negative sequenceId skips two fields and leaves every rzrq array untouched. Otherwise
        // the reads below follow the reply's field order, so removing or reordering any readString
        // shifts every later field.
        if (packet.sequenceId >= 0) {
            // The first field is consumed unused before the currency list.
            packet.readString(false);
            String accountBody = packet.readString(true);

            if (accountBody != null) {
                currencyLines = packet.parseRecords(accountBody);
                app.rzrqCurrencyCodes = new String[currencyLines.size()];
                app.rzrqCurrencyNames = new String[currencyLines.size()];

                // For each currency record, the name becomes the code and the value becomes the
                // display name, at the same index.
                for (int i = 0; i < currencyLines.size(); i++) {
                    currencyEntry = (ItemConfig) currencyLines.elementAt(i);
                    app.rzrqCurrencyNames[i] = currencyEntry.value;
                    app.rzrqCurrencyCodes[i] = currencyEntry.name;
                }

                // rzrqNoCurrency ends true only when exactly one currency comes back and its code
                // is blank. When there is no currency body, the flag keeps the true value
                // onDataLoaded set, and the arrays hold a single entry with code "0".
                if (app.rzrqCurrencyCodes.length == 1) {
                    if (app.rzrqCurrencyCodes[0].equals("")) {
                        app.rzrqNoCurrency = true;
                    } else {
                        app.rzrqNoCurrency = false;
                    }
                } else {
                    app.rzrqNoCurrency = false;
                }
            } else {
                app.rzrqCurrencyNames = new String[]{"人民币"};
                app.rzrqCurrencyCodes = new String[]{"0"};
            }

            // Two more fields are skipped before the stockholder account table.
            packet.readString(true);
            packet.readString(false);
            String accountProfile = packet.readString(true);

            if (accountProfile != null) {
                currencyLines = packet.parseLines(accountProfile);
                app.rzrqStockAccounts = currencyLines;
                app.rzrqAccountTypes = new String[currencyLines.size() - 1];
                app.rzrqAccountNumbers = new String[currencyLines.size() - 1];
                int count = 0;

                for (int i = 1; i < currencyLines.size(); i++) {
                    currencyEntry = (ItemConfig) currencyLines.elementAt(i);

                    if (currencyEntry.label.equals(app.rzrqCurrencyCodes[0])) {
                        ++count;
                    }

                    app.rzrqAccountTypes[i - 1] = currencyEntry.value;
                    app.rzrqAccountNumbers[i - 1] = currencyEntry.name;
                }

                String[][] accountList = packet.parseTable(accountProfile, currencyLines.size());
                // The password flag for each account in the first currency is that row's column
                // passwordidentifyindex when the reply's tag configures it (the default here is
                // -1). Otherwise it is "235", or "1" when maxRows is 2300 or the account label is
                // "22016".
                int passwordFlagIndex = app.getConfigInt(packet.tag, "passwordidentifyindex", -1);
                app.rzrqCurrencyAccountTypes = new String[count];
                app.rzrqCurrencyAccountNumbers = new String[count];
                app.rzrqPasswordFlags = new String[count];
                count = 0;

                for (int i = 1; i < currencyLines.size(); i++) {
                    if (((ItemConfig) currencyLines.elementAt(i)).label.equals(app.rzrqCurrencyCodes[0])) {
                        app.rzrqCurrencyAccountTypes[count] = ((ItemConfig) currencyLines.elementAt(i)).value;
                        app.rzrqCurrencyAccountNumbers[count] = ((ItemConfig) currencyLines.elementAt(i)).name;
                        app.rzrqPasswordFlags[count++] = passwordFlagIndex > -1 ? accountList[i][passwordFlagIndex] : MainConfig.deviceInfo.maxRows != 2300 && !MainConfig.tradeAccountB.label.equals("22016") ? "235" : "1";
                    }
                }

                // The next two fields are the login message and the main account. A blank value
                // leaves the earlier app value, and a main account that is still empty falls back
                // to the credit account's name.
                String linkAddress = packet.readString(true);

                if (!AppUtil.isNullOrEmpty(linkAddress)) {
                    app.loginMessage = linkAddress;
                }

                accountProfile = packet.readString(true);

                if (!AppUtil.isNullOrEmpty(accountProfile)) {
                    app.mainAccount = accountProfile;
                }

                if (AppUtil.isNullOrEmpty(app.mainAccount)) {
                    app.mainAccount = MainConfig.tradeAccountB.name;
                }

                String userCodeValue;

                // When the reply's tag has a usercode entry, a third account, tradeAccountC, is
                // created with that value as its name, the fixed value "zjaccount" and the credit
                // account's label. onDataLoaded then fills its id fields from the same tag.
                if (packet.tag.indexOf("usercode") >= 0) {
                    userCodeValue = MainConfig.findConfigLine(packet.tag, "usercode", true);
                    MainConfig.tradeAccountC = new ItemConfig();
                    MainConfig.tradeAccountC.name = userCodeValue;
                    MainConfig.tradeAccountC.value = "zjaccount";
                    MainConfig.tradeAccountC.label = MainConfig.tradeAccountB.label;
                }

                return true;
            }
        } else {
            packet.skipField();
            packet.skipField();
        }

        return true;
    }

    /**
     * 解析普通交易登录（100）返回的币种与股东账号列表
     *
     * @param packet 协议响应包
     * @return 始终返回 true
     */
    private boolean parseAccountListAlt(ResponsePacket packet) {
        // Reads the 100 reply with the same layout as parseAccountList, and stores results in the
        // non-rzrq app arrays. Differences: no field is skipped before or between the two lists,
        // passwordidentifyindex defaults to 5 and is checked against the row length, and an empty
        // filtered list still leaves one "235" flag.
        String accountLines;
        Vector accountRecords = new Vector();
        ItemConfig accountEntry;

        if (packet.sequenceId >= 0) {
            accountLines = packet.readString(true);

            if (accountLines != null) {
                accountRecords = packet.parseRecords(accountLines);
                app.currencyCodes = new String[accountRecords.size()];
                app.currencyNames = new String[accountRecords.size()];

                for (int i = 0; i < accountRecords.size(); i++) {
                    accountEntry = (ItemConfig) accountRecords.elementAt(i);
                    app.currencyNames[i] = accountEntry.value;
                    app.currencyCodes[i] = accountEntry.name;
                }

                if (app.currencyCodes.length == 1) {
                    if (app.currencyCodes[0].equals("")) {
                        app.noCurrency = true;
                    } else {
                        app.noCurrency = false;
                    }
                } else {
                    app.noCurrency = false;
                }
            } else {
                app.currencyNames = new String[]{"人民币"};
                app.currencyCodes = new String[]{"0"};
            }

            accountLines = packet.readString(true);

            if (accountLines != null) {
                accountRecords = packet.parseLines(accountLines);
                app.stockAccounts = accountRecords;
                app.accountTypes = new String[accountRecords.size() - 1];
                app.accountNumbers = new String[accountRecords.size() - 1];
                int count = 0;

                for (int i = 1; i < accountRecords.size(); i++) {
                    accountEntry = (ItemConfig) accountRecords.elementAt(i);

                    if (accountEntry.label.equals(app.currencyCodes[0])) {
                        ++count;
                    }

                    app.accountTypes[i - 1] = accountEntry.value;
                    app.accountNumbers[i - 1] = accountEntry.name;
                }

                String[][] accountTable = packet.parseTable(accountLines, accountRecords.size());
                int passwordFlagIndex = app.getConfigInt(packet.tag, "passwordidentifyindex", 5);
                app.currencyAccountTypes = new String[count];
                app.currencyAccountNumbers = new String[count];
                app.passwordFlags = new String[count];
                count = 0;

                for (int i = 1; i < accountRecords.size(); i++) {
                    if (((ItemConfig) accountRecords.elementAt(i)).label.equals(app.currencyCodes[0])) {
                        app.currencyAccountTypes[count] = ((ItemConfig) accountRecords.elementAt(i)).value;
                        app.currencyAccountNumbers[count] = ((ItemConfig) accountRecords.elementAt(i)).name;
                        app.passwordFlags[count++] = passwordFlagIndex > -1 && passwordFlagIndex < accountTable[i].length ? accountTable[i][passwordFlagIndex] : MainConfig.deviceInfo.maxRows != 2300 && !MainConfig.tradeAccountA.label.equals("22016") ? "235" : "1";
                    }
                }

                // With no account in the first currency, the filtered type and number arrays stay
                // empty but passwordFlags holds one entry, so their lengths differ.
                if (count == 0) {
                    app.passwordFlags = new String[]{"235"};
                }

                accountLines = packet.readString(true);

                if (!AppUtil.isNullOrEmpty(accountLines)) {
                    app.loginMessage = accountLines;
                }

                String linkAddress = packet.readString(true);

                if (!AppUtil.isNullOrEmpty(linkAddress)) {
                    app.mainAccount = linkAddress;
                }

                if (AppUtil.isNullOrEmpty(app.mainAccount)) {
                    app.mainAccount = MainConfig.tradeAccountA.name;
                }

                return true;
            }
        } else {
            packet.skipField();
            packet.skipField();
        }

        return true;
    }

    /**
     * 刷新账号类型 Spinner 的选项列表
     */
    protected void refreshAccountSpinner() {
        // New lists are built rather than cleared, so the adapter set below holds them. The onHide
        // seed entry "资金账号"/"ZJACCOUNT" is dropped, and with no 201 table both lists end empty.
        accountNames = new ArrayList();
        accountCodes = new ArrayList();

        if (lastLoginRows != null) {
            for (int i = 0; i < lastLoginRows.length; i++) {
                accountNames.add(lastLoginRows[i][1]);
                accountCodes.add(lastLoginRows[i][0]);
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(MainConfig.activity, R.layout.tzt_spinneradapteritem, accountNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (accountTypeSpinner != null) accountTypeSpinner.setAdapter(adapter);
    }

    /**
     * 以页面标题触发登录提示
     */
    public void login() {
        // Called from onFinish only when supportsFeatureP is set, after the title has been chosen.
        showNotice(state.title, "", "");
    }

    /**
     * 刷新营业部 Spinner 的选项列表
     */
    protected void refreshBranchSpinner() {
        // branchNames begins with a placeholder that branchCodes lacks, so spinner position p maps
        // to branchCodes[p - 1]. For two branches A and B, the names are placeholder, A, B and the
        // codes are codeA, codeB.
        branchNames = new ArrayList();
        branchCodes = new ArrayList();
        branchNames.add("选择营业部列表");

        if (branchRows != null) {
            for (int i = 0; i < branchRows.length; i++) {
                // On maxRows 2700 the rows are split by whether the name contains 融资融券. Page 2050
                // keeps the other rows while trade is not logged in, and page 4020 keeps the
                // matching rows while credit is not logged in. A page whose account kind is
                // already logged in gets only the placeholder. Other styles keep every row.
                if (MainConfig.deviceInfo.maxRows == 2700) {
                    if (!MainConfig.isTradeLoggedIn && state.colorIndex == 2050 && branchRows[i][1].toLowerCase().indexOf("融资融券") < 0) {
                        branchNames.add(branchRows[i][1]);
                        branchCodes.add(branchRows[i][0]);
                    } else if (!MainConfig.isCreditLoggedIn && state.colorIndex == 4020 && branchRows[i][1].toLowerCase().indexOf("融资融券") >= 0) {
                        branchNames.add(branchRows[i][1]);
                        branchCodes.add(branchRows[i][0]);
                        defaultBranchIndex = branchCodes.size() - 1;
                    }
                } else {
                    branchNames.add(branchRows[i][1]);
                    branchCodes.add(branchRows[i][0]);
                }
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(MainConfig.activity, R.layout.tzt_spinneradapteritem, branchNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (branchSpinner != null) branchSpinner.setAdapter(adapter);
    }

    /**
     * 页面事件回调：选择账号、重新加载等
     */
    @Override
    public void onPageSizeChanged(int width, int height) {
        // width and height act as event codes here, not sizes: width 1936 carries an account index
        // in height, width 20 restarts the flow, and width 1939 with height 23 is forwarded to the
        // host. The config is saved first whenever trade login is already done.
        if (MainConfig.isTradeLoggedIn) {
            app.saveConfig();
        }

        if (width == 1936) {
            applySelectedAccount(height);
        } else if (width == 20) {
            // Resetting loginStage makes the next onVisible fetch the account list again.
            // notifyState then passes on the result code consumed from loadCounter.
            loginStage = 0;
            notifyState(MainConfig.consumeResultCode(AppUtil.loadCounter), false);
        } else if (height == 23 && width == 1939 && MainConfig.deviceInfo.maxRows == 2700 && !MainConfig.isLoggedIn) {
            ViewGroupBase parentGroup = app.toViewGroup(hostView);

            if (parentGroup != null) {
                parentGroup.handleKeyCommand(width, height);
            }
        }
    }

    /**
     * 处理输入的手机号码，校验通过后发起 25006 请求
     *
     * @param type 请求类型
     * @param number 用户输入的手机号码
     */
    public void onPhoneNumber(int type, String number) {
        // Only type 1929 is handled. The number is stored before the check, so an invalid entry
        // still replaces phoneNumber. A valid number is non-empty, numeric and exactly 11
        // characters; a 10-digit entry shows the error message.
        if (type == 1929) {
            phoneNumber = number;

            if (!AppUtil.isNullOrEmpty(number) && AppUtil.isNumeric(number) && number.length() == 11) {
                if (state.colorIndex == 2050) {
                    // Both pages take the same code. extraCode changes only when
                    // defaultBranchIndex lies inside branchCodes.
                    if (defaultBranchIndex >= 0 && branchCodes != null && branchCodes.size() > 0 && defaultBranchIndex < branchCodes.size()) {
                        extraCode = (String) branchCodes.get(defaultBranchIndex);
                    }
                } else if (defaultBranchIndex >= 0 && branchCodes != null && branchCodes.size() > 0 && defaultBranchIndex < branchCodes.size()) {
                    extraCode = (String) branchCodes.get(defaultBranchIndex);
                }

                // Arming stage 25006 and calling onVisible(false) queues the phone request; the
                // packet's ready flag follows that false argument.
                loginStage = 25006;
                onVisible(false);
            } else {
                showMessage(1941, "", "手机号码不正确且不能为空", 3);
            }
        }
    }

    /**
     * 请求结果回调，处理出错情况
     */
    @Override
    public void onError(String message, int type, ResponsePacket packet) {
        // onVisible sets loading before queueing, so a failure that arrives while it is still set
        // stops the progress display through onPageAction. Only replies with a negative result are
        // handled further.
        if (loading) {
            onPageAction(false, true, 100);
        }

        if (packet.result < 0) {
            // A failed 25000 profile query shows no message. The flow resets and moves on in the
            // same way as a successful 25000 reply in onDataLoaded.
            if (packet.command == 25000) {
                loginStage = 0;
                notifyState(MainConfig.consumeResultCode(AppUtil.loadCounter), false);
            } else {
                showMessage(state.colorIndex, "", message, 3);
                // Without supportsFeatureP, a popup is also shown unless the host's loading view
                // is already visible.
                if (!MainConfig.deviceInfo.supportsFeatureP && !app.isLoadingVisible(hostView)) {
                    app.showPopupView(state.colorIndex, null, null, app.toViewGroup(this.hostView));
                }
            }
        }
    }

    /**
     * 在账号列表中查找与指定账号前缀匹配的索引
     *
     * @param account 待匹配的账号
     * @param accountList 账号列表
     */
    protected void findAccountIndex(String account, Vector accountList) {
        // The first entry whose name is a prefix of account wins. For account "1234567" and names
        // "12", "1234", index 0 is chosen. When nothing matches, widthHint keeps its earlier
        // value.
        for (int i = 0; i < accountList.size(); ++i) {
            if (account.startsWith(((ItemConfig) accountList.elementAt(i)).name)) {
                widthHint = i;
                break;
            }
        }

    }

    /**
     * 返回键处理：执行返回操作
     *
     * @param code 按键码
     */
    @Override
    public boolean onKeyBack(int code) {
        // Key code 4 is Android's KEYCODE_BACK. Every code is reported as handled, including codes
        // that do nothing.
        switch (code) {
            case 4:
                goBack();
                break;
        }

        return true;
    }

    /**
     * 根据命令码构建对应的请求字节流
     *
     * @param packet 请求包
     * @return 构建的请求字节数组
     */
    @Override
    public byte[] encode(ResponsePacket packet) {
        byte[] requestData;

        // Command 100 has no case of its own and falls to the default, so buildLoginPacket builds
        // it as it does 209.
        switch (packet.command) {
            case 104:
                requestData = buildDynamicPacket(packet);
                break;
            case 201:
                requestData = buildAccountPacket(packet);
                break;
            case 207:
                requestData = buildQueryPacket(packet);
                break;
            case 209:
                requestData = buildLoginPacket(packet);
                break;
            case 25000:
                requestData = buildPasswordPacket(packet);
                break;
            case 25006:
                requestData = buildCaptchaPacket(packet);
                break;
            default:
                requestData = buildLoginPacket(packet);
                break;
        }

        return requestData;
    }

    /**
     * 解析返回的数据
     *
     * @param packet 响应包
     */
    @Override
    public synchronized void onDataLoaded(ResponsePacket packet) {
        // loading is cleared first; onError reads it to decide whether to stop the progress
        // display.
        loading = false;

        // Case 100 and case 25000 return before the shared tail. Cases 104, 201, 207 and 209 go on
        // to setItem, doWork and refreshView.
        switch (packet.command) {
            case 100:
                // Remembering stores the chosen account's name in app.lastTradeAccount, and
                // forgetting stores an empty string. Either way the config is saved at once.
                if (rememberFlag) {
                    ItemConfig mainConfig;

                    if (MainConfig.deviceInfo.maxColumns == 2) {
                        mainConfig = new ItemConfig();
                    } else {
                        // On non-style-2 layouts the remembered account is the list entry that
                        // pickAccount stored in widthHint. Style 2 uses the typed account name
                        // instead.
                        // The credit-linked form (4058) picks from no list: its account is account A.
                        mainConfig = tabRow != null ? (widthHint < filteredAccounts.size() ? (ItemConfig) filteredAccounts.elementAt(widthHint) : MainConfig.tradeAccountA) : (widthHint < MainConfig.recentStocks.size() ? (ItemConfig) MainConfig.recentStocks.elementAt(widthHint) : MainConfig.tradeAccountA);
                    }

                    if (MainConfig.deviceInfo.maxColumns == 2) {
                        mainConfig.name = MainConfig.tradeAccountA.name;
                    }

                    app.saveTradeAccount = rememberFlag;
                    app.lastTradeAccount = mainConfig.name;
                    app.saveConfig();
                } else {
                    app.saveTradeAccount = rememberFlag;
                    app.lastTradeAccount = "";
                    app.saveConfig();
                }

                // isTradeLoggedIn is set before parsing, and noCurrency starts true so that only a
                // parsed currency list can clear it.
                MainConfig.isTradeLoggedIn = true;
                app.noCurrency = true;
                parseAccountListAlt(packet);

                if (!MainConfig.deviceInfo.supportsFeatureP) {
                    app.saveConfig();
                    app.hideSoftInputs();
                }

                // resolveLoginType also copies tag fields and sets isLoggedIn on maxRows 2700;
                // that style then chains into the 25000 profile query, whose reply notifies with
                // loadCounter. Other styles notify at once with 4000 (maxRows 1500) or 2101.
                int nextPage = resolveLoginType(packet);

                if (MainConfig.deviceInfo.maxRows == 2700) {
                    loginStage = 25000;
                    onVisible(false);
                    return;
                }

                notifyState(MainConfig.consumeResultCode(nextPage), false);
                return;
            case 104:
                // The credit account is remembered by name in app.lastRzrqAccount, which the
                // constructor reads back into branchCode.
                if (rememberFlag) {
                    ItemConfig mainConfig = new ItemConfig();
                    mainConfig.name = MainConfig.tradeAccountB.name;
                    app.lastRzrqAccount = mainConfig.name;
                    app.saveRzrqAccount = rememberFlag;
                    app.saveConfig();
                } else {
                    app.lastRzrqAccount = "";
                    app.saveRzrqAccount = rememberFlag;
                    app.saveConfig();
                }

                MainConfig.isCreditLoggedIn = true;
                app.rzrqNoCurrency = true;
                parseAccountList(packet);
                // The account fields the credit pages send (fund account, customer, office from the reply's tag) and the credit account's bank lists for its transfers.
                for (ItemConfig item : new ItemConfig[]{MainConfig.tradeAccountB, MainConfig.tradeAccountC}) {
                    if (item != null) {
                        // All five account fields get the same value: the tag's fundaccount entry,
                        // or the account's name when it is missing. tradeAccountC is skipped while
                        // it is null.
                        item.accountId = item.account = item.accountNo = item.accountCode = item.fundAccount = app.getConfigString(packet.tag, "fundaccount", item.name);
                        item.userId = item.customerNo = app.getConfigString(packet.tag, "usercode", item.name);
                        item.branchCode = item.branchNo = app.getConfigString(packet.tag, "khbranch", item.label);
                    }
                }
                // These assignments share the rzrq arrays rather than copying them, so a later
                // change to an element is seen through both names.
                app.altCurrencyCodes = app.rzrqCurrencyCodes;
                app.currencyNamesE = app.rzrqCurrencyNames;
                app.bankNamesE = app.rzrqCurrencyAccountNumbers;
                app.bankCodesE = app.rzrqCurrencyAccountTypes;
                app.flagsE = app.rzrqPasswordFlags;

                // A 104 sent from page 2050 with dynamicEnabled on maxColumns 2 follows the 100
                // login's navigation. Any other 104 reply notifies with 2101.
                if (state.colorIndex == 2050 && dynamicEnabled && MainConfig.deviceInfo.maxColumns == 2) {
                    int rzrqNextPage = resolveLoginType(packet);
                    if (MainConfig.deviceInfo.maxRows == 2700) {
                        loginStage = 25000;
                        onVisible(false);
                    } else {
                        notifyState(MainConfig.consumeResultCode(rzrqNextPage), false);
                    }
                } else {
                    notifyState(MainConfig.consumeResultCode(2101), false);
                }
                break;
            case 201:
                parseSubAccounts(packet);
                break;
            case 207:
                parseAccountInfo(packet);
                break;
            case 209:
                // The 209 reply body is shown as pending text, and the stage returns to 0.
                setPendingText(packet.body, 0);
                loginStage = 0;
                break;
            case 25000:
                // On the path from a 100 or 104 reply, resolveLoginType has already set
                // loadCounter to 1609, so that is the code passed on after the profile is stored.
                parseAccountProfile(packet);
                loginStage = 0;
                notifyState(MainConfig.consumeResultCode(AppUtil.loadCounter), false);
                return;
        }

        setItem(packet);

        // An exception from doWork is logged, and refreshView still runs.
        try {
            doWork();
        } catch (Exception e) {
            LogUtil.logInfo("", "initData Error");
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        refreshView();
    }

    /**
     * 为输入框添加文本变化监听
     *
     * @param editText 需要监听的输入控件
     */
    @Override
    public void watchTextChanges(tztEditText editText) {
        // The login watcher is added before the base class's own handling. onHide calls this only
        // for the two password fields, and only on maxRows 2700.
        editText.addTextChangedListener(new LoginTextWatcher(this, editText));
        super.watchTextChanges(editText);
    }

    /**
     * 刷新页面并重新发起请求
     */
    @Override
    public void onRefresh(boolean visible) {
        // After the base refresh, onVisible queues the request for the current loginStage.
        super.onRefresh(visible);
        onVisible(visible);
    }

    /**
     * 设置页面标题并触发登录提示
     */
    @Override
    public void onFinish() {
        // Without supportsFeatureP nothing changes. Besides the constructor, onVisible calls this
        // on every stage-0 rebuild.
        if (MainConfig.deviceInfo.supportsFeatureP) {
            if (state.colorIndex == 4020) {
                state.title = "融资融券登陆";
            } else {
                state.title = "交易登陆";
            }

            login();
        }
    }

    /**
     * 请求完成后根据命令码更新界面
     */
    @Override
    public void onPageSelected(int type) {
        switch (type) {
            case 207:
                // Filtering runs only when there are at least two tabs. Tab 0 keeps accounts whose
                // lowercased value matches no other tab's type, and every other tab keeps accounts
                // whose value equals its own type. For example, with tabs all and rzrqzjaccount,
                // an account valued "RZRQZJACCOUNT" lands only under tab 1, and one valued "stock"
                // only under tab 0.
                if (tabButtons != null && tabButtons.length > 1) {
                    String[] tabInfo = (String[]) tabButtons[tabIndex].getTag();
                    filteredAccounts = new Vector();

                    for (int i = 0; i < MainConfig.recentStocks.size(); ++i) {
                        boolean accept;

                        if (tabIndex == 0) {
                            accept = true;

                            for (int j = 1; j < tabButtons.length; ++j) {
                                tabInfo = (String[]) tabButtons[j].getTag();
                                if (((ItemConfig) MainConfig.recentStocks.elementAt(i)).value.toLowerCase().equals(tabInfo[1])) {
                                    accept = false;
                                    break;
                                }
                            }

                            if (accept) {
                                filteredAccounts.add(MainConfig.recentStocks.elementAt(i));
                            }
                        } else if (((ItemConfig) MainConfig.recentStocks.elementAt(i)).value.toLowerCase().equals(tabInfo[1])) {
                            filteredAccounts.add(MainConfig.recentStocks.elementAt(i));
                        }
                    }
                }

                // maxRows 1500 searches the filtered list for the remembered credit account on tab
                // 1 and the trade account otherwise. Other styles search recentStocks when a trade
                // account is remembered. The index found, or the previous widthHint, is then
                // applied to the form.
                if (MainConfig.deviceInfo.maxRows == 1500) {
                    findAccountIndex(tabIndex == 1 ? app.lastRzrqAccount : app.lastTradeAccount, filteredAccounts);
                } else if (app.lastTradeAccount != null && app.lastTradeAccount.length() > 0 && MainConfig.recentStocks != null && MainConfig.recentStocks.size() > 0) {
                    findAccountIndex(app.lastTradeAccount, MainConfig.recentStocks);
                }

                applySelectedAccount(widthHint);
                break;
            case 201:
                refreshAccountSpinner();
                refreshBranchSpinner();
                // On maxRows 2700, once the lists arrive, focus leaves the account box and the
                // keyboard is hidden.
                if (MainConfig.deviceInfo.maxRows == 2700 && accountEdit != null) {
                    accountEdit.clearFocus();
                    app.hideSoftInputs();
                }

                requestRelayout();
                break;
            case 209:
                // Re-enters onVisible with visible true, which queues the request for whatever
                // loginStage now holds.
                onVisible(true);
                break;
        }

    }

    /**
     * 解析登录返回的账户信息，并返回下一页面码
     *
     * @param packet 登录响应包
     * @return 下一页面码
     */
    public int resolveLoginType(ResponsePacket packet) {
        // Only maxRows 2700 reads the reply's tag: customer id, branch, fund account, key and last
        // login details are copied to app. An empty fund account falls back to the trade account
        // name when trade is logged in, else to the credit account name; isTradeLoggedIn is
        // checked first, so the trade name wins when both flags are set.
        int resultCode = 1609;

        if (MainConfig.deviceInfo.maxRows == 2700) {
            MainConfig.isLoggedIn = true;

            if (packet != null && !AppUtil.isNullOrEmpty(packet.tag)) {
                app.customerId = app.getConfigString(packet.tag, "usercode", "");
                app.branchCode = app.getConfigString(packet.tag, "khbranch", "");
                app.fundAccount = app.getConfigString(packet.tag, "fundaccount", "");

                if (AppUtil.isNullOrEmpty(app.fundAccount)) {
                    if (MainConfig.isTradeLoggedIn) {
                        app.fundAccount = MainConfig.tradeAccountA.name;
                    } else if (MainConfig.isCreditLoggedIn) {
                        app.fundAccount = MainConfig.tradeAccountB.name;
                    }
                }

                app.osKey = app.getConfigString(packet.tag, "oskey", "");
                app.lastNetAddr = app.getConfigString(packet.tag, "lastnetaddr", "");
                app.lastLoginTime = app.getConfigString(packet.tag, "lastlogintime", "");
            }

            AppUtil.loadCounter = 1609;
        } else {
            // For every other style the next page code is 4000 when maxRows is 1500 and 2101
            // otherwise.
            resultCode = MainConfig.deviceInfo.maxRows == 1500 ? 4000 : 2101;
        }

        return resultCode;
    }

    /**
     * 根据当前登录阶段发起对应请求
     *
     * @param visible 是否可见
     */
    @Override
    public void onVisible(boolean visible) {
        // Nothing is sent when app.checkLogin returns true for this page.
        if (!app.checkLogin(state.colorIndex, visible, app.toViewGroup(hostView))) {
            // loading is set before the packet is built. onDataLoaded clears it, and onError uses
            // it to decide whether to stop the progress display.
            loading = true;
            ResponsePacket packet = null;

            switch (state.colorIndex) {
                case 2050:
                    // For page 2050 the stage chooses the request. 25000 sends the profile query,
                    // 2 sends 209, and 1 sends the login, which is 104 or 100. Stage 0 rebuilds
                    // the UI and fetches the account list, which is 201 on style 2 and 207
                    // otherwise. 25006 sends the phone number for a dynamic password.
                    if (loginStage == 25006) {
                        packet = new ResponsePacket(25006, 1, this);
                    } else if (loginStage == 25000) {
                        packet = new ResponsePacket(25000, 1, this);
                    } else if (loginStage == 2) {
                        packet = new ResponsePacket(209, 1, this);
                    } else if (MainConfig.deviceInfo.maxRows == 1500) {
                        // With maxRows 1500 the login command depends on the selected tab's type:
                        // rzrqzjaccount sends 104 and any other type sends 100. Stage 0 rebuilds
                        // the form, tabs included, and fetches the list with 207.
                        if (loginStage == 1) {
                            String type = ((String[]) tabButtons[tabIndex].getTag())[1];

                            if (type.equals("rzrqzjaccount")) {
                                packet = new ResponsePacket(104, 1, this, 1);
                            } else {
                                packet = new ResponsePacket(100, 1, this, 0);
                            }
                        } else if (loginStage == 0) {
                            // onHide runs before the list request because the reply handlers fill
                            // widgets and tabButtons that onHide creates.
                            onHide();
                            onFinish();
                            packet = new ResponsePacket(207, 1, this);
                        }
                    } else if (loginStage == 1) {
                        if (dynamicEnabled && MainConfig.deviceInfo.maxColumns == 2) {
                            packet = new ResponsePacket(104, 1, this, 1);
                        } else {
                            packet = new ResponsePacket(100, 1, this, 0);
                        }
                    } else if (loginStage == 0) {
                        onHide();
                        onFinish();

                        if (MainConfig.deviceInfo.maxColumns == 2) {
                            packet = new ResponsePacket(201, 1, this);
                        } else {
                            packet = new ResponsePacket(207, 1, this);
                        }
                    }
                    break;
                case 4020:
                    // Here too onPhoneNumber arms 25006 by setting loginStage.
                    if (loginStage == 25006) {
                        packet = new ResponsePacket(25006, 1, this);
                    } else if (loginStage == 25000) {
                        packet = new ResponsePacket(25000, 1, this);
                    } else if (loginStage == 1) {
                        packet = new ResponsePacket(104, 1, this, 1);
                    } else if (loginStage == 0) {
                        onHide();
                        onFinish();
                        packet = new ResponsePacket(201, 1, this);
                    }
                    break;
            }

            // A stage with no matching branch leaves packet null, so nothing is queued.
            if (packet != null) {
                // ready copies the visible argument and also selects the LinkManager instance that
                // receives the packet.
                packet.ready = visible;
                LinkManager.getInstance(packet.ready).addAction(packet);
            }

        }
    }

    /**
     * 按键处理，始终返回 true
     * @param code 按键码
     * @return true
     */
    @Override
    public boolean handleKey(int code) {
        return true;
    }

    /**
     * 返回上一页
     */
    @Override
    public void goBack() {
        super.goBack();
    }

    /**
     * 根据当前选项卡和选定账号索引，从账号列表中取出目标账号配置，并更新通讯密码行显示。
     *
     * @param index 选定的账号索引
     */
    public void applySelectedAccount(int index) {
        // tabRow exists only after onHide on maxRows 1500. There the tab type decides whether the
        // pick replaces tradeAccountB or tradeAccountA. Without tabs the pick always comes from
        // recentStocks into tradeAccountA. The index comes from onPageSelected (widthHint) or from
        // onPageSizeChanged(1936, index).
        if (tabRow != null) {
            String[] tabInfo = (String[]) tabButtons[tabIndex].getTag();

            if (tabInfo[1].equals("rzrqzjaccount")) {
                MainConfig.tradeAccountB = pickAccount(filteredAccounts, MainConfig.tradeAccountB, branchCode, index);
            } else {
                MainConfig.tradeAccountA = pickAccount(filteredAccounts, MainConfig.tradeAccountA, userCode, index);
            }
        } else {
            MainConfig.tradeAccountA = pickAccount(MainConfig.recentStocks, MainConfig.tradeAccountA, userCode, index);
        }

        requestRelayout();
    }

    /**
     * 重新构建登录界面
     */
    @Override
    public void onHide() {
        // Every widget is rebuilt from scratch, so each call drops earlier text entry and draws a
        // new captcha.
        removeAllViews();
        setGravity(Gravity.LEFT);

        // When the host is not a MyScrollView, the rows go into a new ScrollView through its
        // vertical headerBar, and visible is set false to record this. Otherwise the rows go
        // straight into this layout. The same headerBar and visible test picks the container at
        // the end.
        if (!(hostView instanceof MyScrollView)) {
            visible = false;
            scrollView = new ScrollView(getContext());
            int scrollHeight;

            // The full-height flag sizes the scroll area to the screen minus the title. Otherwise
            // the scroll area takes its height from app.getHqFontSize.
            if (state.fullHeight) {
                scrollHeight = MainConfig.getScreenHeight() - MainConfig.getTitleHeight();
            } else {
                scrollHeight = app.getHqFontSize();
            }

            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scrollHeight));
            headerBar = new LinearLayout(getContext());
            headerBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            headerBar.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(headerBar);
        } else {
            scrollView = null;
            headerBar = null;
            visible = true;
        }

        titleHint = createTextView("请输入交易账户和密码");

        if (MainConfig.deviceInfo.maxColumns == 2) {
            titleHint.setVisibility(View.GONE);
        }

        if (MainConfig.deviceInfo.maxRows == 1500) {
            tabRow = createButtonRow(0, 0);
            String tabType = MainConfig.getSystemSetting().getValue("jytabtype");
            // jytabtype lists extra tabs separated by '|', each given as label,type. The tab count
            // is the number of '|' characters plus one, and tab 0 is fixed as 普通交易/all. For
            // example, "融资融券,rzrqzjaccount|" gives two tabs. Each tab's id equals its position.
            int tabCount = ResponsePacket.countChar(tabType, '|');
            tabButtons = new TextView[tabCount + 1];
            String[] tabTypes = AppUtil.splitByChar(tabType, '|');

            for (int i = 0; i < tabCount + 1; ++i) {
                if (i != 0) {
                    String[] configItems = tabTypes[i - 1].split(",");
                    tabButtons[i] = createBorderedTextView(configItems[0], 0, app.mainFont, -2, 8);
                    tabButtons[i].setTag(configItems);
                } else {
                    tabButtons[i] = createBorderedTextView("普通交易", 0, app.mainFont, -2, 8);
                    tabButtons[0].setTag(new String[]{"普通交易", "all"});
                }

                tabButtons[i].setId(i);
                tabButtons[i].setOnClickListener(tabClickListener);
                tabButtons[i].setBackgroundColor(-15066598);
                tabButtons[i].setTextColor(-986896);
                tabRow.addView(tabButtons[i]);
            }

            // The selected tab swaps the background and text colours given to the others.
            tabButtons[tabIndex].setBackgroundColor(-986896);
            tabButtons[tabIndex].setTextColor(-15066598);
        }

        if (!MainConfig.deviceInfo.supportsFeatureP) {
            contentBar = createDivider();
        }

        // On maxColumns 2 both spinners start with one placeholder entry. accountNames and
        // accountCodes are reset to the matching default, so position 0 has a code before the 201
        // reply arrives.
        if (MainConfig.deviceInfo.maxColumns == 2) {
            bankSpinnerRow = createButtonRow(0, 1);
            bankSpinnerRow.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth() * 2 / 3, LayoutParams.WRAP_CONTENT));
            branchSpinner = createSpinner("选择营业部列表");
            branchSpinner.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_hxsctradeloginaccounttypebg"));
            ArrayAdapter branchAdapter = new ArrayAdapter<>(MainConfig.activity, R.layout.tzt_spinneradapteritem);
            branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            branchAdapter.add("选择营业部列表");
            branchSpinner.setAdapter(branchAdapter);
            branchSpinner.setOnItemSelectedListener(itemSelectedListener);
            bankSpinnerRow.addView(branchSpinner);
            accountTypeRow = createButtonRow(0, 0);
            accountTypeRow.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth() * 2 / 3, LayoutParams.WRAP_CONTENT));
            accountTypeSpinner = createSpinner("选择账号类型");
            accountTypeSpinner.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_hxsctradeloginaccounttypebg"));
            ArrayAdapter accountAdapter = new ArrayAdapter<>(MainConfig.activity, R.layout.tzt_spinneradapteritem);
            accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountAdapter.add("资金账号");
            accountTypeSpinner.setAdapter(accountAdapter);
            accountNames = new ArrayList();
            accountCodes = new ArrayList();
            accountNames.add("资金账号");
            accountCodes.add("ZJACCOUNT");
            accountTypeSpinner.setOnItemSelectedListener(itemSelectedListener);
            accountTypeRow.addView(accountTypeSpinner);
        }

        accountRow = createButtonRow(MainConfig.deviceInfo.maxColumns == 2 ? 0 : AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
        accountField = createBorderedTextView("点击选择账号", AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"), app.mainFont, -1, 8);

        // With tabs, the credit tab shows the remembered credit account and other tabs show the
        // trade account, but only while isLoggedIn is false; otherwise the hint is shown.
        if (MainConfig.deviceInfo.maxRows == 1500) {
            String userCodeValue = userCode;
            String[] tabInfo = (String[]) tabButtons[tabIndex].getTag();

            if (tabInfo[1].equals("rzrqzjaccount")) {
                userCodeValue = branchCode;
            }

            if (!AppUtil.isNullOrEmpty(userCodeValue) && !MainConfig.isLoggedIn) {
                accountField.setText(userCodeValue);
            } else {
                accountField.setHint("点击选择账号");
            }
        } else if (AppUtil.isNullOrEmpty(userCode)) {
            accountField.setHint("点击选择账号");
        } else {
            accountField.setText(userCode);
        }

        accountField.setOnClickListener(accountClickListener);
        accountField.setTextColor(-16777216);
        accountField.setHighlightColor(0);
        accountEdit = createEditText("请输入交易账号", -1, -2);
        applyInputFilter(true, accountEdit);

        // The editable box is prefilled from the remembered account of the current page:
        // branchCode on 4020, userCode otherwise.
        if (state.colorIndex == 4020) {
            if (AppUtil.isNullOrEmpty(branchCode)) {
                accountEdit.setHint("请输入交易账号");
            } else {
                accountEdit.setText(branchCode);
            }
        } else if (AppUtil.isNullOrEmpty(userCode)) {
            accountEdit.setHint("请输入交易账号");
        } else {
            accountEdit.setText(userCode);
        }

        // maxColumns 2 uses the editable accountEdit. Other styles use accountField, which handles
        // taps through accountClickListener.
        if (MainConfig.deviceInfo.maxColumns == 2) {
            accountRow.addView(accountEdit);
        } else {
            accountRow.addView(accountField);
        }

        passwordRow = createButtonRow(MainConfig.deviceInfo.maxColumns == 2 ? 0 : AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        passwordEdit = createEditText("请输入交易密码", -1, -2);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        if (MainConfig.deviceInfo.maxRows == 2700) {
            watchTextChanges(passwordEdit);
        }

        applyInputFilter(true, passwordEdit);
        passwordRow.addView(passwordEdit);
        commPwdRow = createButtonRow(MainConfig.deviceInfo.maxColumns == 2 ? 0 : AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        commPwdField = createEditText("请输入通讯密码", -1, -2);
        commPwdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        if (MainConfig.deviceInfo.maxRows == 2700) {
            watchTextChanges(commPwdField);
        }

        applyInputFilter(true, commPwdField);
        commPwdRow.addView(commPwdField);
        commPwdRow.setVisibility(View.GONE);
        checkRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        dynamicCheck = new CheckBox(checkRow.getContext());
        dynamicCheck.setId(dynamicCheck.hashCode());
        dynamicCheck.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // The check box starts from the hidden flag that buildLoginPacket sends. It is added to
        // the form only when maxRows is not 2700 and app.dynamicPasswordType is 1.
        dynamicCheck.setChecked(hidden);
        dynamicCheck.setTextColor(-1);
        dynamicCheck.setText("  是否使用动态口令");
        dynamicCheck.setOnCheckedChangeListener(new DynamicCheckListener(this));
        checkRow.addView(dynamicCheck);
        dynamicPwdRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        dynamicCodeField = createEditText("请输入动态口令", -1, -2);
        dynamicCodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dynamicPwdRow.addView(dynamicCodeField);
        dynamicPwdRow.setVisibility(View.GONE);
        topBar = createButtonRow(MainConfig.deviceInfo.maxColumns == 2 ? 0 : AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellfooter"), MainConfig.deviceInfo.maxColumns == 2 ? 0 : 2);
        // On maxRows 2700 the button reads 立即登录. maxColumns 2 stretches the login button and hides
        // the back, add and delete buttons and the tip text.
        leftButton = createButton((MainConfig.deviceInfo.maxRows == 2700 ? "立即" : "") + "登录", MainConfig.deviceInfo.maxColumns == 2 ? -1 : app.toPixels(80), 0);
        leftButton.setOnClickListener(loginClickListener);

        if (MainConfig.deviceInfo.maxColumns == 2) {
            leftButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_hxsctradeloginbtnbg"));

            if (MainConfig.deviceInfo.maxRows == 1501) {
                leftButton.setTextColor(-986896);
            }
        }

        rightButton = createButton("返回", app.toPixels(80), app.toPixels(40));
        rightButton.setOnClickListener(backListener);
        rightButton.setVisibility(MainConfig.deviceInfo.maxColumns == 2 ? View.GONE : View.VISIBLE);
        topBar.addView(leftButton);
        topBar.addView(rightButton);
        buttonRow = createButtonRow(-1, 2);
        addAccountButton = createButton("添加账号", app.toPixels(80), 0);
        addAccountButton.setOnClickListener(addListener);
        addAccountButton.setVisibility(MainConfig.deviceInfo.maxColumns == 2 ? View.GONE : View.VISIBLE);
        deleteAccountButton = createButton("删除账号", app.toPixels(80), app.toPixels(40));
        deleteAccountButton.setOnClickListener(deleteListener);
        deleteAccountButton.setVisibility(MainConfig.deviceInfo.maxColumns == 2 ? View.GONE : View.VISIBLE);
        buttonRow.addView(addAccountButton);
        buttonRow.addView(deleteAccountButton);
        tipText = createFooterText("1.若尚未开通手机委托，暂无法使用此功能，请至开户营业部开通手机委托方式;\r\n2.若忘记交易密码 请至开户营业部办理交易密码重置业务;");
        tipText.setSingleLine(false);
        tipText.setLines(5);
        tipText.setVisibility(MainConfig.deviceInfo.maxColumns == 2 ? View.GONE : View.VISIBLE);

        // These widgets are created only on maxRows 2700, and the add sequence below uses them
        // only under the same condition.
        if (MainConfig.deviceInfo.maxRows == 2700) {
            dynamicTopRow = createButtonRow(0, 0);
            dynamicTopRow.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth() * 2 / 3, LayoutParams.WRAP_CONTENT));
            verifyTypeSpinner = createSpinner("");
            verifyTypeSpinner.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_hxsctradeloginaccounttypebg"));
            setupVerifyTypeSpinner();
            dynamicTopRow.addView(verifyTypeSpinner);
            if (app.density > 1.0F) {
            }

            dynamicRow = createButtonRow(-1, 0);
            dynamicEdit = createEditText("请输入动态口令", (getContentWidth() - app.toPixels(20)) / 2, -2);
            dynamicEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            dynamicRow.addView(dynamicEdit);
            sendCodeButton = createButton("短信获取动态口令", (getContentWidth() - app.toPixels(40)) / 2, 0);
            sendCodeButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_hxsctradeloginbtnbg"));
            sendCodeButton.setSingleLine(true);
            sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
            dynamicRow.addView(sendCodeButton);
            independentRow = createButtonRow(0, 2);
            independentButton = createButton("独立行情", MainConfig.deviceInfo.maxColumns == 2 ? -1 : app.toPixels(80), 0);
            independentButton.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_hxsctradeloginbtnbg"));
            independentButton.setId(independentButton.hashCode());
            independentButton.setOnClickListener(independentListener);
            independentRow.addView(independentButton);
            lineImage = new ImageView(MainConfig.activity);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(getContentWidth(), LayoutParams.WRAP_CONTENT);
            lineImage.setLayoutParams(lineParams);
            lineImage.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_lineimage"));
        }

        captchaRow = new LinearLayout(MainConfig.activity);
        LinearLayout.LayoutParams captchaRowParams = new LinearLayout.LayoutParams(getContentWidth(), LayoutParams.WRAP_CONTENT);
        captchaRowParams.setMargins(0, padding, 0, padding * 2);
        captchaRow.setLayoutParams(captchaRowParams);
        captchaRow.setPadding(app.toPixels(20), 0, app.toPixels(20), 0);
        captchaRow.setOrientation(LinearLayout.HORIZONTAL);
        captchaRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        captchaEdit = createEditText("请输入验证码", (getContentWidth() - app.toPixels(20)) * 3 / 4, LayoutParams.WRAP_CONTENT);
        captchaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        captchaEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // random.nextInt(10000) gives 0 to 9999, and values under 1000 are raised by 1000. For
        // example, 437 becomes 1437, so the code always has four digits, matching the
        // four-character filter on captchaEdit.
        Random random = new Random();
        int captchaValue = Math.abs(random.nextInt(10000));
        
        if (captchaValue < 1000) {
            captchaValue += 1000;
        }
        
        captchaCode = captchaValue + "";
        captchaText = createBorderedTextView(captchaCode, -1, app.mainFont, -2, 0);
        captchaText.setTextSize(app.mainFont);
        captchaText.setGravity(Gravity.CENTER);
        captchaText.setTextColor(-986896);
        captchaText.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_yym_bg"));
        captchaRow.addView(captchaEdit);
        captchaRow.addView(captchaText);
        toggleRow = createButtonRow(-1, 2);
        toggleRow.setOrientation(LinearLayout.HORIZONTAL);
        toggleRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rememberText = createBorderedTextView("记住账号", -1, 0, LayoutParams.WRAP_CONTENT, 0);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(getContentWidth() / 10 * 6, LayoutParams.WRAP_CONTENT);
        rememberText.setLayoutParams(textParams);
        rememberText.setTextSize(app.mainFont);
        rememberText.setTextColor(-5887960);
        toggleImage = new ImageView(MainConfig.activity);
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toggleParams.weight = 1.0F;
        toggleParams.setMargins(padding * 4, 0, 0, 0);
        toggleImage.setLayoutParams(toggleParams);

        // The toggle image reflects rememberFlag as refreshToggleState left it.
        if (!rememberFlag) {
            toggleImage.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_off"));
        } else {
            toggleImage.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_on"));
        }

        toggleImage.setOnClickListener(toggleListener);
        toggleRow.addView(rememberText);
        toggleRow.addView(toggleImage);
        spacerRow = new LinearLayout(MainConfig.activity);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(getContentWidth(), app.toPixels(50));
        spacerRow.setLayoutParams(spacerParams);

        // Both branches add the same rows in the same order, one into the scrolling headerBar and
        // one directly into this layout, so a row added to one must also be added to the other.
        if (headerBar != null && !visible) {
            headerBar.addView(titleHint);
            if (contentBar != null) {
                headerBar.addView(contentBar);
            }

            if (MainConfig.deviceInfo.maxColumns == 2) {
                headerBar.addView(accountTypeRow);
                if (MainConfig.deviceInfo.maxRows != 2700) {
                    headerBar.addView(bankSpinnerRow);
                }
            }

            headerBar.addView(accountRow);
            headerBar.addView(passwordRow);

            // dynamicRow is added here but starts hidden.
            if (MainConfig.deviceInfo.maxRows == 2700) {
                headerBar.addView(dynamicTopRow);
                headerBar.addView(captchaRow);
                headerBar.addView(dynamicRow);
                dynamicRow.setVisibility(View.GONE);
            }

            headerBar.addView(commPwdRow);
            if (MainConfig.deviceInfo.maxRows != 2700 && app.dynamicPasswordType == 1) {
                headerBar.addView(checkRow);
                headerBar.addView(dynamicPwdRow);
            }

            headerBar.addView(topBar);
            // The independent-quote row is added only while isLoggedIn is false.
            if (MainConfig.deviceInfo.maxRows == 2700) {
                if (!MainConfig.isLoggedIn) {
                    headerBar.addView(independentRow);
                }

                headerBar.addView(lineImage);
                headerBar.addView(toggleRow);
                headerBar.addView(spacerRow);
            } else {
                headerBar.addView(buttonRow);
                headerBar.addView(tipText);
            }

            addView(scrollView);
        } else {
            addView(titleHint);
            if (contentBar != null) {
                addView(contentBar);
            }

            if (MainConfig.deviceInfo.maxColumns == 2) {
                addView(accountTypeRow);
                if (MainConfig.deviceInfo.maxRows != 2700) {
                    addView(bankSpinnerRow);
                }
            }

            addView(accountRow);
            addView(passwordRow);

            if (MainConfig.deviceInfo.maxRows == 2700) {
                addView(dynamicTopRow);
                addView(captchaRow);
                addView(dynamicRow);
                dynamicRow.setVisibility(View.GONE);
            }

            addView(commPwdRow);
            if (MainConfig.deviceInfo.maxRows != 2700 && app.dynamicPasswordType == 1) {
                addView(checkRow);
                addView(dynamicPwdRow);
            }

            addView(topBar);
            if (MainConfig.deviceInfo.maxRows == 2700) {
                if (!MainConfig.isLoggedIn) {
                    addView(independentRow);
                }

                addView(lineImage);
                addView(toggleRow);
                addView(spacerRow);
            } else {
                addView(buttonRow);
                addView(tipText);
            }
        }

        // On maxRows 2700 the account box takes focus and the soft keyboard is toggled so typing
        // can start straight away.
        if (MainConfig.deviceInfo.maxRows == 2700 && accountEdit != null && accountEdit != null) {
            accountEdit.setFocusableInTouchMode(true);
            accountEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) accountEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Without supportsFeatureP, a hidden row holding a progress bar is added last, sized from
        // the host view group's progressSize.
        if (!MainConfig.deviceInfo.supportsFeatureP) {
            bottomBar = createButtonRow(-1, 0);
            ProgressBar progressBar = new ProgressBar(MainConfig.activity);
            progressBar.setMinimumWidth(app.toViewGroup(hostView).progressSize);
            progressBar.setMinimumHeight(app.toViewGroup(hostView).progressSize);
            bottomBar.addView(progressBar);
            addView(bottomBar);
            bottomBar.setVisibility(View.GONE);
        }

    }

}
