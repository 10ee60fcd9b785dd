/*
 * Binds notifications to a device with no zone, whose single player receives AVT events.
 * applySubscriptions subscribes the requested services and then marks the device as using UPnP.
 * release reverses this, removing UPnP from the device before unsubscribing.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.util.ArrayList;
import java.util.List;

public class UpnpNonZoneNotificationListener extends UpnpNotificationListener {
    private final DeviceModel deviceModel;

    protected UpnpNonZoneNotificationListener(final DeviceModel deviceModel) {
        super(deviceModel);
        this.deviceModel = deviceModel;
    }

    @Override
    protected List<PlayerModel> getPlayers() {
        final List<PlayerModel> players = new ArrayList<PlayerModel>();
        players.add(deviceModel.getPlayerModel());
        return players;
    }

    @Override
    public void applySubscriptions(boolean avt, boolean rcs) {
        if (avt) {
            subscribeAvt();
        }
        if (rcs) {
            subscribeRcs();
        }
        // UPnP is added to the device even when a subscription fails or none was requested.
        deviceModel.addProtocol(Protocol.UPNP);
    }

    @Override
    public void release() {
        deviceModel.removeProtocol(Protocol.UPNP);
        unsubscribeAvt();
        unsubscribeRcs();
    }
}
