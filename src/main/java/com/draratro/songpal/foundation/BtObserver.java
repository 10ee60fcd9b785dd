/*
 * Watches SPP sessions for Tandem connections and forwards them to a TandemHandler as device ids.
 * start stores the handler and creates an SppSessionProvider for the Tandem service UUID and name,
 * screened by the given firewall. stop clears the handler and disposes the provider. Each callback
 * resolves the tandem to a DeviceId through the DeviceIdProvider, and does nothing once stop has
 * cleared the handler or when no id is found.
 */
package com.draratro.songpal.foundation;

import android.content.Context;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.tandem.TandemHandler;
import com.draratro.songpal.foundation.j2objc.tandem.TandemIdCreator;
import com.draratro.songpal.foundation.tandem.SppFirewall;
import com.draratro.songpal.foundation.tandem.SppSessionProvider;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.SppConnectionContract;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

/**
 * SPP経由のTandem接続を監視するクラス
 */
final class BtObserver {
    private static final String TAG = BtObserver.class.getSimpleName();

    private final DeviceIdProvider deviceIdProvider;

    private TandemHandler tandemHandler;

    private SppSessionProvider sessionProvider;

    BtObserver(DeviceIdProvider deviceIdProvider) {
        this.deviceIdProvider = deviceIdProvider;
    }

    /**
     * The handler is cleared first, so callbacks arriving during disposal find it null and return.
     */
    void stop() {
        tandemHandler = null;
        if (sessionProvider != null) {
            sessionProvider.dispose();
            sessionProvider = null;
        }
    }

    /**
     * start replaces sessionProvider without disposing an earlier one, so stop is the only place a
     * provider is disposed.
     */
    void start(Context context, SppFirewall firewall, TandemHandler tandemHandler) {
        this.tandemHandler = tandemHandler;
        // The anonymous handler reads the tandemHandler field on each call rather than keeping the
        // argument, so a later stop takes effect at once.
        sessionProvider = new SppSessionProvider(context, new SessionHandler<Tandem>() {
                @Override
                public void onEntryPointCreated(final Tandem tandem) {
                    // A null id means the tandem could not be mapped, and the event is dropped.
                    DeviceId deviceId = TandemIdCreator.createDeviceId(tandem, deviceIdProvider);
                    if (BtObserver.this.tandemHandler != null && deviceId != null) {
                        BtObserver.this.tandemHandler.onTandemLost(deviceId);
                    }
                }

                @Override
                public void onEntryPointClosed(final Tandem tandem) {
                    SpLog.info(TAG, "onCreatedTandem Tandem");
                    DeviceId deviceId = TandemIdCreator.createDeviceId(tandem, deviceIdProvider);
                    if (BtObserver.this.tandemHandler != null && deviceId != null) {
                        BtObserver.this.tandemHandler.onTandemReceived(deviceId, tandem, null);
                    }
                }
            },
            firewall,
            SppConnectionContract.Tandem.SPEC.getUuid(),
            SppConnectionContract.Tandem.SPEC.getServiceName());
    }
}
