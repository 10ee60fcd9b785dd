package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.upnp.gena.AvtGenaEvent;
import com.draratro.songpal.upnp.gena.GenaEvent;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpnpZoneNotificationListener extends UpnpNotificationListener {

    private static final String TAG = UpnpZoneNotificationListener.class.getSimpleName();

    private final ZoneModel zoneModel;

    protected UpnpZoneNotificationListener(DeviceModel parent, ZoneModel zoneModel) {
        super(parent);
        this.zoneModel = zoneModel;
    }

    @Override
    protected List<PlayerModel> getPlayers() {
        // Returns one player per zone, in zone list order. An empty zone list gives an empty list.
        List<PlayerModel> ret = new ArrayList<>();
        for (Zone zone : zoneModel.getZones()) {
            ret.add(zone.getZoneDeviceModel().getPlayerModel());
        }
        return ret;
    }

    @Override
    protected void handleAvtEvent(GenaEvent gena) {
        AvtGenaEvent avtGenaEvent = AvtGenaEvent.fromGenaEvent(gena);
        // When fromGenaEvent returns null, handling stops here and the superclass never sees this
        // event.
        if (avtGenaEvent == null) {
            SpLog.warn(TAG, "Null gena: " + gena.getValue("LastChange"));
            return;
        }
        if (avtGenaEvent.avTransportUri != null &&
                (avtGenaEvent.avTransportUri.startsWith("http://")
                        || avtGenaEvent.avTransportUri.startsWith("play-container://"))) {

            // The URI ends with "dist=zoneN" (1-based) for a zone other than the first
            Pattern pattern = Pattern.compile(".+?dist=zone([1-9]\\d*)$");
            // Example: a URI ending "dist=zone2" matches with group "2", so zoneIndex becomes 1,
            // the second zone. With no suffix, or a "zone0" that the regex rejects, the index
            // stays 0, the first zone.
            Matcher m = pattern.matcher(avtGenaEvent.avTransportUri);
            int zoneIndex = 0;
            if (m.matches()) {
                zoneIndex = Integer.parseInt(m.group(1)) - 1;
            }

            // This guards against a suffix naming a zone the model doesn't have. For example,
            // dist=zone3 with two zones gives index 2, and no zone is updated.
            if (0 <= zoneIndex && zoneIndex < zoneModel.getZones().size()) {
                Zone zone = zoneModel.getZones().get(zoneIndex);

                UpnpSource source = new UpnpSource(FunctionSource.Type.HOME_NETWORK, 0);
                // The same source object becomes both the function source and the current source
                // of that zone's DLNA model. Both are set before the event is posted, so a
                // subscriber reading the model afterwards finds the new source.
                zone.getZoneDeviceModel().getPlayerModel().getDlnaModel().setFunctionSource(source);
                zone.getZoneDeviceModel().getPlayerModel().getDlnaModel().setCurrentSource(source);

                ActiveFunctionSourceEvent event = new ActiveFunctionSourceEvent(source, deviceId, zone);
                BusProvider.getBus().post(event);
            }
        }

        // Every non-null event reaches the superclass, whether or not a zone was updated.
        super.handleAvtEvent(gena);
    }

    @Override
    public void applySubscriptions(boolean playbackInfo, boolean musicProperty) {
        // The two flags decide the AVT and RCS subscriptions separately. The UPNP protocol is
        // added to every zone device whatever the flags say.
        if (playbackInfo) {
            subscribeAvt();
        }
        if (musicProperty) {
            subscribeRcs();
        }

        for (Zone zone : zoneModel.getZones()) {
            zone.getZoneDeviceModel().addProtocol(Protocol.UPNP);
        }
    }

    @Override
    public void release() {
        // The protocol is removed from the zones first. Then both subscriptions are dropped,
        // whichever ones applySubscriptions actually made.
        for (Zone zone : zoneModel.getZones()) {
            zone.getZoneDeviceModel().removeProtocol(Protocol.UPNP);
        }
        unsubscribeAvt();
        unsubscribeRcs();
    }
}
