// Stand-in for the zhy flowlayout library (not served by any registry): a FlowLayout whose children are the tag views that a TagAdapter builds.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces all children with one view per adapter item, in order. */
    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        addTagViews(adapter);
    }

    private <T> void addTagViews(TagAdapter<T> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
