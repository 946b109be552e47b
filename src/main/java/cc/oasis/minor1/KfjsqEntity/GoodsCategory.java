package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

/**
 * Reply fields of the goods category request: the child categories of the requested parent.
 */
public class GoodsCategory {
    private List<Category> categorys;

    public List<Category> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<Category> categorys) {
        this.categorys = categorys;
    }
}
