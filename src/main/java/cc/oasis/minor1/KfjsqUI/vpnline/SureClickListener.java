/*
 * Handles the confirm tap for a line picked in the fragment. It dismisses the dialog first, when
 * the fragment holds one, and then hands the line captured at construction to switchToLine.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/** Confirm in KfjsqVpnLineFragment's dialog: switches to the line while the VPN is on. */
class SureClickListener implements KfjsqCommonDlg.onSureClickListener {

    private final KfjsqVpnLineFragment fragment;
    private final VpnLine line;

    SureClickListener(KfjsqVpnLineFragment fragment, VpnLine line) {
        this.fragment = fragment;
        this.line = line;
    }

    @Override
    public void onSure(String str) {
        // commonDialog can be null here, so it is checked before it is dismissed.
        if (fragment.commonDialog != null) {
            fragment.commonDialog.dismiss();
        }
        fragment.switchToLine(line);
    }
}
