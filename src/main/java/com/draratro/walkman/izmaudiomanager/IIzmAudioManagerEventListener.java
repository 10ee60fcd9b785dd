/*
 * Defines a Binder IPC contract for four playback events (volume, mute, stop and pause) together
 * with both of its sides. A receiver subclasses Stub, whose onTransact unpacks each incoming
 * transaction and calls the matching abstract method. A sender obtains the interface through
 * asInterface, which returns the local object in the same process or wraps the remote binder in
 * Proxy. Proxy writes the interface token and then the arguments into a Parcel, and makes a
 * blocking transact call with the same code that Stub switches on, so codes 1 to 4 and the
 * argument order must stay identical on both sides.
 */
package com.draratro.walkman.izmaudiomanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIzmAudioManagerEventListener
        extends IInterface {
    void onMuteChanged(boolean muted)
            throws RemoteException;

    void onPaused()
            throws RemoteException;

    void onStopped()
            throws RemoteException;

    void onVolumeChanged(int volume)
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements IIzmAudioManagerEventListener {

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it, so
         * same-process callers of asInterface get the object itself instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, "com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
        }

        /**
         * A null binder gives null. A binder whose local interface is this type is cast and used
         * directly, so calls skip parceling. Any other binder, such as one living in another
         * process, is wrapped in a Proxy.
         */
        public static IIzmAudioManagerEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
            if ((iin != null) && ((iin instanceof IIzmAudioManagerEventListener))) {
                return (IIzmAudioManagerEventListener) iin;
            }
            return new Proxy(binder);
        }

        /**
         * These callbacks are redeclared without throws RemoteException, so receiver
         * implementations cannot throw that checked exception.
         */
        @Override
        public abstract void onStopped();

        @Override
        public abstract void onPaused();

        public IBinder asBinder() {
            return this;
        }

        @Override
        public abstract void onMuteChanged(boolean muted);

        @Override
        public abstract void onVolumeChanged(int volume);

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes carry the interface token, so only they are checked.
            // enforceInterface rejects the call if the caller wrote a different descriptor.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface("com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
            }
            // INTERFACE_TRANSACTION asks for the descriptor and is answered here, without reaching
            // the switch.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
                return true;
            }
            switch (code) {
                default:
                    // Codes outside 1 to 4 go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                case 4:
                    onPaused();
                    reply.writeNoException();
                    return true;
                case 3:
                    onStopped();
                    reply.writeNoException();
                    return true;
                case 2:
                    // Mute arrives as an int, and any nonzero value means muted, which matches the
                    // 1 or 0 that Proxy writes.
                    onMuteChanged(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 1:
                    onVolumeChanged(data.readInt());
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Client side, used when asInterface finds no local interface. Each method blocks until
         * the receiver's onTransact returns.
         */
        private static class Proxy
                implements IIzmAudioManagerEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onMuteChanged(boolean muted)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Booleans travel as ints: 1 when muted, cleared to 0 otherwise.
                int muteFlag = 1;
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
                    if (!muted) {
                        muteFlag = 0;
                    }
                    data.writeInt(muteFlag);
                    // Flag 0 makes this a two-way call that waits for the reply, and readException
                    // then rethrows any exception the receiver recorded.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPaused()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStopped()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onVolumeChanged(int volume)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener");
                    data.writeInt(volume);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
