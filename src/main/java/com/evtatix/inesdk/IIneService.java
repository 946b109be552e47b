/*
 * Defines a Binder interface for a remote service with four calls: getMode, getState, start and
 * stop. Stub is the service side: its onTransact unpacks each Parcel by transaction code and calls
 * the implementation. Proxy is the client side: it packs the same arguments in the same order and
 * sends them through IBinder.transact. asInterface returns the local object when the service is in
 * the same process and a Proxy otherwise. A process-wide default implementation, set once through
 * setDefaultImpl, takes over a call when transact returns false, and start and stop are sent
 * one-way with no reply.
 */
package com.evtatix.inesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIneService extends android.os.IInterface {
    int getMode() throws RemoteException;

    boolean getState() throws RemoteException;

    /**
     * Arguments travel through the Parcel in exactly this order in both Proxy.start and
     * Stub.onTransact; ota is sent as an int and isLog as 1 or 0.
     */
    void start(String address, String port, int ota, String method, String user_id, String password, String token, boolean isLog) throws RemoteException;

    void stop(boolean isLog) throws RemoteException;

    /**
     * Base class for the service side: a subclass supplies the four methods, and the Binder
     * framework calls onTransact for each incoming call.
     */
    abstract class Stub extends Binder implements IIneService {
        /**
         * The Proxy writes this token first in every request, and enforceInterface checks it
         * before any argument is read; it must equal the string literals used elsewhere in this
         * file.
         */
        private static final String DESCRIPTOR = "com.evtatix.inesdk.IIneService";

        /**
         * attachInterface registers this object under the descriptor so that queryLocalInterface
         * in asInterface can return it directly to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.evtatix.inesdk.IIneService");
        }

        /**
         * Returns null for a null binder, the local Stub itself when queryLocalInterface finds an
         * IIneService, and otherwise a new Proxy that sends every call through transact.
         */
        public static IIneService asInterface(IBinder obj) {
            if (obj == null) return null;

            IInterface localInterface = obj.queryLocalInterface("com.evtatix.inesdk.IIneService");
            if (localInterface != null && localInterface instanceof IIneService)
                return (IIneService) localInterface;

            return new Proxy(obj);
        }

        public static IIneService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Codes must match between onTransact and Proxy; IBinder.FIRST_CALL_TRANSACTION is 1, so
         * TRANSACTION_stop is 1 + 3 = 4 and the four codes run from 1 to 4 with no clash.
         */
        static final int TRANSACTION_getMode = 1;
        static final int TRANSACTION_getState = 2;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_stop =IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Allows a single non-null default. A null impl returns false and leaves the slot empty.
         * The first non-null impl is stored and returns true. Any call after that throws
         * IllegalStateException, even one passing null.
         */
        public static boolean setDefaultImpl(IIneService impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel rawData, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case TRANSACTION_getMode: {
                    rawData.enforceInterface(DESCRIPTOR);
                    int _result = this.getMode();
                    // writeNoException must come before the result because Proxy.getMode calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getState: {
                    rawData.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getState();
                    reply.writeNoException();
                    // Booleans cross the Parcel as 1 or 0; Proxy.getState reads any non-zero value
                    // as true.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                // Nothing is written to reply for start and stop because the Proxy sends them with
                // FLAG_ONEWAY and a null reply Parcel.
                case TRANSACTION_start: {
                    rawData.enforceInterface(DESCRIPTOR);
                    String _host = rawData.readString();
                    String _port = rawData.readString();
                    int _ota = rawData.readInt();
                    String _method = rawData.readString();
                    String _user_id = rawData.readString();
                    String _password = rawData.readString();
                    String _token = rawData.readString();
                    boolean _isLog = rawData.readInt() != 0;
                    this.start(_host, _port, _ota, _method, _user_id, _password, _token, _isLog);
                    return true;
                }
                case TRANSACTION_stop: {
                    rawData.enforceInterface(DESCRIPTOR);
                    boolean _isLog = rawData.readInt() != 0;
                    this.stop(_isLog);
                    return true;
                }
                // Answers the framework's descriptor query with the same string the Proxy writes
                // as its token.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, rawData, reply, flag);
        }

        /**
         * Client side of the interface: turns each method call into a transact on the remote
         * binder held in mRemote.
         */
        private static class Proxy implements IIneService {
            private IBinder mRemote;

            Proxy(IBinder bt) {
                this.mRemote = bt;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.evtatix.inesdk.IIneService";
            }

            @Override
            public int getMode() throws RemoteException {
                // Both Parcels come from the pool through obtain and go back through recycle in
                // finally, so they are released even when readException throws.
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.evtatix.inesdk.IIneService");
                    // The default implementation supplies the result only when transact returns
                    // false and a default is set; otherwise, including a false return with no
                    // default, the reply is read as if the call went through.
                    if (!this.mRemote.transact(TRANSACTION_getMode, _data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getMode();
                    } else {
                        // readException rethrows any exception the service side wrote into the
                        // reply; a normal reply then holds the int result.
                        reply.readException();
                        _result = reply.readInt();
                    }
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evtatix.inesdk.IIneService");
                    if (!this.mRemote.transact(TRANSACTION_getState, _data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getState();
                    } else {
                        reply.readException();
                        _result = 0 != reply.readInt();
                    }
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by all Proxy instances, read through Stub.getDefaultImpl and stored once
             * through Stub.setDefaultImpl.
             */
            public static IIneService sDefaultImpl;

            @Override
            public void start(String host, String port, int ota, String method, String user_id, String password, String token, boolean isLog) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evtatix.inesdk.IIneService");
                    _data.writeString(host);
                    _data.writeString(port);
                    _data.writeInt(ota);
                    _data.writeString(method);
                    _data.writeString(user_id);
                    _data.writeString(password);
                    _data.writeString(token);
                    _data.writeInt(isLog ? 1 : 0);
                    // FLAG_ONEWAY makes transact return without waiting for the service, and reply
                    // is null because nothing comes back; only a false return hands the call to
                    // the default implementation.
                    boolean isTransactSuccess = this.mRemote.transact(TRANSACTION_start, _data, null, IBinder.FLAG_ONEWAY);
                    if (!isTransactSuccess && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().start(host, port, ota, method, user_id, password, token, isLog);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void stop(boolean isLog) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evtatix.inesdk.IIneService");
                    _data.writeInt(isLog ? 1 : 0);
                    // As in start, the call is sent one-way, and the default implementation runs
                    // only if transact returns false.
                    final boolean _status = this.mRemote.transact(TRANSACTION_stop, _data, null,
                        IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stop(isLog);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: getMode returns 0, getState returns false, start and stop do nothing,
     * and asBinder returns null. Declared inside an interface, it is implicitly public and static,
     * so it can be passed to Stub.setDefaultImpl.
     */
    class Default implements IIneService {
        @Override
        public int getMode() throws RemoteException {
            return 0;
        }

        @Override
        public boolean getState() throws RemoteException {
            return false;
        }

        @Override
        public void start(String host, String port, int ota, String method, String user_id, String password, String token, boolean isLog) throws RemoteException {

        }

        @Override
        public void stop(boolean isLog) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
