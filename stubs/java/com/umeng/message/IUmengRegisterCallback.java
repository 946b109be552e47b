// Stand-in for umeng push (served, but it needs an app key and its own network stack): the callback of PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
