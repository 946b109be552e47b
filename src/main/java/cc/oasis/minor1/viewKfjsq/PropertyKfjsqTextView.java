/*
 * An AppCompatTextView, built only from code, that holds a groupId, a skuId and a selectStatus for
 * its caller. All three default to zero, and none of them changes how the text is drawn.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

public class PropertyKfjsqTextView extends AppCompatTextView {
    private int groupId;
    private long skuId;
    private int selectStatus;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    public PropertyKfjsqTextView(Context context) {
        super(context);
    }
}
