/*
 * Page of coupons: the coupon list, a Page object and a total count. total is stored separately
 * and is not derived from the list's size.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class CouponList {
    private int total;
    private Page page;
    private List<Coupon> coupons;

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public Page getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
