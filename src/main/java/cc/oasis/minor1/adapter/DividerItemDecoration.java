/*
 * Draws the theme's list divider below and to the right of each RecyclerView child, and reserves
 * matching space through item offsets. getItemOffsets reads the span count from a
 * GridLayoutManager or StaggeredGridLayoutManager. It then uses isLastRow and isLastColumn, both
 * built on lastRowFirstIndex, to leave out bottom space on the last row and right space on the
 * last column. onDraw paints the horizontal strips first and the vertical strips second, sized
 * from the drawable's intrinsic height or width.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array for obtainStyledAttributes, so index 0 of the returned TypedArray is
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public DividerItemDecoration(Context mContext) {
        // 通过app的Theme的listDivider属性设置分割线
        final TypedArray ta = mContext.obtainStyledAttributes(ATTRS);
        // The theme must define listDivider, because every drawing and offset method below
        // dereferences this drawable.
        divider = ta.getDrawable(0);
        // Recycling returns the TypedArray to the shared pool; the drawable read above stays
        // usable.
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Both passes run over every attached child, including last-row and last-column items;
        // only getItemOffsets decides whether there is room for the strip.
        drawHorizontal(canvas, parent);
        drawVertical(canvas, parent);
    }

    /**
     * Gives -1 for any layout manager other than the two grid types. The last-row and last-column
     * checks use it only inside their grid branches, so for such managers they return false.
     */
    private int spanCount(RecyclerView parent){
        int spanCount = -1;
        RecyclerView.LayoutManager mManager = parent.getLayoutManager();
        if (mManager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager) mManager).getSpanCount();
        }else if (mManager instanceof StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager) mManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 判断最后一列
     * @param parent 父容器
     * @param position item(子条目)的索引
     * @param spanCount 每行或每列个数
     * @return 是否是最后一列
     */
    private boolean isLastColumn(RecyclerView parent, int position,
                                 int spanCount, int childCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The grid branch does not read orientation: with spanCount 3, position 5 gives (5 + 1) %
        // 3 == 0 and counts as last column.
        if (layoutManager instanceof GridLayoutManager){//网格布局
            /*如果position+1能整除spanCount说明是最后一列,返回true*/
            if ((position + 1) % spanCount == 0)
                return true;
        }else if (layoutManager instanceof StaggeredGridLayoutManager){//瀑布布局
            // For a horizontal staggered grid the roles swap: the last column is the trailing
            // group that starts at lastRowFirstIndex.
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL){
                //计算item(子条目)的索引是否可以被每列条目个数整除,存在则说明是最后一列
                if ((position + 1) % spanCount == 0)
                    return true;
            }else {
                //判断当前条目是否大于等于子条目数减去子条目除每列个数的余数 存在存在则说明是最后一列
                if (position >= lastRowFirstIndex(childCount, spanCount)){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int position,
                              int spanCount, int childCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){//网格布局
            // Example with spanCount 3 and 7 items: lastRowFirstIndex returns 6, so only position
            // 6 is in the last row.
            if (position >= lastRowFirstIndex(childCount, spanCount))
                return true;
        }else if (layoutManager instanceof StaggeredGridLayoutManager){//瀑布布局
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL){
                //判断当前子条目是否大于子条目数减去子条目数除每列个数的余数 存在则说明时最后一行
                if (position >= lastRowFirstIndex(childCount, spanCount)){
                    return true;
                }
            }else {
                //计算子条目是否可以被每行个数整除 存在则说明时最后一行
                if ((position + 1) % spanCount == 0){
                    return true;
                }
            }
        }
        return false;
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The strip runs along the child's bottom edge, and the added intrinsic width carries
            // it across the vertical strip at the corner.
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * Draws a strip of divider width along the right edge of each child, spanning its height
     * including the vertical margins.
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = spanCount(parent);
        // Item count comes from the adapter, not getChildCount, so positions are judged against
        // the full data set rather than only the visible children.
        int childCount = parent.getAdapter().getItemCount();
        // The last row is checked first; its last-column item gets no right offset either.
        if (isLastRow(parent, itemPosition, spanCount, childCount)){//如果是最后一行,则不绘制底部
            outRect.set(0, 0, isLastColumn(parent, itemPosition, spanCount, childCount)
                    ? 0 : divider.getIntrinsicWidth(), 0);
        }else if (isLastColumn(parent, itemPosition, spanCount, childCount)){//如果是最后一列,则不绘制右边
            // With spanCount 3 and 7 items, position 5 is not in the last row (5 < 6) but is last
            // column, so it gets only a bottom offset; position 2 gets both.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    /**
     * 计算最后一行第一个子元素位置
     * @param childCount 子条目个数
     * @param spanCount 整集合的列(行)个数
     */
    private int lastRowFirstIndex(int childCount, int spanCount){
        // Fewer items than spans form one group starting at 0. Otherwise, 9 items with span 3 give
        // 9 - 3 = 6, and 10 items give 10 - 1 = 9.
        if (childCount <= spanCount)
            return 0;//如果子条目个数小于列(行)个数,返回0，说明只有一行(列)
        int tempRowIndex;
        if (childCount % spanCount == 0)
            tempRowIndex = childCount - spanCount;
        else
            tempRowIndex = childCount - (childCount % spanCount);
        return tempRowIndex;
    }
}
