/*
 * Holds constants and native entry points of a native library bound through Seq. Loading the class
 * runs Seq.touch and then the native _init. Other classes call touch, which has an empty body,
 * just to force that initialisation before their own native calls.
 */
package ine;

import go.Seq;

public abstract class Ine {
    private Ine() {}

    public static void touch() {}

    private static native void _init();
    public static final long INE_ERR_NONE = 0L;
    public static final long INE_ERR_FAIL_TO_CREATE_PROXY = 4000L;
    public static final long INE_ERR_FAIL_TO_PARSE_CONF = 4000L;
    public static final long INE_ERR_FAIL_TO_SETUP_TUN = 4000L;
    public static final long INE_ERR_FAIL_TO_SETUP_PROXY = 4000L;
    public static final long INE_MODE_PROXY = 1L;
    public static final long INE_MODE_TUN = 0L;
    public static final long INE_STATUS_CONNECTED = 2L;
    public static final long INE_STATUS_CONNECTING = 1L;
    public static final long INE_STATUS_DISCONNECTED = 0L;

    public static native IneInstance newIneInstance(IneDelegate delegate);

    static {
        Seq.touch();
        _init();
    }

    /**
     * Wraps a delegate that lives on the native side and is identified by refnum. Its callbacks
     * are native, and the constructor registers it with Seq.trackGoRef.
     */
    private static final class proxyIneDelegate implements Seq.Proxy, IneDelegate {
        private final int refnum;

        @Override
        public native long onStatusChanged(long status, long errCode);

        @Override
        public native long protect(long fd);

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyIneDelegate(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

    }
}
