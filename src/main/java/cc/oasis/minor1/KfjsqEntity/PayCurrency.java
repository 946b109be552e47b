/*
 * Wraps a list of PayMeta entries; the setter stores the list itself and the getter returns that
 * same list.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class PayCurrency {
    private List<PayMeta> payMetadata;

    public List<PayMeta> getPayMetadata() {
        return payMetadata;
    }

    public void setPayMetadata(List<PayMeta> payMetadata) {
        this.payMetadata = payMetadata;
    }
}
