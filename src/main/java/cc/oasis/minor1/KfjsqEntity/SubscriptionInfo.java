package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

/**
 * The user's subscription. status holds values such as "EFFECTIVE", "AGREEMENT_SIGN" or
 * "NON_SUBSCRIBED"; platform the paying platform (for example "GOOGLE_SUBSCRIPTION"); expireTime
 * is in milliseconds. subscriptionPlatforms lists the platforms the user has ever subscribed on.
 */
public class SubscriptionInfo {
    private String status;
    private String platform;
    private String productCode;
    private String productName;
    private String price;
    private long expireTime;
    private List<String> subscriptionPlatforms;

    public String getStatus() {
        return status;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<String> getSubscriptionPlatforms() {
        return subscriptionPlatforms;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setSubscriptionPlatforms(List<String> subscriptionPlatforms) {
        this.subscriptionPlatforms = subscriptionPlatforms;
    }
}
