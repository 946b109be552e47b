package com.evtatix.ad.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures used to size the ad views.
 */
public class DeviceInfoUtils {

    /** dp 转 px，四舍五入 */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** 屏幕尺寸（像素） */
    public static DisplayMetrics getScreenSizeA(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
