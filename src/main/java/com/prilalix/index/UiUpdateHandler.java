/*
 * Main-looper handler that applies work posted from other threads and callbacks. Message 100 steps
 * the ad pager, and message 102 reloads function data and rebinds the grids. Other codes are
 * ignored.
 */
package com.prilalix.index;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UiUpdateHandler extends Handler {
    final HomeFragment fragment;

    UiUpdateHandler(HomeFragment fragment, Looper mainLooper) {
        super(mainLooper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // 100: advance the ad carousel; 102: function data was refreshed
        if (msg.what == 100 && fragment.adImageViews.size() > 0) {
            // Nothing moves while the user is dragging the pager. With 3 pages, index 2 becomes 3,
            // which is out of range, so it resets to 0 and jumps there without animation.
            if (!fragment.pageScrolling) {
                int totalPages = fragment.adImageViews.size();
                fragment.currentPageIndex = fragment.currentPageIndex + 1;

                if (fragment.currentPageIndex < totalPages) {
                    fragment.adViewPager.setCurrentItem(fragment.currentPageIndex, true);
                } else {
                    fragment.currentPageIndex = 0;
                    fragment.adViewPager.setCurrentItem(fragment.currentPageIndex, false);
                }
            }
        } else if (msg.what == 102) {
            fragment.loadFunctionData();
            fragment.bindGridViews();
        }
    }
}
