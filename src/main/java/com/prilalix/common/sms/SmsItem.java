/*
 * Holds one SMS row as strings, filled by SmsInboxReader. Only the body has a getter, so it is the
 * only field other code can read.
 */
package com.prilalix.common.sms;

public class SmsItem {

    private String person;

    public void setPerson(String person) {
        this.person = person;
    }

    private String date;

    public void setDate(String date) {
        this.date = date;
    }

    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
