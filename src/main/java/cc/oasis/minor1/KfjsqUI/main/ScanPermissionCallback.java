package cc.oasis.minor1.KfjsqUI.main;

import android.app.Activity;
import android.content.Intent;

import cc.oasis.minor1.R;
import cc.oasis.minor1.callback.PermissionListener;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.zxing.CaptureActivityNew;

import java.util.List;

/**
 * TabMineFregment's scan permissions: granted opens the scan screen (its result comes back to the
 * fragment under request code 123); denied explains and offers the permission page.
 */
class ScanPermissionCallback implements PermissionListener {
    static final int REQUEST_SCAN = 123;

    private final TabMineFregment fragment;

    ScanPermissionCallback(TabMineFregment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        fragment.startActivityForResult(new Intent(activity, CaptureActivityNew.class), REQUEST_SCAN);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new KfjsqCommonDlg(activity)
                .setTitleText(activity.getString(R.string.msg_camera_refuse_title), false)
                .setContentText(activity.getString(R.string.msg_camera_refuse), true)
                .setCancelText(activity.getString(R.string.i_know))
                .setConfirmText(activity.getString(R.string.go_setting))
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String params) {
                        fragment.jumpToPermissionPage();
                    }
                }).show();
    }
}
