/*
 * Plain holder of one category's id, name and image address, read and written through getters and
 * setters with no checks.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * A goods category, for example "SpeedinVIP", "VIP" or "SVIP".
 */
public class Category {
    /**
     * Reads 0 until set, since a long field starts at zero.
     */
    private long categoryId;
    private String name;
    private String imageUrl;

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
