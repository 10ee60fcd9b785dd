/*
 * Chooses a volume controller for a device model by checking its connections in a fixed order. A
 * legacy BDV_FY14 UPnP device comes first, then a connected Scalar with a live Scalar object, then
 * any connected Tandem transport (BT, BLE or IP) with a Tandem object, then the phone's own
 * player. When none match, a shared controller that does nothing and reports no continuous change
 * is returned, so create never returns null.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.device.DescriptionContent;

public class VolumeControllableFactory {
    /**
     * Stateless, so one instance is shared by all devices that match no protocol.
     */
    private static final VolumeControllable noOpController = new VolumeControllable() {
        @Override
        public void setVolume(int level) {
        }

        @Override
        public void setMute(boolean on) {
        }

        @Override
        public void startContinuousChange(Operation direction, int startVolume) {
        }

        @Override
        public void volumeUp() {
        }

        @Override
        public void volumeDown() {
        }

        @Override
        public void adjustVolume(int diffLevel) {
        }

        @Override
        public void toggleMute() {
        }

        @Override
        public void refreshState() {
        }

        @Override
        public void stopContinuousChange() {
        }

        @Override
        public boolean isContinuousChangeSupported() {
            return false;
        }
    };

    public static VolumeControllable create(DeviceModel deviceModel, PlaybackService playbackService) {
        // Read once: a lost speaker's Scalar is cleared on a network thread at any moment.
        final Scalar scalar = deviceModel.getDevice().getScalar();
        // Checked first, so such a device gets the UPnP controller even when Scalar is connected.
        if (isLegacyBdv(deviceModel)) {
            Upnp upnp = deviceModel.getDevice().getUpnp();
            return new DlnaVolumeController(upnp.getRcsClient(), deviceModel.getVolumeModel());
        } else if (deviceModel.isProtocolConnected(Protocol.SCALAR) && scalar != null) {
            return new ScalarVolumeController(scalar, deviceModel.getVolumeModel());
        } else if ( (deviceModel.isProtocolConnected(Protocol.TANDEM_BT) || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE) || deviceModel.isProtocolConnected(Protocol.TANDEM_IP) ) && deviceModel.getDevice().getTandem() != null) {
            return new TandemVolumeController(deviceModel.getDevice().getTandem(), deviceModel.getVolumeModel());
        } else if (deviceModel.isMobileDevice()) {
            return new LocalPlayerVolumeController(deviceModel.getVolumeModel(playbackService), playbackService);
        }
        return noOpController;
    }

    /**
     * True only when the device has UPnP and its description reports the BDV_FY14 legacy type.
     */
    private static boolean isLegacyBdv(DeviceModel deviceModel) {
        Upnp upnp = deviceModel.getDevice().getUpnp();
        return upnp != null && upnp.getDescription().getLegacyType() == DescriptionContent.LagacyType.BDV_FY14;
    }
}
