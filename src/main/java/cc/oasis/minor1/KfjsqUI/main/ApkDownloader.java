/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder and
 * launches the package installer when the download finishes. startDownload registers the
 * completion receiver, takes the file name from the URL, deletes any old copy, enqueues the
 * request and keeps the returned id. DownloadReceiver accepts only that id, unregisters itself,
 * confirms success through getDownloadedFile and then calls installUpdate. installUpdate chooses a
 * path by Android version, sometimes going through a permission screen first. installApk then
 * builds the ACTION_VIEW intent, with a URI form suited to the OS level. The context is held
 * through a WeakReference.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ApkDownloader {

    public static final String TAG = "AppDownloadManager";

    // 定义一个静态字符串表示新版本的 APK 文件名key
    public static final String NEW_APK_NAME_KEY = "new_apk_name";

    // 定义一个静态字符串表示新版本的 APK 版本名key
    public static final String NEW_APK_VERSION_KEY = "new_apk_version";

    // 上下文环境的弱引用
    private WeakReference<Context> contextRef;

    // 下载管理器对象
    private DownloadManager downloadManager;

    // 下载任务的 ID
    private long downloadId;

    // 下载完成的广播接收器对象
    private DownloadReceiver receiver;

    // 下载的 APK 文件名称
    private String apkName = "app_name.apk";

    // 构造函数，初始化上下文环境的弱引用、下载管理器和广播接收器
    public ApkDownloader(Context mContext) {
        this.contextRef = new WeakReference<>(mContext);
        // contextRef.get() is dereferenced at once, so the constructor needs a non-null context.
        this.downloadManager = (DownloadManager) contextRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // One receiver instance is kept for the object's lifetime, because unregisterReceiver must
        // be given the same instance that was registered.
        this.receiver = new DownloadReceiver();
    }

    // 下载完成的广播接收器类，其中在接收到广播时调用 installUpdate 方法来安装下载完成的 APK 文件
    class DownloadReceiver extends BroadcastReceiver {
        // 当接收到广播时调用该方法
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.debug(TAG, "普通更新 4  ");
            // 获取下载任务的 ID
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            // ACTION_DOWNLOAD_COMPLETE is broadcast for every DownloadManager download.
            // Completions for other ids are ignored here, as are intents without the extra, which
            // read as -1.
            if (downloadId != ApkDownloader.this.downloadId) {
                return;
            }
            // The receiver is unregistered before the status check, so a failed download also
            // stops listening. A later startDownload registers it again.
            unregisterReceiver2();
            // getDownloadedFile returns null unless the download is STATUS_SUCCESSFUL with a local
            // URI, so failed or removed downloads end here without an install.
            if (getDownloadedFile(context, downloadId) == null) {
                return;
            }
            // 安装下载完成的 APK 文件
            ApkDownloader.installUpdate(context, apkName, downloadId);
        }

    }


    // 定义一个接口来处理用户对权限请求的响应，并提供授权和拒绝时的回调方法。
    public interface PermissionCallback {
        // 当用户授权时回调此方法
        void onPermissionGranted();

        // 当用户拒绝授权时回调此方法
        void onPermissionDenied();
    }

    // 静态方法 installApk，用于安装下载的 APK 文件。
    private static void installApk(final Context appContext, String apkName, long downloadId) {
        LogUtil2.debug(TAG, "收到广播");
        Intent installIntent = new Intent();
        // Starting an activity from a non-Activity context, such as a receiver's context, requires
        // FLAG_ACTIVITY_NEW_TASK.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        // 根据 Android 版本选择不同的方式获取下载的 APK 文件 URI
        Uri apkUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0 以下使用 DownloadManager 获取下载的 APK 文件 URI
            apkUri = ((DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(downloadId);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Android 6.0 至 Android 7.0 使用 File 类获取下载的 APK 文件 URI
            File file = getDownloadedFile(appContext,downloadId);
            // The file comes from the DownloadManager record, not from apkName, so it points
            // wherever the download actually landed.
            apkUri = Uri.fromFile(file);
        } else {
            // Android 7.0 及以上使用 FileProvider 获取下载的 APK 文件 URI
            apkUri = FileProvider.getUriForFile(appContext, "cc.oasis.minor1.fileProvider", new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName));
            // The FileProvider authority string above must match a provider declared in the
            // manifest whose paths cover the external Downloads folder. The URI grant flags let
            // the installer open that content URI.
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        LogUtil2.debug(TAG, "下载完成了");
        // 使用 APK 文件 URI 和安装命令启动 Intent，以启动应用程序以安装 APK 文件
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Hands the APK URI, typed as a package archive, to the system installer.
        appContext.startActivity(installIntent);
    }

    // 该方法用于安装好用户下载好的apk
    public static void installUpdate(final Context appContext, String apkName, long downloadId) {

        // From Android 9 the install intent is sent directly. Android 8.x first checks
        // canRequestPackageInstalls, and older versions also install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            LogUtil2.debug(TAG, "普通更新 android 9.0 系统 ");

            installApk(appContext, apkName, downloadId);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil2.debug(TAG, "普通更新 android 8.0 系统 ");
            boolean canInstall = appContext.getPackageManager().canRequestPackageInstalls();

            // 检查是否已经获得了安装应用的权限
            if (!canInstall) {
                PermissionCallback callback = new PermissionCallback() {
                    // 当用户授权时回调此方法
                    @Override
                    public void onPermissionGranted() {
                        LogUtil2.debug(TAG, "普通更新 7  ");
                        installApk(appContext, apkName, downloadId);
                    }

                    // 当用户拒绝授权时回调此方法
                    @Override
                    public void onPermissionDenied() {
                        ToastUtil.showBriefToastText(appContext, appContext.getResources().getString(R.string.install_fail));

                    }
                };

                LogUtil2.debug(TAG, "普通更新 8  ");
                // The callback is handed to AndroidOPermissionActivity through a static field, set
                // before the activity is started so it is already present when the screen runs.
                AndroidOPermissionActivity.permissionCallback = callback;
                Intent intent = new Intent(appContext, AndroidOPermissionActivity.class);
                // NEW_TASK is needed because appContext may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } else {
                LogUtil2.debug(TAG, "普通更新 5  ");
                installApk(appContext, apkName, downloadId);
            }
        } else {
            LogUtil2.debug(TAG, "普通更新 3  ");
            installApk(appContext, apkName, downloadId);
        }
    }


    // 获取下载的 APK 文件对象
    public static File getDownloadedFile(Context context,long downloadId) {
        // 获取下载的 APK 文件对象
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File apkFile = null;
        // -1 means no download id, and the method returns null without querying.
        if (downloadId != -1L) {
            // 创建一个查询对象
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Filtering by both id and STATUS_SUCCESSFUL leaves the cursor empty unless that
            // download completed successfully.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileUri = cursor.getString(fileUriIdx);
                    if (!TextUtils.isEmpty(fileUri)) {
                        apkFile = new File(Uri.parse(fileUri).getPath());
                    }
                }
                // The cursor is closed whether or not a row matched.
                cursor.close();
            }
        }
        return apkFile;
    }


    // 开始下载 APK 文件
    public void startDownload(String downloadUrl, String apkTitle, String apkDescription) {
        // 判断下载链接是否为空
        if (TextUtils.isEmpty(downloadUrl)) {
            // An empty URL returns before anything is registered or enqueued.
            return;
        }
        // The receiver is registered before enqueue so the completion broadcast cannot arrive
        // unheard. After this, apkName becomes the text after the last slash, so a URL ending in
        // "/files/app-v2.apk" gives "app-v2.apk".
        registerReceiver2();

        // 获取下载链接中 APK 文件的文件名
        apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);


        // 获取存储 APK 文件的路径
        File file = new File(contextRef.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);

        // 如果存在与 APK 文件同名的文件，则先删除该文件
        if (file.exists()) {
            // The old file is removed so that the path installApk rebuilds from apkName on Android
            // 7.0+ refers to the fresh download.
            file.delete();
        }

        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(apkTitle);
        request.setDescription(apkDescription);
        // VISIBILITY_VISIBLE shows the system notification while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // 设置 APK 文件的存储路径和文件名
        request.setDestinationInExternalFilesDir(contextRef.get(), Environment.DIRECTORY_DOWNLOADS, apkName);
        // The id returned by enqueue below replaces the stored downloadId. Both the receiver and
        // cancelDownload use it, so only the latest download is tracked.
        request.setMimeType("application/vnd.android.package-archive");

        // 开始下载任务，并返回下载任务的 ID
        downloadId = downloadManager.enqueue(request);

    }


    // 取消下载任务
    public void cancelDownload() {
        // DownloadManager.remove cancels the download and also deletes its downloaded file.
        downloadManager.remove(downloadId);
    }


    public void unregisterReceiver2() {
        // unregisterReceiver throws if the receiver is not currently registered, so this must
        // follow a matching registerReceiver2.
        contextRef.get().unregisterReceiver(receiver);
    }

    public void registerReceiver2(){
        contextRef.get().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


}
