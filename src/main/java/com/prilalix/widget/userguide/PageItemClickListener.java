/*
 * Handles clicks on one guide page. It keeps the page's position and, on a click, passes that
 * position and the clicked view to the adapter's current listener. It does nothing if no listener
 * is set.
 */
package com.prilalix.widget.userguide;

import android.view.View;

class PageItemClickListener implements View.OnClickListener{
	
    final GuidePagerAdapter adapter;
    final int position;

    PageItemClickListener(GuidePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
	@Override
	public void onClick(View v) {
        // The listener is read when the click happens, so a listener assigned after the page was
        // created still receives clicks.
        if (adapter.listener != null) {
        	adapter.listener.onItemClick(position, v);
        }
	}
}
