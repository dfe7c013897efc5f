/*
 * Receives the results of QQ and Qzone share requests made by ShareManager and only logs them: the
 * error message, a cancel, or the text of the completed response.
 */
package com.prilalix.userinfo.share;

import com.prilalix.common.util.CommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareListener implements IUiListener {
    final ShareManager manager;

    ShareListener(ShareManager manager) {
        this.manager = manager;
    }

    public void onError(UiError error) {
        CommonUtils.logMessage("onError: " + error.errorMessage);
    }

    public void onCancel() {
        CommonUtils.logMessage("onCancel: ");
    }

    public void onComplete(Object response) {
        CommonUtils.logMessage("onComplete: " + response.toString());
    }
}
