/*
 * Holds one stock-keeping entry: an id, an inventory count, original and discount prices kept as
 * strings, and propIds, a bar-separated string of numeric ids. Call convertPropIdArr after propIds
 * is set to fill clientPropIdsZ with the parsed numbers, because no setter does it. The class is
 * Serializable, so whole objects can be written out with standard Java serialization.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sku implements Serializable {
    private List<Long> clientPropIdsZ;
    private String discountPrice;
    private long id;
    private int inventory;
    private String originalPrice;
    private String propIds;

    /**
     * Does nothing when propIds is null or empty, which leaves clientPropIdsZ as it was.
     */
    public void convertPropIdArr() {
        if (!(getPropIds() == null || getPropIds().length() <= 0 || this.propIds == null)) {
            // The bar is escaped because split takes a regular expression, where a bare bar means
            // alternation. For example, "12|34" gives ["12","34"] and then [12, 34], and "12|34|"
            // gives the same result because split drops trailing empty strings.
            String[] split = getPropIds().split("\\|");
            List<Long> ids = new ArrayList();
            int count = split.length;
            int i = 0;
            if (split != null && split.length > 0) {
                try {
                    int length = split.length;
                    while (i < length) {
                        // A part that is not a valid long throws NumberFormatException and ends
                        // the loop. This covers "x", an empty part from a leading bar, or a number
                        // outside the long range. For "12|x", ids ends as [12] against a count of
                        // 2.
                        ids.add(Long.valueOf(Long.parseLong(split[i])));
                        i++;
                    }
                } catch (Exception unused) {
                }
                // only keep the result when every part parsed
                if (count == ids.size()) {
                    setClientPropIdsZ(ids);
                }
            }
        }
    }

    public List<Long> getClientPropIdsZ() {
        return this.clientPropIdsZ;
    }

    public String getDiscountPrice() {
        return this.discountPrice;
    }

    public long getId() {
        return this.id;
    }

    public int getInventory() {
        return this.inventory;
    }

    public String getOriginalPrice() {
        return this.originalPrice;
    }

    public String getPropIds() {
        return this.propIds;
    }

    public void setClientPropIdsZ(List<Long> clientPropIdsZ) {
        this.clientPropIdsZ = clientPropIdsZ;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    @Override
    public String toString() {
        return "Sku{id=" + this.id + ", propIds='" + this.propIds + '\'' + ", inventory=" + this.inventory + ", originalPrice='" + this.originalPrice + '\'' + ", discountPrice='" + this.discountPrice + '\'' + ", clientPropIdsZ=" + this.clientPropIdsZ + '}';
    }
}
