/*
 * Defines a binder callback that carries a request id, a result code and a byte payload across
 * processes. A receiver extends Stub and implements onNetResult. A sender wraps the receiver's
 * IBinder with asInterface and calls onNetResult on the result. That result is the receiver itself
 * when it lives in the same process, or else a Proxy that marshals the three arguments into a
 * Parcel, which Stub.onTransact unmarshals in the same order before calling the receiver. Default
 * is a no-op implementation with no binder.
 */
package com.lanvofen.commcenter.crossprocess;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 网络结果
 */
public interface INetResult extends android.os.IInterface
{
    /**
     * Both ends must use the same descriptor: the proxy writes it as an interface token, and the
     * stub's enforceInterface rejects a call whose token differs.
     */
    public static final java.lang.String DESCRIPTOR = "com.lanvofen.commcenter.crossprocess.INetResult";

	/**
	 * 网络操作结果
	 * @param ssid 请求id
	 * @param netResult 网络结果
	 * @param data 网络数据
	 */
    public void onNetResult(int ssid,int netResult,byte[] data) throws android.os.RemoteException;
    
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.lanvofen.commcenter.crossprocess.INetResult
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it
            // directly, so same-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.lanvofen.commcenter.crossprocess.INetResult interface,
         * generating a proxy if needed.
         */
        public static com.lanvofen.commcenter.crossprocess.INetResult asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null interface rather than a proxy.
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.lanvofen.commcenter.crossprocess.INetResult))) {
                return ((com.lanvofen.commcenter.crossprocess.INetResult)iin);
            }
            return new com.lanvofen.commcenter.crossprocess.INetResult.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Only user-defined call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are handled without it.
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
            case TRANSACTION_onNetResult:
            {
                // Fields are read in the proxy's write order (int, int, then byte array); changing
                // either side alone misaligns the parcel.
                int ssid;
                ssid = data.readInt();
                int result;
                result = data.readInt();
                byte[] data2;
                data2 = data.createByteArray();
                this.onNetResult(ssid, result, data2);
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.lanvofen.commcenter.crossprocess.INetResult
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
            @Override public void onNetResult(int ssid, int result, byte[] data) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ssid);
                    _data.writeInt(result);
                    _data.writeByteArray(data);
                    // Flags 0 makes the call synchronous: it waits for the stub to write its
                    // reply, and readException rethrows any exception the stub reported.
                    mRemote.transact(Stub.TRANSACTION_onNetResult, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        static final int TRANSACTION_onNetResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
   
	public static class Default implements INetResult
	{
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onNetResult(int ssid, int result, byte[] data)
				throws RemoteException {
		}
		
	}    
    
}
