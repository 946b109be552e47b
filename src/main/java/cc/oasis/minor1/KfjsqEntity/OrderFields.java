/*
 * Collects the values of one ordered goods line in a mutable Serializable bean: goods identity
 * (goodsId, goodsCode, goodsName, categoryId, goodsCount), order identity (orderId, orderCode) and
 * payment values (salePrice, preferential, discountPrice, payPlatform, couponId, discountWay).
 * Each setter stores its argument unchanged and each getter returns the field as stored. Only
 * discountWay starts at a non-zero value; the other numbers start at 0 and the strings at null.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class OrderFields implements Serializable{
    private long orderId;//订单的id
    private String goodsName;//对应 goods 中的 goodsName
    private String goodsCode;
    private String orderCode;//订单号
    private String salePrice;//实付金额（区别于原价）
    private String preferential;//优惠金额
    private String payPlatform;//支付平台
    /**
     * A long that stays 0 until set, so an instance that never got a coupon reads 0 here.
     */
    private long couponId;

    private long goodsId;
    private long categoryId;
    /**
     * Starts at 0; the setter takes any int, negatives included, without checks.
     */
    private int goodsCount;
    /**
     * Starts at -1 instead of 0, so a caller can tell an instance whose discountWay was never set
     * from one set to 0.
     */
    private int discountWay = -1;//折扣类型
    private String discountPrice;//折扣价
    /**
     * The currency's name, as the order reply gives it; null when it gives none.
     */
    private String currencyName;

    public long getCategoryId() {
        return categoryId;
    }

    public long getCouponId() {
        return couponId;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public int getDiscountWay() {
        return discountWay;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public long getOrderId() {
        return orderId;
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

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setDiscountWay(int discountWay) {
        this.discountWay = discountWay;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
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

    @Override
    public String toString() {
        // Prints only seven fields (orderId, goodsName, goodsCode, orderCode, salePrice,
        // preferential, payPlatform); couponId, goodsId, categoryId, goodsCount, discountWay,
        // discountPrice and currencyName never appear, so a log line alone cannot show them.
        return "OrderFields{" +
                "orderId=" + orderId +
                ", goodsName='" + goodsName + '\'' +
                ", goodsCode='" + goodsCode + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", salePrice='" + salePrice + '\'' +
                ", preferential='" + preferential + '\'' +
                ", payPlatform='" + payPlatform + '\'' +
                '}';
    }
}
