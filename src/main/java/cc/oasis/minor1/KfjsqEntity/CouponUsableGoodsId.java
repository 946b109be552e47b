/*
 * Serializable holder of a single goods id; toString prints it, so goodsId 42 gives
 * CouponUsableGoodsId{goodsId=42}.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * One goods entry of a coupon's usable range.
 */
public class CouponUsableGoodsId implements Serializable {
    private long goodsId;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    @Override
    public String toString() {
        return "CouponUsableGoodsId{goodsId=" + goodsId + '}';
    }
}
