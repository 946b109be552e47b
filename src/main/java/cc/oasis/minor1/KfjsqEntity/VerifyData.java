/*
 * Holds the data for a payment verification, mostly as strings: id, paypalId, payAccount, edition,
 * clientSecret, token, description, the sign, signData and signature values, and a string map
 * named verification. No field is checked or derived; callers set what their flow needs and leave
 * the rest null.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.Map;

public class VerifyData {
    /**
     * Every field starts null, since no constructor fills any of them.
     */
    private String clientSecret;
    private String description;
    private String edition;
    private String id;
    private String payAccount;
    private String paypalId;
    private String sign;
    private String signData;
    private String signature;
    private String token;
    /**
     * Here verification is a map of string keys to string values, stored as passed, whereas
     * VerifyParams keeps it as a single string.
     */
    private Map<String, String> verification;

    public String getClientSecret() {
        return this.clientSecret;
    }

    public String getEdition() {
        return this.edition;
    }

    public String getId() {
        return this.id;
    }

    public String getPayAccount() {
        return this.payAccount;
    }

    public String getPaypalId() {
        return this.paypalId;
    }

    public String getSign() {
        return this.sign;
    }

    public String getSignData() {
        return this.signData;
    }

    public String getSignature() {
        return this.signature;
    }

    public Map<String, String> getVerification() {
        return this.verification;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setVerification(Map<String, String> verification) {
        this.verification = verification;
    }

    /**
     * description and token have setters but no getters, so within this class toString is the only
     * place they are read.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints all eleven fields, wrapping string values in single quotes and printing the map
        // through its own toString.
        return "VerifyData{paypalId='" + this.paypalId + '\'' + ", verification=" + this.verification + ", sign='" + this.sign + '\'' + ", signData='" + this.signData + '\'' + ", signature='" + this.signature + '\'' + ", id='" + this.id + '\'' + ", clientSecret='" + this.clientSecret + '\'' + ", payAccount='" + this.payAccount + '\'' + ", edition='" + this.edition + '\'' + ", token='" + this.token + '\'' + ", description='" + this.description + '\'' + '}';
    }
}
