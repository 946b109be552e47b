/*
 * Builds a horizontal row of three centred text cells (minus, count, plus) and keeps the count at
 * 1 or more. Clicks on the two outer cells come to onClick, which works out the next count,
 * refuses anything below 1, and stores it through setCurrentNumber. That method also refreshes the
 * shown text and the minus cell's enabled state. The listener is told only about clicks, so a
 * direct setCurrentNumber call changes the count silently.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity picker: "-", the number, "+". The number never goes below 1; each change is
 * reported to the listener.
 */
public class NumberKfjsqButton extends LinearLayout implements View.OnClickListener {

    public interface OnNumChangeListener {
        void onNumChange(View view, int num);
    }

    private final TextView minusView;
    private final TextView numView;
    private final TextView plusView;
    /**
     * Starts at 1 to match the "1" text the constructor gives the middle cell.
     */
    private int currentNumber = 1;
    private OnNumChangeListener listener;

    public NumberKfjsqButton(Context context) {
        this(context, null);
    }

    public NumberKfjsqButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        minusView = cell(context, "-");
        numView = cell(context, "1");
        plusView = cell(context, "+");
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
    }

    /**
     * Each cell is appended to this layout, so the call order in the constructor is the
     * left-to-right order; the minimum width is 32 dp turned into pixels by the display density.
     */
    private TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth((int) (32 * context.getResources().getDisplayMetrics().density));
        view.setText(text);
        addView(view);
        return view;
    }

    public int getCurrentNumber() {
        return currentNumber;
    }

    public void setCurrentNumber(int number) {
        // Clamps low values, so 0 or -5 both become 1, and the minus cell is disabled at 1.
        currentNumber = Math.max(1, number);
        numView.setText(String.valueOf(currentNumber));
        minusView.setEnabled(currentNumber > 1);
    }

    public void setNumChangeListener(OnNumChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than plus counts as minus; only the two outer cells have this
        // listener.
        int next = v == plusView ? currentNumber + 1 : currentNumber - 1;
        // Minus at 1 gives 0 and stops here, with no change and no callback; the minus cell is
        // enabled until setCurrentNumber first runs.
        if (next < 1) {
            return;
        }
        setCurrentNumber(next);
        // The listener may be null; it receives this whole row, not the clicked cell.
        if (listener != null) {
            listener.onNumChange(this, currentNumber);
        }
    }
}
