/*
 * Pairs a region code with a list of Region records. The list is stored and returned as the same
 * reference, so changes made through getRegions show up in the group, and toString prints the code
 * and then the list through each Region's toString.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class RegionGroup {

    private String regionCode;
    private List<Region> regions;


    public String getRegionCode() {
        return regionCode;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    @Override
    public String toString() {
        return "RegionGroup{" +
                "regionCode='" + regionCode + '\'' +
                ", regions=" + regions +
                '}';
    }
}
