package cc.oasis.minor1.KfjsqUI.main;

import android.content.Context;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;

/**
 * Asks the server for TabMineFregment's share data (off the UI thread). A guest's data is kept
 * in the fragment, a logged-in user's in the preferences ("share_msg_string", with the time);
 * the fragment's uiHandler hears 100 when data was kept, 200 otherwise.
 */
class ShareRequestTask implements Runnable {
    private final TabMineFregment fragment;
    private final boolean guest;

    ShareRequestTask(TabMineFregment fragment, boolean guest) {
        this.fragment = fragment;
        this.guest = guest;
    }

    @Override
    public void run() {
        Context context = KfjsqApplication.getInstance();
        ServerData<ShareMsgFields> data = new ServerApi().getShareMsg(context, guest);
        if (data != null && data.getStatus() == 1 && data.getFields() != null
                && data.getFields().getInfo() != null && data.getFields().getInfo().size() > 0) {
            String json = JsonUtil.toJson2(data.getFields().getInfo());
            if (guest) {
                fragment.defaultShareMsg = json;
            } else {
                PrefsUtil.putString(context, "share_msg_string", json);
                PrefsUtil.putLong(context, "share_msg_success_time", System.currentTimeMillis());
            }
            fragment.uiHandler.sendEmptyMessage(UiHandlerCallback.SHARE_DATA_READY);
        } else {
            fragment.uiHandler.sendEmptyMessage(UiHandlerCallback.SHARE_DATA_FAILED);
        }
    }
}
