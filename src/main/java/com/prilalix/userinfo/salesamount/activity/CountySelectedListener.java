/*
 * Records the county name chosen in the county spinner into the activity, reached through
 * CitySelectedListener and then RegionPickerHelper. It reads the activity's countySpinner rather
 * than the parent argument. An empty selection leaves the last name in place.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;

class CountySelectedListener implements AdapterView.OnItemSelectedListener {

	final CitySelectedListener outer;

	CountySelectedListener(CitySelectedListener cityselectedlistener) {
		outer = cityselectedlistener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		outer.outer.activity.selectedCountyName = outer.outer.activity.countySpinner.getSelectedItem().toString();// 通过配适器接口获得选中的是哪项，返回内容，字符串数组

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
