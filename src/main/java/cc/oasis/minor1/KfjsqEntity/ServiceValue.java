/*
 * Serializable bean for one entry with an IP and port: an int id, an address, an IP, a URL, an
 * internet-speed string, a provider string and an int port, plus two boolean flags, sIsFlag and
 * isFree. Accessors keep the lowercase s prefix, such as getsIp and setsPort, rather than getSIp.
 * Every value is stored as given, ints read 0 and booleans read false until set.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class ServiceValue  implements Serializable{
    private int sId;
    private String sAddress;
    private String sIp;
    private String sUrl;
    private String sInternetSpeed;
    /**
     * Read through getsIsFlag, a get-prefixed boolean getter, not isSIsFlag.
     */
    private boolean sIsFlag;
    /**
     * The field is named isFree but its accessors are isFree and setFree, so JavaBeans
     * introspection sees a property called free.
     */
    private boolean isFree;
    private String sProvider;
    /**
     * Stored as given; nothing limits it to the 0 to 65535 port range.
     */
    private int sPort;

    public String getsAddress() {
        return sAddress;
    }

    public int getsId() {
        return sId;
    }

    public String getsInternetSpeed() {
        return sInternetSpeed;
    }

    public String getsIp() {
        return sIp;
    }

    public boolean getsIsFlag() {
        return sIsFlag;
    }

    public int getsPort() {
        return sPort;
    }

    public String getsProvider() {
        return sProvider;
    }

    public String getsUrl() {
        return sUrl;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setsAddress(String sAddress) {
        this.sAddress = sAddress;
    }

    public void setsId(int sId) {
        this.sId = sId;
    }

    public void setsInternetSpeed(String sInternetSpeed) {
        this.sInternetSpeed = sInternetSpeed;
    }

    public void setsIp(String sIp) {
        this.sIp = sIp;
    }

    public void setsIsFlag(boolean sIsFlag) {
        this.sIsFlag = sIsFlag;
    }

    public void setsPort(int sPort) {
        this.sPort = sPort;
    }

    public void setsProvider(String sProvider) {
        this.sProvider = sProvider;
    }

    public void setsUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    @Override
    public String toString() {
        // Prints all nine fields, with strings in single quotes and the int and boolean fields
        // bare.
        return "ServiceValue{" +
                "sId=" + sId +
                ", sAddress='" + sAddress + '\'' +
                ", sIp='" + sIp + '\'' +
                ", sUrl='" + sUrl + '\'' +
                ", sInternetSpeed='" + sInternetSpeed + '\'' +
                ", sIsFlag=" + sIsFlag +
                ", isFree=" + isFree +
                ", sProvider='" + sProvider + '\'' +
                ", sPort=" + sPort +
                '}';
    }
}
