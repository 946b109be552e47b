package cc.oasis.minor1.KfjsqUI.main;

import android.content.Context;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ClipboardUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/**
 * The copy button of TabMineFregment's scanned-text dialog: puts the scanned text on the
 * clipboard.
 */
class CopyScanResultListener implements KfjsqCommonDlg.onSureClickListener {
    private final TabMineFregment fragment;
    private final String result;

    CopyScanResultListener(TabMineFregment fragment, String result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void onSure(String params) {
        Context context = fragment.getContext();
        if (ClipboardUtil.copyText(result) && context != null) {
            ToastUtil.showShortToastRes(context, R.string.mine_copy_success);
        }
    }
}
