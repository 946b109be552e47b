package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

/**
 * Reply fields of the sales promotion request for a list of cart goods: the goods grouped by
 * promotion (carts) and the promotions that apply to them.
 */
public class CartFields {
    private List<Cart> carts;
    private List<SalesPromotion> salesPromotions;

    public List<Cart> getCarts() {
        return carts;
    }

    public List<SalesPromotion> getSalesPromotions() {
        return salesPromotions;
    }
}
