/*
 * Refills a PersonalInfoView's city spinner whenever its province spinner selection changes,
 * reading and writing the owner's cityMap, cityList and info directly. One instance is registered
 * on both spinners, and selections on the city spinner do nothing.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.HashMap;

class ProvinceSelectListener implements AdapterView.OnItemSelectedListener {

    final PersonalInfoView owner;

    ProvinceSelectListener(PersonalInfoView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView container, View view, int position, long id) {
        String province = null;
        // The two spinners are told apart by comparing the hashCode of the given AdapterView with
        // the hashCode of each owner spinner.
        if (container.hashCode() == this.owner.provinceSpinner.hashCode()) {
            province = (String)this.owner.provinceSpinner.getSelectedItem();
            if (province == null || province.length() <= 0) {
                return;
            }
            else {
                HashMap cities = new HashMap();
                cities = (HashMap)this.owner.cityMap.get(province);

                // The city array is sized from the province's map and filled from its values in
                // iteration order.
                String[] cityNames = new String[cities.size()];
                cities.values().toArray(cityNames);
                this.owner.cityList.clear();
                int index;
                for (index = 0; index < cityNames.length; ++index) {
                    String cityName = cityNames[index];
                    this.owner.cityList.add(cityName);
                }

                // A new adapter wraps the same cityList object each time the province changes.
                ArrayAdapter cityAdapter = new ArrayAdapter(this.owner.getContext(), 17367048, this.owner.cityList);
                cityAdapter.setDropDownViewResource(17367049);
                this.owner.citySpinner.setAdapter(cityAdapter);
                // The loaded profile's city when this province has it, else the first city.
                this.owner.citySpinner.setSelection(Math.max(0, this.owner.cityList.indexOf(this.owner.info.city)));
            }
        } else if (container.hashCode() == this.owner.citySpinner.hashCode()) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
