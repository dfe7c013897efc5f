/*
 * Callback that receives the digits extracted from a matching SMS; the string is empty when no
 * digits were found.
 */
package com.prilalix.common.sms;

public interface SmsCodeListener {
    void onCodeFound(String code);
}
