/*
 * Plain pair of a goods code and an int count, the count defaulting to 0.
 */
package cc.oasis.minor1.KfjsqEntity;

public class DiscountGoodsTagDesc {
    private String goodsCode;
    private int count;

    public int getCount() {
        return count;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }
}
