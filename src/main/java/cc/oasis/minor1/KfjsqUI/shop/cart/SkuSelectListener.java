/*
 * Turns a confirmed SKU choice into one cart change for activity.pendingGoods and sends it through
 * updateGoodsSelection. Only the flagged confirm callback acts; the plain onSkuConfirmed does
 * nothing.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.sku.SelectGoodsKfjsqSkuFrag;

import java.util.Collections;
import java.util.List;

/** A new SKU or count picked for the entry being edited (pendingGoods). */
class SkuSelectListener implements SelectGoodsKfjsqSkuFrag.OnSkuSelectListener {
    private final ShopKfjsqCartActivity activity;

    SkuSelectListener(ShopKfjsqCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuConfirmed(int selectNum, long skuId, List<Long> selectedPropertyIdList, Sku sku, String remark,
                               List<String> selectedPropertyNames) {
    }

    @Override
    public void onSkuConfirmedWithFlag(int selectNum, long skuId, List<Long> selectedPropertyIdList, Sku sku,
                                       String remark, boolean hasChanged) {
        // Nothing is sent when the choice is unchanged or no entry is pending, so a second confirm
        // after pendingGoods was cleared is ignored.
        if (!hasChanged || activity.pendingGoods == null) {
            return;
        }
        CartGoodsClient change = new CartGoodsClient(activity.pendingGoods, activity.lastPromotionId);
        change.setSkuId(skuId);
        // A null sku sends null property ids instead of keeping the old ones.
        change.setPropIds(sku == null ? null : sku.getPropIds());
        change.setCount(selectNum);
        // Clearing pendingGoods before the update means each edit is applied only once.
        activity.pendingGoods = null;
        activity.updateGoodsSelection(Collections.singletonList(change));
    }
}
