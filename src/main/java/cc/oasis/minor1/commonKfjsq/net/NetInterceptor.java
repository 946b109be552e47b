package cc.oasis.minor1.commonKfjsq.net;

import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of HttpApiClient: logs each request that goes on the wire (also each
 * redirect or retry) with the address it reached, the reply code and the time taken.
 */
public class NetInterceptor implements Interceptor {

    private static final String TAG = "NetInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        LogUtil2.debug(TAG, "--> " + request.method() + " " + request.url()
                + (chain.connection() != null ? " via " + chain.connection().route().socketAddress() : ""));
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtil2.debug(TAG, "<-- failed " + request.url() + ": " + e.getMessage());
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        LogUtil2.debug(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + " ms)");
        return response;
    }
}
