/*
 * Confirmation callback that, on success, asks SetBankCardActivity to delete the account
 * identified by its primaryKey field; declining does nothing.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class SetBankCardCallback implements ResultCallback {
    final SetBankCardActivity activity;

    SetBankCardCallback(SetBankCardActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.deleteAccount(this.activity.primaryKey);
    }
    
    @Override
    public void onFailure() {
        
    }

}
