/*
 * Mutable bean for one region record: a numeric id, a name, its own region code, a parent code and
 * a type string. Getters and setters copy values with no checks, and toString prints all five
 * fields. ServiceDataRegion returns a list of these, and RegionGroup groups them under a region
 * code.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * 省市
 */

public class Region {

    private long id;

    private String regionName;

    private String regionCode;

    /**
     * Kept as a plain string; nothing in this class checks it against the regionCode of any other
     * record.
     */
    private String parentCode;

    private String regionType;


    public long getId() {
        return id;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionType() {
        return regionType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
    }

    @Override
    public String toString() {
        return "Region{" +
                "id=" + id +
                ", regionName='" + regionName + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", parentCode='" + parentCode + '\'' +
                ", regionType='" + regionType + '\'' +
                '}';
    }
}
