/*
 * Serializable details of a coupon: goods code, content, description, reached price, fee, type,
 * duration, unit and a list of usable ranges. Each field has a plain getter and setter with no
 * checks. Coupon holds this object, so Java serialization of a coupon writes it too.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.List;

public class CouponProp implements Serializable {

    private String goodsCode;
    /**
     * content and duration are longs that default to 0; this class does not say what unit they
     * use.
     */
    private long content;
    private String desc;
    /**
     * reachedPrice and fee are doubles that default to 0.0 when unset; no rounding happens here.
     */
    private double reachedPrice;
    private double fee;
    private String type;
    private long duration;
    private String unit;
    /**
     * Java serialization writes this list's elements as well, so CouponUsableRange objects must
     * themselves be Serializable for a coupon to serialize.
     */
    private List<CouponUsableRange> usableRange;

    public String getGoodsCode() {
        return goodsCode;
    }

    public long getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public double getReachedPrice() {
        return reachedPrice;
    }

    public double getFee() {
        return fee;
    }

    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public String getUnit() {
        return unit;
    }

    public List<CouponUsableRange> getUsableRange() {
        return usableRange;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setContent(long content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setReachedPrice(double reachedPrice) {
        this.reachedPrice = reachedPrice;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUsableRange(List<CouponUsableRange> usableRange) {
        this.usableRange = usableRange;
    }

    @Override
    public String toString() {
        // Prints every field, and usableRange through the list's own toString.
        return "CouponProp{" +
                "goodsCode='" + goodsCode + '\'' +
                ", content=" + content +
                ", desc='" + desc + '\'' +
                ", reachedPrice=" + reachedPrice +
                ", fee=" + fee +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                ", unit='" + unit + '\'' +
                ", usableRange=" + usableRange +
                '}';
    }
}
