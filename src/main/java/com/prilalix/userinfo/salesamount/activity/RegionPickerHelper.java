/*
 * Reacts to a choice in the licence province spinner. It records the chosen position and text on
 * the activity, refills the next-level spinner with the entries for that province, and attaches a
 * CitySelectedListener to it. Each province pick therefore rebuilds the list below it.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import cn.net.dacaishen.R;

class RegionPickerHelper implements AdapterView.OnItemSelectedListener {
    final WriteInformationActivity activity;

    RegionPickerHelper(WriteInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // provinceIndex is the position in licenseProvinceSpinner and later indexes
        // provinceItemIds. For example, position 3 makes provinceItemIds[3] the source passed to
        // fillSpinner for the city list.
        activity.provinceIndex = activity.licenseProvinceSpinner.getSelectedItemPosition();
        activity.provinceName = activity.licenseProvinceSpinner.getSelectedItem().toString();
        activity.countySpinner = (Spinner) activity.findViewById(R.id.city_spinner3);
        System.out.println("province: "
                + activity.licenseProvinceSpinner.getSelectedItem().toString()
                + activity.provinceIndex.toString());

        activity.townSpinner = (Spinner) activity.findViewById(R.id.county_spinner3);
        activity.countySpinner = (Spinner) activity.findViewById(R.id.city_spinner3);

        activity.countySpinner.setPrompt("请选择城市");

        activity.fillSpinner(activity.countySpinner, activity.cityAdapter,
                activity.provinceItemIds[activity.provinceIndex.intValue()]);

        // A new listener replaces the previous one on every province change, so the city handler
        // always starts from this helper.
        activity.countySpinner.setOnItemSelectedListener(new CitySelectedListener(this));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }
}
