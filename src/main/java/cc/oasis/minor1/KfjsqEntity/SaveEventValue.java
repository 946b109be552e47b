/*
 * Serializable bean pairing client details (a token, app version, an os int, source version,
 * package name, source, an SDK partner key and an int user id) with a list of SaveEventEValue
 * entries. The event list is stored and returned by reference and stays null until set. Nothing is
 * validated, and the two int fields read 0 when unset.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.List;

public class SaveEventValue implements Serializable {
    private String token;
    private String appVersion;
    private int os;
    private String sourceVersion;
    private String packageName;
    private String source;
    private String sdkPartnerKey;
    /**
     * An int, so ids larger than Integer.MAX_VALUE cannot be held here.
     */
    private int userId;

    private List<SaveEventEValue> event;


    public String getAppVersion() {
        return appVersion;
    }

    public List<SaveEventEValue> getEvent() {
        return event;
    }

    public int getOs() {
        return os;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkPartnerKey() {
        return sdkPartnerKey;
    }

    public String getSource() {
        return source;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list are seen through getEvent.
     */
    public void setEvent(List<SaveEventEValue> savevent) {
        this.event = savevent;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkPartnerKey(String sdkPartnerKey) {
        this.sdkPartnerKey = sdkPartnerKey;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
