/*
 * Downloads an image into Glide's cache on a background thread and reports the result once through
 * DownloadCallback. The Handler is created on the calling thread, so that thread needs a Looper,
 * and onResult runs there. The download counts as a success when Glide returns a file.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.evtatix.ad.common.LogUtil;

import java.io.File;

public class ImageDownloader {

    private static final String TAG = "k";

    public interface DownloadCallback {
        /**
         * Result codes sent as the Message what value and passed unchanged to onResult.
         */
        int FAILURE = 0;
        int SUCCESS = 1;

        void onResult(int result);
    }

    /**
     * 通过glide 下载图片,并返回结果
     */
    public static void preloadImage(final Context context, final String url, final DownloadCallback callback) {

        //结果回调
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (callback != null) {
                    callback.onResult(msg.what);
                }
                return true;
            }
        });


        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    File file = null;
                    FutureTarget<File> target = null;
                    try {
                        // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, which asks
                        // for the original dimensions. get blocks this background thread until the
                        // download finishes or fails.
                        target = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        file = target.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (target != null) {
                            try {
                                // The target is cleared whether or not get succeeded, releasing
                                // the Glide request.
                                Glide.with(context).clear(target);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    success = file != null;
                } finally {
                    // 结果只回调一次
                    if (success) {
                        LogUtil.e(TAG, "下载成功");
                        handler.sendEmptyMessage(DownloadCallback.SUCCESS);
                    } else {
                        LogUtil.e(TAG, "下载失败");
                        handler.sendEmptyMessage(DownloadCallback.FAILURE);
                    }
                }
            }
        });
    }
}
