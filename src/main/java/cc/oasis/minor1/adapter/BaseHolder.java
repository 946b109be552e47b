package cc.oasis.minor1.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of BaseAdapter: finds its views once and sets texts, visibility, tags and clicks on them.
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public BaseHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public BaseHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Keeps a number (such as a list index) as the view's tag. */
    public BaseHolder setId(int viewId, int id) {
        getView(viewId).setTag(id);
        return this;
    }

    public BaseHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /** Sets the tag the listener reads back from the clicked view, and the listener. */
    public BaseHolder setViewTagOnClickListener(int viewId, Object tag, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setTag(tag);
        view.setOnClickListener(listener);
        return this;
    }
}
