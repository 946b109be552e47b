/*
 * Downloads an APK with the shared HttpApiClient OkHttp client into the app's external Downloads
 * files directory and reports the outcome through a caller-supplied Handler using the STATE_*
 * codes in Message.what. The OkHttp callback runs off the caller's thread, and the Handler carries
 * each result back to its own looper. The response's content length is saved in preferences under
 * "apk_fileLength" so getApkFileLength can read it later. After STATE_SUCCESS, the caller reads
 * apkFile and passes it to createInstallIntent to start installation.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cc.oasis.minor1.commonKfjsq.net.HttpApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloader {
    private static final String TAG = "cc.oasis.minor1.commonKfjsq.util.a";

    /**
     * Message.what codes sent to the caller's Handler: FAILED for every failure path, PROGRESS
     * once per chunk read with the percentage in arg1, and SUCCESS once the whole file has been
     * written.
     */
    public static final int STATE_FAILED = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_SUCCESS = 2;

    private String fileName;
    /**
     * Set at the start of each successful response to the target file, so it is only meaningful
     * after a STATE_SUCCESS message has arrived.
     */
    public File apkFile;
    /**
     * Volatile because it is read and written on OkHttp callback threads. It allows one automatic
     * re-download after an IOException and is cleared on success or after the second failure.
     */
    private volatile boolean retried;

    /**
     * Returns this app's last install or update time in epoch milliseconds, or 0 when the package
     * manager cannot resolve the package name.
     */
    public static long getLastUpdateTime(Context context) {
        try {
            String packageName = context.getPackageName();
            //获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            LogUtil2.log(TAG, "first install time : " + firstInstallTime + " last update time :" + lastUpdateTime);
            return lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0l;
        }
    }

    public static Intent createInstallIntent(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces the whole flag set, so on this branch only
            // FLAG_GRANT_READ_URI_PERMISSION remains after these calls.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileProvider" and must match a FileProvider
            // declared in the manifest whose paths cover apkFile; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * Returns the length stored by the last downloadApk response. That is 0 if nothing has been
     * stored yet, and -1 if the server sent no length.
     */
    public static long getApkFileLength(Context context) {
        return PrefsUtil.getLong(context, "apk_fileLength", 0L);
    }

    /**
     * Nothing is returned; every result arrives asynchronously on the handler.
     */
    public void downloadApk(final Context context, final Handler handler, final String downloadUrl) {
        HttpApiClient httpApiClient = HttpApiClient.getInstance();
        // The file name is the text after the last '/', so ".../app-1.2.apk" gives "app-1.2.apk";
        // a URL with no '/' is used whole.
        fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        File updateDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // This message carries only the final FAILED or SUCCESS result. Progress uses freshly
        // obtained messages because a Message cannot be sent twice.
        final Message replyMessage = handler.obtainMessage();

        Request request = new Request.Builder().url(downloadUrl).build();
        httpApiClient.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                replyMessage.what = STATE_FAILED;
                handler.sendMessage(replyMessage);
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // A response without a body starts a new request with the same arguments and
                // leaves retried unchanged.
                if (response.body() == null) {
                    downloadApk(context, handler, downloadUrl);
                    return;
                }
                try {
                    // Any status other than 200 is logged with its body and reported as failure
                    // without writing a file.
                    if (response.code() != 200) {
                        String body = response.body().string();
                        LogUtil2.log(TAG, "进度对话框 body=" + body);
                        replyMessage.what = STATE_FAILED;
                        handler.sendMessage(replyMessage);
                        return;
                    }
                } catch (Exception ignored) {
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    apkFile = new File(updateDir, fileName);
                    LogUtil2.log(TAG, "进度对话框 updateDir.getPath()=" + updateDir.getAbsolutePath());
                    LogUtil2.log(TAG, "进度对话框 updateFile.getPath()=" + apkFile.getAbsolutePath());
                    // An older file of the same name is deleted first, so the new download never
                    // appends to stale bytes.
                    if (apkFile.exists()) {
                        apkFile.delete();
                        LogUtil2.log(TAG, "进度对话框 删除之前下载的apk");
                    }

                    // 下载
                    long currentProgress = 0;
                    // contentLength is -1 when the server gives no length. In that case progress
                    // stays 0 and any complete read counts as success.
                    long fileLength = response.body().contentLength();
                    LogUtil2.log(TAG, "进度对话框 总共数值大小" + fileLength);
                    PrefsUtil.putLong(context, "apk_fileLength", fileLength);

                    is = response.body().byteStream();
                    //noinspection IOResourceOpenedButNotSafelyClosed
                    fos = new FileOutputStream(apkFile, false);
                    while ((len = is.read(buf)) != -1) {
                        currentProgress += len;
                        // The multiplication comes before the division, in long, so precision is
                        // kept. For example, 524288 of 1048576 bytes gives 100*524288/1048576 =
                        // 50.
                        int progress = fileLength > 0 ? (int) (100 * currentProgress / fileLength) : 0;
                        fos.write(buf, 0, len);
                        // One progress message is sent per chunk of up to 2048 bytes, so large
                        // files produce many messages.
                        Message message = handler.obtainMessage();
                        message.what = STATE_PROGRESS;
                        message.arg1 = progress;
                        handler.sendMessage(message);
                    }
                    fos.flush();

                    // A byte count that differs from the declared length means the stream ended
                    // early. That case is reported as failure and does not trigger a retry.
                    if (fileLength <= 0 || currentProgress == fileLength) {
                        retried = false;
                        replyMessage.what = STATE_SUCCESS;
                        LogUtil2.log(TAG, "下载 apk 成功结束 ");
                    } else {
                        LogUtil2.log(TAG, "下载 apk 失败结束 ");
                        replyMessage.what = STATE_FAILED;
                    }
                    handler.sendMessage(replyMessage);
                } catch (IOException e) {
                    replyMessage.what = STATE_FAILED;
                    handler.sendMessage(replyMessage);
                    e.printStackTrace();
                    LogUtil2.log(TAG, "下载apk时发生异常 " + e);

                    // After the failure message is sent, one retry is started, so the handler can
                    // see FAILED followed by PROGRESS and SUCCESS messages from the second
                    // attempt.
                    if (!retried) {
                        retried = true;
                        downloadApk(context, handler, downloadUrl);
                    } else {
                        retried = false;
                    }
                } finally {
                    // Both streams are closed on every path, and errors from closing are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }
}
