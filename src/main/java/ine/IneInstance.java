/*
 * Java handle to a native instance identified by refnum and registered with Seq. The public
 * constructor creates the instance natively from a delegate, while the package-private one wraps
 * an existing refnum. Apart from the Object overrides and incRefnum, every method is native.
 */
package ine;

import go.Seq;

import java.util.Arrays;

public final class IneInstance implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Ine's static initialisation, which runs the native _init, before any native
        // method of this class is used.
        Ine.touch();
    }

    public IneInstance(IneDelegate delegate) {
        this.refnum = __NewIneInstance(delegate);
        Seq.trackGoRef(refnum, this);
    }

    private static native int __NewIneInstance(IneDelegate delegate);

    public native long checkConfig(String data);

    public native String checkVersion();

    public native String getDataDir();

    public final native String getPackageName();

    public final native void setPackageName(String v);

    public native long getStatus();

    public native String getVPNSetupArg();

    public native boolean isRunning();

    public native long queryStats(String tag, String direct);

    public native void shutdown();

    public native long start(String data, long wantedStatus);

    /**
     * Equality, hashing and toString all use only the package name, read through the native getter
     * on each call. Two handles with the same name, including both null, are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof IneInstance)) {
            return false;
        }
        IneInstance that = (IneInstance) o;

        String thisPackageName = this.getPackageName();
        String thatPackageName = that.getPackageName();
        if (thisPackageName == null) {
            if (thatPackageName != null) {
                return false;
            }
        } else if (!thisPackageName.equals(thatPackageName)) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getPackageName()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("IneInstance").append("{");
        b.append("PackageName:").append(getPackageName()).append(",");
        return b.append("}").toString();
    }

    /**
     * Increments Seq's count for refnum and returns that number.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    IneInstance(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

}
