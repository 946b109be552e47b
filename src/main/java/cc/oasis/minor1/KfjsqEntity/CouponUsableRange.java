/*
 * Serializable holder of one category id and a list of goods entries, set and read without checks
 * or copying.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Where a coupon may be used: a goods category and, optionally, the goods inside it.
 */
public class CouponUsableRange implements Serializable {
    private long categoryId;
    private List<CouponUsableGoodsId> goods;

    public long getCategoryId() {
        return categoryId;
    }

    public List<CouponUsableGoodsId> getGoods() {
        return goods;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setGoods(List<CouponUsableGoodsId> goods) {
        this.goods = goods;
    }

    @Override
    public String toString() {
        // goods is printed through List.toString, so each entry shows as
        // CouponUsableGoodsId{goodsId=...}, and a null list prints as null.
        return "CouponUsableRange{" +
                "categoryId=" + categoryId +
                ", goods=" + goods +
                '}';
    }
}
