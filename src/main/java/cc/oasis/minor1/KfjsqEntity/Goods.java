/*
 * Describes one item for sale as a mutable bean: identity and category, prices kept as strings,
 * images, stock count, logistics data, promotion and coupon lists, specification lists, and flags
 * for sale, present and virtual items. Apart from toString and compareTo, every member is a plain
 * getter or setter that stores or returns the given value or list reference without checks.
 * compareTo gives a natural order, discount price first and name second, so a list of goods can be
 * sorted with Collections.sort. Serializable marks the class for Java serialization.
 */
package cc.oasis.minor1.KfjsqEntity;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * Comparable is raw here, so compareTo takes Object and casts it, and the compiler cannot stop a
 * Goods being compared with another type.
 */
public class Goods implements Serializable, Comparable {
    private String bigImageUrl;
    private long categoryId;
    private long skuId;//多规格商品

    private int rank;

    private boolean present; //是否能作为别人的gift

    private String propIds; //规格字段

    private String categoryName;
    private List<Coupon> coupons;

    /**
     * Unlike originalPrice and discountPrice, which are strings, this amount is a double, and it
     * is left out of both toString and compareTo.
     */
    private double sellMoney;


    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    private int count;
    private String desc;
    private String descUrl;
    /**
     * When two items' prices differ, compareTo parses this string with Double.valueOf, so it must
     * hold a plain number such as "12.50"; text like "12.50 off" would throw NumberFormatException
     * there.
     */
    private String discountPrice; //折扣价
    private String goodsCode;
    private long goodsId;

    //促销信息
    private List<SalesPromotion> promotionList;

    private int goodsLv;
    private String imageUrl;
    private String logisticsCode;
    private long logisticsTime;
    private String name;
    private String originalPrice;
    private String payPlatform;
    /**
     * Held apart from the coupons list; the setter does not check that the chosen coupon is one of
     * them.
     */
    private Coupon selectCoupon;
    private boolean sale;

    /**
     * Starts at -1 rather than 0, so an object whose setter was never called reads -1.
     */
    private int sellType=-1;

    public int getSellType() {
        return sellType;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    private List<Sku> skues;
    private List<GoodsTag> tags;

    /**
     * Primitive int, so an unset value reads 0, the same as zero points.
     */
    private int avaiablePoint; //可用积分
    private List<Property> properties; //规格相关

    //商品类型，是否是虚拟商品
    private boolean virtual;



    public long getSkuId() {
        return skuId;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public String getPropIds() {
        return propIds;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public List<Sku> getSkues() {
        return skues;
    }

    public void setSkues(List<Sku> skues) {
        this.skues = skues;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsLv() {
        return goodsLv;
    }

    public void setGoodsLv(int goodsLv) {
        this.goodsLv = goodsLv;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public long getLogisticsTime() {
        return logisticsTime;
    }

    public void setLogisticsTime(long logisticsTime) {
        this.logisticsTime = logisticsTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isSale() {
        return sale;
    }

    public void setSale(boolean aSale) {
        this.sale = aSale;
    }

    public List<GoodsTag> getTags() {
        return tags;
    }

    public void setTags(List<GoodsTag> tags) {
        this.tags = tags;
    }


    public int getAvaiablePoint() {
        return avaiablePoint;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public Coupon getSelectCoupon() {
        return selectCoupon;
    }

    public void setSelectCoupon(Coupon selectCoupon) {
        this.selectCoupon = selectCoupon;
    }

    public double getSellMoney() {
        return sellMoney;
    }

    public void setSellMoney(double sellMoney) {
        this.sellMoney = sellMoney;
    }

    /**
     * Prints most fields in a fixed order; coupons, selectCoupon, sellMoney, rank, sellType and
     * promotionList are not included, and list fields print through the lists' own toString.
     */
    @Override
    public String toString() {
        return "Goods{" +
                "goodsId=" + goodsId +
                ", goodsCode='" + goodsCode + '\'' +
                ", name='" + name + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", avaiablePoint=" + avaiablePoint +
                ", desc='" + desc + '\'' +
                ", descUrl='" + descUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", bigImageUrl='" + bigImageUrl + '\'' +
                ", goodsLv=" + goodsLv +
                ", count=" + count +
                ", payPlatform='" + payPlatform + '\'' +
                ", properties=" + properties +
                ", tags=" + tags +
                ", skues=" + skues +
                ", virtual=" + virtual +
                ", sale=" + sale +
                ", skuId=" + skuId +
                ", present=" + present +
                ", propIds='" + propIds + '\'' +
                ", logisticsCode='" + logisticsCode + '\'' +
                ", logisticsTime=" + logisticsTime +
                '}';
    }

    /**
     * Orders by discount price, then by name. A null argument gives 0, and so do prices that do
     * not decide the order when either name is null. For example, "9.9" and "9.90" differ as
     * strings, so both are parsed to 9.9 and Double.compare returns 0 without the names being
     * checked; "10" against "9.5" returns a positive value.
     */
    @Override
    public int compareTo(@NonNull Object o) {

        if(null != o)
        {
            // Any non-null argument must be a Goods; another type throws ClassCastException here.
            Goods other = (Goods) o;

            // Price decides the order only when both discount prices are set and differ, ignoring
            // case.
            if(null != other.getDiscountPrice() && null != this.getDiscountPrice() && !other.getDiscountPrice().equalsIgnoreCase(this.getDiscountPrice()))
            {
                // Prices are compared by numeric value, so "9.90" comes before "12.50".
                return Double.compare(Double.valueOf(this.getDiscountPrice()), Double.valueOf(other.getDiscountPrice()));
            }else
            {
                // Equal or missing prices fall back to name order. If either item has no name,
                // the two count as equal.
                if(null != other.getName() && null != this.getName())
                {
                    // String.compareTo orders by UTF-16 code units and is case-sensitive, so
                    // "Zoom" sorts before "apple".
                    return this.getName().compareTo(other.getName());
                }
            }
        }

        // Reached when o is null, or when the prices do not decide and either name is null.
        return 0;
    }

    public List<SalesPromotion> getPromotionList() {
        return promotionList;
    }

    public void setPromotionList(List<SalesPromotion> promotionList) {
        this.promotionList = promotionList;
    }
}
