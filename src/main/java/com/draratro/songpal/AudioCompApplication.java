/*
 * Holds the app's activity-log client and translates app data into its logging vocabulary.
 * onCreate fetches the shared client, builds a device id and initialises the client with the
 * context and a phone-or-tablet platform id. After that, each public log method converts its
 * inputs through private mappers and forwards the result to one client call. The mappers turn an
 * app name into an ApplicationID, a function kind into a DeviceFunctionID, a connection kind into
 * an InterfaceID and a setting category into a SettingCategoryID. Unlisted codes fall back to
 * UNKNOWN values, so new device codes are logged rather than rejected.
 */
package com.draratro.songpal;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.draratro.scalar.log.activitylog.ActivityLogClient;
import com.draratro.scalar.log.activitylog.ApplicationID;
import com.draratro.scalar.log.activitylog.ApplicationInfo;
import com.draratro.scalar.log.activitylog.DeviceFunctionID;
import com.draratro.scalar.log.activitylog.InterfaceID;
import com.draratro.scalar.log.activitylog.PlatformID;
import com.draratro.scalar.log.activitylog.SettingCategoryID;
import com.draratro.scalar.log.activitylog.util.ClientIdCreator;
import com.draratro.songpal.application.device.DeviceInfo;
import com.draratro.songpal.application.setting.MusicItem;
import com.draratro.songpal.functions.appsettings.AppEntry;

import java.util.ArrayList;
import java.util.List;

public class AudioCompApplication extends Application {

    /**
     * Null until onCreate assigns it; every log method dereferences it, so they must only run
     * after onCreate.
     */
    private ActivityLogClient activityLogClient = null;

    /**
     * Compares the name exactly against two string resources; a null or empty name gives OTHER,
     * and any other unmatched name gives UNKNOWN.
     */
    private ApplicationID toApplicationId(String appName) {

        ApplicationID aid = ApplicationID.UNKNOWN;
        if (TextUtils.equals(appName, getResources().getString(R.string.walkman_app_name)) ) {
            aid = ApplicationID.WALKMAN;
        } else if (TextUtils.equals(appName, getResources().getString(R.string.spotify_app_name))) {
            aid = ApplicationID.SPOTIFY;
        } else if (TextUtils.isEmpty(appName)) {
            aid = ApplicationID.OTHER;
        }
        return aid;
    }

    /**
     * Groups several numeric function codes into one log category; for example 2, 56, 72 and 79
     * all give SOURCE_FM. Codes not listed, like 34, keep the UNKNOWN default, the same result
     * case 255 gives explicitly.
     */
    private DeviceFunctionID toDeviceFunctionId(int functionKind) {
        DeviceFunctionID dfId = DeviceFunctionID.UNKNOWN;

        switch (functionKind) {
            case 0:
                dfId = DeviceFunctionID.MOBILE_APP;
                break;
            case 1:
            case 48:
            case 71:
                dfId = DeviceFunctionID.SOURCE_TUNER;
                break;
            case 2:
            case 56:
            case 72:
            case 79:
                dfId = DeviceFunctionID.SOURCE_FM;
                break;
            case 3:
            case 57:
            case 73:
                dfId = DeviceFunctionID.SOURCE_AM;
                break;
            case 4:
            case 59:
            case 76:
            case 81:
                dfId = DeviceFunctionID.SOURCE_USB;
                break;
            case 5:
            case 9:
            case 14:
            case 15:
            case 16:
            case 22:
            case 32:
            case 78:
            case 94:
            case 95:
                dfId = DeviceFunctionID.SOURCE_OTHER;
                break;
            case 6:
            case 7:
            case 75:
            case 80:
                dfId = DeviceFunctionID.SOURCE_DISC;
                break;
            case 8:
            case 63:
            case 83:
                dfId = DeviceFunctionID.INPUT_AUDIO_IN;
                break;
            case 10:
            case 74:
                dfId = DeviceFunctionID.SOURCE_DAB;
                break;
            case 11:
                dfId = DeviceFunctionID.SOURCE_SIRIUS_XM;
                break;
            case 12:
                dfId = DeviceFunctionID.SOURCE_HD_RADIO;
                break;
            case 13:
                dfId = DeviceFunctionID.SOURCE_BT_PHONE;
                break;
            case 17:
            case 58:
            case 112:
            case 113:
                dfId = DeviceFunctionID.INPUT_BT_AUDIO;
                break;
            case 18:
                dfId = DeviceFunctionID.INPUT_OTHER;
                break;
            case 19:
            case 77:
                dfId = DeviceFunctionID.INPUT_USB_AUDIO;
                break;
            case 20:
            case 82:
                dfId = DeviceFunctionID.SOURCE_IPOD;
                break;
            case 21:
                dfId = DeviceFunctionID.INPUT_WM_PORT;
                break;
            case 23:
                dfId = DeviceFunctionID.INPUT_SOURCE_OFF;
                break;
            case 24:
            case 55:
                dfId = DeviceFunctionID.INPUT_GAME;
                break;
            case 25:
            case 52:
                dfId = DeviceFunctionID.INPUT_SAT_CATV;
                break;
            case 26:
            case 51:
                dfId = DeviceFunctionID.INPUT_VIDEO;
                break;
            case 27:
            case 53:
            case 85:
                dfId = DeviceFunctionID.INPUT_TV;
                break;
            case 28:
            case 64:
            case 84:
                dfId = DeviceFunctionID.INPUT_HDMI;
                break;
            case 29:
                dfId = DeviceFunctionID.INPUT_ANALOG;
                break;
            case 30:
            case 86:
                dfId = DeviceFunctionID.INPUT_COAXIAL;
                break;
            case 31:
                dfId = DeviceFunctionID.INPUT_OPTICAL;
                break;
            case 33:
            case 60:
                dfId = DeviceFunctionID.INPUT_AIR_PLAY;
                break;
            case 49:
            case 88:
                dfId = DeviceFunctionID.INPUT_CD;
                break;
            case 50:
                dfId = DeviceFunctionID.INPUT_SOURCE;
                break;
            case 54:
            case 91:
                dfId = DeviceFunctionID.INPUT_BD;
                break;
            case 61:
            case 89:
                dfId = DeviceFunctionID.HOME_NETWORK;
                break;
            case 62:
            case 90:
                dfId = DeviceFunctionID.MUSIC_SERVICE_OTHER;
                break;
            case 87:
                dfId = DeviceFunctionID.INPUT_UNKNOWN;
                break;
            case 92:
                dfId = DeviceFunctionID.INPUT_DVD;
                break;
            // Code 93 shares INPUT_USB_AUDIO with 19 and 77 even though it has its own case.
            case 93:
                dfId = DeviceFunctionID.INPUT_USB_AUDIO;
                break;
            case 255:
                dfId = DeviceFunctionID.UNKNOWN;
                break;
        }

        return dfId;
    }

    /**
     * Classifies by the screen-size bits of screenLayout: LARGE or XLARGE counts as tablet, while
     * SMALL, NORMAL and an undefined size all count as phone; a null context gives UNKNOWN.
     */
    private PlatformID toPlatformId(Context context) {
        PlatformID pId;

        if (context == null) {
            pId = PlatformID.UNKNOWN;
        } else {
            Configuration configuration = context.getResources().getConfiguration();
            // Masking isolates the size field from the other flags packed into screenLayout, such
            // as the long/notlong bits.
            int m = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (m == Configuration.SCREENLAYOUT_SIZE_LARGE || m == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                pId = PlatformID.ANDROID_TABLET;
            } else {
                pId = PlatformID.ANDROID_PHONE;
            }
        }

        return pId;
    }

    /**
     * Maps the item's setting category code; a null item or an unlisted code such as 13 stays
     * UNKNOWN, and seven different codes (0-2, 4-6 and 16) all collapse into SOUND.
     */
    private SettingCategoryID toSettingCategoryId(MusicItem item) {
        SettingCategoryID scId = SettingCategoryID.UNKNOWN;
        if (item != null) {
            switch (item.getSettingCategory()) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 16:
                    scId = SettingCategoryID.SOUND;
                    break;
                case 3:
                    scId = SettingCategoryID.CUSTOM_PRESET;
                    break;
                case 7:
                    scId = SettingCategoryID.SPEAKER;
                    break;
                case 8:
                    scId = SettingCategoryID.ILLUMINATION;
                    break;
                case 9:
                    scId = SettingCategoryID.POWER_STATUS;
                    break;
                case 10:
                    scId = SettingCategoryID.CLOCK_TIMER;
                    break;
                case 11:
                    scId = SettingCategoryID.OTHER;
                    break;
                case 12:
                    scId = SettingCategoryID.NETWORK;
                    break;
            }
        }
        return scId;
    }

    /**
     * Folds connection codes 0, 1, 2 and 5 into NETWORK and 3 and 4 into BLUETOOTH; 6 is OTHER,
     * while 255 and any unlisted code give UNKNOWN.
     */
    private InterfaceID toInterfaceId(int connectionKind) {
        InterfaceID iId = InterfaceID.UNKNOWN;

        switch (connectionKind) {
            case 0:
            case 1:
            case 2:
            case 5:
                iId = InterfaceID.NETWORK;
                break;
            case 3:
            case 4:
                iId = InterfaceID.BLUETOOTH;
                break;
            case 6:
                iId = InterfaceID.OTHER;
                break;
            case 255:
                iId = InterfaceID.UNKNOWN;
                break;
        }

        return iId;
    }

    public void logStart() {
        activityLogClient.addStartLog();
    }

    /**
     * Does nothing for a null info. Otherwise the device's function kind and the caller's
     * connection kind are mapped separately, e.g. function kind 4 with connection kind 3 logs
     * SOURCE_USB over BLUETOOTH.
     */
    public void logSelectDeviceFunction(DeviceInfo info, int connectionKind) {

        if (info != null) {
            DeviceFunctionID dfId = toDeviceFunctionId(info.getFunctionKind());
            InterfaceID iId = toInterfaceId(connectionKind);
            activityLogClient.addSelectDeviceFunctionLog(dfId, iId);
        }
    }

    /**
     * Derives the category first, then lets the item's type pick which of two client calls records
     * the change.
     */
    public void logChangeDeviceSetting(MusicItem item, String oldSetting, String newSetting) {
        SettingCategoryID scId = toSettingCategoryId(item);

        // setting types 2, 1 and 18 are logged as on/off changes
        if (item.getType() == 2 ||
            item.getType() == 1 ||
            item.getType() == 18) {
           // The on/off log receives only the old setting together with a false flag; newSetting
           // is not passed here.
           activityLogClient.addChangeDeviceSettingOnOffLog(scId, oldSetting, false);
        } else {
           // All other types log both the old and new setting strings as an options change.
           activityLogClient.addChangeDeviceSettingOptionsLog(scId, oldSetting, newSetting);
        }
    }

    /**
     * Passes both strings through unchanged, with no mapping or null check.
     */
    public void logConnectDevice(String transportType, String connectionMethod) {
        activityLogClient.addConnectDeviceLog(transportType, connectionMethod);
    }

    /**
     * Like logSelectDeviceFunction, skips a null info; the track strings are passed as given and
     * only the function kind is mapped.
     */
    public void logPlayMusic(String albumTitle, String songTitle, String artistName, DeviceInfo info) {
        if (info != null) {
            DeviceFunctionID dfId = toDeviceFunctionId(info.getFunctionKind());
            activityLogClient.addPlayMusicLog(albumTitle, songTitle, artistName, dfId);
        }
    }

    /**
     * Takes a raw List whose elements must all be AppEntry, since the loop casts them; an empty
     * list still sends an empty ApplicationInfo list to the client.
     */
    public void logApplicationList(List appList) {
        List<ApplicationInfo> idlist = new ArrayList<ApplicationInfo>();

        for (AppEntry app : (List<AppEntry>)appList) {
            // The same name serves both as the stored package name and as the input matched
            // against the app-name resources.
            String packageName = app.getName();
            ApplicationID aid = toApplicationId(app.getName());
            ApplicationInfo info = new ApplicationInfo(aid, packageName);
            idlist.add(info);
        }
        activityLogClient.addApplicationListLog(idlist);
    }

    public void logStop() {
        activityLogClient.addStopLog();
    }

    /**
     * Maps the app name to an ApplicationID but stores versionName as the second ApplicationInfo
     * field, where logApplicationList stores a package name.
     */
    public void logLaunchAnotherApp(String versionName, String appName) {
        ApplicationID aid = toApplicationId(appName);
        ApplicationInfo info = new ApplicationInfo(aid, versionName);
        activityLogClient.addLaunchAnotherAppLog(info);
    }

    public void logSendNetworkSettings() {
        activityLogClient.addSendNetworkSettingsLog();
    }

    /**
     * Reuses the options-change log with the NETWORK category and null old and new values, so no
     * setting content is recorded.
     */
    public void logChangeNetworkSettings() {
        activityLogClient.addChangeDeviceSettingOptionsLog(SettingCategoryID.NETWORK, null, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        activityLogClient = ActivityLogClient.getLogClient();
        // The device id is created from the application context and passed together with the
        // platform id to init; this is the only place the client is fetched and initialised.
        String deviceId = ClientIdCreator.createDeviceId(getApplicationContext());
        activityLogClient.init(getApplicationContext(), deviceId, toPlatformId(getApplicationContext()));

    }
}
