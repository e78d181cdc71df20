/*
 * Handles selections on the fixed-investment page's spinners and writes the chosen value into
 * fields of the owning FixedInvestPage. Behaviour depends on the config key each listener was
 * built with. Choosing a deduction way can also refill the deduction-date spinner with monthly or
 * weekly dates read from system settings.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;

import java.util.ArrayList;
import java.util.List;

class FixedInvestSpinnerSelectListener implements OnItemSelectedListener {
	final FixedInvestPage activity;
	private final String key;
	/**
	 * Rows of parsed options, indexed by the spinner's selected position.
	 */
	private final String[][] options;

	FixedInvestSpinnerSelectListener(FixedInvestPage activity, final String key, final String[][] options) {
		this.activity = activity;
		this.key = key;
		this.options = options;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (key.equals("tzttradefunddtkhkoukuantype")) {
			activity.deductWay = options[position][1];
			// While ready is set, a selection only clears the flag and skips the refill, so the
			// date spinner keeps its current adapter for that one callback.
			if (activity.ready) {
				activity.ready = false;
			} else {
				// Refill the deduction date spinner with monthly or weekly dates
				Spinner spinner = (Spinner) activity.findViewWithTag("funddtkh_koukuandate");
				if (spinner != null && spinner instanceof Spinner) {
					String cfgkey;
					// An empty or "0" deduction way selects the monthly date list, and any other
					// value selects the weekly list.
					if (AppUtil.isNullOrEmpty(activity.deductWay) || "0".equals(activity.deductWay)) {
						cfgkey = "tzttradefunddtkhkoukuandatemonth";
					} else {
						cfgkey = "tzttradefunddtkhkoukuandateweek";
					}

					String system_setting = MainConfig.getSystemSetting().getValue(cfgkey);
					if (!AppUtil.isNullOrEmpty(system_setting)) {
						String options2[][] = AppUtil.parseGrid(system_setting);

						List<String> optionsList = new ArrayList<String>();
						for (int i = 0; i < options2.length; i++) {
							// Only column 0 of each parsed row becomes a visible label.
							optionsList.add(options2[i][0]);
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainConfig.activity, android.R.layout.simple_spinner_item, optionsList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
					}
				}
			}
		} else if (key.equals("tzttradefunddtkhkoukuandatemonth") || key.equals("tzttradefunddtkhkoukuandateweek")) {
			// Date spinners store column 0 of the row, while the deduction-way branch above stores
			// column 1.
			activity.deductDate = options[position][0];

		} else if (key.equals("tzttradefunddtkhtouzitype")) {
			activity.investType = options[position][0];
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

}
