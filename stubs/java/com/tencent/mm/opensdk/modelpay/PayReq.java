// Stand-in for the WeChat open SDK (served, but its classes fail the JVM's bytecode verifier under Robolectric; a billing and sign-in channel, not rebuilt): a phone without WeChat.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
