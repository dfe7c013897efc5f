/*
 * Plain mutable record for one theif_table row, with one String per column plus id. TheifPicDao
 * fills it through setters when reading and reads it through getters when inserting, where id is
 * ignored. No field is checked or given a default, so any field may be null until set.
 */
package com.prilalix.xqd.common.db.model;

public class TheifPicRecord {
    /**
     * Row _id as text, set by queryAll from the integer key.
     */
    private String id;
    /**
     * Stored in picurl, which the table requires to be non-null on insert.
     */
    private String picUrl;
    /**
     * Kept as text, not a number, so no range is checked here or in the table.
     */
    private String picSimilarity;
    /**
     * Maps to picordernum, also required to be non-null by the table.
     */
    private String picOrderNum;
    private String picAppVersion;
    private String picDeviceType;
    private String picSystemName;
    private String picSystemVersion;
    /**
     * Kept as text like every other field, so the amount format is whatever the caller supplies.
     */
    private String picPayMoney;
    /**
     * Maps to picmerchantno, the third column the table requires.
     */
    private String picMerchantNo;
    private String picType;
    /**
     * Maps to the column spelled "picresoure".
     */
    private String picResource;
    private String picLocation;
    private String picTicket;
    /**
     * picRemark1 and picRemark2 map to the free-text columns picremark1 and picremark2, which have
     * no constraint.
     */
    private String picRemark1;
    private String picRemark2;

    /**
     * Leaves every field null; queryAll starts from this and sets each field in turn.
     */
    public TheifPicRecord() {
    }

    /**
     * Arguments follow the table's column order, with id first. Because all are Strings, swapping
     * two of them still compiles, so keep the order when calling.
     */
    public TheifPicRecord(String id, String picUrl, String picSimilarity, String picOrderNum, String picAppVersion, String picDeviceType, String picSystemName, String picSystemVersion, String picPayMoney, String picMerchantNo, String picType, String picResource, String picLocation, String picTicket, String picRemark1, String picRemark2) {
        this.id = id;
        this.picUrl = picUrl;
        this.picSimilarity = picSimilarity;
        this.picOrderNum = picOrderNum;
        this.picAppVersion = picAppVersion;
        this.picDeviceType = picDeviceType;
        this.picSystemName = picSystemName;
        this.picSystemVersion = picSystemVersion;
        this.picPayMoney = picPayMoney;
        this.picMerchantNo = picMerchantNo;
        this.picType = picType;
        this.picResource = picResource;
        this.picLocation = picLocation;
        this.picTicket = picTicket;
        this.picRemark1 = picRemark1;
        this.picRemark2 = picRemark2;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicSimilarity() {
        return picSimilarity;
    }

    public void setPicSimilarity(String picSimilarity) {
        this.picSimilarity = picSimilarity;
    }

    public String getPicOrderNum() {
        return picOrderNum;
    }

    public void setPicOrderNum(String picOrderNum) {
        this.picOrderNum = picOrderNum;
    }

    public String getPicAppVersion() {
        return picAppVersion;
    }

    public void setPicAppVersion(String picAppVersion) {
        this.picAppVersion = picAppVersion;
    }

    public String getPicDeviceType() {
        return picDeviceType;
    }

    public void setPicDeviceType(String picDeviceType) {
        this.picDeviceType = picDeviceType;
    }

    public String getPicSystemName() {
        return picSystemName;
    }

    public void setPicSystemName(String picSystemName) {
        this.picSystemName = picSystemName;
    }

    public String getPicSystemVersion() {
        return picSystemVersion;
    }

    public void setPicSystemVersion(String picSystemVersion) {
        this.picSystemVersion = picSystemVersion;
    }

    public String getPicPayMoney() {
        return picPayMoney;
    }

    public void setPicPayMoney(String picPayMoney) {
        this.picPayMoney = picPayMoney;
    }

    public String getPicMerchantNo() {
        return picMerchantNo;
    }

    public void setPicMerchantNo(String picMerchantNo) {
        this.picMerchantNo = picMerchantNo;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getPicResource() {
        return picResource;
    }

    public void setPicResource(String picResource) {
        this.picResource = picResource;
    }

    public String getPicLocation() {
        return picLocation;
    }

    public void setPicLocation(String picLocation) {
        this.picLocation = picLocation;
    }

    public String getPicTicket() {
        return picTicket;
    }

    public void setPicTicket(String picTicket) {
        this.picTicket = picTicket;
    }

    public String getPicRemark1() {
        return picRemark1;
    }

    public void setPicRemark1(String picRemark1) {
        this.picRemark1 = picRemark1;
    }

    public String getPicRemark2() {
        return picRemark2;
    }

    public void setPicRemark2(String picRemark2) {
        this.picRemark2 = picRemark2;
    }
}
