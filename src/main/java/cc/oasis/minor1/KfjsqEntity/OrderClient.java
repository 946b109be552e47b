/*
 * Serializable holder for one order: a numeric id, a code string, a sale price kept as text, and a
 * list of Long values under shortage. It has plain accessors and a toString that prints all four.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderClient implements Serializable{
    private long orderId;
    private String orderCode;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList, and the
     * getter returns the stored list itself.
     */
    private ArrayList<Long> shortage;
    private String salePrice;

    public String getOrderCode() {
        return orderCode;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public ArrayList<Long> getShortage() {
        return shortage;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setShortage(ArrayList<Long> shortage) {
        this.shortage = shortage;
    }

    @Override
    public String toString() {
        return "OrderClient{" +
                "orderId=" + orderId +
                ", orderCode='" + orderCode + '\'' +
                ", shortage=" + shortage +
                ", salePrice='" + salePrice + '\'' +
                '}';
    }
}
