/*
 * Defines a binder callback that delivers one integer network state across processes. A listener
 * extends Stub and implements onNetworkStateChange. A caller turns the listener's IBinder into
 * this interface with asInterface, getting either the listener itself in the same process or a
 * Proxy that writes the state into a Parcel and transacts it. Stub.onTransact reads the integer
 * back and invokes the listener. Default implements the method as a no-op and returns a null
 * binder.
 */
package com.lanvofen.commcenter.crossprocess;

import android.os.IBinder;
import android.os.RemoteException;

public interface IOnNetworkStateChangeListener extends android.os.IInterface
{
    /**
     * The proxy writes this string as the interface token, and the stub's enforceInterface rejects
     * calls carrying any other, so both processes must agree on it.
     */
    public static final java.lang.String DESCRIPTOR = "com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener";

    public void onNetworkStateChange(int networkstate) throws android.os.RemoteException;
    
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener interface,
         * generating a proxy if needed.
         */
        public static com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener asInterface(android.os.IBinder obj)
        {
            // No binder means no listener, so null is returned instead of a proxy.
            if ((obj==null)) {
                return null;
            }
            // A non-null match means the object lives in this process and can be called directly
            // without marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener))) {
                return ((com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener)iin);
            }
            return new com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code)
            {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onNetworkStateChange:
            {
                int networkstate;
                // The single int is read exactly where the proxy wrote it, right after the
                // interface token.
                networkstate = data.readInt();
                this.onNetworkStateChange(networkstate);
                // Writing no-exception lets the proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void onNetworkStateChange(int networkstate) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(networkstate);
                    // With flags 0 the call blocks until the stub replies; an exception recorded
                    // by the stub is rethrown by readException.
                    mRemote.transact(Stub.TRANSACTION_onNetworkStateChange, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // The finally block returns both parcels to the pool on success and on failure
                    // alike.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Proxy and stub both switch on this shared code, the first user-defined transaction
         * number.
         */
        static final int TRANSACTION_onNetworkStateChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
   
	public static class Default implements IOnNetworkStateChangeListener
	{

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onNetworkStateChange(int networkstate)
				throws RemoteException {
		}
		
	}    
    
}
