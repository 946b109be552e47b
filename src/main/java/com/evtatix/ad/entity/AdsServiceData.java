/*
 * Top-level shape of an ad service reply, pairing an integer status with the AdsFields that carry
 * the AdsIn list; it only stores values and does not interpret the status.
 */
package com.evtatix.ad.entity;

public class AdsServiceData {

    private int status;
    private AdsFields fields;

    public AdsFields getFields() {
        return fields;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(AdsFields fields) {
        this.fields = fields;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "AdsServiceData{" +
                "status=" + status +
                ", fields=" + fields +
                '}';
    }
}
