/*
 * A RadioButton, built only from code, that carries a caller-assigned long propertyId, which
 * defaults to 0.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.widget.RadioButton;

public class PropertyKfjsqRadio extends RadioButton {
    private long propertyId;

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public PropertyKfjsqRadio(Context context) {
        super(context);
    }
}
