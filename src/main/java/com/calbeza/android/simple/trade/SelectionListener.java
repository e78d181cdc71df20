/*
 * Selection callback that holds its GridForm; both methods are empty, so selection changes trigger
 * no action.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class SelectionListener implements AdapterView.OnItemSelectedListener{
	final GridForm owner;
	SelectionListener(GridForm form){ owner = form; }

	@Override
	public void onItemSelected(AdapterView parent, View view,int position, long id){
	}

	@Override
	public void onNothingSelected(AdapterView arg){
	}
}
