package cc.oasis.minor1.KfjsqUI.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.DiscoveryNews;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServiceData;
import cc.oasis.minor1.commonKfjsq.net.HttpApiClient;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;

/**
 * Asks the API server for one page of news of a DiscoveryKfjsqFragment ("page", "size", "type"
 * plus the device fields of every request) and hands the result to the fragment's handler:
 * {@link #MSG_NEWS_LOADED} with the list of the page in obj, or {@link #MSG_NEWS_FAILED}; arg1 is
 * the page asked for. Built on the main thread, which marks the fragment as loading; run in the
 * background.
 */
final class NewsRequestCallback implements Runnable {
    static final int MSG_NEWS_LOADED = 1;
    static final int MSG_NEWS_FAILED = 2;

    /** The news list path on the API host; the reply is a ServiceData whose fields hold "data". */
    static final String NEWS_PATH = "v4/discovery/news.do";

    private static final String TAG = "NewsRequestCallback";

    /**
     * Reads the reply as ServiceData. Fields reaches AppFlat's icon Bitmap, which no reply carries
     * and which gson cannot map by reflection, so fields of that type are left out.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return Bitmap.class.isAssignableFrom(clazz);
        }
    }).create();

    private final DiscoveryKfjsqFragment fragment;
    private final Map<String, Object> params;
    private final Context context;

    NewsRequestCallback(DiscoveryKfjsqFragment fragment, Map<String, Object> params) {
        this.fragment = fragment;
        this.params = params;
        this.context = fragment.requireContext().getApplicationContext();
        fragment.loading = true;
    }

    @Override
    public void run() {
        Map<String, Object> body = AppDataHelper.buildRequestParams(context);
        body.putAll(params);
        String host = UserSession.getInstance().getDynamicHost(context);
        String url = host.endsWith("/") ? host + NEWS_PATH : host + "/" + NEWS_PATH;
        RepMsg reply = HttpApiClient.getInstance().postWithReport(context, url, body, "DiscoveryNews");
        List<DiscoveryNews> news = null;
        if (reply != null && reply.getState() == 200 && !TextUtils.isEmpty(reply.getBody())) {
            ServiceData data = null;
            try {
                data = GSON.fromJson(reply.getBody(), ServiceData.class);
            } catch (JsonParseException e) {
                Logger.debug(TAG, "unreadable news reply: " + e.getMessage());
            }
            if (data != null && data.getStatus() == 1 && data.getFields() != null) {
                news = data.getFields().getData();
            } else {
                Logger.debug(TAG, "news not given: " + (data == null ? "unreadable reply" : data.getMsg()));
            }
        }
        Message msg = fragment.handler.obtainMessage(news != null ? MSG_NEWS_LOADED : MSG_NEWS_FAILED);
        Object page = params.get("page");
        msg.arg1 = page instanceof Integer ? (Integer) page : 1;
        msg.obj = news;
        fragment.handler.sendMessage(msg);
    }
}
