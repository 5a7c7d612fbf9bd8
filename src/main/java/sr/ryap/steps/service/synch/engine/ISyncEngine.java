/*
 * The Binder IPC contract for the sync engine: four void calls that cancel one sync, cancel a sync
 * group, and enable or disable the sensor. Stub is the service side: a subclass implements the
 * four methods, and onTransact reads each incoming Parcel by transaction code and calls the
 * matching method. Proxy is the client side: each method writes the interface token and arguments
 * into a Parcel, sends it with transact, and rethrows any exception carried in the reply.
 * asInterface chooses between the local object and a Proxy, so callers use one interface in or out
 * of process.
 */
package sr.ryap.steps.service.synch.engine;

public interface ISyncEngine extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements ISyncEngine {
        /**
         * Every Proxy call writes this token first, and onTransact checks it with
         * enforceInterface. Both sides must use the same string, or the call fails.
         */
        private static final String DESCRIPTOR = "sr.ryap.steps.service.synch.engine.ISyncEngine";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the stub
            // itself, which asInterface relies on.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an sr.ryap.steps.service.synch.engine.ISyncEngine interface,
         * generating a proxy if needed.
         */
        public static ISyncEngine asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub, so calls run as plain method calls with
            // no parceling; across processes it is null and a Proxy wraps the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISyncEngine))) {
                return ((ISyncEngine) iin);
            }
            return new ISyncEngine.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; the reply names this
                // interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_cancelSync: {
                    // Data is read in the order Proxy.cancelSync wrote it: token, then the id
                    // string. writeNoException marks success, so the proxy's readException returns
                    // normally.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.cancelSync(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelSyncGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.cancelSyncGroup(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // There are no arguments; only the token is checked.
                case TRANSACTION_enableSensor: {
                    data.enforceInterface(DESCRIPTOR);
                    this.enableSensor();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disableSensor: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disableSensor();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISyncEngine {
            /**
             * All calls go through this remote binder; asBinder returns it, not the proxy.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void cancelSync(java.lang.String sync_id) throws android.os.RemoteException {
                // Parcels come from a shared pool; the finally block recycles both even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sync_id);
                    // Flag 0 makes the call synchronous: it blocks until the service's onTransact
                    // returns, and readException then rethrows any exception written into the
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_cancelSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelSyncGroup(java.lang.String sync_group_id) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sync_group_id);
                    mRemote.transact(Stub.TRANSACTION_cancelSyncGroup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableSensor() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, matching onTransact, which reads nothing more for
                    // this code.
                    mRemote.transact(Stub.TRANSACTION_enableSensor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disableSensor() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disableSensor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order. Proxy and onTransact
         * share this table, so a new method needs a new code appended, not a renumbering.
         */
        static final int TRANSACTION_cancelSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancelSyncGroup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_enableSensor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_disableSensor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    /**
     * Like every method here, it throws RemoteException when the binder call fails, for example if
     * the remote process has died.
     */
    public void cancelSync(java.lang.String sync_id) throws android.os.RemoteException;

    public void cancelSyncGroup(java.lang.String sync_group_id) throws android.os.RemoteException;

    public void enableSensor() throws android.os.RemoteException;
    public void disableSensor() throws android.os.RemoteException;
}
