/*
 * An error panel inflated from layout_server_err, showing an image, a note and a retry button.
 * setErrState picks the image and note for a network or server error and resets the button. A tap
 * on retry puts the button into a loading state and calls the RetryListener. The button stays
 * disabled until the caller calls resetBtn or setErrState, so every retry path must end in one of
 * them.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * 刷新
 */

public class KfjsqErrView extends LinearLayout implements View.OnClickListener {

    /**
     * Only these two values change the panel in setErrState; any other type leaves the image, note
     * and button as they were.
     */
    public static final int STATE_ERR_NET = 0x101;
    public static final int STATE_ERR_SERVER = 0x100;

    private Context context;

    private ImageView mErrIv;
    private TextView mErrNoteTv;
    private View mRetryBtn;
    private View mProgress;
    private TextView mErrBtnTxt;

    public KfjsqErrView(Context context) {
        this(context, null);
    }

    public KfjsqErrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KfjsqErrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        View mView = inflate(context, R.layout.layout_server_err, this);
        mErrIv = mView.findViewById(R.id.id_err_layout_img);
        mErrNoteTv = mView.findViewById(R.id.id_err_layout_note);
        mRetryBtn = mView.findViewById(R.id.id_btn_err_retry);
        // Looked up on this rather than on mView, which is the same view, since inflate returns
        // the root it attaches to.
        mProgress = findViewById(R.id.id_load_progress_bar);
        mErrBtnTxt = findViewById(R.id.id_tv_err_txt);
        mRetryBtn.setOnClickListener(this);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_btn_err_retry:
                // Disabled first so a second tap cannot start another retry while the listener's
                // work runs. The pressed background, spinner and empty label show the loading
                // state.
                mRetryBtn.setClickable(false);
                mRetryBtn.setBackgroundResource(R.drawable.shape_btn_common_a_press);
                mProgress.setVisibility(VISIBLE);
                mErrBtnTxt.setText("");
                if (null != mListener) {
                    mListener.onRetry();
                }
                break;

        }
        // Runs for every click, after the retry handling.
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 重置button状态
     */
    public void resetBtn() {
        // Undoes every change made by a retry tap: clickable again, spinner gone, retry label back
        // and normal background.
        mRetryBtn.setClickable(true);
        mProgress.setVisibility(GONE);
        mErrBtnTxt.setText(R.string.common_retry);
        mRetryBtn.setBackgroundResource(R.drawable.shape_btn_common_a);
    }

    /**
     * 设置错误提示类型
     *
     * @param type 错误类型
     */
    public void setErrState(int type) {
        if (type == STATE_ERR_NET) {
            mErrIv.setImageResource(R.drawable.pic_net_err);
            mErrNoteTv.setText(context.getString(R.string.common_net_err_note));
            resetBtn();
        } else if (type == STATE_ERR_SERVER) {
            mErrIv.setImageResource(R.drawable.pic_server_err);
            mErrNoteTv.setText(context.getString(R.string.common_bad_server));
            resetBtn();
        }
    }


    private RetryListener mListener;

    public void setRetryListener(RetryListener listener) {
        mListener = listener;
    }

    public interface RetryListener {
        void onRetry();
    }
}
