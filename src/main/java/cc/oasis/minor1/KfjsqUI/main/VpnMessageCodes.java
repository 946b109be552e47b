/*
 * Integer codes for VPN state messages sent through Handlers. VpnConnector uses MSG_AUTH_FAILED to
 * report missing authorization.
 */
package cc.oasis.minor1.KfjsqUI.main;

public class VpnMessageCodes {

    public static final int MSG_PREPARING = 0x101;
    public static final int MSG_PREPARED = 0x102;
    public static final int MSG_CONNECTED = 0x103;
    // 鉴权失败
    public static final int MSG_AUTH_FAILED = 0x104;
    public static final int MSG_NO_LINE = 0x105;
    public static final int MSG_DISCONNECTED = 0x106;

    private VpnMessageCodes() {
        // private to prevent instantiation
    }
}
