/*
 * Mutable holder of payment details: description, price and currency as text, an order id and
 * order code, and a count. It has only accessors and a toString that prints all six fields.
 */
package cc.oasis.minor1.KfjsqEntity;

public class PayInfo {
    private String desc;
    private String price;
    /**
     * Held as a String, unlike the long orderId in OrderClient, so moving a value between the two
     * needs a conversion.
     */
    private String orderId;
    private String currency;
    /**
     * A boxed Integer that stays null until set, so unboxing getNum into an int before a value has
     * been set throws NullPointerException.
     */
    private Integer num;
    private String orderCode;

    public String getCurrency() {
        return currency;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getNum() {
        return num;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "PayInfo{" +
                "desc='" + desc + '\'' +
                ", price='" + price + '\'' +
                ", orderId='" + orderId + '\'' +
                ", currency='" + currency + '\'' +
                ", num=" + num +
                ", orderCode='" + orderCode + '\'' +
                '}';
    }
}
