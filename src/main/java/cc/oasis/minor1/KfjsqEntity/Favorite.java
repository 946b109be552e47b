/*
 * Holder of one favourite's id, name, image address, price text and availability code, set and
 * read without checks.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * A favourite goods as listed: available is 1 on sale with stock, 0 on sale but sold out, -1 no
 * longer sold.
 */
public class Favorite {
    private long goodsId;
    private String name;
    private String imageUrl;
    /**
     * The price is kept as text, so no number parsing or rounding happens here.
     */
    private String price;
    /**
     * An int field reads 0 until set, which is the sold-out code.
     */
    private int available;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    @Override
    public String toString() {
        // imageUrl is left out of this text, while the other four fields are printed.
        return "Favorite{goodsId=" + goodsId + ", name='" + name + "', price='" + price + "', available=" + available + '}';
    }
}
