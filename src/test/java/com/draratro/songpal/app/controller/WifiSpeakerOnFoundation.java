package com.draratro.songpal.app.controller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratro.mexi.orb.client.OrbGlobalSettings;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * The app's running FoundationService and the Wi-Fi speaker stand-in on loopback: the speaker is
 * announced as UPnP finds it (its device description names its web API), and the foundation builds
 * its device model and connects the web API (Protocol.SCALAR) as it does for a real speaker.
 * close() stops the speaker and the service it started and forgets the device the foundation stored.
 */
public final class WifiSpeakerOnFoundation {

    /** The UDN in the stand-in's device description. */
    private static final String UDN = "uuid:00000000-0000-1010-8000-000000000001";

    public final SpeakerStandIn speaker;
    public final FoundationService service;
    private final ServiceController<FoundationService> controller;
    private DeviceModel model;

    public WifiSpeakerOnFoundation() throws Exception {
        speaker = SpeakerStandIn.start();
        controller = Robolectric.buildService(FoundationService.class).create();
        service = controller.get();
    }

    /**
     * The speaker on a FoundationService already running (the app's one, which its screens are
     * bound to); close() leaves that service running.
     */
    public WifiSpeakerOnFoundation(FoundationService service) throws Exception {
        speaker = SpeakerStandIn.start();
        controller = null;
        this.service = service;
    }

    /**
     * Announces the speaker and waits until its device model has the web API connected; null when
     * 30 s went by.
     */
    public DeviceModel connect() throws InterruptedException {
        StartFlow.announce(UDN, speaker.getDescriptionUrl());
        await(() -> {
            for (DeviceModel m : service.getDeviceModels().values()) {
                if (m.isProtocolConnected(Protocol.SCALAR)) {
                    model = m;
                }
            }
            return model != null;
        }, 30_000);
        if (model == null) {
            // what the app logged on its way, for the failure report
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        return model;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    public void close() {
        close(true);
    }

    /** As close(); with forgetDevice false, what the app stored of the device stays, as when the app ends. */
    public void close(boolean forgetDevice) {
        speaker.stop();
        if (forgetDevice) {
            FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
            for (DeviceModel m : service.getDeviceModels().values()) {
                String id = m.getDevice().getId().toString();
                db.clearEntry(id);
                db.removeEntry(id);
            }
        }
        if (controller != null) controller.destroy();
        // The destroyed service's closed pool stays in the web API's global settings.
        OrbGlobalSettings.setExecutor(null);
    }
}
