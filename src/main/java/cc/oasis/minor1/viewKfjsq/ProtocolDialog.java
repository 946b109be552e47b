/*
 * Shows an agreement prompt whose title text has two colored, tappable ranges; the dialog animates
 * in on start and animates out on any button tap. The constructor loads the modal_in and modal_out
 * animations from the application context and makes the end of modal_out dismiss the dialog.
 * onCreate inflates the layout, stores the content root as the animation target, wires the agree,
 * disagree and close buttons to onClick, and builds the styled title. Each button reports its
 * choice to the optional Callback and then starts the exit animation.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class ProtocolDialog extends Dialog implements View.OnClickListener {
    private final AnimationSet enterAnim;
    private final AnimationSet quitAnim;
    private View mDialogView;
    /**
     * Kept for the TextClick spans built in onCreate.
     */
    private Activity activity;

    public ProtocolDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        this.activity = activity;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        enterAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(activity.getApplicationContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(activity.getApplicationContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting lets the animation callback return before the window is removed.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        ProtocolDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void close();

        void isAgree(boolean isAgree);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // The Callback runs first. The exit animation below starts for every tap that reaches this
        // method, so all three buttons close the dialog.
        if (v.getId() == R.id.id_close_dialog) {

            if (callback != null) {
                callback.close();
            }
        } else if (v.getId() == R.id.id_i_agree) {

            if (callback != null) {
                callback.isAgree(true);
            }
        } else if (v.getId() == R.id.id_i_agree_no) {

            if (callback != null) {
                callback.isAgree(false);
            }
        }
        if (mDialogView != null && quitAnim != null) {
            mDialogView.startAnimation(quitAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protocol);
        // 初始化数据
        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        findViewById(R.id.id_i_agree).setOnClickListener(this);
        findViewById(R.id.id_i_agree_no).setOnClickListener(this);
        findViewById(R.id.id_close_dialog).setOnClickListener(this);

        TextView textView = findViewById(R.id.id_protocol_title);
        //设置要显示的文字和高亮部分
        String text1 = getContext().getString(R.string.check_protocol);
        // These are the default end-exclusive ranges into the localized check_protocol string. The
        // language checks below swap in other ranges, and the 請 branch sets the same values as the
        // defaults.
        int start1 = 6;
        int end1 = 12;
        int start2 = 13;
        int end2 = 19;
        // Each range must fit inside the loaded string, because setSpan throws
        // IndexOutOfBoundsException when an end goes past the string's length. For example, the
        // English ranges need a string of at least 57 characters.
        if (text1.contains("Please")) {
            start1 = 16;
            end1 = 30;
            start2 = 39;
            end2 = 57;
        } else if (text1.contains("請")) {
            start1 = 6;
            end1 = 12;
            start2 = 13;
            end2 = 19;
        }

        //使用SpannableStringBuilder设置文本，同一个TextView设置多种颜色
        SpannableStringBuilder builder = new SpannableStringBuilder(text1);
        // The color spans and click spans share each range, so the same characters are both
        // highlighted and tappable.
        ForegroundColorSpan span1 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.cl00be99));
        builder.setSpan(span1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.cl00be99));
        builder.setSpan(span2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //实例化可点击的Span类，设置点击样式和点击响应事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Each range gets its own TextClick, and the two are told apart by the int passed along
        // with the activity.
        ClickableSpan blueSpan1 = new TextClick(activity, 123);

        builder.setSpan(blueSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan redSpan2 = new TextClick(activity, 456);
        builder.setSpan(redSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);

    }

    @Override
    protected void onStart() {
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

}
