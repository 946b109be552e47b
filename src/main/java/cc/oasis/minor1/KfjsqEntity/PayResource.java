/*
 * Holds five configuration strings (publishKey, clientId, appId, wxGlobalappId, googlePublicKey),
 * each stored and returned unchanged with no checks. There is no toString, so printing an instance
 * shows only the class name and hash code.
 */
package cc.oasis.minor1.KfjsqEntity;

public class PayResource {
    private String publishKey;
    private String clientId;
    private String appId;
    private String wxGlobalappId;
    /**
     * Kept as a plain string; nothing here decodes the key or checks its format.
     */
    private String googlePublicKey;//google支付公钥

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public String getPublishKey() {
        return publishKey;
    }

    public String getWxGlobalappId() {
        return wxGlobalappId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public void setPublishKey(String publishKey) {
        this.publishKey = publishKey;
    }

    public void setWxGlobalappId(String wxGlobalappId) {
        this.wxGlobalappId = wxGlobalappId;
    }
}
