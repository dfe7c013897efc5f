/*
 * Paces the ad carousel. After each sleep of displayDelayMillis it posts a message to uiHandler,
 * and it stops when interrupted or when the activity is gone or finishing. While paused it keeps
 * sleeping without posting.
 */
package com.prilalix.index;

class RefreshTimerThread extends Thread {
    final HomeFragment fragment;

    RefreshTimerThread(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(fragment.displayDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            if (fragment.paused) {
                continue;
            }

            long currentTime = System.currentTimeMillis();

            // For example, with a 3000 ms delay, a page scroll within the last 2500 ms posts 101,
            // which UiUpdateHandler does not act on. An older scroll posts 100, which advances the
            // pager.
            if (currentTime - fragment.lastPageScrollTime > fragment.displayDelayMillis - 500) {
                fragment.uiHandler.sendEmptyMessage(100);
            } else {
                fragment.uiHandler.sendEmptyMessage(101);
            }
        }
    }
}
