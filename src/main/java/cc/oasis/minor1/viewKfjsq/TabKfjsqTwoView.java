/*
 * Draws a two-button tab switch from an inflated layout, taking each button's label and visibility
 * from XML attributes. Clicking a button restyles both buttons so the clicked one looks selected,
 * then reports index 0 or 1 to the registered listener; the first tab is selected at construction.
 * The showTab methods give a different single-tab look: they restyle one button, hide the other
 * and give the root a shadow background.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

/**
 * 两个Tab切换的界面
 */

public class TabKfjsqTwoView extends LinearLayout {
    private final String TAG = TabKfjsqTwoView.class.getSimpleName();
    private TextView textA, textB;
    private View rootView;
    private OnTabClickListener onTabClickListener;//tab按钮的点击事件接口
    private String strA, strB;
    private boolean aVisiable = true;
    private boolean bVisiable = true;
    private Context context;
    private int bgcolor;
    private View.OnClickListener btnOnclick;
    private int selectColor;

    public TabKfjsqTwoView(Context context) {
        // The constructors chain down to the three-argument one, passing null attributes and a
        // zero default style.
        this(context, null);
    }

    public TabKfjsqTwoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabKfjsqTwoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Only attributes actually set in XML are read, so when one is absent its field keeps the
        // default: both tabs visible and no labels.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TabKfjsqTwoView, defStyleAttr, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            // Cases 0 and 2 set the visibility flags for tabs A and B, 4 and 5 set their labels,
            // and 1 sets the colour; any other index is ignored.
            switch (attr) {

                case 0:
                    aVisiable = typedArray.getBoolean(attr, true);
                    break;
                case 2:
                    bVisiable = typedArray.getBoolean(attr, true);
                    break;
                case 1:
                    bgcolor = typedArray.getColor(attr, context.getResources().getColor(R.color.white));
                    break;

                case 4:
                    strA = typedArray.getString(attr);
                    break;

                case 5:
                    strB = typedArray.getString(attr);
                    break;

                default:
                    break;
            }
        }
        LogUtil2.debug(TAG, "bgcolor:" + bgcolor);
        // Recycled after the loop, once every value has been copied into a field.
        typedArray.recycle();

        init();
    }

    private void init() {

        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the lookups search the inflated children.
        View view = View.inflate(context, R.layout.layout_two_tab, this);
        textA = (TextView) view.findViewById(R.id.tab_btn_a);
        textB = (TextView) view.findViewById(R.id.tab_btn_b);
        rootView = view.findViewById(R.id.tabtwo_rootview);


        // The selection is restyled before the listener runs, so a listener that reads the view
        // sees the new state. Tab A reports 0 and tab B reports 1.
        btnOnclick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tab_btn_a:
                        selectTabA();
                        if (onTabClickListener != null) {
                            onTabClickListener.onTabClick(0);
                        }
                        break;
                    case R.id.tab_btn_b:
                        selectTabB();
                        if (onTabClickListener != null) {
                            onTabClickListener.onTabClick(1);
                        }
                        break;
                }
            }
        };

        // An empty or missing attribute leaves the label from the layout file.
        if (!TextUtils.isEmpty(strA)) {
            textA.setText(strA);
        }
        if (!TextUtils.isEmpty(strB)) {
            textB.setText(strB);
        }

        if (aVisiable) {
            textA.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE is used rather than GONE, so a hidden tab still holds its space and the
            // other tab does not shift.
            textA.setVisibility(View.INVISIBLE);
        }

        if (bVisiable) {
            textB.setVisibility(View.VISIBLE);
        } else {
            textB.setVisibility(View.INVISIBLE);
        }


        LogUtil2.debug(TAG, "setbgcolor:" + bgcolor);

        textA.setOnClickListener(btnOnclick);
        textB.setOnClickListener(btnOnclick);


        //设置默认显示那个按钮的信息
        selectTabA();
    }


    //选择第一个Tab
    public void selectTabA() {

        // Changes only backgrounds and text colours, never visibility. The unselected tab gets a
        // transparent shape and white text.
        textA.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_line_tab_white));
        textA.setTextColor(ContextCompat.getColor(context, R.color.title_bg));
        textB.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_line_tab_transparent));
        textB.setTextColor(0xFFFFFFFF);
        invalidate();
    }

    //选择第二个Tab
    public void selectTabB() {

        textB.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_line_tab_white));
        textB.setTextColor(ContextCompat.getColor(context, R.color.title_bg));
        textA.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_line_tab_transparent));
        textA.setTextColor(0xFFFFFFFF);
        invalidate();
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    //显示第一个Tab项提示框
    public void showTabA(boolean isSelect) {
        // isSelect chooses between the white filled shape with title-colour text and the plain
        // shape with white text.
        if (isSelect) {
            textA.setBackgroundResource(R.drawable.shape_rect_white);
            textA.setTextColor(context.getResources().getColor(R.color.title_bg));
        } else {
            textA.setBackgroundResource(R.drawable.shape_rect);
            textA.setTextColor(0xFFFFFFFF);
        }

        // Hides tab B and puts the shadow on the root. No method in this class makes B visible
        // again.
        textB.setVisibility(View.INVISIBLE);
        rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_shadow));

        invalidate();
    }

    //显示第二个Tab项提示框
    public void showTabB(boolean isSelect) {
        if (isSelect) {
            textB.setBackgroundResource(R.drawable.shape_rect_white);
            textB.setTextColor(context.getResources().getColor(R.color.title_bg));
        } else {
            textB.setBackgroundResource(R.drawable.shape_rect);
            textB.setTextColor(0xFFFFFFFF);
        }

        // Mirror of showTabA with the roles swapped: tab A is hidden and tab B is restyled.
        textA.setVisibility(View.INVISIBLE);
        rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_shadow));

        invalidate();
    }
}
