/*
 * Defines the Binder interface of the audio manager service and both ends of it. Stub runs in the
 * serving process: onTransact unpacks each incoming call and invokes the matching abstract method.
 * Proxy runs in the client: it packs the arguments into a Parcel and sends them with transact.
 * asInterface picks between them, returning the local object when the binder lives in the same
 * process and a Proxy otherwise. Both ends must write and read the arguments in the same order
 * under the same descriptor string, or the values are read out of place.
 */
package com.draratro.walkman.izmaudiomanager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Walkman audio manager service over Binder: the headset in use and the state of the audio
 * track, the extra information and stop mode of the track, and the listeners for its events.
 * Stub and Proxy use the same transaction codes, 1 to 9 in the order declared here.
 */
public interface IIzmAudioManager
        extends IInterface {
    int getCurrentHeadset()
            throws RemoteException;

    int getTrackState()
            throws RemoteException;

    /**
     * A null Bundle is allowed: it travels as a 0 flag and arrives at the service as null.
     */
    void setAudioTrackExtraInfo(Bundle extraInfo)
            throws RemoteException;

    void setAudioTrackStopMode(int mode)
            throws RemoteException;

    /**
     * The long travels with writeLong and is read with readLong, so all 64 bits pass.
     */
    void setAudioTrackMqaDecodeOutputInfo(long output)
            throws RemoteException;

    /**
     * The listener crosses as its binder and is rebuilt on the service side with
     * IIzmAudioManagerEventListener.Stub.asInterface.
     */
    void registerEventListener(IIzmAudioManagerEventListener listener)
            throws RemoteException;

    void unregisterEventListener(IIzmAudioManagerEventListener listener)
            throws RemoteException;

    void registerAudioTrackCallback(IIzmAudioTrackCallback callback)
            throws RemoteException;

    void unregisterAudioTrackCallback(IIzmAudioTrackCallback callback)
            throws RemoteException;

    /**
     * A service subclasses this and implements the nine methods; onTransact calls them on the
     * Binder thread that received the transaction.
     */
    public static abstract class Stub
            extends Binder
            implements IIzmAudioManager {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it in the same process and calls skip the Parcel round trip.
            attachInterface(this, "com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
        }

        public static IIzmAudioManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
            // The instanceof check keeps an object registered under the same descriptor but of
            // another type from being cast.
            if ((iin != null) && ((iin instanceof IIzmAudioManager))) {
                return (IIzmAudioManager) iin;
            }
            // Reached for a binder from another process, which has no local interface, so every
            // call goes through transact.
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes carry the token that Proxy writes with writeInterfaceToken;
            // enforceInterface throws a SecurityException on a mismatch. System codes such as
            // INTERFACE_TRANSACTION carry no token and are not checked.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                // Answers the descriptor query that Binder.getInterfaceDescriptor sends.
                reply.writeString("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                return true;
            }
            switch (code) {
                default:
                    // Codes outside 1 to 9 go to Binder.onTransact, which handles the built-in
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                case 1: {
                    int result = getCurrentHeadset();
                    // The reply holds the no-exception header first and the value second, which
                    // matches readException followed by readInt in the Proxy.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    int result = getTrackState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 3: {
                    // Reads the 0 or 1 flag written by the Proxy; the Bundle is read from the
                    // Parcel only after a nonzero flag.
                    setAudioTrackExtraInfo((data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    setAudioTrackStopMode(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    setAudioTrackMqaDecodeOutputInfo(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    // readStrongBinder returns the binder the Proxy wrote, and asInterface turns
                    // it back into a listener object.
                    registerEventListener(IIzmAudioManagerEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    unregisterEventListener(IIzmAudioManagerEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    registerAudioTrackCallback(IIzmAudioTrackCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    unregisterAudioTrackCallback(IIzmAudioTrackCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
        }

        private static class Proxy
                implements IIzmAudioManager {
            /**
             * The service's binder; every call is sent through it, and asBinder returns it so the
             * proxy can itself be passed over Binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int getCurrentHeadset()
                    throws RemoteException {
                // Both Parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because Stub.onTransact checks it before it reads any
                    // argument.
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    // Flags 0 make the call two-way: the caller blocks until the service has
                    // written its reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply; only then is the
                    // result read, so a failed call returns no value.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getTrackState()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setAudioTrackExtraInfo(Bundle extraInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    // Writes a 1 and then the Bundle, or only a 0 for null; this matches the flag
                    // that case 3 of onTransact reads.
                    if (extraInfo != null) {
                        data.writeInt(1);
                        extraInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setAudioTrackStopMode(int mode)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    // The mode is passed as a plain int; its range is not checked on either side.
                    data.writeInt(mode);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setAudioTrackMqaDecodeOutputInfo(long output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    data.writeLong(output);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerEventListener(IIzmAudioManagerEventListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    // A null listener is written as a null binder, not as a missing field, so the
                    // Parcel layout stays the same.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterEventListener(IIzmAudioManagerEventListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerAudioTrackCallback(IIzmAudioTrackCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    // The callback crosses as its binder and is rebuilt with
                    // IIzmAudioTrackCallback.Stub.asInterface in case 8.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterAudioTrackCallback(IIzmAudioTrackCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManager");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 9 is the last one; it must stay equal to case 9 in onTransact.
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
