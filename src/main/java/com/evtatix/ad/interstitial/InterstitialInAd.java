/*
 * Loads and shows one interstitial for a single ad slot. loadAd gets slot records either from a
 * NetUtil request, answered through reqAdsCallBack, or straight from AdsDbUtils. preReadAds then
 * takes the first record, picks an unread creative by chance weight and starts glideDownImg on the
 * ThreadPool. The result comes back through mInterstitialHandler, which sets isAdLoaded and
 * notifies the listener; show launches InterstitialInActivity only after that. The handler binds
 * to the Looper of the constructing thread, and setAdListener should precede loadAd because
 * preReadAds calls the listener without a null check.
 */
package com.evtatix.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.ThreadPool;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InterstitialInAd {

    private static final String TAG = "InterstitialInAd";

    private final Context mContext;
    /**
     * Passed to InterstitialInActivity as its position, which keys the read-list update.
     */
    private final int mAdUnitId;
    private AdsSdkContent mTargetAdsInfo;
    /**
     * Holds adId when it is positive; otherwise it stays empty.
     */
    private List<Integer> positionList = new ArrayList<>();
    /**
     * Set only by the handler after a download; show does nothing while it is false.
     */
    private boolean isAdLoaded;
    private AdsDbUtils mDbUtils;
    /**
     * Record chosen by the latest preReadAds call; show copies its read list.
     */
    private AdsDbEntity mAdDbInfo;
    private InterstitialInAdListener mInterstitialInAdLister;
    private List<AdsDbEntity> adsList = new ArrayList<>();

    /**
     * Maps the request result as follows: 1 reads the slot from the database, 0x1002 reports
     * NO_FILL, 0x1001 still tries the database and reports NETWORK_ERROR only if nothing is found,
     * and any other code reports SERVER_ERROR. Nothing happens at all when no listener is set.
     */
    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
        @Override
        public void onReqResult(int code) {
            //用户异步请求广告完毕后的回调处理
            LogUtil.e(TAG, "onReqResult:" + code);

            if (mInterstitialInAdLister != null) {
                if (code == 1) {//拿到广告信息，开始下载
                    List<AdsDbEntity> temAdsList = mDbUtils.getInAds(positionList);
                    if (temAdsList != null && temAdsList.size() > 0) {
                        adsList.clear();
                        adsList.addAll(temAdsList);
                        preReadAds();
                    } else {
                        mInterstitialInAdLister.onInterstitialFailed(null, AdInError.NO_FILL);
                    }
                } else {
                    if (code == 0x1002) {
                        mInterstitialInAdLister.onInterstitialFailed(null, AdInError.NO_FILL);
                    } else if (code == 0x1001) {
                        List<AdsDbEntity> temAdsList = mDbUtils.getInAds(positionList);
                        if (temAdsList != null && temAdsList.size() > 0) {
                            adsList.clear();
                            adsList.addAll(temAdsList);
                            preReadAds();
                        } else {
                            mInterstitialInAdLister.onInterstitialFailed(null, AdInError.NETWORK_ERROR);
                        }
                    } else {
                        mInterstitialInAdLister.onInterstitialFailed(null, AdInError.SERVER_ERROR);
                    }
                }
            }
        }
    };

    /**
     * When adId is 0 or below, positionList stays empty, so loadAd(false) returns without any
     * callback and loadAd(true) requests with an empty list.
     */
    public InterstitialInAd(@NonNull Context context, @NonNull int adId) {
        this.mContext = context;
        this.mAdUnitId = adId;
        mDbUtils = new AdsDbUtils(context, AdInConst.DB_AD_PATH);

        if (adId > 0) {
            positionList.add(adId);
        }
    }

    /**
     * Only the first record is considered. Its content must have type 4; other types fail with
     * SERVER_ERROR, and an empty adsList fails with NO_FILL.
     */
    private void preReadAds() {
        LogUtil.e(TAG, "preReadAds");
        LogUtil.e(TAG, "adsList:" + adsList);
        if (adsList.size() > 0) {
            mAdDbInfo = adsList.get(0);
            AdsIn ad = mAdDbInfo.getAdsContent();
            List<String> readlist = mAdDbInfo.getReadedList();
            if (readlist == null) {
                readlist = new ArrayList<>();
            }
            LogUtil.e(TAG, "type:" + ad.getType());
            if (ad.getType() == 4) {
                //断开vpn换量，有内容

                //开始读取未展示的广告素材的选取规则
                List<AdsSdkContent> temFloatList = ad.getInfo();
                AdsSdkContent targetAdsInfo = null;
                if (temFloatList != null && temFloatList.size() > 0) {
                    //用随机数按 chance 累加选取未展示的广告
                    int totalChance = 0;
                    for (AdsSdkContent info : temFloatList) {
                        if (!readlist.contains(info.getCode())) {
                            totalChance += info.getChance();
                        }
                    }
                    // Math.random is below 1, so r ranges from 0 to totalChance minus 1.
                    int randomSuiJi = (int) (Math.random() * totalChance);

                    LogUtil.e(TAG, "断开VPN换量广告的随机数 === " + randomSuiJi);

                    int tem = 0;
                    for (int i = 0; i < temFloatList.size(); i++) {
                        if (!readlist.contains(temFloatList.get(i).getCode())) {
                            tem = tem + temFloatList.get(i).getChance();
                            if (randomSuiJi <= tem) {

                                targetAdsInfo = temFloatList.get(i);
                                break;
                            }
                        }
                    }
                }

                LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);

                // A pick without an image cannot be shown, so it fails with INTERNAL_ERROR.
                if (targetAdsInfo != null && targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
                    // Stored before the download finishes; show reads it only once isAdLoaded is
                    // true.
                    mTargetAdsInfo = targetAdsInfo;
                    LogUtil.e(TAG, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
                    glideDownImg(mContext, targetAdsInfo.getImgUrls().get(0));
                } else {
                    mInterstitialInAdLister.onInterstitialFailed(null, AdInError.INTERNAL_ERROR);
                }
            } else {
                mInterstitialInAdLister.onInterstitialFailed(null, AdInError.SERVER_ERROR);
            }
        } else {
            mInterstitialInAdLister.onInterstitialFailed(null, AdInError.NO_FILL);
        }
    }

    /**
     * true always requests from the network; false uses stored records first and requests only
     * when none exist, returning early when there is no slot.
     */
    public void loadAd(Boolean useCache) {
        if (useCache) {
            //请求新的广告数据
            LogUtil.e(TAG, "==============ad========XYZ==========请求新的广告==================");
            NetUtil netUtil = new NetUtil();
            netUtil.reqAds(mContext, positionList, reqAdsCallBack);
        } else {
            if (positionList.size() <= 0) {
                return;
            }
            // This local list shadows the field; its contents are copied into the field before
            // preReadAds reads it.
            List<AdsDbEntity> adsList = mDbUtils.getInAds(positionList);

            if (adsList.size() > 0) {
                this.adsList.clear();
                this.adsList.addAll(adsList);
                preReadAds();
            } else {
                LogUtil.e(TAG, "==============ad========XYZ==========没有旧的请求新的==================");
                NetUtil netUtil = new NetUtil();
                netUtil.reqAds(mContext, positionList, reqAdsCallBack);
            }
        }
    }

    /**
     * Silently does nothing when activity is null or no ad has loaded. The read list is copied
     * into an ArrayList because actionStart takes that Serializable type for the Intent.
     */
    public void show(Activity activity) {
        LogUtil.e(TAG, "展示In插屏广告");
        if (activity != null) {
            if (isAdLoaded) {
                List<String> readlist = mAdDbInfo.getReadedList();
                ArrayList<String> mReadList = new ArrayList<>();
                if (readlist != null) {
                    mReadList.addAll(readlist);
                }
                InterstitialInActivity.actionStart(activity, mAdUnitId, mTargetAdsInfo, mReadList, mInterstitialInAdLister);
            }
        }
    }

    /**
     * Same as loadAd(true): always a fresh network request.
     */
    public void loadAd() {
        loadAd(true);
    }

    /**
     * Blocks a pool thread on Glide's download. The finally block posts exactly one message, with
     * arg1 set to 1 for a cached file and 0 for any exception or missing file, so each call yields
     * one loaded or failed outcome.
     */
    private void glideDownImg(Context mContext, String iconUrl) {
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                File cacheFile = null;
                try {
                    // Integer.MIN_VALUE 表示按原始尺寸下载
                    cacheFile = Glide
                            .with(mContext)
                            .load(iconUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // obtainMessage reuses a pooled Message, and sending it moves the result onto
                    // the handler's thread before the listener runs.
                    Message msg = mInterstitialHandler.obtainMessage();
                    msg.what = 0x1001;
                    if (cacheFile != null) {
                        LogUtil.e(TAG, "下载成功");
                        msg.arg1 = 1;
                    } else {
                        LogUtil.e(TAG, "下载失败");
                        msg.arg1 = 0;
                    }
                    mInterstitialHandler.sendMessage(msg);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public void setAdListener(InterstitialInAdListener adListener) {
        mInterstitialInAdLister = adListener;
    }

    /**
     * No Looper is given, so the handler uses the constructing thread's Looper; only what 0x1001
     * is acted on, and every message is reported as handled.
     */
    private Handler mInterstitialHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 0x1001) {
                int msgflag = message.arg1;
                if (msgflag == 1) {
                    isAdLoaded = true;
                    if (mInterstitialInAdLister != null) {
                        mInterstitialInAdLister.onInterstitialLoaded();
                    }
                } else if (msgflag == 0) {
                    // Keeps show from launching anything until a later load succeeds.
                    isAdLoaded = false;
                    if (mInterstitialInAdLister != null) {
                        mInterstitialInAdLister.onInterstitialFailed(null, AdInError.LOAD_RESOURCE_FAIL);
                    }
                }
            }
            return true;
        }
    });

    /**
     * InterstitialInAd and InterstitialInActivity invoke onInterstitialFailed,
     * onInterstitialLoaded, onInterstitialClicked and onInterstitialDismissed from this interface;
     * Failed and Clicked always receive null as the ad object.
     */
    public interface InterstitialInAdListener {
        /**
         * 开始请求广告
         */
        void onInterstitialStartLoad(String adCode, String adUrl);

        /**
         * 单击事件回调
         */
        void onInterstitialClicked(InterstitialInAd _plInterstitialAd, AdsSdkContent adsInfo);

        /**
         * 广告被关闭，焦点退出插屏
         */
        void onInterstitialDismissed();

        /**
         * 加载失败
         */
        void onInterstitialFailed(InterstitialInAd _plInterstitialAd, AdInError adError);

        /**
         * 准备好了，可以显示广告
         */
        void onInterstitialLoaded();

        void onInterstitialOneErr(InterstitialInAd _plInterstitialAd, int code);

        /**
         * 展示
         */
        void onInterstitialShown(InterstitialInAd _plInterstitialAd);
    }


}
