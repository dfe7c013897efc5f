/*
 * Handles a province pick in the activity's province spinner. It turns the picked row's text
 * black, records the province name on the activity, refills the city spinner using the id mapped
 * to that name, and then installs a new city-selection listener.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.net.dacaishen.R;

	class WriteInformationSpinnerListener implements AdapterView.OnItemSelectedListener{

		final WriteInformationActivity activity;

		WriteInformationSpinnerListener(WriteInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			((TextView)view).setTextColor(activity.getResources().getColor(R.color.black));
			activity.usageProvince = activity.provinceSpinner
					.getSelectedItem().toString();
			activity.fillSpinner(activity.citySpinner,
					activity.commonAdapter,
					(Integer) activity.provinceArrayIds.get(activity.usageProvince));
			activity.citySpinner
					.setOnItemSelectedListener(new ProvinceSelectListener(this));
		}

		/**
		 * Nothing happens when the selection becomes empty.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
