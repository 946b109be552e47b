/*
 * Serializable, reduced copy of a CartGoods line that also carries a sales promotion id. The
 * copying constructor takes the identifiers, present flag, count, selected flag, version and
 * propIds from a CartGoods. It leaves out display fields such as name, image, price and
 * properties. The no-argument constructor leaves every field at its default so it can be filled
 * through the setters.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class CartGoodsClient implements Serializable{
    private long cartId;
    private long goodsId;
    private long skuId;
    private Boolean present;
    private int count;
    private boolean selected;
    private long salesPromotionId;
    private int version;
    private String propIds;

    public CartGoodsClient(CartGoods cartGoods,long promotionId) {
        // With a null cartGoods nothing is set, not even the promotion id, so the object keeps its
        // 0, false and null defaults.
        if(cartGoods !=null) {
            setCartId(cartGoods.getCartId());
            setGoodsId(cartGoods.getGoodsId());
            setSkuId(cartGoods.getSkuId());
            // The same Boolean reference is copied, so a null present stays null here.
            setPresent(cartGoods.getPresent());
            setCount(cartGoods.getCount());
            setSelected(cartGoods.isSelected());
            setVersion(cartGoods.getVersion());
            // Taken from the parameter, because CartGoods has no promotion field of its own.
            setSalesPromotionId(promotionId);
            setPropIds(cartGoods.getPropIds());
        }
    }

    public CartGoodsClient() {
    }

    public long getCartId() {
        return cartId;
    }

    public int getCount() {
        return count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public Boolean getPresent() {
        return present;
    }

    public String getPropIds() {
        return propIds;
    }

    public long getSalesPromotionId() {
        return salesPromotionId;
    }

    public long getSkuId() {
        return skuId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setPresent(Boolean present) {
        this.present = present;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setSalesPromotionId(long salesPromotionId) {
        this.salesPromotionId = salesPromotionId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CartGoodsClient{" +
                "cartId=" + cartId +
                ", goodsId=" + goodsId +
                ", skuId=" + skuId +
                ", present=" + present +
                ", count=" + count +
                ", selected=" + selected +
                ", salesPromotionId=" + salesPromotionId +
                ", version=" + version +
                ", propIds='" + propIds + '\'' +
                '}';
    }
}
