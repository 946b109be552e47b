/*
 * reqAds copies the unit ids and runs request on a ThreadPool worker. request builds the URL from
 * the AdInSDK server address, and the parameters from values stored by AdInSDK.init and the user
 * in AdsCache. It fetches the reply through BllInVpn and turns each non-null ad into an
 * AdsDbEntity for the database at AdInConst.DB_AD_PATH. The int outcome is then posted to the
 * callback on the main thread. Without setServerUrl the host is "" and the URL is just
 * "/v4/ad/adDetail.do".
 */
package com.evtatix.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.BllInVpn;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.ThreadPool;
import com.evtatix.ad.common.Utils;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsServiceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests the ads of one or more units from the ad server, stores them in the local ad database
 * and reports the outcome through ReqAdsCallBack on the main thread.
 */
public class NetUtil {
    private static final String TAG = NetUtil.class.getSimpleName();

    private static final String AD_PATH = "v4/ad/adDetail.do";

    /**
     * These codes are the ones ReqAdsCallBack reads: 1 ads stored, 0x1001 no reply or an
     * exception, 0x1002 no usable ads, 0x1003 server status not 1.
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_REQUEST_FAIL = 0x1001;
    private static final int RESULT_NO_ADS = 0x1002;
    private static final int RESULT_SERVER_FAIL = 0x1003;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Convenience for one unit; it goes through the list version.
     */
    public void reqAds(Context context, int unitId, ReqAdsCallBack callBack) {
        List<Integer> unitIds = new ArrayList<>();
        unitIds.add(unitId);
        reqAds(context, unitIds, callBack);
    }

    public void reqAds(final Context context, final List<Integer> unitIds, final ReqAdsCallBack callBack) {
        // The application context keeps the caller's Activity from being held during the
        // background request.
        final Context app = context.getApplicationContext();
        // Copying means later changes to the caller's list cannot affect the request or the log
        // line.
        final List<Integer> positions = new ArrayList<>(unitIds);
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                final int result = request(app, positions);
                LogUtil.e(TAG, "reqAds " + positions + " result:" + result);
                // With a null callback the request still runs and still stores the ads.
                if (callBack != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onReqResult(result);
                        }
                    });
                }
            }
        });
    }

    private int request(Context context, List<Integer> positions) {
        String host = AdInSDK.getServerUrl();
        String url = host.endsWith("/") ? host + AD_PATH : host + "/" + AD_PATH;

        Map<String, Object> params = new HashMap<>();
        params.put("positions", positions);
        params.put("category", Utils.getStrDf(context, AdInConst.KEY_AD_CATEGORY, ""));
        params.put("deviceMark", Utils.getStrDf(context, AdInConst.KEY_AD_DEVICE_MARK, ""));
        // Until AdsCache is filled in, userId is 0 and token null.
        params.put("userId", AdsCache.getInstance().getUserId());
        params.put("token", AdsCache.getInstance().getToken());
        params.put("os", AdInConst.OS);
        params.put("sdkVersion", AdInConst.versionName);
        params.put("appVersion", Utils.getVersionName(context));

        AdsServiceData data;
        try {
            // Any exception, from the network or from parsing, counts as no reply.
            data = new BllInVpn().getServiceData(context, url, params, AdsServiceData.class);
        } catch (Exception e) {
            LogUtil.e(TAG, "reqAds exception: " + e);
            return RESULT_REQUEST_FAIL;
        }
        if (data == null) {
            return RESULT_REQUEST_FAIL;
        }
        if (data.getStatus() != 1) {
            return RESULT_SERVER_FAIL;
        }
        // Missing fields or a missing ad list count as no ads; null entries are skipped.
        List<AdsIn> ads = data.getFields() != null ? data.getFields().getAd() : null;
        List<AdsDbEntity> entities = new ArrayList<>();
        if (ads != null) {
            for (AdsIn ad : ads) {
                if (ad != null) {
                    AdsDbEntity entity = new AdsDbEntity();
                    // Rows are keyed by the position the server returns, not by the requested unit
                    // id.
                    entity.setPositon(ad.getPosition());
                    entity.setAdsContent(ad);
                    entities.add(entity);
                }
            }
        }
        // Returning here leaves the database untouched, so previously stored ads remain usable.
        if (entities.isEmpty()) {
            return RESULT_NO_ADS;
        }
        new AdsDbUtils(context, AdInConst.DB_AD_PATH).updateAds(entities);
        return RESULT_OK;
    }
}
