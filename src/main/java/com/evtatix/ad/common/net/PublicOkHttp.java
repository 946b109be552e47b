/*
 * Sends a JSON POST request through one shared OkHttp client and returns the decoded response
 * text. getInstance lazily creates the single instance. The private constructor builds a client
 * whose TLS trust manager checks the leaf certificate's dates and then defers to the platform
 * default trust manager. sendDataPost turns the parameter map into JSON and passes it through
 * Utils.getEncryptor before posting it. On a 200 reply it passes the body through
 * Utils.getEncryptordec with the same gzip flag and encryptor type; other status codes give "",
 * and exceptions or a non-http URL give null.
 */
package com.evtatix.ad.common.net;

import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.Utils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PublicOkHttp {
    private final static String tag = PublicOkHttp.class.getSimpleName();
    /**
     * Volatile, so the double-checked lock in getInstance shows other threads a fully built
     * instance.
     */
    public static volatile PublicOkHttp myPublicOkHttp = null;
    /**
     * Set as the User-Agent header on every request, after any earlier User-Agent value on the
     * builder is removed.
     */
    private final String userAgent = "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; T-01D Build/F0001) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    public static PublicOkHttp getInstance() {
        if (myPublicOkHttp == null) {
            synchronized (PublicOkHttp.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (myPublicOkHttp == null)
                    myPublicOkHttp = new PublicOkHttp();
            }
        }
        return myPublicOkHttp;
    }

    /**
     * Content type given to every POST body that sendDataPost builds.
     */
    private MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client = null;


    private PublicOkHttp() {
        try {
            // Platform trust store, used to verify the server's certificate chain
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates;
            // the first manager it returns is cast to X509TrustManager and used as the delegate
            // below.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
                    // An empty chain or auth type is rejected with IllegalArgumentException before
                    // any certificate is checked.
                    if (x509Certificates == null || x509Certificates.length == 0) {
                        throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                    }
                    if (authType == null || authType.length() == 0) {
                        throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                    }

                    try {
                        // Only the first (leaf) certificate's validity period is checked here, and
                        // any failure becomes a CertificateException. The whole chain then still
                        // has to pass the default manager, so a server must satisfy both checks.
                        x509Certificates[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate\u00a0not\u00a0valid\u00a0or\u00a0trusted.");
                    }
                    defaultTrustManager.checkServerTrusted(x509Certificates, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }

            }};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers means no client certificate is offered; servers are verified by
            // the wrapping trust manager above.
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            // Plain and TLS redirects are not followed, so a 3xx reply reaches sendDataPost as a
            // non-200 code and yields "". Connect, write and read are each limited to 15 seconds.
            client = builder.retryOnConnectionFailure(true).followSslRedirects(false).followRedirects(false).connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
        } catch (Exception e) {
            // Any setup failure escapes getInstance as a RuntimeException. myPublicOkHttp stays
            // null, so the next getInstance call tries again.
            throw new RuntimeException(e);
        }
    }

    public String sendDataPost(String url, Map<String, Object> params) {
        // Uses encryptor type 1.
        return sendDataPost(url,params,1);
    }
    /**
     * encrytorType goes to both getEncryptor and getEncryptordec, so the request and the reply use
     * the same scheme.
     */
    public String sendDataPost(String url, Map<String, Object> params,int encrytorType) {
        try {
            Request request;
            LogUtil.e(tag,"url = "+url);
            LogUtil.e(tag, "sendDataPost params==" + params);
            // A null URL or one not starting with "http" (which also covers https) skips the
            // request, and the method returns null.
            if (url != null && url.startsWith("http")) {
                Request.Builder builder = new Request.Builder().removeHeader("User-Agent")
                        .addHeader("User-Agent", userAgent).addHeader("Connection", "close")
                        .url(url);
                if (params != null) {
                    String sub = InvpnJsonUtils.MapToJsonString(params);
                    sub=Utils.getEncryptor(sub,url.contains("?gzip"),encrytorType);
                    RequestBody body = RequestBody.create(JSON, sub);
                    request = builder.post(body).build();

                } else {
                    // With null params the request has no body and goes out as a GET.
                    request = builder.build();
                }
                Response response = client.newCall(request).execute();
                if (response != null) {
                    int statusCode = response.code();
                    LogUtil.e(tag,"statusCode: "+statusCode +",url:" + url);
                    // Any other code, including 204 or a redirect, returns "", which callers can
                    // tell apart from the null returned on failure.
                    if (statusCode != 200) {
                        response.close();
                        return "";
                    }
                    // 请求成功
                    String body = response.body().string();
                    response.close();
                    return Utils.getEncryptordec(body,url.contains("?gzip"),encrytorType); 
                }
            }

        } catch (Exception e) {
            // Timeouts, I/O errors and decoding errors all end here, and the method returns null.
            LogUtil.e(tag, "Exception = " + e.toString());
            e.printStackTrace();

        }
        return null;

    }

}
