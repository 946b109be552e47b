/*
 * Serializable bean of string fields plus one int, carrying a mac string, a telephony string,
 * start and finish time strings, latitude and longitude as text, size and speed strings, a
 * download URL and a vpn int. Nothing converts or validates them: coordinates and times stay as
 * strings exactly as set, and unset strings stay null.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class SaveEventDesValue implements Serializable {
    private String mac;
    private String telephony;
    private String startTime;
    private String latitude;
    private String longitude;
    /**
     * Read through getSize and written through setSize; the setter assigns it without this because
     * its lowercase parameter size does not shadow the field.
     */
    private String Size;
    /**
     * Same pattern as Size: setSpeedTest assigns it directly, since the parameter speedTest has a
     * different case.
     */
    private String SpeedTest;
    private String speedTime;
    private String finshDateTest;
    /**
     * A plain int, unlike the other fields, so it reads 0 until setVpn is called.
     */
    private int vpn;
    private String downloadUrl;


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFinshDateTest() {
        return finshDateTest;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMac() {
        return mac;
    }

    public String getSize() {
        return Size;
    }

    public String getSpeedTest() {
        return SpeedTest;
    }

    public String getSpeedTime() {
        return speedTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTelephony() {
        return telephony;
    }

    public int getVpn() {
        return vpn;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFinshDateTest(String finshDateTest) {
        this.finshDateTest = finshDateTest;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSize(String size) {
        Size = size;
    }

    public void setSpeedTest(String speedTest) {
        SpeedTest = speedTest;
    }

    public void setSpeedTime(String speedTime) {
        this.speedTime = speedTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTelephony(String telephony) {
        this.telephony = telephony;
    }

    public void setVpn(int vpn) {
        this.vpn = vpn;
    }
}
