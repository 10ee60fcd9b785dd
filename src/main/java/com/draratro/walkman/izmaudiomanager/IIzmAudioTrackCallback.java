/*
 * Defines a Binder IPC callback with two events, started and ended, for one audio track. Receivers
 * subclass Stub, whose onTransact maps code 1 to onStarted and code 2 to onEnded. Senders get the
 * interface from asInterface, which returns the local object in the same process or a Proxy around
 * a remote binder. Proxy sends a call that carries only the interface token and waits for the
 * reply, so the codes used by Proxy and Stub must stay matched.
 */
package com.draratro.walkman.izmaudiomanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIzmAudioTrackCallback
        extends IInterface {
    void onEnded()
            throws RemoteException;

    void onStarted()
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements IIzmAudioTrackCallback {

        public Stub() {
            attachInterface(this, "com.draratro.walkman.izmaudiomanager.IIzmAudioTrackCallback");
        }

        /**
         * A null binder stays null. A local implementation is cast and called directly, and any
         * other binder gets a Proxy.
         */
        public static IIzmAudioTrackCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.draratro.walkman.izmaudiomanager.IIzmAudioTrackCallback");
            if ((iin != null) && ((iin instanceof IIzmAudioTrackCallback))) {
                return (IIzmAudioTrackCallback) iin;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Declared without throws RemoteException, so implementations may not throw it.
         */
        @Override
        public abstract void onStarted();

        @Override
        public abstract void onEnded();

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // The descriptor token is checked only for user call codes, and a mismatch rejects the
            // transaction before any callback runs.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface("com.draratro.walkman.izmaudiomanager.IIzmAudioTrackCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.draratro.walkman.izmaudiomanager.IIzmAudioTrackCallback");
                return true;
            }
            switch (code) {
                // Unrecognised codes are passed to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
                case 2:
                    onEnded();
                    reply.writeNoException();
                    return true;
                case 1:
                    onStarted();
                    reply.writeNoException();
                    return true;
            }
        }

        private static class Proxy
                implements IIzmAudioTrackCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onEnded()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioTrackCallback");
                    // This is a blocking call. readException rethrows anything the receiver
                    // reported, and finally returns both parcels to the pool.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStarted()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.walkman.izmaudiomanager.IIzmAudioTrackCallback");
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
