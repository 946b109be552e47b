/*
 * Runs the first account-unregister screen, where the user must tick an agreement before going on.
 * The agreed flag is shared by the click handler and the inner span class, and both flip it and
 * the checkbox image the same way. With agreed set, the unregister button opens
 * AccountUnregisterAgreeActivity with request code 123; without it, the protocol row shakes. When
 * that screen returns RESULT_OK for code 123, this one passes RESULT_OK up and finishes, so the
 * chain of screens closes together.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class AccountUnregisterActivity extends KfjsqBaseActivity implements View.OnClickListener {

    private ImageView checkImage;
    private LinearLayout protocolLayout;

    /**
     * Gates the unregister button; it starts false on every new instance, since nothing here saves
     * or restores it.
     */
    private boolean agreed = false;


    /**
     * Shakes the view twice: the first animation slides it left by 10dp and back (100ms each way,
     * one reversed repeat), and its end listener starts a second that slides right and back, about
     * 400ms in all. A null target is ignored.
     */
    private void shakeView(final View target) {
        if (target != null) {
            // Converts 10dp to pixels for the screen density, e.g. 20px at density 2.
            int distance = DeviceInfo.dp2px(getApplicationContext(), 10f);
            final TranslateAnimation animation1 = new TranslateAnimation(0, -distance, 0, 0);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    final TranslateAnimation animation2 = new TranslateAnimation(0, distance, 0, 0);
                    animation2.setDuration(100);
                    animation2.setRepeatCount(1);
                    animation2.setRepeatMode(Animation.REVERSE);
                    target.startAnimation(animation2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            animation1.setDuration(100);
            animation1.setRepeatCount(1);
            animation1.setRepeatMode(Animation.REVERSE);
            target.startAnimation(animation1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 123 is the one used when opening the agreement step; RESULT_OK from it means
        // unregistering finished there, so this screen reports RESULT_OK to its own caller and
        // closes. Other codes or results leave it open.
        if (resultCode == RESULT_OK && requestCode == 123) {
            setResult(RESULT_OK);
            AccountUnregisterActivity.this.finish();
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_unregister_button:
                if (!agreed) {
                    LogUtil2.debug(className, "展示动画");
                    shakeView(protocolLayout);
                } else {
                    // 转到注销协议一页
                    Intent intent = new Intent(getApplicationContext(), AccountUnregisterAgreeActivity.class);
                    startActivityIfNeeded(intent, 123);
                }
                break;
            // Checkbox tap; UnregisterClickSpan with code 123 does the same toggle, so change both
            // together.
            case R.id.id_unregister_check:
                if (agreed) {
                    agreed = false;
                    checkImage.setImageResource(R.drawable.unregister_page_check);
                } else {
                    agreed = true;
                    checkImage.setImageResource(R.drawable.unregister_page_checked);
                }
                break;
            case R.id.id_unregister_protocol:
                Intent intent = new Intent(this, KfjsqWebViewActivity.class);
                intent.putExtra("web_title", getString(R.string.unregister_5));
                intent.putExtra("web_url", "file:///android_asset/unregister_protocol.html");
                startActivity(intent);
                break;
            default:
                break;
        }
        // Reports each click to the tracking helper after handling, including ids that fall to
        // default.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_unregiste);

        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.unregister_title);

        LinearLayout backBtn = findViewById(R.id.actionbar_back_btn);
        backBtn.setOnClickListener(this);

        findViewById(R.id.id_unregister_button).setOnClickListener(this);
        checkImage = findViewById(R.id.id_unregister_check);
        checkImage.setOnClickListener(this);
        protocolLayout = findViewById(R.id.id_unregister_protocol_layout);

        TextView protocolTextView = findViewById(R.id.id_unregister_protocol);
        String unregister_4 = getString(R.string.unregister_4);
        SpannableStringBuilder uBuilder = new SpannableStringBuilder(unregister_4);
        // Character ranges for the two spans: by default the first covers 0 to 7 and the second 7
        // to 17 of the resource text.
        int start1 = 0;
        int end1 = 7;
        int start2 = 7;
        int end2 = 17;
        // When the text contains "Cancellation" the ranges widen: end1 = 28, start2 = 29, end2 =
        // 29 + 38 = 67, leaving character 28 outside both spans. setSpan throws if a range passes
        // the end of the text, so the resource must be at least end2 characters long.
        if (unregister_4.contains("Cancellation")) {
            end1 = 28;
            start2 = end1 + 1;
            end2 = start2 + 38;
        } else {
            unregister_4.contains("註銷");
        }
        uBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00be99)), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it neither
        // span would respond.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Span code 123 toggles the agreement like the checkbox, and 456 opens the protocol page;
        // only the second range is colored.
        uBuilder.setSpan(new UnregisterClickSpan(123), start1, end1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        uBuilder.setSpan(new UnregisterClickSpan(456), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        protocolTextView.setText(uBuilder);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inner (non-static) so its onClick can read and change the activity's agreed flag and
     * checkbox image.
     */
    private class UnregisterClickSpan extends ClickableSpan {

        private int actionCode;

        public UnregisterClickSpan(int action) {
            this.actionCode = action;
        }

        @Override
        @TutorDataInstrumented
        public void onClick(View widget) {
            if (actionCode == 123) {
                if (agreed) {
                    agreed = false;
                    checkImage.setImageResource(R.drawable.unregister_page_check);
                } else {
                    agreed = true;
                    checkImage.setImageResource(R.drawable.unregister_page_checked);
                }
            } else if (actionCode == 456) {
                Intent intent = new Intent(AccountUnregisterActivity.this, KfjsqWebViewActivity.class);
                intent.putExtra("web_title", getString(R.string.unregister_5));
                intent.putExtra("web_url", "file:///android_asset/unregister_protocol.html");
                startActivity(intent);
            }

            TutorDataAutoTrackHelper.trackViewOnClick(widget);
        }

        /**
         * The empty override skips ClickableSpan's default link color and underline, so the ranges
         * keep the look set by the ForegroundColorSpan or plain text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

}
