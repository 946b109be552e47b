/*
 * Adds a fixed gap of space pixels on one side of every item, or on all four sides, through item
 * offsets only; nothing is drawn.
 */
package cc.oasis.minor1.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 边距
     */
    private int space;

    /**
     * 分割线要设置位置 0上 1下 2左 3右 4上下左右
     */
    public static int EDGE_TOP = 0;
    public static int EDGE_BOTTOM = 1;
    public static int EDGE_LEFT = 2;
    public static int EDGE_RIGHT = 3;
    public static int EDGE_ALL = 4;

    /**
     * Defaults to 4, meaning all sides. The switch below matches the literal values 0 to 4, which
     * equal the initial EDGE_ constants.
     */
    private int mode = 4;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    public SpaceItemDecoration(int space, int mode) {
        this.space = space;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        switch (mode) {
            case 0:
                outRect.top = space;
                break;
            case 1:
                outRect.bottom = space;
                break;
            case 2:
                outRect.left = space;
                break;
            case 3:
                outRect.right = space;
                break;
            case 4:
                outRect.top = space;
                outRect.bottom = space;
                outRect.left = space;
                outRect.right = space;
                break;
            // Any other mode leaves the rectangle as the superclass set it, which is zero on every
            // side.
            default:
                break;
        }
    }
}
