/*
 * Holds a type string and a long endMillis, both set and read without checks. endMillis reads 0
 * until setEndMillis is called, and toString prints both fields.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * 订阅
 */

public class Subscription {

    private String type;

    private long endMillis;

    public long getEndMillis() {
        return endMillis;
    }

    public String getType() {
        return type;
    }


    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "type='" + type + '\'' +
                ", endMillis=" + endMillis +
                '}';
    }
}
