/*
 * When the dialog is confirmed, this listener writes the text field's value into one cell of the
 * owner page's table. It then joins every data row into a single "code,value;" string, stores that
 * string as an app parameter and refreshes the owner. The column that holds the value depends on
 * pageModel.colorIndex: 2613 uses the last column and 2614 uses owner.comboValueColumn. Any other
 * value edits no cell and appends nothing, so an empty string is saved.
 */
package com.calbeza.android.simple.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.calbeza.android.simple.app.AppUtil;

class ParamSaveClickListener implements DialogInterface.OnClickListener {
    private final EditText inputField;
    final EntrustPage owner;

    ParamSaveClickListener(EntrustPage page, EditText input) {
        owner = page;
        inputField = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 is the header, so at least one data row is needed and startPos is offset by one.
        if (owner.pageModel.cellValues != null && owner.pageModel.cellValues.length > 1) {
            switch (owner.pageModel.colorIndex) {
                case 2613:
                    // startPos counts data rows from zero, so startPos 0 edits table row 1; the
                    // value column is the last index of the header row.
                    owner.pageModel.cellValues[owner.pageModel.startPos + 1][owner.pageModel.cellValues[0].length - 1] = inputField.getText() + "";
                    break;
                case 2614:
                    owner.pageModel.cellValues[owner.pageModel.startPos + 1][owner.comboValueColumn] = inputField.getText() + "";
                    break;
            }
            String saved = "";
            // Row 0 is skipped. With rows [header], [A, x], [B, y], code column 0 and value column
            // 1, the result is "A,x;B,y;".
            for (int i = 1; i < owner.pageModel.cellValues.length; i++) {
                switch (owner.pageModel.colorIndex) {
                    case 2613:
                        saved = saved + owner.pageModel.cellValues[i][owner.comboCodeColumn] + "," + owner.pageModel.cellValues[i][owner.pageModel.cellValues[0].length - 1] + ";";
                        break;
                    case 2614:
                        saved = saved + owner.pageModel.cellValues[i][owner.comboCodeColumn] + "," + owner.pageModel.cellValues[i][owner.comboValueColumn] + ";";
                        break;
                }
            }
            // The string is built after the edit, so the edited cell is part of what gets saved.
            AppUtil.setParam("PARAM_YIJIAN_ZHUHESHUJU", saved);
            owner.refreshView();
        }
    }
}
