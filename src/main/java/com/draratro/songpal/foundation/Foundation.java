package com.draratro.songpal.foundation;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.foundation.device.DeviceAcceptanceFilter;
import com.draratro.songpal.foundation.device.DeviceComparator;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.scalar.ScalarAcceptanceFilter;
import com.draratro.songpal.foundation.tandem.SppFirewall;
import com.draratro.songpal.foundation.upnp.UpnpAcceptanceFilter;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.NetworkBinder;

import java.util.EnumSet;

/**
 * The entry point to access the functions of this library;
 * It contains various *Registry* instances allowing its library user to obtain instances
 * related to internal workings such as e.g. McGroup or Device. <br/>
 *
 * Foundation instances are created via the nested {@link com.draratro.songpal.foundation.Foundation.Builder}.
 */
public final class Foundation {
    private static final String logTag = "Foundation";
    private final MrGroupRegistry mrGroupRegistry;
    private final McGroupRegistry mcGroupRegistry;
    private final BtMcGroupRegistry btMcGroupRegistry;
    private final DmsRegistry dmsRegistry;
    private final NotificationCenter notificationCenter;
    private final DeviceRegistry deviceRegistry;

    /**
     * This is static, so it sets the BleObserver filter for every Foundation instance.
     */
    public static void setBleEnabled(boolean relax) {
        BleObserver.setRelaxedFilter(relax);
    }

    /**
     * The notification center and device registry are built first because every other registry
     * receives them. DmsRegistry sees builder.storage only through its FoundationStorageForDms
     * view.
     */
    private Foundation(Builder builder) {
        this.notificationCenter = new NotificationCenter(LocalBroadcastManager.getInstance(builder.context));
        this.deviceRegistry = new DeviceRegistry(builder, notificationCenter);
        this.mrGroupRegistry = new MrGroupRegistry(builder, notificationCenter, deviceRegistry);
        this.mcGroupRegistry = new McGroupRegistry(builder.context, notificationCenter, deviceRegistry);
        this.btMcGroupRegistry = new BtMcGroupRegistry(builder.context, notificationCenter, deviceRegistry);
        this.dmsRegistry = new DmsRegistry(builder.storage, notificationCenter, deviceRegistry);
        deviceRegistry.attachGroupRegistries(mrGroupRegistry, mcGroupRegistry, btMcGroupRegistry);
    }

    /**
     * Disposes the notification center and the registries of this obj
     */
    public void dispose() {
        // The notification center is detached before the registries shut down. The device registry
        // goes last, after the registries built on it.
        SpLog.debug(logTag, "dispose");
        notificationCenter.detach();
        mrGroupRegistry.dispose();
        mcGroupRegistry.destroy();
        btMcGroupRegistry.unregister();
        deviceRegistry.dispose();
    }

    /**
     * @return the BtMcGroupRegistry instance for this Foundation instance
     */
    public BtMcGroupRegistry getBtMcGroupRegistry() {
        return btMcGroupRegistry;
    }

    /**
     * @return the DeviceRegistry instance for this Foundation instance
     */
    public DeviceRegistry getDeviceRegistry() {
        return deviceRegistry;
    }

    /**
     * @return the BLE scanning observer (the BLE central side) of this Foundation instance
     */
    public BleObserver getBleCentral() {
        return deviceRegistry.getBleObserver();
    }

    /**
     * @return the observer that finds devices on the network for this Foundation instance
     */
    public NwObserver getDeviceFinder() {
        return deviceRegistry.getNwObserver();
    }

    /**
     * @return the DmsRegistry instance for this Foundation instance
     */
    public DmsRegistry getDmsRegistry() {
        return dmsRegistry;
    }

    /**
     * @return the McGroupRegistry instance for this Foundation instance
     */
    public McGroupRegistry getMcGroupRegistry() {
        return mcGroupRegistry;
    }

    /**
     * @return the MrGroupRegistry instance for this Foundation instance
     */
    public MrGroupRegistry getMrGroupRegistry() {
        return mrGroupRegistry;
    }

    /**
     * Builds {@link Foundation} instances.
     *
     * @see Foundation
     */
    public static class Builder {
        /**
         * Unset fields stay null. Only storage and protocols have defaults: a NullStorage and an
         * empty set.
         */
        SppFirewall sppFirewall;
        DeviceAcceptanceFilter deviceAcceptanceFilter;
        DeviceComparator deviceComparator;
        EnumSet<Protocol> protocols = EnumSet.noneOf(Protocol.class);
        FoundationStorage storage = new NullStorage();
        NetworkBinder networkBinder;
        ScalarAcceptanceFilter scalarAcceptanceFilter;
        /**
         * Boxed so that null means no limit was set.
         */
        Integer limit;
        UpnpAcceptanceFilter upnpAcceptanceFilter;
        final Context context;

        /**
         * Constructs this obj with the specified context
         * @param context the android Context obj
         */
        public Builder(Context context) {
            // Context is the only required setting.
            ArgsCheck.notNull(context);
            this.context = context;
        }

        /**
         * Creates this obj itself
         *
         * @return created obj instance
         */
        public Foundation build() {
            // Each call creates a new Foundation with its own registries, built from this
            // builder's current settings.
            return new Foundation(this);
        }

        /**
         * Specifies the comparator for device prioritization.
         * @param deviceComparator comparator instance
         * @return this obj
         */
        public Builder setDeviceComparator(DeviceComparator deviceComparator) {
            // Accepts null, unlike most setters, which reject it through ArgsCheck.
            this.deviceComparator = deviceComparator;
            return this;
        }

        /**
         * Specifies the filter for Device Id Acceptance.
         *
         * @param deviceAcceptanceFilter device id acceptance filter instance
         * @return this obj
         */
        public Builder setDeviceAcceptanceFilter(DeviceAcceptanceFilter deviceAcceptanceFilter) {
            this.deviceAcceptanceFilter = deviceAcceptanceFilter;
            return this;
        }

        /**
         * Specifies the networkBinder used by this Foundation obj.
         *
         * @param networkBinder networkBinder obj
         * @return this obj
         */
        public Builder setNetworkBinder(NetworkBinder networkBinder) {
            ArgsCheck.notNull(networkBinder);
            this.networkBinder = networkBinder;
            return this;
        }

        /**
         * Specifies protocols that this Foundation obj should exploit.
         * @param protocols protocols
         * @return this obj
         */
        public Builder setProtocols(EnumSet<Protocol> protocols) {
            ArgsCheck.notNull(protocols);
            // The set is kept as passed, not copied, so later changes to it are seen at build
            // time.
            this.protocols = protocols;
            return this;
        }

        /**
         * Specifies the scalar {@link ScalarAcceptanceFilter filter} for acceptance / rejection of
         * devices.
         *
         * @param scalarAcceptanceFilter scalar acceptance filter instance
         * @return this obj
         */
        public Builder setScalarAcceptanceFilter(ScalarAcceptanceFilter scalarAcceptanceFilter) {
            ArgsCheck.notNull(scalarAcceptanceFilter);
            this.scalarAcceptanceFilter = scalarAcceptanceFilter;
            return this;
        }

        /**
         * Specifies the implementation of the storage interface that will be used to save serialized data.
         *
         * @param storage storage implementation obj
         * @return this obj
         */
        public Builder setStorage(FoundationStorage storage) {
            ArgsCheck.notNull(storage);
            this.storage = storage;
            return this;
        }

        /**
         * Specifies a firewall for tandem mgmt protocol.
         *
         * @param sppFirewall firewall object that filters devices to connect via Tandem mgmt protocol
         * @return this object
         */
        public Builder setSppFirewall(SppFirewall sppFirewall) {
            ArgsCheck.notNull(sppFirewall);
            this.sppFirewall = sppFirewall;
            return this;
        }

        /**
         * Specifies the limit value.
         * @param limit limit value
         * @return this object
         */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Specifies the UPnP {@link com.draratro.songpal.foundation.upnp.UpnpAcceptanceFilter filter}.
         *
         * @param upnpAcceptanceFilter acceptance filter instance
         * @return this object
         */
        public Builder setUpnpAcceptanceFilter(UpnpAcceptanceFilter upnpAcceptanceFilter) {
            ArgsCheck.notNull(upnpAcceptanceFilter);
            this.upnpAcceptanceFilter = upnpAcceptanceFilter;
            return this;
        }
    }

}
