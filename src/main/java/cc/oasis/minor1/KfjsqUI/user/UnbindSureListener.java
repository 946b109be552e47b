/*
 * Runs when the user presses the unbind dialog's confirm button. It calls access$6300 on the
 * activity with the stored type and bound, then unbindPlatform with shareMedia.
 */
package cc.oasis.minor1.KfjsqUI.user;

import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Confirms an unbind: the server unbind and the removal of the platform's local authorization. */
class UnbindSureListener implements KfjsqCommonDlg.onSureClickListener {

    private final KfjsqAccountActivity activity;
    /**
     * These three values are fixed when the dialog is built, so a confirm always acts on the
     * account the dialog was shown for.
     */
    private final int type;
    private final Bound bound;
    private final SHARE_MEDIA shareMedia;

    UnbindSureListener(KfjsqAccountActivity activity, int type, Bound bound, SHARE_MEDIA shareMedia) {
        this.activity = activity;
        this.type = type;
        this.bound = bound;
        this.shareMedia = shareMedia;
    }

    @Override
    public void onSure(String str) {
        KfjsqAccountActivity.access$6300(activity, type, bound);
        activity.unbindPlatform(shareMedia);
    }
}
