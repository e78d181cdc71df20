/*
 * Shows a personal-details form inside a ContentLayout page, loads the stored values from the
 * server, lets the user edit them and sends them back. onHide rebuilds the views with buildFormCn
 * or buildFormSimple, chosen by MainConfig.deviceInfo.maxRows. onVisible queues a ResponsePacket
 * with LinkManager, and encode writes the body for that packet's command. onDataLoaded parses the
 * reply and then runs setItem, doWork and refreshView. The mode field links these steps:
 * validateAndSubmit sets it to 1 to send edits, and onPageSelected sets it back to 0 after the
 * send reply. Parsed values go into info for command 13, or into state.cellValues plus the column
 * index fields for command 187.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainApplication;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.CityDataParser;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Form for viewing and editing personal details. In mode 0 it loads the current values from the
 * server. In mode 1 it sends the edited values. Both the layout and the request commands depend on
 * MainConfig.deviceInfo.maxRows: every value but 2700 uses the form with province and city spinners, and 2700
 * uses the form with contact and postcode fields.
 */
public class PersonalInfoView extends ContentLayout {

    /**
     * Holds the values from a command 13 load reply. readFormFields replaces it with a new object
     * on each reply, and onPageSelected copies it into the views while mode is 0.
     * ProvinceSelectListener reads info.city to choose a city after the province changes.
     */
    FormData info;
    /**
     * Only validateAndSubmit sets this to 1, and only after the phone and email checks pass.
     * onPageSelected sets it back to 0. For command 13, encode and onDataLoaded branch on it.
     */
    private int mode = 0;
    private TextView titleView;
    private LinearLayout headerRow; // 第一行，姓名
    private TextView nameLabel;
    private TextView nameValue;
    private LinearLayout phoneRow; // 第二行
    private TextView phoneLabel;
    private tztEditText phoneInput;
    private LinearLayout contactRow; // 第三行
    private TextView contactLabel;
    private tztEditText contactInput;
    private LinearLayout postRow; // 第四行
    private TextView postLabel;
    private tztEditText postInput;
    private LinearLayout emailRow; // 第五行
    private TextView emailLabel;
    private tztEditText emailInput;
    private LinearLayout provinceRow; // 第六行
    private TextView provinceLabel;
    /**
     * Package-private so ProvinceSelectListener can read the selection and compare the spinner.
     * Only buildFormCn creates it.
     */
    Spinner provinceSpinner;
    private LinearLayout cityRow; // 第七行
    private TextView cityLabel;
    Spinner citySpinner;
    private LinearLayout addressRow; // 第八行
    private TextView addressLabel;
    private tztEditText addressInput;
    /**
     * loadProvinceCity replaces it with the parser's list. Its positions match provinceSpinner
     * positions, which is why onPageSelected can search it and pass the index it finds to
     * setSelection.
     */
    private ArrayList provinceList = new ArrayList(); // 所有省
    /**
     * The backing list of the city adapter, shared with ProvinceSelectListener. Both fill it in
     * place with clear and add before a new adapter is set on it.
     */
    ArrayList cityList = new ArrayList();
    /**
     * Maps a province name to a HashMap whose values are that province's city names. Only the
     * values are read, so cities appear in the inner map's iteration order.
     */
    HashMap cityMap = new HashMap();
    /**
     * One instance serves both spinners and tells them apart by the AdapterView passed to it.
     */
    private AdapterView.OnItemSelectedListener provinceListener = new ProvinceSelectListener(this);

    // 用来接收应答包的数据
    private int customerIndex;
    /**
     * These fields are column positions within the rows of state.cellValues, read from a command
     * 187 reply. onPageSelected uses only nameIndex, phoneIndex, contactIndex, postIndex,
     * emailIndex and addressIndex.
     */
    private int userIndex;
    private int idTypeIndex;
    private int nameIndex;
    private int idNumberIndex;
    private int addressIndex;
    private int postIndex;
    private int contactIndex;
    private int phoneIndex;
    private int emailIndex;
    private int faxIndex;
    private int remarkIndex;
    private int statusIndex;
    private int flagIndex;

    /**
     * page is kept as state.colorIndex, which onVisible passes to app.checkLogin. onFinish then
     * sets the title and shows the notice when supportsFeatureA is on.
     */
    public PersonalInfoView(Activity context, View parent, int page, Bounds bounds) {
        super(context, parent, bounds, page, true);
        this.info = new FormData(this);
        this.mode = 0;
        this.state.colorIndex = page;
        this.onFinish();
    }

    /**
     * Runs for action 1104 and does nothing while a request is loading. For maxRows 2700 it first
     * requires a loaded cellValues table. Each failed check shows a prompt and leaves mode at 0.
     */
    private void validateAndSubmit() {
        int i = 3;
        if (!this.loading) {
            // Hides the soft keyboard before any prompt appears or any request is sent.
            this.app.hideSoftInputs();
            if (MainConfig.deviceInfo.maxRows == 2700) {
                if (this.state.cellValues == null) {
                    this.showMessage(1941, "\u63D0\u793A\u4FE1\u606F", "\u6570\u636E\u4E3A\u7A7A", i);
                    return;
                }
            }
            String phoneStr = this.phoneInput.getText().toString();
            // The phone must be exactly 11 characters, and its slices 0-4, 4-8 and 8-11 must each
            // give something other than -1 from AppUtil.parseIntOr. For example, "13812345678" is
            // split into "1381", "2345" and "678". Checking the length first keeps the substring
            // calls within range.
            if (AppUtil.isNullOrEmpty(phoneStr) || phoneStr.length() != 11 || AppUtil.parseIntOr(phoneStr.substring(0,4)) == -1 ||
                    AppUtil.parseIntOr(phoneStr.substring(4,8)) == -1 || AppUtil.parseIntOr(phoneStr.substring(8,phoneStr.length())) == -1) {
                this.showMessage(1941, "\u63D0\u793A\u4FE1\u606F", "\u624B\u673A\u53F7\u7801\u4E0D\u6B63\u786E\u4E14\u4E0D\u80FD\u4E3A\u7A7A", i);
            } else {
                String email = this.emailInput.getText().toString();
                // Passes any non-empty value that contains an '@' at any position.
                if (!AppUtil.isNullOrEmpty(email) && email.indexOf("@") >= 0) {
                    this.mode = 1;
                    // Because mode is now 1, onVisible builds a send request, and false becomes
                    // that request's ready flag.
                    this.onVisible(false);
                } else {
                    this.showMessage(1941, "\u63D0\u793A\u4FE1\u606F", "Email\u4E0D\u6B63\u786E\u4E14\u4E0D\u80FD\u4E3A\u7A7A", i);
                }
            }
        }
    }

    /**
     * Reads the bundled province and city asset through CityDataParser, fills the province
     * spinner, and fills the city spinner with the first province's cities. If the asset is
     * missing or empty, provinceList stays empty and both spinners get empty adapters.
     */
    private void loadProvinceCity() {
        this.provinceList.clear();
        this.cityMap.clear();
        byte[] data = MainConfig.readAssetBytes(MainApplication.getInstance(), "tzt_provincecity_cn.ini");
        if (data != null && data.length > 0) {
            this.cityMap = new HashMap();
            CityDataParser city = new CityDataParser(data);
            // The lists from the parser are used directly rather than copied, so later changes to
            // cityList go through this field only after this point.
            this.provinceList = city.provinces;
            this.cityMap = city.citiesByProvince;
        }
        ArrayAdapter provinceAdapter = new ArrayAdapter(this.getContext(), 17367048, this.provinceList);
        provinceAdapter.setDropDownViewResource(17367049);
        this.provinceSpinner.setAdapter(provinceAdapter);
        if (this.provinceList.size() > 0) {
            String firstProvince = (String)this.provinceList.get(0);
            HashMap cities = new HashMap();
            cities = (HashMap)this.cityMap.get(firstProvince);
            // The array is sized from the first province's map, and its values are then copied in,
            // in iteration order.
            String[] cityNames = new String[cities.size()];
            cities.values().toArray(cityNames);
            this.cityList.clear();
            int index;
            for (index = 0; index < cityNames.length; ++index) {
                String cityName = cityNames[index];
                this.cityList.add(cityName);
            }
        }
        ArrayAdapter cityAdapter = new ArrayAdapter(this.getContext(), 17367048, this.cityList);
        cityAdapter.setDropDownViewResource(17367049);
        this.citySpinner.setAdapter(cityAdapter);
        // The listener is set after both adapters, so it only reacts to selections made on the
        // loaded data.
        this.provinceSpinner.setOnItemSelectedListener(this.provinceListener);
        this.citySpinner.setOnItemSelectedListener(this.provinceListener);
    }

    /**
     * Builds the body for command 13. After the packet's own fields it writes "0" or "1" for the
     * mode, the account number and session id of MainConfig.tradeAccountA, and "0". A send then
     * appends phone, email, selected province, selected city and address, in a fixed order that
     * the reply side reads by position. If an exception is thrown, the catch keeps what was
     * written so far, and that partial buffer is returned.
     */
    private byte[] buildRequestWithCode(ResponsePacket req, int mode) {
        ByteWriter buffer = ByteWriter.createBuffer();
        byte[] tmp = null;
        try {
            req.writeFields(buffer);
            if (mode == 0) {
                ByteWriter.writeString(buffer, "0");
                ByteWriter.writeString(buffer, MainConfig.tradeAccountA.accountNo);
                ByteWriter.writeString(buffer, MainConfig.tradeAccountA.sessionId);
                ByteWriter.writeString(buffer, "0");
            } else {
                ByteWriter.writeString(buffer, "1");
                ByteWriter.writeString(buffer, MainConfig.tradeAccountA.accountNo);
                ByteWriter.writeString(buffer, MainConfig.tradeAccountA.sessionId);
                ByteWriter.writeString(buffer, "0");
                ByteWriter.writeString(buffer, this.phoneInput.getText().toString());
                ByteWriter.writeString(buffer, this.emailInput.getText().toString());
                // getSelectedItem gives null when the spinner's adapter is empty.
                ByteWriter.writeString(buffer, ((String)this.provinceSpinner.getSelectedItem()));
                ByteWriter.writeString(buffer, ((String)this.citySpinner.getSelectedItem()));
                ByteWriter.writeString(buffer, this.addressInput.getText().toString());
            }
        } catch(Exception ex) {
        }
        tmp = buffer.toByteArray();
        return tmp;
    }

    /**
     * Builds the body for command 187 with the same four leading strings as the mode 0 body in
     * buildRequestWithCode.
     */
    private byte[] buildRequest(ResponsePacket req) {
        ByteWriter buffer = ByteWriter.createBuffer();
        byte[] data = null;
        try {
            req.writeFields(buffer);
            ByteWriter.writeString(buffer, "0");
            ByteWriter.writeString(buffer, MainConfig.tradeAccountA.accountNo);
            ByteWriter.writeString(buffer, MainConfig.tradeAccountA.sessionId);
            ByteWriter.writeString(buffer, "0");
        } catch(Exception ex) {

        }
        data = buffer.toByteArray();
        return data;
    }

    /**
     * Builds the body for command 185, the send used with the maxRows 2700 form. In order it
     * writes two empty strings, address, contact phone, postcode, mobile, email, and two more
     * empty strings. It reads contactInput and postInput, which only buildFormSimple creates.
     */
    private byte[] buildProfileRequest(ResponsePacket req) {
        ByteWriter buffer = ByteWriter.createBuffer();
        byte[] data = null;
        try {
            req.writeFields(buffer);
            ByteWriter.writeString(buffer, "");
            ByteWriter.writeString(buffer, "");
            ByteWriter.writeString(buffer, addressInput.getText().toString());
            ByteWriter.writeString(buffer, contactInput.getText().toString());
            ByteWriter.writeString(buffer, postInput.getText().toString());
            ByteWriter.writeString(buffer, phoneInput.getText().toString());
            ByteWriter.writeString(buffer, emailInput.getText().toString());
            ByteWriter.writeString(buffer, "");
            ByteWriter.writeString(buffer, "");
        } catch(Exception ex) {
        }
        data = buffer.toByteArray();
        return data;
    }

    /**
     * Parses a command 13 load reply in a fixed order: name, mobile, province, city, email,
     * address, remark, memo. Each value that AppUtil.isNullOrEmpty flags is stored as "", so the
     * info fields hold a string after each read. The boolean given to readString is true for name,
     * province, city and address and false for the others. It returns true in every case.
     */
    private boolean readFormFields(ResponsePacket res) {
        // A new FormData drops the previous load's values, including the city that
        // ProvinceSelectListener uses.
        this.info = new FormData(this);
        String str = res.readString(true);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.name = "";
        } else {
            this.info.name = str;
        }

        str = res.readString(false);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.mobile = "";
        } else {
            this.info.mobile = str;
        }

        str = res.readString(true);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.province = "";
        } else {
            this.info.province = str;
        }

        str = res.readString(true);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.city = "";
        } else {
            this.info.city = str;
        }

        str = res.readString(false);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.email = "";
        } else {
            this.info.email = str;
        }

        str = res.readString(true);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.address = "";
        } else {
            this.info.address = str;
        }

        str = res.readString(false);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.remark = "";
        } else {
            this.info.remark = str;
        }

        str = res.readString(false);
        if (AppUtil.isNullOrEmpty(str)) {
            this.info.memo = "";
        } else {
            this.info.memo = str;
        }

        return true;
    }
    /**
     * Parses a reply to command 187. The first string becomes state.cellValues, and fourteen column
     * positions follow in this fixed order. nameIndex is read before idTypeIndex, unlike the field
     * declarations. Always returns true.
     */
    private boolean readUserFields(ResponsePacket res) {
        String mem = res.readString(true);
        // onPageSelected takes the column count from row 0 and the values from row 1, so both rows
        // are read from this table.
        this.state.cellValues = res.parseTable(mem, 2);
        this.customerIndex = res.parseResultCode();
        this.userIndex = res.parseResultCode();
        this.nameIndex = res.parseResultCode();
        this.idTypeIndex = res.parseResultCode();
        this.idNumberIndex = res.parseResultCode();
        this.addressIndex = res.parseResultCode();
        this.postIndex = res.parseResultCode();
        this.contactIndex = res.parseResultCode();
        this.phoneIndex = res.parseResultCode();
        this.emailIndex = res.parseResultCode();
        this.faxIndex = res.parseResultCode();
        this.remarkIndex = res.parseResultCode();
        this.statusIndex = res.parseResultCode();
        this.flagIndex = res.parseResultCode();
        return true;
    }

    /**
     * Shows the reply body for a send, which is command 13 in mode 1 or command 185. It always
     * returns true.
     */
    private boolean showResponseMessage(ResponsePacket res) {
        this.showMessage(1937, "", res.body, 1);
        return true;
    }

    /**
     * Builds the form used when maxRows is not 2700: a name header, then phone, email, province
     * spinner, city spinner and address rows. It has no contact or postcode rows and sets no input
     * types. titleView must already exist because it is added as the first child, and onHide
     * creates it just before calling this.
     */
    public void buildFormCn() {
        // Each row gets three times the base padding on the left and right. The header row adds 10
        // to its top padding and the address row adds 10 to its bottom padding.
        int leftPadding = (this.padding * 3);
        int topPadding = this.padding;
        int rightPadding = (this.padding * 3);
        int bottomPadding = this.padding;

        // 创建第一行
        this.headerRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), 0);
        this.headerRow.setOrientation(0);
        this.headerRow.setPadding(leftPadding, topPadding + 10, rightPadding, bottomPadding);
        // Every label is given the same width, app.toPixels(90), so the fields after it start at
        // one shared edge.
        this.nameLabel = this.createBorderedTextView("\u59D3\u540D", 0, app.mainFont, app.toPixels(90), 0);
        this.nameValue = this.createBorderedTextView("", 0, app.mainFont, -1, 0);
        this.headerRow.addView(this.nameLabel);
        this.headerRow.addView(this.nameValue);

        // 创建第二行
        this.phoneRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.phoneRow.setOrientation(0);
        this.phoneRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.phoneLabel = this.createBorderedTextView("\u624B\u673A\u53F7", 0, app.mainFont, app.toPixels(90), 0);
        this.phoneInput = this.createEditText("\u8F93\u5165\u624B\u673A\u53F7", -1, -2);
        this.phoneRow.addView(this.phoneLabel);
        this.phoneRow.addView(this.phoneInput);

        // 创建第五行
        this.emailRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.emailRow.setOrientation(0);
        this.emailRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.emailLabel = this.createBorderedTextView("Email", 0, app.mainFont, app.toPixels(90), 0);
        this.emailInput = this.createEditText("\u8F93\u5165Email", -1, -2);
        this.emailRow.addView(this.emailLabel);
        this.emailRow.addView(this.emailInput);

        // 创建第六行
        this.provinceRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.provinceRow.setOrientation(0);
        this.provinceRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.provinceLabel = this.createBorderedTextView("\u7701\u4EFD", 0, app.mainFont, app.toPixels(90), 0);
        this.provinceSpinner = this.createSpinner("\u7701\u4EFD");
        this.provinceRow.addView(this.provinceLabel);
        this.provinceRow.addView(this.provinceSpinner);

        // 创建第七行
        this.cityRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.cityRow.setOrientation(0);
        this.cityRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.cityLabel = this.createBorderedTextView("\u57CE\u5E02", 0, app.mainFont, app.toPixels(90), 0);
        this.citySpinner = this.createSpinner("\u57CE\u5E02");
        this.cityRow.addView(this.cityLabel);
        this.cityRow.addView(this.citySpinner);

        // 创建第八行
        this.addressRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.addressRow.setOrientation(0);
        this.addressRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding + 10);
        this.addressLabel = this.createBorderedTextView("\u5730\u5740", 0, app.mainFont, app.toPixels(90), 0);
        this.addressInput = this.createEditText("\u8F93\u5165\u5730\u5740", -1, -2);
        this.addressRow.addView(this.addressLabel);
        this.addressRow.addView(this.addressInput);

        // This call must come after both spinners are created, because it sets their adapters and
        // the listener.
        this.loadProvinceCity();

        // 添加行控件
        this.addView(this.titleView);
        this.addView(this.headerRow);
        this.addView(this.phoneRow);
        this.addView(this.emailRow);
        this.addView(this.provinceRow);
        this.addView(this.cityRow);
        this.addView(this.addressRow);
    }

    /**
     * Builds the maxRows 2700 form: a name header, then mobile, contact phone, postcode, email and
     * address rows, each with a keyboard input type. It has no province or city spinners and does
     * not call loadProvinceCity.
     */
    public void  buildFormSimple() {
        int leftPadding = (this.padding * 3);
        int topPadding = this.padding;
        int rightPadding = (this.padding * 3);
        int bottomPadding = this.padding;

        // 创建第一行
        this.headerRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), 0);
        this.headerRow.setOrientation(0);
        this.headerRow.setPadding(leftPadding, topPadding + 10, rightPadding, bottomPadding);
        this.nameLabel = this.createBorderedTextView("\u59D3\u540D", 0, app.mainFont, app.toPixels(90), 0);
        this.nameValue = this.createBorderedTextView("", 0, app.mainFont, -1, 0);
        this.headerRow.addView(this.nameLabel);
        this.headerRow.addView(this.nameValue);

        // 创建第二行
        this.phoneRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.phoneRow.setOrientation(0);
        this.phoneRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.phoneLabel = this.createBorderedTextView("\u624B\u673A\u53F7", 0, app.mainFont, app.toPixels(90), 0);
        this.phoneInput = this.createEditText("\u8F93\u5165\u624B\u673A\u53F7", -1, -2);
        this.phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        this.phoneRow.addView(this.phoneLabel);
        this.phoneRow.addView(this.phoneInput);

        // 创建第三行
        this.contactRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.contactRow.setOrientation(0);
        this.contactRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.contactLabel = this.createBorderedTextView("\u8054\u7CFB\u7535\u8BDD", 0, app.mainFont, app.toPixels(90), 0);
        this.contactInput = this.createEditText("\u8F93\u5165\u8054\u7CFB\u7535\u8BDD", -1, -2);
        this.contactInput.setInputType(InputType.TYPE_CLASS_PHONE);
        this.contactRow.addView(this.contactLabel);
        this.contactRow.addView(this.contactInput);

        // 创建第四行
        this.postRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.postRow.setOrientation(0);
        this.postRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.postLabel = this.createBorderedTextView("\u90AE\u7F16", 0, app.mainFont, app.toPixels(90), 0);
        this.postInput = this.createEditText("\u8F93\u5165\u90AE\u7F16", -1, -2);
        this.postInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        this.postRow.addView(this.postLabel);
        this.postRow.addView(this.postInput);

        // 创建第五行
        this.emailRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.emailRow.setOrientation(0);
        this.emailRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        this.emailLabel = this.createBorderedTextView("Email", 0, app.mainFont, app.toPixels(90), 0);
        this.emailInput = this.createEditText("\u8F93\u5165Email", -1, -2);
        this.emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.emailRow.addView(this.emailLabel);
        this.emailRow.addView(this.emailInput);

        // 创建第八行
        this.addressRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.addressRow.setOrientation(0);
        this.addressRow.setPadding(leftPadding, topPadding, rightPadding, bottomPadding + 10);
        this.addressLabel = this.createBorderedTextView("\u5730\u5740", 0, app.mainFont, app.toPixels(90), 0);
        this.addressInput = this.createEditText("\u8F93\u5165\u5730\u5740", -1, -2);
        this.addressInput.setInputType(InputType.TYPE_CLASS_TEXT);
        this.addressRow.addView(this.addressLabel);
        this.addressRow.addView(this.addressInput);

        // 添加行控件
        this.addView(this.titleView);
        this.addView(this.headerRow);
        this.addView(this.phoneRow);
        this.addView(this.contactRow);
        this.addView(this.postRow);
        this.addView(this.emailRow);
        this.addView(this.addressRow);
    }

    /**
     * Shows state.title through showNotice, with empty strings as the other two arguments.
     */
    public void showProfileNotice() {
        String title = this.state.title;
        this.showNotice(title,"","");
    }

    /**
     * Action 1104 validates and submits, action 1105 goes back, and every other code goes to
     * ContentLayout.
     */
    @Override
    public void handleAction(FormItem action) {
        switch (action.code) {
            case 1104: {
                this.validateAndSubmit();
            }
            break;
            case 1105: {
                this.goBack();
            }
            break;
            default: {
                super.handleAction(action);
            }
            break;
        }
    }

    @Override
    public byte[] encode(ResponsePacket nextPack) {
        switch (nextPack.command) {
            case 13: {
                return this.buildRequestWithCode(nextPack, this.mode);
            }

            case 185: {
                return this.buildProfileRequest(nextPack);
            }

            case 187: {
                return this.buildRequest(nextPack);
            }

            default:
                break;
        }
        return null;
    }

    @Override
    public synchronized void onDataLoaded(ResponsePacket res) {
        switch (res.command) {
            case 13: {
                // After a send, mode is still 1 when the reply arrives, so this command 13 reply
                // is the send result and is shown as a message.
                if (this.mode == 0) {
                    this.readFormFields(res);
                } else {
                    this.showResponseMessage(res);
                }
            }
            break;

            case 185: {
                this.showResponseMessage(res);
            }
            break;

            case 187: {
                this.readUserFields(res);
            }
            break;

            default:
                break;
        }
        this.setItem(res);
        try {
            this.doWork();
        } catch (Exception e) {
            LogUtil.logInfo("", "initData Error");
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        this.refreshView();
    }

    @Override
    public void onFinish() {
        if (MainConfig.deviceInfo.supportsFeatureA) {
            this.state.title = "\u4E2A\u4EBA\u4FE1\u606F\u4FEE\u6539";
            this.showProfileNotice();
        }
    }

    @Override
    public void onPageSelected(int index) {
        // 187 fills the fields from state.cellValues row 1. In mode 0, any other index fills them from
        // info.
        if (index == 187) {
            try {
                // Row 0's length sets how many cells of row 1 are checked. The comparison ignores
                // case, so "Shield" is also blanked.
                if (this.state.cellValues != null) {
                    // 值为 shield 的字段清空
                    for (int i = 0; i < this.state.cellValues[0].length; ++i) {
                        if (this.state.cellValues[1][i].toLowerCase().equals("shield")) {
                            this.state.cellValues[1][i] = "";
                        }
                    }
                }

                // If cellValues is null these lookups throw. The empty catch swallows the
                // exception and leaves the views unchanged, and requestRelayout still runs.
                this.nameValue.setText(this.state.cellValues[1][this.nameIndex]);
                this.phoneInput.setText(this.state.cellValues[1][this.phoneIndex]);
                this.contactInput.setText(this.state.cellValues[1][this.contactIndex]);
                this.postInput.setText(this.state.cellValues[1][this.postIndex]);
                this.emailInput.setText(this.state.cellValues[1][this.emailIndex]);
                this.addressInput.setText(this.state.cellValues[1][this.addressIndex]);
            }
            catch (Exception e) {

            }
            this.requestRelayout();
        }
        else if (this.mode == 0)
        {
            // An empty value clears the view, so text from an earlier load or edit does not stay
            // behind.
            if (!AppUtil.isNullOrEmpty(this.info.name)) {
                this.nameValue.setText(this.info.name);
            } else {
                this.nameValue.setText("");
            }

            if (!AppUtil.isNullOrEmpty(this.info.mobile)) {
                this.phoneInput.setText(this.info.mobile);
            } else {
                this.phoneInput.setText("");
            }

            if (!AppUtil.isNullOrEmpty(this.info.email)) {
                this.emailInput.setText(this.info.email);
            } else {
                this.emailInput.setText("");
            }

            if (!AppUtil.isNullOrEmpty(this.info.address)) {
                this.addressInput.setText(this.info.address);
            } else {
                this.addressInput.setText("");
            }

            if (!AppUtil.isNullOrEmpty(this.info.province)) {

                // The province must match a list entry exactly. If none matches, the spinner keeps
                // its current selection. A new selection triggers ProvinceSelectListener, which
                // refills cityList.
                String province = this.info.province;
                if (province != null && province.length() > 0) {
                    for (int provinceIndex = 0; provinceIndex < this.provinceList.size(); ++provinceIndex) {
                        if (((String)this.provinceList.get(provinceIndex)).compareTo(province) == 0) {
                            this.provinceSpinner.setSelection(provinceIndex);
                            break;
                        }
                    }
                }
            }
            else {
                // An empty province selects position 0, the first province that loadProvinceCity
                // read from the asset.
                this.provinceSpinner.setSelection(0);
            }
            if (!AppUtil.isNullOrEmpty(this.info.city)) {

                String city = this.info.city;
                if (city != null && city.length() > 0) {
                    // Searches the current cityList, which holds the cities of whichever province
                    // last refilled it; a changed province refills it later and selects this city.
                    for (int cityIndex = 0; cityIndex < this.cityList.size(); ++cityIndex) {
                        if (((String)this.cityList.get(cityIndex)).compareTo(city) == 0) {
                            this.citySpinner.setSelection(cityIndex);
                            break;
                        }
                    }
                }
            }
            else {
                // An empty city selects position 0 of the current cityList.
                this.citySpinner.setSelection(0);
            }
        }
        else
        {
            // The submit reply has been shown; the next request loads the current values again.
            this.mode = 0;
        }
    }

    @Override
    public void onVisible(boolean flag) {
        // Sends the request for the current mode unless the app reports one already pending for
        // this page. Mode 1 uses command 13 or 185 and mode 0 uses 13 or 187, chosen by
        // systemType: 2700 sends 185/187, every other systemType 13.
        if (!this.app.checkLogin(this.state.colorIndex, flag, this.app.toViewGroup(this.hostView))) {
            this.loading = true;
            ResponsePacket req = null;
            if (this.mode == 1) {
                // The request is chosen by MainConfig.deviceInfo.maxRows: 2700 sends 185 for a
                // send and 187 for a load, and any other value sends 13 in both cases.
                if (MainConfig.deviceInfo.maxRows != 2700) {
                    req = new ResponsePacket(13, 1, this);
                } else if (MainConfig.deviceInfo.maxRows == 2700) {
                    req = new ResponsePacket(185, 1, this);
                }
            } else {
                // titleView is null until onHide has run. So on the first load this builds the
                // form and calls retryLoad before the request is queued.
                if (this.titleView == null) {
                    this.onHide();
                    this.retryLoad();
                }
                if (MainConfig.deviceInfo.maxRows != 2700) {
                    req = new ResponsePacket(13, 1, this);
                } else if (MainConfig.deviceInfo.maxRows == 2700) {
                    req = new ResponsePacket(187, 1, this);
                }
            }
            if (req != null) {
                // flag is stored as req.ready and also chooses which LinkManager instance queues
                // the request.
                req.ready = flag;
                LinkManager.getInstance(req.ready).addAction(req);
            }
        }
    }

    @Override
    public void goBack()
    {
        super.goBack();
    }

    @Override
    public void onHide() {
        this.removeAllViews();
        this.titleView = this.createTextView("\u4E2A\u4EBA\u4FE1\u606F\u4FEE\u6539");
        if (MainConfig.deviceInfo.maxRows != 2700) {
            this.buildFormCn();
        } else if (MainConfig.deviceInfo.maxRows == 2700) {
            this.buildFormSimple();
        }
        this.loadFooter();
    }
}
