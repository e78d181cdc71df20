package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener
{

	final AddAccountView owner;

	ItemSelectedListener(AddAccountView view)
	{
		owner = view;
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int position, long l)
	{
		// The selected position is stored in tertiarySelection, then a relayout is requested.
		owner.tertiarySelection = position;
		owner.requestRelayout();
	}

	@Override
	public void onNothingSelected(AdapterView adapterview)
	{}
}
