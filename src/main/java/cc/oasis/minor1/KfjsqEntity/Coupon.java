/*
 * Serializable coupon record identified by its id alone. equals and hashCode ignore title, props,
 * times and types, so two copies with the same id match in sets and maps even when their other
 * fields differ. props holds a CouponProp that is serialized along with the coupon, and toString
 * prints every field, including props' own toString.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class Coupon implements Serializable{
    /**
     * The only field equals and hashCode use. Changing it while the coupon is in a HashSet, or is
     * a HashMap key, leaves the coupon stored under its old hash.
     */
    private long id;
    private String title;
    private CouponProp props;
    private int giftable;
    /**
     * startTime and expireTime are longs that default to 0; this class fixes no unit for them.
     */
    private long startTime;
    private long expireTime;
    private int source;
    private String sourceName;
    private int couponValueType;
    private int couponType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Coupon other = (Coupon) o;
        // Exact long comparison of ids; title and props are not compared.
        return id == other.id;
    }

    @Override
    public int hashCode() {
        // XOR folds the high and low 32 bits into one int, the same value Long.hashCode gives. For
        // example, with id 4294967301 (2^32 + 5), id >>> 32 is 1, id ^ 1 is 4294967300, and the
        // int cast keeps the low 32 bits, which gives 4.
        return (int) (id ^ (id >>> 32));
    }

    public int getCouponType() {
        return couponType;
    }

    public int getCouponValueType() {
        return couponValueType;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getGiftable() {
        return giftable;
    }

    public long getId() {
        return id;
    }

    public CouponProp getProps() {
        return props;
    }

    public int getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public void setCouponValueType(int couponValueType) {
        this.couponValueType = couponValueType;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setGiftable(int giftable) {
        this.giftable = giftable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProps(CouponProp props) {
        this.props = props;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Coupon{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", props=" + props +
                ", giftable=" + giftable +
                ", startTime=" + startTime +
                ", expireTime=" + expireTime +
                ", source=" + source +
                ", sourceName='" + sourceName + '\'' +
                ", couponValueType=" + couponValueType +
                ", couponType=" + couponType +
                '}';
    }
}
