/*
 * Handles taps on the two icon cells of a stock-query row. The view's tag holds the row index,
 * which selects the stock through selectRow and locates the row's icon pair in the owner's
 * four-cells-per-row array. A col3 tap sets tradeType 1, a col4 tap sets 0, and either updates the
 * own-stock list and re-toggles the icons. A command-47 packet is then queued, which the form
 * encodes from its code and tradeType.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.ImageView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.ResponsePacket;

class ColumnClickListener implements View.OnClickListener {
    final StockQueryForm owner;

    ColumnClickListener(StockQueryForm form) {
        owner = form;
    }

    @Override
    public void onClick(View v) {
        if(v != null && v.getTag() != null) {
        	owner.selectRow(v);
            int index = AppUtil.parseIntOr(v.getTag().toString());
            if(v.getId() == R.id.tzt_querystock_list_col3) {
                owner.tradeType = 1;
                owner.app.updateSelfStock(false, owner.code);
                // Row index 2 maps to cells 10 and 11, the col3 and col4 icons of that row.
                owner.updateToggleIcons(((ImageView)owner.cells[index * 4 + 2]), ((ImageView)owner.cells[index * 4 + 3]), owner.code);
            }
            else if(v.getId() == R.id.tzt_querystock_list_col4) {
                owner.tradeType = 0;
                owner.app.updateSelfStock(true, owner.code);
                owner.updateToggleIcons(((ImageView)owner.cells[index * 4 + 2]),((ImageView) owner.cells[index * 4 + 3]), owner.code);
            }

            ResponsePacket responsepacket = new ResponsePacket(47, 0, owner.selfView);
            if(responsepacket != null) {
                responsepacket.ready = true;
                LinkManager.getInstance(responsepacket.ready).addAction(responsepacket);
            }
        }
    }
}
