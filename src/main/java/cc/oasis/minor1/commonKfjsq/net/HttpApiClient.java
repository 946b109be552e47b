/*
 * Sends JSON POST and plain GET requests through one shared OkHttp client and wraps each outcome
 * in a RepMsg holding a state and a body. The constructor builds that client with these settings:
 * a trust manager that checks the leaf certificate's dates and then defers to the platform's
 * default trust store, a hostname check, no automatic redirects, and one timeout. post encodes the
 * parameter map through VpnUtils and decodes a 200 reply the same way. postWithRetry and
 * postWithReport call post first and, on a non-200 state, resend once to a URL whose host
 * resolveIpUrl has replaced with an IP. postWithReport also times the first attempt and reports it
 * to AnalyticsTracker.
 */
package cc.oasis.minor1.commonKfjsq.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import com.google.gson.reflect.TypeToken;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Every request method goes through the client field, so the settings made in the constructor
 * apply to all calls made on an instance.
 */
public class HttpApiClient {
    /**
     * Sent as User-Agent on every GET; post appends " SPEEDIN" to it.
     */
    private final String userAgent = "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; T-01D Build/F0001) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    /**
     * Assigned in the constructor, which throws on any failure before that point, so a constructed
     * instance starts with a non-null client.
     */
    public OkHttpClient client = null;
    private MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    private static final String TAG = "b";

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each building a client. It relies on
     * instance being volatile.
     */
    public static HttpApiClient getInstance() {
        if (instance == null) {
            synchronized (HttpApiClient.class) {
                if (instance == null) {
                    instance = new HttpApiClient();
                }
            }
        }
        return instance;
    }

    public static volatile HttpApiClient instance = null;

    /**
     * Used by getInstance, so the shared client always gets a 15-second timeout; the public
     * constructor gives independent clients their own timeout.
     */
    private HttpApiClient() {
        this(15);
    }

    public HttpApiClient(int timeOut) {
        X509TrustManager xtm = new X509TrustManager() {
            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // A null or empty chain or auth type throws IllegalArgumentException here, outside
                // the try, so it reaches the caller as is rather than as a CertificateException.
                if (chain == null || chain.length == 0) {
                    throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                }
                if ((authType == null) || (authType.length() == 0)) {
                    throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                }
                // First the leaf's validity dates, then the whole chain against the platform
                // store. Any exception from either step, including failure to load the default
                // trust manager, becomes one CertificateException.
                try {
                    chain[0].checkValidity();
                    defaultTrustManager().checkServerTrusted(chain, authType);
                } catch (Exception e) {
                    throw new CertificateException("Certificate\u00a0not\u00a0valid\u00a0or\u00a0trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return (new X509Certificate[0]);
            }
        };
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("SSL");
            // xtm is the only trust manager installed, so every server certificate goes through
            // checkServerTrusted above.
            sslcontext.init(null, new TrustManager[]{xtm}, new SecureRandom());

            SSLSocketFactory socketFactory = sslcontext.getSocketFactory();


            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(socketFactory, xtm);
            // Host names are verified; a raw IP address (the retry of resolveIpUrl) has no name to verify
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                @SuppressLint("BadHostnameVerifier")
                public boolean verify(String hostname, SSLSession session) {
                    return Util.verifyAsIpAddress(hostname) || OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            // Redirects are off, so get can follow a 301 itself and post sees a redirect as a
            // plain non-200 state. timeOut, in seconds, applies to connect, write and read
            // separately.
            client = builder.retryOnConnectionFailure(true).followSslRedirects(false).followRedirects(false)
                    .connectTimeout(timeOut, TimeUnit.SECONDS)
                    .writeTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(timeOut, TimeUnit.SECONDS).
                            addNetworkInterceptor(new NetInterceptor())
                    .build();

        } catch (Exception e) {
            // Any setup failure surfaces as a RuntimeException from the constructor, and so from
            // getInstance.
            throw new RuntimeException(e);
        }

    }


    /**
     * The state is the HTTP code, 0 for a rejected URL, or 4097 on an exception. The body is set
     * only for a 200 or an exception.
     */
    public RepMsg get(String url) {
        RepMsg repMsg = new RepMsg();
        Response response = null;
        try {
            LogUtil2.debug(TAG, "get url = " + url);
            // startsWith("http") also admits "https"; a null URL or any other scheme returns state
            // 0 without a request.
            if (url == null || !url.startsWith("http")) {
                repMsg.setState(0);
                return repMsg;
            }
            Request.Builder requestSourceBuilder = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("version", "1.0")
                    .addHeader("Connection", "close");
            Request request = requestSourceBuilder.build();
            response = client.newCall(request).execute();
            if (response != null) {
                int reqCode = response.code();
                repMsg.setState(reqCode);
                LogUtil2.debug(TAG, "http resp code = " + reqCode);
                if (reqCode == 200) {
                    // The whole reply is read into a string here, before the finally closes the
                    // response.
                    String httpResp = response.body().string();
                    repMsg.setBody(httpResp);
                } else if (reqCode == 301) {
                    // Redirects are followed manually via the Location header
                    Headers newUrlHeaders = response.headers();
                    Set<String> str = newUrlHeaders.names();
                    for (String key : str) {
                        if (key.equalsIgnoreCase("Location")) {
                            String newUrl = newUrlHeaders.get(key);
                            return get(newUrl);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 4097 lies outside the HTTP code range, so callers can tell a thrown exception apart
            // from any server reply.
            repMsg.setState(4097);
            if (!TextUtils.isEmpty(e.getMessage())) {
                LogUtil2.debug(TAG, "sendDataGetC err:" + e.getMessage());
                repMsg.setBody(e.getMessage());
            } else {
                repMsg.setBody("未知异常");
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return repMsg;

    }

    /**
     * Returns the decoded body of the first attempt that gets a 200. It returns null when both
     * attempts fail or when resolveIpUrl finds no IP URL.
     */
    public String postWithRetry(Context context, String url, Map<String, Object> params) {

        RepMsg firstReqResult = post(url, params, 1);
        if (firstReqResult.getState() == 200) {
            return firstReqResult.getBody();
        }
        String headerUrl = resolveIpUrl(context, url);
        if (headerUrl != null) {
            LogUtil2.debug(TAG, "接口执行失败，换IP试试 1");
            firstReqResult = post(headerUrl, params, 1);
            if (firstReqResult.getState() == 200) {
                return firstReqResult.getBody();
            }
        }
        return null;
    }

    /**
     * encrypt goes unchanged to both encodeBody and decodeBody, so the request and the reply use
     * the same mode. A null URL, or one without the "http" prefix, sends nothing and returns a
     * RepMsg with its default state.
     */
    public RepMsg post(String url, Map<String, Object> params, int encrypt) {
        RepMsg repMsg = new RepMsg();
        try {
            if (url != null && url.startsWith("http")) {
                Request request = null;
                Request.Builder requestSourceBuilder = new Request.Builder().
                        removeHeader("User-Agent").
                        addHeader("User-Agent", userAgent + " SPEEDIN")
                        .addHeader("Connection", "close")
                        .url(url);
                // With null params no body is attached, and the builder's default method, GET, is
                // used.
                if (params != null) {
                    String json = JsonUtil.toJson(params);
                    LogUtil2.debug(TAG, "url = " + url);
                    // needZip repeats this test for the reply, so both directions agree. It
                    // matches anywhere in the URL, for example "?gzip=1" in the query.
                    boolean useGzp = url.contains("?gzip");

                    String body = VpnUtils.encodeBody(json, useGzp, encrypt);
                    RequestBody requestBody = RequestBody.create(mediaType, body);
                    requestSourceBuilder = requestSourceBuilder.post(requestBody);
                }
                request = requestSourceBuilder.build();
                Response response = client.newCall(request).execute();
                if (response != null) {
                    int statusCode = response.code();
                    repMsg.setState(statusCode);
                    if (statusCode == 200) {
                        LogUtil2.debug(TAG, "fzl statusCode: " + statusCode + "  " + url);
                        String body = response.body().string();
                        response.close();
                        boolean needZip = url.contains("?gzip");
                        String parse = VpnUtils.decodeBody(body, needZip, encrypt);
                        LogUtil2.debug(TAG, "url:" + url);
                        repMsg.setBody(parse);
                    } else {
                        LogUtil2.debug(TAG, "fzl statusCode=" + statusCode + "  " + response.toString());
                        response.close();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.debug(TAG, "fzl  Exception = " + e.getMessage() + url);
            e.printStackTrace();
            repMsg.setState(4097);
            if (!TextUtils.isEmpty(e.getMessage())) {
                LogUtil2.debug(TAG, "sendDataGetC err:" + e.getMessage());
                repMsg.setBody(e.getMessage());
            } else {
                repMsg.setBody("未知异常");
            }
        }
        return repMsg;
    }

    /**
     * Returns the RepMsg itself, and the retry result even when that also fails. Only the first
     * attempt is timed and reported; the retry is not.
     */
    public RepMsg postWithReport(Context context, String url, Map<String, Object> params, String tag) {
        long startTime = System.currentTimeMillis();
        RepMsg firstReqResult = post(url, params, 1);
        long totalTime = System.currentTimeMillis() - startTime;
        // result is the server status for a parsable 200, "0" for an empty or unparsable 200 body,
        // and the state otherwise. For example, an exception gives "4097" with its message, and a
        // 404 gives "404" with msg left "" unless post set a body.
        String result = "", msg = "";
        if (firstReqResult.getState() == 200) {
            String body = firstReqResult.getBody();
            if (!TextUtils.isEmpty(body)) {
                ServerData<Object> baseResponse = JsonUtil.fromJson(body, new TypeToken<ServerData<Object>>() {
                }.getType());
                if (baseResponse != null) {
                    result = String.valueOf(baseResponse.getStatus());
                    if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                        msg = baseResponse.getMsg();
                    }
                } else {
                    result = "0";
                }
            } else {
                result = "0";
            }
        } else {
            result = String.valueOf(firstReqResult.getState());
            if (firstReqResult.getBody() != null) {
                msg = firstReqResult.getBody();
            }
        }
        // total_time is in milliseconds and covers encoding, the network call and decoding of the
        // first attempt.
        Map<String, Object> extraReportMap = new HashMap<>(4);
        extraReportMap.put("api_name", tag);
        extraReportMap.put("total_time", totalTime);
        extraReportMap.put("result", result);
        extraReportMap.put("msg", msg);
        extraReportMap.put("api", url);
        AnalyticsTracker.track(context, "ApiRequest", extraReportMap);

        if (firstReqResult.getState() == 200) {
            return firstReqResult;
        }
        String headerUrl = resolveIpUrl(context, url);
        if (headerUrl != null) {
            LogUtil2.debug(TAG, "接口执行失败，换IP试试 2");
            firstReqResult = post(headerUrl, params, 1);
        }
        return firstReqResult;
    }

    /**
     * Init with a null KeyStore loads the system's default trusted certificates.
     * checkServerTrusted calls this on every handshake, so the factory is rebuilt each time.
     */
    private static X509TrustManager defaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    // Replaces the host of a "ws." URL with its resolved IP address, or returns null if not applicable
    private String resolveIpUrl(Context context, String url) {
        // url must be non-null. The test matches "ws." anywhere in the URL, not only in the host.
        if (url.contains("ws.")) {
            String headerHost = null;
            headerHost = url.replace("https://", "").replace("http://", "");
            if (headerHost.contains("/")) {
                headerHost = headerHost.substring(0, headerHost.indexOf("/"));
            }
            String ipHost = VpnUtils.getHostIp(context, headerHost, null);
            if (!TextUtils.isEmpty(ipHost)) {
                return url.replace(headerHost, ipHost);
            }
        }
        return null;
    }

}
