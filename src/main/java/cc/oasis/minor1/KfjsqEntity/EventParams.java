/*
 * Holds the parameters of one event: a coupon id, currency, order code, place type and sale price.
 * Each field has a plain getter and setter with no checks, and Serializable marks the class for
 * Java serialization.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class EventParams implements Serializable {

    /**
     * The primitive fields couponId and salePrice read 0 until set, while the String fields stay
     * null.
     */
    private long couponId;
    private String currency;
    private String orderCode;
    private String placeType;
    private double salePrice;

    public long getCouponId() {
        return couponId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getPlaceType() {
        return placeType;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }
}
