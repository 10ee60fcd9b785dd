/*
 * Turns screen changes, clicks, device and group events, settings, notifications and playback into
 * action records for the action log SDK, all sent through one shared logger. init builds the SDK
 * client, config and logger once, and logAction, updateScreenIds, updateCountryCode and the
 * advertising-id step all run on one single-thread executor, so they reach the logger in the order
 * they were queued and only that thread changes the logger's service info. For each event,
 * logAction fills a per-event service info from the shared one, installs it, sends the action and
 * then puts the saved copy back. Screen state and its timing live in static fields that are only
 * touched from the main thread. A private instance registered on the event bus filters
 * function-source and track events down to the device set by setTargetDeviceId and logs what is
 * being played.
 */
package com.draratro.songpal.app.actionlog;

import android.content.Context;
import android.os.Looper;

import com.draratro.csx.bda.actionlog.CSXActionLogClient;
import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.CSXActionLoggerConfig;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.format.action.SongPalAnsweredInformationAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalApplicationSettingActionBase;
import com.draratro.songpal.app.actionlog.format.action.SongPalApplicationSettingChangingAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalApplicationSettingObtainedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalApplicationSettingReceivedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalClickAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalClosedInformationAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalDeletedInformationAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalDiscoverAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalGroupAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalInformationStateActionBase;
import com.draratro.songpal.app.actionlog.format.action.SongPalLaunchAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalNotifyAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalObtainedInformationAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalObtainedReviewTriggerCountAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalQuestionnaireActionBase;
import com.draratro.songpal.app.actionlog.format.action.SongPalQuestionnaireAnswerAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalQuestionnaireCloseAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalReadInformationAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalRegroupAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalReportAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalRequestReviewAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalSelectAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalSelectGroupAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalStartAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalStopAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalTerminateAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalUpdateAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalViewScreenAction;
import com.draratro.songpal.app.actionlog.format.content.SongPalApplicationInfoContentInfo;
import com.draratro.songpal.app.actionlog.format.content.SongPalEventContentInfo;
import com.draratro.songpal.app.actionlog.format.content.SongPalMDCContentInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.SongPalServiceInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.InformationHolderDictionary;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.InformationItemDictionary;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.actionlog.util.Utils;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.TrackChangeEvent;
import com.draratro.songpal.app.j2objc.actionlog.BackgroundScreen;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlApplicationCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlNotificationType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlReviewTrigger;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingItem;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.storage.CalDeviceIdPreference;
import com.draratro.songpal.app.storage.KeysPreference;
import com.draratro.songpal.app.util.AdIdUtil;
import com.draratro.songpal.app.util.CountryUtil;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import com.draratro.songpal.app.view.information.InfoSummary;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.util.ArgsCheck;
import java.util.Objects;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static-only facade: every logging entry point is a static method, and the single private
 * instance exists only so the event bus has an object whose subscriber methods it can call.
 */
public final class LoggerWrapper {
    private static final String TAG = "LoggerWrapper";

    /**
     * Registered on the event bus by init; it is the receiver for onFunctionSourceChanged and
     * onTrackChanged, which still read and write the static fields.
     */
    private static final LoggerWrapper INSTANCE = new LoggerWrapper();

    /**
     * One worker thread for all SDK work. Because it runs tasks one at a time in submission order,
     * the swap-send-restore sequence in logAction cannot interleave with another task that reads
     * or changes the logger's service info.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Media servers already reported as discovered. It is used to log only servers that are new in
     * each list update, and it is guarded by its own monitor because setFoundationService and
     * logMediaServerListUpdated both change it.
     */
    private static final Set<Dms> mediaServers = new HashSet<>();

    /**
     * Wall-clock milliseconds set by logLaunch and by logStart; logTerminate and terminate
     * subtract them from the current time, so each stays 0 until its setter has run.
     */
    private static long launchTime;
    private static long startTime;
    /**
     * Sentinel source used when no source has been seen for the target device;
     * onFunctionSourceChanged compares against it by identity to spot the first HOME_NETWORK
     * change after a reset.
     */
    private static final FunctionSource defaultFunctionSource = PlayerModel.DummySource.INSTANCE;
    /**
     * Last screen accepted by logScreenEntered, starting at NON_EXISTENCE so the first real screen
     * is never treated as a repeat of the current one.
     */
    private static AlScreen currentScreen = AlScreen.NON_EXISTENCE;
    /**
     * Time in milliseconds when currentScreen was entered, the base from which a live viewing
     * duration is measured.
     */
    private static long screenEnteredTime = 0L;
    /**
     * Despite the name this holds a duration, not a time: screenExited stores how long the current
     * screen was shown, and 0 means it has not been left since it was entered.
     */
    private static long screenExitTime = 0L;
    /**
     * Set only after the logger is built, so a second init call returns at once and does not
     * register the bus subscriber twice.
     */
    private static boolean initialized = false;

    private static FoundationService foundationService;
    private static CSXActionLogger actionLogger;
    private static CSXActionLogClient actionLogClient;
    private static CSXActionLoggerConfig actionLoggerConfig;

    /**
     * Device whose playback events are logged; events for any other id are ignored, and null
     * matches only events whose device id is also null.
     */
    private static DeviceId targetDeviceId = null;
    /**
     * Last function source seen for the target device, used to drop source events that do not
     * change it; clearTargetDevice resets it to the sentinel.
     */
    private static FunctionSource currentFunctionSource = defaultFunctionSource;

    /**
     * Metadata of the last track logged by logPlayingMusicMetaUpdated, kept so that repeated
     * updates with the same title, album, artist and source are not logged again.
     */
    private static MusicMetaCache musicMetaCache;

    private LoggerWrapper() {
    }

    /**
     * Must run before any logging call, since the logger, client and config fields stay null until
     * it completes. The bus registration happens first, so events can arrive before the logger
     * exists.
     */
    public static void init() {
        SpLog.debug(TAG, "init");
        if (LoggerWrapper.initialized) return;
        BusProvider.getBus().register(LoggerWrapper.INSTANCE);

        // The device id is read from preferences first; only when it is empty is it fetched from
        // the loader, and it is saved only if that fetch returned something non-empty, so an empty
        // result is retried on the next start.
        String calDeviceId = CalDeviceIdPreference.getCalDeviceId();
        if (TextUtils.isEmpty(calDeviceId)) {
            calDeviceId = CalDeviceIdLoader.getDeviceId();
            if (!TextUtils.isEmpty(calDeviceId)) {
                CalDeviceIdPreference.setCalDeviceId(calDeviceId);
            }
        }

        // Locale.ENGLISH keeps the lower-casing independent of the device language, for example
        // avoiding the dotless i that Turkish case rules would produce from an upper-case I.
        final String logCountryCode = CountryUtil.getSavedCountry(SongPal.getAppContext()).toLowerCase(Locale.ENGLISH);
        initActionLogger(calDeviceId, logCountryCode);
        initialized = true;
    }

    /**
     * Switches the SDK's own console logging between fully verbose and silent; it does not affect
     * which actions are sent.
     */
    public static void setVerboseLogging(boolean enable) {
        if (enable) {
            ActionLogUtilLogger.getInstance().setLevel(LogLevel.VERBOSE);
        } else {
            ActionLogUtilLogger.getInstance().setLevel(LogLevel.SILENT);
        }
    }

    /**
     * Order matters: the logger is obtained from the client with the config, so both must exist
     * before createActionLogger runs.
     */
    private static void initActionLogger(String calDeviceId, String logCountryCode) {
        actionLoggerConfig = createActionLoggerConfig();
        actionLogClient = createActionLogClient();

        actionLogger = createActionLogger(actionLogClient, actionLoggerConfig, calDeviceId, logCountryCode);
    }

    /**
     * ActionLogSDKのActionLoggerの生成を行う。
     *
     * @param client       CSXActionLogClient
     * @param config       CSXActionLoggerConfig
     * @param calDeviceId  CAL機器ID
     * @param countryCode  地域コード
     * @return             CSXActionLogger
     */
    private static CSXActionLogger createActionLogger(final CSXActionLogClient client,
                                                      final CSXActionLoggerConfig config,
                                                      final String calDeviceId,
                                                      final String countryCode) {
        // The logger comes from the client bound to this config; debug mode is turned off and
        // logging enabled before the shared service info with the device id and country code is
        // attached.
        final CSXActionLogger logger = client.getLogger(config);
        logger.setDebugMode(false);
        logger.setEnabled(true);
        final SongPalServiceInfo serviceInfo = new SongPalServiceInfo();
        serviceInfo.setDeviceId(calDeviceId);
        serviceInfo.setSelectedIsoCountryCode(countryCode);
        logger.setServiceInfo(serviceInfo);
        // The advertising id is filled in later on the executor, so the logger is returned and
        // used before that setting is applied; actions queued after this point run after it on the
        // same thread.
        setAdIdParams(logger);

        return logger;
    }

    /**
     * CSXActionLogClientを生成する。
     *
     * @return CSXActionLogClient
     */
    private static CSXActionLogClient createActionLogClient() {
        final CSXActionLogClient client = CSXActionLogClient.getInstance();
        // The client is initialised with the application context rather than any activity, so it
        // is not tied to a screen's lifetime.
        client.initialize(SongPal.getAppContext());
        client.setUploadEnabled(true);
        return client;
    }

    /**
     * Builds the upload settings from the API key, fixed identifiers and two string resources that
     * supply the endpoint and region, so those two values can change per build without code
     * changes.
     */
    private static CSXActionLoggerConfig createActionLoggerConfig() {
        final CSXActionLoggerConfig config = new CSXActionLoggerConfig();
        config.setAuthenticator(new CSXApiKeyAuthenticator(CsxConfig.getKey()));
        config.setTenantId("YOUR_SERVICE_ID");
        config.setAccountId("SongPal");
        config.setEndpoint(SongPal.getAppContext().getString(R.string.tc));
        config.setRegion(SongPal.getAppContext().getString(R.string.sc));
        config.setUserAgent("SongPal");
        config.setMetadata("2.5.0");
        config.setEnvironment("android01");
        config.setLogEnabled(true);
        return config;
    }

    /**
     * Runs on the executor so that fetching the advertising id never blocks the caller. Any
     * logAction queued before this task runs is sent before the id is set.
     */
    private static void setAdIdParams(final CSXActionLogger logger) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String adId = AdIdUtil.getAdId();
                final boolean isLimitAdTrackingEnabled = AdIdUtil.isOptedOut();
                // The setting is passed to the logger even when the id is null, so the opt-out
                // flag is always recorded; only the preference write below is skipped for a null
                // id.
                logger.putSetting(adId, isLimitAdTrackingEnabled);
                if (null == adId) {
                    SpLog.warn(getTag(), "setAdIdParams: AdvertisingIdClient#Info == null");
                    return;
                }
                KeysPreference.setAdId(adId);
            }
        });
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Clearing the known servers means the next list update reports every server as newly
     * discovered for the new foundation service.
     */
    public static void setFoundationService(FoundationService fs) {
        synchronized (mediaServers) {
            mediaServers.clear();
        }
        foundationService = fs;
    }

    /**
     * Records the start time that terminate later uses for the stop action's duration, then queues
     * the start action.
     */
    public static void logStart() {
        startTime = System.currentTimeMillis();
        logAction(new SongPalStartAction(),
                new SongPalServiceInfo().setEventId("10000"),
                null);
    }

    /**
     * Both screen ids are set inside an executor task because the shared service info must only be
     * changed on that thread; logScreenEntered queues this before its own action, so the view
     * action sees the new ids.
     */
    static void updateScreenIds(final AlScreen currentScreen, final AlScreen previousScreen) {
        ArgsCheck.notNull(currentScreen, previousScreen);

        executor.execute(new Runnable() {
            @Override public void run() {
                final SongPalServiceInfo serviceInfo
                        = (SongPalServiceInfo) LoggerWrapper.getActionLogger().getServiceInfo();

                serviceInfo.setPreviousScreenId(previousScreen.getLogName());
                serviceInfo.setCurrentScreenId(currentScreen.getLogName());

                LoggerWrapper.getActionLogger().setServiceInfo(serviceInfo);
            }
        });
    }

    /**
     * Resetting the exit duration to 0 makes getScreenDuration measure live time from the new
     * entry until the screen is left again.
     */
    static void setCurrentScreen(final AlScreen nextScreen, final long enteredTime) {
        ArgsCheck.notNull(nextScreen);

        LoggerWrapper.currentScreen = nextScreen;
        LoggerWrapper.screenEnteredTime = enteredTime;
        screenExitTime = 0L;
    }

    static AlScreen getCurrentScreen() {
        return LoggerWrapper.currentScreen;
    }

    /**
     * Returns the stored duration once the screen was left, otherwise time elapsed since entry.
     * Example: entered at 5000 and left at 5060 gives 60 no matter when it is asked; an exit in
     * the same millisecond stores 0 and is treated as not left.
     */
    static long getScreenDuration() {
        return (screenExitTime != 0L) ? screenExitTime : System.currentTimeMillis() - screenEnteredTime;
    }

    /**
     * A flicker is re-entering the screen already current after less than 100 ms, for example the
     * same screen shown again 60 ms after it was left; 100 ms or more, or a different screen,
     * counts as a real visit.
     */
    static boolean isFlicker(final AlScreen nextScreen, final AlScreen currentScreen,
                             final long duration) {
        return (nextScreen == currentScreen) && (duration < 100L);
    }

    /**
     * Calls start or stop only when the requested state differs from the logger's running state,
     * so repeated calls with the same value do nothing.
     */
    public static void setLoggerEnabled(final boolean isEnabled) {
        if (getActionLogger().isRunning() != isEnabled) {
            if (isEnabled) {
                getActionLogger().start();
            } else {
                getActionLogger().stop();
            }
        }
    }

    /**
     * Must be called on the main thread, because it goes through logScreenEntered, which throws on
     * any other thread. Its duration is measured from logStart.
     */
    public static void terminate() {
        // Entering the background screen queues a view action with the time spent on the last real
        // screen before the stop action is queued.
        logScreenEntered(new BackgroundScreen());
        logAction(new SongPalStopAction()
                        .setDuration(System.currentTimeMillis() - startTime),
                new SongPalServiceInfo().setEventId("10001"),
                null);
    }

    /**
     * The duration runs from the time set by logLaunch, separate from the start and stop pair
     * measured from logStart.
     */
    public static void logTerminate() {
        logAction(new SongPalTerminateAction()
                        .setDuration(System.currentTimeMillis() - launchTime),
                new SongPalServiceInfo().setEventId("10003"),
                null);
    }

    /**
     * Sets launchTime before queuing the launch action so that logTerminate can measure the whole
     * run.
     */
    public static void logLaunch() {
        launchTime = System.currentTimeMillis();
        logAction(new SongPalLaunchAction(),
                new SongPalServiceInfo().setEventId("10002"),
                null);
    }

    public static FoundationService getFoundationService() {
        return foundationService;
    }

    /**
     * Returns null while no foundation service is set; callers treat null as a reason to skip
     * logging, so it is checked before any registry lookup.
     */
    static Foundation getFoundation() {
        return foundationService == null ? null : foundationService.getFoundation();
    }

    static CSXActionLogger getActionLogger() {
        return actionLogger;
    }

    /**
     * Only marks how long the screen was shown; nothing is sent until the next logScreenEntered
     * call, which reports that duration.
     */
    public static void logScreenLeft(final LoggableScreen screen) {
        // Screen state lives in unsynchronised static fields, so this and logScreenEntered allow
        // only the main thread and throw on any other.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        ArgsCheck.notNull(screen);

        SpLog.info(TAG, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");
        screenExited(screen);
    }

    public static void logScreenEntered(final LoggableScreen screen) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }

        SpLog.info(TAG, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");
        final long enteredTime = System.currentTimeMillis();
        // The duration is read before setCurrentScreen resets the timing, so it belongs to the
        // previous screen rather than the new one.
        final long duration = LoggerWrapper.getScreenDuration();

        final AlScreen alScreen = screen.getScreen();
        AlScreen previousScreen = LoggerWrapper.getCurrentScreen();

        // A flicker returns before any state changes, so the earlier screen stays current and
        // keeps its original entry time.
        if (LoggerWrapper.isFlicker(alScreen, previousScreen, duration)) {
            SpLog.debug(TAG, "enteredScreen: Flicker. Do NOT log.");
            return;
        }

        // Update serviceInfo.
        updateScreenIds(alScreen, previousScreen);

        // Store current screen information.
        LoggerWrapper.setCurrentScreen(alScreen, enteredTime);

        // Queued after the screen-id update on the same executor, so this view action is sent with
        // the new current and previous screen ids and the previous screen's viewing time.
        logAction(new SongPalViewScreenAction().setPreviousViewingTime(duration),
                new SongPalServiceInfo().setEventId("11003"),
                null);
    }

    /**
     * Only the screen that is still current records an exit; leaving some other screen, for
     * example after a newer one was already entered, changes nothing.
     */
    static void screenExited(final LoggableScreen screen) {
        ArgsCheck.notNull(screen);

        if (currentScreen == screen.getScreen()) {
            screenExitTime = System.currentTimeMillis() - screenEnteredTime;
        }
    }

    /**
     * Builds the service info from the capability rather than from a device, under the shared
     * event id that most device and group logs use.
     */
    public static void logSelectedCapability(Capability c) {
        logAction(new SongPalSelectAction(),
                Utils.createServiceInfoFromCapability(c).setEventId("99999"), null);
    }

    public static void logUiPartClicked(AlUiPart alUiPart) {
        SpLog.verbose(TAG, "uiPartClicked: uiPart = " + alUiPart.toString());

        logAction(new SongPalClickAction().setTargetId(alUiPart.getTrackingName()),
                new SongPalServiceInfo().setEventId("11005"), null);
    }

    /**
     * Picks which target logger handles the click: a multi-room group containing the device first,
     * then a multi-channel group, then the single device.
     */
    public static void logBranchUiPartClicked(DeviceId deviceId, AlUiPart alUiPart) {
        Foundation fd = getFoundation();
        // Without a device id or a foundation nothing is logged at all, not even a plain click.
        if (!SafeArgsCheck.allNotNull(deviceId, fd)) {
            SpLog.debug(TAG, "branchUiPartClicked: id =" + deviceId + ", alUiPart = " + alUiPart);
            return;
        }
        final SpeakerDevice targetDevice = fd.getDeviceRegistry().getDevice(deviceId);
        final MrGroup targetMrGroup = fd.getMrGroupRegistry().findGroupByDeviceId(deviceId);
        final McGroup targetMcGroup = fd.getMcGroupRegistry().getGroup(deviceId);

        // An id that matches no registered device and no group falls back to the plain click log,
        // so the click is still recorded without target details.
        if (targetMrGroup == null && targetMcGroup == null && targetDevice == null) {
            SpLog.verbose(TAG, "branchUiPartClicked: Device and Groups are null.");
            logUiPartClicked(alUiPart);
            return;
        }

        final TargetLog target;
        // Both group lookups are null here, so the device lookup is non-null, because the all-null
        // case returned above.
        if (targetMrGroup == null && targetMcGroup == null) {
            SpLog.verbose(TAG, "branchUiPartClicked: Device Selected.");
            target = new RemoteDeviceLog(targetDevice);
        } else {
            // A multi-room group wins when the device is in both kinds of group.
            if (targetMrGroup != null) {
                SpLog.verbose(TAG, "branchUiPartClicked: MultiRoom Group Selected.");
                target = new MrGroupLog(targetMrGroup, fd);
            } else {
                SpLog.verbose(TAG, "branchUiPartClicked: MultiChannel Group Selected.");
                target = new McGroupLog(targetMcGroup, fd);
            }
        }
        target.onUiPartSelected(alUiPart);
    }

    /**
     * Resets the playback filter so events for any device are dropped until setTargetDeviceId is
     * called again, and the next source change is compared against the sentinel.
     */
    public static void clearTargetDevice() {
        targetDeviceId = null;
        currentFunctionSource = defaultFunctionSource;
    }

    /**
     * Does not reset currentFunctionSource, so a source change on the new device that equals the
     * last source seen for the old one is not logged.
     */
    public static void setTargetDeviceId(DeviceId id) {
        targetDeviceId = id;
    }

    /**
     * Called only from the event handlers, with the player model of the target zone or device; a
     * missing player model or target logger is only reported on the console.
     */
    private static void logContentPlayed(DeviceId id, PlayerModel playerModel) {
        if (playerModel == null) {
            SpLog.warn(TAG, "contentPlayed: pModel == null");
            return;
        }

        // The source type is combined with the home network type of the DLNA model, so
        // home-network playback can be told apart by network kind.
        TargetLog logger = AlUtils.createTargetLogForId(id);
        if (logger != null) {
            logger.onPlayingStatus(AlUtils.toFunctionSourceWithHomeNetwork(playerModel.getDetectedFunctionSource().getType(),
                            playerModel.getDlnaModel().getHomeNetworkType()),
                    AlProtocol.fromProtocol(playerModel.getProtocol()));
        } else {
            SpLog.warn(TAG, "contentPlayed: logger == null");
        }
    }

    /**
     * The Bluetooth, stereo-pair, party and speaker-group logs below share one pattern: the action
     * carries the event name as its event id, and the per-event service info uses the fixed id
     * 99999 used by many logs in this class.
     */
    public static void logGroupingBtbc(Device owner, Set<Device> members) {
        logAction(new SongPalGroupAction()
                        .setEventId(AlEventName.GROUPING_BTBC.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createBtBroadcastInfoWithSet(owner, members).setEventId("99999"), null);
    }

    public static void logUpdatedBtbc(Device owner) {
        logAction(new SongPalRegroupAction()
                        .setEventId(AlEventName.UPDATED_BTBC.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createBtBroadcastInfo(owner).setEventId("99999"), null);
    }

    public static void logDiscoveredBtbc(Device owner) {
        logAction(new SongPalDiscoverAction()
                        .setEventId(AlEventName.DISCOVERED_BTBC.getWireValue())
                        .setId("Discovered Acme BT Broadcast group"),
                Utils.createBtBroadcastInfo(owner).setEventId("99999"), null);
    }

    public static void logSelectedBtbc(Device owner) {
        logAction(new SongPalSelectGroupAction()
                        .setEventId(AlEventName.SELECTED_BTBC.getWireValue()),
                Utils.createBtBroadcastInfo(owner).setEventId("99999"), null);
    }

    public static void logBtmcGrouping(Device secondMaster, Device secondSlave) {
        logAction(new SongPalGroupAction()
                .setEventId(AlEventName.GROUPING_BTMC.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createBtMultiChannelInfo(secondMaster, secondSlave).setEventId("99999"), null);
    }

    /**
     * The model must be non-null, as it is dereferenced without a check; a missing foundation
     * skips logging entirely.
     */
    public static void logUpdatedBtmc(BtMcGroupModel model) {
        if (getFoundation() == null) {
            return;
        }
        SongPalRegroupAction action = new SongPalRegroupAction()
                .setEventId(AlEventName.UPDATED_BTMC.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue());
        // The group is looked up by the model's device id; when it is found the richer group info
        // is logged, otherwise only the device alone with no partner.
        BtMcGroup btMcGroup = getFoundation().getBtMcGroupRegistry()
                .getGroup(model.getDeviceModel().getDevice().getId());
        SongPalServiceInfo info;
        if (btMcGroup != null) {
            info = Utils.createBtMcGroupInfo(getFoundation(), btMcGroup, model);
        } else {
            info = Utils.createBtMultiChannelInfo(model.getDeviceModel().getDevice(), null);
        }

        logAction(action, info.setEventId("99999"), null);
    }

    /**
     * Unlike logUpdatedBtmc this accepts a null model or missing foundation and falls back to
     * logging the given slave device alone.
     */
    public static void logSelectedBtmc(BtMcGroupModel model, Device slaveDevice) {
        SongPalSelectGroupAction action = new SongPalSelectGroupAction()
                .setEventId(AlEventName.SELECTED_BTMC.getWireValue());
        SongPalServiceInfo info;
        if (getFoundation() == null || model == null) {
            info = Utils.createBtMultiChannelInfo(slaveDevice, null);
        } else {
            BtMcGroup btMcGroup = getFoundation().getBtMcGroupRegistry()
                    .getGroup(model.getDeviceModel().getDevice().getId());
            if (btMcGroup != null) {
                info = Utils.createBtMcGroupInfo(getFoundation(), btMcGroup, model);
            } else {
                info = Utils.createBtMultiChannelInfo(slaveDevice, null);
            }
        }

        logAction(action, info.setEventId("99999"), null);
    }

    public static void logGroupingStereoPair(Device masterPairCandidate, Device slavePairCandidate) {
        logAction(new SongPalGroupAction()
                .setEventId(AlEventName.GROUPING_STEREO_PAIR.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createStereoPairInfo(masterPairCandidate, slavePairCandidate).setEventId("99999"), null);
    }

    /**
     * Same fallback as logSelectedBtmc, but with stereo-pair info built from the master device.
     */
    public static void logSelectedStereoPair(BtMcGroupModel model, Device masterDevice) {
        SongPalSelectGroupAction action = new SongPalSelectGroupAction()
                .setEventId(AlEventName.SELECTED_STEREO_PAIR.getWireValue());
        SongPalServiceInfo info;
        if (getFoundation() == null || model == null) {
            info = Utils.createStereoPairInfo(masterDevice, null);
        } else {
            BtMcGroup btMcGroup = getFoundation().getBtMcGroupRegistry()
                    .getGroup(model.getDeviceModel().getDevice().getId());
            if (btMcGroup != null) {
                info = Utils.createStereoPairGroupInfo(getFoundation(), btMcGroup, model);
            } else {
                info = Utils.createStereoPairInfo(masterDevice, null);
            }
        }

        logAction(action, info.setEventId("99999"), null);
    }

    /**
     * Mirrors logUpdatedBtmc with stereo-pair info; a missing foundation skips logging, and the
     * model must be non-null.
     */
    public static void logUpdatedStereoPair(BtMcGroupModel model) {
        if (getFoundation() == null) {
            return;
        }
        SongPalRegroupAction action = new SongPalRegroupAction()
                .setEventId(AlEventName.UPDATED_STEREO_PAIR.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue());
        BtMcGroup btMcGroup = getFoundation().getBtMcGroupRegistry()
                .getGroup(model.getDeviceModel().getDevice().getId());
        SongPalServiceInfo info;
        if (btMcGroup != null) {
            info = Utils.createStereoPairGroupInfo(getFoundation(), btMcGroup, model);
        } else {
            info = Utils.createStereoPairInfo(model.getDeviceModel().getDevice(), null);
        }

        logAction(action, info.setEventId("99999"), null);
    }

    public static void logDiscoveredPartyConnect(Device owner) {
        logAction(new SongPalDiscoverAction()
                        .setEventId(AlEventName.DISCOVERED_PARTY_CONNECT.getWireValue())
                        .setId("Discovered Acme Party Connect group"),
                Utils.createPartyConnectInfo(owner).setEventId("99999"), null);
    }

    public static void logPartyConnectGrouping(Device owner, Set<Device> members) {
        logAction(new SongPalGroupAction()
                        .setEventId(AlEventName.GROUPING_PARTY_CONNECT.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createPartyConnectInfoWithSet(owner, members).setEventId("99999"), null);
    }

    public static void logUpdatedPartyConnect(Device owner) {
        logAction(new SongPalRegroupAction()
                        .setEventId(AlEventName.UPDATED_PARTY_CONNECT.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createPartyConnectInfo(owner).setEventId("99999"), null);
    }

    public static void logSelectedPartyConnect(Device owner) {
        logAction(new SongPalSelectGroupAction()
                        .setEventId(AlEventName.SELECTED_PARTY_CONNECT.getWireValue()),
                Utils.createPartyConnectInfo(owner).setEventId("99999"), null);
    }

    /**
     * When the foundation is present the foundation service is also set, since getFoundation
     * returns null without it, so the model lookup below cannot hit a null service.
     */
    public static void logSpeakerGroupDiscovered(BtMcGroup btMcGroup) {
        Foundation fd = LoggerWrapper.getFoundation();
        if (!SafeArgsCheck.allNotNull(fd)) {
            SpLog.warn(TAG, "groupDiscovered: fd = " + fd);
            return;
        }

        SongPalDiscoverAction action = new SongPalDiscoverAction()
                .setId("Discovered Acme Speaker group")
                .setEventId(AlEventName.DISCOVERED_SPEAKER_GROUP.getWireValue());
        // The owner is the group's master; either lookup may return null when the device is not in
        // the registry.
        SpeakerDevice ownerDevice = fd.getDeviceRegistry().getDevice(btMcGroup.getMasterId());
        SpeakerDevice slave = null;
        // The players are copied into a list so the first one can be taken as the slave; an empty
        // group leaves the slave null.
        List<BtMcGroup.BtMcPlayerDeviceInfo> players = new ArrayList<>(btMcGroup.getPlayers());
        if (!players.isEmpty()) {
            DeviceId slaveId = players.get(0).getId();
            slave = fd.getDeviceRegistry().getDevice(slaveId);
        }

        // With a group model the stereo-pair group info is logged; without one the owner and slave
        // devices are used instead.
        BtMcGroupModel model = LoggerWrapper.getFoundationService().getBtMcGroupModel(btMcGroup.getMasterId());
        SongPalServiceInfo info;
        if (model != null) {
            info = Utils.createStereoPairGroupInfo(fd, btMcGroup, model);
        } else {
            // Without a model and without a registered owner there is nothing to describe, so no
            // action is logged.
            if (ownerDevice != null) {
                info = Utils.createStereoPairInfo(ownerDevice, slave);
            } else {
                return;
            }
        }
        LoggerWrapper.logAction(action, info.setEventId("99999"), null);
    }

    /**
     * Regroup events carry the Wi-Fi multi-channel protocol and their own event id, distinct from
     * the 99999 used by the Bluetooth logs.
     */
    public static void logWifiMultiChannelRegroup(McGroup group, Foundation foundation) {
        SongPalRegroupAction action = new SongPalRegroupAction()
                .setProtocol(AlProtocol.WIFI_MULTI_CHANNEL.getWireValue());
        SongPalServiceInfo info = Utils.createWifiMcGroupInfo(group, foundation).setEventId("21004");

        logAction(action, info, null);
    }

    /**
     * Requires the first device and the foundation; the second and third devices and the name are
     * passed on unchecked.
     */
    public static void logTryCreateWifiGroup(Device first, Device second, Device third,
                                        Foundation fd, String gpName, GroupType type) {
        SpLog.debug(TAG, "tryCreateGroup  type: " + type);
        if (!SafeArgsCheck.allNotNull(first, fd)) {
            return;
        }

        SongPalGroupAction action = new SongPalGroupAction()
                .setProtocol(AlProtocol.WIFI_MULTI_CHANNEL.getWireValue());
        SongPalServiceInfo info = Utils.createWifiMultiChannelInfo(first, second, third, fd, gpName, type)
                .setEventId("21000");
        LoggerWrapper.logAction(action, info, null);
    }

    /**
     * Only the group name is checked; a null first device or member set is handed to Utils as is.
     */
    public static void logTryCreateMusicGroup(Device first, Set<Device> s, String gpName) {
        SpLog.verbose(TAG, "tryCreateGroup");
        if (!SafeArgsCheck.allNotNull(gpName)) {
            SpLog.debug(TAG, "tryCreateGroup: gpName = " + gpName);
            return;
        }

        SongPalGroupAction action = new SongPalGroupAction()
                .setProtocol(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());
        SongPalServiceInfo info = Utils.createMultiRoomInfo(first, s, gpName).setEventId("21000");
        LoggerWrapper.logAction(action, info, null);
    }

    /**
     * Device discovery and selection logs describe the device through
     * Utils.createServiceInfoFromDevice under the shared event id.
     */
    public static void logMediaRendererDiscovered(Device owner) {
        logAction(new SongPalDiscoverAction()
                        .setId("Discovered media renderer"),
                Utils.createServiceInfoFromDevice(owner).setEventId("99999"), null);
    }

    public static void logAudioBlePeripheralDiscovered(Device owner) {
        logAction(new SongPalDiscoverAction()
                        .setId("Discovered Acme Audio BLE peripheral"),
                Utils.createServiceInfoFromDevice(owner).setEventId("99999"), null);
    }

    public static void logSelectedDevice(Device owner) {
        logAction(new SongPalSelectAction(),
                Utils.createServiceInfoFromDevice(owner).setEventId("99999"), null);
    }

    /**
     * Called only from logMediaServerListUpdated, once for each server not seen in the previous
     * list.
     */
    private static void logMediaServerDiscovered(Dms owner) {
        logAction(new SongPalDiscoverAction()
                        .setId("Discovered media renderer"),
                Utils.createServiceInfoFromDms(owner).setEventId("99999"), null);
    }

    /**
     * Compares each list with the previous one and logs only the new entries. Example: known {A,
     * B}, new list [B, C] logs only C and leaves {B, C}; a server that disappears and returns is
     * logged again.
     */
    public static void logMediaServerListUpdated(List<Dms> dmsList) {
        if (!SafeArgsCheck.allNotNull(dmsList)) {
            SpLog.debug(TAG, "mediaServerListUpdated: list == null");
            return;
        }
        // The whole compare-and-replace runs under the lock, so a concurrent setFoundationService
        // clear cannot fall between the check and the update.
        synchronized (mediaServers) {
            for (Dms dms : dmsList) {
                if (!mediaServers.contains(dms)) {
                    logMediaServerDiscovered(dms);
                }
            }
            // Replacing rather than adding keeps the set equal to the latest list, so removed
            // servers are forgotten.
            mediaServers.clear();
            mediaServers.addAll(dmsList);
        }
    }

    /**
     * Unlike logMrGroupDiscovered the group itself is not null-checked before being passed to
     * Utils.
     */
    public static void logMcGroupDiscovered(McGroup owner) {
        Foundation fd = LoggerWrapper.getFoundation();
        if (!SafeArgsCheck.allNotNull(fd)) {
            SpLog.warn(TAG, "groupDiscovered: fd = " + fd);
            return;
        }
        SongPalDiscoverAction action = new SongPalDiscoverAction()
                .setId("Discovered Acme Music Multi Channel group");
        SongPalServiceInfo info = Utils.createWifiMcGroupInfo(owner, fd).setEventId("19005");

        logAction(action, info, null);
    }

    /**
     * Discovery of either group kind uses the same event id; they differ only in the action id
     * text and the info builder.
     */
    public static void logMrGroupDiscovered(MrGroup owner) {
        Foundation fd = LoggerWrapper.getFoundation();
        if (!SafeArgsCheck.allNotNull(owner, fd)) {
            SpLog.warn(TAG, "groupDiscovered: group = " + owner + ", fd = " + fd);
            return;
        }
        SongPalDiscoverAction action = new SongPalDiscoverAction()
                .setId("Discovered Acme Music Multi Room group");
        SongPalServiceInfo info = Utils.createMrGroupInfo(owner, fd).setEventId("19005");

        logAction(action, info, null);
    }

    /**
     * The foundation is used without a null check, so callers must pass a live one; the group is
     * logged only if its owner device is still registered.
     */
    public static void logMcGroupSelected(McGroup owner, Foundation fd) {
        final SpeakerDevice owenrDevice = fd.getDeviceRegistry().getDevice(owner.getDeviceId());
        if (!SafeArgsCheck.allNotNull(owenrDevice)) {
            SpLog.debug(TAG, "mcGroupSelected: device == null");
            return;
        }

        SongPalSelectGroupAction action = new SongPalSelectGroupAction();
        SongPalServiceInfo info = Utils.createWifiMcGroupInfo(owner, fd).setEventId("21005");

        logAction(action, info, null);
    }

    /**
     * Same rule as logMcGroupSelected, with the owner found by the group's master id.
     */
    public static void logMrGroupSelected(MrGroup owner, Foundation fd) {
        final SpeakerDevice ownerDevice = fd.getDeviceRegistry().getDevice(owner.masterId);
        if (!SafeArgsCheck.allNotNull(ownerDevice)) {
            SpLog.debug(TAG, "mrGroupSelected: device == null");
            return;
        }

        SongPalSelectGroupAction action = new SongPalSelectGroupAction();
        SongPalServiceInfo info = Utils.createMrGroupInfo(owner, fd).setEventId("21005");

        logAction(action, info, null);
    }


    /**
     * Logged as a regroup with the multi-room protocol, and only while the master device is still
     * registered.
     */
    public static void logMrGroupChanged(MrGroup group, Foundation fd) {
        SpLog.verbose(TAG, "groupChanged");
        final SpeakerDevice masterDevice = fd.getDeviceRegistry().getDevice(group.masterId);
        if (!SafeArgsCheck.allNotNull(masterDevice)) {
            SpLog.warn(TAG, "groupChanged: device == null");
            return;
        }

        SongPalRegroupAction action = new SongPalRegroupAction()
                .setProtocol(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());
        SongPalServiceInfo info = Utils.createMrGroupInfo(group, fd).setEventId("21004");

        logAction(action, info, null);
    }

    /**
     * Reads the current session id from the SDK client, so it requires init to have run.
     */
    public static String getSessionId() {
        return actionLogClient.getSessionId();
    }

    /**
     * Copies the four shared fields from the logger's current service info onto the per-event
     * info, so an event keeps the device id, both screen ids and the country even though its info
     * started empty.
     */
    private static void fillServiceInfoFromLogger(SongPalServiceInfo info) {
        // The field is read by name, so these keys must stay in step with the names under which
        // the service info stores these values.
        final CSXActionLogField field = (SongPalServiceInfo) actionLogger.getServiceInfo();
        // SongPalServiceInfoで設定されている項目を取得
        final String deviceId = (String) field.get("deviceId");
        final String previousScreenId = (String) field.get("previousScreenId");
        final String currentScreenId = (String) field.get("currentScreenId");
        final String selectedIsoCountryCode = (String) field.get("selectedIsoCountryCode");

        info.setDeviceId(deviceId);
        info.setPreviousScreenId(previousScreenId);
        info.setCurrentScreenId(currentScreenId);
        info.setSelectedIsoCountryCode(selectedIsoCountryCode);
    }

    /**
     * A service info counts as context info when its current screen id equals one string resource;
     * logAction then sends without swapping it in.
     */
    static boolean isContextInfo(SongPalServiceInfo param) {
        return isContextStringInfo(param);
    }

    /**
     * A missing application context yields false, so the info is treated as a normal per-event
     * info.
     */
    private static boolean isContextStringInfo(SongPalServiceInfo param) {
        final String screenName = (String) param.get("currentScreenId");
        Context con = SongPal.getAppContext();
        return con != null && con.getString(R.string.ci).equals(screenName);
    }

    /**
     * Single entry point used by logAction for completing a per-event info before it is installed.
     */
    static void fillServiceInfo(SongPalServiceInfo info) {
        fillServiceInfoFromLogger(info);
    }

    /**
     * Only queues the work, so it returns at once from any thread, and actions go to the SDK in
     * the order this method was called.
     */
    public static void logAction(final ActionLog.Action action,
                                   final SongPalServiceInfo serviceInfo,
                                   final ActionLog.Contents contents) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // serviceInfoが指定された場合は、既存のserviceInfoを退避する
                SongPalServiceInfo origServiceInfo = null;
                // A null or context info sends the action under the logger's current shared info;
                // otherwise the current info is saved first so it can be restored after this one
                // send.
                if (serviceInfo != null && !isContextInfo(serviceInfo)) {
                    origServiceInfo = ((SongPalServiceInfo) LoggerWrapper.getActionLogger().getServiceInfo()).copy();
                    // 既存および指定のserviceInfoの項目補完
                    LoggerWrapper.fillServiceInfo(serviceInfo);
                    LoggerWrapper.getActionLogger().setServiceInfo(serviceInfo);
                }

                // Contents go through the contents-aware call; without them only the action is
                // sent.
                if (contents != null) {
                    LoggerWrapper.getActionLogger().logActionWithContents(action, contents);
                } else {
                    LoggerWrapper.getActionLogger().sendAction(action);
                }

                // 退避したserviceInfoを元に戻す
                if (origServiceInfo != null) {
                    // Restoring the saved info keeps per-event fields, such as the event id, from
                    // sticking to later sends; the next task on the executor then sees the shared
                    // info again.
                    LoggerWrapper.getActionLogger().setServiceInfo(origServiceInfo);
                }
            }
        });
    }

    /**
     * Changes the shared info in place on the executor, so actions queued after this call carry
     * the new lower-cased code and earlier ones keep the old code.
     */
    public static void updateCountryCode(final String isoCode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SongPalServiceInfo info = (SongPalServiceInfo) actionLogger.getServiceInfo();
                info.setSelectedIsoCountryCode(isoCode.toLowerCase(Locale.ENGLISH));
                actionLogger.setServiceInfo(info);
            }
        });
    }

    /**
     * The three setting logs differ only in action class and event name; each one prints category,
     * item and value to the console before queuing the action.
     */
    public static void logApplicationSettingChanging(final ApplicationSettingCategory alCategory,
                                                     final ApplicationSettingItem alItem,
                                                     final String currentValue) {
        SpLog.warn(TAG, "applicationSettingChanging: category = " +
                alCategory.getTrackingName() + ", item = " + alItem.getTrackingName() + ", value = " + currentValue);

        logApplicationSettingEvent(new SongPalApplicationSettingChangingAction(),
                AlEventName.APPLICATION_SETTING_CHANGING, alCategory.getTrackingName(),
                alItem.getTrackingName(), currentValue);
    }

    public static void logApplicationSettingObtained(final ApplicationSettingCategory alCategory,
                                                     final ApplicationSettingItem alItem,
                                                     final String currentValue) {
        SpLog.warn(TAG, "applicationSettingObtained: category = " +
                alCategory.getTrackingName() + ", item = " + alItem.getTrackingName() + ", value = " + currentValue);

        logApplicationSettingEvent(new SongPalApplicationSettingObtainedAction(),
                AlEventName.APPLICATION_SETTING_OBTAINED, alCategory.getTrackingName(),
                alItem.getTrackingName(), currentValue);
    }

    public static void logApplicationSettingReceived(final ApplicationSettingCategory alCategory,
                                                     final ApplicationSettingItem alItem,
                                                     final String currentValue) {
        SpLog.warn(TAG, "applicationSettingReceived: category = " +
                alCategory.getTrackingName() + ", item = " + alItem.getTrackingName() + ", value = " + currentValue);

        logApplicationSettingEvent(new SongPalApplicationSettingReceivedAction(),
                AlEventName.APPLICATION_SETTING_RECEIVED, alCategory.getTrackingName(),
                alItem.getTrackingName(), currentValue);
    }

    /**
     * The trigger's wire value goes into the action, so the event name and the trigger travel
     * together.
     */
    public static void logRequestReview(final AlReviewTrigger alReviewTrigger) {
        SpLog.debug(TAG, "requestReview: trigger = " + alReviewTrigger.getWireValue());
        logAction(new SongPalRequestReviewAction()
                .setEventId(AlEventName.REQUEST_REVIEW.getWireValue())
                .setTrigger(alReviewTrigger.getWireValue()),
                new SongPalServiceInfo().setEventId("99999"),
                null);
    }

    /**
     * The counts are boxed Integer values and are passed on as given, null included.
     */
    public static void logObtainedReviewTriggerCount(final Integer thisMobileCount,
                                                     final Integer dashboardCount) {
        SpLog.debug(TAG, "obtainedReviewTriggerCount: thidMobileCount = " + thisMobileCount
                + ", dashboardCount = " + dashboardCount);
        logAction(new SongPalObtainedReviewTriggerCountAction()
                        .setEventId(AlEventName.OBTAINED_REVIEW_TRIGGER_COUNT.getWireValue())
                        .setThisMobileCount(thisMobileCount)
                        .setDashboardCount(dashboardCount),
                new SongPalServiceInfo().setEventId("99999"),
                null);
    }

    /**
     * The four information-state logs use the UI part's tracking name as the information type and
     * the given id as the information id.
     */
    public static void logClosedInformation(final AlUiPart alUiPart, final String infoId) {
        SpLog.debug(TAG, "closedInformation: infoType = " + alUiPart.getTrackingName() + ", id = " + infoId);
        logInformationStateEvent(new SongPalClosedInformationAction(),
                AlEventName.CLOSED_INFORMATION,
                alUiPart.getTrackingName(), infoId);
    }

    public static void logDeletedInformation(final AlUiPart alUiPart, final String infoId) {
        SpLog.debug(TAG, "readInformation: infoType = " + alUiPart.getTrackingName() + ", id = " + infoId);
        logInformationStateEvent(new SongPalDeletedInformationAction(),
                AlEventName.DELETED_INFORMATION,
                alUiPart.getTrackingName(), infoId);
    }

    public static void logReadInformation(final AlUiPart alUiPart, final String infoId) {
        SpLog.debug(TAG, "readInformation: infoType = " + alUiPart.getTrackingName() + ", id = " + infoId);
        logInformationStateEvent(new SongPalReadInformationAction(),
                AlEventName.READ_INFORMATION,
                alUiPart.getTrackingName(), infoId);
    }

    public static void logAnsweredInformation(final AlUiPart alUiPart, final String infoId) {
        SpLog.debug(TAG, "answeredInformation: infoType = " + alUiPart.getTrackingName() + ", id = " + infoId);
        logInformationStateEvent(new SongPalAnsweredInformationAction(),
                AlEventName.ANSWERED_INFORMATION,
                alUiPart.getTrackingName(), infoId);
    }

    /**
     * The questionnaire's URL was opened from its dialog (the user goes on to answer it).
     */
    public static void logQuestionnaireOpened(final String url) {
        // An opened questionnaire is recorded as an answer action carrying the questionnaire URL.
        SpLog.debug(TAG, "questionnaireOpened: url = " + url);
        logQuestionnaireEvent(new SongPalQuestionnaireAnswerAction(), AlEventName.ANSWER_QUESTIONNAIRE, url);
    }

    /**
     * The questionnaire's dialog was closed with "later".
     */
    public static void logQuestionnairePostponed(final String url) {
        // Postponing is recorded as a close action with the same URL field.
        SpLog.debug(TAG, "questionnairePostponed: url = " + url);
        logQuestionnaireEvent(new SongPalQuestionnaireCloseAction(), AlEventName.CLOSE_QUESTIONNAIRE, url);
    }

    /**
     * Shared builder for both questionnaire events: it stamps the event name and URL on the action
     * and sends it under the 99999 service info.
     */
    private static void logQuestionnaireEvent(SongPalQuestionnaireActionBase action,
                                              final AlEventName alEventName,
                                              final String url) {
        action.setEventId(alEventName.getWireValue())
                .setDisplayedMessageUrl(url);
        logAction(action,
                new SongPalServiceInfo().setEventId("99999"),
                null);
    }

    /**
     * Shared builder for the setting events, so all three send the same fields under the same
     * service info.
     */
    private static void logApplicationSettingEvent(SongPalApplicationSettingActionBase action,
                                                   final AlEventName alEventName,
                                                   final String category,
                                                   final String item,
                                                   final String value) {
        action.setEventId(alEventName.getWireValue())
                .setCategory(category)
                .setItem(item)
                .setValue(value);
        logAction(action,
                new SongPalServiceInfo().setEventId("99999"),
                null);
    }

    /**
     * Shared builder for read, closed, deleted and answered information events.
     */
    private static void logInformationStateEvent(SongPalInformationStateActionBase action,
                                                 final AlEventName alEventName,
                                                 final String type,
                                                 final String id) {
        action.setEventId(alEventName.getWireValue())
                .setInformationId(id)
                .setInformationType(type);
        logAction(action,
                new SongPalServiceInfo().setEventId("99999"),
                null);
    }

    /**
     * The size argument is logged as the total, independent of how many summaries the list holds;
     * each summary becomes one item with its new, read and unread counts.
     */
    public static void logObtainedInformations(final List<InfoSummary> infoSummary, int size) {
        SpLog.debug(TAG, "obtainedInformations: size = " + size);
        final SongPalObtainedInformationAction action = new SongPalObtainedInformationAction();
        final InformationHolderDictionary holderDictionary = new InformationHolderDictionary();

        List<InformationItemDictionary> list = new ArrayList<>();
        for (InfoSummary item : infoSummary) {
            InformationItemDictionary itemDictionary = new InformationItemDictionary();
            itemDictionary.setInformationType(item.getType())
                    .setNewArrivalNum(item.getEnableCount())
                    .setReadNum(item.getReadCount())
                    .setUnReadNum(item.getUnreadCount());
            list.add(itemDictionary);
        }
        // The total and items go into one holder dictionary, sent as the action's information
        // field rather than as separate contents.
        holderDictionary.setTotalNum(size);
        holderDictionary.setItems(list);

        action.setEventId(AlEventName.OBTAINED_INFORMATION.getWireValue()).setInformation(holderDictionary);
        logAction(action, new SongPalServiceInfo().setEventId("99999"), null);
    }

    /**
     * Selected and detected notifications differ only in the notify-from value, 1 here and 0 in
     * logDetectedUpdateNotification; the notification kind goes in a content entry.
     */
    public static void logSelectedUpdateNotification() {
        SpLog.debug(TAG, "selectedUpdateNotification");
        final SongPalNotifyAction action = new SongPalNotifyAction().setNotifyFrom(1);
        final SongPalServiceInfo info = new SongPalServiceInfo().setEventId("99999");
        final SongPalEventContentInfo content = new SongPalEventContentInfo()
                .setEventId(AlNotificationType.UPDATE.getWireValue());
        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);

        logAction(action, info, contents);
    }

    /**
     * Same shape as logSelectedUpdateNotification with notify-from 0 for a notification that was
     * only detected.
     */
    public static void logDetectedUpdateNotification() {
        SpLog.debug(TAG, "detectedUpdateNotification");
        final SongPalNotifyAction action = new SongPalNotifyAction().setNotifyFrom(0);
        final SongPalServiceInfo info = new SongPalServiceInfo().setEventId("99999");
        final SongPalEventContentInfo content = new SongPalEventContentInfo()
                .setEventId(AlNotificationType.UPDATE.getWireValue());
        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);

        logAction(action, info, contents);
    }

    /**
     * Push notifications need a message id, which is added to the content entry; a null id logs
     * nothing.
     */
    public static void logSelectedPushNotification(String messageId) {
        if (!SafeArgsCheck.allNotNull(messageId)) {
            SpLog.debug(TAG, "selectedPushNotification: messageId == null");
            return;
        }
        SpLog.debug(TAG, "selectedPushNotification: messageId = " + messageId);
        final SongPalNotifyAction action = new SongPalNotifyAction().setNotifyFrom(1);
        final SongPalServiceInfo info = new SongPalServiceInfo().setEventId("99999");
        final SongPalEventContentInfo content = new SongPalEventContentInfo()
                .setEventId(AlNotificationType.PUSH.getWireValue())
                .setMessageId(messageId);
        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);

        logAction(action, info, contents);
    }

    public static void logDetectedPushNotification(String messageId) {
        if (!SafeArgsCheck.allNotNull(messageId)) {
            SpLog.debug(TAG, "detectedPushNotification: messageId == null");
            return;
        }
        SpLog.debug(TAG, "detectedPushNotification: messageId = " + messageId);
        final SongPalNotifyAction action = new SongPalNotifyAction().setNotifyFrom(0);
        final SongPalServiceInfo info = new SongPalServiceInfo().setEventId("99999");
        final SongPalEventContentInfo content = new SongPalEventContentInfo()
                .setEventId(AlNotificationType.PUSH.getWireValue())
                .setMessageId(messageId);
        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);

        logAction(action, info, contents);
    }

    /**
     * Sends every application's label and package name as one content entry each, in list order.
     */
    public static void logApplicationList(List<AddAppsLoader.AppInfo> apps) {
        // アプリ一覧
        SpLog.verbose(TAG, "leftFromApplicationList: applications = " + apps.toString());
        SongPalUpdateAction action = new SongPalUpdateAction().setId("Application list");
        // A list of more than 100 apps logs nothing at all; exactly 100 is still sent.
        if (apps.size() > 100) {
            SpLog.warn(TAG, "applicationList: error. Map Size is over 100.");
            return;
        }
        ActionLog.Contents contents = new ActionLog.Contents();
        for (AddAppsLoader.AppInfo app : apps) {
            contents.add(new SongPalApplicationInfoContentInfo()
                    .setName(app.label)
                    .setPackageKey(app.packageName));
        }
        logAction(action, new SongPalServiceInfo().setEventId("30003"), contents);
        SpLog.verbose(TAG, "applicationList: success");
    }

    /**
     * The whole device configuration travels as a single content entry built by Utils.
     */
    public static void logMobileDeviceConfiguration() {
        final SongPalReportAction action = new SongPalReportAction()
                .setId("Mobile device configuration");
        final SongPalServiceInfo info = new SongPalServiceInfo()
                .setEventId("30000");
        final SongPalMDCContentInfo content = Utils.createMdcContentInfo();
        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);

        logAction(action, info, contents);
    }

    /**
     * Only a device outside any multi-room group is logged; a grouped device just prints a console
     * line, and an unknown id or missing foundation logs nothing.
     */
    public static void logVoiceSearchedKeyword(DeviceId id) {
        final Foundation fd = getFoundation();
        if (fd == null) {
            return;
        }

        final SpeakerDevice targetDevice = fd.getDeviceRegistry().getDevice(id);
        final MrGroup targetMrGroup = fd.getMrGroupRegistry().findGroupByDeviceId(id);
        if (targetMrGroup == null && targetDevice == null) {
            SpLog.debug(TAG, "voiceSearchedKeyword: Device and Group is null.");
            return;
        }

        // The device check repeats the one above, so this branch means the device exists and
        // belongs to no multi-room group.
        if (targetMrGroup == null && targetDevice != null) {
            SpLog.verbose(TAG, "voiceSearchedKeyword: Device Selected.");
            final TargetLog log = new RemoteDeviceLog(targetDevice);
            log.onVoiceSearchedKeyword();
        } else {
            SpLog.verbose(TAG, "voiceSearchedKeyword: Group Selected.");
        }
    }

    /**
     * Same device-or-group rule as logVoiceSearchedKeyword, logging the selected dashboard panel
     * for the device.
     */
    public static void logVoiceSearchedFunctionSource(DeviceId id, DashboardPanel panel) {
        final Foundation fd = getFoundation();
        if (fd == null) {
            return;
        }

        final SpeakerDevice targetDevice = fd.getDeviceRegistry().getDevice(id);
        final MrGroup targetMrGroup = fd.getMrGroupRegistry().findGroupByDeviceId(id);
        if (targetMrGroup == null && targetDevice == null) {
            SpLog.debug(TAG, "voiceSearchedFunctionSource: Device and Group is null.");
            return;
        }

        if (targetMrGroup == null && targetDevice != null) {
            SpLog.verbose(TAG, "voiceSearchedFunctionSource: Device Selected.");
            final TargetLog log = new RemoteDeviceLog(targetDevice);
            log.onDashboardPanelSelected(panel);
        } else {
            SpLog.verbose(TAG, "voiceSearchedFunctionSource: Group Selected.");
        }
    }

    /**
     * Same rule again, logging the application category chosen by voice search.
     */
    public static void logVoiceSearchedApplication(DeviceId id, AlApplicationCategory category) {
        final Foundation fd = getFoundation();
        if (fd == null) {
            return;
        }

        final SpeakerDevice targetDevice = fd.getDeviceRegistry().getDevice(id);
        final MrGroup targetMrGroup = fd.getMrGroupRegistry().findGroupByDeviceId(id);
        if (targetMrGroup == null && targetDevice == null) {
            SpLog.debug(TAG, "voiceSearchedApplication: Device and Group is null.");
            return;
        }

        if (targetMrGroup == null && targetDevice != null) {
            SpLog.verbose(TAG, "voiceSearchedApplication: Device Selected.");
            final TargetLog log = new RemoteDeviceLog(targetDevice);
            log.onApplicationCategorySelected(category);
        } else {
            SpLog.verbose(TAG, "voiceSearchedApplication: Group Selected.");
        }
    }

    /**
     * Passes through several filters before logging: both arguments present, the target device,
     * the target zone, a source other than Google Cast, complete metadata, and a change from the
     * last logged track.
     */
    public static void logPlayingMusicMetaUpdated(DeviceId id, PlayerModel player, Zone zone) {
        SpLog.debug(TAG, "playingMusicMetaUpdated");
        if (!SafeArgsCheck.allNotNull(id, player)) {
            SpLog.warn(TAG, "playingMusicMetaUpdated: id = " + id + ", player = " + player);
            return;
        }

        // Objects.equals lets a null target match only a null id, and here the id is already known
        // to be non-null.
        if (!Objects.equals(targetDeviceId, id)) {
            SpLog.verbose(TAG, "playingMusicMetaUpdated: Not target device");
            return;
        }

        // The zone must equal the event's zone, and two nulls count as equal, so a device without
        // zones passes.
        final Zone currentZone = Utils.retrieveTargetZone(targetDeviceId);
        if (!Objects.equals(currentZone, zone)) {
            SpLog.debug(TAG, "playingMusicMetaUpdated: Not target zone."
                            + " target zone = " + Objects.toString(currentZone)
                            + ", event zone = " + Objects.toString(zone)
            );
            return;
        }

        // Google Cast playback is skipped before the metadata checks, so it never updates the
        // cache.
        if (player.getFunctionSource().getType() == FunctionSource.Type.GOOGLE_CAST) {
            SpLog.debug("playingMusicMetaUpdated", "source == Google Cast");
            return;
        }

        // Any empty title, album or artist drops the update, so partly loaded metadata is never
        // logged or cached.
        if (TextUtils.isAnyEmpty(player.getTitle(), player.getAlbumName(), player.getArtistName())) {
            SpLog.verbose(TAG, "playingMusicMetaUpdated: Not full data.");
            return;
        }

        // Example: the same song reported twice from the same source makes equal caches, so the
        // second report returns here.
        MusicMetaCache cache = new MusicMetaCache(player);
        if (Objects.equals(musicMetaCache, cache)) {
            SpLog.verbose(TAG, "playingMusicMetaUpdated: Meta is NOT changed.");
            return;
        }
        // The cache is updated before the target logger is looked up, so a failed lookup still
        // stops this track from being tried again.
        musicMetaCache = cache;

        SpLog.info(TAG, "playingMusicMetaUpdated(" + Looper.myLooper() + "): "
                        + "track: " + cache.getTitle()
                        + ", album: " + cache.getAlbum()
                        + ", artist: " + cache.getArtist()
                        + ", source: " + Objects.toString(cache.getSource())
        );

        // The target logger for the id sends the actual action; when none is found only a warning
        // is printed.
        TargetLog logger = AlUtils.createTargetLogForId(id);
        if (logger != null) {
            logger.onPlayingMusicMetaUpdated(player);
        } else {
            SpLog.warn(TAG, "playingMusicMetaUpdated: logger == null");
        }
    }

    /**
     * Snapshot of the four values that decide whether a track change is new; it is only compared
     * with Objects.equals and never put in a hash collection.
     */
    private static final class MusicMetaCache {
        private String title;
        private String album;
        private String artist;
        private FunctionSource source;

        MusicMetaCache(PlayerModel pModel) {
            title = pModel.getTitle();
            album = pModel.getAlbumName();
            artist = pModel.getArtistName();
            source = pModel.getFunctionSource();
        }

        String getTitle() {
            return title;
        }

        String getAlbum() {
            return album;
        }

        String getArtist() {
            return artist;
        }

        FunctionSource getSource() {
            return source;
        }

        /**
         * Title, album and artist must match exactly, null included, while the source is compared
         * by FunctionSourceUtil.isSameSource rather than by identity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MusicMetaCache)) return false;

            MusicMetaCache that = (MusicMetaCache) o;

            return Objects.equals(title, that.title)
                    && Objects.equals(album, that.album)
                    && Objects.equals(artist, that.artist)
                    && FunctionSourceUtil.isSameSource(source, that.source);
        }
    }

    /**
     * Synchronized on the single instance, so two source events cannot run the check-and-update of
     * currentFunctionSource at the same time.
     */
    @Subscribe
    public synchronized void onFunctionSourceChanged(final ActiveFunctionSourceEvent event) {
        SpLog.verbose(TAG, "onFunctionSourceChanged(" + event.getFunctionSource().getType().name() + ")");
        DeviceId eventDeviceId = event.getDeviceId();

        // Device and zone are filtered the same way as in logPlayingMusicMetaUpdated.
        if (!Objects.equals(targetDeviceId, eventDeviceId)) {
            SpLog.verbose(TAG, "onFunctionSourceChanged: Not target device");
            return;
        }

        final Zone currentZone = Utils.retrieveTargetZone(targetDeviceId);
        if (!Objects.equals(currentZone, event.getZone())) {
            SpLog.debug(TAG, "onFunctionSourceChanged: Not target zone."
                            + " target zone = " + currentZone
                            + ", event zone = " + event.getZone()
            );
            return;
        }

        final FunctionSource source = event.getFunctionSource();
        final FunctionSource.Type sourceType = event.getFunctionSource().getType();

        // An event that repeats the last recorded source does nothing, so currentFunctionSource
        // and the log are left unchanged.
        if (FunctionSourceUtil.isSameSource(currentFunctionSource, source)) {
            SpLog.verbose(TAG, "onFunctionSourceChanged: Source is not changed. source: " + sourceType.name());
            return;
        }

        // The zone's player model is used when the target has a zone, otherwise the device's;
        // either may be null, which logContentPlayed handles.
        PlayerModel pModel = (currentZone != null) ? currentZone.getZoneDeviceModel().getPlayerModel() :
                Utils.retrievePlayerModel(targetDeviceId);
        String protocol = pModel == null ? "null" : pModel.getProtocol().name();

        SpLog.verbose(TAG, "onFunctionSourceChanged(" + sourceType.name() + ")"
                        + " protocol: " + protocol
        );

        // The first change from the sentinel to home network is only recorded, not logged, and it
        // becomes the source that later events are compared against.
        if (currentFunctionSource == defaultFunctionSource &&
                sourceType == FunctionSource.Type.HOME_NETWORK) {
            SpLog.verbose(TAG, "onFunctionSourceChanged: DEFAULT_FUNCTION_SOURCE -> HOME_NETWORK");
            currentFunctionSource = source;
            return;
        }

        currentFunctionSource = source;

        // Browser-to-player sources are recorded as current but not logged here.
        final FunctionSource.NavigationType navType = source.getNavigationType();
        if (navType == FunctionSource.NavigationType.BROWSER_TO_PLAYER) {
            SpLog.verbose(TAG, "onFunctionSourceChanged: Not target source. "
                    + source.getType().name() + "(" + navType + ")");
            return;
        }

        // Only a real change to a source other than browser-to-player reaches this point and is
        // logged as played content.
        logContentPlayed(targetDeviceId, pModel);
    }

    /**
     * Unlike the source handler this does not compare with or update currentFunctionSource; each
     * track change that passes the filters is logged.
     */
    @Subscribe
    public void onTrackChanged(final TrackChangeEvent event) {
        SpLog.verbose(TAG, "onTrackChanged");

        DeviceId eventDeviceId = event.getDeviceId();
        if (!Objects.equals(targetDeviceId, eventDeviceId)) {
            SpLog.verbose(TAG, "onTrackChanged: Not target device");
            return;
        }

        final Zone currentZone = Utils.retrieveTargetZone(targetDeviceId);
        if (!Objects.equals(currentZone, event.getZone())) {
            SpLog.debug(TAG, "onTrackChanged: Not target zone."
                            + " target zone = " + currentZone
                            + ", event zone = " + event.getZone()
            );
            return;
        }

        final FunctionSource.NavigationType navType = event.getFunctionSource().getNavigationType();
        final FunctionSource.Type sourceType = event.getFunctionSource().getType();

        // && binds tighter than ||, so this means: navigation other than PLAYER_ONLY or UNDEFINED,
        // or a Spotify or AirPlay source. Example: PLAYER_ONLY with Spotify is logged, while
        // UNDEFINED with any other source is skipped.
        if (navType != FunctionSource.NavigationType.PLAYER_ONLY &&
                navType != FunctionSource.NavigationType.UNDEFINED ||
                sourceType == FunctionSource.Type.SPOTIFY ||
                sourceType == FunctionSource.Type.AIR_PLAY) {
            // The player model is chosen the same way as in onFunctionSourceChanged: from the zone
            // when there is one, otherwise from the device.
            PlayerModel pModel = (currentZone != null) ? currentZone.getZoneDeviceModel().getPlayerModel() :
                    Utils.retrievePlayerModel(targetDeviceId);
            logContentPlayed(targetDeviceId, pModel);
        } else {
            SpLog.verbose(TAG, "onTrackChanged: Not target source. source: "
                            + sourceType.name() + "(" + navType + ")"
            );
        }
    }
}
