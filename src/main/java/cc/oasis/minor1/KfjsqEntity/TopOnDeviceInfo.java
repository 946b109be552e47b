/*
 * Carries four device identifier strings, which can be read directly because the fields are
 * public, or through the matching getters and setters.
 */
package cc.oasis.minor1.KfjsqEntity;

public class TopOnDeviceInfo {
    /**
     * The field names are capitalised rather than camel case, so anything that reads fields by
     * reflection sees exactly these names.
     */
    public String AndroidID;
    public String GAID;
    public String IMEI;
    public String OAID;

    public String getAndroidID() {
        return this.AndroidID;
    }

    public String getGAID() {
        return this.GAID;
    }

    public String getIMEI() {
        return this.IMEI;
    }

    public String getOAID() {
        return this.OAID;
    }

    public void setAndroidID(String androidId) {
        this.AndroidID = androidId;
    }

    public void setGAID(String gaid) {
        this.GAID = gaid;
    }

    public void setIMEI(String imei) {
        this.IMEI = imei;
    }

    public void setOAID(String oaid) {
        this.OAID = oaid;
    }
}
