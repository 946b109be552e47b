/*
 * Mutable holder that pairs a title, a parent code and a selected code with a list of Region
 * entries. All four fields start null and change only through their setters, and toString prints
 * each of them, including the list's own text.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class AddressItem {

    private  String parentCode;
    private  String title;
    private  String selectCode;
    /**
     * The setter stores the list it is given and the getter hands back that same list, so edits
     * made by a caller are seen here.
     */
    private List<Region> regionList;

    public String getParentCode() {
        return parentCode;
    }

    public List<Region> getRegionList() {
        return regionList;
    }

    public String getSelectCode() {
        return selectCode;
    }

    public String getTitle() {
        return title;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setRegionList(List<Region> regionList) {
        this.regionList = regionList;
    }

    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "AddressItem{" +
                "parentCode='" + parentCode + '\'' +
                ", title='" + title + '\'' +
                ", selectCode='" + selectCode + '\'' +
                ", regionList=" + regionList +
                '}';
    }
}
