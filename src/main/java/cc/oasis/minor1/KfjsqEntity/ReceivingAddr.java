/*
 * Holds one receiving address as a mutable bean: a numeric id, a contact name and phone, a region
 * code, nation, state, city, zip code and free-text detail, plus a default flag and one more
 * string, clientAddressZ. Every field is reached only through its own getter and setter, with no
 * checks, so null strings and a zero id are kept as given. It implements Serializable, so
 * instances can be written out with Java serialization, and ServiceDataA carries a list of them.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * 接收地址
 */

public class ReceivingAddr implements Serializable {

    //地址id
    private long id;
    //联系人名称
    private String linkName;
    //电话
    private String phone;
    //地址归属地
    private String regionCode;
    //国家
    private String nation;

    //	 省份
    private String state;
    //城市
    private String city;
    //邮编
    private String zipCode;
    //详细地址
    private String detailAddr;

    /**
     * A primitive boolean, so it reads false until setDefaultAddr is called.
     */
    private boolean defaultAddr;

    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    private String clientAddressZ;

    public String getCity() {
        return city;
    }

    public String getClientAddressZ() {
        return clientAddressZ;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public long getId() {
        return id;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getNation() {
        return nation;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isDefaultAddr() {
        return defaultAddr;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClientAddressZ(String clientAddressZ) {
        this.clientAddressZ = clientAddressZ;
    }

    public void setDefaultAddr(boolean defaultAddr) {
        this.defaultAddr = defaultAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public String toString() {
        // Lists all eleven fields in declaration order; string fields are wrapped in single quotes
        // and print as 'null' when unset, while id and defaultAddr print bare.
        return "ReceivingAddr{" +
                "id=" + id +
                ", linkName='" + linkName + '\'' +
                ", phone='" + phone + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", nation='" + nation + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", detailAddr='" + detailAddr + '\'' +
                ", defaultAddr=" + defaultAddr +
                ", clientAddressZ='" + clientAddressZ + '\'' +
                '}';
    }
}
