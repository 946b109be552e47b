/*
 * Holds one order as a plain mutable bean: each getter returns its field as stored and each setter
 * replaces it directly, with no checks, defaults or derived values. The money amounts (salePrice,
 * preferential, brokage, couponPrice, discountPrice) are kept as strings, so nothing here parses
 * or rounds them, while the ids and times are longs. The class is Serializable, and serializing an
 * Order also writes the goods list, so that list and its elements must be serializable too.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
   private long orderId;//订单的id
   private String orderCode;//订单编号
   private String salePrice;//付款金额（元）（订单的实付款）
   /**
    * This int sits beside orderStatusInfo, and nothing here keeps the two in step: changing one
    * through its setter leaves the other as it was.
    */
   private int orderStatus;//订单的状态
   private String orderStatusInfo;
   private List<Goods> goods;
   private long updateTime;//猜测是订单的更新时间
   private int avaiablePoint;//可用积分

   private long makeTime;
   /**
    * This long stays 0 until setOrderLifeMillis is called; nothing here derives it from makeTime
    * or updateTime.
    */
   private long orderLifeMillis;
   private String payPlatform;//支付平台
   private String preferential;
   private String brokage;//佣金
   private String couponPrice;
   private String discountPrice;

    public int getAvaiablePoint() {
        return avaiablePoint;
    }

    public String getBrokage() {
        return brokage;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this order's goods.
     */
    public List<Goods> getGoods() {
        return goods;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getOrderLifeMillis() {
        return orderLifeMillis;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusInfo() {
        return orderStatusInfo;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getPreferential() {
        return preferential;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public void setBrokage(String brokage) {
        this.brokage = brokage;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Keeps the passed reference rather than a copy; passing null leaves goods null, and toString
     * then prints goods=null.
     */
    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setOrderLifeMillis(long orderLifeMillis) {
        this.orderLifeMillis = orderLifeMillis;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusInfo(String orderStatusInfo) {
        this.orderStatusInfo = orderStatusInfo;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setPreferential(String preferential) {
        this.preferential = preferential;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints all fifteen fields in declaration order, with strings in single quotes; a null
        // string prints as 'null', for example orderCode='null', so in logs an unset value looks
        // like the text null.
        return "Order{" +
                "orderId=" + orderId +
                ", orderCode='" + orderCode + '\'' +
                ", salePrice='" + salePrice + '\'' +
                ", orderStatus=" + orderStatus +
                ", orderStatusInfo='" + orderStatusInfo + '\'' +
                ", goods=" + goods +
                ", updateTime=" + updateTime +
                ", avaiablePoint=" + avaiablePoint +
                ", makeTime=" + makeTime +
                ", orderLifeMillis=" + orderLifeMillis +
                ", payPlatform='" + payPlatform + '\'' +
                ", preferential='" + preferential + '\'' +
                ", brokage='" + brokage + '\'' +
                ", couponPrice='" + couponPrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                '}';
    }
}
