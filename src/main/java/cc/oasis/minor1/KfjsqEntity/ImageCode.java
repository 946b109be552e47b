/*
 * Pairs a key string with a picture string, both plain fields with getters and setters and no
 * checks or conversion.
 */
package cc.oasis.minor1.KfjsqEntity;

public class ImageCode {
    private String key;
    private String picture;

    public String getKey() {
        return key;
    }

    public String getPicture() {
        return picture;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
