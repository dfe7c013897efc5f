/*
 * Spinner listener that copies the chosen entry into the activity's elfUsed field and logs it.
 */
package com.prilalix.index.swipe;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.util.CommonUtils;

class SlectSnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SlectSnActivtiy activity;
    
    SlectSnItemSelectedListener(SlectSnActivtiy activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
            long id) {
        // pos indexes driverTypes directly, so the list must be in the same order as the adapter's
        // items, and the cast fails if the entry is not a String.
        activity.elfUsed = (String) activity.driverTypes.get(pos);
        CommonUtils.logMessage("spinner_str:" + activity.elfUsed);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
