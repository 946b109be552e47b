/*
 * Writes a picked expiry month or year into the card payment screen's fields and label views, the
 * month zero-padded (7 shows as "07") and the year as is; any other type is ignored.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import java.util.Locale;

/** The expiry month or year picked for the card payment screen. */
final class StripePayDateListener implements DatePickerKfjsqFragment.OnDateSelectedListener {
    private final StripePayKfjsqActivity activity;

    StripePayDateListener(StripePayKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(int date, int type) {
        if (type == DatePickerKfjsqFragment.TYPE_MONTH) {
            activity.validMonth = date;
            activity.validMonthView.setText(String.format(Locale.US, "%02d", date));
        } else if (type == DatePickerKfjsqFragment.TYPE_YEAR) {
            activity.validYear = date;
            activity.validYearView.setText(String.valueOf(date));
        }
    }
}
