package cc.oasis.minor1.KfjsqUI.user.login;

import com.umeng.socialize.bean.SHARE_MEDIA;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/** The user accepts the logout warning before a third-party login: the platform is asked. */
final class ThirdPartyConfirmListener implements KfjsqCommonDlg.onSureClickListener {

    private final LoginKfjsqActivity activity;
    private final SHARE_MEDIA platform;

    ThirdPartyConfirmListener(LoginKfjsqActivity activity, SHARE_MEDIA platform) {
        this.activity = activity;
        this.platform = platform;
    }

    @Override
    public void onSure(String str) {
        activity.requestThirdPartyInfo(platform);
    }
}
