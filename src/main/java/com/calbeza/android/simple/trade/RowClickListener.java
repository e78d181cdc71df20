/*
 * Handles a tap on a result row: every row in the owner's table gets the plain background and the
 * tapped row gets the selected one. If the row's first cell carries its index tag, the stock is
 * selected and handleFunctionKey moves on to its page.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.TableRow;

import com.calbeza.android.simple.app.AppUtil;

class RowClickListener implements View.OnClickListener {
    final StockQueryForm owner;

    RowClickListener(StockQueryForm form) {
        owner = form;
    }

    @Override
    public void onClick(View v) {
    	TableRow clickrow = (TableRow)v;
        if(owner.tableLayout != null) {
            for(int i = 0; i < owner.tableLayout.getChildCount(); ++i) {
            	TableRow trow = (TableRow)owner.tableLayout.getChildAt(i);
                // Backgrounds are reset only once the owner holds parsed rows.
                if(trow != null && owner.rows != null) {
                    trow.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_padquerylist_xk"));
                }
            }
        }

        View row = clickrow.getChildAt(0);
        clickrow.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_padquerylist_xkz"));
        if(row != null && row.getTag() != null) {
        	owner.selectRow(row);
            owner.handleFunctionKey();
        }
    }
}
