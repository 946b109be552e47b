package cc.oasis.minor1.commonKfjsq.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscountWayUtil {

    /** The analytics name of a discount type: 0 a promotion, 1 a coupon, anything else none. */
    public static String getDiscountWay(int discountType) {
        if (discountType == 0) {
            return "promotion";
        }
        if (discountType == 1) {
            return "coupon";
        }
        return "none";
    }

    /** The ids of a "|"-separated list such as an SKU's propIds: "12|7" gives [12, 7]. */
    public static List<Long> parseIds(String ids) {
        List<Long> list = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) {
            return list;
        }
        for (String part : ids.split("\\|")) {
            try {
                list.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return list;
    }
}
