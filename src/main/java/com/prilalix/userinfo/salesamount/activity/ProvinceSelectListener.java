/*
 * Handles a spinner selection by turning the chosen row's text black and copying the city
 * spinner's current item text into the owning activity's usageCity.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.net.dacaishen.R;

class ProvinceSelectListener implements AdapterView.OnItemSelectedListener {
    final WriteInformationSpinnerListener owner;

    ProvinceSelectListener(WriteInformationSpinnerListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        TextView tv = (TextView) view;

        tv.setTextColor(owner.activity.getResources().getColor(R.color.black));

        // The text is read from citySpinner on the activity, not from the parent argument,
        // whichever spinner fired the event.
        owner.activity.usageCity = owner.activity.citySpinner.getSelectedItem().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }
}
