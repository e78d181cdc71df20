/*
 * Password-change screen for a trading account. onHide builds a title, a type spinner filled from
 * the system setting tztpwdtypelist, and three password inputs. submit validates them by the
 * device's maxRows mode, stores them in fields and calls onVisible(false), which queues command
 * 432 when the page type is 4015 and command 112 otherwise. encode serialises the stored passwords
 * for that command, and onDataLoaded shows the server reply. onPageSizeChanged handles event 112
 * or 432 by clearing a login flag and going back twice, while 1941, the id of the validation
 * messages, keeps the form open.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;

public class PasswordChangeForm extends ContentLayout {

    /**
     * Values last accepted by submit or, in maxRows 2700 mode, by PasswordInputWatcher on each
     * keystroke; encode reads old and new, and a non-empty newPassword is what makes onVisible
     * send a request.
     */
    String oldPassword;
    String newPassword;
    String confirmPassword;
    /**
     * Type code from column 1 of the selected passwordTypes row, sent as the last request string;
     * empty when no row matches widthHint.
     */
    String passwordType;
    /**
     * Label of the selected type (column 0), used in the input hints and in the validation
     * messages.
     */
    String passwordLabel;
    /**
     * Grid parsed from tztpwdtypelist; row i is read as a label at index 0 and a type code at
     * index 1, and widthHint picks the row.
     */
    String[][] passwordTypes;
    private TextView titleView5;
    private LinearLayout headerRow;
    private Spinner typeSpinner;
    private LinearLayout oldRow;
    private LinearLayout newRow;
    private LinearLayout confirmRow;
    tztEditText oldInput;
    tztEditText newInput;
    tztEditText confirmInput;

    public PasswordChangeForm(Activity activity, View parent, int pageType, Bounds b) {
        super(activity, parent, b, pageType, false);

        this.passwordLabel = "\u5BC6\u7801";
        // colorIndex keeps the page type; onVisible compares it with 4015 to pick between commands
        // 432 and 112.
        this.state.colorIndex = pageType;
        this.onFinish();
    }

    private void loadPasswordTypes() {
        // widthHint serves as the selected type index here; resetting it to 0 matches the
        // spinner's first item after each rebuild.
        this.widthHint = 0;
        ArrayList<String> items = new ArrayList<String>();
        this.passwordTypes = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("tztpwdtypelist"));
        if(this.passwordTypes != null && this.widthHint < this.passwordTypes.length) {
            this.passwordLabel = this.passwordTypes[this.widthHint][0];
        }

        // A null grid leaves the spinner empty, and passwordLabel keeps its previous value.
        for(int i = 0; this.passwordTypes != null && i < this.passwordTypes.length; ++i) {
            items.add(this.passwordTypes[i][0]);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MainConfig.activity,
                android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner.setAdapter(spinnerAdapter);
    }

    private boolean isLengthWithin(String value, int maxLength) {
        return value.length() <= maxLength;
    }

    /**
     * Body for command 112: the packet's common fields, then old password, new password and type
     * code as strings. An exception while writing is only logged, and whatever the writer holds is
     * still returned.
     */
    private byte[] buildChangeRequest(ResponsePacket packet) {
        byte[] body = null;
        ByteWriter writer = ByteWriter.createBuffer();

        try {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, this.oldPassword);
            ByteWriter.writeString(writer, this.newPassword);
            ByteWriter.writeString(writer, new StringBuilder(String.valueOf(passwordType)).toString());
        }
        catch(Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        body = writer.toByteArray();
        return body;
    }

    /**
     * Body for command 432: the same layout as command 112, with the account of
     * MainConfig.tradeAccountB written before the passwords.
     */
    private byte[] buildChangeRequestWithType(ResponsePacket packet) {
        byte[] body = null;
        ByteWriter writer = ByteWriter.createBuffer();

        try {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, MainConfig.tradeAccountB.account);
            ByteWriter.writeString(writer, this.oldPassword);
            ByteWriter.writeString(writer, this.newPassword);
            ByteWriter.writeString(writer, new StringBuilder(String.valueOf(passwordType)).toString());
        }
        catch(Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        body = writer.toByteArray();
        return body;
    }

    /**
     * Only maxRows 2700 mode requires an exact length of 6; every other mode passes any value
     * here.
     */
    private boolean isValidLength(String value) {
        if(MainConfig.deviceInfo.maxRows == 2700 && value.length() != 6) {
        	return false;
        }
        return true;
    }

    /**
     * Ignored while a request is loading. Checks run in the order old, new, confirm, and the first
     * failure shows a message with id 1941 and returns.
     */
    public void submit() {
        if(!this.loading) {
            String oldVal = this.oldInput.getText().toString();
            String newVal = this.newInput.getText().toString();
            String confirmVal = this.confirmInput.getText().toString();
            switch(MainConfig.deviceInfo.maxRows) {
            // Mode 2500: old and new must be non-empty and at most 8 characters, and confirm must
            // equal new; isValidLength adds nothing because this mode is not 2700. Example: old
            // "1234" with new "abcdefghi" fails on the 9-character new value.
            case 2500: {
                if(!AppUtil.isNullOrEmpty(oldVal) && this.isLengthWithin(oldVal, 8)) {
                	if(!AppUtil.isNullOrEmpty(newVal) && this.isLengthWithin(newVal, 8)) {
                		if(newVal.equals(confirmVal) && this.isValidLength(confirmVal)) {
                			break;
                		}
                		this.showMessage(1941, "", "\u65B0" + this.passwordLabel + "\u548C\u786E\u8BA4" + this.passwordLabel + "\u4E0D\u4E00\u81F4", 2);
                		return;
                	}
                	this.showMessage(1941, "", this.passwordLabel + "\u4E0D\u80FD\u4E3A\u7A7A\u4E14\u957F\u5EA6\u4E0D\u80FD\u8D85\u8FC7" + 8 + "\u4F4D", 2);
                	return;
                }
                this.showMessage(1941, "", this.passwordLabel + "\u4E0D\u80FD\u4E3A\u7A7A\u4E14\u957F\u5EA6\u4E0D\u80FD\u8D85\u8FC7" + 8 + "\u4F4D", 2);
                return;
            }
            // Other modes: each field must be non-empty and, in mode 2700 only, exactly 6
            // characters long, and confirm must equal new.
            default:
                if(!AppUtil.isNullOrEmpty(oldVal) && this.isValidLength(oldVal)) {
                	if(!AppUtil.isNullOrEmpty(newVal) && this.isValidLength(newVal)) {
                		if(newVal.equals(confirmVal) && this.isValidLength(confirmVal)) {
                			break;
                		}
                		this.showMessage(1941, "", "\u65B0" + this.passwordLabel + "\u548C\u786E\u8BA4" + this.passwordLabel + "\u4E0D\u4E00\u81F4", 2);
                		return;
                	}
                	this.showMessage(1941, "", this.passwordLabel + "\u4E0D\u80FD\u4E3A\u7A7A\u4E14\u957F\u5EA6\u4E3A6\u4F4D", 2);
                	return;
                }
                this.showMessage(1941, "", this.passwordLabel + "\u4E0D\u80FD\u4E3A\u7A7A\u4E14\u957F\u5EA6\u4E3A6\u4F4D", 2);
                return;
            }
            this.oldPassword = oldVal;
            this.newPassword = newVal;
            this.confirmPassword = confirmVal;
            // Takes the type code from the row the spinner last selected; with a missing grid or
            // fewer than widthHint + 1 rows, an empty code is sent.
            this.passwordType = (this.passwordTypes != null && widthHint < this.passwordTypes.length) ? this.passwordTypes[widthHint][1] : "";
            this.app.hideSoftInputs();
            this.onVisible(false);
        }
    }

    public void showTitleDialog() {
        this.showNotice(this.state.title, "", "");
    }

    /**
     * For event 112 the trade login flag is cleared, for 432 the credit login flag; 1941 returns
     * at once, and every id other than 1941 ends with two goBack calls.
     */
    @Override
    public void onPageSizeChanged(int eventId, int eventType) {
        switch(eventId) {
            case 112: {
                MainConfig.isTradeLoggedIn = false;
                break;
            }
            case 432: {
                MainConfig.isCreditLoggedIn = false;
                break;
            }
            case 1941: {
                return;
            }
        }
        this.goBack();
        this.goBack();
    }

    @Override
    public void handleAction(FormItem item) {
        switch(item.code) {
            case 1104: {
                this.submit();
                return;
            }
            case 1105: {
                this.goBack();
                return;
            }
        }
        super.handleAction(item);
    }

    @Override
    public byte[] encode(ResponsePacket packet) {
        byte[] body = null;
        int command = packet.command;
        if(command == 112) {
            return this.buildChangeRequest(packet);
        }
        if(command == 432) {
            return this.buildChangeRequestWithType(packet);
        }
        return body;
    }

    /**
     * A reply to 112 or 432 shows packet.body as a message with id equal to the command; every
     * packet then runs doWork and refreshView, and doWork failures are only logged.
     */
    @Override
    synchronized public void onDataLoaded(ResponsePacket packet) {
        int command = packet.command;
        if(command == 112 || command == 432) {
            this.showMessage(packet.command, "", packet.body, 1);
        }

        try {
            this.doWork();
        }
        catch(Exception e) {
            LogUtil.logInfo("", "initData Error");
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        this.refreshView();
    }

    /**
     * Adds the per-keystroke filter before the base class's own handling; onHide calls this only
     * in maxRows 2700 mode.
     */
    @Override
    public void watchTextChanges(tztEditText editText) {
        editText.addTextChangedListener(new PasswordInputWatcher(this, editText));
        super.watchTextChanges(editText);
    }

    @Override
    public void onFinish() {
        this.state.title = "修改密码";
        this.showTitleDialog();
    }

    @Override
    public void onVisible(boolean ready) {
        this.loading = true;
        ResponsePacket req = null;
        if(!AppUtil.isNullOrEmpty(this.newPassword)) {
            if(this.state.colorIndex == 4015) {
                req = new ResponsePacket(432, 1, this, 1);
            }
            else {
                req = new ResponsePacket(112, 1, this);
            }
        }
        else {
            this.onHide();
            this.retryLoad();
        }

        if(req != null) {
            req.ready = ready;
            LinkManager.getInstance(req.ready).addAction(req);
        }
    }

    @Override
    public void onHide() {
        this.removeAllViews();
        this.titleView5 = this.createTextView("修改密码");
        this.headerRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), 1);
        this.typeSpinner = this.createSpinner("密码类型");
        // Must follow createSpinner, since loadPasswordTypes sets the adapter on typeSpinner and
        // sets passwordLabel, which the input hints below use.
        this.loadPasswordTypes();
        this.typeSpinner.setOnItemSelectedListener(new PasswordTypeSelectedListener(this));
        this.headerRow.addView(this.typeSpinner);
        // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so typed characters
        // are masked.
        int passwordInputType = 129;
        if(MainConfig.deviceInfo.maxRows != 1600 && MainConfig.deviceInfo.maxRows == 2700) {
        }

        this.oldRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.oldInput = this.createEditText("原" + this.passwordLabel, -1, -2);
        this.oldInput.setInputType(passwordInputType);
        // Mode 2700 limits each input to 6 characters and attaches PasswordInputWatcher, which
        // keeps only digits in that mode.
        if(MainConfig.deviceInfo.maxRows == 2700) {
            this.watchTextChanges(this.oldInput);
            this.oldInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        this.applyInputFilter(true, this.oldInput);
        this.oldRow.addView(this.oldInput);
        this.newRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.newInput = this.createEditText("新" + this.passwordLabel, -1, -2);
        this.newInput.setInputType(passwordInputType);
        if(MainConfig.deviceInfo.maxRows == 2700) {
            this.watchTextChanges(this.newInput);
            this.newInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        this.applyInputFilter(true, this.newInput);
        this.newRow.addView(this.newInput);
        this.confirmRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        this.confirmInput = this.createEditText("确认" + this.passwordLabel, -1, -2);
        this.confirmInput.setInputType(passwordInputType);
        if(MainConfig.deviceInfo.maxRows == 2700) {
            this.watchTextChanges(this.confirmInput);
            this.confirmInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        this.applyInputFilter(true, this.confirmInput);
        this.confirmRow.addView(this.confirmInput);
        this.addView(this.titleView5);
        this.addView(this.headerRow);
        this.addView(this.oldRow);
        this.addView(this.newRow);
        this.addView(this.confirmRow);
        this.loadFooter();
    }
}
