/*
 * Defines a Binder interface for push tasks and its cross-process plumbing. A service subclasses
 * Stub and implements the six methods; a client passes the service's IBinder to Stub.asInterface
 * and calls the same methods on the result. Across processes that result is a Proxy, which writes
 * the interface token and arguments into a Parcel, sends it with the method's transaction code and
 * reads back any exception or return value. Stub.onTransact reads them in the same order and calls
 * the implementation, so both sides must agree on DESCRIPTOR, the codes and the argument order.
 */
package com.platform.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPush extends IInterface {

    public abstract static class Stub extends Binder implements IPush {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, which throws when the token does not match.
         */
        private static final String DESCRIPTOR = "com.platform.push.IPush";
        /**
         * These codes identify methods on the wire; Proxy and Stub share the constants, but a peer
         * built with different numbers would invoke the wrong method.
         */
        static final int TRANSACTION_addPush = 1;
        static final int TRANSACTION_cancelPush = 2;
        static final int TRANSACTION_cancelAll = 3;
        static final int TRANSACTION_clear = 4;
        static final int TRANSACTION_init = 5;
        static final int TRANSACTION_getPushToken = 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can hand it straight
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPush asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder yields null rather than a proxy.
                return null;
            }
            // A local object skips marshalling entirely; only a binder from another process is
            // wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPush) {
                return ((IPush) iInterface);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addPush: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must match the Proxy's write order: msg, time, key.
                    String msg = data.readString();
                    long time = data.readLong();
                    String key = data.readString();
                    addPush(msg, time, key);
                    // writeNoException writes the header that the Proxy's readException consumes,
                    // so it must precede any return value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelPush: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    cancelPush(key);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAll: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // The six strings are read in the same order the Proxy writes them; swapping
                    // any two silently mixes up the settings.
                    String serverid = data.readString();
                    String platform = data.readString();
                    String appid = data.readString();
                    String pid = data.readString();
                    String type = data.readString();
                    String address = data.readString();
                    init(serverid, platform, appid, pid, type, address);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPushToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceToken = getPushToken();
                    reply.writeNoException();
                    // The token follows the no-exception header, matching the Proxy, which calls
                    // readException before readString.
                    reply.writeString(deviceToken);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPush {
            /**
             * Binder of the remote object; every call is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so passing it on hands over
                // the underlying connection.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void addPush(String msg, long time, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    _data.writeLong(time);
                    _data.writeString(key);
                    // Flag 0 makes this a two-way call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_addPush, _data, _reply, 0);
                    // Rethrows an exception written by the remote side, otherwise consumes the
                    // no-exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelPush(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_cancelPush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancelAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPushToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPushToken, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void init(String serverid, String platform, String appid, String pid, String type, String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serverid);
                    _data.writeString(platform);
                    _data.writeString(appid);
                    _data.writeString(pid);
                    _data.writeString(type);
                    _data.writeString(address);
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * 初始化推送参数信息
     */
    void init(String serverid, String platform, String appid, String pid, String type, String address) throws RemoteException;

    /**
     * 添加推送任务
     */
    void addPush(String msg, long time, String key) throws RemoteException;

    /**
     * 取消推送任务
     */
    void cancelPush(String key) throws RemoteException;

    /**
     * 取消全部推送任务
     */
    void cancelAll() throws RemoteException;

    /**
     * 清空所有推送任务
     */
    void clear() throws RemoteException;

    /**
     * 获取推送设备标识（Token）
     */
    String getPushToken() throws RemoteException;
}
