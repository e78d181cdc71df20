/*
 * Drives a portfolio trading screen whose mode comes from state.colorIndex. Modes 2608 and 2615
 * build form rows from a parsed setting, while 2609–2611 build a header row over an embedded table
 * page. Requests go out through encode and replies come back through onDataLoaded, both switching
 * on the same command codes. A 25024 reply loads the portfolio list and its column layout and then
 * queues 132, a 132 reply gives the available cash, a 612 reply gives the chosen portfolio's
 * code-and-weight entries, and 620–625 replies fill cellValues directly. widthHint, set on spinner
 * selection, is the row every cellValue lookup reads, and saveParams writes the selection to
 * AppUtil params before handleAction calls notifyState.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class PortfolioPanel extends ContentLayout
{
    private LinearLayout headerLayout;
    private Vector rowViews;
    /**
     * List of ItemData[] rows filled by ViewUtil.parseColumns in the constructor; buildGroupRows
     * turns each entry into one horizontal row.
     */
    private LinkedList groupRows;
    private String accountCode;
    private boolean loading2;
    /**
     * Column positions read from a 612 reply; readYijianData uses codeColumn and weightColumn to
     * pick each row's code and weight.
     */
    private int weightColumn;
    private int amountColumn;
    private int codeColumn;
    /**
     * Table from the latest 612 reply; row 0 is the header and is skipped when selectedFundCodes
     * is built.
     */
    public String[][] rows;
    /**
     * Column indices into the rows of state.cellValues. They are static, so a 25024 reply that
     * remaps them changes them for every PortfolioPanel at once.
     */
    public static int COL_ZERO = 0;
    public static int COL_FUND_CODE = 2;
    public static int COL_NAME = 1;
    public static int COL_CHILD_CODES = 16;
    public static int COL_TYPE = 3;
    public static int COL_SUMMARY = 8;
    public static int COL_FUND_DATA = 6;
    public static int COL_RISK = 7;
    public static int COL_LADDER = 15;
    public static int COL_RISK_TEXT = 17;
    private Spinner portfolioSpinner;
    private TextView labelView;
    EditText amountInput;
    /**
     * Cash amount from the 132 reply. onPageSelected shows it in the fund_keyong view, and
     * handleAction compares the entered amount with that view in mode 2608.
     */
    private String availableCash;
    /**
     * Fund code of the row chosen in the spinner, set by PortfolioSpinnerListener and sent in the
     * 612 request body.
     */
    String fundCode;
    private int firstParam;
    private int secondParam;
    /**
     * Embedded page created by buildLayout; onPageSelected refreshes its content in mode 2609.
     */
    private HqMenuBar table;
    /**
     * Holds either "&code&weight" strings built from a 612 reply or the pieces of the selected
     * row's COL_CHILD_CODES cell split at commas; a null first entry is treated as a portfolio
     * without codes.
     */
    String[] selectedFundCodes;
    /**
     * Listener given to the 2609 spinner in buildLayout; fillSpinnerByTag attaches a fresh
     * PortfolioSpinnerListener instead.
     */
    AdapterView.OnItemSelectedListener spinnerListener;

    /**
     * Reads one cell of state.cellValues and returns an empty string instead of throwing when the
     * table, the row or the column is missing; for a 3-row table, cellValue(5, 1) gives "".
     */
    private String cellValue(int row, int col)
    {
        String[][] values = this.state.cellValues;
        if ((values == null) || (row < 0) || (row >= values.length) || (values[row] == null) || (col < 0) || (col >= values[row].length))
            return "";
        return values[row][col];
    }

    /**
     * Sets the text of the view with the given tag; when no view has that tag, the instanceof test
     * fails on null and nothing changes.
     */
    private void setTextByTag(String paramString1, String paramString2)
    {
        TextView localTextView = (TextView)findViewWithTag(paramString1);
        if ((localTextView instanceof TextView))
            localTextView.setText(paramString2);
    }

    /**
     * Fills the spinner with the given tag with column paramInt of every row, selects row
     * widthHint and attaches a new PortfolioSpinnerListener, so later selections update widthHint
     * and the codes. It does nothing when the table is empty or the column lies beyond the width
     * of row 0.
     */
    private void fillSpinnerByTag(String paramString, int paramInt)
    {
        if ((this.state.cellValues == null) || (this.state.cellValues.length < 1) || (paramInt >= this.state.cellValues[0].length))
            return;
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; i < this.state.cellValues.length; ++i)
            localArrayList.add(cellValue(i, paramInt));
        ArrayAdapter localArrayAdapter = new ArrayAdapter(MainConfig.activity, 17367048, localArrayList);
        localArrayAdapter.setDropDownViewResource(17367049);
        Spinner localSpinner = (Spinner)findViewWithTag(paramString);
        if ((localSpinner instanceof Spinner))
        {
            localSpinner.setAdapter(localArrayAdapter);
            localSpinner.setSelection(this.widthHint);
            localSpinner.setOnItemSelectedListener(new PortfolioSpinnerListener(this));
        }
    }

    /**
     * Parses a 612 reply. Three column positions are read first, then one further code whose value
     * is not kept, then a newline-separated table; the read order must match the reply layout.
     * Only a table with at least two newlines is parsed.
     */
    private boolean readYijianData(ResponsePacket paramResponsePacket)
    {
        this.codeColumn = paramResponsePacket.parseResultCode();
        this.weightColumn = paramResponsePacket.parseResultCode();
        this.amountColumn = paramResponsePacket.parseResultCode();
        paramResponsePacket.parseResultCode();
        String str = paramResponsePacket.readString(true);
        if (str != null)
        {
            int count = ResponsePacket.countChar(str, '\n');
            if (count >= 2)
            {
                this.rows = paramResponsePacket.parseTable(str, count);
                this.selectedFundCodes = null;
                // One slot per data row, so a table with only a header row gives length 0.
                this.selectedFundCodes = new String[Math.max(this.rows.length - 1, 0)];
                for (int i = 1; i < this.rows.length; i++)
                {
                    String[] row = this.rows[i];
                    if ((row != null) && (this.codeColumn >= 0) && (this.codeColumn < row.length) && (this.weightColumn >= 0) && (this.weightColumn < row.length))
                        this.selectedFundCodes[(i - 1)] = ("&" + row[this.codeColumn] + "&" + row[this.weightColumn]);
                }
            }
        }
        return true;
    }

    /**
     * Text of the EditText with the given tag, or an empty string when no view has that tag.
     */
    private String getEditTextValue(String paramString)
    {
        EditText localEditText = (EditText)findViewWithTag(paramString);
        return localEditText != null ? localEditText.getText().toString() : "";
    }

    /**
     * Handles 620–625 replies. Only 620 carries two extra codes before the table. The row count
     * comes next, and a negative count means the rows are counted from the newlines. Unlike
     * readRiskConfig, this method keeps the header row in cellValues.
     */
    private boolean readTableData(ResponsePacket paramResponsePacket)
    {
        switch (paramResponsePacket.command)
        {
        case 620:
            this.firstParam = paramResponsePacket.parseResultCode();
            this.secondParam = paramResponsePacket.parseResultCode();
            break;
        default:
            break;
        }
        int j = paramResponsePacket.parseResultCode();
        String str = paramResponsePacket.readString(true);
        if (str != null)
        {
            if (j < 0)
                j = ResponsePacket.countChar(str, '\n');
            this.state.cellValues = paramResponsePacket.parseTable(str, j);
        }
        return true;
    }

    private String getTextViewValue(String paramString)
    {
        TextView localTextView = (TextView)findViewWithTag(paramString);
        return localTextView != null ? localTextView.getText().toString() : "";
    }

    /**
     * Parses a 25024 reply. The ten column indices arrive in the fixed order read here, which
     * differs from the order of the field declarations; moving any read shifts every later column.
     * After the list is stored, requestTable queues command 132, so the available cash follows the
     * list.
     */
    private boolean readRiskConfig(ResponsePacket paramResponsePacket)
    {
        // a negative index keeps the current column
        int i8 = paramResponsePacket.parseResultCode();
        COL_ZERO = ((i8 > -1) ? i8 : COL_ZERO);
        i8 = paramResponsePacket.parseResultCode();
        COL_FUND_CODE = ((i8 > -1) ? i8 : COL_FUND_CODE);
        i8 = paramResponsePacket.parseResultCode();
        COL_NAME = ((i8 > -1) ? i8 : COL_NAME);
        i8 = paramResponsePacket.parseResultCode();
        COL_CHILD_CODES = ((i8 > -1) ? i8 : COL_CHILD_CODES);
        i8 = paramResponsePacket.parseResultCode();
        COL_RISK_TEXT = ((i8 > -1) ? i8 : COL_RISK_TEXT);
        i8 = paramResponsePacket.parseResultCode();
        COL_TYPE = ((i8 > -1) ? i8 : COL_TYPE);
        i8 = paramResponsePacket.parseResultCode();
        COL_SUMMARY = ((i8 > -1) ? i8 : COL_SUMMARY);
        i8 = paramResponsePacket.parseResultCode();
        COL_FUND_DATA = ((i8 > -1) ? i8 : COL_FUND_DATA);
        i8 = paramResponsePacket.parseResultCode();
        COL_RISK = ((i8 > -1) ? i8 : COL_RISK);
        i8 = paramResponsePacket.parseResultCode();
        COL_LADDER = ((i8 > -1) ? i8 : COL_LADDER);
        int j = paramResponsePacket.parseResultCode();
        String str = paramResponsePacket.readString(true);
        if (str != null)
        {
            if (j < 0)
                j = ResponsePacket.countChar(str, '\n');
            this.state.cellValues = paramResponsePacket.parseTable(str, j);
            if (this.state.cellValues.length >= 2)
            {
                // drop the header row
                String[][] arrayOfString = this.state.cellValues;
                // With a count of 5 and 5 parsed rows, rowCount is 4 and rows 1–4 move to
                // positions 0–3; a count of 1 gives 0 rows. The copy replaces the freshly
                // allocated rows with the parsed row arrays.
                int rowCount = Math.max(Math.min(j, arrayOfString.length) - 1, 0);
                this.state.cellValues = ((String[][])Array.newInstance(String.class, new int[] { rowCount, this.state.cellValues[0].length }));
                System.arraycopy(arrayOfString, 1, this.state.cellValues, 0, rowCount);
            }
            requestTable();
        }
        return true;
    }

    /**
     * Body of the 612 request: the packet's common fields, then fundCode, an empty string and the
     * fixed strings "0" and "100". A write failure is only printed, and whatever was written by
     * then is still returned.
     */
    private byte[] buildSaveRequest(ResponsePacket paramResponsePacket)
    {
        ByteWriter localByteWriter = ByteWriter.createBuffer();
        try
        {
            paramResponsePacket.writeFields(localByteWriter);
            ByteWriter.writeString(localByteWriter, this.fundCode);
            ByteWriter.writeString(localByteWriter, "");
            ByteWriter.writeString(localByteWriter, "0");
            ByteWriter.writeString(localByteWriter, "100");
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return localByteWriter.toByteArray();
    }

    /**
     * Body for 620–625: the common fields, then the account code of MainConfig.tradeAccountA, then
     * this panel's accountCode.
     */
    private byte[] buildOrderRequest(ResponsePacket paramResponsePacket)
    {
        ByteWriter localByteWriter = ByteWriter.createBuffer();
        try
        {
            paramResponsePacket.writeFields(localByteWriter);
            ByteWriter.writeString(localByteWriter, MainConfig.tradeAccountA.accountCode);
            ByteWriter.writeString(localByteWriter, this.accountCode);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return localByteWriter.toByteArray();
    }

    /**
     * Body for 25024, which carries only the packet's common fields.
     */
    private byte[] buildQueryRequest(ResponsePacket paramResponsePacket)
    {
        ByteWriter localByteWriter = ByteWriter.createBuffer();
        try
        {
            paramResponsePacket.writeFields(localByteWriter);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return localByteWriter.toByteArray();
    }

    /**
     * Turns selectedFundCodes into four AppUtil params: the fund codes, code-and-share pairs,
     * weight-and-share pairs and the page mode. With entries "&A&40" and "&B&60" and 1000 in
     * fund_jine, they become "A;B;", "A,400;B,600;" and "40,400;60,600;". An entry without '&'
     * ends the method before any param is written. A null or empty list, or one whose first entry
     * is null, clears all four params.
     */
    public void saveParams()
    {
        String str2 = "";
        String str3 = "";
        if ((this.selectedFundCodes != null) && (this.selectedFundCodes.length > 0) && (this.selectedFundCodes[0] != null))
        {
            String localObject1 = "";
            for (int i = 0; i < this.selectedFundCodes.length; i++)
            {
                // each entry has the form "&code&weight"
                if ((this.selectedFundCodes[i] != null) && (this.selectedFundCodes[i].indexOf(38) >= 0))
                {
                    String[] strArray = AppUtil.splitByChar(this.selectedFundCodes[i], '&');
                    str2 = str2 + strArray[1] + ";";
                    str3 = str3 + strArray[1] + "," + calcShare(strArray[2]) + ";";
                    localObject1 = localObject1 + strArray[2] + "," + calcShare(strArray[2]) + ";";
                }
                else
                {
                    return;
                }
            }
            AppUtil.setParam("PARAM_YIJIAN_FUNDCODE", str2);
            AppUtil.setParam("PARAM_YIJIAN_PAGETYPE", state.colorIndex + "");
            AppUtil.setParam("PARAM_YIJIAN_ZHUHESHUJU", str3);
            AppUtil.setParam("PARAM_YIJIAN_QUANZHONGJINE", localObject1);
        }
        else
        {
            AppUtil.setParam("PARAM_YIJIAN_FUNDCODE", "");
            AppUtil.setParam("PARAM_YIJIAN_PAGETYPE", "");
            AppUtil.setParam("PARAM_YIJIAN_ZHUHESHUJU", "");
            AppUtil.setParam("PARAM_YIJIAN_QUANZHONGJINE", "");
        }
    }

    /**
     * Reloads the data through onVisible(false) unless a request is already marked as loading.
     */
    public void onEnter()
    {
        if (!this.loading)
        {
            this.loading2 = true;
            onVisible(false);
        }
    }

    /**
     * Builds one horizontal row per groupRows entry, then the footer. The first row gets the
     * header background and position 1, the last row position 2 and middle rows position 0; with a
     * single entry only the header branch runs. Row ids are i*1000, so the third row gets id 2000.
     */
    public void buildGroupRows()
    {
        if ((this.groupRows == null) || (this.groupRows.size() <= 0))
            return;
        for (int i = 0; i < this.groupRows.size(); i++)
        {
            ItemData[] localObject = (ItemData[])this.groupRows.get(i);
            if (localObject != null)
            {
                int id;
                int pos;
                if (i == 0)
                {
                    id = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader");
                    pos = 1;
                }
                else if (i == this.groupRows.size() - 1)
                {
                    id = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter");
                    pos = 2;
                }
                else
                {
                    id = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter");
                    pos = 0;
                }
                LinearLayout localLinearLayout = createButtonRow(id, pos);
                localLinearLayout.setOrientation(0);
                localLinearLayout.setId(i * 1000);
                for (int k = 0; k < localObject.length; k++)
                {
                    ItemData j = localObject[k];
                    if (j != null)
                        ViewUtil.addFormItem(localLinearLayout, j.url, j.name, j.text, j.start, j.end);
                }
                addView(localLinearLayout);
            }
        }
        loadFooter();
        // In mode 2608 the amount field fund_jine gets its input type only here, after addView,
        // because findViewWithTag cannot find it before the rows exist.
        switch (this.state.colorIndex)
        {
        case 2608:
            View localEditText = findViewWithTag("fund_jine");
            if ((localEditText instanceof EditText))
                ((EditText)localEditText).setInputType(8194);
        }
    }

    /**
     * Builds a header row two title heights tall holding a label and, by mode, a disabled text box
     * (2610) or the portfolio spinner (2609); 2611 gets the label only. Below it, an embedded page
     * fills the panel's bounds minus the header height.
     */
    public void buildLayout()
    {
        this.rowViews = new Vector();
        this.headerLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcelloneline"), 0);
        this.headerLayout.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), MainConfig.getTitleHeight() * 2));
        this.headerLayout.setId(this.headerLayout.hashCode());
        this.labelView = createBorderedTextView("组合名称 ", -1, app.mainFont, app.toPixels(90), 0);
        this.labelView.setId(this.labelView.hashCode());
        this.labelView.setTextColor(-19456);
        switch (this.state.colorIndex)
        {
        case 2608:
        case 2610:
            this.amountInput = createEditText("", -2, -2);
            LinearLayout.LayoutParams id = (LinearLayout.LayoutParams)this.amountInput.getLayoutParams();
            id.topMargin = 5;
            id.bottomMargin = 5;
            id.leftMargin = 10;
            id.weight = 1.0F;
            this.amountInput.setLayoutParams(id);
            this.amountInput.setId(this.amountInput.hashCode());
            this.amountInput.setEnabled(false);
            this.headerLayout.addView(this.labelView);
            this.headerLayout.addView(this.amountInput);
            break;
        case 2609:
            this.portfolioSpinner = createSpinner("");
            this.portfolioSpinner.setOnItemSelectedListener(this.spinnerListener);
            this.headerLayout.addView(this.labelView);
            this.headerLayout.addView(this.portfolioSpinner);
            break;
        }
        addView(this.headerLayout);
        int j = MainConfig.getTitleHeight() * 2;
        // The table's bottom edge is raised by j, the header height; a 50-pixel title height gives
        // j = 100, so a 1000-pixel-tall area leaves 900 pixels.
        Bounds localObject1 = new Bounds(this.layoutMetrics.left, this.layoutMetrics.top, this.layoutMetrics.right, this.layoutMetrics.bottom - j);
        ViewGroupBase localObject2 = app.toViewGroup(this.hostView);
        int k;
        // The mode decides which table is embedded: 2609 and 2611 (redemption after 2612) open 2614,
        // 2610 opens 2613.
        switch (this.state.colorIndex)
        {
        case 2611:
        case 2609:
            k = 2614;
            break;
        case 2610:
            k = 2613;
            break;
        default:
            k = 0;
        }
        this.table = (HqMenuBar)localObject2.navigator.createPage(MainConfig.activity, this.hostView, k, localObject1, false, true);
        addView(this.table);
        // For 2610 the text box shows PARAM_YIJIAN_ZHUHEMINCHENG, the row name that
        // updateDetailFields stores in its default branch.
        switch (this.state.colorIndex)
        {
        case 2610:
            String localObject = AppUtil.getParamValue("PARAM_YIJIAN_ZHUHEMINCHENG", false);
            if (this.amountInput != null)
                this.amountInput.setText(localObject);
        }
    }

    public void refreshTitle()
    {
        showNotice(this.state.keyword, "", "");
    }

    /**
     * Shows or saves the row chosen by widthHint, and does nothing while cellValues is null or
     * empty. Mode 2615 fills the description views, with fund_zhuheshuliang showing the number of
     * rows. Every other mode saves the selection through saveParams and stores the row's name.
     */
    public void updateDetailFields()
    {
        if ((this.state.cellValues != null) && (this.state.cellValues.length > 0))
            switch (this.state.colorIndex)
            {
            case 2615:
                setTextByTag("fund_funddata", cellValue(this.widthHint, COL_FUND_DATA));
                setTextByTag("fund_fundchenglidata", cellValue(this.widthHint, COL_SUMMARY));
                setTextByTag("fund_zhuhetype", cellValue(this.widthHint, COL_TYPE));
                setTextByTag("fund_zhuheshuliang", this.state.cellValues.length + "");
                setTextByTag("fund_zhuidi", cellValue(this.widthHint, COL_LADDER));
                break;
            default:
                saveParams();
                AppUtil.setParam("PARAM_YIJIAN_ZHUHEMINCHENG", cellValue(this.widthHint, COL_NAME));
            }
    }

    /**
     * Queues a command 132 request with ready false; encode builds its body, and onDataLoaded
     * passes the reply to parseFundRate.
     */
    public void requestTable()
    {
        this.loading = true;
        ResponsePacket packet = new ResponsePacket(132, 1, this);
        if (packet != null)
        {
            packet.ready = false;
            LinkManager.getInstance(packet.ready).addAction(packet);
        }
    }

    /**
     * Queues command 612 for the fundCode set by the spinner listener; the reply reaches
     * readYijianData.
     */
    public void requestFunds()
    {
        this.loading = true;
        ResponsePacket packet = new ResponsePacket(612, 1, this);
        if (packet != null)
        {
            packet.ready = false;
            LinkManager.getInstance(packet.ready).addAction(packet);
        }
    }

    /**
     * Takes the list from app.pendingData instead of the network. The text is parsed, the header
     * row is dropped as in readRiskConfig, and onPageSelected(25024) runs directly. No column
     * indices are read on this path, so the COL_* values stay as they are.
     */
    public void loadCachedTable()
    {
        if (app.pendingData != null)
        {
            int i = ResponsePacket.countChar(app.pendingData, '\n');
            ResponsePacket packet = new ResponsePacket();
            this.state.cellValues = packet.parseTable(app.pendingData, i);
            if (this.state.cellValues.length >= 2)
            {
                String[][] rows = this.state.cellValues;
                int rowCount = Math.max(Math.min(i, rows.length) - 1, 0);
                this.state.cellValues = ((String[][])Array.newInstance(String.class, new int[] { rowCount, this.state.cellValues[0].length }));
                System.arraycopy(rows, 1, this.state.cellValues, 0, rowCount);
            }
            onPageSelected(25024);
        }
    }

    @Override
    public void onPageSizeChanged(int paramInt1, int paramInt2)
    {
        // Goes back when the second value is 23 and the first is not 1941, the id this panel
        // passes to every showMessage call.
        if ((paramInt1 != 1941) && (paramInt2 == 23))
            goBack();
    }

    @Override
    public void handleAction(FormItem item)
    {
        switch (item.code)
        {
        // 1123 shows the selected row's COL_RISK cell under 风险提示, and 1124 shows its COL_RISK_TEXT
        // cell under 组合概况. The table needs more than one row; otherwise, or when the cell is
        // empty, the placeholder text is shown.
        case 1123:
        case 1124:
            String text = "";
            String title;
            if ((this.state.cellValues != null) && (this.state.cellValues.length > 1))
            {
                if (item.code == 1124)
                    text = cellValue(this.widthHint, COL_RISK_TEXT);
                else
                    text = cellValue(this.widthHint, COL_RISK);
            }
            if (AppUtil.isNullOrEmpty(text))
                text = "无相关说明";
            if (item.code == 1123)
                title = "风险提示";
            else if (item.code == 1124)
                title = "组合概况";
            else
                title = "";
            showMessage(1941, title, text, 3);
            break;
        case 1104:
            onEnter();
            break;
        case 1105:
            goBack();
            break;
        // 1120 needs a selection whose first code is non-null. It marks PARAM_YIJIAN_XIANSHI with
        // 1120 and saves the params before notifying state 2613, so the values are written before
        // the state changes.
        case 1120:
            if ((this.selectedFundCodes != null) && (this.selectedFundCodes.length > 0))
            {
                if (this.selectedFundCodes[0] != null)
                {
                    AppUtil.setParam("PARAM_YIJIAN_XIANSHI", "1120");
                    saveParams();
                    notifyState(2613, true);
                }
                else
                {
                    showMessage(1941, "", "该组合策略的股票代码为空", 1);
                }
            }
            else
            {
                showMessage(1941, "", "请选择组合策略", 1);
            }
            break;
        // 1121 checks the amount only in mode 2608: it must be present, parse as a number and not
        // exceed the fund_keyong value. Entering 5000 with 3000.50 available stops with the
        // over-limit message; "abc", or an empty available value, stops with the input-error
        // message.
        case 1121:
            String pageError = getEditTextValue("fund_jine");
            if ((AppUtil.isNullOrEmpty(pageError)) && (this.state.colorIndex == 2608))
            {
                showMessage(1941, "", "请输入申购金额", 1);
                break;
            }
            if ((this.state.colorIndex == 2608) && (!AppUtil.isNullOrEmpty(pageError)))
            {
                float f1 = 0.0F;
                float f2 = 0.0F;
                try
                {
                    f1 = Float.parseFloat(pageError);
                    f2 = Float.parseFloat(getTextViewValue("fund_keyong"));
                }
                catch (Exception e)
                {
                    showMessage(1941, "", "申购金额输入错误", 1);
                    break;
                }
                if (f1 > f2)
                {
                    showMessage(1941, "", "申购金额大于可用资金", 1);
                    break;
                }
            }
            // After that, the same selection check as for 1120 applies before the params are saved
            // and state 2612 is notified.
            if ((this.selectedFundCodes != null) && (this.selectedFundCodes.length > 0))
            {
                if (this.selectedFundCodes[0] != null)
                {
                    saveParams();
                    AppUtil.getParamValue("PARAM_TITLE", true);
                    notifyState(2612, true);
                }
                else
                {
                    showMessage(1941, "", "该组合策略的股票代码为空", 1);
                }
            }
            else
            {
                showMessage(1941, "", "请选择组合策略", 1);
            }
            break;
        }
    }

    /**
     * Builds the request body for each command this panel sends; any other command gets null.
     */
    @Override
    public byte[] encode(ResponsePacket paramResponsePacket)
    {
        byte[] localObject = null;
        switch (paramResponsePacket.command)
        {
        case 132:
            localObject = buildPollRequest(paramResponsePacket);
            break;
        case 612:
            localObject = buildSaveRequest(paramResponsePacket);
            break;
        case 620:
        case 621:
        case 622:
        case 623:
        case 624:
        case 625:
            localObject = buildOrderRequest(paramResponsePacket);
            break;
        case 25024:
            localObject = buildQueryRequest(paramResponsePacket);
            break;
        }
        return localObject;
    }

    /**
     * Parses each reply by command before setItem, doWork and refreshView run. Because the method
     * is synchronized, replies are handled one at a time for each panel. A failure in doWork is
     * logged, and refreshView still runs.
     */
    @Override
    public synchronized void onDataLoaded(ResponsePacket packet)
    {
        switch (packet.command)
        {
        case 132:
            parseFundRate(packet);
            break;
        case 612:
            readYijianData(packet);
            break;
        case 620:
        case 621:
        case 622:
        case 623:
        case 624:
        case 625:
            readTableData(packet);
            break;
        case 25024:
            readRiskConfig(packet);
            break;
        }
        setItem(packet);
        try
        {
            doWork();
        }
        catch (Exception e)
        {
            LogUtil.logInfo("", "initData Error");
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        refreshView();
    }

    @Override
    public void onFinish()
    {
        // Sets the title text by mode and shows it; mode 2611 keeps whatever keyword it already
        // had.
        switch (this.state.colorIndex)
        {
        case 2608:
            this.state.keyword = "组合申购";
            break;
        case 2609:
        case 2610:
            this.state.keyword = "组合赎回";
            break;
        case 2615:
            this.state.keyword = "组合说明";
            break;
        }
        refreshTitle();
    }

    @Override
    public void onPageSelected(int paramInt)
    {
        // Updates the screen after the list arrives (paramInt 25024) or after other refreshes,
        // then asks for a new layout.
        switch (this.state.colorIndex)
        {
        case 2608:
            // In mode 2608 the spinner is refilled and the selected row's child codes become
            // selectedFundCodes only when the list arrives; the cash label is set on every call.
            if ((this.state.cellValues != null) && (this.state.cellValues.length > 0) && (paramInt == 25024))
            {
                fillSpinnerByTag("fund_zhuhechelue", COL_NAME);
                String childCodes = cellValue(this.widthHint, COL_CHILD_CODES);
                if ((childCodes != null) && (!AppUtil.isNullOrEmpty(childCodes)))
                    this.selectedFundCodes = AppUtil.splitByChar(childCodes, ',');
            }
            setTextByTag("fund_keyong", this.availableCash);
            break;
        case 2609:
            // Mode 2609 needs more than one row. The detail fields and the embedded table are
            // refreshed on every such call, not only when the list arrives.
            if ((this.portfolioSpinner != null) && (this.state.cellValues != null) && (this.state.cellValues.length > 1))
            {
                ArrayList localArrayList = new ArrayList();
                for (int i = 0; i < this.state.cellValues.length; ++i)
                    localArrayList.add(cellValue(i, COL_NAME));
                ArrayAdapter localArrayAdapter = new ArrayAdapter(MainConfig.activity, 17367048, localArrayList);
                localArrayAdapter.setDropDownViewResource(17367049);
                // A new adapter selects its first row again, and the selection asks for 612: only the list (25024) sets it.
                if (paramInt == 25024)
                this.portfolioSpinner.setAdapter(localArrayAdapter);
                updateDetailFields();
                this.table.contentView.onVisible(false);
            }
            break;
        case 2615:
            // Mode 2615 refills its spinner only when the list arrives, but updates the
            // description views every time.
            if ((this.state.cellValues != null) && (this.state.cellValues.length > 0) && (paramInt == 25024))
                fillSpinnerByTag("fund_zhuhechelueshuomin", COL_NAME);
            updateDetailFields();
            break;
        }
        requestRelayout();
    }

    /**
     * Starts loading for 2608, 2609 and 2615. Without cached text in app.pendingData, it queues
     * command 25024 with enabled false and ready taken from paramBoolean. With cached text, it
     * queues 132 and builds the list from the cache at once. Other modes only set loading.
     */
    @Override
    public void onVisible(boolean paramBoolean)
    {
        this.loading = true;
        ResponsePacket tableAction = null;
        switch (this.state.colorIndex)
        {
        case 2608:
        case 2609:
        case 2615:
            if (AppUtil.isNullOrEmpty(app.pendingData))
            {
                tableAction = new ResponsePacket(25024, 1, this);
                break;
            }
            requestTable();
            loadCachedTable();
            break;
        }
        if (tableAction != null)
        {
            tableAction.enabled = false;
            tableAction.ready = paramBoolean;
            LinkManager.getInstance(tableAction.ready).addAction(tableAction);
        }
    }

    /**
     * Reads a 132 reply when its first code is positive. The available and currency column indices
     * come from the config for the packet's tag, both defaulting to 0. Each row whose currency
     * cell equals 人民币 writes its available cell to availableCash, so the last such row wins.
     */
    public boolean parseFundRate(ResponsePacket paramResponsePacket)
    {
        int flag = paramResponsePacket.parseResultCode();
        if (flag > 0)
        {
            String localObject = paramResponsePacket.readString(true);
            if (localObject != null)
            {
                int i = ResponsePacket.countChar(localObject, '\n');
                String[][] data = paramResponsePacket.parseTable(localObject, i);
                int availableCol = app.getConfigInt(paramResponsePacket.tag, "usableindex", 0);
                int currencyCol = app.getConfigInt(paramResponsePacket.tag, "currencyindex", 0);
                for (int i2 = 0; i2 < data.length; i2++)
                {
                    if ((data[i2] != null) && currencyCol >= 0 && currencyCol < data[i2].length && "人民币".equals(data[i2][currencyCol]) && availableCol >= 0 && availableCol < data[i2].length)
                    {
                        availableCash = data[i2][availableCol];
                    }
                }
            }
        }
        return true;
    }

    /**
     * Body of the 132 request: the common fields followed by the fixed strings "0" and "100", the
     * same pair that ends the 612 body.
     */
    public byte[] buildPollRequest(ResponsePacket paramResponsePacket)
    {
        ByteWriter localByteWriter = ByteWriter.createBuffer();
        try
        {
            paramResponsePacket.writeFields(localByteWriter);
            ByteWriter.writeString(localByteWriter, "0");
            ByteWriter.writeString(localByteWriter, "100");
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return localByteWriter.toByteArray();
    }

    /**
     * Returns amount × weight / 100 in whole units. The weight is truncated and the amount may have
     * a decimal part; a failure gives "0". Example: amount 1000 with weight 33.9 gives 33 and then
     * "330".
     */
    public String calcShare(String paramString)
    {
        double mount = 0;
        int i = 0;
        try
        {
            i = (int)Float.parseFloat(paramString);
            mount = Double.parseDouble(getEditTextValue("fund_jine"));
        }
        catch (Exception localException)
        {
        }
        return ((int)(mount * i / 100) + "");
    }

    /**
     * Clears every child view and rebuilds the screen for the current mode; the constructor calls
     * it for the first build, and modes outside the switch are left empty.
     */
    @Override
    public void onHide()
    {
        removeAllViews();
        switch (this.state.colorIndex)
        {
        case 2608:
        case 2615:
            buildGroupRows();
            break;
        case 2609:
        case 2610:
        case 2611:
            buildLayout();
            break;
        }
    }

    /**
     * Parses the footer button grid from a system setting chosen by mode. Modes 2608 and 2615 also
     * build the buttons here, while 2609–2611 only store the grid in footerButtons.
     */
    @Override
    public void loadFooter()
    {
        switch (this.state.colorIndex)
        {
        case 2608:
            if ("tradedibubar".length() > 0)
                this.footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("tradedibubar"));
            buildFooterButtons(this.footerButtons);
            break;
        case 2609:
        case 2610:
        case 2611:
            if ("tradyijianbar".length() > 0)
                this.footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("tradyijianbar"));
            break;
        case 2615:
            if ("tradeshuominbar".length() > 0)
                this.footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("tradeshuominbar"));
            buildFooterButtons(this.footerButtons);
            break;
        }
    }

    protected PortfolioPanel()
    {
        super(null);
    }

    /**
     * 2608 组合申购 and 2615 组合说明 build their form rows from a setting; 2609-2611 a header
     * and an embedded table (onHide).
     */
    public PortfolioPanel(Activity activity, View view, int code, Bounds bounds)
    {
        super(activity, view, bounds, code, false);
        this.spinnerListener = new PortfolioSpinnerListener(this);
        this.groupRows = new LinkedList();
        // Only 2608 and 2615 name a row setting; other codes pass an empty name. The title is set
        // by onFinish before onHide builds the views.
        ViewUtil.parseColumns(code == 2608 ? "tzttradefundzhuheshengou" : code == 2615 ? "tzttradefundzhuheshuomin" : "", this.groupRows);
        onFinish();
        onHide();
    }
}
