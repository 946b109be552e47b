/*
 * Rewrites whatever is typed or pasted into groups of four digits. The constructor limits keys to
 * digits and space, caps the raw length at a full grouped number, and registers a watcher. After
 * every edit the watcher rebuilds the whole text with group(). The formatting flag stops the
 * watcher's own replace from running it again.
 */
package cc.oasis.minor1.viewKfjsq.cardview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input of a card number: digits only, at most 19, shown in groups of four ("4242 4242 4242 4242").
 * The text read back keeps the spaces; callers strip them.
 */
public class KfjsqCardNumberView extends AppCompatEditText {

    private static final int MAX_DIGITS = 19;

    /**
     * True only while the watcher is replacing the text itself.
     */
    private boolean formatting;

    public KfjsqCardNumberView(Context context) {
        this(context, null);
    }

    public KfjsqCardNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public KfjsqCardNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789 "));
        // (19 - 1) / 4 = 4 spaces, so the cap is 19 + 4 = 23 characters, the length of 19 grouped
        // digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_DIGITS + (MAX_DIGITS - 1) / 4)});
        addTextChangedListener(new GroupingWatcher());
    }

    /** The digits of the text, grouped by four with single spaces. */
    static String group(CharSequence text) {
        StringBuilder out = new StringBuilder();
        int digits = 0;
        // Stops after 19 digits and drops the rest; non-digits, existing spaces included, are
        // skipped, so spacing is always rebuilt from scratch.
        for (int i = 0; i < text.length() && digits < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                // A space goes before the 5th, 9th, 13th and 17th digit, so "12345" becomes "1234
                // 5"; text without digits becomes "".
                if (digits > 0 && digits % 4 == 0) {
                    out.append(' ');
                }
                out.append(c);
                digits++;
            }
        }
        return out.toString();
    }

    private final class GroupingWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The replace below fires afterTextChanged again, synchronously, on the same Editable;
            // this early return ends that nested call.
            if (formatting) {
                return;
            }
            String grouped = group(s);
            // Replacing only on a difference avoids a rewrite per keystroke; a typed trailing
            // space, as in "1234 ", differs from "1234" and is removed.
            if (!grouped.contentEquals(s)) {
                formatting = true;
                s.replace(0, s.length(), grouped);
                formatting = false;
            }
        }
    }
}
