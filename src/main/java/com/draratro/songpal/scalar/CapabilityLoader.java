/*
 * Finds out what a connected device supports and records it on the given Scalar.
 * loadCapabilitiesAsync runs on the injected executor. It asks the guide service for each
 * service's API, notification and transport lists and applies them. It then loads interface and
 * system information, drops an unanswered WuTang API, and reads supported features and the ECIA
 * device id. When the guide call reports NO_SUCH_METHOD, fetchServiceInfos builds the API map by
 * calling getMethodTypes on every service URI in parallel, loads system information itself and
 * returns null, so the caller skips the remaining steps.
 */
package com.draratro.songpal.scalar;

import com.draratro.mexi.orb.client.MethodTypesHandler;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.guide.GuideClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.MethodInfo;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.guide.v1_0.ApiInfoHandler;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ApiAttribute;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ApiInfoRequest;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.NotificationAttribute;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.NotificationInfo;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceInfo;
import com.draratro.scalar.webapi.service.system.v1_0.GetEciaDeviceInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetInterfaceInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetNetworkSettingsCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSystemSupportedFeatureCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.EciaDeviceInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.NetworkInterface;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.NetworkSettings;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFeature;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFeatureName;
import com.draratro.scalar.webapi.service.system.v1_3.GetSystemInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_3.common.struct.SystemInformation;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.CancelledFuture;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;

import java.net.URI;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CapabilityLoader {
    /**
     * Log tag, also returned by getTag, which the ECIA error callback uses.
     */
    private static final String TAG = CapabilityLoader.class.getSimpleName();

    /**
     * Runs the whole load task of loadCapabilitiesAsync; the per-service legacy probes use
     * scalar.getExecutor() instead of this one.
     */
    private final ExecutorService executor;

    public CapabilityLoader(final ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Loads the capability information of the device.
     *
     * @return Future<Void> to wait for completion
     */
    public Future<Void> loadCapabilitiesAsync(final Scalar scalar, final long timeout, final TimeUnit unit) {
        // Every step runs inside one submitted Callable, so a ScalarException,
        // InterruptedException or TimeoutException from any step completes the returned Future
        // exceptionally. The timeout bounds each device call separately, not the load as a whole.
        try {
            return executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws ScalarException, InterruptedException, TimeoutException {
                    // A null result means the legacy path in fetchServiceInfos has already applied
                    // capabilities and loaded system information.
                    ServiceInfo[] serviceInfos = fetchServiceInfos(scalar, timeout, unit);
                    if (serviceInfos == null) { // Legacy device
                        return null;
                    }

                    // Keyed by service; each value holds (name, version) entries, so an API listed
                    // with versions 1.0 and 1.1 yields two entries.
                    Map<Service, Set<ApiInfo>> apiCapabilities = new ConcurrentHashMap<>();
                    Map<Service, EnumSet<Protocol>> transportCapabilities = new HashMap<>();
                    for (ServiceInfo serviceInfo : serviceInfos) {
                        // Services the enum does not recognise are logged and dropped, so they get
                        // no entry in either map.
                        Service service = Service.fromWebName(serviceInfo.service);
                        if (service == Service.UNDEFINED) {
                            SpLog.error(TAG, "Ignore unknown service: " + serviceInfo.service);
                            continue;
                        }

                        // api information
                        Set<ApiInfo> apiInfos = new HashSet<>();
                        // The set is registered before it is filled, so a known service with no
                        // APIs still appears with an empty set.
                        apiCapabilities.put(service, apiInfos);
                        // apiInfo and notificationInfo may each be null; a null list just adds
                        // nothing.
                        if (serviceInfo.apiInfo != null) {
                            for (com.draratro.mexi.webapi.guide.v1_0.common.struct.ApiInfo info : serviceInfo.apiInfo) {
                                for (ApiAttribute attr : info.versions) {
                                    apiInfos.add(new ApiInfo(info.name, attr.version));
                                }
                            }
                        }
                        if (serviceInfo.notificationInfo != null) {
                            for (NotificationInfo ntfInfo : serviceInfo.notificationInfo) {
                                for (NotificationAttribute attr : ntfInfo.versions) {
                                    // Notifications go into the same set as APIs, marked with the
                                    // isNotification flag.
                                    apiInfos.add(new ApiInfo(ntfInfo.name, attr.version, true /* isNotification */));
                                }
                            }
                        }

                        // transport information
                        EnumSet<Protocol> protocols = EnumSet.noneOf(Protocol.class);
                        // A service with no transports, or only unknown ones, likewise keeps an
                        // empty EnumSet.
                        transportCapabilities.put(service, protocols);
                        if (serviceInfo.protocols != null) {
                            for (String protocolString : serviceInfo.protocols) {
                                // Only these two protocol strings are recognised; any other is
                                // logged and skipped.
                                switch (protocolString) {
                                    case "xhrpost:jsonizer":
                                        protocols.add(Protocol.HTTP_POST);
                                        break;
                                    case "websocket:jsonizer":
                                        protocols.add(Protocol.WEBSOCKET);
                                        break;
                                    default:
                                        SpLog.error(TAG, "Unknown transport: " + protocolString);
                                }
                            }
                        }
                    }
                    // loadSystemInformation looks up the SYSTEM API set through
                    // scalar.getServiceHolders() rather than from the local map, so both maps are
                    // applied before it runs.
                    scalar.applyApiCapabilities(apiCapabilities);
                    scalar.applyTransportCapabilities(transportCapabilities);

                    // the order of these method calls matter
                    invokeLoadSystemInformation(CapabilityLoader.this, scalar, timeout, unit);
                    // check supported system interface
                    if (scalar.getSystemInfo().isDebugMode() == true) {
                        // A device whose system information reports debug mode is rejected as
                        // UNSUPPORTED_VERSION, failing the Future before any later step runs.
                        throw new ScalarException(Status.UNSUPPORTED_VERSION.toInt());
                    }

                    // apiCapabilities.get(Service.SYSTEM) is the same set object already applied.
                    // The prune step removes getWuTangInfo 1.0 from it in place when the device
                    // gives no usable answer, and a true result triggers the re-apply.
                    if (invokePruneUnsupportedWuTang(CapabilityLoader.this, scalar, apiCapabilities.get(Service.SYSTEM), timeout, unit)) {
                        // apply the latest apiCapabilities information to scalar to reflect removed api
                        scalar.applyApiCapabilities(apiCapabilities);
                    }
                    // The supported-feature and ECIA lookups log and swallow their own failures,
                    // so a device that rejects them still finishes loading.
                    invokeLoadSystemSupportedFeatures(CapabilityLoader.this, scalar, apiCapabilities.get(Service.SYSTEM), timeout, unit);
                    // The ECIA lookup runs only when a SYSTEM entry exists, because
                    // loadEciaDeviceInfo calls contains on the set directly.
                    if (apiCapabilities.get(Service.SYSTEM) != null) {
                        invokeLoadEciaDeviceInfo(CapabilityLoader.this, scalar, apiCapabilities.get(Service.SYSTEM), timeout, unit);
                    }
                    return null;
                }
            });
        } catch (RejectedExecutionException e) {
            // The executor rejected the task
            return new CancelledFuture<>();
        }
    }

    /**
     * Each static forwarder below calls the private method of the same name on the given subject,
     * with the same arguments and exceptions; the load task passes CapabilityLoader.this.
     */
    static void invokeLoadEciaDeviceInfo(CapabilityLoader subject, Scalar scalar, Set<ApiInfo> apiInfos, long timeout, TimeUnit unit) {
        subject.loadEciaDeviceInfo(scalar, apiInfos, timeout, unit);
    }

    static ServiceInfo[] invokeFetchServiceInfos(CapabilityLoader subject, Scalar scalar, long timeout, TimeUnit unit) throws ScalarException, InterruptedException, TimeoutException {
        return subject.fetchServiceInfos(scalar, timeout, unit);
    }

    static void invokeLoadSystemSupportedFeatures(CapabilityLoader subject, Scalar scalar, Set<ApiInfo> apiInfos, long timeout, TimeUnit unit) {
        subject.loadSystemSupportedFeatures(scalar, apiInfos, timeout, unit);
    }

    static void invokeLoadSystemInformation(CapabilityLoader subject, Scalar scalar, long timeout, TimeUnit unit) throws ScalarException, InterruptedException {
        subject.loadSystemInformation(scalar, timeout, unit);
    }

    static boolean invokePruneUnsupportedWuTang(CapabilityLoader subject, Scalar scalar, Set<ApiInfo> apiInfos, long timeout, TimeUnit unit) {
        return subject.pruneUnsupportedWuTang(scalar, apiInfos, timeout, unit);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Reads the device id only when version 1.0 of getEciaDeviceInfo is listed, and stores it with
     * scalar.setSessionId. Errors, interruption and timeouts are logged, not thrown, and a null
     * result leaves the session id unchanged.
     */
    private void loadEciaDeviceInfo(Scalar scalar, Set<ApiInfo> systemApiInfos, long timeout, TimeUnit unit) {
        // special handling for ECIA on v1.0 interface.
        if (systemApiInfos.contains(new ApiInfo("getEciaDeviceInfo", "1.0"))) {
            final AsyncSerializer<EciaDeviceInfo> serializer = new AsyncSerializer<>();
            // The same timeout is passed to the client in milliseconds (5 SECONDS becomes 5000)
            // and is used again to bound the wait below.
            scalar.getSystemClient().getEciaDeviceInfo(new GetEciaDeviceInfoCallback() {
                @Override
                public void onError(int code, String message) {
                    serializer.setError(code);
                    SpLog.warn(getTag(), "failed to get EciaDeviceId");
                }

                @Override
                public void receiveEciaDeviceInfo(EciaDeviceInfo value) {
                    serializer.setResult(value);
                }
            }, (int) unit.toMillis(timeout));

            try {
                EciaDeviceInfo deviceInfo = serializer.getResult(timeout, unit);
                if (deviceInfo != null) {
                    scalar.setSessionId(deviceInfo.deviceId);
                }
            } catch (FaultedException e) {
                SpLog.logException(TAG, e);
            } catch (InterruptedException | TimeoutException ignore) {
                SpLog.logException(TAG, ignore);
            }
        }
    }

    /**
     * Connects the guide client over HTTP and asks for the supported API list. Throws
     * TRANSPORT_DISCONNECTED when the connect fails and the send status when it is not OK. For any
     * device error other than NO_SUCH_METHOD it throws the device's error code. Interruption and
     * timeout of the wait propagate unchanged.
     */
    private ServiceInfo[] fetchServiceInfos(Scalar scalar, long timeout, TimeUnit unit) throws ScalarException, InterruptedException, TimeoutException {
        GuideClient guideClient = (GuideClient) scalar.getOrCreateHttpClient(Service.GUIDE);
        if (!scalar.connectClient(guideClient, timeout, unit)) {
            throw new ScalarException(Status.TRANSPORT_DISCONNECTED.toInt());
        }

        // The callback can fire on another thread; the serializer passes its value or error code
        // to the blocking getResult below.
        final AsyncSerializer<ServiceInfo[]> serializer = new AsyncSerializer<>();
        Status status = guideClient.getSupportedApiInfo(new ApiInfoRequest(), new ApiInfoHandler() {
            @Override
            public void onError(int code, String message) {
                serializer.setError(code);
            }

            @Override
            public void handleApiInfo(ServiceInfo[] value) {
                serializer.setResult(value);
            }
        }, (int) unit.toMillis(timeout));
        // A non-OK send status is thrown at once, without waiting on the serializer.
        if (status != Status.OK) {
            SpLog.warn(TAG, "getMethodTypes returns: " + status);
            throw new ScalarException(status.toInt());
        }
        try {
            return serializer.getResult(timeout, unit);
        } catch (FaultedException e) {
            // NO_SUCH_METHOD means the device lacks getSupportedApiInfo; any other code is
            // rethrown as it is.
            if ((Integer) serializer.getError() != Status.NO_SUCH_METHOD.toInt()) {
                // other error happens
                throw new ScalarException((Integer) serializer.getError());
            } else {
                // getSupportedApiInfo() is not supported. Use legacy way
                scalar.applyApiCapabilities(buildApiInfoMap(scalar, timeout, unit));
                // System information is loaded here because the caller returns right after a null
                // result and skips its own loadSystemInformation call.
                loadSystemInformation(scalar, timeout, unit);
                return null;
            }
        }
    }

    /**
     * Creates apiInfos Map by actually invoking getMethodTypes().
     * This method is used for legacy device.
     */
    private Map<Service, Set<ApiInfo>> buildApiInfoMap(final Scalar scalar, final long timeout, final TimeUnit unit) throws ScalarException, InterruptedException, TimeoutException {
        // The map's sets are registered on the calling thread, and each task adds only to its own
        // HashSet. A task counts the latch down when it gets a method list and calls fail when
        // interrupted, when the send is rejected or when the reply fails.
        final Map<Service, Set<ApiInfo>> apiInfoMap = new ConcurrentHashMap<>();
        // Sized to the number of service URIs, one count per task, so four services need four
        // successful tasks.
        final FailSensitiveLatch latch = new FailSensitiveLatch(scalar.getServiceUris().size());
        for (Map.Entry<Service, URI> entry : scalar.getServiceUris().entrySet()) {
            final Service service = entry.getKey();
            final Set<ApiInfo> apiInfoSet = new HashSet<>();
            apiInfoMap.put(service, apiInfoSet);
            final OrbClient client = scalar.getOrCreateHttpClient(service);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The connect waits at most 1000 ms, whatever timeout was passed in; only
                        // interruption here marks the latch failed.
                        scalar.connectClient(client, 1000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        latch.fail(e);
                        return;
                    }

                    final AsyncSerializer<MethodInfo[]> serializer = new AsyncSerializer<>();
                    Status status = client.getMethodTypes("", new MethodTypesHandler() {
                        @Override
                        public void onError(int code, String message) {
                            serializer.setError(code);
                        }

                        @Override
                        public void onMethodTypes(MethodInfo[] methodInfos) {
                            serializer.setResult(methodInfos);
                        }
                    });
                    if (status != Status.OK) {
                        SpLog.warn(TAG, "getMethodTypes returns: " + status);
                        latch.fail(new ScalarException(status.toInt()));
                        return;
                    }

                    try {
                        MethodInfo[] methodInfos = serializer.getResult(timeout, unit);
                        for (MethodInfo mi : methodInfos) {
                            // The method's description field becomes the ApiInfo version here.
                            apiInfoSet.add(new ApiInfo(mi.name, mi.description));
                        }
                    } catch (FaultedException | InterruptedException | TimeoutException e) {
                        SpLog.info(TAG, "getMethodTypes failed", e);
                        latch.fail(e);
                        return;
                    }

                    // Reached only on success, so a failed task never counts down.
                    latch.countDown();
                }
            };
            // Tasks go to the scalar's executor when it has one; otherwise each task gets its own
            // new thread.
            ExecutorService executor = scalar.getExecutor();
            if (executor != null) {
                executor.submit(task);
            } else {
                Thread thread = new Thread(task);
                thread.start();
            }
        }

        // A false result from await is reported as a TimeoutException.
        if (latch.await(timeout, unit) == false) {
            // Timeout
            throw new TimeoutException("getMethodTypes timeout");
        }

        // A failure in any task, whatever its cause, is reported as the single code Status.ANY.
        if (latch.isFailed()) {
            // Error happens
            throw new ScalarException(Status.ANY.toInt());
        }

        return apiInfoMap;
    }

    /**
     * Calls version 1.3 of getSystemInformation and passes the result to applySystemInformation.
     * The three methods below do the same for 1.4, 1.5 and 1.6, each with its own struct and apply
     * method. Interruption or timeout of the wait becomes Status.ANY, and a device error or empty
     * response becomes its own code.
     */
    private void loadSystemInformationV1_3(final Scalar scalar, final long timeout, final TimeUnit unit) throws ScalarException {
        final AsyncSerializer<SystemInformation> serializer = new AsyncSerializer<>();
        // The request carries no timeout of its own; only the serializer wait below is bounded.
        scalar.getSystemClient().getSystemInformation(new GetSystemInformationCallback() {
            @Override
            public void onSystemInformation(SystemInformation info) {
                // A null payload is recorded as ILLEGAL_RESPONSE, so the wait ends with
                // FaultedException instead of applying null.
                if (info == null) {
                    serializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                    return;
                } else {
                    serializer.setResult(info);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                serializer.setError(errorCode);
            }
        });

        try {
            SystemInformation systemInformation = serializer.getResult(timeout, unit);
            scalar.getSystemInfo().applySystemInformation(systemInformation);
        } catch (InterruptedException | TimeoutException e) {
            SpLog.info(TAG, "failed to call getInterfaceInformation", e);
            throw new ScalarException(Status.ANY.toInt());
        } catch (FaultedException e) {
            // The cast holds because every callback here records the error as an int code.
            throw new ScalarException((Integer) serializer.getError());
        }
    }

    /**
     * Same flow as the 1.3 loader, for the 1.4 struct, applied through applySystemInformation2.
     */
    private void loadSystemInformationV1_4(final Scalar scalar, final long timeout, final TimeUnit unit) throws ScalarException {
        final AsyncSerializer<com.draratro.scalar.webapi.service.system.v1_4.common.struct.SystemInformation> serializer = new AsyncSerializer<>();
        scalar.getSystemClient().getSystemInformationV14(new com.draratro.scalar.webapi.service.system.v1_4.GetSystemInformationCallback() {
            @Override
            public void onSystemInformation(com.draratro.scalar.webapi.service.system.v1_4.common.struct.SystemInformation info) {
                if (info == null) {
                    serializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                    return;
                } else {
                    serializer.setResult(info);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                serializer.setError(errorCode);
            }
        });

        try {
            com.draratro.scalar.webapi.service.system.v1_4.common.struct.SystemInformation systemInformation = serializer.getResult(timeout, unit);
            scalar.getSystemInfo().applySystemInformation2(systemInformation);
        } catch (InterruptedException | TimeoutException e) {
            SpLog.info(TAG, "failed to call getInterfaceInformation", e);
            throw new ScalarException(Status.ANY.toInt());
        } catch (FaultedException e) {
            throw new ScalarException((Integer) serializer.getError());
        }
    }

    /**
     * Same flow for the 1.5 struct, applied through applySystemInformation3.
     */
    private void loadSystemInformationV1_5(final Scalar scalar, final long timeout, final TimeUnit unit) throws ScalarException {
        final AsyncSerializer<com.draratro.scalar.webapi.service.system.v1_5.common.struct.SystemInformation> serializer = new AsyncSerializer<>();
        scalar.getSystemClient().getSystemInformationV15(new com.draratro.scalar.webapi.service.system.v1_5.GetSystemInformationCallback() {
            @Override
            public void onSystemInformation(com.draratro.scalar.webapi.service.system.v1_5.common.struct.SystemInformation info) {
                if (info == null) {
                    serializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                    return;
                } else {
                    serializer.setResult(info);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                serializer.setError(errorCode);
            }
        });

        try {
            com.draratro.scalar.webapi.service.system.v1_5.common.struct.SystemInformation systemInformation = serializer.getResult(timeout, unit);
            scalar.getSystemInfo().applySystemInformation3(systemInformation);
        } catch (InterruptedException | TimeoutException e) {
            SpLog.info(TAG, "failed to call getInterfaceInformation", e);
            throw new ScalarException(Status.ANY.toInt());
        } catch (FaultedException e) {
            throw new ScalarException((Integer) serializer.getError());
        }
    }

    /**
     * Same flow for the 1.6 struct, applied through applySystemInformation4; the callback methods
     * only appear in a different order.
     */
    private void loadSystemInformationV1_6(final Scalar scalar, final long timeout, final TimeUnit unit) throws ScalarException {
        final AsyncSerializer<com.draratro.scalar.webapi.service.system.v1_6.common.struct.SystemInformation> serializer = new AsyncSerializer<>();
        scalar.getSystemClient().getSystemInformationV16(new com.draratro.scalar.webapi.service.system.v1_6.GetSystemInformationCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                serializer.setError(errorCode);
            }

            @Override
            public void onSystemInformation(com.draratro.scalar.webapi.service.system.v1_6.common.struct.SystemInformation info) {
                if (info == null) {
                    serializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                    return;
                } else {
                    serializer.setResult(info);
                }
            }
        });

        try {
            com.draratro.scalar.webapi.service.system.v1_6.common.struct.SystemInformation systemInformation = serializer.getResult(timeout, unit);
            scalar.getSystemInfo().applySystemInformation4(systemInformation);
        } catch (InterruptedException | TimeoutException e) {
            SpLog.info(TAG, "failed to call getInterfaceInformation", e);
            throw new ScalarException(Status.ANY.toInt());
        } catch (FaultedException e) {
            throw new ScalarException((Integer) serializer.getError());
        }
    }

    /**
     * Fetches the supported features only when version 1.0 of getSystemSupportedFeature is listed,
     * and adds them to the scalar. A null or empty array adds nothing, and failures are logged and
     * swallowed so loading continues.
     */
    private void loadSystemSupportedFeatures(final Scalar scalar, Set<ApiInfo> systemApiInfos, long timeout, TimeUnit unit) {
        // special handling for system supported feature on v1.0 interface.
        if (systemApiInfos.contains(new ApiInfo("getSystemSupportedFeature", "1.0"))) {
            SystemSupportedFeatureName requestFeatureName = new SystemSupportedFeatureName();
            requestFeatureName.name = "";
            final AsyncSerializer<SystemSupportedFeature[]> serializer = new AsyncSerializer<>();
            scalar.getSystemClient().getSystemSupportedFeature(requestFeatureName, new GetSystemSupportedFeatureCallback() {
                @Override
                public void onError(int code, String message) {
                    serializer.setError(code);
                }

                @Override
                public void receiveSystemSupportedFeature(SystemSupportedFeature[] value) {
                    serializer.setResult(value);
                }
            }, (int) unit.toMillis(timeout));

            try {
                SystemSupportedFeature[] features = serializer.getResult(timeout, unit);
                if (features != null && features.length >= 1) {
                    scalar.addSupportedFeatures(features);
                }
            } catch (FaultedException e) {
                SpLog.logException(TAG, e);
            } catch (InterruptedException | TimeoutException ignore) {
                SpLog.logException(TAG, ignore);
            }
        }
    }

    /**
     * Loads interface information, then either network addresses or system information. SYSTEM
     * must be among the scalar's service holders, with getInterfaceInformation 1.0 and a system
     * client. Each missing piece is thrown as NO_SUCH_METHOD, and a failed connect as
     * TRANSPORT_DISCONNECTED.
     */
    private void loadSystemInformation(final Scalar scalar, final long timeout, final TimeUnit unit) throws ScalarException, InterruptedException {
        Map<Service, ServiceHolder> holderMap = scalar.getServiceHolders();
        if (!holderMap.containsKey(Service.SYSTEM)) {
            SpLog.error(TAG, "system service not supported");
            throw new ScalarException(Status.NO_SUCH_METHOD.toInt());
        }

        final ApiInfo getInterfaceInformationApi = new ApiInfo("getInterfaceInformation", "1.0");
        if (!holderMap.get(Service.SYSTEM).getApiInfos().contains(getInterfaceInformationApi)) {
            SpLog.error(TAG, "getInterfaceInformation not supported");
            throw new ScalarException(Status.NO_SUCH_METHOD.toInt());
        }

        final SystemClient client = scalar.getSystemClient();
        if (client == null) {
            throw new ScalarException(Status.NO_SUCH_METHOD.toInt());
        }

        if (!scalar.connectClient(client, timeout, unit)) {
            SpLog.error(TAG, "Failed to open system service");
            throw new ScalarException(Status.TRANSPORT_DISCONNECTED.toInt());
        }

        final AsyncSerializer<InterfaceInformation> serializer = new AsyncSerializer<>();
        client.getInterfaceInformation(new GetInterfaceInformationCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                serializer.setError(errorCode);
            }

            @Override
            public void receiveInterfaceInformation(InterfaceInformation infoValue) {
                serializer.setResult(infoValue);
            }
        });
        try {
            // Interface information is stored before the product-category check below, which reads
            // it back from the scalar.
            scalar.setInterfaceInformation(serializer.getResult(timeout, unit));
        } catch (InterruptedException | TimeoutException e) {
            SpLog.info(TAG, "failed to call getInterfaceInformation", e);
            throw new ScalarException(Status.ANY.toInt());
        } catch (FaultedException e) {
            throw new ScalarException((Integer) serializer.getError());
        }

        // Home theater systems on interface 1.0.0 (category compared ignoring case) get network
        // addresses instead and return early, so getSystemInformation is never called for them.
        if ("homeTheaterSystem".equalsIgnoreCase(scalar.getInterfaceInformation().productCategory) && "1.0.0".equals(scalar.getInterfaceInformation().interfaceVersion)) {
            final AsyncSerializer<NetworkSettings[]> networkSettingSerializer = new AsyncSerializer<>();
            client.getNetworkSettings(new NetworkInterface(), new GetNetworkSettingsCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    networkSettingSerializer.setError(errorCode);
                }

                @Override
                public void receiveNetworkSettings(NetworkSettings[] networkSettings) {
                    if (networkSettings == null) {
                        networkSettingSerializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                        return;
                    }
                    networkSettingSerializer.setResult(networkSettings);
                }
            });
            // A null settings array is recorded as ILLEGAL_RESPONSE; this and any other failure
            // here fail the whole system-information load.
            try {
                NetworkSettings[] networkSettings = networkSettingSerializer.getResult(timeout, unit);
                scalar.getSystemInfo().addNetworkAddresses(networkSettings);
            } catch (InterruptedException | TimeoutException e) {
                SpLog.info(TAG, "failed to call getNetworkSettings", e);
                throw new ScalarException(Status.ANY.toInt());
            } catch (FaultedException e) {
                throw new ScalarException((Integer) networkSettingSerializer.getError());
            }
            return;
        }

        // Picks the highest listed getSystemInformation version by String.compareTo, so listed
        // versions 1.3, 1.5 and 1.4 leave "1.5".
        String version = null;
        for (ApiInfo apiInfo : holderMap.get(Service.SYSTEM).getApiInfos()) {
            String apiDescription;
            if (!"getSystemInformation".equals(apiInfo.getName()) || apiInfo.getVersion() == null) {
                continue;
            }

            apiDescription = apiInfo.getVersion();
            if ((version == null) || (version.compareTo(apiDescription) < 0)) {
                version = apiDescription;
            }
        }

        // A missing version maps to the empty string so the switch never sees null. That case and
        // any version outside 1.3 to 1.6 are only logged, and system information stays unloaded
        // without an error.
        switch (version == null ? "" : version) {
            case "1.3":
                loadSystemInformationV1_3(scalar, timeout, unit);
                break;
            case "1.4":
                loadSystemInformationV1_4(scalar, timeout, unit);
                break;
            case "1.5":
                loadSystemInformationV1_5(scalar, timeout, unit);
                break;
            case "1.6":
                loadSystemInformationV1_6(scalar, timeout, unit);
                break;
            default:
                SpLog.warn(TAG, "Unsupported getSystemInformation  version: " + version);
                break;
        }
    }

    /**
     * When getWuTangInfo 1.0 is listed, this asks the device for it. A null or empty answer, an
     * error or no reply in time removes it from systemApiInfos and returns true. It returns false
     * when the API is not listed or the answer has at least one entry. The removal changes the
     * caller's set in place.
     */
    private boolean pruneUnsupportedWuTang(final Scalar scalar, Set<ApiInfo> systemApiInfos, long timeout, TimeUnit unit) {
        final ApiInfo targetApi = new ApiInfo("getWuTangInfo", "1.0");
        if (!systemApiInfos.contains(targetApi)) {
            return false;
        }

        final AsyncSerializer<GeneralSettingsInfo[]> serializer = new AsyncSerializer<>();
        GeneralSettingsTarget target = new GeneralSettingsTarget() {
            {
                this.target = "";
            }
        };
        scalar.getSystemClient().getWuTangInfoWithTimeout(target, new GetGeneralSettingsCallback() {
            @Override
            public void onGeneralSettings(GeneralSettingsInfo[] generalSettingsInfos) {
                serializer.setResult(generalSettingsInfos);
            }

            @Override
            public void onError(int code, String message) {
                serializer.setError(code);
            }
        }, (int) unit.toMillis(timeout));

        try {
            final GeneralSettingsInfo[] generalSettingsInfos = serializer.getResult(timeout, unit);
            if (generalSettingsInfos != null && generalSettingsInfos.length >= 1) {
                return false;
            }
        } catch (FaultedException e){
            SpLog.logException(TAG, e);
        } catch (InterruptedException | TimeoutException ignore) {
            SpLog.logException(TAG, ignore);
        }

        // Reached after any failure as well as after an empty answer, since the catch blocks only
        // log.
        systemApiInfos.remove(targetApi);
        return true;
    }
}
