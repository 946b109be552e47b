/*
 * Groups a list of Goods under a package name, a logistics code and a long logistics time.
 * Ordering and equality use different keys: compareTo orders by logisticsTime ascending, while
 * equals and hashCode use only logisticsCode. A sorted collection therefore treats two groups with
 * the same time as equal even when their codes differ, and a hash set keeps one group per code.
 */
package cc.oasis.minor1.KfjsqEntity;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Implements the raw Comparable type, so compareTo takes Object and casts it; passing anything
 * other than a ShippedGroup throws ClassCastException.
 */
public class ShippedGroup implements Comparable {

    private String pachageName;
    private String logisticsCode;
    private long logisticsTime;
    private List<Goods> goodsList;

    @Override
    public int compareTo(@NonNull Object o) {
        ShippedGroup shg = (ShippedGroup) o;

        int result = 0;

        // A null argument leaves result at 0, so null compares as equal instead of throwing.
        if (shg != null) {

            long thisValue = this.getLogisticsTime();
            long thatValue = shg.getLogisticsTime();

            // Same result as Long.compare(thisValue, thatValue): e.g. 5 against 9 gives -1, 9
            // against 9 gives 0, and 9 against 5 gives 1.
            if (thisValue < thatValue) {
                result = -1;
            } else if (thisValue == thatValue) {
                result = 0;
            } else {
                result = 1;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || ShippedGroup.class != o.getClass())
            return false;

        ShippedGroup shg = (ShippedGroup) o;

        // Two groups with null codes are equal, and a null code never equals a non-null one.
        if (logisticsCode != null) {
            return logisticsCode.equals(shg.logisticsCode);
        } else {
            return shg.logisticsCode == null;
        }

    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public long getLogisticsTime() {
        return logisticsTime;
    }

    public String getPachageName() {
        return pachageName;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal codes give equal hashes, and a null code hashes to 0.
        return logisticsCode != null ? logisticsCode.hashCode() : 0;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public void setLogisticsTime(long logisticsTime) {
        this.logisticsTime = logisticsTime;
    }

    public void setPachageName(String pachageName) {
        this.pachageName = pachageName;
    }


}
