/*
 * Holds one order's payment values: order id, goods code, amount, platform, currency name,
 * exchange rate, brokage and a nested PayData. The amount and the exchange rate are strings, so no
 * rounding or parsing happens here. This class is not Serializable and has no toString, so
 * printing it shows only the class name and hash code.
 */
package cc.oasis.minor1.KfjsqEntity;

public class PayOrder {
    private long orderId;
    private String goodsCode;
    private String salePrice;
    private String payPlatform;
    private PayData payData;
    private String currencyName;
    private String exchangeRate;
    private String brokage;


    public String getBrokage() {
        return brokage;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public long getOrderId() {
        return orderId;
    }

    public PayData getPayData() {
        return payData;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setBrokage(String brokage) {
        this.brokage = brokage;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Stores the PayData reference itself, so any later change to that object shows through
     * getPayData.
     */
    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }
}
