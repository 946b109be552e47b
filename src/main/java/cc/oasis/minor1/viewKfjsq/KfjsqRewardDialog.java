/*
 * Shows a modal listing reward coupons, with a top image chosen by DialogType and an ad banner
 * below the list. Callers chain setType, setRewardData and setReWardDailogLisener before show(),
 * because onCreate reads the type and the coupon list to pick the image, the ad unit and the
 * heights. Heights come from the coupon count plus an extra banner allowance. setDialogHeight(int)
 * recomputes them when the banner reports its size or fails. A coupon's use button routes by
 * coupon type, and every dismissal reports onCancel to the listener.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponUsableRange;
import cc.oasis.minor1.KfjsqUI.main.CouponChecker;
import cc.oasis.minor1.KfjsqUI.mytickets.KfjsqTicketsActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.SpaceItemDecoration;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.NumberUtil;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 奖励提示
 */
public class KfjsqRewardDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = KfjsqRewardDialog.class.getSimpleName();
    /**
     * Root content view of the window, on which the enter and quit animations run. It stays null
     * when there is no window, and then neither animation plays.
     */
    private View mDialogView;
    private TextView mBottomTv;
    private RecyclerView mRecycler;
    private DialogType mType;
    /**
     * Content block and its outer wrapper. setDialogHeight sizes both, and the wrapper is always
     * 112 dp taller than the content.
     */
    private View mContentV;
    private View mWrap;
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    private RewardDialogListener mRewardDialogListener;
    /**
     * Follow-up dialog built by useExchangeCoupon and replaced on each use tap.
     */
    private KfjsqCommonDlg mDlg;
    /**
     * 优惠券列表
     */
    List<Coupon> mCouponList = new ArrayList<>();
    /**
     * Records the ids of the listed coupons through CouponChecker once the dialog is shown. It is
     * registered at the end of onCreate.
     */
    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            CouponChecker.saveCouponIds(KfjsqRewardDialog.this.getContext(), KfjsqRewardDialog.this.mCouponList);
        }
    };
    private BannerInAdView mBanner;
    /**
     * Ad unit for the banner. onCreate sets it before loading, and onAdClicked reuses it when
     * opening a clicked link.
     */
    private int mAdUnitId;

    public enum DialogType {
        TYPE_CHECK_IN,   // 签到
        TYPE_NEW_USER,   // 新用户
        TYPE_EVENT_CODE, // 活动码
        TYPE_NEW_REWARD // 新奖励
    }

    /**
     * A span longer than zero and no longer than one day gives the start date with a same-day
     * note. Anything else, including an expiry at or before the start, gives a start–expiry range.
     * For example, a 24 h span gives one date and a 25 h span gives a range.
     */
    private String calcValid(long l, long expireTime) {
        long duration = expireTime - l;
        if (duration > 0 && duration <= TimeUnit.DAYS.toMillis(1)) {
            return DateUtil.formatDateDot(l) + " 当日" + "可用";
        } else {
            return DateUtil.formatDateDot(l) + "—" + DateUtil.formatDateDot(expireTime);
        }
    }

    /**
     * onCancel comes from onDismiss on every dismissal. onUseExChage fires only after the user
     * confirms an exchange coupon that has started.
     */
    public interface RewardDialogListener {
        void onCancel();

        void onUseExChage(Coupon coupon);
    }

    /**
     * The dialog can be cancelled with back but not by an outside touch. Both animations load here
     * so they exist before onCreate and onStart use them.
     */
    public KfjsqRewardDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet) KfjsqOptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) KfjsqOptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // super.dismiss runs only after the quit animation ends, so the window stays until
                // the exit finishes. Posting moves that call to after this callback returns.
                mDialogView.post(new Runnable() {
                    public void run() {
                        KfjsqRewardDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }

    /**
     * Initial sizing adds 67 dp on top of the list-based height. The banner listener later
     * replaces that with the real picture height or with 0.
     */
    private void setDialogHeight() {
        setDialogHeight(67);
    }


    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        // The close icon plays the quit animation, which dismisses when it ends. The bottom text
        // dismisses at once, without animation.
        switch (v.getId()) {
            case R.id.id_iv_reward_close:
                if (mDialogView != null && quitAnim != null) {
                    mDialogView.startAnimation(quitAnim);
                }
                break;
            case R.id.id_tv_reward_bottom:
                Intent intent = new Intent(getContext(), KfjsqTicketsActivity.class);
                intent.putExtra("from","DISCOUNT");
                getContext().startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward);

        // Default ad unit. The type switch below may replace it, so it must be assigned before
        // setAdUnitId.
        mAdUnitId = 2300;

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        ImageView topImage = (ImageView) findViewById(R.id.id_iv_reward_top);
        mRecycler = (RecyclerView) findViewById(R.id.id_recycler_reward_coupon);
        mWrap = findViewById(R.id.id_reward_dialog_wrap);
        mContentV = findViewById(R.id.id_ll_reward_dialog_content);
        mBottomTv = (TextView) findViewById(R.id.id_tv_reward_bottom);
        mBottomTv.setOnClickListener(this);
        mBanner = (BannerInAdView) findViewById(R.id.reward_banner);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Needs the views found above and the coupons already added through setRewardData, because
        // the height depends on the list size.
        setDialogHeight();
        int resId = R.drawable.dialog_award_top_exchange;
        // mType must be set through setType before show(). TYPE_EVENT_CODE keeps the exchange
        // image, and only TYPE_NEW_USER changes the ad unit.
        switch (mType) {
            case TYPE_CHECK_IN:
                resId = R.drawable.dialog_award_top_checkin;
                break;
            case TYPE_EVENT_CODE:
                break;
            case TYPE_NEW_USER:
                mAdUnitId = 2200;
                resId = R.drawable.dialog_award_top_newuser;
                break;
            case TYPE_NEW_REWARD:
                resId = R.drawable.dialog_award_top_new_reward;
                break;
        }
        topImage.setBackground(ContextCompat.getDrawable(getContext(), resId));
        mBanner.setAdUnitId(mAdUnitId);
        mBanner.setBannerAdInListener(mBannerAdInListener);
        mBanner.loadAd();
        mRecycler.addItemDecoration(new SpaceItemDecoration(DeviceInfo.dp2px(getContext(), 2), SpaceItemDecoration.EDGE_BOTTOM));
        // Each row shows the title, the validity and a value. Type 2 shows the fee with the money
        // unit, and type 3 shows the duration with its formatted time unit. Other types, or null
        // props, leave those views as inflated.
        mRecycler.setAdapter(new CommonAdapter<Coupon>(getContext(), R.layout.item_reward_tickets, mCouponList) {
            @Override
            protected void convert(ViewHolder viewHolder, final Coupon coupon, int position) {
                viewHolder.setText(R.id.id_tv_reward_coupon_name, coupon.getTitle());
                viewHolder.setText(R.id.id_tv_reward_coupon_valid_time, calcValid(coupon.getStartTime(), coupon.getExpireTime()));
                if (coupon.getCouponType() == 2) {
                    if (coupon.getProps() != null) {
                        viewHolder.setText(R.id.id_tv_reward_coupon_value, NumberUtil.formatDouble(coupon.getProps().getFee()));
                        viewHolder.setVisible(R.id.id_tv_reward_coupon_unit, true);
                        viewHolder.setVisible(R.id.id_tv_reward_coupon_time_unit, false);
                    }
                } else if (coupon.getCouponType() == 3) {
                    if (coupon.getProps() != null) {
                        viewHolder.setVisible(R.id.id_tv_reward_coupon_unit, false);
                        viewHolder.setVisible(R.id.id_tv_reward_coupon_time_unit, true);
                        viewHolder.setText(R.id.id_tv_reward_coupon_value, String.valueOf(coupon.getProps().getDuration()));
                        viewHolder.setText(R.id.id_tv_reward_coupon_time_unit, VpnUtils.formatUnit(coupon.getProps().getUnit()));
                    }
                }

                // The coupon is captured per row, so each tap acts on that row's item.
                viewHolder.setOnClickListener(R.id.id_tv_use_coupon, new View.OnClickListener() {
                    @Override
                    @TutorDataInstrumented
                    public void onClick(View v) {
                        useCoupon(coupon);
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        });
        findViewById(R.id.id_iv_reward_close).setOnClickListener(this);
        this.setOnDismissListener(this);
        setOnShowListener(showListener);
    }

    public KfjsqRewardDialog setReWardDailogLisener(RewardDialogListener listener) {
        this.mRewardDialogListener = listener;
        return this;
    }

    /**
     * Type 2 collects the category ids from the usable ranges and either checks them or opens the
     * VIP page through a fixed in-app scheme, then dismisses. Type 3 goes to the exchange flow.
     * Any other type does nothing.
     */
    private void useCoupon(Coupon coupon) {
        if (coupon.getCouponType() == 2) {
            ArrayList<Long> categories = new ArrayList<>();
            if (coupon.getProps() != null) {
                List<CouponUsableRange> usableRange = coupon.getProps().getUsableRange();
                if (usableRange != null && usableRange.size() > 0) {
                    for (CouponUsableRange range : usableRange) {
                        if (range != null) {
                            categories.add(range.getCategoryId());
                        }
                    }
                    // Null ranges are skipped, so a range list holding only nulls falls back to
                    // the VIP page like an empty one.
                    if (categories.size() > 0) {
                        CouponChecker couponChecker = new CouponChecker();
                        couponChecker.checkCategories(categories);
                    } else {
                        SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
                    }
                } else {
                    SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
                }
            } else {
                SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
            }
            // Only the type 2 path closes this dialog. Type 3 leaves it open beneath the follow-up
            // dialog.
            dismiss();
        } else if (coupon.getCouponType() == 3) {
            useExchangeCoupon(coupon);
        }
    }

    private void useExchangeCoupon(Coupon coupon) {
        final Coupon mCoupon = coupon;
        // Uses the default locale and time zone to show the not-yet-started time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // A start time equal to now counts as started, and the user is asked to confirm using the
        // coupon now or later.
        if (mCoupon.getStartTime() <= System.currentTimeMillis()) {
            StringBuffer mContentsb = new StringBuffer();
            String mContent = mContentsb.append(KfjsqApplication.getInstance().getString(R.string.coupon_use_note_a)).append(mCoupon.getTitle()).append(KfjsqApplication.getInstance().getString(R.string.coupon_use_note_b)).toString();
            mDlg = new KfjsqCommonDlg(getContext());
            mDlg.setContentText(mContent, true)
                    .setConfirmText(getContext().getResources().getString(R.string.common_user_now))
                    .setCancelText(getContext().getResources().getString(R.string.common_later))
                    .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String content) {
                            // Confirming only forwards the coupon to the listener, and this dialog
                            // does not dismiss itself here.
                            if (mRewardDialogListener != null) {
                                mRewardDialogListener.onUseExChage(mCoupon);
                            }
                        }
                    });
            mDlg.show();
        } else {
            // Not started yet: an information dialog shows the formatted start time with a single
            // acknowledge button.
            Date date = new Date(mCoupon.getStartTime());
            StringBuffer mContentsb = new StringBuffer();
            String mContent = mContentsb.append(KfjsqApplication.getInstance().getString(R.string.coupon_err_not_start_a)).append(dateFormat.format(date)).append(KfjsqApplication.getInstance().getString(R.string.coupon_err_not_start_b)).toString();
            mDlg = new KfjsqCommonDlg(getContext());
            mDlg.setContentText(mContent, true)
                    .setConfirmText(getContext().getResources().getString(R.string.common_know));
            mDlg.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mRewardDialogListener != null) {
            mRewardDialogListener.onCancel();
        }
    }

    @Override
    protected void onStart() {
        // Plays the enter animation each time the dialog starts, and only if the content view was
        // found in onCreate.
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    /**
     * Keeps the dialog height in step with the banner: a shown banner adds its height, while an
     * error or a dismissal drops the allowance to 0.
     */
    private BannerAdInListener mBannerAdInListener = new BannerAdInListener() {

        @Override
        public void onShowBanner(BannerInAdView bannerInAdView) {

            int picHeight = bannerInAdView.getPicHeight();
            LogUtil2.log(TAG, "onShowBanner,height:" + picHeight);
            // Resizes only when the banner view already has a height. The picture height goes
            // through DeviceInfo.toDp and must come out positive to replace the allowance.
            if(bannerInAdView.getHeight() > 0) {
                int newHeight = DeviceInfo.toDp(getContext(),picHeight);
                if (newHeight > 0) {
                    LogUtil2.log(TAG, "onShowBanner,height:(db)" + newHeight);
                    setDialogHeight(newHeight);
                }
            }

        }

        @Override
        public void onError(BannerInAdView bannerInAdView, AdInError adInError) {
            // Hides the banner, then removes its allowance so the dialog shrinks to the list-based
            // height.
            mBanner.setVisibility(View.GONE);
            // 如果出错，需要调整高度，已去掉banner的高度
            setDialogHeight(0);
        }

        @Override
        public void onBannerDismissed(BannerInAdView bannerInAdView) {
            setDialogHeight(0);
        }

        @Override
        public void onLoggingImpression(BannerInAdView bannerInAdView) {
        }

        @Override
        public void onAdLoaded(BannerInAdView bannerInAdView) {
        }

        @Override
        public void onAdClicked(BannerInAdView bannerInAdView,String url) {
            // Opens the clicked URL through the app router, passing along the ad unit and the
            // banner name.
            SpeedinRouter.openLink(getContext(), url, mAdUnitId, bannerInAdView.getName());
        }


    };

    /**
     * Example: with 2 coupons and an extra 67, the list is 160 dp, the content is 305 + 67 = 372
     * dp and the wrapper is 484 dp.
     */
    private void setDialogHeight(int newHeight) {

        int showSize = mCouponList.size();
        int dialogHeight = 0;
        int recycleHeight = 0;
        if (showSize == 1) {
            recycleHeight = 80;
            dialogHeight = 239;
        } else if (mCouponList.size() == 2) {
            recycleHeight = 160;
            dialogHeight = 305;
        } else if (mCouponList.size() >= 3) {
            // Three or more coupons change the bottom button's background. The list height stays
            // 200 dp however many coupons there are.
            mBottomTv.setBackgroundResource(R.drawable.dialog_award_bottom);
            recycleHeight = 200;
            dialogHeight = 345;
        }
        int newTotalHeight = dialogHeight + newHeight;
        // An empty list with 0 extra totals 0, so the layout's own heights remain. An empty list
        // with 67 extra still applies, giving a 0 dp list.
        if (newTotalHeight > 0) {
            mRecycler.getLayoutParams().height = DeviceInfo.dp2px(getContext(), recycleHeight);
            mContentV.getLayoutParams().height = DeviceInfo.dp2px(getContext(), newTotalHeight);
            mWrap.getLayoutParams().height = DeviceInfo.dp2px(getContext(), newTotalHeight + 112);
        }
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate coupons, including duplicates. A
     * null list is ignored.
     */
    public KfjsqRewardDialog setRewardData(List<Coupon> couponList) {
        if (null != couponList) {
            this.mCouponList.addAll(couponList);
        }
        return this;
    }

    public KfjsqRewardDialog setType(DialogType type) {
        this.mType = type;
        return this;
    }

}
