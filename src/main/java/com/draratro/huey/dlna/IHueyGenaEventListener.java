/*
 * Defines a Binder IPC contract for passing event notifications between processes: either a
 * byte-array id, or a named variable with an int value. A caller gets an implementation through
 * Stub.asInterface, which returns the local object when the binder is in the same process and
 * otherwise wraps it in Proxy. Proxy writes the interface token and the arguments into a Parcel
 * and transacts with a numeric code. Stub.onTransact checks the token, reads the arguments back in
 * the same order and calls the abstract method on the receiving side.
 */
package com.draratro.huey.dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHueyGenaEventListener extends IInterface
{
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IHueyGenaEventListener
	{
		private static final String DESCRIPTOR =
			"com.draratro.huey.dlna.IHueyGenaEventListener";
		/**
		 * Proxy sends these codes and onTransact switches on them, so both sides must use the same
		 * values.
		 */
		static final int TRANSACTION_onEvent = 1;
		static final int TRANSACTION_onStateChanged = 2;

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			// Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
			// in the same process skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IHueyGenaEventListener interface,
		 * generating a proxy if needed.
		 */
		public static IHueyGenaEventListener asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IHueyGenaEventListener)
			{
				return (IHueyGenaEventListener)iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case TRANSACTION_onEvent:
					{
						// A parcel whose interface token differs from DESCRIPTOR is rejected here,
						// before any argument is read.
						data.enforceInterface(DESCRIPTOR);
						byte[] sid = data.createByteArray();
						onEvent(sid);
						reply.writeNoException();
						return true;
					}

				case TRANSACTION_onStateChanged:
					{
						data.enforceInterface(DESCRIPTOR);
						// The reads must match the write order in Proxy.onStateChanged: the string
						// first, then the int.
						String varName = data.readString();
						int value = data.readInt();
						onStateChanged(varName, value);
						reply.writeNoException();
						return true;
					}

				case IBinder.INTERFACE_TRANSACTION:
					{
						reply.writeString(DESCRIPTOR);
						return true;
					}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IHueyGenaEventListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onEvent(byte[] sid) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(sid);
					// Flags 0 makes this a two-way call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_onEvent, _data,
						_reply, 0);
					// If the remote side reported an exception, it is rethrown here in the caller.
					_reply.readException();
				}
				finally
				{
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onStateChanged(String varName, int value) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(varName);
					_data.writeInt(value);
					mRemote.transact(Stub.TRANSACTION_onStateChanged, _data,
						_reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void onEvent(byte[] sid) throws RemoteException;

	public void onStateChanged(String varName, int value) throws RemoteException;
}
