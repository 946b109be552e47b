/*
 * Lays out children left to right and wraps to a new row when the next child plus its horizontal
 * margins would exceed the available width. onMeasure measures each visible child with that rule
 * and sums the row heights to size the group unless the spec is EXACTLY. onLayout regroups the
 * children into rows with the same rule, using the final width, and places each child offset by
 * its margins. Children must carry MarginLayoutParams, which the generateLayoutParams overrides
 * supply. The row lists are cleared and rebuilt on every layout pass.
 */
package cc.oasis.minor1.KfjsqUI.sku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class KfjsqSKUViewGroup extends ViewGroup {
    //每行的view
    private List<List<View>> views = new ArrayList<>();
    //每行的高度
    private List<Integer> lineheights = new ArrayList<>();

    public KfjsqSKUViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 设置参数为默认的LayoutParams
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Minus one is MATCH_PARENT for both dimensions.
        return new MarginLayoutParams(-1, -1);
    }

    // 设置参数为MarginLayoutParams
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    //设置LayoutParams,为其设置leftMargin,rightMargin,topMargin和bottomMargin属性
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    //layout布局,按行摆放子view,计入margin
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        views.clear();
        lineheights.clear();
        // The full view width is used, with no padding subtracted.
        int width = getWidth();

        int lineHeight = 0;
        int lineWidth = 0;

        List<View> line = new ArrayList<>();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //指定child的排列,需要宽高+上下左右的margins
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            //加上所占空间后，超过本行最大宽度，需要换行
            if (lineWidth + childWidth + lp.leftMargin + lp.rightMargin > width) {
                //换行
                lineheights.add(lineHeight);    //记录行高
                views.add(line); //记录view

                line = new ArrayList<>();    //重置
                lineWidth = 0;
                lineHeight = 0;
            }
            // Example: width 300, current row 250 wide, child 40 with margins 7 and 7; 250 + 54 =
            // 304 exceeds 300, so the row was closed above and this child opens the next row at
            // 54.
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);

            line.add(child);
        }

        // The last row is always added, even when it is empty because no child is visible.
        lineheights.add(lineHeight);
        views.add(line);


        int topOffset = 0;
        int rowSize = views.size();
        for (int i = 0; i < rowSize; i++) {
            line = views.get(i);
            lineHeight = lineheights.get(i);
            int leftOffset = 0;
            for (int j = 0; j < line.size(); j++) {
                View child = line.get(j);
                // Gone children are skipped when placing, as they are in the row grouping above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = leftOffset + lp.leftMargin;
                int tc = topOffset + lp.topMargin;

                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);

                //布局时记录已占用宽度
                leftOffset += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }

            // Each row advances by its tallest child height including vertical margins.
            topOffset += lineHeight;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional size that setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //父容器建议自己的宽度size
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //基本上等于父窗口建议的宽高
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A gone last child would otherwise skip the final-row step, so the open row is
                // added here.
                if (i == cCount - 1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }

            // measureChild accounts for padding but not margins, so margins are added to the
            // measured sizes below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //具体每个View的宽高
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            //换行
            if (lineWidth + childWidth > sizeWidth) {
                // Width keeps the wider of the closed row and the child that starts the new row,
                // covering a single child wider than the spec.
                width = Math.max(width, Math.max(lineWidth, childWidth)); //取最大值
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
            } else { //未换行
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            //最后一行
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // EXACTLY uses the given size; any other mode uses the computed content size, which is not
        // clamped to an AT_MOST limit.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);
    }


}
