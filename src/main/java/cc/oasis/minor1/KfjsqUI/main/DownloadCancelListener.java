/*
 * Handles the cancel button of the dialog shown after storage permission is denied. In forced
 * update mode (-1) it closes the activity; in any other mode the click does nothing more.
 */
package cc.oasis.minor1.KfjsqUI.main;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

class DownloadCancelListener implements KfjsqCommonDlg.onCancelClickListener {
    final DownloadPermissionListener permissionListener;

    DownloadCancelListener(DownloadPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onCancel() {
        if (permissionListener.updateMode == -1) { //强制
            permissionListener.activity.finish();
            return;
        }
    }
}
