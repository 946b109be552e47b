/*
 * Carries one item line of an order request: which goods, how many, its category, a buyer remark,
 * and the chosen specifications in three forms. Those forms are a list of PropertyForReq objects,
 * a list of ids and a single propIds string. Setters store the given values and list references as
 * they are, with no check that the three forms agree, and toString prints every field.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.List;

public class GoodsForReq implements Serializable {

    private long goodsId;
    /**
     * The setter accepts any int, including zero or negative counts.
     */
    private int count;
    private long categoryId;

    private String remark; //下单留言

    private List<PropertyForReq> properties;
    /**
     * Elements are boxed Long values, so the list can hold null entries.
     */
    private List<Long> propertyIds;
    private String propIds;

    public long getCategoryId() {
        return categoryId;
    }

    public int getCount() {
        return count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getPropIds() {
        return propIds;
    }

    public List<PropertyForReq> getProperties() {
        return properties;
    }

    public List<Long> getPropertyIds() {
        return propertyIds;
    }

    public String getRemark() {
        return remark;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setProperties(List<PropertyForReq> properties) {
        this.properties = properties;
    }

    public void setPropertyIds(List<Long> propertyIds) {
        this.propertyIds = propertyIds;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "GoodsForReq{" +
                "goodsId=" + goodsId +
                ", count=" + count +
                ", categoryId=" + categoryId +
                ", remark='" + remark + '\'' +
                ", properties=" + properties +
                ", propertyIds=" + propertyIds +
                ", propIds='" + propIds + '\'' +
                '}';
    }
}
