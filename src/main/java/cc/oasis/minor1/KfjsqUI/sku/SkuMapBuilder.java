package cc.oasis.minor1.KfjsqUI.sku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expands SKUs keyed by their property ids ("3;1") into every non-empty subset of those ids,
 * each key sorted ascending ("1", "3", "1;3"), so a partial choice can be looked up. An entry
 * shared by several SKUs keeps the lowest price and the summed stock.
 */
final class SkuMapBuilder {

    private SkuMapBuilder() {
    }

    static Map<String, SkuStock> build(Map<String, SkuStock> skus) {
        Map<String, SkuStock> result = new HashMap<>();
        for (Map.Entry<String, SkuStock> entry : skus.entrySet()) {
            List<Long> ids = new ArrayList<>();
            for (String part : entry.getKey().split(";")) {
                if (part.trim().length() > 0) {
                    ids.add(Long.valueOf(part.trim()));
                }
            }
            Collections.sort(ids);
            int subsets = 1 << ids.size();
            for (int mask = 1; mask < subsets; mask++) {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    if ((mask & (1 << i)) != 0) {
                        if (key.length() > 0) {
                            key.append(';');
                        }
                        key.append(ids.get(i));
                    }
                }
                SkuStock sku = entry.getValue();
                SkuStock known = result.get(key.toString());
                if (known == null) {
                    result.put(key.toString(), new SkuStock(sku.getPrice(), sku.getStock()));
                } else {
                    known.merge(sku);
                }
            }
        }
        return result;
    }
}
