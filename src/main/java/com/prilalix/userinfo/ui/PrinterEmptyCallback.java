/*
 * ResultCallback whose success and failure handlers both do nothing, for calls that need a
 * callback but no follow-up action.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class PrinterEmptyCallback implements ResultCallback {
    final PrinterManagerActivtiy activity;

    PrinterEmptyCallback(PrinterManagerActivtiy activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        
    }

    @Override
    public void onFailure() {
        
    }

}
