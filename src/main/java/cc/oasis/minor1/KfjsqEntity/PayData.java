/*
 * Carries the payment values for one order as twelve strings: strA, a block of prepay fields
 * (prepayId, appId, partnerId, packageValue, nonceStr, timestamp, sign), three addresses
 * (approvalUrl, returnUrl, cancelUrl) and clientSecret. Every field is a String, timestamp
 * included, so each value keeps its exact text and nothing is parsed, formatted or validated here.
 * It is Serializable, and PayOrder holds one in its payData field.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class PayData implements Serializable {
    /**
     * Kept verbatim alongside the separate fields; setting it does not fill or change any other
     * field, nor does setting them change it.
     */
    private String strA;//后台原始回传订单的数据
    private String prepayId;
    private String appId;
    private String partnerId;
    private String packageValue;
    private String nonceStr;
    private String timestamp;
    /**
     * Stored as given; no code here computes or checks it, so editing other fields after setting
     * it leaves it unchanged.
     */
    private String sign;
    private String approvalUrl;//paypal需要
    private String returnUrl;//paypal
    private String cancelUrl;
    private String clientSecret;

    public String getAppId() {
        return appId;
    }

    public String getApprovalUrl() {
        return approvalUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getStrA() {
        return strA;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApprovalUrl(String approvalUrl) {
        this.approvalUrl = approvalUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStrA(String strA) {
        this.strA = strA;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints all twelve fields in declaration order, each in single quotes, with unset ones
        // shown as 'null'.
        return "PayData{" +
                "strA='" + strA + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", approvalUrl='" + approvalUrl + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", cancelUrl='" + cancelUrl + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                '}';
    }
}
