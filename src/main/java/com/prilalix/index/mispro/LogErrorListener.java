/*
 * Volley error callback that only logs a fixed marker and closes the shared progress dialog; the
 * error object is not inspected and the user sees no message.
 */
package com.prilalix.index.mispro;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

/** Error listener that logs the error and dismisses the progress dialog. */
class LogErrorListener implements Response.ErrorListener {

    final MISProSwipeCardActivity activity;

    LogErrorListener(MISProSwipeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonUtils.logMessage("onErrorResponse");
        DialogUtils.dismissProgress();
    }
}
