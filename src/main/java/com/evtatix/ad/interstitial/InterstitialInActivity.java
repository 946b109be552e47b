/*
 * Full-screen screen that displays one chosen creative. InterstitialInAd.show calls actionStart,
 * which puts the slot position, the AdsSdkContent and the read list into the Intent and parks the
 * listener in a static field. onCreate plays the entry animation, and init then reads the extras
 * and loads the first image with Glide; the close button appears only after that image arrives,
 * and only when allowClose is 1. Tapping the image or the close button reports to the listener and
 * finishes the screen, while the back key is swallowed.
 */
package com.evtatix.ad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.R;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsSdkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告界面
 */
public class InterstitialInActivity extends Activity implements View.OnClickListener {

    private static final String TAG = InterstitialInActivity.class.getSimpleName();

    /**
     * Intent extra keys written by actionStart and read back in init.
     */
    private static final String PARAM_POSITION = "param_position";
    private static final String PARAM_ADS_CONTENT = "param_ads_content";
    private static final String PARAM_READ_LIST = "param_read_list";

    /**
     * Slot number from the Intent, or 0 if absent; updateAdRead uses it as the database key.
     */
    private int position;
    /**
     * Codes already shown for this slot, copied from the Intent extra; the list stays empty when
     * the extra is missing.
     */
    private List<String> mReadList = new ArrayList<>();
    private AdsSdkContent mAdsContent;
    private ImageView mInterstitialImg;
    private ImageView mCloseImg;
    private AdsDbUtils mDbUtils;

    /**
     * Does nothing, not even store the listener, unless position is positive and adsInfo is
     * non-null. Otherwise it replaces the static listener, so the latest caller's listener
     * receives events from every open instance.
     */
    public static void actionStart(Activity activity, int position, AdsSdkContent adsInfo, ArrayList<String> readlist
            , InterstitialInAd.InterstitialInAdListener interstitialInAdListener) {
        if (position > 0 && adsInfo != null) {
            Intent intent = new Intent(activity, InterstitialInActivity.class);
            intent.putExtra(PARAM_POSITION, position);
            intent.putExtra(PARAM_ADS_CONTENT, adsInfo);
            intent.putExtra(PARAM_READ_LIST, readlist);
            mInterstitialInAdListener = interstitialInAdListener;
            activity.startActivity(intent);
        }
    }

    private void init() {
        mDbUtils = new AdsDbUtils(getApplicationContext(), AdInConst.DB_AD_PATH);
        mInterstitialImg = findViewById(R.id.id_interstitial_img);
        mCloseImg = findViewById(R.id.id_iv_close);
        // Hidden until the image has loaded, so the screen cannot be closed before the creative is
        // visible.
        mCloseImg.setVisibility(View.GONE);

        position = getIntent().getIntExtra(PARAM_POSITION, 0);
        mAdsContent = (AdsSdkContent) getIntent().getSerializableExtra(PARAM_ADS_CONTENT);

        // Unchecked cast; the value is null when the extra is absent, and the check below then
        // leaves mReadList empty.
        ArrayList<String> readlist = (ArrayList<String>) getIntent().getSerializableExtra(PARAM_READ_LIST);
        if (readlist != null) {
            mReadList.addAll(readlist);
        }
        LogUtil.e(TAG, "展示In插屏广告  1");
        // Without any image URL, nothing is requested and the close button stays hidden.
        if (mAdsContent.getImgUrls() != null && mAdsContent.getImgUrls().size() > 0) {
            try {
                LogUtil.e(TAG, "展示In插屏广告  2 " + mAdsContent.getImgUrls().get(0));

                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // Binding the request to this activity lets Glide cancel it when the activity is
                // destroyed.
                Glide.with(InterstitialInActivity.this)
                        .asDrawable()
                        .load(mAdsContent.getImgUrls().get(0))
                        .apply(options)
                        .into(new CustomTarget<Drawable>() {
                            // This is the only place the close button can become visible.
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                LogUtil.e(TAG, "展示In插屏广告  3");
                                mInterstitialImg.setImageDrawable(drawable);
                                mCloseImg.setVisibility(mAdsContent.getAllowClose() == 1 ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {
                            }
                        });

            } catch (Exception e) {
                // Synchronous failures are only logged; the image stays empty and the close button
                // stays hidden.
                e.printStackTrace();
                LogUtil.e(TAG, "展示In插屏广告  4" + e.toString());
            }
        }
    }

    private void initEvent() {
        mCloseImg.setOnClickListener(this);
        mInterstitialImg.setOnClickListener(this);
    }

    /**
     * Adds the shown ad's code once and writes the whole list as JSON under this slot's position;
     * a code that is already present causes no database write.
     */
    private void updateAdRead() {
        if (!mReadList.contains(mAdsContent.getCode())) {
            mReadList.add(mAdsContent.getCode());
            mDbUtils.updateReadAds(String.valueOf(position), InvpnJsonUtils.objToJsonGeneral(mReadList));
        }
    }

    /**
     * The exit animation is set after super.finish so that it applies to this activity's closing
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);
    }

    /**
     * Close reports onInterstitialDismissed, while the image reports onInterstitialClicked with a
     * null ad object; both then finish, and every click is passed to tracking afterwards.
     */
    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.id_iv_close) {
            if (mInterstitialInAdListener != null) {
                mInterstitialInAdListener.onInterstitialDismissed();
            }
            finish();
        } else if (v.getId() == R.id.id_interstitial_img) {
            if (mAdsContent != null && mInterstitialInAdListener != null) {
                mInterstitialInAdListener.onInterstitialClicked(null, mAdsContent);
            }
            finish();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so that the bottom-in animation applies to the opening
        // transition.
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_aty_interstitial_in);
        init();
        initEvent();
    }

    /**
     * Static, so it outlives each activity instance and is shared by all of them.
     */
    private static InterstitialInAd.InterstitialInAdListener mInterstitialInAdListener;

    /**
     * Returning true consumes the back key, so back never closes this screen; other keys keep
     * their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //复写按键，监听返回键，其他键返回原来
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //执行该函数后，父类activity不再监听返回键
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
