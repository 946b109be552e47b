/*
 * Receives the result of the storage-permission request made before an update APK is downloaded.
 * On denial it shows a dialog whose confirm and cancel listeners read this object's activity and
 * updateMode. On grant in forced mode (-1), it first stops the VPN and shows a progress dialog. In
 * either mode it then starts an ApkDownloader that reports progress to the activity's
 * downloadHandler.
 */
package cc.oasis.minor1.KfjsqUI.main;

import cc.oasis.minor1.R;
import cc.oasis.minor1.callback.PermissionListener;
import cc.oasis.minor1.commonKfjsq.util.ApkDownloader;
import cc.oasis.minor1.commonKfjsq.util.LogUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtil;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VersionUpdateProgressDialog;

import java.util.List;

//读取权限返回结果处理
class DownloadPermissionListener implements PermissionListener {
    final MainActivityOld activity;
    final String url;
    final int updateMode;

    DownloadPermissionListener(MainActivityOld activity, String url, int updateMode) {
        this.activity = activity;
        this.url = url;
        this.updateMode = updateMode;
    }

    @Override
    public void onDenied(List<String> deniedPermission) {
        KfjsqCommonDlg dlg = new KfjsqCommonDlg(activity);
        dlg.setContentText(activity.getString(R.string.dialog_update_version_note_1), true)
                .setConfirmText(activity.getString(R.string.dialog_update_version_note_2))
                .setCancelText(activity.getString(R.string.dialog_update_version_note_3))
                .setSureClickListener(new DownloadSureListener(this))
                .setCancelClickListener(new DownloadCancelListener(this));
        dlg.show();
    }

    @Override
    public void onGranted() {
        LogUtil.debug(activity.tag, "普通更新 2 " + url);
        // Only forced mode creates a progress dialog; downloadHandler skips progress updates and
        // the finish step while progressDialog is null.
        if (updateMode == -1) { //强制更新
            VpnUtil.stopVpn(activity.getApplicationContext());
            //显示进度对话框
            activity.progressDialog = new VersionUpdateProgressDialog(activity);
            // The key literal equals the activity's KEY_VERSION_PROGRESS, so showDialog shows the
            // dialog at once and later clears it under the same key.
            activity.showDialog("versionUpdateProgressBar",activity.progressDialog,true);
        }
        // The downloader is stored on the activity because downloadHandler reads
        // apkDownloader.apkFile when the download completes.
        activity.apkDownloader = new ApkDownloader();
        activity.apkDownloader.download(
                activity.getApplicationContext(),
                activity.downloadHandler,
                url
        );
    }
}
