// Stand-in for the WeChat open SDK (served, but its classes fail the JVM's bytecode verifier under Robolectric; a billing and sign-in channel, not rebuilt): a phone without WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
