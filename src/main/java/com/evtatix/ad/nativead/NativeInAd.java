/*
 * Loads native ad rows for a list of unit ids and hands them to a NativeInAdListener as AdsIn
 * content. loadAd either asks NetUtil for fresh ads at once, or first tries rows already stored
 * through AdsDbUtils and falls back to a request when none match. A finished request arrives in
 * reqAdsCallBack, which rereads the database rather than using a response body, so adsList is only
 * ever filled from stored rows. Set the unit ids and the listener before loadAd, because both are
 * read when results arrive.
 */
package com.evtatix.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.interstitial.InterstitialInAd;

import java.util.ArrayList;
import java.util.List;

public class NativeInAd {
    private static final String TAG = NativeInAd.class.getSimpleName();
    private final Context mContext;

    /**
     * Set to true once adsList is filled from the database; while false, getCacheAds returns an
     * empty list even if adsList holds rows.
     */
    private boolean isAdLoaded;

    private AdsDbUtils mDbUtils;
    private NativeInAdListener mNativeInAdListener;
    private InterstitialInAd.InterstitialInAdListener mInterstitialInAdLister;

    /**
     * Unit ids used for every database read and network request. The constructors and
     * setUnitIdList only replace it with a non-empty list, so an empty argument leaves the current
     * ids in place.
     */
    private List<Integer> mUnitIdList = new ArrayList<>();
    /**
     * Most recent non-empty set of rows read for mUnitIdList; each successful read replaces it
     * whole.
     */
    private List<AdsDbEntity> adsList = new ArrayList<>();

    public NativeInAd(@NonNull Context context) {
        mContext = context;
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
    }

    public NativeInAd(@NonNull Context context, @NonNull List<Integer> unitIds) {
        mContext = context;
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
        if (unitIds.size() > 0) {
            mUnitIdList.addAll(unitIds);
        }
    }

    /**
     * Unwraps each non-null row to its AdsIn content and reports the list. With no listener set,
     * nothing is converted or reported.
     */
    private void onLoadAds(List<AdsDbEntity> dbAds) {
        if (mNativeInAdListener != null) {
            List<AdsIn> ads = new ArrayList<>();
            for (AdsDbEntity entity : dbAds) {
                if (entity != null) {
                    ads.add(entity.getAdsContent());
                }
            }
            mNativeInAdListener.onNativeLoaded(ads);
        }
    }

    public void setUnitIdList(List<Integer> unitIds) {
        if (unitIds != null && unitIds.size() > 0) {
            mUnitIdList.clear();
            mUnitIdList.addAll(unitIds);
        }
    }

    /**
     * 获取本地缓存的广告数据
     */
    public List<AdsIn> getCacheAds() {
        // Needs both a non-empty adsList and the loaded flag; otherwise a fresh empty list is
        // returned, so callers never get null.
        if (adsList.size() > 0
                && isAdLoaded()) {
            List<AdsIn> ads = new ArrayList<>();
            for (AdsDbEntity adsDbInfo : adsList) {
                if (adsDbInfo != null) {
                    ads.add(adsDbInfo.getAdsContent());
                }
            }
            return ads;
        }
        return new ArrayList<>();
    }

    /**
     * Queries the database directly instead of adsList, so it can be true before any load. With no
     * unit ids it returns false without a query.
     */
    public boolean isCaheAds() {
        if (mUnitIdList.size() <= 0) {
            return false;
        }
        List<AdsDbEntity> dbAdss = mDbUtils.getInAds(mUnitIdList);
        return dbAdss.size() > 0;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        loadAd(true);
    }

    /**
     * @param request 是否直接请求
     */
    public void loadAd(Boolean request) {
        // true skips stored rows and always requests; false uses stored rows when any exist.
        if (request) {
            new NetUtil().reqAds(mContext, mUnitIdList, reqAdsCallBack);
        } else {
            // With no unit ids the stored-row path returns without any callback, while the request
            // path passes the empty list to NetUtil.
            if (mUnitIdList.size() <= 0) {
                return;
            }
            List<AdsDbEntity> dbAdss = mDbUtils.getInAds(mUnitIdList);
            if (dbAdss.size() > 0) {
                adsList.clear();
                adsList.addAll(dbAdss);
                isAdLoaded = true;
                onLoadAds(adsList);
            } else {
                LogUtil.e(TAG, "==============ad========XYZ==========没有旧的请求新的 3==================");
                new NetUtil().reqAds(mContext, mUnitIdList, reqAdsCallBack);
            }
        }
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    /**
     * 设置广告接口监听
     */
    public void setAdListener(NativeInAdListener nativeInAdListener) {
        this.mNativeInAdListener = nativeInAdListener;
    }

    /**
     * 请求广告接口回调
     */
    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
        @Override
        public void onReqResult(int result) {
            LogUtil.e(TAG, "onReqResult:" + result);
            if (result == 1) {
                List<AdsDbEntity> dbAdss = mDbUtils.getInAds(mUnitIdList);
                if (dbAdss != null && dbAdss.size() > 0) {
                    adsList.clear();
                    adsList.addAll(dbAdss);
                    // The listener runs before isAdLoaded is set here, so on a first load a call
                    // to getCacheAds inside onNativeLoaded still returns an empty list.
                    onLoadAds(dbAdss);
                    isAdLoaded = true;
                    return;
                }
            } else if (result == 4097) {
                List<AdsDbEntity> dbAdss = mDbUtils.getInAds(mUnitIdList);
                if (dbAdss != null && dbAdss.size() > 0) {
                    adsList.clear();
                    adsList.addAll(dbAdss);
                    onLoadAds(dbAdss);
                    isAdLoaded = true;
                    return;
                }
            }
            if (mNativeInAdListener != null) {
                mNativeInAdListener.onNativeFailed(null, AdInError.NETWORK_ERROR);
            }
        }
    };
    /**
     * Acts only on messages whose what is 4097: arg1 1 sets the loaded flag and reports success to
     * the interstitial listener, arg1 0 clears it and reports failure, and any other arg1 is
     * ignored.
     */
    private Handler mInterstitialHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4097) {
                int result = msg.arg1;
                if (result == 1) {
                    isAdLoaded = true;
                    if (mInterstitialInAdLister != null)
                        mInterstitialInAdLister.onInterstitialLoaded();
                } else if (result == 0) {
                    isAdLoaded = false;
                    if (mInterstitialInAdLister != null)
                        mInterstitialInAdLister.onInterstitialFailed(null, null);
                }
            }
            return true;
        }
    });
}
