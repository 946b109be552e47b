// Stand-in for the zhy baseAdapter-recyclerview library (not served by any registry): wraps another RecyclerView adapter and shows header views before and footer views after its rows.
package com.zhy.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the zhy library, which makes header and footer rows span the full width in grid and
 * staggered-grid layouts, this stub sets no span sizes, so in a grid they take one cell each.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_BASE = 100000;
    private static final int TYPE_FOOTER_BASE = 200000;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFootViews = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mInnerAdapter;

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // Changes announced by the wrapped adapter move down by the number of headers.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
            }
        });
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyItemInserted(mHeaderViews.size() - 1);
    }

    public void addFootView(View view) {
        mFootViews.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount() + mFootViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaderViews.size();
        int inner = mInnerAdapter.getItemCount();
        if (position < headers) {
            return TYPE_HEADER_BASE + position;
        }
        if (position >= headers + inner) {
            return TYPE_FOOTER_BASE + position - headers - inner;
        }
        return mInnerAdapter.getItemViewType(position - headers);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size()) {
            return new FixedViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_BASE));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + mFootViews.size()) {
            return new FixedViewHolder(mFootViews.get(viewType - TYPE_FOOTER_BASE));
        }
        return mInnerAdapter.createViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        // bindViewHolder (not onBindViewHolder) records the wrapped adapter as the binding
        // adapter, so the row's getBindingAdapterPosition() is its index in that adapter.
        mInnerAdapter.bindViewHolder(holder, position - mHeaderViews.size());
    }

    /**
     * In the zhy library neither this override nor the call to bindViewHolder exists, so a wrapped
     * row's getBindingAdapterPosition() there counts the headers, unlike here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int findRelativeAdapterPositionIn(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                             RecyclerView.ViewHolder viewHolder, int localPosition) {
        if (adapter == this) {
            return localPosition;
        }
        int innerPosition = localPosition - mHeaderViews.size();
        if (innerPosition < 0 || innerPosition >= mInnerAdapter.getItemCount()) {
            return RecyclerView.NO_POSITION;
        }
        return mInnerAdapter.findRelativeAdapterPositionIn(adapter, viewHolder, innerPosition);
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
