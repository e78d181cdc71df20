package com.calbeza.android.simple.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.calbeza.android.simple.app.AppUtil;

/**
 * Writes the edited value into the selected row, then saves every data row as "code,value;". For
 * example, codes A and B with values 5 and 7 give "A,5;B,7;".
 */
class ParamSaveClickListener implements DialogInterface.OnClickListener {
    private final EditText inputField;
    final EntrustPage owner;

    ParamSaveClickListener(EntrustPage page, EditText input) {
        owner = page;
        inputField = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 is the header, so at least one data row is needed and rowIndex is offset by one.
        if (owner.pageModel.rows != null && owner.pageModel.rows.length > 1) {
            switch (owner.pageModel.pageId) {
                case 2613:
                    owner.pageModel.rows[owner.pageModel.rowIndex + 1][owner.pageModel.rows[0].length - 1] = inputField.getText() + "";
                    break;
                case 2614:
                    owner.pageModel.rows[owner.pageModel.rowIndex + 1][owner.valueColumn] = inputField.getText() + "";
                    break;
            }
            String saved = "";
            // Page 2613 keeps its value in the last column and 2614 in valueColumn. Any other page
            // saves an empty string.
            for (int i = 1; i < owner.pageModel.rows.length; i++) {
                switch (owner.pageModel.pageId) {
                    case 2613:
                        saved = saved + owner.pageModel.rows[i][owner.codeColumn] + "," + owner.pageModel.rows[i][owner.pageModel.rows[0].length - 1] + ";";
                        break;
                    case 2614:
                        saved = saved + owner.pageModel.rows[i][owner.codeColumn] + "," + owner.pageModel.rows[i][owner.valueColumn] + ";";
                        break;
                }
            }
            AppUtil.setParam("PARAM_YIJIAN_ZHUHESHUJU", saved);
            owner.refreshView();
        }
    }
}
