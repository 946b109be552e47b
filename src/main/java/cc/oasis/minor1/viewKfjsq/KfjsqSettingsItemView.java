/*
 * Settings list row built from custom XML attributes. The attribute-reading constructor stores the
 * message text, icon drawable and size, line visibilities and arrow visibility in fields. It then
 * calls init, which inflates the layout and applies those fields. The setters adjust the
 * right-hand text, the bottom line and the notify count afterwards.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;

/**
 * 设置界面的条目
 */
public class KfjsqSettingsItemView extends LinearLayout {

    private final String TAG = KfjsqSettingsItemView.class.getSimpleName();
    private Drawable mItemBackgroud;
    private TextView mSettingsItemMsgTv;

    private String mMsgStr;
    private ImageView mSettingsItemIcon;
    private int mIconHeight;
    private int mIconWidth;
    /**
     * Default to INVISIBLE when the attribute is absent.
     */
    private int mLineAvisiable = INVISIBLE, mLineBvisiable = INVISIBLE;
    private View mLineA;
    private View mLineB;
    private TextView mVipEndTimeTv;
    private Context context;
    private int mClickViewVisibility = INVISIBLE;
    private View mRightArrows;
    private TextView setingNotify;

    public KfjsqSettingsItemView(Context context) {
        // Chains to the three-argument constructor with null attrs, so every field keeps its
        // default.
        this(context, null);

    }

    /**
     * Needs the context field and the attribute fields set first, so the constructor must call it
     * last.
     */
    private void init() {
        View view = inflate(context, R.layout.layout_settings_item, this);
        mSettingsItemMsgTv = (TextView) view.findViewById(R.id.settings_item_msg);
        mSettingsItemIcon = (ImageView) view.findViewById(R.id.settings_item_image);
        setingNotify = (TextView) view.findViewById(R.id.seting_notify);
        mLineA = view.findViewById(R.id.settings_item_line_a);
        mLineB = view.findViewById(R.id.settings_item_line_b);
        mVipEndTimeTv = (TextView) view.findViewById(R.id.id_item_vip_end_time);
        mRightArrows = view.findViewById(R.id.right_arrows);

        if (!TextUtils.isEmpty(mMsgStr)) {
            mSettingsItemMsgTv.setText(mMsgStr);
        }
        if (mItemBackgroud != null) {
            mSettingsItemIcon.setBackgroundDrawable(mItemBackgroud);
        } else {
            // With no icon drawable, the icon is hidden and the message text takes a left margin
            // and vertical centring in place of the icon. The -1 passed to addRule is
            // RelativeLayout.TRUE.
            mSettingsItemIcon.setVisibility(GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) getResources().getDimension(R.dimen.my_item_icon_margin), 0, 0,
                    0);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            mSettingsItemMsgTv.setLayoutParams(params);
        }
        mLineA.setVisibility(mLineAvisiable);
        mLineB.setVisibility(mLineBvisiable);

        mRightArrows.setVisibility(mClickViewVisibility);
        // The custom icon size applies only when both width and height were given as non-zero; if
        // either is 0, the layout's own size stays.
        if (mIconHeight != 0 && mIconWidth != 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            int margin = (int) getResources().getDimension(R.dimen.my_item_icon_margin);
            params.setMargins(margin, margin, margin, margin);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mSettingsItemIcon.setLayoutParams(params);
        }

    }

    /**
     * 清除右边显示的文字
     */
    public void clearRightText() {

        mVipEndTimeTv.setVisibility(GONE);
        mVipEndTimeTv.setText("");

    }

    /**
     * 设置B线是否可见
     */
    public void setBLineVisable(boolean invisable) {
        if (mLineB != null) {
            if (invisable)
                mLineB.setVisibility(View.VISIBLE);
            else mLineB.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置右边的文字
     */
    public void setRightText(String str) {

        mVipEndTimeTv.setVisibility(VISIBLE);
        mVipEndTimeTv.setText(str);
    }

    /**
     * Counts above 0 are shown as text; 0 or a negative count hides the badge while keeping its
     * space.
     */
    public void setSetingNotify(int notifyNum) {
        if (setingNotify != null) {
            if (notifyNum > 0) {
                setingNotify.setText(String.valueOf(notifyNum));
                setingNotify.setVisibility(VISIBLE);
            } else {
                setingNotify.setVisibility(INVISIBLE);
            }
        }
    }

    public KfjsqSettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 带有自定义属性设置的条目
     */
    public KfjsqSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // getIndex returns the position in the styleable array, so cases 0 to 6 follow the
        // attribute order in R.styleable.KfjsqSettingsItemView. Reordering that declaration
        // changes which field each attribute fills.
        TypedArray typedArray = context.getTheme()
                                       .obtainStyledAttributes(attrs, R.styleable.KfjsqSettingsItemView, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    mItemBackgroud = typedArray.getDrawable(attr);
                    break;
                case 1:

                    // An absent or unspecified value defaults to 1, which maps to INVISIBLE.
                    mClickViewVisibility = getSystemVisiable(typedArray.getInt(attr, 1));
                    break;
                case 2:
                    mIconHeight = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                case 3:
                    mIconWidth = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                case 4:
                    mLineAvisiable = getSystemVisiable(typedArray.getInt(attr, 1));
                    break;
                case 5:
                    mLineBvisiable = getSystemVisiable(typedArray.getInt(attr, 1));
                    break;
                case 6:
                    mMsgStr = typedArray.getString(attr);
                    break;
                default:
            }
        }
        // The TypedArray is recycled before init runs; every value was copied into fields first.
        typedArray.recycle();
        init();
    }

    /**
     * 获取View的状态
     */
    private int getSystemVisiable(int anInt) {
        int result = 0;
        switch (anInt) {
            case 0:
                result = VISIBLE;
                break;
            case 1:
                result = INVISIBLE;
                break;
            case 2:
                result = GONE;
                break;
        }
        return result;
    }
}
