/*
 * Hosts a UPnP control point inside an Android service. onCreate obtains the DlnaApi singleton, a
 * GENA observer, a database directory and a private preferences file. The first onStart merges
 * intent extras with those preferences, pushes the settings into DlnaApi, starts it and launches
 * two worker threads. The volatile mRunning flag ties the lifecycle together: both workers loop
 * while it is true, and onDestroy clears it before stopping DlnaApi and joining them. Clients
 * reach the control point through the binder stub, which forwards to DlnaApi, and through cursors
 * whose column names and respond() keys are declared here. Foreground mode and a Wi-Fi multicast
 * lock are requested in onCreate and given up in onDestroy.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;
import java.lang.reflect.Method;

/**
 * UPnP Control Point service
 */
public class UpnpServiceCp extends Service {
    /**
     * Type of proxy of control point.
     */
    /**
     * Not to start any proxy of control point.
     */
    public static final int NOT_START_ANY_CP = 0;
    /**
     * To start proxy of DMS control point.
     */
    public static final int DMS_CP = 1;
    /**
     * To start proxy of DMR control point.
     */
    public static final int DMR_CP = 2;
    /**
     * To start proxy of generic device control point.
     */
    public static final int GENERIC_DEVICE_CP = 4;

    /******************************** Content provider **********************************/
    public static final String AUTHORITY = "com.draratro.huey.dlna.upnp";
    /**
     * Location of a device.
     */
    public static final String LOCATION = "LOCATION";
    /**
     * Host of a device.
     */
    public static final String HOST = "HOST";
    /**
     * MAC address of a server device.
     */
    public static final String MAC_ADDRESS = "MAC_ADDRESS";
    /**
     * Device type of a device.
     */
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    /**
     * Service type of a device.
     */
    public static final String SERVICE_TYPE = "SERVICE_TYPE";
    /**
     * Friendly name of a device.
     */
    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";
    /**
     * Presentation URL of a device.
     */
    public static final String PRESENTATION_URL = "PRESENTATION_URL";
    /**
     * Manufacturer of a device, name of vendor.
     */
    public static final String MANUFACTURER = "MANUFACTURER";
    /**
     * URL of a device manufacturer.
     */
    public static final String MANUFACTURER_URL = "MANUFACTURER_URL";
    /**
     * Model description of a device.
     */
    public static final String MODEL_DESCRIPTION = "MODEL_DESCRIPTION";
    /**
     * Model name of a device.
     */
    public static final String MODEL_NAME = "MODEL_NAME";
    /**
     * Model number of a device.
     */
    public static final String MODEL_NUMBER = "MODEL_NUMBER";
    /**
     * Model URL of a device.
     */
    public static final String MODEL_URL = "MODEL_URL";
    /**
     * Serial number of a device.
     */
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    /**
     * UDN of a device.
     */
    public static final String UDN = "UDN";
    /**
     * UPC (Universal Product Code) of a device.
     */
    public static final String UPC = "UPC";
    /**
     * X_DLNADOC of a device.
     */
    public static final String X_DLNADOC = "X_DLNADOC";
    /**
     * X_DLNACAP of a device.
     */
    public static final String X_DLNACAP = "X_DLNACAP";
    /**
     * Icon list of a device.
     */
    public static final String ICONLIST = "ICONLIST";
    /**
     * X_AV_PHYSICAL_INFO of a server device.
     */
    public static final String X_AV_PHYSICAL_UNIT_INFO = "X_AV_PHYSIAL_UNIT_INFO";
    /**
     * X_AVSERVER_INFO of a server device.
     */
    public static final String X_AV_SERVER_INFO = "X_AV_SERVER_INFO";
    /**
     * Whether or not the DMS is a standard Content directory service.
     */
    public static final String STANDARD_CDS = "STANDARD_CDS";
    /**
     * Name of video-root object of a server device.
     */
    public static final String VIDEO_ROOT = "VIDEO_ROOT";
    /**
     * Name of music-root object of a server device.
     */
    public static final String MUSIC_ROOT = "MUSIC_ROOT";
    /**
     * Photo-root object of a server device.
     */
    public static final String PHOTO_ROOT = "PHOTO_ROOT";

    /**
     * Like the other upper-case names in this block, the string value equals the constant's name,
     * so it can be used directly as a column name.
     */
    public static final String VIDEO_AUTO_SYNC_CONTAINER = "VIDEO_AUTO_SYNC_CONTAINER";

    public static final String VIDEO_LIVE_TUNER_CONTAINER = "VIDEO_LIVE_TUNER_CONTAINER";
    /**
     * Whether or not the DMS can support WakeOnLan.
     */
    public static final String X_WAKEUP_ON_LAN = "X_WAKEUP_ON_LAN";
    /**
     * Maximum BGM count of a server device.
     */
    public static final String MAX_BGMCOUNT = "MAX_BGMCOUNT";
    /**
     * Whether or not the DMR is a standard DMR.
     */
    public static final String STANDARD_DMR = "STANDARD_DMR";
    /**
     * The state of a device.
     */
    public static final String DEVICE_STATE = "DEVICE_STATE";
    /**
     * The error code of a device.
     */
    public static final String DEVICE_ERROR_CODE = "DEVICE_ERROR_CODE";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/");

    /**
     * MEDIA_SERVER and MEDIA_RENDERER are bare device-type names, without the urn prefix that the
     * ST_SERVICE_ strings below carry.
     */
    public static final String MEDIA_SERVER = "MediaServer";

    public static final String MEDIA_RENDERER = "MediaRenderer";

    /******************************** State **********************************/

    public static final int DEVICE_STATE_UNKNOWN = 0;

    /**
     * Device-state codes run from 0 to 4. onStart sends DEVICE_STATE_UNKNOWN once to DmsCursor
     * after starting DlnaApi.
     */
    public static final int DEVICE_STATE_ONLINE = 1;

    public static final int DEVICE_STATE_OFFLINE = 2;

    public static final int DEVICE_STATE_DISCONNECTED = 3;

    public static final int DEVICE_STATE_ERROR = 4;

    /******************************** ErroCode **********************************/

    public static final int DEVICE_ERROR_CODE_NONE = -1;

    /**
     * The real error codes are numbered from 0, so the -1 of DEVICE_ERROR_CODE_NONE is the only
     * value that means no error.
     */
    public static final int DEVICE_ERROR_CODE_CONNECT_ERROR = 0;

    public static final int DEVICE_ERROR_CODE_CONNECT_TIMEOUT = 1;

    public static final int DEVICE_ERROR_CODE_NO_RESPONSE = 2;

    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_DEVICE = 3;

    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_CONTENT = 4;

    public static final int DEVICE_ERROR_CODE_FORBIDDEN = 5;

    public static final int DEVICE_ERROR_CODE_SERVER_ERROR = 6;

    /******************************** Service **********************************/

    public static final int SERVICE_CONTENT_DIRECTORY = 0;

    /**
     * The indices 0 to 3 follow the same order as the four ST_SERVICE_ strings below: content
     * directory, connection manager, AV transport, rendering control.
     */
    public static final int SERVICE_CONNECTION_MANAGER = 1;

    public static final int SERVICE_AV_TRANSPORT = 2;

    public static final int SERVICE_RENDERING_CONTROL = 3;

    /******************************** Respond keys **********************************/

    /**
     * Cursor position of Cursor object.
     */
    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";
    /**
     * Service type of Content Directory Service.
     */
    public static final String ST_SERVICE_CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory";
    /**
     * Service type of Connection Manager Service
     */
    public static final String ST_SERVICE_CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager";
    /**
     * Service type of AV Transport Service.
     */
    public static final String ST_SERVICE_AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport";
    /**
     * Service type of Rendering Control Service.
     */
    public static final String ST_SERVICE_RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl";

    /**
     * RESPOND_ strings are Bundle keys for Cursor.respond(). The static capability helpers below
     * send one such key with a null value and read the reply under the same key.
     */
    public static final String RESPOND_CLEAR_CDS_CACHE_ALL = "ClearCdsCacheAll";

    public static final String RESPOND_CLEAR_CDS_CACHE_OTHERS = "ClearCdsCacheOthers";

    public static final String RESPOND_CLEAR_CDS_CACHE_UDN = "ClearCdsCacheUdn";

    public static final String RESPOND_SET_CDS_CACHE_EXPIRE_DAYS = "SetCdsCacheExpireDays";

    public static final String RESPOND_GET_SERVICE_STATE_VARIABLES = "GetServiceStateVariables";

    public static final String RESPOND_GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";

    public static final String RESPOND_GET_ACTIONS = "GetActions";

    public static final String RESPOND_GET_SERVICES = "GetServices";

    public static final String RESPOND_GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";

    public static final String RESPOND_GET_SORT_CAPABILITIES = "GetSortCapabilities";

    public static final String RESPOND_GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";

    public static final String RESPOND_GET_PROTOCOL_INFO = "GetProtocolInfo";

    public static final String RESPOND_MSEARCH_TIMEOUT = "M-Search Timeout";

    public static final String RESPOND_MSEARCH_UDN = "M-Search with UDN";

    public static final String RESPOND_IOCTL_CONTROL_POINT = "Ioctl ControlPoint";

    public static final String RESPOND_IOCTL_GET_CONTROL_POINT_STATUS = "Ioctl GetControlPointStatus";

    /******************************** UpnpServiceCp **********************************/

    /**
     * Key of Intent information. Indicate the type of device list.
     * 
     * @see UpnpServiceCp#MASK_OFFLINE_DEVICE
     * @see UpnpServiceCp#UNMASK_OFFLINE_DEVICE
     */
    static public final String DEVICE_LISTUP_MODE = "DEVICE_LISTUP_MODE";
    /**
     * Value of Intent information. To mask offline device.
     */
    static public final String MASK_OFFLINE_DEVICE = "MASK_OFFLINE_DEVICE";
    /**
     * Value of Intent information. To unmask offline device.
     */
    static public final String UNMASK_OFFLINE_DEVICE = "UNMASK_OFFLINE_DEVICE";
    /**
     * Key of Intent information. Indicate the type of control point.
     */
    static public final String CONTROL_POINT_TYPE = "control_point_type";
    /**
     * X-AV-Client-Info header field value. Version of avcontrol protcol
     */
    static public final String XAV_CLIENT_INFO_AV = "xav_client_info_av";
    /**
     * Used as the av part of setXAvClientInfo when neither the intent extras nor the stored
     * preferences supply one.
     */
    static private final String DEFAULT_XAV_CLIENT_INFO_AV = "5.0";
    /**
     * X-AV-Client-Info header field value. host identifier.
     */
    static public final String XAV_CLIENT_INFO_HN = "xav_client_info_hn";
    /**
     * A null host identifier is passed on to setXAvClientInfo as null unless an extra or stored
     * preference supplies a value.
     */
    static private final String DEFAULT_XAV_CLIENT_INFO_HN = null;
    /**
     * X-AV-Client-Info header field value. vendor name of host vendor.
     */
    static public final String XAV_CLIENT_INFO_CN = "xav_client_info_cn";
    /**
     * Default vendor name handed to setXAvClientInfo as the cn argument.
     */
    static private final String DEFAULT_XAV_CLIENT_INFO_CN = "Sony Corporation";
    /**
     * X-AV-Client-Info header field value. Product name of host.
     */
    static public final String XAV_CLIENT_INFO_MN = "xav_client_info_mn";
    static private final String DEFAULT_XAV_CLIENT_INFO_MN = "Huey";
    /**
     * X-AV-Client-Info header field value. vendor's model series name.
     */
    static public final String XAV_CLIENT_INFO_MV = "xav_client_info_mv";
    static private final String DEFAULT_XAV_CLIENT_INFO_MV = "1.0";
    /**
     * X-AV-Physical-Unit-Info header field value. upc code.
     */
    static public final String XAV_PHYSICAL_UNIT_INFO_PA = "xav_physical_unit_info_pa";
    /**
     * Both physical-unit defaults are null. onStart calls setXAvPhysicalUnitInfo only when at
     * least one of pa and pl has been supplied.
     */
    static private final String DEFAULT_XAV_PHYSICAL_UNIT_INFO_PA = null;
    /**
     * X-AV-Physical-Unit-Info header field value. serial number.
     */
    static public final String XAV_PHYSICAL_UNIT_INFO_PL = "xav_physical_unit_info_pl";
    static private final String DEFAULT_XAV_PHYSICAL_UNIT_INFO_PL = null;
    /**
     * Name of network interface.
     */
    static public final String NETWORK_INTERFACE = "network_interface";
    /**
     * Default interface name given to setNwInterface in onStart. The binder's setNwInterface can
     * override it later without touching this field or the stored preference.
     */
    private static final String DEFAULT_NETWORK_INTERFACE = "tiwlan0";
    /**
     * Port number for DMS control point to receive event from DMS.
     */
    static public final String EVENT_PORT_DMS_CP = "event_port_dms_cp";
    /**
     * The two default event ports differ, so DMS and DMR events arrive on separate ports when
     * setEventPort receives them as (5000, 5001).
     */
    private static final int DEFAULT_EVENT_PORT_DMS_CP = 5000;
    /**
     * Port number for DMR control point to receive event from DMR.
     */
    static public final String EVENT_PORT_DMR_CP = "event_port_dmr_cp";
    private static final int DEFAULT_EVENT_PORT_DMR_CP = 5001;
    /**
     * Number of thread to be used for SOAP action.
     */
    static public final String SOAP_NUM = "soap_num";
    /**
     * Default thread count for SOAP actions, passed to setSoapNum.
     */
    private static final int DEFAULT_SOAP_NUM = 8;
    /**
     * Key of Intent information. Indicate time to refresh device list.
     */
    static public final String REFRESH_DEVICE_LIST = "refresh_device_list";
    /**
     * Key of Intent information. Indicate interval time for initial m-search
     * request.
     */
    static public final String INITIAL_MSEARCH_TIME = "initial_msearch_time";
    private static final int DEFAULT_INITIAL_MSEARCH_TIME = 2;
    /**
     * Key of Intent information. Indicate initial number of device whose
     * ContentDirectory service is requested to Browse.
     */
    static public final String INITIAL_BROWSE_REQUESTED_COUNT = "initial_browse_requested_count";
    /**
     * This is static and mutable rather than final. getParameters overwrites it, and the static
     * getter returns the latest value to any caller in the process, even one that never binds.
     */
    private static int initialBrowseRequestedCount = 16;
    /**
     * Key of Intent information. Indicate maximum number of device whose
     * ContentDirectory service is requested to Browse.
     */
    static public final String MAXIMUM_BROWSE_REQUESTED_COUNT = "maximum_browse_requested_count";
    /**
     * Static for the same reason as initialBrowseRequestedCount, and read back through
     * getMaximumBrowseRequestedCount.
     */
    private static int maximumBrowseRequestedCount = 32;

    /**
     * Filled once by the static initializer. Each handle is null when the running platform lacks
     * that method, which sends setServiceForeground to its fallback branch.
     */
    private static Method mStartForeground;
    private static Method mStopForeground;
    private static Method mSetForeground;
    /**
     * Notification id passed to startForeground along with an empty Notification.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 1;

    /**
     * The lock is static, so every instance of the service shares it. onCreate, onStart and
     * onDestroy each run their whole body under it.
     */
    private static final Object mLock = new Object();
    /**
     * Volatile because the update and GENA worker threads poll it, while lifecycle callbacks and
     * the update task's interrupt handler write it from other threads.
     */
    private volatile boolean mRunning;
    /**
     * Set in onCreate. Every binder method and both workers dereference it, so none of them may
     * run before onCreate.
     */
    private DlnaApi mDlna;
    /**
     * Created in onCreate. registerGenaListener adds to this observer, and mGenaTask passes it to
     * dlnaNotifyGenaEvents on every loop.
     */
    private HueyGenaObserver mGenaObserver;
    /**
     * Opened in onCreate under the class's simple name with MODE_PRIVATE. Both getParameters
     * overloads read or write it.
     */
    private SharedPreferences mPrefs;
    /**
     * true means offline devices are masked. onStart turns it into the MASK_OFFLINE_DEVICE or
     * UNMASK_OFFLINE_DEVICE token.
     */
    private boolean bMaskOfflineDevice = true;
    /**
     * The control-point types are OR-ed bit flags. 1|2 gives 3, starting the DMS and DMR control
     * points with the generic one (4) off; 7 would start all three.
     */
    private static final int DEFAULT_CONTROL_POINT_TYPE = DMS_CP | DMR_CP;
    private int controlPointType = DEFAULT_CONTROL_POINT_TYPE;
    /**
     * These fields start from the defaults above and are overwritten by getParameters before
     * onStart hands them to DlnaApi.
     */
    private String av = DEFAULT_XAV_CLIENT_INFO_AV;
    private String hn = DEFAULT_XAV_CLIENT_INFO_HN;
    private String cn = DEFAULT_XAV_CLIENT_INFO_CN;
    private String mn = DEFAULT_XAV_CLIENT_INFO_MN;
    private String mv = DEFAULT_XAV_CLIENT_INFO_MV;
    private String pa = DEFAULT_XAV_PHYSICAL_UNIT_INFO_PA;
    private String pl = DEFAULT_XAV_PHYSICAL_UNIT_INFO_PL;
    private String ifNames = DEFAULT_NETWORK_INTERFACE;
    private int port_dms_cp = DEFAULT_EVENT_PORT_DMS_CP;
    private int port_dmr_cp = DEFAULT_EVENT_PORT_DMR_CP;
    private int soapNum = DEFAULT_SOAP_NUM;
    private int initialMsearchTime = DEFAULT_INITIAL_MSEARCH_TIME;
    /**
     * Both the manager and the lock are created lazily by wifiLock and then reused for the life of
     * the instance.
     */
    private WifiManager mWifiMgr;
    private WifiManager.MulticastLock mMulticastLock;
    /**
     * Created and started in the configuring branch of onStart. onDestroy interrupts, joins and
     * clears them.
     */
    private Thread mUpdateDeviceThread;
    private Thread mGenaThread;

    /**
     * The order of this array fixes each column's index, as the trailing numbers show. Used as a
     * projection, it puts UDN at index 14 and DEVICE_STATE at index 30.
     */
    public static final String[] PROJECTION = {
            LOCATION, // 0
            HOST, // 1
            MAC_ADDRESS, // 2
            DEVICE_TYPE, // 3
            SERVICE_TYPE, // 4
            FRIENDLY_NAME, // 5
            PRESENTATION_URL, // 6
            MANUFACTURER, // 7
            MANUFACTURER_URL, // 8
            MODEL_DESCRIPTION, // 9
            MODEL_NAME, // 10
            MODEL_NUMBER, // 11
            MODEL_URL, // 12
            SERIAL_NUMBER, // 13
            UDN, // 14
            UPC, // 15
            X_DLNADOC, // 16
            X_DLNACAP, // 17
            ICONLIST, // 18
            X_AV_PHYSICAL_UNIT_INFO, // 19
            X_AV_SERVER_INFO, // 20
            STANDARD_CDS, // 21
            VIDEO_ROOT, // 22
            MUSIC_ROOT, // 23
            PHOTO_ROOT, // 24
            VIDEO_AUTO_SYNC_CONTAINER, // 25
            VIDEO_LIVE_TUNER_CONTAINER, // 26
            X_WAKEUP_ON_LAN, // 27
            MAX_BGMCOUNT, // 28
            STANDARD_DMR, // 29
            DEVICE_STATE, // 30
            DEVICE_ERROR_CODE, // 31
    };

    /**
     * Loads every setting from the preferences, using each field's current value as the fallback
     * so keys never stored keep the compiled defaults. It is reached only through
     * getParameters(Intent) when the intent is null.
     */
    private void getParameters() {
        bMaskOfflineDevice = mPrefs.getBoolean(DEVICE_LISTUP_MODE, bMaskOfflineDevice);
        controlPointType = mPrefs.getInt(CONTROL_POINT_TYPE, controlPointType);
        ifNames = mPrefs.getString(NETWORK_INTERFACE, ifNames);
        av = mPrefs.getString(XAV_CLIENT_INFO_AV, av);
        hn = mPrefs.getString(XAV_CLIENT_INFO_HN, hn);
        cn = mPrefs.getString(XAV_CLIENT_INFO_CN, cn);
        mn = mPrefs.getString(XAV_CLIENT_INFO_MN, mn);
        mv = mPrefs.getString(XAV_CLIENT_INFO_MV, mv);
        pa = mPrefs.getString(XAV_PHYSICAL_UNIT_INFO_PA, pa);
        pl = mPrefs.getString(XAV_PHYSICAL_UNIT_INFO_PL, pl);
        port_dms_cp = mPrefs.getInt(EVENT_PORT_DMS_CP, port_dms_cp);
        port_dmr_cp = mPrefs.getInt(EVENT_PORT_DMR_CP, port_dmr_cp);
        soapNum = mPrefs.getInt(SOAP_NUM, soapNum);
        initialMsearchTime = mPrefs.getInt(INITIAL_MSEARCH_TIME, initialMsearchTime);
        initialBrowseRequestedCount = mPrefs.getInt(INITIAL_BROWSE_REQUESTED_COUNT, initialBrowseRequestedCount);
        maximumBrowseRequestedCount = mPrefs.getInt(MAXIMUM_BROWSE_REQUESTED_COUNT, maximumBrowseRequestedCount);
    }

    /**
     * Applies intent extras on top of the current fields and writes each accepted value back to
     * the preferences, so a later null-intent start restores it. When an intent is present, the
     * stored preferences are not read. An intent without extras changes nothing and writes
     * nothing.
     */
    private void getParameters(Intent intent) {
        if (intent == null) {
            getParameters();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        String prefsName = DEVICE_LISTUP_MODE;
        String listupMode = bundle.getString(prefsName);
        if (listupMode != null) {
            // contentEquals compares the text. Any string other than the two tokens leaves the
            // current mode, which is still written below.
            if (listupMode.contentEquals(MASK_OFFLINE_DEVICE)) {
                this.bMaskOfflineDevice = true;
            } else if (listupMode.contentEquals(UNMASK_OFFLINE_DEVICE)) {
                this.bMaskOfflineDevice = false;
            }
        }
        // This is written even when the extras carry no mode, so after this call the stored flag
        // always matches the field.
        editor.putBoolean(prefsName, bMaskOfflineDevice);
        prefsName = CONTROL_POINT_TYPE;
        // -1 as the fallback lets an explicit 0 (NOT_START_ANY_CP) through. For example, an extra
        // of 4 starts only the generic control point, while a missing key yields -1 and keeps the
        // current type.
        int cp_type = bundle.getInt(prefsName, -1);
        if (cp_type >= 0) {
            controlPointType = cp_type;
            editor.putInt(prefsName, cp_type);
        }
        prefsName = NETWORK_INTERFACE;
        // A null result means the extra is absent, which leaves both field and preference
        // untouched. The same rule applies to each string setting that follows.
        String ifn = bundle.getString(prefsName);
        if (ifn != null) {
            ifNames = ifn;
            editor.putString(prefsName, ifn);
        }
        prefsName = XAV_CLIENT_INFO_AV;
        String av = bundle.getString(prefsName);
        if (av != null) {
            this.av = av;
            editor.putString(prefsName, av);
        }
        prefsName = XAV_CLIENT_INFO_HN;
        String hn = bundle.getString(prefsName);
        if (hn != null) {
            this.hn = hn;
            editor.putString(prefsName, hn);
        }
        prefsName = XAV_CLIENT_INFO_CN;
        String cn = bundle.getString(prefsName);
        if (cn != null) {
            this.cn = cn;
            editor.putString(prefsName, cn);
        }
        prefsName = XAV_CLIENT_INFO_MN;
        String mn = bundle.getString(prefsName);
        if (mn != null) {
            this.mn = mn;
            editor.putString(prefsName, mn);
        }
        prefsName = XAV_CLIENT_INFO_MV;
        String mv = bundle.getString(prefsName);
        if (mv != null) {
            this.mv = mv;
            editor.putString(prefsName, mv);
        }
        prefsName = XAV_PHYSICAL_UNIT_INFO_PA;
        String pa = bundle.getString(prefsName);
        if (pa != null) {
            this.pa = pa;
            editor.putString(prefsName, pa);
        }
        prefsName = XAV_PHYSICAL_UNIT_INFO_PL;
        String pl = bundle.getString(prefsName);
        if (pl != null) {
            this.pl = pl;
            editor.putString(prefsName, pl);
        }
        prefsName = EVENT_PORT_DMS_CP;
        // Bundle.getInt returns 0 for a missing key, so the > 0 test treats absence, 0 and
        // negative numbers alike. With no event_port_dms_cp extra, the port stays 5000. The
        // numeric settings below follow the same rule.
        int port_dms_cp = bundle.getInt(prefsName);
        if (port_dms_cp > 0) {
            this.port_dms_cp = port_dms_cp;
            editor.putInt(prefsName, port_dms_cp);
        }
        prefsName = EVENT_PORT_DMR_CP;
        int port_dmr_cp = bundle.getInt(prefsName);
        if (port_dmr_cp > 0) {
            this.port_dmr_cp = port_dmr_cp;
            editor.putInt(prefsName, port_dmr_cp);
        }
        prefsName = SOAP_NUM;
        int soapNum = bundle.getInt(prefsName);
        if (soapNum > 0) {
            this.soapNum = soapNum;
            editor.putInt(prefsName, soapNum);
        }
        prefsName = INITIAL_MSEARCH_TIME;
        int initialMsearchTime = bundle.getInt(prefsName);
        if (initialMsearchTime > 0) {
            this.initialMsearchTime = initialMsearchTime;
            editor.putInt(prefsName, initialMsearchTime);
        }
        prefsName = INITIAL_BROWSE_REQUESTED_COUNT;
        int initialBrowseRequestedCount = bundle.getInt(prefsName);
        if (initialBrowseRequestedCount > 0) {
            // This assigns the static field, not the local that shadows its name, so
            // getInitialBrowseRequestedCount sees the new value at once.
            UpnpServiceCp.initialBrowseRequestedCount = initialBrowseRequestedCount;
            editor.putInt(prefsName, initialBrowseRequestedCount);
        }
        prefsName = MAXIMUM_BROWSE_REQUESTED_COUNT;
        int maximumBrowseRequestedCount = bundle.getInt(prefsName);
        if (maximumBrowseRequestedCount > 0) {
            UpnpServiceCp.maximumBrowseRequestedCount = maximumBrowseRequestedCount;
            editor.putInt(prefsName, maximumBrowseRequestedCount);
        }
        // commit writes synchronously on the calling thread, so the stored values are in place
        // before onStart goes on to start DlnaApi.
        editor.commit();
    }

    /**
     * Asks the cursor's provider about the row the cursor is on. The request Bundle carries the
     * row position under EXTRAS_CURSOR_POSITION and the RESPOND key with a null value. The result
     * is the string array stored under that same key in the reply, or null if the reply lacks it.
     * A cursor not yet moved to a row sends position -1.
     */
    public static String[] getDeviceCapabilities(Cursor cursor) {
        String[] ret = null;
        Bundle params = new Bundle();
        params.putInt(EXTRAS_CURSOR_POSITION, cursor.getPosition());
        params.putString(RESPOND_GET_DEVICE_CAPABILITIES, null);
        Bundle result = cursor.respond(params);
        ret = result.getStringArray(RESPOND_GET_DEVICE_CAPABILITIES);
        return ret;
    }

    /**
     * Returns the process-wide value last set from preferences or extras, or 16 if no start has
     * changed it.
     */
    public static int getInitialBrowseRequestedCount() {
        return initialBrowseRequestedCount;
    }

    /**
     * Returns the process-wide value last set from preferences or extras, or 32 if no start has
     * changed it.
     */
    public static int getMaximumBrowseRequestedCount() {
        return maximumBrowseRequestedCount;
    }

    /**
     * Uses the same request pattern as getDeviceCapabilities, keyed by
     * RESPOND_GET_SEARCH_CAPABILITIES.
     */
    public static String[] getSearchCapabilities(Cursor cursor) {
        String[] ret = null;
        Bundle params = new Bundle();
        params.putInt(EXTRAS_CURSOR_POSITION, cursor.getPosition());
        params.putString(RESPOND_GET_SEARCH_CAPABILITIES, null);
        Bundle result = cursor.respond(params);
        ret = result.getStringArray(RESPOND_GET_SEARCH_CAPABILITIES);
        return ret;
    }

    /**
     * Uses the same request pattern as getDeviceCapabilities, keyed by
     * RESPOND_GET_SORT_CAPABILITIES.
     */
    public static String[] getSortCapabilities(Cursor cursor) {
        String[] ret = null;
        Bundle params = new Bundle();
        params.putInt(EXTRAS_CURSOR_POSITION, cursor.getPosition());
        params.putString(RESPOND_GET_SORT_CAPABILITIES, null);
        Bundle result = cursor.respond(params);
        ret = result.getStringArray(RESPOND_GET_SORT_CAPABILITIES);
        return ret;
    }

    // ***** foreground handling through reflection *****
    private void setServiceForeground(boolean foreground) {
        // Tries startForeground or stopForeground first, and setForeground only when the newer
        // pair was not found. If an invoke throws, the method returns without trying the other
        // one.
        if (foreground) {
            // Service to foreground
            if (mStartForeground != null) {
                try {
                    Object[] args = new Object[2];
                    // startForeground needs an id and a Notification, so id 1 and a
                    // default-constructed Notification are passed.
                    args[0] = Integer.valueOf(NOTIFICATION_ID_FOREGROUND);
                    args[1] = new Notification();
                    mStartForeground.invoke(this, args);
                    return;
                } catch (Exception e) {
                    // Should not happen.
                }
            } else if (mSetForeground != null) {
                try {
                    Object[] args = new Object[1];
                    args[0] = Boolean.TRUE;
                    mSetForeground.invoke(this, args);
                    return;
                } catch (Exception e) {
                    // Should not happen.
                }
            }
        } else {
            // Service to background
            if (mStopForeground != null) {
                try {
                    Object[] args = new Object[1];
                    // The true argument to stopForeground also removes the notification that
                    // startForeground posted.
                    args[0] = Boolean.TRUE;
                    mStopForeground.invoke(this, args);
                    return;
                } catch (Exception e) {
                    // Should not happen.
                }
            } else if (mSetForeground != null) {
                try {
                    Object[] args = new Object[1];
                    args[0] = Boolean.FALSE;
                    mSetForeground.invoke(this, args);
                    return;
                } catch (Exception e) {
                    // Should not happen.
                }
            }
        }
    }

    static {
        // Runs once when the class loads, so the reflective lookups are finished before any
        // instance's onCreate calls setServiceForeground.
        initCompatibility();
    }

    @SuppressWarnings("unchecked")
    private static void initCompatibility() {
        try {
            // If either startForeground or stopForeground is missing, the catch nulls both
            // handles, so the two are always both set or both null.
            mStartForeground = Service.class.getMethod("startForeground", new Class[] {
                    int.class, Notification.class
            });
            mStopForeground = Service.class.getMethod("stopForeground", new Class[] {
                boolean.class
            });
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
        try {
            // Looked up in its own try because it serves as the fallback for both entering and
            // leaving the foreground.
            mSetForeground = Service.class.getMethod("setForeground", new Class[] {
                boolean.class
            });
        } catch (NoSuchMethodException e) {
            mSetForeground = null;
        }
    }

    /**
     * true acquires the multicast lock and false releases it. onCreate, onDestroy and the binder's
     * setWifiMulticastLock all act on the one lock this creates. The isHeld checks prevent a
     * second acquire, which on a reference-counted lock would need a matching extra release.
     */
    private void wifiLock(boolean flg) {
        if (mWifiMgr == null) {
            mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        if (mMulticastLock == null && mWifiMgr != null) {
            mMulticastLock = mWifiMgr.createMulticastLock("UpnpServiceCp");
        }
        if (mMulticastLock != null) {
            if (flg) {
                if (!mMulticastLock.isHeld()) {
                    mMulticastLock.acquire();
                }
            } else {
                if (mMulticastLock.isHeld()) {
                    mMulticastLock.release();
                }
            }
        }
    }

    // ***** Service overrides *****
    @Override
    public final IBinder onBind(Intent intent) {
        // Every bind returns the same stub instance.
        return this.mBinder;
    }

    @Override
    public final void onCreate() {
        synchronized (mLock) {
            Log.v(UpnpServiceCp.class.getSimpleName(), "onCreate");
            // Cleared so that the first onStart takes the configuring branch.
            mRunning = false;
            // Foreground mode and the multicast lock are requested before any DLNA setup.
            setServiceForeground(true);
            wifiLock(true);

            mDlna = DlnaApi.getInstance();
            mGenaObserver = new HueyGenaObserver();

            // getDatabasePath("_") names a file inside the app's database directory. Only its
            // parent directory is used, and that path is handed to DlnaApi.
            File path = this.getDatabasePath("_");
            String dbDir = path.getParent();
            mDlna.setDbDir(dbDir);

            // onStart's getParameters depends on this being set, so onCreate must have run first.
            mPrefs = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        }
    }

    @Override
    public final void onDestroy() {
        synchronized (mLock) {
            Log.v(UpnpServiceCp.class.getSimpleName(), "onDestroy...");
            // Cleared first so that both worker loops stop at their next check of the flag.
            mRunning = false;
            // DlnaApi is stopped before the workers are joined. They keep calling into it until
            // they see the cleared flag.
            mDlna.stop();
            if (mUpdateDeviceThread != null && mUpdateDeviceThread.isAlive()) {
                // The interrupt wakes the update task from its sleep, and its catch also clears
                // mRunning. join then waits for it to exit; an InterruptedException during join is
                // ignored and teardown continues.
                mUpdateDeviceThread.interrupt();
                try {
                    mUpdateDeviceThread.join();
                } catch (InterruptedException e) {

                }
            }
            mUpdateDeviceThread = null;
            // The GENA loop has no sleep, so it leaves only after the current dlnaNotifyGenaEvents
            // call returns and the loop sees mRunning false.
            if (mGenaThread != null && mGenaThread.isAlive()) {
                mGenaThread.interrupt();
                try {
                    mGenaThread.join();
                } catch (InterruptedException e) {

                }
            }
            mGenaThread = null;
            // Foreground mode and the multicast lock are released only after both workers are
            // gone.
            setServiceForeground(false);
            wifiLock(false);
            super.onDestroy();
            Log.v(UpnpServiceCp.class.getSimpleName(), "onDestroy...done");
        }
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        synchronized (mLock) {
            Log.v(UpnpServiceCp.class.getSimpleName(), "onStart");
            // Only the first start after onCreate configures and starts DlnaApi. Later starts take
            // the else branch until onDestroy, or an interrupt of the update thread, clears
            // mRunning.
            if (!mRunning) {
                // Settings must be loaded here because every mDlna setter below reads the fields
                // this fills.
                getParameters(intent);
                mRunning = true;
                // The boolean is turned back into the string token that the intent extra used
                // under the same key.
                String listupMode = bMaskOfflineDevice ? MASK_OFFLINE_DEVICE : UNMASK_OFFLINE_DEVICE;
                mDlna.setProperty(DEVICE_LISTUP_MODE, listupMode);
                mDlna.setXAvClientInfo(av, hn, cn, mn, mv);
                if (pa != null || pl != null) {
                    mDlna.setXAvPhysicalUnitInfo(pa, pl);
                }
                mDlna.setNwInterface(ifNames);
                mDlna.setSoapNum(soapNum);
                mDlna.setEventPort(port_dms_cp, port_dmr_cp);
                // A nonzero result is only logged. The flag stays set and the worker threads start
                // regardless.
                int res = mDlna.start(controlPointType);
                if (res != 0) {
                    Log.e(UpnpServiceCp.class.getSimpleName(), "mDlna.start failed: " + res);
                }

                // After the start attempt, DmsCursor receives one notification with
                // DEVICE_STATE_UNKNOWN and no device details.
                DmsCursor.notifyDeviceListChanged(DEVICE_STATE_UNKNOWN, null, null, null, null, null);

                // The workers start last, after mRunning is already true, so their loops begin
                // running at once.
                mUpdateDeviceThread = new Thread(null, mUpdateDeviceTask, "UpdateDeviceService");
                mUpdateDeviceThread.start();
                mGenaThread = new Thread(null, mGenaTask, "GenaService");
                mGenaThread.start();
            } else {
                // On a repeat start, only REFRESH_DEVICE_LIST is examined. Its value is parsed as
                // an integer for a log message and no refresh is performed.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String prefsName = REFRESH_DEVICE_LIST;
                    String refreshDeviceList = bundle.getString(prefsName);
                    if (refreshDeviceList != null) {
                        Log.e(UpnpServiceCp.class.getSimpleName(),
                                "NEVERREACHED: RefreshDeviceList(" + Integer.valueOf(refreshDeviceList) + ")");
                    }
                }
            }
        }
    }

    /**
     * Calls updateDeviceList about every 100 ms: the inner loop sleeps once (elapsedTime goes from
     * 0 to 1), then the update runs. An interrupt clears mRunning and breaks out, but
     * updateDeviceList still runs one last time before the outer loop ends.
     */
    private Runnable mUpdateDeviceTask = new Runnable() {

        @Override
        public void run() {
            Log.v(UpnpServiceCp.class.getSimpleName(), "run");
            while (mRunning) {
                int elapsedTime = 0;
                // With a bound of 1 there is one 100 ms sleep per pass. A bound of 10 would space
                // updates about one second apart.
                while (mRunning && elapsedTime < 1) {
                    try {
                        Thread.sleep(100);
                        elapsedTime++;
                    } catch (InterruptedException e) {
                        mRunning = false;
                        break;
                    }
                }
                mDlna.updateDeviceList();
            }
        }
    };

    /**
     * Calls dlnaNotifyGenaEvents with the shared observer back to back while mRunning is true.
     * There is no pause between calls, so the pace is set by how long each call takes.
     */
    private Runnable mGenaTask = new Runnable() {

        @Override
        public void run() {
            while (mRunning) {
                mDlna.dlnaNotifyGenaEvents(mGenaObserver);
            }
        }
    };

    /**
     * Stub methods run on binder threads, at the same time as the workers and each other. They
     * call mDlna without taking mLock.
     */
    private final IUpnpServiceCp.Stub mBinder = new IUpnpServiceCp.Stub() {
        @Override
        public int callSoapAction(String udn, String serviceType, String actionName, String[] argName, String[] arg) {
            return mDlna.callSoapAction(udn, serviceType, actionName, argName, arg);
        }

        // Each request starts a new, unjoined thread so the binder call returns at once.
        // Overlapping requests run their DlnaApi calls in parallel.
        @Override
        public void clearAndRefreshDeviceList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override
                public void run() {
                    mDlna.clearAndRefreshDeviceList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void clearAndRefreshDmrList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override
                public void run() {
                    mDlna.clearAndRefreshDmrList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void clearAndRefreshDmsList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override
                public void run() {
                    mDlna.clearAndRefreshDmsList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public String[] getCurrentTransportActions(String udn, int instanceId) {
            return mDlna.getCurrentTransportActions(udn, instanceId);
        }

        // Result objects are flattened with toByteArray for the binder reply, and a null from
        // DlnaApi is returned as null. The other byte[] methods below do the same.
        @Override
        public byte[] getDeviceCapabilities(String udn, int instanceId) {
            DmrDeviceCapabilities res = mDlna.getDeviceCapabilities(udn, instanceId);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        // getDmrProtocolInfo, getDmsProtocolInfo and getProtocolInfo all call
        // mDlna.getProtocolInfo(udn), so they return the same bytes for the same udn.
        @Override
        public byte[] getDmrProtocolInfo(String udn) {
            ProtocolInfo res = mDlna.getProtocolInfo(udn);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public byte[] getDmsProtocolInfo(String udn) {
            ProtocolInfo res = mDlna.getProtocolInfo(udn);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public int getLastError(String udn) {
            return mDlna.getLastError(udn);
        }

        @Override
        public String getLastErrorMsg(String udn) {
            return mDlna.getLastErrorMsg(udn);
        }

        @Override
        public byte[] getMediaInfo(String udn, int instanceId) {
            MediaInfo res = mDlna.getMediaInfo(udn, instanceId);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public int getMute(String udn, int instanceId, String channel) {
            return mDlna.getMute(udn, instanceId, channel);
        }

        @Override
        public byte[] getPositionInfo(String udn, int instanceId) {
            PositionInfo res = mDlna.getPositionInfo(udn, instanceId);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public byte[] getProtocolInfo(String udn) {
            ProtocolInfo res = mDlna.getProtocolInfo(udn);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public byte[] getTransportInfo(String udn, int instanceId) {
            TransportInfo res = mDlna.getTransportInfo(udn, instanceId);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public byte[] getTransportSettings(String udn, int instanceId) {
            TransportSettings res = mDlna.getTransportSettings(udn, instanceId);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public int getVolume(String udn, int instanceId, String channel) {
            return mDlna.getVolume(udn, instanceId, channel);
        }

        @Override
        public int getVolumeDB(String udn, int instanceId, String channel) {
            return mDlna.getVolumeDB(udn, instanceId, channel);
        }

        @Override
        public boolean isExistDevice(String udn) {
            return mDlna.isExistDevice(udn);
        }

        @Override
        public byte[] listPreset(String udn, int instanceId) {
            PresetNameList res = mDlna.listPreset(udn, instanceId);
            if (res == null) {
                return null;
            } else {
                return res.toByteArray();
            }
        }

        @Override
        public int next(String udn, int instanceId) {
            return mDlna.next(udn, instanceId);
        }

        @Override
        public int pause(String udn, int instanceId) {
            return mDlna.pause(udn, instanceId);
        }

        // The transport and rendering calls from here on return DlnaApi's int result unchanged, on
        // the caller's binder thread.
        @Override
        public int play(String udn, int instanceId, String speed) {
            return mDlna.play(udn, instanceId, speed);
        }

        @Override
        public int previous(String udn, int instanceId) {
            return mDlna.previous(udn, instanceId);
        }

        // Uses the same fire-and-forget thread pattern as the clear-and-refresh methods, but
        // without the clearing step.
        @Override
        public void refreshDeviceList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override
                public void run() {
                    mDlna.refreshDeviceList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void refreshDmrList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override
                public void run() {
                    mDlna.refreshDmrList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void refreshDmsList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override
                public void run() {
                    mDlna.refreshDmsList(timeInSecond, searchTarget);
                }
            }.start();
        }

        // Listeners are kept by mGenaObserver, the same object mGenaTask passes to
        // dlnaNotifyGenaEvents.
        @Override
        public void registerGenaListener(IHueyGenaEventListener l) {
            mGenaObserver.registerListener(l);

        }

        @Override
        public int seek(String udn, int instanceId, int cursorType, String value) {
            return mDlna.seek(udn, instanceId, cursorType, value);
        }

        @Override
        public int selectPreset(String udn, int instanceId, String presetName) {
            return mDlna.selectPreset(udn, instanceId, presetName);
        }

        @Override
        public int setAVTransportURI(String udn, int instanceId, String currentURI, String currentURIMetaData) {
            return mDlna.setAVTransportURI(udn, instanceId, currentURI, currentURIMetaData);
        }

        @Override
        public int setMute(String udn, int instanceId, String channel, boolean mute) {
            return mDlna.setMute(udn, instanceId, channel, mute);
        }

        @Override
        public int setNextAVTransportURI(String udn, int instanceId, String nextURI, String nextURIMetaData) {
            return mDlna.setNextAVTransportURI(udn, instanceId, nextURI, nextURIMetaData);
        }

        // This goes straight to DlnaApi. Neither ifNames nor the stored preference changes, so a
        // later configuring onStart applies the stored or default interface again.
        @Override
        public void setNwInterface(String ifName) {
            mDlna.setNwInterface(ifName);
        }

        @Override
        public int setPlayMode(String udn, int instanceId, String newPlayMode) {
            return mDlna.setPlayMode(udn, instanceId, newPlayMode);
        }

        // Keys and values reach DlnaApi unchecked. onStart uses the same call to set
        // DEVICE_LISTUP_MODE.
        @Override
        public int setProperty(String key, String value) {
            return mDlna.setProperty(key, value);
        }

        @Override
        public int setVolume(String udn, int instanceId, String channel, int desiredVolume) {
            return mDlna.setVolume(udn, instanceId, channel, desiredVolume);
        }

        @Override
        public int setVolumeDB(String udn, int instanceId, String channel, int desiredVolume) {
            return mDlna.setVolumeDB(udn, instanceId, channel, desiredVolume);
        }

        // Acts on the lock that onCreate acquired. After a release here, onDestroy's release is
        // skipped by the isHeld check.
        @Override
        public void setWifiMulticastLock(boolean on) {
            wifiLock(on);
        }

        @Override
        public int stop(String udn, int instanceId) {
            return mDlna.stop(udn, instanceId);
        }

        // Subscriptions are made by udn and url, while unsubscribe takes only an int id.
        @Override
        public int subscribe(String udn, String url) {
            return mDlna.subscribe(udn, url);
        }

        // Removes the listener from the same observer that registerGenaListener added it to.
        @Override
        public void unregisterGenaListener(IHueyGenaEventListener l) {
            mGenaObserver.unregisterListener(l);
        }

        @Override
        public int unsubscribe(int subId) {
            return mDlna.unsubscribe(subId);
        }
    };
}
