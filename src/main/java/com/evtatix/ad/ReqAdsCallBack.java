package com.evtatix.ad;

/**
 * Result of a NetUtil ad request, delivered on the main thread. 1: the ads were stored in the
 * local ad database; 0x1001: the request failed (no reply), stored ads may still be used;
 * 0x1002: the server answered with no ads; any other value: the server reported a failure.
 */
public interface ReqAdsCallBack {

    void onReqResult(int code);
}
