/*
 * Opens an outgoing SPP connection to an Mc device and reports the result to an McHandler. connect
 * checks the Bluetooth connect permission on Android 12 and later. connectWithRetry then asks
 * DevBCreator for a session and retries when the connection fails. The SessionHandler callbacks
 * turn each Mc into a DeviceId through the DeviceIdProvider and pass it to the handler; an Mc that
 * yields no DeviceId is skipped.
 */
package com.draratro.songpal.foundation.tandem;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.tandem.McHandler;
import com.draratro.songpal.foundation.j2objc.tandem.McIdCreator;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.SocketConnectionException;
import com.draratro.songpal.tandemfamily.SocketCreationException;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevBV2;
import com.draratro.songpal.tandemfamily.util.DevBCreator;
import com.draratro.songpal.util.SpLog;

/**
 * Class helping to connect to Mc over SPP
 */
public class McSppConnectionInitiator {

    private static final String TAG = McSppConnectionInitiator.class.getSimpleName();

    private final McHandler handler;

    private final DeviceIdProvider deviceIdProvider;

    /**
     * Constructor.
     *
     * @param handler {@link McHandler} implementation instance.
     * @param deviceIdProvider {@link DeviceIdProvider} implementation instance.
     */
    public McSppConnectionInitiator(McHandler handler, DeviceIdProvider deviceIdProvider) {
        this.handler = handler;
        this.deviceIdProvider = deviceIdProvider;
    }

    /**
     * One handler is shared by every attempt; when McIdCreator returns null, the event is dropped
     * and the McHandler is not called.
     */
    private final SessionHandler<Mc> sessionHandler = new SessionHandler<Mc>() {
        @Override
        public void onEntryPointCreated(Mc mc) {
            DeviceId deviceId = McIdCreator.createDeviceId(mc, deviceIdProvider);
            if (deviceId != null) {
                handler.onDisconnected(deviceId);
            }
        }

        @Override
        public void onEntryPointClosed(Mc mc) {
            SpLog.info(TAG, "onCreated Mc");
            DeviceId deviceId = McIdCreator.createDeviceId(mc, deviceIdProvider);
            if (deviceId != null) {
                handler.onMcReceived(deviceId, mc);
            }
        }
    };

    /**
     * Recursive: retryCount is the number of attempts still allowed after this one, so starting at
     * 2 gives at most three attempts with two seconds between them. Only SocketConnectionException
     * is retried; a socket creation failure gives up at once, and an interrupted sleep ends the
     * chain. No failure reaches the caller except through the log.
     */
    private void connectWithRetry(BdAddress bdAddress, Context context, int retryCount) {
        try {
            DevBCreator.createSession(bdAddress.formatColon(), new InitiatorMcSppDevBV2(),
                    sessionHandler, context);
        } catch (SocketCreationException e) {
            SpLog.warn(TAG, "Fail to create Bluetooth socket !");
        } catch (SocketConnectionException e) {
            SpLog.debug(TAG,
                    String.format("connectMcSpp : remaining retry count[%s]", retryCount));
            if (retryCount > 0) {
                try {
                    // The pause runs on the caller's thread, so connect blocks for the whole retry
                    // chain, up to about four seconds of sleeping plus the attempts themselves.
                    Thread.sleep(2000);
                    connectWithRetry(bdAddress, context, retryCount - 1);
                    SpLog.debug(TAG, "connectMcSpp : Retry SPP connection");
                } catch (InterruptedException ee) {
                    SpLog.logException(TAG, ee);
                }
            }
        }
    }

    /**
     * Start Bluetooth RFCOMM initiation
     * @param bdAddress Bluetooth device address to which SPP connection should be initiated to
     * @param context Context
     */
    public void connect(BdAddress bdAddress, Context context) {
        // On Android 12 and later without BLUETOOTH_CONNECT, the attempt is skipped with only a
        // warning, and the handler hears nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            SpLog.warn(TAG, "connectMcSpp BLUETOOTH_CONNECT not granted");
            return;
        }

        connectWithRetry(bdAddress, context, 2);
    }
}
