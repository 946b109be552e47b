// Stand-in for the Java side of the gomobile runtime (go.Seq), which no registry serves. It loads
// the engine's native library ("gojni", built from stubs/native/ine_engine.c) and keeps the
// engine's reference counts in step with the Java proxies (ine.IneInstance and friends) that
// stand for engine objects: each proxy is tracked, and once the garbage collector has dropped it
// the engine is told to release the object behind its refnum.
package go;

import android.content.Context;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Seq {

    static {
        System.loadLibrary("gojni");
    }

    private static Context context;

    private static final ReferenceQueue<Proxy> collected = new ReferenceQueue<>();

    /** Keeps each Ref reachable until its proxy has been collected and its refnum released. */
    private static final Set<Ref> live = Collections.synchronizedSet(new HashSet<Ref>());

    private Seq() {
    }

    /** Forces this class (and so the native library) to load. */
    public static void touch() {
    }

    /** Hands the runtime the application context. */
    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    /** Raises the engine's count for refnum before the refnum is passed back into the engine. */
    public static void incGoRef(int refnum, Proxy obj) {
        if (obj == null) {
            throw new NullPointerException("proxy for refnum " + refnum);
        }
        incGoObjectRef(refnum);
    }

    /** Ties a new proxy to its engine refnum; the refnum is released once the proxy is collected. */
    public static void trackGoRef(int refnum, Proxy obj) {
        releaseCollected();
        live.add(new Ref(refnum, obj, collected));
    }

    private static void releaseCollected() {
        Reference<? extends Proxy> r;
        while ((r = collected.poll()) != null) {
            Ref ref = (Ref) r;
            live.remove(ref);
            destroyRef(ref.refnum);
        }
    }

    /** A Java object standing for an engine object, known to the engine by its refnum. */
    public interface Proxy {
        int incRefnum();
    }

    /** Watches one proxy on behalf of the engine object behind refnum. */
    static final class Ref extends PhantomReference<Proxy> {
        final int refnum;

        Ref(int refnum, Proxy obj, ReferenceQueue<Proxy> queue) {
            super(obj, queue);
            this.refnum = refnum;
        }
    }

    private static native void incGoObjectRef(int refnum);

    private static native void destroyRef(int refnum);
}
