/*
 * Serializable cart line for one goods and sku. It holds display data (name, image, price text,
 * properties), a count, selection and inventory flags, a version and a propIds string. Ordering
 * uses only the present flag, while equality and hashing use cartId together with present, so one
 * cartId with different present values counts as two distinct lines. Because present is a Boolean
 * object, compareTo and hashCode need it set, and equals needs it once the cartIds match; a null
 * there raises NullPointerException.
 */
package cc.oasis.minor1.KfjsqEntity;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class CartGoods implements Comparable,Serializable{
    private long cartId;
    private long categoryId;
    private String name;
    private String imageUrl;
    private long goodsId;
    private long skuId;
    private Boolean present;
    private int count;
    /**
     * Price stays as text; nothing in this class parses or totals it.
     */
    private String price;
    private boolean selected;
    private boolean inventory;
    /**
     * Stored and returned by reference, so the list is shared with the code that supplied it.
     */
    private List<Property> properties;
    private int version;
    private boolean clientDelSelected;//客户端删除服务端失败时，是否选中控制。
    private String propIds;

    @Override
    public int compareTo(@NonNull Object o) {
        // 按 present 从大到小排序
        CartGoods goods = (CartGoods) o;
        // The argument's flag is compared against this one, which reverses the natural Boolean
        // order. With this=true and other=false, false.compareTo(true) is negative, so lines with
        // present true sort ahead of those with false.
        return goods.isPresent().compareTo(isPresent());

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CartGoods.class != o.getClass()) return false;
        CartGoods goods = (CartGoods) o;
        // The long ids are compared first, so present is only read when the ids already match.
        if (cartId != goods.cartId) return false;
        return present.equals(goods.present);
    }

    public long getCartId() {
        return cartId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getCount() {
        return count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public Boolean getPresent() {
        return present;
    }

    public String getPrice() {
        return price;
    }

    public String getPropIds() {
        return propIds;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public long getSkuId() {
        return skuId;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit cartId into 32 bits by xoring its high and low halves, the same way
        // Long.hashCode does.
        int result = (int) (cartId ^ (cartId >>> 32));
        // Boolean.hashCode is 1231 for true and 1237 for false, so cartId 5 with present true
        // gives 5 * 31 + 1231 = 1386.
        result = 31 * result + present.hashCode();
        return result;
    }

    public boolean isClientDelSelected() {
        return clientDelSelected;
    }

    public boolean isInventory() {
        return inventory;
    }

    /**
     * Returns the same Boolean as getPresent, so it can be null, and unboxing it into a boolean
     * would then throw.
     */
    public Boolean isPresent() {
        return present;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setClientDelSelected(boolean clientDelSelected) {
        this.clientDelSelected = clientDelSelected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInventory(boolean inventory) {
        this.inventory = inventory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPresent(Boolean present) {
        this.present = present;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CartGoods{" +
                "categoryId=" + categoryId +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", cartId=" + cartId +
                ", goodsId=" + goodsId +
                ", skuId=" + skuId +
                ", present=" + present +
                ", count=" + count +
                ", price='" + price + '\'' +
                ", selected=" + selected +
                ", inventory=" + inventory +
                ", properties=" + properties +
                ", version=" + version +
                ", clientDelSelected=" + clientDelSelected +
                ", propIds='" + propIds + '\'' +
                '}';
    }
}
