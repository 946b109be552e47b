/*
 * Serializable bundle of a Goods, the Sku chosen for it and the chosen count, with plain accessors
 * and a toString. The class does not check that the sku belongs to the goods and puts no limit on
 * selectedCount, so zero or negative counts pass through unchanged.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class GoodsForOrder implements Serializable{

    private Goods goods;
    private Sku selectedSku;
    private int selectedCount;

    public Goods getGoods() {
        return goods;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public Sku getSelectedSku() {
        return selectedSku;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setSelectedSku(Sku selectedSku) {
        this.selectedSku = selectedSku;
    }

    @Override
    public String toString() {
        return "GoodsForOrder{" +
                "goods=" + goods +
                ", selectedSku=" + selectedSku +
                ", selectedCount=" + selectedCount +
                '}';
    }
}
