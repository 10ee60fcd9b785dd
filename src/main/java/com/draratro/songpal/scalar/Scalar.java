package com.draratro.songpal.scalar;

import com.draratro.mexi.orb.client.ConnectionHandler;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbClientPolicy;
import com.draratro.mexi.orb.client.OrbGlobalSettings;
import com.draratro.mexi.orb.client.RawConnectionExposure;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.orb.client.SocketBinder;
import com.draratro.mexi.orb.client.URLConnectionProvider;
import com.draratro.mexi.orb.client.android.OrbLogcat;
import com.draratro.mexi.orb.client.appcontrol.AppcontrolClient;
import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.guide.GuideClient;
import com.draratro.mexi.orb.client.illumination.IlluminationClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFeature;
import com.draratro.songpal.app.protocol.scalar.data.ProductType;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.NetworkBinder;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds one ServiceHolder per service given to the constructor, and that set never changes
 * afterwards. All clients share one SessionContext, and later calls only change the protocols and
 * clients inside the holders.
 */
public class Scalar {
    /** Service -> holder of its clients */
    private final Map<Service, ServiceHolder> serviceHolders = new ConcurrentHashMap<Service, ServiceHolder>();
    private final SystemInfo systemInfo = new SystemInfo();
    private final SessionContext sessionContext;
    private final String appId;
    private String deviceId;
    private String sessionId;
    private ExecutorService executor;
    private List<ServiceProviderApp> serviceProviderApps = new ArrayList<ServiceProviderApp>();
    private InterfaceInformation interfaceInformation;
    private Set<SystemSupportedFeature> supportedFeatures = new HashSet<SystemSupportedFeature>();
    private DisconnectionHandler disconnectionHandler;
    /**
     * Latches of connectClient calls in progress, keyed by client, so the ConnectionHandler
     * callbacks can wake the waiting caller. An entry exists only while that call runs.
     */
    private Map<OrbClient, CountDownLatch> pendingLatches = new ConcurrentHashMap<OrbClient, CountDownLatch>();

    private static final String logTag = "Scalar";

    static {
        // These process-wide defaults are set when the class loads. k and m are the calls that
        // setConnectTimeout and setReadTimeout make, so these values are 5000 ms and 15000 ms.
        OrbGlobalSettings.setConnectTimeout(5000);
        OrbGlobalSettings.setRequestTimeout(15000);
        OrbGlobalSettings.setVerbose(false);

        OrbLogcat.setEnabled(false);
        OrbLogcat.setVerbose(false);
    }

    /**
     * Throws IllegalArgumentException unless a GUIDE entry is present and every URI uses "http".
     * Only the guide service gets a client here, over HTTP POST. Other services get one through
     * applyTransportCapabilities or the getOrCreate methods.
     */
    public Scalar(String appId, Map<Service, URI> serviceUris) {
        this.appId = appId;
        this.sessionContext = new SessionContext();

        if (!serviceUris.containsKey(Service.GUIDE)) {
            throw new IllegalArgumentException("guide service must be included.");
        }

        for (Map.Entry<Service, URI> uriEntry : serviceUris.entrySet()) {
            URI uri = uriEntry.getValue();
            String scheme = uri.getScheme();
            if (! "http".equals(scheme)) {
                throw new IllegalArgumentException("Non HTTP uri: " + uri);
            }
            Service service = uriEntry.getKey();
            ServiceHolder serviceHolder = new ServiceHolder(service);
            serviceHolder.uri = uri;

            if (service == Service.GUIDE) {
                serviceHolder.setClient(Protocol.HTTP_POST, new GuideClient(uri, sessionContext));
            }

            this.serviceHolders.put(service, serviceHolder);
        }
    }

    /**
     * Set global connection timeout.
     *
     * @param timeout timeout value, converted to milliseconds
     * @param unit unit of the timeout value
     */
    public static void setConnectTimeout(int timeout, TimeUnit unit) {
        // Timeouts above Integer.MAX_VALUE milliseconds (about 24.8 days) do not fit the int cast
        // and wrap.
        OrbGlobalSettings.setConnectTimeout((int) unit.toMillis(timeout));
    }

    /**
     * Set logging options of the orb client library.
     */
    public static void setLogEnabled(boolean logEnabled, boolean verbose) {
        OrbLogcat.setEnabled(logEnabled);
        OrbLogcat.setVerbose(verbose);
    }

    /**
     * Set global request timeout.
     *
     * @param timeout timeout value, converted to milliseconds
     * @param unit unit of the timeout value
     */
    public static void setReadTimeout(int timeout, TimeUnit unit) {
        OrbGlobalSettings.setRequestTimeout((int) unit.toMillis(timeout));
    }

    public static void setGlobalExecutor(ExecutorService executorService) {
        OrbGlobalSettings.setExecutor(executorService);
    }

    /**
     * Set custom {@link NetworkBinder}.
     * <p>
     * Connections are opened and sockets are bound through the given binder.
     * </p>
     */
    public static void setNetworkBinder(final NetworkBinder networkBinder) {
        ArgsCheck.notNull(networkBinder);
        RawConnectionExposure rawConnectionExposure = OrbGlobalSettings.getRawConnectionExposure();
        // Every connection is opened and every socket is bound through networkBinder. The endpoint
        // address is not passed on to it.
        rawConnectionExposure.setConnectionProvider(new URLConnectionProvider() {
            @Override
            public URLConnection openConnection(URL url) throws IOException {
                return networkBinder.openConnection(url);
            }
        });
        
        rawConnectionExposure.setSocketBinder(new SocketBinder() {
            @Override
            public void bind(Socket socket, SocketAddress endpoints) throws IOException {
                networkBinder.bindSocket(socket);
            }
        });
    }

    /**
     * Set initial policy of orb client.
     */
    public static void setClientPolicy(OrbClientPolicy policy) {
        ArgsCheck.notNull(policy);
        OrbGlobalSettings.setPolicy(policy);
    }

    /**
     * Static accessors used by the anonymous ConnectionHandler in connectClient.
     */
    static DisconnectionHandler getDisconnectionHandler(Scalar scalar) {
        return scalar.disconnectionHandler;
    }

    static Map getPendingLatches(Scalar scalar) {
        return scalar.pendingLatches;
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * Prefers the WebSocket client over the HTTP POST one. Returns null if the service was not
     * given to the constructor or has no client yet. The typed getters cast this result, which
     * matches because Service.createClient builds the client class for each service.
     */
    private OrbClient getClient(Service service) {
        ServiceHolder serviceHolder = this.serviceHolders.get(service);
        if (serviceHolder == null) {
            return null;
        }
        OrbClient client = serviceHolder.getClient(Protocol.WEBSOCKET);
        if (client != null) {
            return client;
        }
        return serviceHolder.getClient(Protocol.HTTP_POST);
    }

    /**
     * Query if device supports ALEXA using the stored supported features.
     *
     * @return true if ALEXA is supported
     */
    public boolean isAlexaSupported() {
        return hasFeature(FeatureName.ALEXA_FOLLOWER) || hasFeature(FeatureName.ALEXA_MASTER);
    }

    /**
     * Query if device has specific feature, using the stored supported features.
     *
     * @return false if the feature is not retrieved yet, or actually not.
     */
    public boolean hasFeature(FeatureName featureName) {
        // Compares field a with featureName.getValue(). This is false until addSupportedFeatures
        // has stored something, and only entries whose b was true are ever stored.
        for (SystemSupportedFeature feature : this.supportedFeatures) {
            if (feature.name.equals(featureName.getValue())) return true;
        }
        return false;
    }

    /**
     * Query if device supports Meta information for Spotify, using the stored supported features.
     * @return true if metadata supported.
     */
    public boolean isSpotifyMetaSupported() {
        for (SystemSupportedFeature feature : this.supportedFeatures) {
            // Both conditions must hold: the name matches SPOTIFY and the value equals
            // "provideMetaForClient".
            if (feature.name.equals(FeatureName.SPOTIFY.getValue()) && feature.value.equals("provideMetaForClient")) return true;
        }
        return false;
    }

    /**
     * Connect all clients.
     * @return clients which has failed to open.
     * @throws InterruptedException
     */
    public Map<Service, OrbClient> connectAll(long timeout, TimeUnit unit)
            throws InterruptedException {
        // One count per existing HTTP POST or WebSocket client. That matches the connect tasks
        // started below, each counting down once whether it succeeds, fails or is interrupted.
        int latchSize = 0;
        for (ServiceHolder serviceHolder : this.serviceHolders.values()) {
            if (serviceHolder.getClient(Protocol.HTTP_POST) != null) latchSize++;
            if (serviceHolder.getClient(Protocol.WEBSOCKET) != null) latchSize++;
        }
        // With no clients the count is zero, so await returns at once and the result is empty.
        final CountDownLatch latch = new CountDownLatch(latchSize);
        // Keyed by service, so if both transports of one service fail, only the last one put is
        // reported.
        final Map<Service, OrbClient> failedClients = new ConcurrentHashMap<Service, OrbClient>();
        for (final ServiceHolder serviceHolder : this.serviceHolders.values()) {
            for (final OrbClient client : serviceHolder.getClients()) {
                // Open each transport
                final long timeoutCopy = timeout;
                final TimeUnit unitCopy = unit;
                Runnable connectTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!Scalar.this.connectClient(client, timeoutCopy, unitCopy)) {
                                SpLog.warn(getLogTag(), "open failed");
                                failedClients.put(serviceHolder.service, client);
                            }
                        } catch (InterruptedException e) {
                            SpLog.warn(getLogTag(), "open interrupted");
                            failedClients.put(serviceHolder.service, client);
                        }
                        latch.countDown();
                    }
                };
                // Tasks run on the executor when one is set, otherwise on one new thread per
                // client.
                if (this.executor != null) {
                    this.executor.submit(connectTask);
                } else {
                    new Thread(connectTask).start();
                }
            }
        }

        // On timeout, every client whose transport is not open is added, including ones whose tasks are
        // still running. Those tasks are not cancelled and may finish after this returns.
        if (!latch.await(timeout, unit)) {
            SpLog.warn(logTag, "time out");
            for (ServiceHolder serviceHolder : serviceHolders.values()) {
                for (OrbClient client : serviceHolder.getClients()) {
                    if (!client.isTransportOpen()) {
                        failedClients.put(serviceHolder.service, client);
                    }
                }
            }
        }
        return new HashMap<Service, OrbClient>(failedClients);
    }

    /**
     * Connect client.
     * <p>
     * If the client is already connected, returns true immediately.
     * </p>
     * @return true if connection established, false otherwise.
     * @throws InterruptedException
     */
    public boolean connectClient(final OrbClient client, long timeout, TimeUnit unit) throws InterruptedException {
        // Returns true at once when the transport is already open.
        if (client.isTransportOpen()) {
            return true;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        boolean opened;
        try {
            // Registered before connect() is called, so a callback that arrives during the call still
            // finds the latch.
            pendingLatches.put(client, latch);
            Status status = client.connect(new ConnectionHandler() {
                @Override
                public void onDisconnected(OrbClient orbClient) {
                    CountDownLatch latch = (CountDownLatch) getPendingLatches(Scalar.this).get(orbClient);
                    if (latch != null) {
                        latch.countDown();
                    }
                    // Disposes the clients of every service, not only this one, and then notifies
                    // the handler if one is set.
                    Scalar.this.disposeClients();
                    DisconnectionHandler disconnectionHandler = getDisconnectionHandler(Scalar.this);
                    if (disconnectionHandler != null) {
                        disconnectionHandler.onDisconnected();
                    }
                }

                @Override
                public void onConnected(OrbClient orbClient) {
                    CountDownLatch latch = (CountDownLatch) getPendingLatches(Scalar.this).get(orbClient);
                    if (latch != null) {
                        latch.countDown();
                    }
                }
            });
            if (status == Status.OK) {
                // A released latch alone does not count as success; the result is read again from
                // isTransportOpen(). On timeout the client is left as it is.
                if (latch.await(timeout, unit)) {
                    opened = client.isTransportOpen();
                } else {
                    opened = false;
                }
            } else {
                opened = false;
            }
        } finally {
            // Removed in finally, so callbacks after this returns find no latch and skip the
            // count-down.
            pendingLatches.remove(client);
        }
        return opened;
    }

    public void setServiceProviderApps(List<ServiceProviderApp> serviceProviderApps) {
        this.serviceProviderApps = serviceProviderApps;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDisconnectionHandler(DisconnectionHandler handler) {
        disconnectionHandler = handler;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    void setInterfaceInformation(InterfaceInformation interfaceInformation) {
        this.interfaceInformation = interfaceInformation;
    }

    /**
     * A null array is ignored. Entries are added to the existing set, so features from earlier
     * calls stay.
     */
    void addSupportedFeatures(SystemSupportedFeature[] supportedFeatures) {
        if (supportedFeatures != null) {
            for (SystemSupportedFeature supportedFeature : supportedFeatures) {
                if (supportedFeature.supported) this.supportedFeatures.add(supportedFeature);
            }
        }
    }

    /**
     * Apply API capabilities (supported APIs of services) to this Scalar.<br>
     * After calling this method, {@link ServiceHolder#supportsApi(ApiInfo)} can be used to inquire whether this Scalar supports specific API.
     */
    public void applyApiCapabilities(Map<Service, Set<ApiInfo>> serviceApiMap) {
        SpLog.debug(logTag, "Apply API capabilities");
        for (ServiceHolder serviceHolder : serviceHolders.values()) {
            // A service missing from the map keeps its previous API set. A present one is replaced
            // wholesale, and an empty set clears it.
            Set<ApiInfo> apiInfos = serviceApiMap.get(serviceHolder.service);
            if (apiInfos == null) continue;
            serviceHolder.apiInfos.clear();
            serviceHolder.apiInfos.addAll(apiInfos);
        }
    }

    /**
     * Apply transport capabilities (supported protocols) to this Scalar.<br>
     * Supported protocols are registered to {@link ServiceHolder} which can be retrieved using {@link Scalar#getServiceHolders()}<br>
     * Each {@link ServiceHolder} has supported protocol list and can be queried using {@link ServiceHolder#getProtocols()}<br>
     * <p>
     * After calling this method, {@link #initializeClients()} is also called.
     * </p>
     */
    public void applyTransportCapabilities(Map<Service, EnumSet<Protocol>> serviceProtocolsMap) {
        SpLog.debug(logTag, "Apply transport capabilities" + serviceProtocolsMap);
        // Protocols are only ever added, never removed. HTTP_POST is always registered by the
        // ServiceHolder constructor.
        for (ServiceHolder serviceHolder : serviceHolders.values()) {
            EnumSet<Protocol> protocols = serviceProtocolsMap.get(serviceHolder.service);
            if (protocols == null) continue;
            for (Protocol protocol : protocols) {
                serviceHolder.registerProtocol(protocol);
            }
        }

        initializeClients();
    }

    /**
     * Close the clients of all services.
     */
    public void disposeClients() {
        for (ServiceHolder serviceHolder : serviceHolders.values()) {
            serviceHolder.disposeClients();
        }
    }

    public List<ServiceProviderApp> getServiceProviderApps() {
        return serviceProviderApps;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AppcontrolClient getAppControlClient() {
        return (AppcontrolClient) this.getClient(Service.APP_CONTROL);
    }

    public AudioClient getAudioClient() {
        return (AudioClient) this.getClient(Service.AUDIO);
    }

    public AvcontentClient getAvContentClient() {
        return (AvcontentClient) this.getClient(Service.AV_CONTENT);
    }

    public String getSessionId() {
        return sessionId;
    }

    ExecutorService getExecutor() {
        return executor;
    }

    public IlluminationClient getIlluminationClient() {
        return (IlluminationClient) this.getClient(Service.ILLUMINATION);
    }

    /**
     * Throws for a service not given to the constructor and reuses an existing client.
     * Service.createClient throws UnsupportedOperationException for UNDEFINED.
     */
    public OrbClient getOrCreateHttpClient(Service service) {
        ServiceHolder serviceHolder = this.serviceHolders.get(service);
        if (serviceHolder == null) {
            throw new IllegalArgumentException("Unsupported service: " + service);
        }
        Protocol protocol = Protocol.HTTP_POST;
        OrbClient client = serviceHolder.getClient(protocol);
        if (client == null) {
            client = service.createClient(serviceHolder.uri, sessionContext);
            serviceHolder.setClient(protocol, client);
        }
        return client;
    }

    public OrbClient getOrCreateWebSocketClient(Service service) {
        ServiceHolder serviceHolder = this.serviceHolders.get(service);
        if (serviceHolder == null) {
            throw new IllegalArgumentException("Unsupported service: " + service);
        }
        Protocol protocol = Protocol.WEBSOCKET;
        OrbClient client = serviceHolder.getClient(protocol);

        if (client == null) {
            URI uri = serviceHolder.uri;
            URI wsui = URI.create(uri.toString().replace("http://", "ws://"));
            client = service.createClient(wsui, sessionContext);
            serviceHolder.setClient(protocol, client);
        }
        return client;
    }

    public InterfaceInformation getInterfaceInformation() {
        return interfaceInformation;
    }

    /**
     * BDV information: the interface information of an FY14 BDV, a home theater system on
     * interface version 1.0.0 (as ScalarInitializer detects it); null for any other device.
     */
    public InterfaceInformation getBdvInfo() {
        InterfaceInformation info = interfaceInformation;
        if (info != null && ProductType.fromTypeName(info.productCategory) == ProductType.HOME_THEATER_SYSTEM
                && "1.0.0".equals(info.interfaceVersion)) {
            return info;
        }
        return null;
    }

    public Map<Service, ServiceHolder> getServiceHolders() {
        // A copy, so callers cannot add or remove services; the holders themselves are shared.
        return new HashMap<Service, ServiceHolder>(serviceHolders);
    }

    public SystemClient getSystemClient() {
        return (SystemClient) this.getClient(Service.SYSTEM);
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    Map<Service, URI> getServiceUris() {
        HashMap<Service, URI> service2URI = new HashMap<Service, URI>();
        for (ServiceHolder serviceHolder : this.serviceHolders.values()) {
            service2URI.put(serviceHolder.service, serviceHolder.uri);
        }
        return service2URI;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Disposes each holder's clients, then creates exactly one client: WebSocket if registered,
     * else HTTP POST. A disposed client of the other protocol stays in the holder.
     */
    void initializeClients() {
        SpLog.debug(logTag, "initialize clients");
        for (ServiceHolder serviceHolder : serviceHolders.values()) {
            serviceHolder.disposeClients();
            if (serviceHolder.getProtocols().contains(Protocol.WEBSOCKET)) {
                getOrCreateWebSocketClient(serviceHolder.service);
            } else {
                getOrCreateHttpClient(serviceHolder.service);
            }
        }
    }

    /**
     * Query if device supports 360 Reality Audio using the stored supported features.
     *
     * @return true if 360 Reality Audio is supported
     */
    public boolean isSony360RaSupported() {
        return hasFeature(FeatureName.SONY_360RA);
    }

    /**
     * Query if device supports Meta information for AirPlay, using the stored supported features.
     * @return true if metadata supported.
     */
    public boolean isAirPlayMetaSupported() {
        for (SystemSupportedFeature feature : this.supportedFeatures) {
            if (feature.name.equals(FeatureName.AIR_PLAY.getValue()) && feature.value.equals("provideMetaForClient")) return true;
        }
        return false;
    }
}
