package cc.oasis.minor1.commonKfjsq.util;

import android.app.Activity;
import android.text.TextUtils;

import cc.oasis.minor1.R;

/**
 * Acts on a scanned (or handed-over) text: a link opens the screen or page it names through
 * SpeedinRouter; any other text is copied to the clipboard.
 */
public class ScanResultUtil {

    private static final String TAG = "ScanResultUtil";

    public static void handle(Activity activity, String result) {
        if (activity == null || TextUtils.isEmpty(result)) {
            return;
        }
        String text = result.trim();
        Logger.debug(TAG, "handle:" + text);
        if (text.startsWith("http") || text.startsWith("speedin://")) {
            SpeedinRouter.openScheme(activity, text);
        } else if (ClipboardUtil.copyText(text)) {
            ToastUtil.showShortToastRes(activity, R.string.mine_copy_success);
        }
    }
}
