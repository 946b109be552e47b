/*
 * Holds the values for one payment step in a mutable bean whose setters store arguments unchanged.
 * Unlike Order and PayOrder, salePrice here is a double, so a string amount must be parsed before
 * setSalePrice and can pick up binary rounding; for example 0.1 + 0.2 gives 0.30000000000000004.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * 动态支付的数据
 */
public class PayDynData {
    /**
     * signData and signature are separate strings; no code here checks one against the other or
     * builds either one.
     */
    private String  signData;
    private String signature;
    private String payAccount;//支付平台
    private String id;
    private String clientSecret;

    private double salePrice;
    private String currency;//货币类型
    /**
     * A long that stays 0 until set, so an unset coupon and a coupon id of 0 read the same.
     */
    private long couponId;
    private String payPalId;

    public String getClientSecret() {
        return clientSecret;
    }

    public long getCouponId() {
        return couponId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public String getPayPalId() {
        return payPalId;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public String getSignData() {
        return signData;
    }

    public String getSignature() {
        return signature;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public void setPayPalId(String payPalId) {
        this.payPalId = payPalId;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Prints all nine fields; salePrice goes through double-to-string, so 12.5 prints as 12.5
        // and 12 prints as 12.0.
        return "PayDynData{" +
                "signData='" + signData + '\'' +
                ", signature='" + signature + '\'' +
                ", payAccount='" + payAccount + '\'' +
                ", id='" + id + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", salePrice=" + salePrice +
                ", currency='" + currency + '\'' +
                ", couponId=" + couponId +
                ", payPalId='" + payPalId + '\'' +
                '}';
    }
}
