/*
 * Opens an RFCOMM session to a device B and wraps it in an EntryPoint built by the given
 * Initiator. Control runs from the permission and adapter checks, through socket creation for the
 * initiator's remote UUID, to an SppSession that is handed to the entry point and then started.
 */
package com.draratro.songpal.tandemfamily.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.draratro.songpal.tandemfamily.EntryPoint;
import com.draratro.songpal.tandemfamily.Initiator;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.SocketConnectionException;
import com.draratro.songpal.tandemfamily.SocketCreationException;
import com.draratro.songpal.tandemfamily.spp.SppSession;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;

public class DevBCreator {

    private static final String logTag = DevBCreator.class.getSimpleName();

    /**
     * 機器Bに対して接続を開始し、通信担当オブジェクトを作成する
     * 接続に失敗すると例外を返す
     *
     * @param deviceAddress 機器Bのbluetoothアドレス
     * @param initiator EntryPointのInitiator
     * @param handler    SessionのHandler
     * @param context Context
     */
    public static <T extends EntryPoint> EntryPoint createSession(final String deviceAddress, Initiator<T> initiator, SessionHandler<T> handler, Context context) throws SocketConnectionException, SocketCreationException {
        // On Android 12 and later a missing BLUETOOTH_SCAN grant makes the method return null
        // instead of throwing, so callers must handle a null result as well as the two exceptions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int permissionCheck = context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                SpLog.error(logTag, "Bluetooth permission Missing.");
                return null;
            }
        }
        //noinspection deprecation
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            SpLog.error(logTag, "BluetoothAdapter is null");
            return null;
        }

        final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            SpLog.error(logTag, "BluetoothDevice is null. bdAddress = " + deviceAddress);
            return null;
        }

        // Discovery is cancelled first because an ongoing scan slows down or disrupts RFCOMM
        // connection attempts.
        adapter.cancelDiscovery();

        final BluetoothSocket nativeSock;
        // A failure here becomes SocketCreationException, distinct from the
        // SocketConnectionException thrown later, so callers can tell a socket that could not be
        // made from one that could not be used.
        try {
            nativeSock = device.createRfcommSocketToServiceRecord(initiator.getRemoteUuid());
        } catch (IOException e) {
            SpLog.logException(logTag, e);
            throw new SocketCreationException("Fail to create BluetoothSocket for " + deviceAddress);
        }

        final Session session = new SppSession(nativeSock);
        final T entryPoint = initiator.createEntryPoint(
                deviceAddress,
                device.getName(),
                session,
                handler,
                AndroidThread.getInstance());
        // The session is flushed before the entry point starts; an IOException from either step is
        // logged and turned into SocketConnectionException, and the entry point is not returned.
        try {
            session.flush();
            entryPoint.start();
        } catch (IOException e) {
            SpLog.logException(logTag, e);
            throw new SocketConnectionException("");
        }
        return entryPoint;
    }
}
