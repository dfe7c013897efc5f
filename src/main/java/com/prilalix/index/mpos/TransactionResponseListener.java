/*
 * Handles a TransactionService response. JSON with a "结果" key is stored on the service and passed
 * to parseRecordResult, and anything else, including parse errors, sends the network-failure text.
 * For track type 2 it also caches the raw response under the payee key and deletes that payee's
 * saved signature file before parsing.
 */
package com.prilalix.index.mpos;

import cn.net.dacaishen.R;

import com.android.volley.Response;

import java.io.File;

import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

class TransactionResponseListener
    implements Response.Listener {

    final TransactionService service;

    TransactionResponseListener(TransactionService service) {
        this.service = service;
    }

    public void parseResponse(String response) {
        DialogUtils.dismissProgress();

        CommonUtils.logMessage((new StringBuilder("response：")).append(response).toString());

        // A null response only dismisses the progress dialog; no message is sent.
        if (response != null) {
        	
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("结果")) {
                	
                	service.receiptJson = jsonObject;
                	
                    if (TransactionService.currentTrackType == 2) {
                        // Both preference keys are a resource string plus payeeNo, so the cached
                        // response and the signature path belong to the same payee.
                        PrefsUtils.putStringPref(service, (new StringBuilder()).append(service.getResources().getString(R.string.mpos_consume_response)).append(service.payeeNo).toString(), response);

                        String path = PrefsUtils.getStringPref(service, (new StringBuilder()).append(service.getResources().getString(R.string.sign_mpos_path)).append(service.payeeNo).toString(), "");
                        File file = new File(path);

                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    service.parseRecordResult(jsonObject);

                } else {
                    service.sendMessageText("　网络不给力　");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                service.sendMessageText("　网络不给力　");
            }

        }
    }

    @Override
    public void onResponse(Object response) {
        // The listener is untyped, so the response arrives as Object and is cast to String.
        parseResponse((String) response);
    }

}
