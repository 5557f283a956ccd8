/*
 * Defines the binder contract for controlling downloads across processes. A Stub on the service
 * side decodes each transaction and calls the matching method, a Proxy on the client side packs
 * arguments into Parcels and sends them, and Default does nothing. asInterface chooses between the
 * local Stub and a Proxy. Both ends must agree on the descriptor string and the transaction
 * numbers. Calls wait for a reply, since every transact passes flag 0.
 */
package com.soldezo.downloadmanager.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    void addTask(String url) throws RemoteException;

    void continueTask(String url) throws RemoteException;

    void deleteTask(String url) throws RemoteException;

    void pauseTask(String url) throws RemoteException;

    void startManage() throws RemoteException;

    public static abstract class Stub extends Binder implements IDownloadService {
        /**
         * Every Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface; it is also the answer to INTERFACE_TRANSACTION and the key for
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.soldezo.downloadmanager.services.IDownloadService";
        /**
         * The codes Proxy sends and onTransact reads.
         */
        static final int TRANSACTION_addTask = 2;
        /**
         * Both processes must use the same numbers; a mismatch routes a call to a different method
         * or to Binder's own handling.
         */
        static final int TRANSACTION_continueTask = 5;
        static final int TRANSACTION_deleteTask = 4;
        static final int TRANSACTION_pauseTask = 3;
        static final int TRANSACTION_startManage = 1;

        private static class Proxy implements IDownloadService {
            /**
             * Fallback used when the remote returns false from transact; set once through
             * Stub.setDefaultImpl and shared by all proxies.
             */
            public static IDownloadService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void startManage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote did not handle the code; only then,
                    // and only if a default is registered, is the call replayed locally. Otherwise
                    // readException rethrows any exception the service wrote into the reply.
                    if (this.mRemote.transact(Stub.TRANSACTION_startManage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().startManage();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addTask(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The URL goes after the token, the order onTransact reads it back in; a null
                    // url arrives as null.
                    data.writeString(url);
                    if (this.mRemote.transact(Stub.TRANSACTION_addTask, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().addTask(url);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void pauseTask(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    if (this.mRemote.transact(Stub.TRANSACTION_pauseTask, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().pauseTask(url);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void deleteTask(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteTask, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().deleteTask(url);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void continueTask(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    if (this.mRemote.transact(Stub.TRANSACTION_continueTask, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().continueTask(url);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process finds
            // it through queryLocalInterface and skips the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In-process binders return the Stub itself; a remote binder yields null here, so it
            // is wrapped in a Proxy.
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IDownloadService)) {
                return new Proxy(iBinder);
            }
            return (IDownloadService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch by code: each known code checks the token, reads the url for the four
            // one-argument calls, invokes the method, and writes the empty exception header that
            // Proxy's readException consumes. For example, code 3 reads one string and calls
            // pauseTask.
            if (code != TRANSACTION_startManage) {
                if (code != TRANSACTION_addTask) {
                    if (code != TRANSACTION_pauseTask) {
                        if (code != TRANSACTION_deleteTask) {
                            if (code != TRANSACTION_continueTask) {
                                // INTERFACE_TRANSACTION is answered with the descriptor without a
                                // token check; any other unknown code goes to Binder, which
                                // handles its own framework codes and returns false for the rest.
                                if (code != INTERFACE_TRANSACTION) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString(DESCRIPTOR);
                                return true;
                            }
                            // enforceInterface throws SecurityException when the sender's token
                            // differs from DESCRIPTOR, so the method is not run.
                            data.enforceInterface(DESCRIPTOR);
                            continueTask(data.readString());
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        deleteTask(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    pauseTask(data.readString());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                addTask(data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            startManage();
            reply.writeNoException();
            return true;
        }

        public static boolean setDefaultImpl(IDownloadService iDownloadService) {
            // Only the first non-null implementation is kept; later calls and null arguments
            // return false and leave it unchanged.
            if (Proxy.sDefaultImpl != null || iDownloadService == null) {
                return false;
            }
            Proxy.sDefaultImpl = iDownloadService;
            return true;
        }

        public static IDownloadService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose calls do nothing and whose asBinder returns null; an instance can
     * be registered through setDefaultImpl.
     */
    class Default implements IDownloadService {
        public void addTask(String url) throws RemoteException {
        }

        public void continueTask(String url) throws RemoteException {
        }

        public void deleteTask(String url) throws RemoteException {
        }

        public void pauseTask(String url) throws RemoteException {
        }

        public void startManage() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
