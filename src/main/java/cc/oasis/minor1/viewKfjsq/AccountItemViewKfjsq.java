/*
 * A compound account-row view that inflates a fixed layout into itself and fills its logo,
 * category, nickname, arrow and bottom line from XML attributes while it is being built. At
 * runtime, callers change the nickname, the right-side texts and the bind button through setters.
 * Taps on the whole row and on the bind button go to one AcItemClickListener and are also reported
 * to the TutorData click tracker. The view also stores a Bound object and a separate bound flag,
 * which callers set and read back on their own.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class AccountItemViewKfjsq extends LinearLayout implements View.OnClickListener {

    private final String TAG = AccountItemViewKfjsq.class.getSimpleName();
    private Context context;
    //logo
    private ImageView mAccontLogo;
    //分类
    private TextView mCategoryTv;
    //昵称
    private TextView mNickNameTv;
    //是否绑定
    private TextView mBingAccTv;
    //右侧信息
    private TextView mRightInfoATv;

    private ImageView mArrowsIv;

    private TextView mVipEndTimeTv;

    private View mRightArrows;

    private View mBottomLineV;

    /**
     * Set only by setBoundInfo and never derived from mBoundinfo, so the two can disagree unless
     * the caller updates both.
     */
    private boolean isBound;
    private boolean mHasArrow;
    private boolean mHasBottomLine;
    private String mCategoryStr;
    private String mNickName;
    private int mClickViewVisibility = View.INVISIBLE;
    /**
     * Held for callers through getBound/setBound; nothing in this view reads it.
     */
    private Bound mBoundinfo;

    public Bound getBound() {
        return mBoundinfo;
    }

    public boolean isBound() {
        return isBound;
    }

    public void setBound(Bound mBoundinfo){
        this.mBoundinfo = mBoundinfo;
    }

    /**
     * Receives the item view itself on a tap, not the child that was tapped.
     */
    public interface AcItemClickListener{
        void onClickAcItem(View v);
    }

    private AcItemClickListener mItemListener;

    public void setItemClickListener(AcItemClickListener listener){
        this.mItemListener = listener;
    }

    public AccountItemViewKfjsq(Context context) {
        this(context, null);
    }

    public AccountItemViewKfjsq(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes into fields first and only then calls init, because init relies
     * on mCategoryStr, mNickName, mHasArrow and mHasBottomLine already being filled.
     */
    public AccountItemViewKfjsq(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Drawable logo = null;
        Theme theme = context.getTheme();
        TypedArray typeArray = theme.obtainStyledAttributes(attrs, R.styleable.AccountItemViewKfjsq, defStyleAttr, 0);
        int resourceID = typeArray.getIndexCount();
        // Loops only over the attributes actually present in the XML, so any attribute that is
        // missing keeps its field default (false or null).
        for (int i = 0; i < resourceID; i++) {
            int index = typeArray.getIndex(i);
            // 按属性在 styleable 中的下标读取
            switch (index) {
                // The case values are positions in the AccountItemViewKfjsq styleable array, so
                // reordering the attributes there changes which field each one fills.
                case 0:
                    mHasBottomLine = typeArray.getBoolean(index, false);
                    LogUtil2.log(TAG, "bottom line:" + mHasBottomLine);
                    break;
                case 1:
                    mCategoryStr = typeArray.getString(index);
                    break;
                case 2:
                    mHasArrow = typeArray.getBoolean(index, false);
                    break;
                case 3:
                    logo = typeArray.getDrawable(index);
                    break;
                case 4:
                    mNickName = typeArray.getString(index);
                    break;
            }
        }
        // Recycled only after every value has been copied out, because the TypedArray must not be
        // read once it is recycled.
        typeArray.recycle();
        init(logo);
    }

    /**
     * Maps 0 to VISIBLE, 1 to INVISIBLE and 2 to GONE; any other value falls back to VISIBLE.
     */
    private int getSystemVisiable(int visibility) {
        int vb = View.VISIBLE;
        switch (visibility) {
            case 0:
                vb = View.VISIBLE;
                break;
            case 1:
                vb = View.INVISIBLE;
                break;
            case 2:
                vb = View.GONE;
                break;
        }
        return vb;
    }

    private void init(Drawable drawable) {
        // Passing this as the root attaches the layout's views as children of this LinearLayout,
        // so vRoot is this view.
        View vRoot = View.inflate(context, R.layout.layout_account_item, this);
        mAccontLogo = vRoot.findViewById(R.id.ac_item_logo);
        mCategoryTv = vRoot.findViewById(R.id.ac_tv_category);
        mNickNameTv = vRoot.findViewById(R.id.ac_tv_nick_name);
        mRightInfoATv = vRoot.findViewById(R.id.ac_tv_right_info_a);
        mVipEndTimeTv = vRoot.findViewById(R.id.id_item_vip_end_time);
        mArrowsIv = vRoot.findViewById(R.id.ac_iv_right_arrows);
        mBingAccTv = vRoot.findViewById(R.id.ac_tv_binding_account);
        mBottomLineV = vRoot.findViewById(R.id.ac_bottom_line);
        setOnClickListener(this);
        mBingAccTv.setOnClickListener(this);
        // A null logo or empty text leaves whatever the layout XML already shows.
        if(drawable != null) {
            mAccontLogo.setBackgroundDrawable(drawable);
        }
        if(!TextUtils.isEmpty(mCategoryStr)){
            mCategoryTv.setText(mCategoryStr);
        }
        if(!TextUtils.isEmpty(mNickName)){
            mNickNameTv.setText(mNickName);
        }
        if(mHasArrow){
            mArrowsIv.setVisibility(VISIBLE);
        }else{
            mArrowsIv.setVisibility(GONE);
        }
        if(mHasBottomLine){
            mBottomLineV.setVisibility(VISIBLE);
        }else{
            mBottomLineV.setVisibility(GONE);
        }

    }

    public void clearRightText(){
        mVipEndTimeTv.setVisibility(GONE);
        mVipEndTimeTv.setText("");
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // Both the row and the bind button share this handler, so the listener always gets this
        // item and cannot tell which one was tapped, while the tracker receives the actual tapped
        // view.
        if(mItemListener != null){
            mItemListener.onClickAcItem(this);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 根据绑定状态切换按钮样式和文字
     */
    public void setBoundInfo(boolean isBound) {
        this.isBound = isBound;
        // The bind button is made visible on every call, so it stays hidden until the first call.
        mBingAccTv.setVisibility(VISIBLE);
        if (isBound) {
            mBingAccTv.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_round_corner_bind_pressed));
            mBingAccTv.setText(getContext().getString(R.string.ac_unbind));
        } else {
            mBingAccTv.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_bind_round_corner));
            mBingAccTv.setText(getContext().getString(R.string.ac_bind));
        }
    }
    public void setNickName(String nickName){
        // A null or empty name both clears and hides the nickname, so the row collapses that space
        // instead of showing a blank label.
        if(!TextUtils.isEmpty(nickName)){
            mNickNameTv.setVisibility(VISIBLE);
            mNickNameTv.setText(nickName);
        }else{
            mNickNameTv.setText("");
            mNickNameTv.setVisibility(GONE);
        }
    }

    public void setRightInfo(String title){
        // Unlike setNickName, an empty title leaves the previous text and visibility untouched.
        if(!TextUtils.isEmpty(title)){
            if(mRightInfoATv != null) {
                mRightInfoATv.setVisibility(VISIBLE);
                mRightInfoATv.setText(title);
            }
        }
    }
    /**
     * Shows the end-time label even when text is empty; clearRightText is the way to hide it.
     */
    public void setRightText(String text){
        mVipEndTimeTv.setVisibility(VISIBLE);
        mVipEndTimeTv.setText(text);
    }

}
