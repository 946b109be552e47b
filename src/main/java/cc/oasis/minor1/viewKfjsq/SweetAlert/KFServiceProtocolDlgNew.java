/*
 * Shows a modal consent notice with two highlighted passages that open agreement pages, plus
 * cancel and confirm buttons that call listeners supplied by the caller. The constructor loads the
 * in and out animations. onCreate chooses the header and button labels from the app locale and
 * draws the notice through iniWebView. iniWebView also handles clicks on the highlighted passages
 * by launching AgreementActivity with a title and an asset URL. A press on either button plays the
 * out animation, whose end callback does the real dismiss, and the back and home keys are
 * swallowed, so a button press is how the dialog closes.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqUI.AgreementActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.Locale;

public class KFServiceProtocolDlgNew extends Dialog implements View.OnClickListener {
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private onSureClickListener mSureListener;
    private onCancelClickListener mCancelListener;

    /**
     * A TextView that shows the spannable notice; only iniWebView's render branch fills it and
     * makes it visible.
     */
    private TextView webView;

    /**
     * Hidden whenever the notice is rendered; clicking it renders the notice again.
     */
    private ImageView backButton;

    /**
     * The hard-coded span offsets in iniWebView's Chinese branches index into this string, so
     * editing it shifts which characters become coloured and clickable.
     */
    private String content_cn = "感谢您对快帆的支持！\n我们依据新的监管要求更新了快帆的\"隐私政策\"，特向您说明如下\n1.为了向您提供网络加速的基本功能，需要您授权我们使用设备的虚拟网络功能，您在使用我们提供的网络通道时，我们不会收集及储存任何您的私人信息；\n2.基于您的授权我们可能会获取您的地理位置等信息，您有权利拒绝或取消授权；\n3.未经您的同意，我们不会从第三方处获取、共享或者提供您的信息；\n您可阅读《隐私政策》和《用户协议》了解详细信息。如您同意，请点击“同意”接受我们的服务。";

    /**
     * The default offsets in iniWebView index into this string, so changing its length or wording
     * moves the clickable ranges.
     */
    private String content_en = "Thanks for your support to KuaiFan!\nWe have updated Privacy Policy in accordance with new regulatory requirements. We would like to explain to you:\n1. We need some of your information in order to provide you with basic network acceleration functions;\n2. We may obtain your location and other information after your authorization and you have the right to refuse or cancel it;\n3. Without your consent, we will not obtain, share, or provide your information from or to any third parties.\nYou can read the \"Privacy Policy\" and \"Terms of Service\" for details. If you agree, please tap \"Agree\".";

    public KFServiceProtocolDlgNew(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // Touches outside are ignored; the back key is also consumed in onKeyDown even though the
        // dialog is marked cancelable.
        setCanceledOnTouchOutside(false);
        // Both results are cast to AnimationSet, so the modal_in and modal_out resources must be
        // animation sets or the cast throws ClassCastException.
        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dialog.dismiss runs on a later message-loop pass, after this animation callback
                // has returned, so the view is not torn down while the animation is still
                // reporting its end.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        KFServiceProtocolDlgNew.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onStart() {
        // mDialogView is assigned in onCreate, which Dialog runs before onStart, so it is set by
        // the time the in animation starts.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Both setters return this, so they can be chained before show().
     */
    public KFServiceProtocolDlgNew setCancelClickListener(onCancelClickListener listener) {
        this.mCancelListener = listener;
        return this;
    }

    public KFServiceProtocolDlgNew setSureClickListener(onSureClickListener listener) {
        this.mSureListener = listener;
        return this;
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // The matching listener runs first and the out animation starts afterwards; a view with
        // any other id skips both listeners but still animates the dialog away.
        switch (v.getId()) {
            case R.id.id_common_dlg_cancel:
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;
            case R.id.id_common_dlg_confirm:
                if (mSureListener != null) {
                    mSureListener.onSure();
                }
                break;
        }

        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_kf_service_protocol_new);
        // android.R.id.content is the frame that holds the inflated layout; the view lookups, the
        // post in the dismiss path and both animations all use it.
        mDialogView = this.findViewById(android.R.id.content);

        // The app-wide locale field must be non-null here, or getLanguage throws.
        Locale appLanguage = KfjsqApplication.appLocale;
        TextView headerStr = mDialogView.findViewById(R.id.id_common_dlg_title);
        TextView noStr = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        TextView yesStr = mDialogView.findViewById(R.id.id_common_dlg_confirm);

        // Label choice: zh with country CN gives the 温馨提示 header, TW or HK gives 小貼士, and any
        // other zh country, such as zh_SG, falls back to English. Locales that are not zh get
        // Chinese labels only when they equal LanguageUtil.TAIWAN_LOCALE.
        if (appLanguage.getLanguage().equals("zh")) {
            // 中文
            if (appLanguage.getCountry().equalsIgnoreCase("cn")) {
                headerStr.setText("温馨提示");
                noStr.setText("不同意");
                yesStr.setText("同意");
            } else if (appLanguage.getCountry().equalsIgnoreCase("tw") || appLanguage.getCountry()
                    .equalsIgnoreCase("hk")) {
                headerStr.setText("小貼士");
                noStr.setText("不同意");
                yesStr.setText("同意");
            } else {
                headerStr.setText("Tips");
                noStr.setText("Disagree");
                yesStr.setText("Agree");
            }
        } else {
            //台湾
            if (appLanguage.equals(LanguageUtil.TAIWAN_LOCALE)) {
                headerStr.setText("小貼士");
                noStr.setText("不同意");
                yesStr.setText("同意");
            } else {
                //默认
                headerStr.setText("Tips");
                noStr.setText("Disagree");
                yesStr.setText("Agree");
            }
        }

        backButton=mDialogView.findViewById(R.id.id_back_btn);
        webView=mDialogView.findViewById(R.id.id_web_view_html_new);
        // content_cn contains neither tag string, so iniWebView takes its render branch; the
        // notice language is then picked from the locale, not from this argument.
        iniWebView(getContext(), content_cn);
        // Returns from any previous state to the rendered notice, which hides this button again.
        backButton.setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                iniWebView(getContext(), content_cn);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        noStr.setOnClickListener(this);
        yesStr.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back and home presses are consumed, so the dialog stays until a button is pressed; all
        // other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from onClick for the confirm button, just before the out animation starts.
     */
    public interface onSureClickListener {
        void onSure();
    }


    /**
     * Called from onClick for the cancel button, just before the out animation starts.
     */
    public interface onCancelClickListener {
        void onCancel();
    }

    /**
     * A clickable span that carries a tag: 123 opens the privacy policy and 456 opens the terms,
     * by passing the tag to iniWebView as a string.
     */
    private class TextClick extends ClickableSpan {

        private int content;

        public TextClick(int id) {
            this.content = id;
        }

        @TutorDataInstrumented
        @Override
        public void onClick(View widget) {

            // A span with any other tag opens nothing but is still tracked.
            if (content == 123) {
                iniWebView(getContext(), "123");
            } else if (content == 456) {
                iniWebView(getContext(), "456");
            }
            TutorDataAutoTrackHelper.trackViewOnClick(widget);
        }

        /**
         * Left empty so the span keeps the text's own paint; the separate ForegroundColorSpan
         * supplies the colour and no underline is drawn.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Dispatches on substrings. A string containing 123 opens the privacy policy, otherwise one
     * containing 456 opens the terms, and anything else renders the notice. The check order
     * matters: a string that contains both tags takes the privacy branch.
     */
    private void iniWebView(Context context, String s) {

        if (s.contains("123")) {
            Locale appLanguage = KfjsqApplication.appLocale;
            LogUtil2.log("协议弹窗", "2 系统的语言是 " + appLanguage);
            String titleStr = "Privacy Policy";
            // zh with country CN, TW or HK, or a locale equal to TAIWAN_LOCALE, gets the Chinese
            // title; every other locale, such as zh_SG or en_US, keeps the English default.
            if (appLanguage.getLanguage().equals("zh")) {
                // 中文
                if (appLanguage.getCountry().equalsIgnoreCase("cn") || appLanguage.getCountry()
                        .equalsIgnoreCase("tw") || appLanguage.getCountry()
                        .equalsIgnoreCase("hk")) {
                    titleStr = "隐私政策";
                }
            } else {
                //台湾
                if (appLanguage.equals(LanguageUtil.TAIWAN_LOCALE)) {
                    titleStr = "隐私政策";
                }
            }

            // AgreementActivity receives the page through the web_title and web_url extras; the
            // URL points to an HTML file bundled in the app's assets.
            Intent intent = new Intent(context, AgreementActivity.class);
            intent.putExtra("web_title", titleStr);
            intent.putExtra("web_url", "file:///android_asset/privacy_policy.html");
            context.startActivity(intent);
        } else if (s.contains("456")) {

            Locale appLanguage = KfjsqApplication.appLocale;
            String titleStrs = "Terms of Service";
            // Same locale rule as the privacy branch, here for the terms title.
            if (appLanguage.getLanguage().equals("zh")) {
                // 中文
                if (appLanguage.getCountry().equalsIgnoreCase("cn") || appLanguage.getCountry()
                        .equalsIgnoreCase("tw") || appLanguage.getCountry()
                        .equalsIgnoreCase("hk")) {
                    titleStrs = "服务协议";
                }
            } else {
                //台湾
                if (appLanguage.equals(LanguageUtil.TAIWAN_LOCALE)) {
                    titleStrs = "服务协议";
                }
            }

            Intent intent = new Intent(context, AgreementActivity.class);
            intent.putExtra("web_title", titleStrs);
            intent.putExtra("web_url", "file:///android_asset/service_agreement.html");
            context.startActivity(intent);

        } else {
            // Render branch: the text view is shown and the back button hidden, whatever the
            // previous state was.
            backButton.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            SpannableStringBuilder borad = null;
            Locale appLanguage = KfjsqApplication.appLocale;
            LogUtil2.log("协议弹窗", "2 系统的语言是 " + appLanguage);
            // The defaults are offsets into content_en, and the Chinese branches overwrite all
            // four with offsets into content_cn. Each pair is start-inclusive and end-exclusive,
            // and it must lie within the chosen text or setSpan throws.
            int privacy_Policy_start = 503;
            int privacy_Policy_end = 519;
            int service_agreement_start = 524;
            int service_agreement_end = 542;
            // The text follows the same locale rule as the titles: zh_CN, zh_TW, zh_HK or
            // TAIWAN_LOCALE render content_cn with the Chinese offsets, while zh_SG or en_US
            // render content_en with the defaults.
            if (appLanguage.getLanguage().equals("zh")) {
                // 中文
                if (appLanguage.getCountry().equalsIgnoreCase("cn")) {
                    privacy_Policy_start = 188;
                    privacy_Policy_end = 194;
                    service_agreement_start = 195;
                    service_agreement_end = 201;
                    borad = new SpannableStringBuilder(content_cn);
                } else if (appLanguage.getCountry().equalsIgnoreCase("tw") || appLanguage.getCountry().equalsIgnoreCase("hk")){
                    privacy_Policy_start = 188;
                    privacy_Policy_end = 194;
                    service_agreement_start = 195;
                    service_agreement_end = 201;
                    borad = new SpannableStringBuilder(content_cn);
                }else {
                    borad = new SpannableStringBuilder(content_en);
                }
            }else {//特殊处理台湾的地区 使用简体的content 英文为默认
                if(appLanguage.equals(LanguageUtil.TAIWAN_LOCALE)){
                    privacy_Policy_start = 188;
                    privacy_Policy_end = 194;
                    service_agreement_start = 195;
                    service_agreement_end = 201;
                    borad = new SpannableStringBuilder(content_cn);
                }else {
                    borad = new SpannableStringBuilder(content_en);
                }
            }
            //@有字体颜色
            borad.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cl00be99)), privacy_Policy_start, privacy_Policy_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            borad.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cl00be99)), service_agreement_start, service_agreement_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //把当前的Textview对象设置文本则将支持点击事件。
            webView.setMovementMethod(LinkMovementMethod.getInstance());
            // Each clickable span covers the same range as its colour span. Taps reach the spans
            // only because LinkMovementMethod was set on the view just above.
            borad.setSpan(new TextClick(123), privacy_Policy_start, privacy_Policy_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            borad.setSpan(new TextClick(456), service_agreement_start, service_agreement_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Setting the text last hands the finished builder, with all four spans, to the view.
            webView.setText(borad);

        }

    }


}
