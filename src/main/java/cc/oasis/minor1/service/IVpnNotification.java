/*
 * Declares the three calls of the notification service and the receiving side of their Binder
 * transport: a Stub subclass implements start, reportStatus and stop, and onTransact maps each
 * incoming transaction code to one of them after checking the interface token.
 */
package cc.oasis.minor1.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of VpnNotifyService: start shows the notification switch, reportStatus hands
 * over the connection figures and stop removes the notification. Written as the Java form of the
 * AIDL interface, since the build has no aidl step.
 */
public interface IVpnNotification extends IInterface {

    void start() throws RemoteException;

    void reportStatus(int usedTime, long remainTime, boolean state, float netSpeed, double flow,
                      String curService) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Local implementation side: unpacks incoming transactions and calls the methods above.
     */
    abstract class Stub extends Binder implements IVpnNotification {
        /**
         * The token both sides write and check; a caller that sends another name is refused by
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "cc.oasis.minor1.service.IVpnNotification";
        /**
         * Codes follow the method order, starting at FIRST_CALL_TRANSACTION; a caller must use the
         * same numbering.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reportStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor, so a caller in the same process gets it
            // back from queryLocalInterface and calls it directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reportStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the caller wrote them; the boolean travels
                    // as an int, nonzero meaning true.
                    int usedTime = data.readInt();
                    long remainTime = data.readLong();
                    boolean state = data.readInt() != 0;
                    float netSpeed = data.readFloat();
                    double flow = data.readDouble();
                    String curService = data.readString();
                    reportStatus(usedTime, remainTime, state, netSpeed, flow, curService);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
