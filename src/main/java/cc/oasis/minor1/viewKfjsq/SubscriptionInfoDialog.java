/*
 * A modal dialog that lays out one SubscriptionInfo as product name, next price, expiry date and
 * payment platform, with an entry to manage the subscription. onCreate fills the views from info
 * and hides the product and price rows, with their divider lines, when those values are empty.
 * Both buttons play quitAnim, whose end dismisses the dialog, but only the manage button also
 * calls Callback.open.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class SubscriptionInfoDialog extends Dialog implements View.OnClickListener{

    /**
     * This is read only in onCreate, which calls its getters directly, so it must be non-null by
     * the time the dialog is first shown.
     */
    private final SubscriptionInfo info;

    public interface Callback {
        void open();
    }

    private Callback callback;
    private View mDialogView;
    /**
     * The field is public and empty until onCreate runs; afterwards it holds the label shown for
     * the payment platform.
     */
    public String platform = "";

    private final AnimationSet enterAnim;
    private final AnimationSet quitAnim;

    public SubscriptionInfoDialog(Context context, SubscriptionInfo info){
        super(context, R.style.alert_dialog);
        this.info = info;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet)KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet)KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted to the content view so it runs after the animation callback
                // has returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionInfoDialog.super.dismiss();
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription_info);
        if(getWindow() != null){
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        TextView product_tv = (TextView)findViewById(R.id.id_product);
        String product = info.getProductName();
        // An empty or null product name hides both the product row and its divider line id_line_1,
        // so no blank row or stray line remains.
        if(TextUtils.isEmpty(product)){
            findViewById(R.id.id_line_1).setVisibility(View.GONE);
            findViewById(R.id.id_product_layout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.id_line_1).setVisibility(View.VISIBLE);
            findViewById(R.id.id_product_layout).setVisibility(View.VISIBLE);
            product_tv.setText(product);
        }
        TextView price_tv = (TextView)findViewById(R.id.id_next_price);
        String next_price = info.getPrice();
        // The next price follows the same rule, using divider id_line_2.
        if(TextUtils.isEmpty(next_price)){
            findViewById(R.id.id_line_2).setVisibility(View.GONE);
            findViewById(R.id.id_next_price_layout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.id_line_2).setVisibility(View.VISIBLE);
            findViewById(R.id.id_next_price_layout).setVisibility(View.VISIBLE);
            price_tv.setText(next_price);
        }
        // The expiry value from info is formatted by DateUtil.formatDateDash, and this row is
        // always shown.
        String expireTime = DateUtil.formatDateDash(info.getExpireTime());
        ((TextView)findViewById(R.id.id_expire_time)).setText(expireTime);
        TextView payType_tv = (TextView)findViewById(R.id.id_platform);
        // Known platform codes map to localized labels, with APP_STORE_IAP and MAC_IAP sharing
        // one; any other code is shown as it is, and a null code leaves the text empty because
        // TextView treats null as empty.
        if("ALI_SUBSCRIPTION".equals(info.getPlatform())){
            this.platform = getContext().getString(R.string.my_vip_subscription_platform_ali);
        }else if("APP_STORE_IAP".equals(info.getPlatform()) || "MAC_IAP".equals(info.getPlatform())){
            this.platform = getContext().getString(R.string.my_vip_subscription_platform_iap);
        }else if("WEIXIN_SUBSCRIPTION".equals(info.getPlatform())){
            this.platform = getContext().getString(R.string.my_vip_subscription_platform_wx);
        }else if("DANGBEI_SUBSCRIPTION".equals(info.getPlatform())){
            this.platform = getContext().getString(R.string.my_vip_subscription_platform_db);
        }else if("GOOGLE_SUBSCRIPTION".equals(info.getPlatform())){
            this.platform = getContext().getString(R.string.my_vip_subscription_platform_google);
        }else {
            this.platform = info.getPlatform();
        }
        payType_tv.setText(platform);
        findViewById(R.id.id_subscription_manager_enter).setOnClickListener(this);
        findViewById(R.id.id_close_dialog_net_safe).setOnClickListener(this);

    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if(v.getId() == R.id.id_subscription_manager_enter){
            // The exit animation starts first and then open is called, so the caller acts while
            // the dialog is still animating out.
            if(mDialogView != null && quitAnim != null){
                mDialogView.startAnimation(quitAnim);
            }
            if(callback != null){
                callback.open();
            }
        }else if(v.getId() == R.id.id_close_dialog_net_safe){
            // Closing only animates out; no callback is notified.
            if(mDialogView != null && quitAnim != null){
                mDialogView.startAnimation(quitAnim);
            }
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onStart()
    {
        // This runs on every show, so a dialog shown again replays the entry animation.
        if(mDialogView != null && enterAnim != null){
            mDialogView.startAnimation(enterAnim);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
