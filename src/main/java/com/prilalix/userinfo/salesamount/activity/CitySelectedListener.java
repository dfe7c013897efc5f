/*
 * Keeps the city choice of a three-level region picker in the activity reached through
 * RegionPickerHelper. It then refills the county spinner from one of the per-province county
 * tables and attaches a CountySelectedListener to it. State is shared only through fields of that
 * activity: provinceIndex must already be set when a city is picked, and selectedCityIndex and
 * selectedCityName are written here for later reads. The county spinner is looked up again on each
 * city change and gets a fresh county listener each time.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import cn.net.dacaishen.R;

class CitySelectedListener implements AdapterView.OnItemSelectedListener {

	/**
	 * The helper whose activity field holds all picker state; CountySelectedListener reaches that
	 * same activity through this field.
	 */
	final RegionPickerHelper outer;

	CitySelectedListener(RegionPickerHelper regionPickerHelper) {
		outer = regionPickerHelper;
	}

	/**
	 * Runs on every city selection. The order matters: the city index is stored first because the
	 * switch uses it as the row, and the county listener is attached last, after the new data is
	 * set.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {

		// Reads the spinner's current position rather than the position argument.
		// selectedCityIndex is a boxed object, since toString is called on it in the log line
		// below.
		outer.activity.selectedCityIndex = parent.getSelectedItemPosition();// 通过配适器接口获得选中的是哪项，返回项数，即数组中的项数
		// Keeps the displayed text of the chosen item, not its index. The selected item must be
		// non-null here, or toString throws a NullPointerException.
		outer.activity.selectedCityName = parent.getSelectedItem().toString();// 通过配适器接口获得选中的是哪项，返回内容，字符串数组

		// 打印回调结果
		Log.v("test", "city: " + parent.getSelectedItem().toString() + outer.activity.selectedCityIndex.toString());

		// 县区的监听事件
		outer.activity.countySpinner = (Spinner) outer.activity.findViewById(R.id.county_spinner3);
		// Spinner.setPrompt sets the title used when the spinner shows its choices as a dialog. It
		// is set again on each city change because the spinner reference is fetched anew.
		outer.activity.countySpinner.setPrompt("请选择县区");

		// provinceIndex picks one of the county tables 0 to 33, and the city position picks the row.
		// For example, level 5 with the third city loads countyNames5[2]. Each table needs at
		// least as many rows as the city spinner has items, or the lookup throws
		// ArrayIndexOutOfBoundsException. Any other level leaves the county spinner holding
		// whatever data it had before.
		switch (outer.activity.provinceIndex) {
			// Each case only picks which countyNamesN table to read, with N equal to the case
			// value. Adding a province means adding both a table and a matching case. For example,
			// provinceIndex 0 with the first city loads countyNames0[0].
			case 0:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames0[outer.activity.selectedCityIndex]);
				break;
			case 1:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames1[outer.activity.selectedCityIndex]);
				break;
			case 2:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames2[outer.activity.selectedCityIndex]);
				break;
			case 3:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames3[outer.activity.selectedCityIndex]);
				break;
			case 4:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames4[outer.activity.selectedCityIndex]);
				break;
			case 5:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames5[outer.activity.selectedCityIndex]);
				break;
			case 6:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames6[outer.activity.selectedCityIndex]);
				break;
			case 7:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames7[outer.activity.selectedCityIndex]);
				break;
			case 8:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames8[outer.activity.selectedCityIndex]);
				break;
			case 9:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames9[outer.activity.selectedCityIndex]);
				break;
			case 10:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames10[outer.activity.selectedCityIndex]);
				break;
			case 11:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames11[outer.activity.selectedCityIndex]);
				break;
			case 12:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames12[outer.activity.selectedCityIndex]);
				break;
			case 13:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames13[outer.activity.selectedCityIndex]);
				break;
			case 14:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames14[outer.activity.selectedCityIndex]);
				break;
			case 15:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames15[outer.activity.selectedCityIndex]);
				break;
			case 16:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames16[outer.activity.selectedCityIndex]);
				break;
			case 17:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames17[outer.activity.selectedCityIndex]);
				break;
			case 18:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames18[outer.activity.selectedCityIndex]);
				break;
			case 19:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames19[outer.activity.selectedCityIndex]);
				break;
			case 20:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames20[outer.activity.selectedCityIndex]);
				break;
			case 21:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames21[outer.activity.selectedCityIndex]);
				break;
			case 22:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames22[outer.activity.selectedCityIndex]);
				break;
			case 23:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames23[outer.activity.selectedCityIndex]);
				break;
			case 24:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames24[outer.activity.selectedCityIndex]);
				break;
			case 25:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames25[outer.activity.selectedCityIndex]);
				break;
			case 26:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames26[outer.activity.selectedCityIndex]);
				break;
			case 27:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames27[outer.activity.selectedCityIndex]);
				break;
			case 28:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames28[outer.activity.selectedCityIndex]);
				break;
			case 29:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames29[outer.activity.selectedCityIndex]);
				break;
			case 30:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames30[outer.activity.selectedCityIndex]);
				break;
			case 31:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames31[outer.activity.selectedCityIndex]);
				break;
			case 32:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames32[outer.activity.selectedCityIndex]);
				break;
			case 33:
				outer.activity.setSpinnerData(outer.activity.countySpinner, outer.activity.countyAdapter, outer.activity.countyNames33[outer.activity.selectedCityIndex]);
				break;
			// Negative levels and levels of 34 or more land here. The county listener below is
			// still attached even then.
			default:
				break;
		}

		// The new listener gets this city listener and reaches the activity through outer.outer.
		// Setting it replaces any listener attached by an earlier city selection.
		outer.activity.countySpinner.setOnItemSelectedListener(new CountySelectedListener(this));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
