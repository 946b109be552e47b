/*
 * Holds one sales promotion record as plain fields with getters and setters: an id, a title, the
 * list of goods ids it covers, two integer codes for mode and strategy, a nested Promotion object
 * and a triggered flag. Nothing is computed or checked; callers fill and read the fields directly.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class SalesPromotion {
    /**
     * Stays null until setGoodsIds is called, and the setter stores the caller's list itself, so
     * later changes to that list show through here.
     */
    private List<Long> goodsIds;
    private int mode;
    private Promotion promotion;
    private long salesPromotionId;
    private int strategy;
    private String title;
    private boolean triggered;

    public List<Long> getGoodsIds() {
        return this.goodsIds;
    }

    public int getMode() {
        return this.mode;
    }

    public Promotion getPromotion() {
        return this.promotion;
    }

    public long getSalesPromotionId() {
        return this.salesPromotionId;
    }

    public int getStrategy() {
        return this.strategy;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isTriggered() {
        return this.triggered;
    }

    public void setGoodsIds(List<Long> goodsIds) {
        this.goodsIds = goodsIds;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public void setSalesPromotionId(long salesPromotionId) {
        this.salesPromotionId = salesPromotionId;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    @Override
    public String toString() {
        // The promotion is printed through its own toString and wrapped in single quotes, the same
        // way as the title.
        return "SalesPromotion{salesPromotionId=" + this.salesPromotionId + ", goodsIds=" + this.goodsIds + ", strategy=" + this.strategy + ", mode=" + this.mode + ", title='" + this.title + '\'' + ", promotion='" + this.promotion + '\'' + ", triggered=" + this.triggered + '}';
    }
}
