/*
 * Defines a Binder IPC callback with one method, actionPerformed, that carries a single int. Stub
 * is the receiving side: onTransact checks the interface token, reads the int and calls
 * actionPerformed. Proxy is the calling side: it writes the token and the int, sends the call
 * synchronously, and rethrows any exception reported back. asInterface returns the local object
 * when the binder lives in this process and wraps it in a Proxy otherwise.
 */
package com.pelsavio.directpass.helper;

public interface ICreateAccountAidlCallback extends android.os.IInterface
{
	/**
	 * Token written by Proxy and checked by Stub. Both ends must use the same string or
	 * enforceInterface rejects the call.
	 */
	java.lang.String DESCRIPTOR = "com.pelsavio.directpass.helper.ICreateAccountAidlCallback";

	/** Default implementation that does nothing. */
	public static class Default implements com.pelsavio.directpass.helper.ICreateAccountAidlCallback
	{
		@Override
		public void actionPerformed(int msgId) throws android.os.RemoteException
		{
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return null;
		}
	}

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.pelsavio.directpass.helper.ICreateAccountAidlCallback
	{
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Registering under DESCRIPTOR lets queryLocalInterface return this object, so
			// in-process callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.pelsavio.directpass.helper.ICreateAccountAidlCallback interface,
		 * generating a proxy if needed.
		 */
		public static com.pelsavio.directpass.helper.ICreateAccountAidlCallback asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// A non-null result means the binder is in this process, so it is used directly.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.pelsavio.directpass.helper.ICreateAccountAidlCallback)))
			{
				return ((com.pelsavio.directpass.helper.ICreateAccountAidlCallback) iin);
			}
			return new com.pelsavio.directpass.helper.ICreateAccountAidlCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			java.lang.String descriptor = DESCRIPTOR;
			// Only user call codes carry an interface token. System codes such as
			// INTERFACE_TRANSACTION are handled without this check.
			if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(descriptor);
			}
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					// Answers a descriptor query with the interface name.
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_actionPerformed:
				{
					int _arg0;
					// The read order must match the order in which Proxy.actionPerformed writes,
					// which is one int after the token.
					_arg0 = data.readInt();
					this.actionPerformed(_arg0);
					reply.writeNoException();
					return true;
				}
				default:
				{
					// Unknown codes fall through to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements com.pelsavio.directpass.helper.ICreateAccountAidlCallback
		{
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void actionPerformed(int msgId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(msgId);
					// Flags 0 makes the call block until the remote side has replied.
					mRemote.transact(Stub.TRANSACTION_actionPerformed, _data, _reply, 0);
					// Rethrows an exception that the remote side wrote into the reply; a normal
					// return carries no result.
					_reply.readException();
				}
				finally
				{
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Method codes start at FIRST_CALL_TRANSACTION. A second method would take the next value,
		 * and both sides must agree on the numbering.
		 */
		static final int TRANSACTION_actionPerformed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void actionPerformed(int msgId) throws android.os.RemoteException;
}
