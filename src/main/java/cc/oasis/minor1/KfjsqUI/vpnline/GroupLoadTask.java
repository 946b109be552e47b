package cc.oasis.minor1.KfjsqUI.vpnline;

import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

/**
 * Fetches the lines and groups from the server off the main thread, then tells the screen's
 * LinesHandler: 1 when they loaded, 0 when the request failed.
 */
class GroupLoadTask implements Runnable {

    private final SelectKfjsqServiceActivity2 activity;
    private final int type;

    GroupLoadTask(SelectKfjsqServiceActivity2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        boolean loaded = VpnLineManager.getInstance().requestLines(activity.getApplicationContext());
        LogUtil2.log("GroupLoadTask", "type " + type + " loaded " + loaded);
        activity.handler.sendEmptyMessage(loaded ? 1 : 0);
    }
}
