/*
 * Handles the confirm button of the permission-denied dialog. It opens this app's system details
 * settings page so the user can grant storage access there. In forced update mode (-1) it then
 * finishes the activity.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

class DownloadSureListener implements KfjsqCommonDlg.onSureClickListener {
    final DownloadPermissionListener permissionListener;

    DownloadSureListener(DownloadPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onSure(String s) {
        Uri packageURI = Uri.parse("package:" + permissionListener.activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        permissionListener.activity.startActivity(intent);
        if (permissionListener.updateMode == -1) { //强制
            permissionListener.activity.finish();
            return;
        }
    }
}
