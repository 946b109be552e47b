/*
 * Single-choice row for one product property. setData writes the property name from the first
 * entry and adds a styled radio button for each value, tagged with that value's ID. The first
 * check change sets a flag that enables getCheckedContent and getCheckedPropertyId. It also calls
 * the listener on every change.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;

import java.util.List;

/**
 * 单选  属性值 列表
 */
public class KfjsqSingleSelectProperty extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = KfjsqSingleSelectProperty.class.getSimpleName();
    private TextView mCategoryNameTv;         //属性名称
    private RadioGroup mRadioGroup;           //属性值列表
    private OnSingleChecked mCheckedListener; //选中监听器
    /**
     * Set true on the first check change and never reset here; until then both getters return
     * their empty defaults.
     */
    private boolean isSelect;                 //是否有选中
    private Context mContext;
    private View mBottomLine;

    public KfjsqSingleSelectProperty(Context context) {
        this(context, null);
    }

    public KfjsqSingleSelectProperty(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KfjsqSingleSelectProperty(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    private void init() {
        View view = inflate(mContext, R.layout.layout_single_select_property, this);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.id_property_radio_group);
        mCategoryNameTv = (TextView) view.findViewById(R.id.id_tv_sigle_select_name);
        mBottomLine = view.findViewById(R.id.id_single_bottom_line);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    //已经有选择
    private boolean isChecked() {
        return isSelect;
    }

    /**
     * 获取radio的内容
     */
    public String getCheckedContent() {

        // Returns "" until a button has been checked, or when the checked ID matches no child.
        String content = "";
        if (isSelect && mRadioGroup != null) {
            int radioButtonId = mRadioGroup.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) mRadioGroup.findViewById(radioButtonId);
            if (rb != null) {
                content = rb.getText()
                            .toString();

            }
        }
        return content;
    }

    /**
     * Returns 0 until a button has been checked. The cast assumes every child button was created
     * as PropertyKfjsqRadio by setData.
     */
    public long getCheckedPropertyId() {
        long longId = 0;
        if (isSelect && mRadioGroup != null) {
            int radioButtonId = mRadioGroup.getCheckedRadioButtonId();
            PropertyKfjsqRadio rb = (PropertyKfjsqRadio) mRadioGroup.findViewById(radioButtonId);
            if (rb != null) {
                longId = rb.getPropertyId();
            }
        }

        return longId;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        isSelect = true;
        if (mCheckedListener != null) {
            mCheckedListener.onChecked();
        }
    }

    /**
     * 设置选择变化监听器
     */
    public void setCheckedListener(OnSingleChecked checkedListener) {
        mCheckedListener = checkedListener;
    }


    /**
     * Buttons are appended to the group without clearing earlier ones. A null or empty list
     * changes nothing, and the bottom line is hidden only when isLast is true.
     */
    public void setData(List<Property> properties, boolean isLast) {
        Logger.log(TAG, "properties:" + properties);
        if ((properties != null) && (properties.size() > 0)) {

            // The row's title comes from the first property alone; the list is expected to share
            // one property name.
            mCategoryNameTv.setText(properties.get(0)
                                              .getPropertyName()); //属性名称
            for (int i = 0; i < properties.size(); i++) {
                Property property = properties.get(i);

                PropertyKfjsqRadio radio = new PropertyKfjsqRadio(mContext);
                radio.setPropertyId(property.getId());
                radio.setText(property.getShowValue());

                radio.setBackgroundResource(R.drawable.selector_redio_button_category_bg);
                // A transparent button drawable hides the radio circle, so the background selector
                // alone shows the checked state.
                radio.setButtonDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
                radio.setTextSize(13);
                radio.setTextColor(ContextCompat.getColorStateList(mContext, R.color
                        .selector_redio_button_category_text));

                radio.setPadding(DeviceInfo.dp2px(mContext, 20), DeviceInfo.dp2px(mContext, 2),
                        DeviceInfo.dp2px(mContext, 20), DeviceInfo.dp2px(mContext, 2));

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams
                        .WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DeviceInfo.dp2px(mContext, 7), DeviceInfo.dp2px(mContext, 4),
                        DeviceInfo.dp2px(mContext, 7), DeviceInfo.dp2px(mContext, 4));

                radio.setLayoutParams(params);

                // A BadTokenException is printed and the loop continues, so that value simply gets
                // no button.
                try {
                    mRadioGroup.addView(radio);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
            if (isLast) {
                mBottomLine.setVisibility(GONE);
            }

        }
    }

    public interface OnSingleChecked {
        void onChecked();
    }
}
