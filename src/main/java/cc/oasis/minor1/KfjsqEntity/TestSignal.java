/*
 * Collects connectivity check results as four boolean flags, two for the plain path and two for
 * the VPN path, plus a VPN download speed. All flags start false.
 */
package cc.oasis.minor1.KfjsqEntity;

public class TestSignal {
    private boolean dnsWork;
    private boolean netWork;
    private boolean vpnDnsWork;
    /**
     * Starts at -1.0 rather than 0, so a speed that was never stored can be told apart from a
     * measured speed of zero.
     */
    private double vpnDownSpeed = -1.0d;
    private boolean vpnNetWork;

    public double getVpnDownSpeed() {
        return this.vpnDownSpeed;
    }

    public boolean isDnsWork() {
        return this.dnsWork;
    }

    public boolean isNetWork() {
        return this.netWork;
    }

    public boolean isVpnDnsWork() {
        return this.vpnDnsWork;
    }

    public boolean isVpnNetWork() {
        return this.vpnNetWork;
    }

    public void setDnsWork(boolean dnsWork) {
        this.dnsWork = dnsWork;
    }

    public void setNetWork(boolean netWork) {
        this.netWork = netWork;
    }

    public void setVpnDnsWork(boolean vpnDnsWork) {
        this.vpnDnsWork = vpnDnsWork;
    }

    public void setVpnDownSpeed(double vpnDownSpeed) {
        this.vpnDownSpeed = vpnDownSpeed;
    }

    public void setVpnNetWork(boolean vpnNetWork) {
        this.vpnNetWork = vpnNetWork;
    }
}
