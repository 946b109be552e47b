package cc.oasis.minor1.KfjsqUI.vpnline;

/**
 * The background part of switching to an abroad line in KfjsqVpnLineFragment: the lines, with the
 * new choice, are written to storage, then switchHandler takes the progress dialog away.
 */
class SwitchRunnable implements Runnable {

    private final KfjsqVpnLineFragment fragment;

    SwitchRunnable(KfjsqVpnLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.activity != null) {
            VpnLineManager.getInstance().saveLines(fragment.activity.getApplicationContext(), "SwitchRunnable");
        }
        fragment.switchHandler.sendEmptyMessage(259);
    }
}
