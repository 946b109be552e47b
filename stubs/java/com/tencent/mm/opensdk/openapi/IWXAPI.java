// Stand-in for the WeChat open SDK (served, but its classes fail the JVM's bytecode verifier under Robolectric; a billing and sign-in channel, not rebuilt): a phone without WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();
}
