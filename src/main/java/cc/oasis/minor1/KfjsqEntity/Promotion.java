/*
 * Groups a discountPrice string with a list of PromotionGoods. toString prints discountPrice
 * without the quotes the other classes here put around string fields.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class Promotion {
    private String discountPrice;//原价
    private List<PromotionGoods> goodsList;

    public String getDiscountPrice() {
        return discountPrice;
    }

    public List<PromotionGoods> getGoodsList() {
        return goodsList;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setGoodsList(List<PromotionGoods> goodsList) {
        this.goodsList = goodsList;
    }

    @Override
    public String toString() {
        return "Promotion{" +
                "discountPrice=" + discountPrice +
                ", goodsList=" + goodsList +
                '}';
    }
}
