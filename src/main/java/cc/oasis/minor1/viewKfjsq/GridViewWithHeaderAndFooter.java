/*
 * Wraps the caller's adapter in an inner adapter that places header cells before the items: for
 * each header it reserves one row of as many cells as there are columns, puts the header in the
 * first cell and invisible fillers in the rest. Adding or removing a header sets the adapter again
 * so the grid recounts its cells, and the click listener subtracts the same header-cell count to
 * give item positions.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items. Each header takes one full row: its view sits in
 * the row's first cell, measured to the grid's width, and the row's other cells stay empty.
 * Header cells are not clickable; the item click listener gets the position within the items
 * (the adapter given to setAdapter), not counting the header rows.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headers = new ArrayList<>();
    /**
     * The caller's adapter, kept unwrapped so that header changes can wrap it again.
     */
    private ListAdapter itemsAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Wrapping again forces the grid to recount; with no adapter set yet, the grid stays empty
        // until setAdapter.
        setAdapter(itemsAdapter);
    }

    public boolean removeHeaderView(View view) {
        boolean removed = headers.remove(view);
        if (removed) {
            setAdapter(itemsAdapter);
        }
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter previous = getAdapter();
        // The old wrapper stops observing the caller's adapter, so two wrappers do not both
        // forward its changes.
        if (previous instanceof HeaderAdapter) {
            ((HeaderAdapter) previous).release();
        }
        itemsAdapter = adapter;
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // E.g. two headers in a 3-column grid take 6 cells, so position 7 is reported as
                // item 1; clicks on positions below 6 are dropped.
                int cells = headers.size() * columns();
                if (position >= cells) {
                    listener.onItemClick(parent, view, position - cells, id);
                }
            }
        });
    }

    int columns() {
        // At least 1, so the divisions and remainders taken by it never divide by zero or go
        // negative.
        return Math.max(1, getNumColumns());
    }

    /** Holds a header and measures it to the grid's inner width. */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its horizontal padding; before the grid has a width,
            // the incoming spec is used as is.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private final class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;
        private DataSetObserver observer;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            // Forwards the caller's changes so the grid refreshes; release removes this same
            // observer.
            items.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void release() {
            items.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types beyond the caller's; header fillers use the last one, the caller's
            // count plus 1.
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // The header cell itself is IGNORE_ITEM_VIEW_TYPE so the grid never hands it back
                // as a convertView, while the fillers share one recyclable type.
                return position % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : items.getViewTypeCount() + 1;
            }
            return items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            if (position % columns() != 0) {
                // The rest of a header row: empty, as tall as the header beside it.
                View filler = convertView != null ? convertView : new View(parent.getContext());
                // position / columns() picks the header row; e.g. position 4 in a 3-column grid is
                // row 1, the second header.
                View header = headers.get(position / columns());
                // Takes the header's last measured height so the cells of the row line up.
                filler.setMinimumHeight(header.getMeasuredHeight());
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            View header = headers.get(position / columns());
            ViewParent old = header.getParent();
            // A view can have only one parent, so the header is detached from any earlier holder
            // before it is placed in a new one.
            if (old instanceof ViewGroup) {
                ((ViewGroup) old).removeView(header);
            }
            FullWidthLayout holder = new FullWidthLayout(parent.getContext());
            holder.addView(header);
            return holder;
        }
    }
}
