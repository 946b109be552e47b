package cc.oasis.minor1.viewKfjsq.cardview;

import java.util.Calendar;

/**
 * Date checks of a card's expiry.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * Whether a card that expires at the end of this month (1 to 12) of this four-digit year is
     * still valid now: the month is not before the current one.
     */
    public static boolean isExpiryDataValid(int month, int year) {
        if (month < 1 || month > 12 || year < 1) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && month >= thisMonth);
    }
}
