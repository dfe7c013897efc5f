package com.prilalix.userinfo.salesamount.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class ResourceCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final SelectResourcesActivity outer;

	ResourceCheckedListener(SelectResourcesActivity selectresourcesactivity) {
		outer = selectresourcesactivity;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {

		// The key is the group's tag as text ("null" for an untagged group). The checked button's
		// tag must be a String for parseIntSafe.
		RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);

		// 修改支持状态
		outer.selectedIndexes.put(radioGroup.getTag()+"",outer.parseIntSafe((String) radioButton.getTag()));
	}

}
