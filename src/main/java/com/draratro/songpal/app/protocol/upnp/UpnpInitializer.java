package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.util.SpLog;

/**
 * UPnP DeviceModel Initializer
 */
public class UpnpInitializer {
    private static final String logTag = UpnpInitializer.class.getSimpleName();

    /**
     * Does nothing if the device has no UPnP info or its flag is enabled. An existing listener is
     * kept unless replace is true. The new listener is subscribed and added before the old one is
     * released, and marks its device models as UPnP-ready again after that release.
     */
    public static void initialize(final DeviceModel deviceModel, final ZoneModel zoneModel, final boolean replace) {
        if (deviceModel.getDevice().getUpnp() == null) {
            return;
        }

        final Upnp upnp = deviceModel.getDevice().getUpnp();
        if (upnp.isFlagEnabled()) {
            SpLog.info(logTag, "Access Denied by Renderer");
            return;
        }

        final UpnpNotificationListener oldListener = deviceModel.getNotificationListeners().getUpnpListener();
        if (oldListener != null && !replace) {
            return;
        }


        // Create Listener
        final UpnpNotificationListener listener = zoneModel != null ? UpnpNotificationListener.createZone(deviceModel, zoneModel) : UpnpNotificationListener.createNonZone(deviceModel);

        // UPnP device specific initial settings.
        boolean enableRcs = false;
        // BDV_FY14 gets an absolute volume of 0 to 100 in steps of 1, direct mute, and an RCS
        // subscription. Other devices subscribe to AVT only.
        switch (upnp.getDescription().getLegacyType()) {
            case BDV_FY14: {
                final AudioVolume volume = new AudioVolume.Builder()
                        .setRange(0, 100, 1)
                        .addVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE)
                        .setMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)
                        .build();
                final VolumeModel volumeModel = deviceModel.getVolumeModel();
                volumeModel.updateVolumeCapability(volume, Protocol.UPNP);
                enableRcs = true;
                break;
            }

            default: {
                // Unknown device, Use default settings for UPnP
                break;
            }
        }

        listener.applySubscriptions(true,enableRcs);

        deviceModel.getNotificationListeners().setUpnpListener(listener);

        if (replace && oldListener != null) {
            oldListener.release();
            // The release took UPnP off the device models the new listener had just marked; they
            // are marked again, and its subscriptions, already made, stay as they are.
            listener.applySubscriptions(true,enableRcs);
        }
    }
}
