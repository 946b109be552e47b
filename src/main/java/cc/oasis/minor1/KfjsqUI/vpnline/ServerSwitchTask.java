package cc.oasis.minor1.KfjsqUI.vpnline;

/**
 * The background part of switching to an abroad line on SelectKfjsqServiceActivity2: the lines,
 * with the new choice, are written to storage, then 259 takes the progress dialog away.
 */
class ServerSwitchTask implements Runnable {

    private final SelectKfjsqServiceActivity2 activity;

    ServerSwitchTask(SelectKfjsqServiceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VpnLineManager.getInstance().saveLines(activity.getApplicationContext(), "ServerSwitchTask");
        activity.switchHandler.sendEmptyMessage(259);
    }
}
