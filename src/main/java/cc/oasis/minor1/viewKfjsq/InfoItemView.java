/*
 * A settings-style row that inflates layout_info_item into itself and sets it up from XML
 * attributes. The constructor reads the styled attributes into fields, turning visibility flags
 * into Android constants through getSystemVisiable, and only then calls init. init looks up the
 * child views and applies those fields, so the fields must be filled before it runs. After that,
 * callers change the row through the public setters: the trailing text, the lower line and the
 * count badge.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;

/**
 * description ：单个信息条目view
 */
public class InfoItemView extends LinearLayout {
    private final String TAG = InfoItemView.class.getSimpleName();
    private Context context;

    /**
     * Icon drawable from the attributes. When it is null, init hides the icon and moves the
     * message to the left instead.
     */
    private Drawable mItemBackgroud;//item icon
    /**
     * Pixel size from the attributes. init uses the width and height only when both are nonzero.
     */
    private int mIconWidth;//item icon宽度
    private int mIconHeight;//item icon高度
    private String mMsgStr;//item message
    /**
     * 4 is View.INVISIBLE, so each line and the arrow stay hidden but keep their space unless an
     * attribute says otherwise.
     */
    private int mLineAvisiable = 4;//a点击线是否可见，默认不可见
    private int mLineBvisiable = 4;//b点击线是否可见，默认不可见
    private int mClickViewVisibility = 4;//点击item右侧指示图标是否可见,默认不可见

    private ImageView mSettingsItemIcon;//item icon
    private View mLineA;//上点击线
    private View mLineB;//下点击线
    private View mRightArrows;//右侧点击指示图标
    private TextView setingNotify;//数量提示
    private TextView mSettingsItemMsgTv;//显示item message
    private TextView mVipEndTimeTv;

    public InfoItemView(Context context) {
        this(context, null);
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //获取布局属性
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.InfoItemView, defStyleAttr, 0);
        // getIndexCount counts only attributes actually set in XML or a style, so unset ones keep
        // the field defaults above.
        int typedArrayIndexCount = typedArray.getIndexCount();
        for (int i = 0; i < typedArrayIndexCount; i++) {
            int attributeIndex = typedArray.getIndex(i);
            // getIndex returns a position in the R.styleable.InfoItemView array, so these numeric
            // cases depend on that array's order; reordering the declared attributes sends values
            // into the wrong fields.
            switch (attributeIndex) {
                case 0://item icon背景
                    mItemBackgroud = typedArray.getDrawable(attributeIndex);
                    break;

                case 1://右侧指示图标是否可见
                    mClickViewVisibility = getSystemVisiable(typedArray.getInt(attributeIndex, 1));
                    break;

                case 2://icon高度
                    mIconHeight = typedArray.getDimensionPixelSize(attributeIndex, 0);
                    break;

                case 3://icon宽度
                    mIconWidth = typedArray.getDimensionPixelSize(attributeIndex, 0);
                    break;

                case 4://a点击线是否可见
                    mLineAvisiable = getSystemVisiable(typedArray.getInt(attributeIndex, 1));
                    break;

                case 5://b点击线是否可见
                    mLineBvisiable = getSystemVisiable(typedArray.getInt(attributeIndex, 1));
                    break;

                case 6://item message
                    mMsgStr = typedArray.getString(attributeIndex);
                    break;

                default:
                    break;
            }
        }
        // Recycled before init because every value it needs has already been copied into fields.
        typedArray.recycle();
        init();
    }

    /**
     * @param visiableSystemSte 布局系统属性值
     * @return 可见属性值，-1为可见属性，1为不可见属性，2为控件消失所占位置属性。
     */
    private int getSystemVisiable(int visiableSystemSte) {
        // Maps the XML flag to an Android visibility constant: -1 gives 0 (VISIBLE), 1 gives 4
        // (INVISIBLE) and 2 gives GONE. Any other value falls back to VISIBLE. For example, a flag
        // of 1 on the arrow leaves it hidden but still taking space.
        switch (visiableSystemSte) {
            case -1://可见
                return 0;
            case 1://不可见
                return 4;
            case 2://消失所占位置
                return View.GONE;

            default:
                return 0;
        }
    }

    /**
     * 初始化布局
     */
    private void init() {
        // Inflating with this row as root attaches the layout's children directly to the row, so
        // view is the row itself.
        View view = View.inflate(this.context, R.layout.layout_info_item, InfoItemView.this);
        mSettingsItemMsgTv = (TextView) view.findViewById(R.id.settings_item_msg);//显示item   msg
        mSettingsItemIcon = (ImageView) view.findViewById(R.id.settings_item_image);//显示item    icon
        setingNotify = (TextView) view.findViewById(R.id.seting_notify);
        mLineA = (View) view.findViewById(R.id.settings_item_line_a);//显示a点击线
        mLineB = (View) view.findViewById(R.id.settings_item_line_b);//显示b点击线
        mVipEndTimeTv = (TextView) view.findViewById(R.id.id_item_vip_end_time);
        mRightArrows = (View) view.findViewById(R.id.right_arrows);//显示右侧点击指示符

        // An empty or missing message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(mMsgStr)) {
            mSettingsItemMsgTv.setText(mMsgStr);//设置点击消息
        }
        if (this.mItemBackgroud != null) {
            mSettingsItemIcon.setBackgroundDrawable(this.mItemBackgroud);//设置icon背景drawable
        } else {
            mSettingsItemIcon.setVisibility(View.GONE);//隐藏图标并在左侧显示点击item消息
            // The message's layout params are replaced outright, which drops any rules from the
            // XML, so that without an icon the message sits at the left margin, centered
            // vertically. -1 is RelativeLayout.TRUE, and these params take effect only if the
            // message's parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.my_item_icon_margin), 0, 0, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            mSettingsItemMsgTv.setLayoutParams(layoutParams);
        }
        mLineA.setVisibility(mLineAvisiable);//a点击线是否可见
        mLineB.setVisibility(mLineBvisiable);//b点击线是否可见
        mRightArrows.setVisibility(mClickViewVisibility);//右侧点击指示符是否可见
        //设置icon宽高
        if (mIconHeight != 0 && mIconWidth != 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    mIconWidth,
                    mIconHeight);
            int dimension = (int) getResources().getDimension(R.dimen.my_item_icon_margin);
            layoutParams.setMargins(dimension, dimension, dimension, dimension);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mSettingsItemIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * 复位尾部时间
     */
    public void clearRightText() {
        // GONE frees the text's space; setRightText is the way back, since it makes the text
        // visible again with new content.
        mVipEndTimeTv.setVisibility(GONE);
        mVipEndTimeTv.setText("");
    }

    /**
     * 显示或隐藏B线
     *
     * @param visiale 是否显示
     */
    public void setBLineVisable(boolean visiale) {
        if (null == mLineB) {
            return;
        }
        // INVISIBLE rather than GONE keeps the line's space when it is hidden.
        if (visiale) {
            mLineB.setVisibility(VISIBLE);
        } else {
            mLineB.setVisibility(INVISIBLE);
        }
    }

    public void setRightText(String endTime) {
        mVipEndTimeTv.setVisibility(VISIBLE);
        mVipEndTimeTv.setText(endTime);
    }

    /**
     * Shows count as a badge only when it is positive. For example, count 3 with vip true shows 3
     * in white on the red dot shape, and with vip false in cla6ffffff on the transparent dot. Zero
     * or a negative count hides the badge with INVISIBLE, keeping its space.
     */
    public void setSetingNotify(int count, boolean vip) {
        if (null == setingNotify) {
            return;
        }
        if (count > 0) {
            setingNotify.setText(String.valueOf(count));
            setingNotify.setVisibility(VISIBLE);
            if (vip) {
                setingNotify.setTextColor(getResources().getColor(R.color.white));
                setingNotify.setBackgroundResource(R.drawable.shape_red_dot);
            } else {
                setingNotify.setTextColor(getResources().getColor(R.color.cla6ffffff));
                setingNotify.setBackgroundResource(R.drawable.shape_transparent_dot);
            }
        } else {
            setingNotify.setVisibility(INVISIBLE);
        }
    }

}
