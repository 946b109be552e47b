/*
 * Plain holder for order, user and partner values plus an encryption type and key. Values are read
 * and written only through getters and setters, which do no checks. userId and partnerStatus are
 * ints that start at 0, and every String field starts as null until set.
 */
package com.evtatix.inesdk.dto;

public class Params {
    private String orderId;
    private String createdTime;
    private int userId;
    private String token;
    private String partnerKey;
    private int partnerStatus;
    private String encryptType;
    private String encryptKey;

    public String getCreatedTime() {
        return createdTime;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public int getPartnerStatus() {
        return partnerStatus;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public void setPartnerStatus(int partnerStatus) {
        this.partnerStatus = partnerStatus;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
