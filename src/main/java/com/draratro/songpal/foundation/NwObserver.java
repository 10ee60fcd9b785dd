/*
 * Tracks UPnP devices on the local network and hands each one to the matching protocol handlers.
 * Discovery arrives as local broadcasts: SSDP found and lost events from the device finder, plus
 * direct detection. The receiver routes them to onDeviceDiscovered or removeDevice, and
 * discoveredUuids makes sure a UUID is processed only once until it is removed. For a new device,
 * a background task downloads the description. handleDescription then feeds the Tandem, DMS and
 * renderer handlers, and handleScalarDevice probes Scalar capabilities. Handlers are set later
 * through package setters and may be null, in which case nothing is reported to them. A network
 * loss removes every tracked device, and a reconnect searches again on the Wi-Fi interface.
 */
package com.draratro.songpal.foundation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.lib.ddparser.DescriptionParser;
import com.draratro.scalar.webapi.lib.ddparser.ServiceInfo;
import com.draratro.scalar.webapi.lib.ddparser.XmlFormatException;
import com.draratro.scalar.webapi.lib.devicefinder.DFLogger;
import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;
import com.draratro.scalar.webapi.lib.devicefinder.NotificationFilter;
import com.draratro.scalar.webapi.lib.devicefinder.Properties;
import com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinder;
import com.draratro.scalar.webapi.lib.devicefinder.android.AndroidUpnpDeviceFinderFactory;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.j2objc.tandem.TandemHandler;
import com.draratro.songpal.foundation.network.IPAddressFormatException;
import com.draratro.songpal.foundation.network.IPv4AddressUtils;
import com.draratro.songpal.foundation.network.NdbClient;
import com.draratro.songpal.foundation.scalar.ScalarAcceptanceFilter;
import com.draratro.songpal.foundation.scalar.ScalarHandler;
import com.draratro.songpal.foundation.tandem.IpSessionFactory;
import com.draratro.songpal.foundation.upnp.DmsAcceptanceFilter;
import com.draratro.songpal.foundation.upnp.DmsHandler;
import com.draratro.songpal.foundation.upnp.RendererCapabilityLoader;
import com.draratro.songpal.foundation.upnp.UpnpAcceptanceFilter;
import com.draratro.songpal.foundation.upnp.UpnpHandler;
import com.draratro.songpal.scalar.CapabilityLoader;
import com.draratro.songpal.scalar.DisconnectionHandler;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.ScalarException;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.device.DeviceType;
import com.draratro.songpal.upnp.device.UnsupportedDescriptionException;
import com.draratro.songpal.util.NwUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;
import com.draratro.songpal.util.network.NetworkBinder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParserException;

public class NwObserver {
    private static final String logTag = NwObserver.class.getSimpleName();
    private ScalarHandler scalarHandler;
    private CapabilityLoader capabilityLoader;
    private TandemHandler tandemHandler;
    private ScalarAcceptanceFilter scalarAcceptanceFilter;
    private UpnpHandler upnpHandler;
    private UpnpAcceptanceFilter upnpAcceptanceFilter;
    private DmsHandler dmsHandler;
    private DmsAcceptanceFilter dmsAcceptanceFilter;
    /**
     * Parses the same description text a second time, in the Scalar format, and is shared by every
     * background discovery task.
     */
    private final DescriptionParser descriptionParser = new DescriptionParser();
    /**
     * Called only after a network disconnect, once every tracked device has been removed and
     * reported.
     */
    interface Listener {
        void onNetworkLost();
    }
    /**
     * Only these three actions reach broadcastReceiver, and onReceive has one case for each of
     * them; any other action is ignored.
     */
    private static final IntentFilter broadcastFilter = new IntentFilter() {
        {
            addAction("com.draratro.scalar.webapi.lib.devicefinder.discovered");
            addAction("com.draratro.scalar.webapi.lib.devicefinder.lost");
            addAction("com.draratro.songpal.foundation.upnp.directdetect");
        }
    };
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
            case "com.draratro.scalar.webapi.lib.devicefinder.discovered":
                handleDiscoveredIntent(intent);
                break;
            case "com.draratro.scalar.webapi.lib.devicefinder.lost":
                handleLostIntent(intent);
                break;
            case "com.draratro.songpal.foundation.upnp.directdetect":
                handleDirectDetectIntent(intent);
                break;
            }
        }
    };
    /**
     * Maps UPnP UUIDs to the DeviceId values passed to every handler callback.
     */
    private final DeviceIdProvider deviceIdProvider;
    private NetworkBinder networkBinder;

    /**
     * Receives callbacks from networkChangeDetector, which the constructor creates with this
     * handler.
     */
    private final NetworkChangeDetector.NetworkChangeHandler networkChangeHandler = new NetworkChangeDetector.NetworkChangeHandler() {
        @Override
        public void onNetworkDisconnected() {
            SpLog.info(logTag, "onNetworkDisconnected");
            synchronized (discoveredUuids) {
                // Iterates a copy because removeDevice removes from discoveredUuids, which would
                // break iteration over the set itself; the monitor is reentrant, so the nested
                // lock in removeDevice does not block.
                Set<UpnpUuid> copy = new HashSet<>(discoveredUuids);
                for (UpnpUuid uuid : copy) {
                    removeDevice(uuid);
                }
            }
            // listener is never null-checked, so the constructor must be given a non-null one.
            listener.onNetworkLost();
        }
        @Override
        public void onNetworkConnected() {
            SpLog.info(logTag, "onNetworkConnected");
            restartDiscovery();
        }
    };

    private final NetworkChangeDetector networkChangeDetector;
    private final Context context;
    private final WifiManager wifiManager;
    private final Listener listener;
    /**
     * UUIDs that are currently tracked, guarded by the set's own monitor. A UUID is added before
     * its description is fetched, so repeated announcements during the fetch are ignored.
     */
    private final Set<UpnpUuid> discoveredUuids = new HashSet<>();

    /** While false, SSDP discoveries are ignored; direct detection still goes through. */
    private volatile boolean finderEnabled = true;
    /**
     * Notifies handlers only if the UUID was tracked, so repeated lost events give a single round
     * of callbacks. The handlers are called outside the lock; the Scalar handler is told of the
     * removal by onScalarError with a null Scalar.
     */
    private void removeDevice(final UpnpUuid uuid) {
        synchronized (discoveredUuids) {
            boolean existing = discoveredUuids.remove(uuid);
            if (!existing) {
                return;
            }
        }
        DeviceId deviceId = deviceIdProvider.findByUpnpUuid(uuid);
        if (upnpHandler != null) {
            upnpHandler.onDeviceRemoved(deviceId);
        }
        if (scalarHandler != null) {
            scalarHandler.onScalarError(deviceId, null);
        }
        if (tandemHandler != null) {
            tandemHandler.onTandemLost(deviceId);
        }
        if (dmsHandler != null) {
            dmsHandler.onDeviceRemoved(uuid);
        }
    }

    private static String extractIpAddress(String location) {
        if (!location.startsWith("http://")) {
            return null;
        }
        String url = location.substring(7);
        String[] urls = url.split(":");
        String ipAddress = urls[0];
        if (ipAddress != null) {
            try {
                IPv4AddressUtils.parseBytes(ipAddress);
            } catch (IPAddressFormatException e) {
                SpLog.debug(logTag, "IPAddressFormatException");
                ipAddress = null;
            }
        }
        return ipAddress;
    }
    /**
     * Parses the UPnP description and picks the device entry whose UDN ends with the announced
     * UUID. It tries the root first and then its children, and the last matching child wins
     * because the loop does not stop. It returns silently when parsing fails, the root UDN is null
     * or no entry matches.
     */
    private void handleDescription(String location, String description, UpnpUuid uuid) {
        DescriptionContent content;
        try {
            content = DescriptionContent.parseString(location, description);
        } catch (IOException | XmlPullParserException e) {
            SpLog.logException(logTag, e);
            return;
        } catch (UnsupportedDescriptionException e) {
            SpLog.error(logTag, "Unknown description type");
            SpLog.logException(logTag, e);
            return;
        }

        String udn = content.udn;
        if (udn != null) {
            /* Use the embedded device whose UDN matches the UUID */
            if (!udn.endsWith(uuid.getRaw())) {
                DescriptionContent root = content;
                content = null;
                for (DescriptionContent child : root.children) {
                    if (child.udn.endsWith(uuid.getRaw())) {
                        content = child;
                    }
                }
                if (content == null) {
                    return;
                }
            }
            String host = getHostFromUrl(location);
            // Devices whose isStrModel is true are skipped by all three handlers;
            // handleUpnpRenderer may block this worker for up to 5 s.
            if (!content.isStrModel()) { /* Exclude STR devices */
                handleTandemDevice(content, uuid, host);
                handleDmsDevice(uuid, content);
                handleUpnpRenderer(uuid, content);
            }
        }
    }

    /**
     * Unlike the constructor, which searches on all interfaces from NwUtil, this narrows the
     * search to the interface that holds the current Wi-Fi address.
     */
    private void restartDiscovery() {
        String interfaceName = getWifiInterfaceName(wifiManager);
        final String[] networkInterfaces = { interfaceName };
        UpnpDeviceFinder deviceFinder = this.deviceFinder;
        final Properties properties = deviceFinder.getProperties();
        properties.setNetworkInterfaces(networkInterfaces);
        deviceFinder.setProperties(properties);
        deviceFinder.search();
    }
    /**
     * Static, so it is shared by every NwObserver and survives stop(). It holds UUIDs that
     * answered NO_SUCH_METHOD, which onDeviceDiscovered then never probes for Scalar again.
     * Guarded by the set's own monitor.
     */
    private static final Set<String> scalarIgnoreList = new HashSet<>();
    /**
     * Treats the description as Scalar if it parses in that format. It collects the URIs of known
     * HTTP services, builds a Scalar and loads its capabilities with a 15 s limit. On success it
     * applies the filter, wires up disconnection reporting and calls onScalarChanged; every
     * failure path disposes the clients.
     */
    private void handleScalarDevice(final String description, final UpnpUuid uuid, final String location) {
        com.draratro.scalar.webapi.lib.ddparser.DescriptionContent descriptionContent;
        try {
            descriptionContent = descriptionParser.parse(description);
            SpLog.debug(logTag, uuid + " is Scalar device");
            // Local copy because stop() may null capabilityLoader concurrently; null also means
            // setScalarHandler was never called, so Scalar probing is skipped.
            final CapabilityLoader loader = capabilityLoader;
            if(loader == null) {
                return;
            }
            Map<Service, URI> serviceUris = new HashMap<>();
            for (ServiceInfo serviceInfo : descriptionContent.services) {
                Service service = Service.fromWebName(serviceInfo.name);
                if(service == Service.UNDEFINED) {
                    SpLog.verbose(logTag, "Ignore undefined service: " + serviceInfo.name);
                    continue;
                }
                try {
                    URI uri = new URI(serviceInfo.url);
                    // Non-http schemes, and URIs with no scheme (getScheme returns null), are
                    // dropped; if a service name repeats, the later URI replaces the earlier one
                    // in the map.
                    if(!"http".equals(uri.getScheme())) {
                        SpLog.debug(logTag, "Ignore non HTTP url: " + uri);
                        continue;
                    }
                    serviceUris.put(service, uri);
                } catch (URISyntaxException e) {
                    SpLog.logException(logTag, e);
                }
            }
            final Scalar scalar;
            try {
                // If the constructor rejects the map, the device is dropped without any handler
                // being told.
                scalar = new Scalar(uuid.toString(), serviceUris);
            } catch(IllegalArgumentException e) {
                SpLog.logException(logTag, e);
                return;
            }
            try {
                Future<Void> future = loader.loadCapabilitiesAsync(scalar, 15000, TimeUnit.MILLISECONDS);
                try {
                    // Waits as long as the loader's own timeout, blocking this discovery worker
                    // for up to 15 s.
                    future.get(15000, TimeUnit.MILLISECONDS);
                } catch(Exception e) {
                    // NO_SUCH_METHOD puts the UUID on the ignore list for good.
                    // UNSUPPORTED_VERSION with valid system info still sends onScalarAck, although
                    // the clients are disposed right after.
                    if (e.getCause() instanceof ScalarException) {
                        if (((ScalarException) e.getCause()).getErrorCode() == Status.NO_SUCH_METHOD.toInt()) {
                            SpLog.info(logTag, "Add " + uuid + " to the scalar ignore list.");
                            synchronized (scalarIgnoreList) {
                                scalarIgnoreList.add(uuid.toString());
                            }
                        } else if (((ScalarException) e.getCause()).getErrorCode() == Status.UNSUPPORTED_VERSION.toInt() ){
                            if(scalar.getSystemInfo().isValid()) {
                                if (scalarHandler != null) {
                                    scalarHandler.onScalarAck(deviceIdProvider.findByUpnpUuid(uuid), scalar);
                                }
                            }
                        }
                    }
                    scalar.disposeClients();
                    // Rethrown so that the catch blocks below only log; checked exceptions from
                    // future.get are InterruptedException, ExecutionException and
                    // TimeoutException, all of which are caught there.
                    throw e;
                }

                if (scalarAcceptanceFilter != null && !scalarAcceptanceFilter.accept(scalar)) {
                    scalar.disposeClients();
                    return;
                }

                final DeviceId deviceId = deviceIdProvider.findByUpnpUuid(uuid);
                // A later disconnect is reported through onScalarError with this Scalar, while
                // removeDevice passes null.
                scalar.setDisconnectionHandler(new DisconnectionHandler() {
                    @Override
                    public void onDisconnected() {
                        if (scalarHandler != null) {
                            scalarHandler.onScalarError(deviceId, scalar);
                        }
                    }
                });
                // May be null if the location is not a plain http IPv4 address.
                String address = extractIpAddress(location);
                // For this category and interface version, the A2DP address is fetched from the
                // device's IP and stored as the Scalar's BD address before handlers see it.
                if ("homeTheaterSystem".equalsIgnoreCase(scalar.getInterfaceInformation().productCategory)
                        && "1.0.0".equals(scalar.getInterfaceInformation().interfaceVersion)) {
                    // This is a NDB over IP device.
                    String ethAddress = NdbClient.fetchA2dpAddress(address);
                    scalar.getSystemInfo().setBdAddress(ethAddress);
                }
                if (scalarHandler != null) {
                    scalarHandler.onScalarChanged(deviceId, scalar, address);
                }
            } catch (InterruptedException | TimeoutException e) {
                SpLog.warn(logTag, "Failed to get Scalar capabilities", e);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof ScalarException) {
                    SpLog.warn(logTag, "Failed to get Scalar capabilities: " + Status.fromInt(((ScalarException) e.getCause()).getErrorCode()));
                } else {
                    SpLog.warn(logTag, "Failed to get Scalar capabilities", e);
                }
            }
        } catch (com.draratro.scalar.webapi.lib.ddparser.UnsupportedDescriptionException | XmlFormatException e) {
            SpLog.verbose(logTag, "This is not a Scalar device");
        }
    }

    /**
     * Accepts only media renderers that advertise Tandem, and opens an IP session to the
     * description host through networkBinder.
     */
    private void handleTandemDevice(DescriptionContent descriptionContent, final UpnpUuid uuid, final String host) {
        if(descriptionContent == null) {
            return;
        }
        if(descriptionContent.deviceType.deviceClass != DeviceType.DeviceClass.MEDIA_RENDERER
                || !descriptionContent.hasTandem()) {
            SpLog.verbose(logTag, "This is not a Tandem IP device");
            return;
        }
        Tandem tandem;
        try {
            // A host that cannot be resolved throws UnknownHostException, an IOException, so it is
            // logged below like a session failure.
            tandem = IpSessionFactory.createWithBinder(InetAddress.getByName(host), networkBinder);
            DeviceId deviceId = deviceIdProvider.findByUpnpUuid(uuid);
            if (tandemHandler != null) {
                tandemHandler.onTandemReceived(deviceId, tandem, host);
            }
        } catch (IOException e) {
            SpLog.logException(logTag, e);
        }
    }

    /**
     * Returns null for a malformed URL rather than throwing.
     */
    private static String getHostFromUrl(String string) {
        try {
            URL url = new URL(string);
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * An IP of 0 from WifiInfo means there is no Wi-Fi address, so it returns null. Otherwise the
     * int is converted to bytes and the interface that owns that address supplies the name, with
     * null when none is found.
     */
    public static String getWifiInterfaceName(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        if(ipAddress == 0) {
            return null;
        }
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByAddress(IPv4AddressUtils.intToBytes(ipAddress)));
            if(networkInterface != null) {
                return networkInterface.getDisplayName();
            }
        } catch (UnknownHostException | SocketException e) {
            SpLog.logException(logTag, e);
        }
        return null;
    }

    /**
     * Registers the receiver and starts searching immediately, before any handler is set. Devices
     * found in that window are tracked in discoveredUuids but not reported, and they are not
     * processed again until removed.
     */
    public NwObserver(Context context, DeviceIdProvider deviceIdProvider, Listener listener, NetworkBinder networkBinder) {
        DFLogger.setVerbose(false);
        this.context = context;
        this.deviceIdProvider = deviceIdProvider;
        this.listener = listener;

        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.networkBinder = networkBinder;
        networkChangeDetector = new NetworkChangeDetector(context, networkChangeHandler);

        LocalBroadcastManager.getInstance(context)
                             .registerReceiver(broadcastReceiver, broadcastFilter);

        deviceFinder = AndroidUpnpDeviceFinderFactory.create(context);
        final Properties properties = deviceFinder.getProperties();
        // MX 3 is the SSDP limit, in seconds, on how long devices may wait before replying; the
        // notification filter compares UUID and location.
        properties.setCacheControl(true)
                  .resetSearchTargets()
                  .setMx(3)
                  .setMaxAgeMultiplier(1.1f)
                  .setNotificationFilter(NotificationFilter.UUID_AND_LOCATION);
        // Uses every interface name from NwUtil, or the finder's default interface set when the
        // list is empty.
        String[] ifNames = NwUtil.getInterfaceNames();
        if (ifNames.length > 0) {
            properties.setNetworkInterfaces(ifNames);
        } else {
            properties.resetNetworkInterfaces();
        }

        deviceFinder.setProperties(properties);
        deviceFinder.search();
    }

    private final UpnpDeviceFinder deviceFinder;

    private static boolean hasHostAndPort(String udn) {
        if (TextUtils.isEmpty(udn)) {
            return false;
        }
        try {
            URI desc = new URI(udn);
            if (TextUtils.isEmpty(desc.getHost()) || desc.getPort() <= 0) {
                return false;
            }
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Shared entry point for SSDP and direct detection. The contains check and the add happen
     * under one lock, so two simultaneous announcements of a UUID start only one fetch.
     */
    private void onDeviceDiscovered(final String uuid, final String location) {
        if (uuid == null || location == null || !hasHostAndPort(location)) {
            return;
        }

        UpnpUuid id;
        try {
            id = new UpnpUuid(uuid);
        } catch (IdSyntaxException e) {
            return;
        }
        synchronized (discoveredUuids) {
            if (discoveredUuids.contains(id)) {
                return;
            }
            discoveredUuids.add(id);
        }

        SpLog.info(logTag, "OnDiscovered: " + id + ", " + location);
        final UpnpUuid uuid1 = id;
        // Runs off the receiver's thread because the fetch can take 10 s and the handlers block
        // for up to 5 s and 15 s more.
        ThreadProvider.execute(new Runnable() {
            public void run() {
                String description;
                try {
                    HttpClient client = new HttpClient(networkBinder);
                    description = client.httpGet(location, 10000);
                    // The same description goes through the UPnP handlers first and then the
                    // Scalar probe, so one device can be reported to several handlers.
                    handleDescription(location, description, uuid1);

                    boolean ignored;
                    synchronized(scalarIgnoreList) {
                        ignored = scalarIgnoreList.contains(uuid1.toString());
                    }

                    if(!ignored) {
                        handleScalarDevice(description, uuid1, location);
                    }
                } catch (HttpException e) {
                    SpLog.warn(logTag, e.getResponse() + " Failed to get SpeakerDevice Description from: " + location);
                    deviceFinder.discardFromCache(uuid);
                    synchronized (discoveredUuids) {
                        discoveredUuids.remove(uuid1);
                    }
                }
            }
        });
    }

    private void handleDiscoveredIntent(Intent intent) {
        DeviceInfo deviceInfo = (DeviceInfo) intent.getParcelableExtra("com.draratro.scalar.webapi.lib.devicefinder.discovered.deviceinfo");
        if(deviceInfo == null) {
            SpLog.warn(logTag, "Failed to get DeviceInfo");
            return;
        }
        // Gates only SSDP discoveries; lost events and direct detection still go through.
        if (!finderEnabled) {
            SpLog.debug(logTag, "device finder disabled");
            return;
        }
        String uuid = deviceInfo.uuid;
        String location = deviceInfo.ddLocation;
        onDeviceDiscovered(uuid, location);
    }
    /**
     * A lost event whose UUID cannot be parsed is ignored.
     */
    private void handleLostIntent(Intent intent) {
        String uuid = intent.getStringExtra("com.draratro.scalar.webapi.lib.devicefinder.lost.uuid");
        SpLog.info(logTag, "OnLost: " + uuid);

        UpnpUuid id;
        try {
            id = new UpnpUuid(uuid);
        } catch (IdSyntaxException e) {
            return;
        }
        removeDevice(id);
    }

    /**
     * Direct detection is not gated by finderEnabled and goes through the same duplicate check as
     * SSDP.
     */
    private void handleDirectDetectIntent(Intent intent) {
        SpLog.debug(logTag, "handleDirectDeviceDetect");

        final String location = intent.getStringExtra("com.draratro.songpal.foundation.upnp.directdetect.location");
        final String uuid = intent.getStringExtra("com.draratro.songpal.foundation.upnp.directdetect.uuid");
        onDeviceDiscovered(uuid, location);
    }

    /**
     * Skipped when no DMS handler is set or the filter rejects the description.
     */
    private void handleDmsDevice(UpnpUuid uuid, DescriptionContent content) {
        if (dmsHandler == null) return;
        if (dmsAcceptanceFilter != null && !dmsAcceptanceFilter.accepts(content)) return;
        dmsHandler.onDeviceAdded(uuid, content);
    }

    /**
     * Skips filtered-out devices and BASIC devices without Scalar. It loads renderer capabilities
     * on another thread and waits up to 5 s. The device is reported even after a timeout or
     * failure, so its capabilities may be incomplete; the load task is not cancelled and may keep
     * running.
     */
    private void handleUpnpRenderer(UpnpUuid uuid, final DescriptionContent content) {
        final DeviceId deviceId = deviceIdProvider.findByUpnpUuid(uuid);
        if (upnpAcceptanceFilter != null &&
                !upnpAcceptanceFilter.accepts(content)) return;
        if (content.deviceType.deviceClass == DeviceType.DeviceClass.BASIC &&
                !content.hasScalar()) return;
        final Upnp upnp = new Upnp(content);
        Future<?> future = ThreadProvider.getNormalExecutor()
                                         .submit(new Runnable() {
                                             @Override
                                             public void run() {
                                                 RendererCapabilityLoader.load(upnp);
                                             }
                                         });
        try {
            future.get(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException e) {
            SpLog.warn(logTag, "Timeout in load Renderer capability: " + content.serialNumber);
        } catch (ExecutionException | CancellationException e) {
        }
        if (upnpHandler != null) {
            upnpHandler.onDeviceAdded(deviceId, upnp);
        }
    }

    /**
     * These setters write plain fields that the discovery workers read.
     */
    void setDmsHandler(DmsHandler handler, DmsAcceptanceFilter dmsAcceptanceFilter) {
        this.dmsHandler = handler;
        this.dmsAcceptanceFilter = dmsAcceptanceFilter;
    }

    void setScalarHandler(ScalarHandler handler, ScalarAcceptanceFilter acceptanceFilter) {
        scalarHandler = handler;
        // Each call creates a new loader; the loader's presence is what enables Scalar probing in
        // handleScalarDevice.
        capabilityLoader = new CapabilityLoader(ThreadProvider.getNormalExecutor());
        scalarAcceptanceFilter = acceptanceFilter;

    }

    void setTandemHandler(TandemHandler handler) {
        tandemHandler = handler;
    }

    void setUpnpHandler(UpnpHandler handler, UpnpAcceptanceFilter acceptanceFilter) {
        upnpHandler = handler;
        upnpAcceptanceFilter = acceptanceFilter;
    }

    /**
     * When active, it clears the finder cache and removes every tracked device, notifying
     * handlers, so the search that follows reports all devices again.
     */
    void setDiscoveryActive(boolean active) {
        if (active) {
            deviceFinder.clearCache();
            synchronized (discoveredUuids) {
                Set<UpnpUuid> copy = new HashSet<>(discoveredUuids);
                for (UpnpUuid uuid : copy) {
                    removeDevice(uuid);
                }
            }
        }
        deviceFinder.search();
    }

    /**
     * Turns the SSDP device finding on or off; turning it on searches again.
     */
    public void setEnabled(boolean enabled) {
        // Volatile because the receiver thread reads it. Turning it off does not remove devices
        // that are already tracked.
        finderEnabled = enabled;
        if (enabled) {
            deviceFinder.search();
        }
    }

    /**
     * Nulling capabilityLoader makes Scalar probes that have not yet read it return early. The
     * tracked set is cleared without notifying any handler before the finder is released.
     */
    void stop() {
        networkChangeDetector.stop();

        try {
            LocalBroadcastManager.getInstance(context)
                                 .unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        capabilityLoader = null;
        synchronized (discoveredUuids) {
            discoveredUuids.clear();
        }
        deviceFinder.release();
    }

    /**
     * Discards each UUID of the device from the finder cache so a later announcement is processed
     * again. With doNotNotify, the UUID is untracked silently and only the DMS handler is told.
     * Without it, tracked UUIDs go through removeDevice, which itself tells the DMS handler, while
     * untracked ones get the direct DMS call, so each UUID yields one DMS removal.
     */
    void forgetDevice(DeviceId deviceId, boolean doNotNotify) {
        synchronized (discoveredUuids) {
            SpLog.info(logTag, "Forget: " + deviceId);
            Set<UpnpUuid> uuids = deviceIdProvider.getUpnpUuids(deviceId);
            if (uuids == null) return;
            for (UpnpUuid uuid : uuids) {
                if (doNotNotify) discoveredUuids.remove(uuid);
                deviceFinder.discardFromCache(uuid.getRaw());
                if (dmsHandler != null && (doNotNotify || !discoveredUuids.contains(uuid))) dmsHandler.onDeviceRemoved(uuid);
                if (!doNotNotify) removeDevice(uuid);
            }
        }
    }
}
