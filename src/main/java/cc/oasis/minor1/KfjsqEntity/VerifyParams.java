/*
 * Holds the parameters of one order verification request: user and order ids as longs, an order
 * code, a payment platform, a category, a paypalId, a sign value and a verification string. It is
 * a plain holder with getters and setters, and nothing is validated.
 */
package cc.oasis.minor1.KfjsqEntity;

public class VerifyParams {
    private String category;
    private String orderCode;
    /**
     * userId and orderId are primitives, so an unset one reads 0 rather than null.
     */
    private long orderId;
    private String payPlatform;
    private String paypalId;
    private String sign;
    private long userId;
    /**
     * Kept as a single string here, whereas VerifyData keeps verification as a map.
     */
    private String verification;

    public String getCategory() {
        return this.category;
    }

    public String getOrderCode() {
        return this.orderCode;
    }

    public long getOrderId() {
        return this.orderId;
    }

    public String getPayPlatform() {
        return this.payPlatform;
    }

    public String getPaypalId() {
        return this.paypalId;
    }

    public String getSign() {
        return this.sign;
    }

    public long getUserId() {
        return this.userId;
    }

    public String getVerification() {
        return this.verification;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    @Override
    public String toString() {
        // Prints all eight fields, with string values in single quotes and the two ids unquoted.
        return "VerifyParams{userId=" + this.userId + ", orderId=" + this.orderId + ", orderCode='" + this.orderCode + '\'' + ", payPlatform='" + this.payPlatform + '\'' + ", verification='" + this.verification + '\'' + ", sign='" + this.sign + '\'' + ", paypalId='" + this.paypalId + '\'' + ", category='" + this.category + '\'' + '}';
    }
}
