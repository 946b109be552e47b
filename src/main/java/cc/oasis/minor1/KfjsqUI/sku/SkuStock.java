package cc.oasis.minor1.KfjsqUI.sku;

/**
 * Price and stock of one SKU, or of every SKU that shares a set of property ids (lowest price,
 * summed stock).
 */
public class SkuStock {
    private double price;
    private int stock;

    public SkuStock(double price, int stock) {
        this.price = price;
        this.stock = stock;
    }

    public double getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    /** Folds another SKU into this entry: the lower price and the sum of the stock. */
    void merge(SkuStock other) {
        price = Math.min(price, other.price);
        stock += other.stock;
    }
}
