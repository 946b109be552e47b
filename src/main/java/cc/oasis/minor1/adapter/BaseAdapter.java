/*
 * Provides a single view type built from layoutId. onCreateViewHolder inflates it into a
 * BaseHolder, and onBindViewHolder hands the item at each position to the subclass's convert.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter of one row layout over a list; subclasses fill each row in convert.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    protected final Context context;
    private final int layoutId;
    protected final List<T> datas;

    public BaseAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    public abstract void convert(BaseHolder holder, T t);

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; attaching it here as
        // well would fail, since the child would already have a parent.
        return new BaseHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        convert(holder, datas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called and datas.get cannot
        // fail.
        return datas == null ? 0 : datas.size();
    }
}
