/*
 * Handles selection in a PortfolioPanel spinner. The chosen position becomes owner.widthHint, and
 * when the list has more than one row, the row's child codes, name and fund code are copied to the
 * owner before requestFunds asks for command 612. updateDetailFields runs on every selection.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

import com.calbeza.android.simple.app.AppUtil;

class PortfolioSpinnerListener
    implements AdapterView.OnItemSelectedListener
{
    final PortfolioPanel owner;

    PortfolioSpinnerListener(PortfolioPanel portfolioPanel)
    {
        owner = portfolioPanel;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        owner.widthHint = position;
        if ((owner.state.cellValues != null) && (owner.state.cellValues.length > 1))
        {
            String[] row = ((position >= 0) && (position < owner.state.cellValues.length)) ? owner.state.cellValues[position] : null;
            int cols = (row != null) ? row.length : 0;
            // Empty child codes leave the previous selectedFundCodes in place.
            if ((PortfolioPanel.COL_CHILD_CODES >= 0) && (PortfolioPanel.COL_CHILD_CODES < cols) && (row[PortfolioPanel.COL_CHILD_CODES] != null) && (!AppUtil.isNullOrEmpty(row[PortfolioPanel.COL_CHILD_CODES])))
                owner.selectedFundCodes = AppUtil.splitByChar(row[PortfolioPanel.COL_CHILD_CODES], ',');
            if ((owner.amountInput != null) && (PortfolioPanel.COL_NAME >= 0) && (PortfolioPanel.COL_NAME < cols))
                owner.amountInput.setText(row[PortfolioPanel.COL_NAME]);
            owner.fundCode = ((PortfolioPanel.COL_FUND_CODE >= 0) && (PortfolioPanel.COL_FUND_CODE < cols)) ? row[PortfolioPanel.COL_FUND_CODE] : "";
            // The 612 reply later replaces these split codes with "&code&weight" entries through
            // readYijianData.
            owner.requestFunds();
        }
        owner.updateDetailFields();
    }

    @Override
    public void onNothingSelected(AdapterView adapterView)
    {
    }
}
