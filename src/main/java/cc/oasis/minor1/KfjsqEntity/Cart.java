/*
 * Serializable group of CartGoods under one promotion. It carries the promotion's id, mode, texts
 * and image URL, plus a goods status, a triggered flag and a freebie limit. Ordering, equality and
 * hashing all rest on cartGoodsStatus alone. Sorting carts therefore orders them by ascending
 * status, and two carts with the same status count as equal and share a hash bucket even when
 * their promotions and goods differ.
 */
package cc.oasis.minor1.KfjsqEntity;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class Cart implements Comparable,Serializable {
    private long promotionId;
    private int promotionMode;
    private String promotionCut;
    private String promotionImageUrl;
    private String promotionDesc;
    private String promotionTitle;
    private int cartGoodsStatus;
    private boolean triggered;
    private int maxFreebie;
    /**
     * The setter stores this list and the getter returns it as is, so the lines are shared with
     * whoever set them.
     */
    private List<CartGoods> goods;

    @Override
    public int compareTo(@NonNull Object o) {
        // Comparable is used in its raw form, so passing anything other than a Cart throws
        // ClassCastException at this cast.
        Cart cart = (Cart)o;
        // Sorts by ascending status: a cart with status 1 against one with status 3 gives 1 - 3 =
        // -2, so it comes first.
        return this.getCartGoodsStatus() - cart.getCartGoodsStatus() ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass is never equal to a Cart.
        if (o == null || Cart.class != o.getClass()) return false;
        Cart cart = (Cart) o;
        return cartGoodsStatus == cart.cartGoodsStatus ;
    }

    public int getCartGoodsStatus() {
        return cartGoodsStatus;
    }

    public List<CartGoods> getGoods() {
        return goods;
    }

    public int getMaxFreebie() {
        return maxFreebie;
    }

    public String getPromotionCut() {
        return promotionCut;
    }

    public String getPromotionDesc() {
        return promotionDesc;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public String getPromotionImageUrl() {
        return promotionImageUrl;
    }

    public int getPromotionMode() {
        return promotionMode;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    @Override
    public int hashCode() {
        // Returns the status itself, which keeps it in step with equals: carts that are equal
        // always share a hash.
        return cartGoodsStatus;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setCartGoodsStatus(int cartGoodsStatus) {
        this.cartGoodsStatus = cartGoodsStatus;
    }

    public void setGoods(List<CartGoods> goods) {
        this.goods = goods;
    }

    public void setMaxFreebie(int maxFreebie) {
        this.maxFreebie = maxFreebie;
    }

    public void setPromotionCut(String promotionCut) {
        this.promotionCut = promotionCut;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.promotionDesc = promotionDesc;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionImageUrl(String promotionImageUrl) {
        this.promotionImageUrl = promotionImageUrl;
    }

    public void setPromotionMode(int promotionMode) {
        this.promotionMode = promotionMode;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    @Override
    public String toString() {
        return "Cart{" +
                "promotionId=" + promotionId +
                ", promotionMode=" + promotionMode +
                ", promotionCut='" + promotionCut + '\'' +
                ", promotionImageUrl='" + promotionImageUrl + '\'' +
                ", promotionDesc='" + promotionDesc + '\'' +
                ", promotionTitle='" + promotionTitle + '\'' +
                ", cartGoodsStatus=" + cartGoodsStatus +
                ", triggered=" + triggered +
                ", maxFreebie=" + maxFreebie +
                ", goods=" + goods +
                '}';
    }
}
