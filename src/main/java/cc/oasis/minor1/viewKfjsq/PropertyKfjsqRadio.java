package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.widget.RadioButton;

/**
 * RadioButton that carries a long value for the caller. It has only a Context constructor, so it
 * must be built in code, not inflated from layout XML.
 */
public class PropertyKfjsqRadio extends RadioButton {
    private long valueA;

    public long getValueA() {
        return valueA;
    }

    public void setValueA(long valueA) {
        this.valueA = valueA;
    }

    public PropertyKfjsqRadio(Context context) {
        super(context);
    }
}
