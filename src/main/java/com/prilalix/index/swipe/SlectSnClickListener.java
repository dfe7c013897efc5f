/*
 * Click listener that forwards any click on its view to startSnSelection on the SlectSnActivtiy it
 * was built with.
 */
package com.prilalix.index.swipe;

import android.view.View;

class SlectSnClickListener implements View.OnClickListener {
    final SlectSnActivtiy activity;
    
    SlectSnClickListener(SlectSnActivtiy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startSnSelection();
    }

}
