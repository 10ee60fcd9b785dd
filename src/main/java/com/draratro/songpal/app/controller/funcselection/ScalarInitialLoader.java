/*
 * Pulls a newly connected Scalar device's initial state into a DeviceModel, or into one zone of
 * it: Google Home app status, 360RA service apps, supported player actions, the settings tree, and
 * then playing content, storage, active playback functions and play mode. load() sends the first
 * four requests through callback-based clients, each with a timeout. loadSettingsTree ends by
 * calling finishInitialLoad, which runs on a ThreadProvider thread because loadPlayingContentInfo
 * blocks while it waits for its answer. Protocol.SCALAR is added to the model's ready protocols
 * only as the last step of that background run. When built with a Zone, requests carry the zone's
 * output URI, and a non-primary zone gets a placeholder settings root instead of a fetched tree.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.GetApplicationListCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct.Application;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct.ApplicationList;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct.ApplicationType;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetAvailablePlaybackFunctionCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSupportedPlaybackFunctionCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.Output;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackContentUri;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackFunction;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.SupportedPlaybackFunction;
import com.draratro.scalar.webapi.service.avcontent.v1_2.GetPlayingContentInfoCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.PlayingContentInfo;
import com.draratro.scalar.webapi.service.system.v1_0.GetSupportedApplicationStatusListCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SupportedApplicationStatusList;
import com.draratro.scalar.webapi.service.system.v1_2.GetStorageListCallback;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageInformation;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageUri;
import com.draratro.songpal.app.missions.scalar.v2.OrganizeSettingsTree;
import com.draratro.songpal.app.missions.scalar.v2.RefreshPlayMode;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.scalar.ActivePlaybackFunctionUpdater;
import com.draratro.songpal.app.protocol.scalar.PlayingContentUpdater;
import com.draratro.songpal.app.protocol.scalar.data.PlayerActionsCapability;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.ApplicationCastType;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.scalar.ServiceProviderApp;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Loads initial information from a Scalar device after connecting.
 */
public class ScalarInitialLoader {
    private static final String TAG = ScalarInitialLoader.class.getSimpleName();
    /**
     * Checked against the SYSTEM service holder before getSupportedApplicationStatusList is sent,
     * so the request is skipped on devices that don't list this API version.
     */
    private static final ApiInfo supportedStatusListApi
            = new ApiInfo("getSupportedApplicationStatusList", "1.0");
    private static final ApiInfo applicationListApi
            = new ApiInfo("getApplicationList", "1.2");
    private final DeviceModel deviceModel;
    private final Zone zone;
    /**
     * 30000 ms bound for most requests here, and also for the blocking wait in
     * loadPlayingContentInfo.
     */
    private final int timeoutMs = 30 * 1000;
    /**
     * Shorter 15000 ms bound, used only for the 360RA application list request.
     */
    private final int appListTimeoutMs = 15 * 1000;

    /**
     * Device-wide load: with zone null, requests send no output URI and all results go to this
     * model.
     */
    public ScalarInitialLoader(DeviceModel model) {
        deviceModel = model;
        zone = null;
    }

    /**
     * Zone load: deviceModel becomes the zone's own model, so results and notifications land
     * there; zone is dereferenced at once, so it must be non-null.
     */
    public ScalarInitialLoader(Zone zone) {
        this.zone = zone;
        deviceModel = zone.getZoneDeviceModel();
    }

    /**
     * Starts the requests in a fixed order; the settings tree step last triggers the second phase
     * in finishInitialLoad. Observers hear about functions here only if scalar functions are
     * already in the model.
     */
    public void load() {
        // Call API directly to update model.
        Scalar scalar = deviceModel.getDevice().getScalar();
        // The steps below use the av content and system clients, so missing either stops the whole
        // load; the app control client is checked separately, and only the 360RA step needs it.
        if (scalar == null
                || scalar.getAvContentClient() == null
                || scalar.getSystemClient() == null) {
            SpLog.warn(TAG, "scalar or api or model is null");
            return;
        }

        loadSupportedApplicationStatus();
        load360RaApplicationList();
        loadSupportedPlaybackFunctions();
        loadSettingsTree();
        // With zero scalar functions no notification is sent, so observers see no empty function
        // list from this step.
        if (deviceModel.getFunctions().getScalarFunctions().size() != 0) {
            deviceModel.setChanged();
            deviceModel.notifyObservers(deviceModel.getFunctions());
        }
    }



    /**
     * Asks for the 360RA application list only when the Scalar reports 360RA support. A usable
     * reply sets the device id to the reply's country code and replaces the Scalar's service
     * provider app list.
     */
    private void load360RaApplicationList() {
        SpLog.debug(TAG, "Load 360RA application list");

        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null || !scalar.isSony360RaSupported()) {
            SpLog.debug(TAG, "360RA Feature not supported");
            return;
        }

        if (scalar.getAppControlClient() == null) {
            SpLog.warn(TAG, "Already disposed.");
            return;
        }

        // Filter for the request: only apps of type "360ra" for the "android" OS are asked for.
        ApplicationType applicationType = new ApplicationType();
        applicationType.type = "360ra";
        applicationType.os = "android";

        scalar.getAppControlClient().getApplicationList(applicationType,
                new GetApplicationListCallback() {
                    @Override
                    public void onError(final int code, final String message) {
                        SpLog.warn(TAG, "Failed to load getApplicationList: " + code);
                    }

                    @Override
                    public void onApplicationReceived(final Application application) {
                        // An unavailable app, a missing country code, or a null or empty services
                        // array leaves both the device id and the app list as they were.
                        if (!application.available) {
                            return;
                        }

                        final String countryCode = application.countryCode;
                        if (application.countryCode == null) {
                            return;
                        }

                        if (application.services == null || application.services.length == 0) {
                            return;
                        }

                        // set countryCode as deviceId
                        scalar.setDeviceId(countryCode);

                        // 360RA Application list
                        final List<ServiceProviderApp> serviceProviderApps = new ArrayList<>();
                        // Each entry needs non-null name, iconUrl, downloadUrl, pkgName and
                        // castType, or it is skipped. For example, three services where one lacks
                        // an iconUrl give a list of two.
                        for (ApplicationList app : application.services) {
                            final String appName = app.name;
                            if (appName == null) {
                                continue;
                            }

                            final String iconUrl = app.iconUrl;
                            if (iconUrl == null) {
                                continue;
                            }

                            final String downloadUrl = app.downloadUrl;
                            if (downloadUrl == null) {
                                continue;
                            }

                            final String pkgName = app.pkgName;
                            if (pkgName == null) {
                                continue;
                            }

                            final String castType = app.castType;
                            if (castType == null) {
                                continue;
                            }

                            // coupon is passed through without a null check, and the castType
                            // string is converted with ApplicationCastType.fromValue.
                            serviceProviderApps.add(new ServiceProviderApp(
                                    appName,
                                    iconUrl,
                                    downloadUrl,
                                    pkgName,
                                    app.coupon,
                                    ApplicationCastType.fromValue(castType)));
                        }
                        // Replaces the list even when filtering left it empty, so a reply whose
                        // services all lack a field clears the earlier apps.
                        scalar.setServiceProviderApps(serviceProviderApps);
                    }
                }, appListTimeoutMs);
    }

    /**
     * Requests the currently available playback functions, for the zone's output if there is one,
     * and applies each matching function to the right model through ActivePlaybackFunctionUpdater.
     */
    private void loadActivePlaybackFunctions() {
        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null || scalar.getAvContentClient() == null) {
            SpLog.warn(TAG, "Already disposed.");
            return;
        }

        // Left unset for a device-wide load; for a zone it carries the zone URI, which is then
        // used to pick matching functions from the reply.
        final Output output = new Output();
        if (zone != null && zone.getScalarZone() != null) {
            output.output = zone.getScalarZone().getUri().toString();
        }
        scalar.getAvContentClient().getAvailablePlaybackFunction(output,
                new GetAvailablePlaybackFunctionCallback() {
                    @Override
                    public void onError(int code, String message) {
                        SpLog.warn(TAG, "Failed to load active playback functions: " + code);
                    }

                    @Override
                    public void onAvailablePlaybackFunction(PlaybackFunction[] playbackFunctions) {
                        // A null array goes through onError with ILLEGAL_RESPONSE, which only
                        // logs, so no function is applied.
                        if (playbackFunctions == null) {
                            onError(Status.ILLEGAL_RESPONSE.toInt(), "fallback");
                            return;
                        }
                        ActivePlaybackFunctionUpdater activePlaybackFunctionUpdater = new ActivePlaybackFunctionUpdater(deviceModel);
                        for (PlaybackFunction function : playbackFunctions) {
                            // With no requested output, only functions with no output of their own
                            // are applied to deviceModel. With a zone URI set, only functions
                            // whose output equals that URI are applied, and they go to the zone's
                            // model. A device-wide load skips any function that names an output,
                            // and a zone load skips functions with no output.
                            if (TextUtils.isEmpty(output.output)
                                    && TextUtils.isEmpty(function.output)) {
                                activePlaybackFunctionUpdater.applyFunctions(deviceModel, function);
                            } else {
                                if (zone == null) {
                                    continue;
                                }
                                if (function.output != null && function.output.equals(output.output)) {
                                    activePlaybackFunctionUpdater.applyFunctions(zone.getZoneDeviceModel(), function);
                                }
                            }
                        }
                    }
                }, timeoutMs);
    }

    /**
     * Blocks the calling thread for up to timeoutMs while it waits for the playing content reply,
     * which is why it is only called from the background runnable in finishInitialLoad. After that
     * it feeds the same updater with the storage list.
     */
    private void loadPlayingContentInfo() {
        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null || scalar.getAvContentClient() == null) {
            SpLog.warn(TAG, "Already disposed.");
            return;
        }
        // Fully qualified because the v1_0 Output type is already imported for
        // loadActivePlaybackFunctions.
        final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output output
                = new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output();
        if (zone != null && zone.getScalarZone() != null) {
            output.output = zone.getScalarZone().getUri().toString();
        }
        // Turns the callback result into a value this thread can wait for: the reply is passed in
        // through setResult, and an error code through setError.
        final AsyncSerializer<PlayingContentInfo[]> serializer = new AsyncSerializer<>();
        scalar.getAvContentClient().getPlayingContentInfo(output, new GetPlayingContentInfoCallback() {
            @Override
            public void onPlayingContentInfoReceived(PlayingContentInfo[] playingContentInfos) {
                // A null reply is reported to the serializer as an ILLEGAL_RESPONSE error instead
                // of a result.
                if (playingContentInfos == null) {
                    onError(Status.ILLEGAL_RESPONSE.toInt(), "fallback");
                    return;
                }
                serializer.setResult(playingContentInfos);
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(TAG, "Failed to load playing content: " + code);
                serializer.setError(code);
            }
        }, timeoutMs);

        PlayingContentInfo[] infos;
        try {
            // Waits for the same 30000 ms that bounds the request itself.
            infos = serializer.getResult(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | FaultedException | InterruptedException e) {
            SpLog.logException(TAG, e);
            // On timeout, error or interrupt, the method returns here, so the storage list is not
            // requested either.
            return;
        }

        // The device-wide model is used without a zone; with a zone, the updater comes from
        // zone.getDevice() rather than from the zone model held in deviceModel.
        DeviceModel deviceModel_ = (zone == null ? deviceModel : zone.getDevice());
        final PlayingContentUpdater updater = deviceModel_.getNotificationListeners().getScalarListener().getPlayingContentUpdater();
        updater.updatePlayingContent(infos);
        // Sent only after the playing content has been applied. It takes no timeout argument, and
        // the method doesn't wait for its reply.
        scalar.getSystemClient().getStorageList(new StorageUri(), new GetStorageListCallback() {
            @Override
            public void onError(int code, String message) {
                SpLog.warn(TAG, "Failed to load storage list: " + code);
            }

            @Override
            public void onStorageList(StorageInformation[] storageInformations) {
                // A null storage array is ignored without going through onError.
                if (storageInformations != null) {
                    updater.updateStorageInformation(storageInformations);
                }
            }
        });
    }


    /**
     * Gets the settings tree ready and then always hands off to finishInitialLoad, except when
     * fetching the tree fails.
     */
    private void loadSettingsTree() {
        // A zone other than zone 1 gets an empty directory as its settings root and skips fetching
        // entirely.
        if(zone!=null && zone.getScalarZone()!=null && !zone.getScalarZone().isZone1()) {
            deviceModel.getSettingsTree().setScalarRoot(
                    SettingItem.createDirectory("___root___id___", "root", false));
            finishInitialLoad();
            return;
        }
        final Scalar scalar = deviceModel.getDevice().getScalar();

        // A tree that is already present is reused; only a missing one is fetched with
        // OrganizeSettingsTree.
        if (deviceModel.getSettingsTree().getSettingItem() == null) {
            final Future<SettingItem> future = new OrganizeSettingsTree(scalar.getSystemClient())
                    .fetchSettingItem(OrganizeSettingsTree.Usage.DEVICE_CONFIG, 30 * 1000, TimeUnit.MILLISECONDS);

            // The future is awaited on a worker thread, so load() returns without waiting for the
            // tree.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SettingItem rootItem = future.get(30 * 1000, TimeUnit.MILLISECONDS);
                        // The order here matters: the root is stored before observers are notified
                        // and the browser is refreshed, and finishInitialLoad runs only after the
                        // tree is in place.
                        deviceModel.getSettingsTree().setScalarRoot(rootItem);
                        SpLog.debug(TAG, "Settings tree organized");
                        deviceModel.setChanged();
                        deviceModel.notifyObservers(deviceModel.getSettingsTree());
                        deviceModel.getControllers().getSettingsBrowser().refresh();
                        finishInitialLoad();
                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                        // Only logs on failure; finishInitialLoad isn't called on this path, so
                        // the second phase and the SCALAR ready marker don't follow from here.
                        SpLog.error(TAG, "Failed to organize settings tree", e);
                    }
                }
            });
        } else {
            // The cached tree is kept, and only its current values are reloaded through the
            // settings browser.
            SpLog.debug(TAG, "Skip loading settings tree. Load current values directly.");
            deviceModel.getControllers().getSettingsBrowser().refresh();
            finishInitialLoad();
        }
    }

    /**
     * Reads the Google Home app status from the device, provided the SYSTEM service lists the
     * getSupportedApplicationStatusList API, and stores it on deviceModel.
     */
    private void loadSupportedApplicationStatus() {
        SpLog.debug(TAG, "Load supported application status");
        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null || scalar.getSystemClient() == null) {
            SpLog.warn(TAG, "Already disposed.");
            return;
        }

        ServiceHolder systemService = scalar.getServiceHolders().get(Service.SYSTEM);
        if (!systemService.supportsApi(supportedStatusListApi)) {
            SpLog.warn(TAG, "Not supported api : getSupportedApplicationStatusList");
            return;
        }

        // getSupportedApplicationStatusList (googleHomeApp)
        scalar.getSystemClient().getSupportedApplicationStatusList(new GetSupportedApplicationStatusListCallback() {
            @Override
            public void receiveSupportedApplicationStatusList(SupportedApplicationStatusList[] activatedInfoList) {
                if (activatedInfoList == null) {
                    onError(Status.ILLEGAL_RESPONSE.toInt(), "fallback");
                    return;
                }
                // Only entries named "googleHomeApp" count. The status "activated" maps to
                // ACTIVATED and "notActivated" maps to NOT_ACTIVATED; any other status leaves the
                // stored activation status unchanged.
                for (SupportedApplicationStatusList activatedInfo : activatedInfoList) {
                    if ("googleHomeApp".equals(activatedInfo.name)) {
                        deviceModel.setAlexaRegistered(true);
                        if ("activated".equals(activatedInfo.status)) {
                            deviceModel.setGoogleHomeAppActivationStatus(DeviceModel.GoogleHomeAppActivationStatus.ACTIVATED);
                        } else if ("notActivated".equals(activatedInfo.status)) {
                            deviceModel.setGoogleHomeAppActivationStatus(DeviceModel.GoogleHomeAppActivationStatus.NOT_ACTIVATED);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(TAG, "Failed to load supported application status: " + code);
            }
        }, timeoutMs);
    }

    /**
     * Asks which playback functions the device supports, with an empty content URI, and turns the
     * reply into the player's actions capability.
     */
    private void loadSupportedPlaybackFunctions() {
        SpLog.debug(TAG, "Load supported playback functions");
        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null || scalar.getAvContentClient() == null) {
            SpLog.warn(TAG, "Already disposed.");
            return;
        }
        scalar.getAvContentClient().getSupportedPlaybackFunction(new PlaybackContentUri(),
                new GetSupportedPlaybackFunctionCallback() {
                    @Override
                    public void onError(int code, String message) {
                        SpLog.warn(TAG, "Failed to load supported playback functions: " + code);
                    }

                    @Override
                    public void onSupportedPlaybackFunction(SupportedPlaybackFunction[] supportedPlaybackFunctions) {
                        if (supportedPlaybackFunctions == null) {
                            onError(Status.ILLEGAL_RESPONSE.toInt(), "fallback");
                            return;
                        }
                        // Replaces the capability in one step from the whole reply; a null reply
                        // only logs and leaves the old capability in place.
                        deviceModel.getPlayerModel().getScalarModel().setActionsCapability(
                                PlayerActionsCapability.fromFunctions(supportedPlaybackFunctions));
                    }
                }, timeoutMs);
    }

    /**
     * Second phase, run on a ThreadProvider thread because loadPlayingContentInfo blocks.
     */
    private void finishInitialLoad() {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Playing content is loaded and waited for before the active playback functions
                // are requested.
                loadPlayingContentInfo();
                loadActivePlaybackFunctions();

                final Scalar scalar = deviceModel.getDevice().getScalar();
                if (scalar == null) {
                    return;
                }
                // Skipped if the Scalar has gone since the first phase; the play mode refresh
                // targets every type.
                RefreshPlayMode refreshPlayMode = new RefreshPlayMode(scalar, deviceModel, null);
                refreshPlayMode.refresh(RefreshPlayMode.Target.ALL_TYPE);
                // Added last, so the SCALAR protocol is marked ready only after the steps above
                // have run.
                deviceModel.addReadyProtocol(Protocol.SCALAR);
            }
        });
    }
}
