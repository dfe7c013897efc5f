/*
 * Volley error listener that reports any request failure to the service as a network error (true)
 * rather than a data error.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TransactionErrorListener implements Response.ErrorListener {
	
	TransactionService service;

       TransactionErrorListener(TransactionService service) {
    	

             super();
           this.service = service;
     }

    @Override
    public void onErrorResponse(VolleyError error) {
    	
        service.sendNetworkOrDataError(true);
    }
}
