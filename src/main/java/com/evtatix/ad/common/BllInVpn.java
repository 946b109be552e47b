/*
 * Sends a POST through the shared PublicOkHttp instance and returns the JSON reply parsed into the
 * requested class.
 */
package com.evtatix.ad.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evtatix.ad.common.net.PublicOkHttp;

import java.util.Map;

public class BllInVpn {
    private final String TAG = BllInVpn.class.getSimpleName();
    private PublicOkHttp okHttp = null;
    public BllInVpn() {
        okHttp = PublicOkHttp.getInstance();
    }

    /**
     * 以POST方式调用接口，并把返回的json转换为对象
     *
     * @param hostUrl  接口地址
     * @param paramMap 请求参数
     * @param tClass   返回对象的类型
     * @return 转换后的对象，失败时为null
     */
    public <T> T getServiceData(Context context, String hostUrl, @NonNull Map<String, Object> paramMap, Class<T> tClass) {
        LogUtil.e(TAG, "调用" + hostUrl + "接口");
        String resultStr = okHttp.sendDataPost(hostUrl, paramMap);
        LogUtil.e(TAG, hostUrl + "接口 服务器返回来的数据：" + resultStr);
        // JsonToObj yields null for an empty or null reply or for unparseable JSON, so callers
        // must handle a null result.
        T entity = InvpnJsonUtils.JsonToObj(resultStr, tClass);//转换json字符串为对象
        return entity;
    }
}
