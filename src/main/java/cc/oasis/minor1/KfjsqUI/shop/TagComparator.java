package cc.oasis.minor1.KfjsqUI.shop;

import cc.oasis.minor1.KfjsqEntity.GoodsTag;

import java.util.Comparator;

/**
 * Orders goods tags by type, then by id, both ascending; null tags go last.
 */
public class TagComparator implements Comparator<GoodsTag> {
    @Override
    public int compare(GoodsTag o1, GoodsTag o2) {
        if (o1 == null || o2 == null) {
            return o1 == o2 ? 0 : (o1 == null ? 1 : -1);
        }
        if (o1.getType() != o2.getType()) {
            return o1.getType() < o2.getType() ? -1 : 1;
        }
        return Long.compare(o1.getId(), o2.getId());
    }
}
