/*
 * Floating image ad for one unit id. It gets ad rows from the database or the network, picks one
 * entry by weighted chance among those not yet closed, and downloads that entry's first image with
 * Glide. It then sizes, positions and shows itself. Call setAdUnitId, and optionally setAlign,
 * setBottomMarginParentTop and the listener, before load, because those fields are read during
 * loading and layout. AdsCache decides whether stored rows can be used without a request. Closing
 * the ad records its code in the row's read list, and later picks skip that entry.
 */
package com.evtatix.ad.suspend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.R;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;

import java.util.ArrayList;
import java.util.List;

public class SuspendAdsView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = SuspendAdsView.class.getSimpleName();
    private final Context mContext;
    private RelativeLayout mAdsWrap;
    private ImageView mAdsImg;
    private ImageView mCloseImg;
    /**
     * First row of adsList. Its read list drives the pick and is updated when the ad is closed.
     */
    private AdsDbEntity mAdDbInfo;
    /**
     * Stays 0 until setAdUnitId is called.
     */
    private int mUnitId;

    private boolean isAdLoaded;
    private AdsDbUtils mDbUtils;

    private SuspendAdInListener mSuspendAdInListener;

    private List<AdsDbEntity> adsList = new ArrayList<>();

    private AlignDir mAlign;

    /**
     * Content of mAdDbInfo. Its width and height settings size the wrapper.
     */
    private AdsIn mAdIn;
    /**
     * Entry chosen by preReadAds; it is set only when the pick has at least one image URL.
     */
    private AdsSdkContent mTargetAdsInfo;


    /**
     * Offset in dp from the parent's top to the ad's bottom edge; 0 or less leaves the margins as
     * laid out.
     */
    private int mMarginTop;

    public enum AlignDir {
        Left, Right
    }

    public SuspendAdsView(@NonNull Context context) {
        this(context, null);
    }

    public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
        // Inflates into this view, so the finds below depend on the layout defining these ids.
        View view = inflate(mContext, R.layout.ad_layout_suspend, this);

        mAdsWrap = (RelativeLayout) view.findViewById(R.id.id_rl_suspend);
        mAdsImg = (ImageView) view.findViewById(R.id.id_suspend_img);
        mCloseImg = (ImageView) view.findViewById(R.id.id_suspend_close);
        mAdsImg.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
    }

    public void load() {
        // When AdsCache marks the unit updated, stored rows are used without a request; an empty
        // read then ends here with no listener callback. Otherwise the request continues in
        // reqAdsCallBack.
        if (AdsCache.getInstance().isUpdateAd(mUnitId)) {

            List<AdsDbEntity> dbAdss = mDbUtils.getInAds(mUnitId);
            if (dbAdss.size() > 0) {
                adsList.clear();
                adsList.addAll(dbAdss);
                preReadAds();
            }
        } else {
            new NetUtil().reqAds(mContext, mUnitId, reqAdsCallBack);
        }
    }

    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
        @Override
        public void onReqResult(int result) {
            // Result 1 marks the unit updated in AdsCache and appends rows to adsList without
            // clearing it, so preReadAds uses whatever row is first. Result 4097 replaces adsList
            // with stored rows. No result code calls onError, so the listener only hears of
            // failure from the image download.
            LogUtil.e(TAG, "onReqResult:" + result);
            SuspendAdInListener listener = mSuspendAdInListener;
            if (result == 1) {
                List<AdsDbEntity> dbAdss = mDbUtils.getInAds(mUnitId);
                if (dbAdss != null && dbAdss.size() > 0) {
                    AdsCache.getInstance().addUpdateAds(mUnitId);
                    adsList.addAll(dbAdss);
                    preReadAds();
                }
            } else if (result == 4097) {
                LogUtil.e(TAG, "本次请求广告失败，使用缓存的广告 " + mUnitId);
                List<AdsDbEntity> dbAdss = mDbUtils.getInAds(mUnitId);
                if (dbAdss.size() > 0) {
                    adsList.clear();
                    adsList.addAll(dbAdss);
                    preReadAds();
                }
            }
        }
    };

    private void preReadAds() {
        String logFlag = TAG;
        LogUtil.e(logFlag, "preReadAds");
        LogUtil.e(logFlag, "adsList:" + adsList);
        if (adsList.size() > 0) {
            // Only the first row is used. Its read list excludes entries both when chance is
            // totalled and when an entry is picked.
            mAdDbInfo = adsList.get(0);
            mAdIn = mAdDbInfo.getAdsContent();
            List<String> adsIds = mAdDbInfo.getReadedList();
            if (adsIds == null) {
                adsIds = new ArrayList<>();
            }
            AdsSdkContent targetAdsInfo = null;


            //多个广告的逻辑
            LogUtil.e(logFlag, "type:" + mAdIn.getType());
            List<AdsSdkContent> infos = mAdIn.getInfo();
            if (infos != null && infos.size() > 0) {
                // randomNum is drawn below the unread entries' total chance. Unread entries add
                // their chance to a running sum, and the first entry whose sum reaches randomNum is
                // picked. Example: unread chances 30 and 70 give the first entry 0..30 and the
                // second 31..99. Nothing is picked only when every entry is read.
                int totalChance = 0;
                for (AdsSdkContent info : infos) {
                    if (!adsIds.contains(info.getCode())) {
                        totalChance += info.getChance();
                    }
                }
                // Math.random() is below 1, so randomNum runs from 0 to totalChance-1. If every
                // unread chance is 0, both values are 0 and the first unread entry is picked
                // because 0 <= 0.
                int randomNum = (int) (Math.random() * totalChance);//多个广告根据几率展示
                LogUtil.e(logFlag, "断开VPN换量广告的随机数 === " + randomNum);
                int chance = 0;
                for (int i = 0; i < infos.size(); i++) {
                    if (!adsIds.contains(infos.get(i).getCode())) {
                        chance += infos.get(i).getChance();
                        if (randomNum <= chance) {
                            targetAdsInfo = infos.get(i);
                            break;
                        }
                    }
                }
            }


            LogUtil.e(logFlag, "targetAdsInfo:" + targetAdsInfo);
            // An entry with no image URLs counts as nothing to show: no image load and no
            // callback.
            if (targetAdsInfo != null && targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
                mTargetAdsInfo = targetAdsInfo;
                LogUtil.e(logFlag, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
                setAdPic(mContext, targetAdsInfo.getImgUrls().get(0));
            }
        }
    }


    private void setAdEdge(Drawable bitmap) {
        // Sizes the wrapper from the ad's configured dp height and width, and takes a missing side
        // from the drawable's aspect ratio. Example: if the height converts to 200px, the width is
        // unset, and the image is 80x40, the width becomes 80*200/40 = 400px. With neither side
        // set, the drawable's intrinsic pixel size is used.
        int bitmapHeight = bitmap.getIntrinsicHeight();//获取到图片源文件的高
        int bitmapWidth = bitmap.getIntrinsicWidth();//获取到图片源文件的宽
        /*
        判断后台配置的宽|高是否大于0，如果是直接取后台配置的宽或者高，
        只配置了一边时另一边按图片比例缩放。
        */
        int height = DeviceInfoUtils.dip2px(mContext, mAdIn.getHeight());
        int width = DeviceInfoUtils.dip2px(mContext, mAdIn.getWidth());
        if (height > 0 && width > 0) {
            mAdsWrap.getLayoutParams().height = height;
            mAdsWrap.getLayoutParams().width = width;
        } else if (height > 0 && width <= 0) {
            mAdsWrap.getLayoutParams().height = height;
            mAdsWrap.getLayoutParams().width = (int) ((bitmapWidth * height) / (double) bitmapHeight);
        } else if (height <= 0 && width > 0) {
            mAdsWrap.getLayoutParams().height = (int) ((bitmapHeight * width) / (double) bitmapWidth);
            mAdsWrap.getLayoutParams().width = width;
        } else {
            mAdsWrap.getLayoutParams().height = bitmapHeight;
            mAdsWrap.getLayoutParams().width = bitmapWidth;
        }

        LogUtil.e(TAG, "height:" + mAdsWrap.getLayoutParams().height + "," + "width:" + mAdsWrap.getLayoutParams().width);

        if (mMarginTop > 0) {
            // Subtracting the ad's own height makes mMarginTop mark where the ad's bottom edge
            // sits. Example: a 300px offset and a 200px height give a 100px top margin, and an ad
            // taller than the offset gets a negative margin.
            int marginTop = DeviceInfoUtils.dip2px(mContext, mMarginTop) - mAdsWrap.getLayoutParams().height;
            ((MarginLayoutParams) mAdsWrap.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            LogUtil.e(TAG, "marginTop:" + marginTop);
        }

        // Both casts require the wrapper's layout params to be FrameLayout.LayoutParams, which
        // also carry margins.
        if (mAlign != null) {
            ((LayoutParams) mAdsWrap.getLayoutParams()).gravity = mAlign == AlignDir.Left ? Gravity.START : Gravity.END;
        }
    }

    // 设置广告展示的图片
    private void setAdPic(final Context ctx, final String picName) {
        // Loads into a callback target rather than straight into mAdsImg, so the drawable's size
        // can set the wrapper's dimensions before the image is shown. onAdLoaded fires before the
        // view becomes visible, and a failed download reports NETWORK_ERROR.
        if (ctx == null) {
            return;
        }
        // An exception thrown while starting the request, for instance from Glide.with, is only
        // logged; the listener gets no callback.
        try {
            Glide.with(ctx)
                    .asDrawable()
                    .load(picName)
                    .into(
                            new SimpleTarget<Drawable>() {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    isAdLoaded = false;
                                    if (mSuspendAdInListener != null)
                                        mSuspendAdInListener.onError(SuspendAdsView.this, AdInError.NETWORK_ERROR);
                                }

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    LogUtil.e(TAG, "加载图片成功");
                                    isAdLoaded = true;
                                    if (mSuspendAdInListener != null)
                                        mSuspendAdInListener.onAdLoaded(SuspendAdsView.this);
                                    if (mTargetAdsInfo != null && mTargetAdsInfo.getImgUrls() != null && mTargetAdsInfo.getImgUrls().size() > 0) {
                                        LogUtil.e(TAG, "url:" + mTargetAdsInfo.getImgUrls().get(0));
                                        setVisibility(View.VISIBLE);
                                        mAdsWrap.setVisibility(View.VISIBLE);
                                        // A value of 1 shows the close button; any other value
                                        // leaves its visibility as the layout set it.
                                        if (mTargetAdsInfo.getAllowClose() == 1) {
                                            mCloseImg.setVisibility(View.VISIBLE);
                                        }
                                        setAdEdge(resource);
                                        mAdsImg.setBackground(resource);
                                    }
                                }
                            });
        } catch (Exception e) {
            LogUtil.e(TAG, "加载图片失败");
        }
    }

    // 显示广告
    private void showAds() {
        LogUtil.e(TAG, "url:" + mTargetAdsInfo.getImgUrls().get(0));

        setVisibility(View.VISIBLE);
        mAdsWrap.setVisibility(View.VISIBLE);

        if (mTargetAdsInfo.getAllowClose() == 1) {
            mCloseImg.setVisibility(View.VISIBLE);
        }

        try {
            Glide.with(mContext).load(mTargetAdsInfo.getImgUrls().get(0)).into(mAdsImg);
        } catch (Exception ignored) {
        }
    }

    // 记录已读的广告
    private void updateAdRead() {
        // Adds the shown entry's code to the row's read list once and stores the list as JSON
        // under the unit id, so preReadAds skips that entry next time. When the row had no list, a
        // new list holding only this code is written.
        if (mAdDbInfo != null) {
            List<String> readed = mAdDbInfo.getReadedList();
            boolean exist = false;
            if (readed == null) {
                readed = new ArrayList<>();
            } else {
                if (readed.contains(mTargetAdsInfo.getCode())) {
                    exist = true;
                }
            }
            if (!exist) {
                readed.add(mTargetAdsInfo.getCode());
                mDbUtils.updateReadAds(String.valueOf(mUnitId),
                        InvpnJsonUtils.objToJsonGeneral(readed));
            }

        }

    }

    public void destroy() {

    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // Closing hides the whole view and marks the entry read; tapping the image only reports
        // the click. Either way the click is then passed to the tracking helper.
        if (v.getId() == R.id.id_suspend_close) {
            setVisibility(View.GONE);
            updateAdRead();
        } else if (v.getId() == R.id.id_suspend_img) {
            if (mTargetAdsInfo != null && mSuspendAdInListener != null) {
                mSuspendAdInListener.onAdClicked(this, mTargetAdsInfo);
            }
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setSuspendAdInListener(SuspendAdInListener listener) {
        mSuspendAdInListener = listener;
    }

    /**
     * Reports the AdsCache flag for the unit, not whether an image has loaded.
     */
    public boolean isAdCacheed() {
        return AdsCache.getInstance().isUpdateAd(mUnitId);
    }

    public void setAlign(AlignDir align) {
        mAlign = align;
    }

    public void setAdUnitId(int id) {
        mUnitId = id;
    }

    public void setBottomMarginParentTop(int margin) {
        mMarginTop = margin;
    }
}
