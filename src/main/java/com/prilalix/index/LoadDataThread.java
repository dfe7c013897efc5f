/*
 * Background thread whose run method calls the fragment's uploadPendingRecords once, away from the
 * main thread.
 */
package com.prilalix.index;

class LoadDataThread extends Thread {
    final HomeFragment fragment;

    LoadDataThread(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.uploadPendingRecords();
    }
}
