/*
 * Builds a single-choice list dialog of expiry months or years from the type and pre-selected
 * value saved in its arguments, then reports the tapped value with that type and dismisses itself.
 * The values array is built first, then labels are made from it and the checked index is found by
 * matching the stored value. Any type other than TYPE_YEAR gets the month list.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cc.oasis.minor1.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a card's expiry month (type {@link #TYPE_MONTH}: 1 to 12) or year (type {@link #TYPE_YEAR}:
 * this year and the next 19) from a list, with the current value checked. The choice goes to the
 * listener with the type it was asked for.
 */
public class DatePickerKfjsqFragment extends DialogFragment {

    /**
     * Both constants travel as the type argument and come back in onDateSelected, so callers can
     * tell which field the pick belongs to.
     */
    public static final int TYPE_MONTH = 257;
    public static final int TYPE_YEAR = 258;

    /**
     * Keys for the fragment arguments, which Android keeps when it re-creates the fragment.
     */
    private static final String ARG_DATE = "param_date";
    private static final String ARG_TYPE = "param_type";
    private static final int YEARS = 20;

    public interface OnDateSelectedListener {
        void onDateSelected(int date, int type);
    }

    /**
     * Not kept in the arguments, so after re-creation it is null until set again, and a tap then
     * only dismisses.
     */
    private OnDateSelectedListener listener;

    public static DatePickerKfjsqFragment newInstance(int date, int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_DATE, date);
        args.putInt(ARG_TYPE, type);
        DatePickerKfjsqFragment fragment = new DatePickerKfjsqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was not built through newInstance.
        final int type = requireArguments().getInt(ARG_TYPE);
        int date = requireArguments().getInt(ARG_DATE);
        // For a current year Y the year list runs from Y to Y+19; the month list is 1 to 12.
        final int[] values = type == TYPE_YEAR ? years() : months();
        String[] labels = new String[values.length];
        // Stays -1 when the stored value matches nothing, for example 0 or 13, so no item starts
        // checked.
        int checked = -1;
        for (int i = 0; i < values.length; i++) {
            // Months are zero-padded, 3 becoming "03"; Locale.US keeps the digits ASCII.
            labels[i] = type == TYPE_YEAR ? String.valueOf(values[i]) : String.format(Locale.US, "%02d", values[i]);
            if (values[i] == date) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(type == TYPE_YEAR ? R.string.date_year : R.string.date_month)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateSelected(values[which], type);
                        }
                        // dismissAllowingStateLoss lets the dialog close even if the host's state
                        // has already been saved.
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    private static int[] months() {
        int[] months = new int[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = i + 1;
        }
        return months;
    }

    private static int[] years() {
        int first = Calendar.getInstance().get(Calendar.YEAR);
        int[] years = new int[YEARS];
        for (int i = 0; i < years.length; i++) {
            years[i] = first + i;
        }
        return years;
    }
}
