/*
 * Describes one item inside a promotion: ids (categoryId, goodsId, skuId), a selected flag, a
 * count, a name, the chosen properties and a rank. All setters store values unchanged. The numbers
 * start at 0, selected at false, and the strings and list at null, so an unset categoryId reads as
 * 0. toString prints all eight fields.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class PromotionGoods {
    private long categoryId;//套菜才有
    private long goodsId;
    private long skuId;//该套菜的服务器Id,对应着多个单品
    private boolean selected;
    private int count;
    private String name;
    /**
     * Stores the list reference as given, so later changes to that list show in getProps and
     * toString.
     */
    private List<Property> props;//多个单品选择的属性
    /**
     * An int kept exactly as set; nothing here recomputes it when count or props change, so a
     * caller changing those must update rank as well.
     */
    private int rank;//套菜中的最大值，sku中数量少了一个，排名就向前跃升一位

    public long getCategoryId() {
        return categoryId;
    }

    public int getCount() {
        return count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public List<Property> getProps() {
        return props;
    }

    public int getRank() {
        return rank;
    }

    public long getSkuId() {
        return skuId;
    }

    public boolean isSelected() {
        return selected;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setProps(List<Property> props) {
        this.props = props;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    @Override
    public String toString() {
        return "PromotionGoods{" +
                "categoryId=" + categoryId +
                ", goodsId=" + goodsId +
                ", skuId=" + skuId +
                ", selected=" + selected +
                ", count=" + count +
                ", name='" + name + '\'' +
                ", props=" + props +
                ", rank=" + rank +
                '}';
    }
}
