package com.draratro.scalar.log.activitylog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.nfc.NfcManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.draratro.scalar.lib.log.logcollector.DeviceImplements;
import com.draratro.scalar.lib.log.logcollector.LogCollector;
import com.draratro.scalar.lib.log.logcollector.LogDatabaseException;
import com.draratro.scalar.lib.log.logcollector.LogMode;
import com.draratro.scalar.lib.log.logcollector.LogStatusNotification;
import com.draratro.scalar.lib.log.logcollector.LogUploadMode;
import com.draratro.scalar.lib.log.logcollector.UploadOption;
import com.draratro.scalar.log.activitylog.util.ArgumentUtil;
import com.draratro.scalar.log.activitylog.util.DevLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements various ActivityLog API.
 *
 * Here is the usage of ActivityLog API.
 * <ul>
 * <li>{@link ActivityLogClient#getInstance() getInstance()}
 * <li>{@link ActivityLogClient#init(Context, String, PlatformID) init()}
 * <li>{@link ActivityLogClient#setLogMode(LogMode) setLogMode()}
 * </ul>
 */
public class ActivityLogClient implements LogStatusNotification {

    static final String TAG = ActivityLogClient.class.getSimpleName();

    /**
     * Eagerly created single instance. Every caller shares it, so a second init replaces the
     * context, fetchers, builder and collector for all of them.
     */
    private static ActivityLogClient INSTANCE = new ActivityLogClient();

    private Context context;
    private DeviceImplements deviceImplements;
    private OptionalParamFetcher optionalParamFetcher;

    MandatoryParamFetcher mandatoryParamFetcher;
    LogBuilder logBuilder;

    private LogCollector logCollector;
    /**
     * Set only at the end of a fully successful init. It is cleared again when setLogMode hits a
     * database error, and every add method checks it first.
     */
    private boolean initialized = false;

    /** Time of application start. */
    long startTime;

    /** Time of screen start. */
    long screenStartTime;

    private ActivityLogClient() {
    }

    /**
     * Get an instance of ActivityLogClient class
     *
     * @return an instance of ActivityLogClient class.
     */
    public static ActivityLogClient getInstance() {
        return INSTANCE;
    }

    /**
     * Get a String representation of the Locale.
     *
     * @param context An Application Context object.
     * @return a String representation of current Locale.
     */
    private String getLocaleString(Context context) {
        // Returns an empty string instead of failing when no context is given.
        return (context == null) ? "" : context.getResources().getConfiguration().locale.toString();
    }

    /**
     * Initialize mandatoryInfo with specified arguments.
     *
     * @param appId mandatory param : AppId
     * @param platformId mandatory param: PlatformId
     */
    private void initCommonMandatoryParameters(String appId, PlatformID platformId) {
        // A null platformId is rejected here with IllegalArgumentException, which propagates out
        // of init rather than making it return false.
        if (platformId == null) {
            throw new IllegalArgumentException(
                    "initCommonMandatoryParameters: platformId MUST NOT be null.");
        }

        // Reads the context, so init must assign it before calling this method.
        final String appVersion = getAppVersion();

        // If the version name cannot be read, no fetcher or builder is created, and any previous
        // ones are kept.
        if (null != appVersion) {
            mandatoryParamFetcher = new MandatoryParamFetcher.Builder().setAppId(appId)
                    .setLogVersion("1").setPlatformId(platformId.getCode()).setModel(Build.MODEL)
                    .setAppVersion(appVersion).setOsVersion(Build.VERSION.RELEASE)
                    .setLocale(getLocaleString(context))
                    .setManufacturer(Build.MANUFACTURER).setDeviceCategory(String.valueOf(4))
                    .build();

            // Optional fields start enabled, labelled DISCONNECTED, with an empty extra.
            optionalParamFetcher = new OptionalParamFetcher.Builder()
                    .setEnabled(true)
                    .setLabel("DISCONNECTED")
                    .setExtra("")
                    .build();

            logBuilder = new LogBuilder(mandatoryParamFetcher, optionalParamFetcher);
        }
    }

    /**
     * Called from {@link LogCollector} API. Flushes the collector when an application start or
     * stop log has been processed.
     */
    @Override
    public void onStatusChanged(long currentTimeMillis, LogCollector.LogProcess logProcess,
            LogCollector.LogResult logResult, JSONObject jsonObject) {
        // Non-OK results are only logged; nothing is retried or flushed.
        if (logResult != LogCollector.LogResult.OK) {
            DevLog.warn(TAG, "status: timestamp = " + currentTimeMillis + ", type = " + logProcess
                    + ", status = " + logResult + ", log = " + jsonObject);
        } else {
            try {
                // The event id of each processed log is read from its "e" field.
                String value = jsonObject.getString("e");
                // Only application start and stop force a flush; every other event is left to the
                // upload option set in init.
                if (EventID.APPLICATION_START.getCode().equals(value)
                        || EventID.APPLICATION_STOP.getCode().equals(value)) {
                    logCollector.flush();
                }
            } catch (JSONException e) {
                DevLog.error(TAG, "status: cannot find eid from json.");
            }
        }
    }

    /**
     * Initialize the ActivityLog system and turn ActivityLog on. If you want to turn on or turn
     * off ActivityLog afterwards, use {@link #setLogMode(LogMode)}.
     *
     * @param context An Application Context object.
     * @param appId ID of the application
     * @param platformId The {@link com.draratro.scalar.log.activitylog.PlatformID} which contains your
     *            application
     * @return true: success to initialize the system with PlatformID.
     */
    public boolean init(Context context, String appId, PlatformID platformId) {

        // Only context and appId are checked here; platformId is checked later in
        // initCommonMandatoryParameters.
        ArgumentUtil.checkNotNull("Argument is null", context, appId);

        // Assigned first because the version, the locale and the device implementation below all
        // read it.
        this.context = context;
        this.deviceImplements = new AndroidImplements(context);

        final AppImplements appImplements = new AppImplements();
        // Marks that no screen has been shown yet, so the first show-screen log emits no hide log.
        resetScreenStartTime();

        initCommonMandatoryParameters(appId, platformId);
        if (logBuilder == null) {
            DevLog.error(TAG, "init: Could not create LogBuilder");
            return false;
        }

        final int clientVersion = 4;
        try {
            logCollector = new LogCollector(clientVersion, deviceImplements, appImplements, this);

            // Logging is switched on as part of init. A failure here returns false and leaves
            // initialized false.
            if (!setLogMode(LogMode.ON)) {
                DevLog.error(TAG, "init: Could not set LogMode");
                return false;
            }

            // localDataの溜め込み最大サイズの更新
            final long MAXSIZE = 1;
            logCollector.setUploadOption(new UploadOption(LogUploadMode.UPLOADBYSIZE, MAXSIZE));

            // Only reached when the collector was created, the mode was set and the upload option
            // was applied.
            initialized = true;
            return true;

        } catch (LogDatabaseException e) {
            DevLog.error(TAG, "init: Can not initialize Log Framework");
            return false;
        }
    }

    /**
     * Reset screen start time variable.
     */
    final void resetScreenStartTime() {
        // -1 is the marker for no current screen, tested when the next screen is shown.
        screenStartTime = -1;
    }

    /**
     * Call API in logCollector.setLogMode
     *
     * @return true: setting complete, false: error
     */
    public boolean setLogMode(LogMode mode) {
        // Calling this before init has created the collector returns false.
        if (logCollector == null) {
            DevLog.error(TAG, "setActivityLogEnable: mLog == null");
            return false;
        }

        try {
            logCollector.setLogMode(mode);
            return true;
        } catch (LogDatabaseException e) {
            // A database failure disables all later add calls until init succeeds again.
            initialized = false;
            return false;
        }
    }

    /**
     * Return true if initialization has succeed.
     *
     * @return true if initialization has succeed.
     */
    private boolean isInitialized() {
        if (!initialized) {
            DevLog.error(TAG, "not initialized");
            return false;
        }
        return true;
    }

    /**
     * Abstract class of invoke methods.
     *
     * @param <S> type of Log as JSONObject or List&lt;JSONObject&gt;
     */
    abstract class Invocation<S> {

        /**
         * Create a log of a given type.
         *
         * @return a log
         */
        protected abstract S createObject();

        /**
         * Add a log object.
         *
         * @param obj a log object.
         * @return true if the record was added successfully.
         */
        protected boolean addObject(S obj) {
            // A null log, for example from a create step that rejected its arguments, fails the
            // call without throwing.
            if (obj == null) {
                DevLog.error(TAG, "Invocation#add: obj == null");
                return false;
            }
            // A single log is added directly.
            if (obj instanceof JSONObject) {
                return addLog((JSONObject)obj);
            }
            if (obj instanceof List<?>) {
                List<?> list = (List<?>)obj;
                // An empty list is treated as failure, not as nothing to do.
                if (list.size() <= 0) {
                    DevLog.error(TAG, "invoke: list.size() <= 0");
                    return false;
                }
                // Only the first element's type is checked here; addLogs checks every entry for
                // null.
                if (list.get(0) instanceof JSONObject) {
                    return addLogs((List<JSONObject>)list);
                }
            }
            // Any other type, or a list whose first element is not a JSONObject, throws.
            throw new IllegalArgumentException();
        }

        /**
         * Invoke to add a log to ActivityLog.
         *
         * @return true if the operation was successful.
         */
        public final boolean invoke() {
            // Checked before createObject, so when not initialized no builder runs and no
            // timestamp or screen state changes.
            if (!isInitialized()) {
                return false;
            }

            final S obj = createObject();

            return addObject(obj);
        }

    }

    /**
     * Add one log to activity log.
     *
     * @param json one log
     * @return true if success to add.
     */
    private boolean addLog(JSONObject json) {
        // Any result other than OK counts as failure and is logged with the result value.
        LogCollector.LogResult result = logCollector.addLog(json);
        if (result == LogCollector.LogResult.OK) {
            return true;
        } else {
            DevLog.error(TAG, "add(json): result = " + result);
            return false;
        }
    }

    /**
     * Determine whether supports NFC or not.<br/>
     *
     * @param applicationContext Context object.
     * @return true if the device has an NFC adapter.
     */
    private boolean hasNfc(Context applicationContext) {
        if (applicationContext == null) {
            return false;
        }

        // NfcManager is not available at API level 9 and below, so those devices are reported as
        // having no NFC.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            DevLog.warn(TAG, "hasNfc: Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD");
            return false;
        }

        final NfcManager manager = (NfcManager)applicationContext
                .getSystemService(Context.NFC_SERVICE);

        // No default adapter means the device is reported as having no NFC.
        if (manager.getDefaultAdapter() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * to add multiple logs to activity log.
     *
     * @param jsons many logs
     */
    private boolean addLogs(List<JSONObject> jsons) {

        // Keeps going after a failed entry so one bad log does not drop the rest. The result is
        // false if any add failed.
        boolean success = true;

        for (JSONObject json : jsons) {
            // Null entries are skipped and do not count as failure, so a list of only nulls
            // returns true.
            if (json == null) {
                DevLog.warn(TAG, "add(jsons): json == null");
                continue;
            }

            if (!addLog(json)) {
                success = false;
            }

        }

        return success;
    }

    /**
     * Get the version name of this application.
     *
     * @return application version name, or null if it cannot be obtained.
     */
    private String getAppVersion() {
        final PackageManager packageManager = context.getPackageManager();

        String contextPackageName = context.getPackageName();
        String versionName = null;

        try {
            // Flag 0 requests no extra package details; only the version name is read.
            versionName = packageManager.getPackageInfo(contextPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DevLog.error(TAG, "Cannot obtain applicationInfo");
        }

        return versionName;
    }

    private DisplayMetrics getDisplayMetrics() {
        final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        final DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        return dm;
    }

    private boolean hasHardwareKeyboard() {
        final Configuration config = context.getResources().getConfiguration();
        // Any keyboard type other than KEYBOARD_NOKEYS counts as a hardware keyboard.
        return config.keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public boolean addApplicationStartLog() {
        // Also resets the screen timer and stores the start time used by the stop log.
        return new ApplicationStartLogInvocation(this).invoke();
    }

    public boolean addApplicationStopLog() {
        // Records a closing screen change for the current screen before the stop log.
        return new ApplicationStopLogInvocation(this).invoke();
    }

    /**
     * Add the log of launching another application.
     *
     * @param appInfo launched application
     * @return true if the record add successfully.
     */
    public boolean addAppInfoLog(final AppInfo appInfo) {
        return new AppInfoLogInvocation(this, appInfo).invoke();
    }

    /**
     * Add function information log.<br>
     *
     * @param appId
     * @param appName
     * @param version
     * @param functionId
     * @return true if the record add successfully.
     */
    public boolean addDeviceFunctionInfoLog(final String appId, final String appName,
            final String version, final DeviceFunctionID functionId) {
        return new DeviceFunctionInfoLogInvocation(this, appId, appName, version, functionId).invoke();
    }

    /**
     * Add function information log by remote device.
     *
     * @param device connected device
     * @param functionId ID of the function that user played from the device
     * @param protocol used protocol
     * @return true if the record add successfully.
     */
    public boolean addDeviceFunctionProtocolLog(final Device device,
            final DeviceFunctionID functionId, final ProtocolID protocol) {
        return new DeviceFunctionProtocolLogInvocation(this, device, functionId, protocol).invoke();
    }

    /**
     * Add a log entry in which sent network settings are recorded. <br/>
     *
     * @param device target device
     * @return true if the record add succeeded.
     */
    public boolean addDeviceUsageLog(final Device device) {
        return new DeviceUsageLogInvocation(this, device).invoke();
    }

    /**
     * Add a log entry when sending network settings fails. <br/>
     *
     * @param device connected device
     * @return true if the record add succeeded.
     */
    public boolean addDeviceConnectionLog(final Device device) {
        return new DeviceConnectionLogInvocation(this, device).invoke();
    }

    public boolean addConnectGroupLog(final Device device, final ProtocolID protocol) {
        return new ConnectGroupLogInvocation(this, device, protocol).invoke();
    }

    public boolean addConnectedGroupLog(final Device device, final ProtocolID protocol,
            final FeatureID feature) {
        return new ConnectedGroupLogInvocation(this, device, protocol, feature).invoke();
    }

    public boolean addGroupDevicesLog(final Device device, final List<Device> devices) {
        return new GroupDevicesLogInvocation(this, device, devices).invoke();
    }

    public boolean addCreateGroupLog(final Device ownerDevice) {
        return new CreateGroupLogInvocation(this, ownerDevice).invoke();
    }

    public boolean addCreatedGroupDevicesLog(final Device ownerDevice,
            final List<Device> devices) {
        return new CreatedGroupDevicesLogInvocation(this, ownerDevice, devices).invoke();
    }

    public boolean addDissolveGroupLog(final Device ownerDevice) {
        return new DissolveGroupLogInvocation(this, ownerDevice).invoke();
    }

    public boolean addDissolvedGroupLog(final Device ownerDevice) {
        return new DissolvedGroupLogInvocation(this, ownerDevice).invoke();
    }

    public boolean addSelectGroupLog(final Device device) {
        return new SelectGroupLogInvocation(this, device).invoke();
    }

    public boolean addPlayedContentOnGroupLog(final Device device,
            final DeviceFunctionID functionId) {
        return new PlayedContentOnGroupLogInvocation(this, device, functionId).invoke();
    }

    /**
     * Add the log of searched apps to the log data.<br/>
     *
     * @param appCategory searched app category
     * @param device by which device
     * @return true if the record add successfully.
     */
    public boolean addSearchAppByVoiceLog(final ApplicationCategoryId appCategory,
            final Device device) {
        return new SearchAppByVoiceLogInvocation(this, appCategory, device).invoke();
    }

    /**
     * Add the log of searched keyword to the log data. <br/>
     *
     * @param device by which device
     * @return true if the record add successfully.
     */
    public boolean addDeviceEventLog(final Device device) {
        return new DeviceEventLogInvocation(this, device).invoke();
    }

    /**
     * Add the selected UI part information.<br/>
     *
     * @param partId displayed UI part of the screen
     * @param device target device
     * @return true if the record add successfully.
     */
    public boolean addSelectUiPartLog(final UiPartId partId, final Device device) {
        return new SelectUiPartLogInvocation(this, partId, device).invoke();
    }

    /**
     * Add the log of searched function information to the log data.<br/>
     *
     * @param functionId
     * @param device
     * @return true if the record add successfully.
     */
    public boolean addSearchedFunctionByVoiceLog(final DeviceFunctionID functionId,
            final Device device) {
        return new SearchedFunctionByVoiceLogInvocation(this, functionId, device).invoke();
    }

    public boolean addShowScreenLog(final ScreenID screenId, final Device device) {
        return new ShowScreenLogInvocation(this, screenId, device).invoke();
    }

    /**
     * Add the log of selected settings for other platforms.<br/>
     *
     * @param device play device
     * @param setting select item
     * @return true if the record add successfully.
     */
    public boolean addSelectRemoteDeviceSettingLog(final Device device, final Setting setting) {
        return new SelectRemoteDeviceSettingLogInvocation(this, setting, device).invoke();
    }

    /**
     * Add the log of operated device to the application log data.
     *
     * @param device device by a user
     * @return true if the record add successfully.
     */
    public boolean addSelectRemoteDeviceLog(final Device device) {
        return new SelectRemoteDeviceLogInvocation(this, device).invoke();
    }

    /**
     * Add the log of selected function for other device to the log data.<br/>
     *
     * @param functionId
     * @param device
     * @param protocol
     * @return true if the record add successfully.
     */
    public boolean addSelectFunctionLog(final DeviceFunctionID functionId, final Device device,
            final ProtocolID protocol) {
        return new SelectFunctionLogInvocation(this, functionId, device, protocol).invoke();
    }

    /**
     * Add connected device log to the application log.
     *
     * @param device connected device
     * @param protocol used protocol
     * @param feature used feature
     * @return true if the record add successfully.
     */
    public boolean addConnectedRemoteDeviceLog(final Device device, final ProtocolID protocol,
            final FeatureID feature) {
        return new ConnectedRemoteDeviceLogInvocation(this, device, protocol, feature).invoke();
    }

    /**
     * Add connect device log to the application log.
     *
     * @param device connected device
     * @param protocol used protocol
     * @return true if the record add successfully.
     */
    public boolean addConnectRemoteDeviceLog(final Device device, final ProtocolID protocol) {
        return new ConnectRemoteDeviceLogInvocation(this, device, protocol).invoke();
    }

    /**
     * Add the log of available apps to the log data. <br/>
     *
     * @param appList list of applications
     * @return true if the record add successfully.
     */
    public boolean addAppListLog(final List<AppInfo> appList) {
        return new AppListLogInvocation(this, appList).invoke();
    }

    /**
     * Add the device settings log to the log data. The following values are recorded:
     * <li>width
     * <li>height
     * <li>density
     * <li>XDPI
     * <li>YDPI
     * <li>hardware keyboard
     * <li>NFC
     *
     * @return true if the record add successfully.
     */
    public boolean addDisplayInfoLog() {

        // Checked first because the context, builder and collector used below are set up by init.
        if (!isInitialized()) {
            return false;
        }

        final DisplayMetrics dm = getDisplayMetrics();
        final boolean keyboard = hasHardwareKeyboard();
        final boolean nfc = hasNfc(context);

        // densityDpi is an integer density bucket, while xdpi and ydpi are the float densities
        // along each axis.
        final JSONObject json = logBuilder.buildDeviceSettingsLog(dm.widthPixels, dm.heightPixels,
                dm.densityDpi, dm.xdpi, dm.ydpi, keyboard, nfc);

        return addLog(json);
    }

    /**
     * Add discovered UPnP media server log to the log data.
     *
     * @param upnpDevice discovered device
     * @return true if the record add successfully.
     */
    public boolean addUpnpDeviceLog(final UPnPDevice upnpDevice) {
        return new UpnpDeviceLogInvocation(this, upnpDevice).invoke();
    }

    /**
     * Add discovered UPnP media renderer log to the log data.
     *
     * @param mediaRenderer discovered renderer
     * @return true if the record add successfully.
     */
    public boolean addUpnpMediaRendererLog(final UPnPMediaRenderer mediaRenderer) {
        return new UpnpMediaRendererLogInvocation(this, mediaRenderer).invoke();
    }
}
