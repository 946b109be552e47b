package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

/**
 * Reply fields of the goods list request: the goods of the requested category.
 */
public class GoodsFields {
    private List<Goods> goods;

    public List<Goods> getGoods() {
        return goods;
    }
}
