/*
 * Volley error listener holding a ReceiptPhoneNumActivity; a failed request triggers no dialog,
 * message or state change.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReceiptPhoneNumErrorListener implements Response.ErrorListener {
    final ReceiptPhoneNumActivity activity;
    
    ReceiptPhoneNumErrorListener(ReceiptPhoneNumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        
    }
    
}
