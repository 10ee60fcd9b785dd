package com.draratro.songpal.foundation.tandem;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.tandem.TandemHandler;
import com.draratro.songpal.foundation.j2objc.tandem.TandemIdCreator;
import com.draratro.songpal.tandemfamily.EntryPoint;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.SocketConnectionException;
import com.draratro.songpal.tandemfamily.SocketCreationException;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevB;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.tandemfamily.util.DevBCreator;
import com.draratro.songpal.util.SpLog;

/**
 * Class helping to connect to Tandem over SPP
 */
public class TandemSppConnectionInitiator {

    private static final String TAG = TandemSppConnectionInitiator.class.getSimpleName();

    private final TandemHandler handler;

    private final DeviceIdProvider deviceIdProvider;

    /**
     * The entry point of the latest attempt. Its session and message parser hold it only weakly:
     * until the device registry takes it on the speaker's first ConnectReq, nothing else keeps it
     * from being collected, and a collected one drops every frame.
     */
    private EntryPoint connecting;

    /**
     * Constructor.
     *
     * @param handler {@link TandemHandler} implementation instance.
     * @param deviceIdProvider {@link DeviceIdProvider} implementation instance.
     */
    public TandemSppConnectionInitiator(TandemHandler handler,
                                        DeviceIdProvider deviceIdProvider) {
        this.handler = handler;
        this.deviceIdProvider = deviceIdProvider;
    }

    /**
     * Maps Tandem session events to TandemHandler calls; events whose DeviceId cannot be created
     * are dropped.
     */
    private final SessionHandler<Tandem> sessionHandler = new SessionHandler<Tandem>() {
        @Override
        public void onEntryPointCreated(Tandem tandem) {
            DeviceId deviceId = TandemIdCreator.createDeviceId(tandem, deviceIdProvider);
            if (deviceId != null) {
                handler.onTandemLost(deviceId);
            }
        }

        @Override
        public void onEntryPointClosed(Tandem tandem) {
            SpLog.info(TAG, "onCreatedTandem Tandem");
            DeviceId deviceId = TandemIdCreator.createDeviceId(tandem, deviceIdProvider);
            if (deviceId != null) {
                handler.onTandemReceived(deviceId, tandem, null);
            }
        }
    };

    /**
     * Makes at most retryCount + 1 attempts, sleeping 2 seconds before each retry; with the value
     * 2 from connect that is 3 attempts and up to 4 seconds of waiting. Only
     * SocketConnectionException is retried; a socket creation failure ends immediately.
     */
    private void connectWithRetry(BdAddress bdAddress, Context context, int retryCount) {
        try {
            connecting = DevBCreator.createSession(bdAddress.formatColon(), new InitiatorMcSppDevB(),
                    sessionHandler, context);
        } catch (SocketCreationException e) {
            SpLog.warn(TAG, "Fail to create Bluetooth socket !");
        } catch (SocketConnectionException e) {
            SpLog.debug(TAG, String.format("connectTandemSpp : remaining retry count[%s]", retryCount));
            // At zero the last failure is logged and the method returns without notifying the
            // handler.
            if (retryCount > 0) {
                try {
                    Thread.sleep(2000);
                    connectWithRetry(bdAddress, context, retryCount - 1);
                    SpLog.debug(TAG, "connectTandemSpp : Retry SPP connection");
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
        // From API 31 connecting needs BLUETOOTH_CONNECT at runtime; without it nothing is
        // attempted and the handler is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            SpLog.warn(TAG, "connectTandemSpp BLUETOOTH_CONNECT not granted");
            return;
        }

        connectWithRetry(bdAddress, context, 2);
    }
}
