/*
 * Holds one log record as five strings; LogUploader.loadLogEntries fills them from a stored JSON
 * line and buildXml writes each one as an attribute of a log element.
 */
package com.prilalix.common.log;

import java.io.Serializable;

public class LogEntry implements Serializable {

    private String timestamp;// 时间戳
    private String type;// 类型
    /**
     * Message text after LogUploader.sanitize: no colons, commas or double quotes, and newlines
     * turned into |.
     */
    private String context;// 内容
    private String userId;// 用户号
    private String deviceId;// 设备号

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
