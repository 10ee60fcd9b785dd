/*
 * Receives GENA events from a device's AVT and RCS services and applies them to the app's models.
 * RCS mute and volume go to the device's VolumeModel, and AVT events go to the DLNA model of each
 * player the subclass returns from getPlayers. Subclasses, built by createNonZone or createZone,
 * decide in applySubscriptions and release which services to subscribe and how device state
 * follows. The SOAP clients receive WeakEventListener wrappers that hold only a weak reference, so
 * a subscription alone does not keep this object reachable.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.EventListener;
import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SubscribeException;
import com.draratro.songpal.upnp.gena.AvtGenaEvent;
import com.draratro.songpal.upnp.gena.GenaEvent;
import com.draratro.songpal.upnp.gena.RcsGenaEvent;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class UpnpNotificationListener {
    private static final String logTag = UpnpNotificationListener.class.getSimpleName();
    protected final UpnpUuid uuid;
    protected final Upnp upnp;
    protected final DeviceId deviceId;
    private final VolumeModel volumeModel;
    /**
     * Each wrapper is created once per listener and passed both to subscribe and to unsubscribe,
     * so each service sees the same instance.
     */
    private final EventListener avtListener = new WeakEventListener(this, GenaType.AVT);
    private final EventListener rcsListener = new WeakEventListener(this, GenaType.RCS);
    /**
     * Used to check RCS event is subscribed or not.
     */
    private boolean rcsSubscribed = false;
    /**
     * Used to check AVT event is subscribed or not.
     */
    private boolean avtSubscribed = false;

    /**
     * Reads the device's UPnP info, checked with ArgsCheck.notNull, together with its first UPnP
     * UUID and its id, a single time at construction.
     */
    protected UpnpNotificationListener(final DeviceModel deviceModel) {
        this.volumeModel = deviceModel.getVolumeModel();
        this.upnp = deviceModel.getDevice().getUpnp();
        ArgsCheck.notNull(upnp);
        this.uuid = deviceModel.getDevice().getCapability().getFirstUpnpUuid();
        this.deviceId = deviceModel.getDevice().getId();
    }

    public static UpnpNotificationListener createNonZone(final DeviceModel deviceModel) {
        return new UpnpNonZoneNotificationListener(deviceModel);
    }

    public static UpnpNotificationListener createZone(final DeviceModel deviceModel, final ZoneModel zoneModel) {
        return new UpnpZoneNotificationListener(deviceModel, zoneModel);
    }

    static void dispatchRcsEvent(final UpnpNotificationListener listener, final GenaEvent genaEvent) {
        listener.handleRcsEvent(genaEvent);
    }

    static String getTag() {
        return logTag;
    }

    /**
     * Interpret and handle event from Rendering Control of UPnP.
     */
    private void handleRcsEvent(final GenaEvent event) {
        // When RcsGenaEvent.fromGenaEvent returns null, the raw LastChange value is logged and the
        // models are left unchanged.
        final RcsGenaEvent genaEvent = RcsGenaEvent.fromGenaEvent(event);
        if (genaEvent == null) {
            SpLog.warn(logTag, "Null gena: " + event.getValue("LastChange"));
            return;
        }

        // Each field updates the model only when present. Mute is true only for the exact string
        // 1, so mute 1 with volume 25 mutes and sets level 25, while mute 0 or any other text
        // unmutes.
        if (genaEvent.mute != null) {
            boolean mute = "1".equals(genaEvent.mute);
            volumeModel.setMuted(mute);
        }

        if (genaEvent.volume != null) {
            int volume = TextUtils.parseInt(genaEvent.volume);
            volumeModel.setVolumeLevel(volume);
        }
    }

    protected abstract List<PlayerModel> getPlayers();

    /**
     * Returns true only for a new successful subscription; a missing client, an existing
     * subscription or a SubscribeException gives false. The flag is set only after subscribe
     * returns, so a failed attempt can be retried.
     */
    protected boolean subscribeAvt() {
        final SoapClient avtClient = upnp.getAvtClient();
        if (avtClient == null) {
            return false;
        }

        if (avtSubscribed) {
            return false;
        }

        try {
            avtClient.subscribe(avtListener);
            avtSubscribed = true;
            return true;
        } catch (final SubscribeException e) {
            return false;
        }
    }

    protected boolean subscribeRcs() {
        final SoapClient rcsClient = upnp.getRcsClient();
        if (rcsClient == null) {
            return false;
        }

        if (rcsSubscribed) {
            return false;
        }

        try {
            rcsClient.subscribe(rcsListener);
            rcsSubscribed = true;
            return true;
        } catch (final SubscribeException e) {
            return false;
        }
    }

    protected void handleAvtEvent(final GenaEvent event) {
        final AvtGenaEvent genaEvent = AvtGenaEvent.fromGenaEvent(event);
        if (genaEvent == null) {
            SpLog.warn(logTag, "Null gena: " + event.getValue("LastChange"));
            return;
        }

        // getPlayers is asked on every event, so the players reached are whatever the subclass
        // reports at that moment.
        for (final PlayerModel player : getPlayers()) {
            player.getDlnaModel().onGenaEvent(genaEvent);
        }
    }

    public abstract void applySubscriptions(boolean avt, boolean rcs);

    /**
     * Does nothing unless this object subscribed. avtSubscribed stays set afterwards, so a later
     * subscribeAvt on the same object returns false.
     */
    protected void unsubscribeAvt() {
        if (avtSubscribed) {
            final SoapClient avtClient = upnp.getAvtClient();
            if (avtClient != null) {
                avtClient.unsubscribe(avtListener);
            }
        }
    }

    /**
     * As with AVT, rcsSubscribed stays set after unsubscribing.
     */
    protected void unsubscribeRcs() {
        if (rcsSubscribed) {
            final SoapClient rcsClient = upnp.getRcsClient();
            if (rcsClient != null) {
                rcsClient.unsubscribe(rcsListener);
            }
        }
    }

    public abstract void release();

    enum GenaType {
        AVT,
        RCS,
    }

    /**
     * Listen to UPnP Specific GENA
     */
    private static class WeakEventListener implements EventListener {
        private final WeakReference<UpnpNotificationListener> listenerRef;
        private final GenaType genaType;

        private WeakEventListener(final UpnpNotificationListener listener, final GenaType type) {
            this.listenerRef = new WeakReference<UpnpNotificationListener>(listener);
            this.genaType = type;
        }

        @Override
        public void onEvent(final GenaEvent event) {
            // Once the listener has been garbage-collected, events arriving here are only logged
            // and dropped.
            final UpnpNotificationListener listener = listenerRef.get();
            if (listener != null) {
                switch (genaType) {
                    case AVT:
                        listener.handleAvtEvent(event);
                        break;
                    case RCS:
                        UpnpNotificationListener.dispatchRcsEvent(listener, event);
                        break;
                }
            } else {
                SpLog.warn(getTag(), "UpnpNotificationListener leaked");
                return;
            }
        }
    }
}
