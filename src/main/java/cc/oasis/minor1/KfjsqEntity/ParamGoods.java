/*
 * Describes one goods entry as a mutable bean: goods and sku ids, a count, a price kept as a
 * string, a selected flag, and the property ids in two forms. Setters store values unchanged, and
 * the class is not Serializable.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ParamGoods {
    private int count;
    private long goodsId;
    private List<Long> goodsPropIds;//没有套餐的话，是不需要这个属性的(有套餐的才有)
    private String price;
    /**
     * goodsPropIds holds the ids as a list of Long while propIds holds them as one string; no code
     * here derives either from the other, so a caller setting one must set the other to match.
     */
    private String propIds;//没有套餐的话为 null；有套餐的话为  [159,162]
    private boolean selected;
    private long skuId;

    public int getCount() {
        return count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public List<Long> getGoodsPropIds() {
        return goodsPropIds;
    }

    public String getPrice() {
        return price;
    }

    public String getPropIds() {
        return propIds;
    }

    public long getSkuId() {
        return skuId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsPropIds(List<Long> goodsPropIds) {
        this.goodsPropIds = goodsPropIds;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from their declaration, and prints propIds
        // without quotes.
        return "ParamGoods{" +
                "goodsId=" + goodsId +
                ", count=" + count +
                ", price='" + price + '\'' +
                ", selected=" + selected +
                ", goodsPropIds=" + goodsPropIds +
                ", skuId=" + skuId +
                ", propIds=" + propIds +
                '}';
    }
}
