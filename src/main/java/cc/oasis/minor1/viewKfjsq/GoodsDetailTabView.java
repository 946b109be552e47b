/*
 * Two-tab header for a goods view and a detail view. Clicking a tab first updates the selected
 * state of its label and underline, then notifies the listener with TAB_GOODS or TAB_DETAIL.
 * setTabAlpha recolours both tabs according to the selected state they already hold. For that
 * reason it should run after setSelectedTab, or the colours will reflect the previous selection.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;

/**
 * 商品/详情 选项卡
 */
public class GoodsDetailTabView extends LinearLayout implements View.OnClickListener {

    public static final int TAB_GOODS = 0x100;
    public static final int TAB_DETAIL = 0x102;

    private TextView mGoodsTabTv, mDetailTabTv;
    private View mGoodsLine;
    private View mDetailLine;
    private Context mContext;
    private OnTabSelectListener mTabSelectListener;

    private View mGoodsTab, mDetailTab;

    public GoodsDetailTabView(Context context) {
        super(context);
        init(context);
    }

    public GoodsDetailTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsDetailTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated into this view; both tab containers send their clicks to onClick.
     */
    private void init(Context context) {
        mContext = context;
        View view = inflate(context, R.layout.layout_goods_detail_tab, this);
        mGoodsTabTv = (TextView) view.findViewById(R.id.id_tv_tab_goods);
        mDetailTabTv = (TextView) view.findViewById(R.id.id_tv_tab_detail);
        mGoodsLine = view.findViewById(R.id.id_line_tab_goods);
        mDetailLine = view.findViewById(R.id.id_line_tab_detail);
        mGoodsTab = view.findViewById(R.id.id_rl_tab_goods);
        mDetailTab = view.findViewById(R.id.id_rl_tab_details);

        mGoodsTab.setOnClickListener(this);
        mDetailTab.setOnClickListener(this);
    }

    //详情tab
    private void setDetailTabState(boolean select) {
        mDetailTabTv.setSelected(select);
        mDetailLine.setSelected(select);
    }

    //商品tab
    private void setGoodsTabState(boolean select) {
        mGoodsTabTv.setSelected(select);
        mGoodsLine.setSelected(select);
    }

    /**
     * Clicks from any view other than the two tab containers leave the state alone and notify no
     * one.
     */
    @Override
    public void onClick(View v) {
        int tab = 0;
        switch (v.getId()) {
            case R.id.id_rl_tab_details: {
                tab = TAB_DETAIL;
                setSelectedTab(tab);
                if (mTabSelectListener != null) {
                    mTabSelectListener.onTabSelect(tab);
                }
            }
            break;
            case R.id.id_rl_tab_goods: {
                tab = TAB_GOODS;
                setSelectedTab(tab);
                if (mTabSelectListener != null) {
                    mTabSelectListener.onTabSelect(tab);
                }
            }
            break;
        }

    }

    /**
     * 设置指定的选中状态
     *
     * @param tab TAB_DETAIL 选中详情，其他值选中商品
     */
    public void setSelectedTab(int tab) {
        switch (tab) {
            case TAB_DETAIL:
                setDetailTabState(true);
                setGoodsTabState(false);
                break;
            default:
                setGoodsTabState(true);
                setDetailTabState(false);
                break;
        }

    }

    /**
     * 设置透明度 0~255
     */
    public void setTabAlpha(int alpha) {

        if (mGoodsTabTv.isSelected()) {
            mGoodsTabTv.setTextColor(Color.argb(alpha, 47,199,142));
        } else {
            mGoodsTabTv.setTextColor(Color.argb(alpha, 153,153,153));
        }
        if (mDetailTabTv.isSelected()) {
            mDetailTabTv.setTextColor(Color.argb(alpha, 47,199,142));
        } else {
            mDetailTabTv.setTextColor(Color.argb(alpha, 153,153,153));
        }
        // mutate() keeps the alpha change from spreading to other views that share the same
        // background drawable.
        mGoodsLine.getBackground().mutate().setAlpha(alpha);
        mDetailLine.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * 设置选中监听器
     */
    public void setTabSelectListener(OnTabSelectListener tabSelectListener) {
        mTabSelectListener = tabSelectListener;
    }

    //Tab选选择中监听器
    public interface OnTabSelectListener {
        void onTabSelect(int selectedTab);
    }
}
