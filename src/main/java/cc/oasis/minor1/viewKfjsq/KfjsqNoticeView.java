/*
 * A ViewFlipper that shows notice lines one at a time, each as a single-line TextView built from
 * HTML. init sets a 3000 ms flip interval, horizontal padding, and the enter and exit animations.
 * addNotice replaces the children and keeps the list. onClick maps a tapped line back to its list
 * entry through the view's tag, then calls the listener.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

/**
 * 公告view
 */
public class KfjsqNoticeView extends ViewFlipper implements View.OnClickListener {

    private String TAG = KfjsqNoticeView.class.getSimpleName();

    private Context mContext;

    private List<String> mNotices;
    private OnNoticeClickListener mOnNoticeClickListener;

    public KfjsqNoticeView(Context context) {
        super(context);
        init(context);
    }

    public KfjsqNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * dp转px
     *
     * @param dpValue dp
     * @return px
     */
    private int dp2px(float dpValue) {
        // applyDimension multiplies by the display density and the cast truncates, so 5 dp at
        // density 2.75 gives 13.75 and returns 13 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * init
     *
     * @param context context
     */
    private void init(Context context) {
        this.mContext = context;

        //滚动时间
        this.setFlipInterval(3000);

        //padding
        this.setPadding(dp2px(5), 0, dp2px(5), 0);

        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.notice_in);
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.notice_out);

        this.setInAnimation(inAnim);
        this.setOutAnimation(outAnim);
    }

    /**
     * 添加公告
     *
     * @param messages messages
     */
    public void addNotice(List<String> messages) {
        // Old lines are removed first, so each call replaces the notices rather than adding to
        // them.
        removeAllViews();
        // The list is kept by reference, so onClick reads whatever it holds when the click
        // happens; changing the list after this call can make a tag point to a different entry or
        // to none.
        this.mNotices = messages;
        for (int i = 0; i < messages.size(); i++) {
            String msg = messages.get(i);
            final TextView tv = new TextView(mContext);
            tv.setTextSize(11);
            tv.setMaxLines(1);
            tv.setGravity(Gravity.CENTER);
            // If the HTML conversion throws, the line is still added but without text.
            try {
                tv.setText(HtmlUtil.fromHtml(msg));
            } catch (Exception e) {
            }

            // onClick uses this index tag to find the message; for example, a tap on the third
            // line gives position 2.
            tv.setTag(i);
            tv.setOnClickListener(this);
            try {
                this.addView(tv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View view) {
        int position = (int) view.getTag();
        // The listener receives the raw string as passed to addNotice, not the rendered HTML text.
        String msg = mNotices.get(position);
        if (null != mOnNoticeClickListener) {
            mOnNoticeClickListener.onNotieClick(position, msg);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setOnNoticeClickListener(OnNoticeClickListener onNoticeClickListener) {
        this.mOnNoticeClickListener = onNoticeClickListener;
    }

    public interface OnNoticeClickListener {
        void onNotieClick(int position, String url);
    }
}
