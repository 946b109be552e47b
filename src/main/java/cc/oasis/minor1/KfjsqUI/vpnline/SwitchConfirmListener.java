/*
 * Handles the confirm tap for a line picked in the activity. It dismisses the dialog first, when
 * the activity holds one, and then hands the line captured at construction to switchLine.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/** Confirm in SelectKfjsqServiceActivity2's dialog: switches to the line while the VPN is on. */
class SwitchConfirmListener implements KfjsqCommonDlg.onSureClickListener {

    private final SelectKfjsqServiceActivity2 activity;
    private final VpnLine line;

    SwitchConfirmListener(SelectKfjsqServiceActivity2 activity, VpnLine line) {
        this.activity = activity;
        this.line = line;
    }

    @Override
    public void onSure(String str) {
        // dialog can be null here, so it is checked before it is dismissed.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        activity.switchLine(line);
    }
}
