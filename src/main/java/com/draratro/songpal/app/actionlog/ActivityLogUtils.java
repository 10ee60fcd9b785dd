/*
 * Converts app-side values into the activity-log types of the logging library: application
 * categories and app packages, devices and capabilities, dashboard panels, function sources and
 * player models, features, protocols, screens, settings, media servers and multi-room groups.
 * Every converter is static, and most are switch mappings where a value without a case is logged
 * as a warning and mapped to an UNKNOWN or OTHER entry. Most take their argument through
 * ArgsCheck.notNull first; functionSourceToFunctionId and toProtocolId instead map null to
 * UNKNOWN. toDeviceFunctionId and playerModelToFunctionId resolve some cases themselves and fall
 * back to functionSourceToFunctionId, which delegates to sourceTypeToFunctionId. Device builders
 * compose Bluetooth and UPnP renderer sub-objects from the same Capability or foundation Device,
 * and package names and setting categories are matched against the app context's string resources.
 */
package com.draratro.songpal.app.actionlog;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.draratro.scalar.log.activitylog.ApplicationCategoryId;
import com.draratro.scalar.log.activitylog.ApplicationID;
import com.draratro.scalar.log.activitylog.BluetoothDevice;
import com.draratro.scalar.log.activitylog.Device;
import com.draratro.scalar.log.activitylog.DeviceFunctionID;
import com.draratro.scalar.log.activitylog.FeatureID;
import com.draratro.scalar.log.activitylog.PlatformID;
import com.draratro.scalar.log.activitylog.ProtocolID;
import com.draratro.scalar.log.activitylog.ScreenID;
import com.draratro.scalar.log.activitylog.Setting;
import com.draratro.scalar.log.activitylog.SettingCategoryID;
import com.draratro.scalar.log.activitylog.UPnPDevice;
import com.draratro.scalar.log.activitylog.UPnPMediaRenderer;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.foundation.Capability;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ActivityLogUtils {

    private static final String TAG = ActivityLogUtils.class.getSimpleName();

    /**
     * Only static members are used, so instances are not meant to be created.
     */
    private ActivityLogUtils() {
    }

    /**
     * Maps each category to the same-named ApplicationCategoryId; the default branch catches any
     * AlApplicationCategory constant without a case here and still yields UNKNOWN, so a new
     * category logs a warning rather than failing.
     */
    static ApplicationCategoryId toApplicationCategoryId(
            AlApplicationCategory appCategory) {

        ArgsCheck.notNull(appCategory);

        final ApplicationCategoryId result;
        switch (appCategory) {
            case Navigation:
                result = ApplicationCategoryId.NAVIGATION;
                break;
            case Music:
                result = ApplicationCategoryId.MUSIC;
                break;
            case Contact:
                result = ApplicationCategoryId.CONTACT;
                break;
            case Video:
                result = ApplicationCategoryId.VIDEO;
                break;
            case Unknown:
                result = ApplicationCategoryId.UNKNOWN;
                break;
            default:
                SpLog.warn(TAG, "convertFromApplicationCategoryId: applicationCategory " +
                        "could not be converted.");
                result = ApplicationCategoryId.UNKNOWN;
        }

        return result;
    }

    /**
     * Compares the package name with three bundled-app package names read from string resources,
     * in order, and the first match wins. A package name matching none of them but not empty per
     * TextUtils.isEmpty gives OTHER, and an empty one gives UNKNOWN. Example: the name equal to
     * the Spotify resource gives SPOTIFY, while "com.example.player" gives OTHER.
     */
    static ApplicationID toApplicationId(AddAppsLoader.AppInfo appInfo) {
        ArgsCheck.notNull(appInfo);

        final String packageName = appInfo.packageName;

        final Resources resources = SongPal.getAppContext().getResources();
        final ApplicationID applicationID;

        if (TextUtils.equals(packageName, resources.getString(R.string.app_bundled_walkman_music_app_package_name))) {
            SpLog.debug(TAG, "ApplicationID: WALKMAN");
            applicationID = ApplicationID.WALKMAN;
        } else if (TextUtils.equals(packageName, resources.getString(R.string.app_bundled_spotify_app_package_name))) {
            SpLog.debug(TAG, "ApplicationID: SPOTIFY");
            applicationID = ApplicationID.SPOTIFY;
        } else if (TextUtils.equals(packageName, resources.getString(R.string.app_bundled_dj_plugin_app_package_name))) {
            SpLog.debug(TAG, "ApplicationID: DJ_PLUGIN");
            applicationID = ApplicationID.DJ_PLUGIN;
        } else if (!TextUtils.isEmpty(packageName)) {
            SpLog.debug(TAG, "ApplicationID: OTHER = " + packageName);
            applicationID = ApplicationID.OTHER;
        } else {
            applicationID = ApplicationID.UNKNOWN;
        }

        return applicationID;
    }

    /**
     * Runs the same comparison chain as toApplicationId on a raw package name, with one debug log
     * up front instead of one per branch. Changing the bundled-app list in one method but not the
     * other would make the two entry points classify the same package differently.
     */
    static ApplicationID toApplicationIdFromPackage(String packageName) {
        ArgsCheck.notNull(packageName);

        SpLog.debug(TAG, "ApplicationID from(packageName): packageName = " + packageName.toString());

        final Resources resources = SongPal.getAppContext().getResources();
        final ApplicationID applicationId;

        if (TextUtils.equals(packageName, resources.getString(R.string.app_bundled_walkman_music_app_package_name))) {
            applicationId = ApplicationID.WALKMAN;
        } else if (TextUtils.equals(packageName, resources.getString(R.string.app_bundled_spotify_app_package_name))) {
            applicationId = ApplicationID.SPOTIFY;
        } else if (TextUtils.equals(packageName, resources.getString(R.string.app_bundled_dj_plugin_app_package_name))) {
            applicationId = ApplicationID.DJ_PLUGIN;
        } else if (!TextUtils.isEmpty(packageName)) {
            applicationId = ApplicationID.OTHER;
        } else {
            applicationId = ApplicationID.UNKNOWN;
        }

        return applicationId;
    }

    /**
     * Passes the Bluetooth sub-object, model name, device name and UPnP renderer sub-object to the
     * builder, all derived from the same capability through Utils.
     */
    static Device toDevice(Capability capability) {
        ArgsCheck.notNull(capability);

        return new Device.Builder()
                .a(toBluetoothDevice(capability))
                .b(Utils.getModelName(capability))
                .a(Utils.getDeviceName(capability))
                .a(toUPnPMediaRenderer(capability))
                .a();
    }
    /**
     * Same composition as the Capability overload, but from a foundation Device; the type is fully
     * qualified because the imported Device is the log type being built.
     */
    static Device toDevice(com.draratro.songpal.foundation.Device device) {
        ArgsCheck.notNull(device);

        return new Device.Builder()
                .a(toBluetoothDevice(device))
                .b(Utils.getModelName(device))
                .a(Utils.getDeviceName(device))
                .a(toUPnPMediaRenderer(device))
                .a();
    }

    /**
     * Panel types that stand for a fixed function are mapped directly, for example MAIL_READ to
     * SOURCE_READ and LOCAL_CONTENTS_PUSH to MOBILE_CONTENT. Every other panel type falls through
     * to its FunctionSource, so a panel whose source has type FM yields SOURCE_FM, and one with a
     * null source yields UNKNOWN.
     */
    static DeviceFunctionID toDeviceFunctionId(DashboardPanel dashboardPanel) {
        ArgsCheck.notNull(dashboardPanel);

        final DeviceFunctionID deviceFunctionId;
        switch (dashboardPanel.getPanelType()) {
            case HOME_NETWORK:
                deviceFunctionId = DeviceFunctionID.HOME_NETWORK;
                break;
            case LOCAL_CONTENTS_PUSH:
                deviceFunctionId = DeviceFunctionID.MOBILE_CONTENT;
                break;
            case APP_SHORTCUT:
                deviceFunctionId = DeviceFunctionID.MOBILE_APP;
                break;
            case SOURCE:
                deviceFunctionId = DeviceFunctionID.INPUT_SOURCE;
                break;
            case WALKMAN:
                deviceFunctionId = DeviceFunctionID.SOURCE_WALKMAN;
                break;
            case MAIL_READ:
                deviceFunctionId = DeviceFunctionID.SOURCE_READ;
                break;
            case MAIL_REPLY:
                deviceFunctionId = DeviceFunctionID.SOURCE_REPLY;
                break;
            case INVALID_TYPE:
                deviceFunctionId = DeviceFunctionID.UNKNOWN;
                break;
            default:
                FunctionSource functionSource = dashboardPanel.getFunctionSource();
                deviceFunctionId = functionSourceToFunctionId(functionSource);
        }
        return deviceFunctionId;
    }


    /**
     * Most types map to a similarly named ID, but several are renamed: SXM to SOURCE_SIRIUS_XM,
     * USB_DAC to INPUT_USB_AUDIO, IPHONE to SOURCE_IPOD, DISC to INPUT_DVD and MUSIC_SERVICE to
     * the generic MUSIC_SERVICE_OTHER. A type without a case logs a warning and gives UNKNOWN.
     */
    static DeviceFunctionID sourceTypeToFunctionId(FunctionSource.Type source) {
        ArgsCheck.notNull(source);

        final DeviceFunctionID result;
        switch (source) {
            case TUNER:
                result = DeviceFunctionID.SOURCE_TUNER;
                break;
            case FM:
                result = DeviceFunctionID.SOURCE_FM;
                break;
            case AM:
                result = DeviceFunctionID.SOURCE_AM;
                break;
            case DAB:
                result = DeviceFunctionID.SOURCE_DAB;
                break;
            case SXM:
                result = DeviceFunctionID.SOURCE_SIRIUS_XM;
                break;
            case USB:
                result = DeviceFunctionID.SOURCE_USB;
                break;
            case USB_DAC:
                result = DeviceFunctionID.INPUT_USB_AUDIO;
                break;
            case MUSIC_SERVICE:
                result = DeviceFunctionID.MUSIC_SERVICE_OTHER;
                break;
            case IPHONE:
                result = DeviceFunctionID.SOURCE_IPOD;
                break;
            case ANALOG:
                result = DeviceFunctionID.INPUT_ANALOG;
                break;
            case COAXIAL:
                result = DeviceFunctionID.INPUT_COAXIAL;
                break;
            case CD:
                result = DeviceFunctionID.INPUT_CD;
                break;
            case HDMI:
                result = DeviceFunctionID.INPUT_HDMI;
                break;
            case OPTICAL:
                result = DeviceFunctionID.INPUT_OPTICAL;
                break;
            case AUDIO_IN:
                result = DeviceFunctionID.INPUT_AUDIO_IN;
                break;
            case BT_AUDIO:
                result = DeviceFunctionID.INPUT_BT_AUDIO;
                break;
            case BT_PHONE:
                result = DeviceFunctionID.SOURCE_BT_PHONE;
                break;
            case HOME_NETWORK:
                result = DeviceFunctionID.HOME_NETWORK;
                break;
            case RADIKO:
                result = DeviceFunctionID.MUSIC_SERVICE_RADIKO;
                break;
            case SAT_CATV:
                result = DeviceFunctionID.INPUT_SAT_CATV;
                break;
            case DISC:
                result = DeviceFunctionID.INPUT_DVD;
                break;
            case TV:
                result = DeviceFunctionID.INPUT_TV;
                break;
            case VIDEO:
                result = DeviceFunctionID.INPUT_VIDEO;
                break;
            case GAME:
                result = DeviceFunctionID.INPUT_GAME;
                break;
            case AIR_PLAY:
                result = DeviceFunctionID.INPUT_AIR_PLAY;
                break;
            case SOURCE:
                result = DeviceFunctionID.INPUT_SOURCE;
                break;
            case SOURCE_OFF:
                result = DeviceFunctionID.INPUT_SOURCE_OFF;
                break;
            case OTHER:
                result = DeviceFunctionID.OTHER;
                break;
            default:
                SpLog.warn(TAG, "convertFromFunctionId: source could not be converted.");
                result = DeviceFunctionID.UNKNOWN;
        }

        return result;
    }

    /**
     * Unlike sourceTypeToFunctionId, accepts null and turns it into UNKNOWN with a warning, which
     * is why toDeviceFunctionId uses it as its fallback for panels that may carry no source.
     */
    static DeviceFunctionID functionSourceToFunctionId(FunctionSource source) {
        final DeviceFunctionID deviceFunctionId;

        if (source == null) {
            SpLog.warn(TAG, "convertFromFunctionId: null source could not be converted.");
            deviceFunctionId = DeviceFunctionID.UNKNOWN;
        } else {
            deviceFunctionId = sourceTypeToFunctionId(source.getType());
        }
        return deviceFunctionId;
    }

    /**
     * Splits HOME_NETWORK by the DLNA player's home-network type: MOBILE_CONTENTS is logged as
     * MOBILE_CONTENT, matching what toDeviceFunctionId reports for a LOCAL_CONTENTS_PUSH panel,
     * and any other DLNA type as HOME_NETWORK. All remaining source types go through
     * functionSourceToFunctionId.
     */
    static DeviceFunctionID playerModelToFunctionId(PlayerModel playerModel) {
        ArgsCheck.notNull(playerModel);

        FunctionSource source = playerModel.getFunctionSource();

        final DeviceFunctionID functionId;
        switch (source.getType()) {

            case HOME_NETWORK:
                DlnaPlayerModel dlnaPlayerModel = playerModel.getDlnaPlayerModel();
                if (dlnaPlayerModel.getHomeNetworkType() == DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS) {
                    functionId = DeviceFunctionID.MOBILE_CONTENT;
                } else {
                    functionId = DeviceFunctionID.HOME_NETWORK;
                }
                break;
            default:
                functionId = functionSourceToFunctionId(source);
        }
        return functionId;
    }

    /**
     * A feature without a case maps to OTHER rather than UNKNOWN.
     */
    static FeatureID toFeatureId(AlFeature feature) {
        ArgsCheck.notNull(feature);

        final FeatureID result;
        switch (feature) {
            case FUNC_SOURCES:
                result = FeatureID.FUNCTION_SOURCES;
                break;
            case SETTINGS:
                result = FeatureID.SETTINGS;
                break;
            case VOLUME:
                result = FeatureID.AUDIO_VOLUME;
                break;
            default:
                SpLog.warn(TAG, "convertFromFeatureID: feature could not be converted.");
                result = FeatureID.OTHER;
        }

        return result;
    }

    /**
     * Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class from the other
     * layout bits. A LARGE or XLARGE size class gives ANDROID_TABLET, while SMALL, NORMAL or
     * UNDEFINED give ANDROID_PHONE. This is decided from the screen configuration alone and is
     * separate from HardType.currentType, which asks the app's isPhone.
     */
    static PlatformID platformId() {
        final Configuration config = SongPal.getAppContext().getResources().getConfiguration();
        int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        final PlatformID platformId;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            platformId = PlatformID.ANDROID_TABLET;
        } else {
            platformId = PlatformID.ANDROID_PHONE;
        }
        return platformId;
    }

    /**
     * Null maps to UNKNOWN without a log. SCALAR is the only protocol whose ID has a different
     * name (SCALAR_WEB_API); the others map to the same name.
     */
    static ProtocolID toProtocolId(Protocol protocol) {
        final ProtocolID result;
        if (protocol == null) {
            result = ProtocolID.UNKNOWN;
        } else {
            switch (protocol) {
                case UPNP:
                    result = ProtocolID.UPNP;
                    break;
                case TANDEM_BT:
                    result = ProtocolID.TANDEM_BT;
                    break;
                case TANDEM_IP:
                    result = ProtocolID.TANDEM_IP;
                    break;
                case D_SAPPLI:
                    result = ProtocolID.D_SAPPLI;
                    break;
                case CIS_IP:
                    result = ProtocolID.CIS_IP;
                    break;
                case SCALAR:
                    result = ProtocolID.SCALAR_WEB_API;
                    break;
                case UNKNOWN:
                    result = ProtocolID.UNKNOWN;
                    break;
                default:
                    SpLog.warn(TAG, "convertFromProtocolID: protocol could not be converted.");
                    result = ProtocolID.UNKNOWN;
            }
        }
        return result;
    }

    /**
     * Asks the screen for its logging screen and lets that object produce the ScreenID.
     */
    static ScreenID toScreenId(LoggableScreen screen) {
        ArgsCheck.notNull(screen);

        return screen.getLoggingScreen().toScreenId();
    }

    /**
     * Combines the category derived from the presenter with the text of the item's title and value
     * presenters, so the logged setting carries displayed text, not identifiers.
     */
    static Setting toSetting(TreeItem settingItem, Presenter settingCategoryPresenter) {

        ArgsCheck.notNull(settingItem, settingCategoryPresenter);

        return new Setting.Builder()
                .a(toSettingCategoryId(settingCategoryPresenter))
                .a(settingItem.getTitle().getText())
                .b(settingItem.getValue().getText()).a();
    }

    /**
     * Only a ResourcePresenter exposes a resource id, which is matched against the settings-menu
     * title strings. Example: a presenter holding setting_menu_sound_title gives SOUND. An
     * unmatched id logs a warning and gives OTHER, while any other presenter kind logs at info
     * level and gives UNKNOWN.
     */
    private static SettingCategoryID toSettingCategoryId(Presenter settingCategory) {
        ArgsCheck.notNull(settingCategory);

        final SettingCategoryID result;
        if (settingCategory instanceof ResourcePresenter) {
            int resId = ((ResourcePresenter)settingCategory).getResourceId();
            switch (resId) {
                case R.string.setting_menu_clock_timer_title:
                    result = SettingCategoryID.CLOCK_TIMER;
                    break;
                case R.string.str_led_setting_title:
                    result = SettingCategoryID.ILLUMINATION;
                    break;
                case R.string.setting_menu_other_title:
                    result = SettingCategoryID.OTHER;
                    break;
                case R.string.str_power_status_title:
                    result = SettingCategoryID.POWER_STATUS;
                    break;
                case R.string.setting_menu_sound_title:
                    result = SettingCategoryID.SOUND;
                    break;
                case R.string.str_speaker_setting_title:
                    result = SettingCategoryID.SPEAKER;
                    break;
                case R.string.setting_menu_system_title:
                    result = SettingCategoryID.SYSTEM;
                    break;
                case R.string.setting_menu_about_title:
                    result = SettingCategoryID.ABOUT;
                    break;
                default:
                    SpLog.warn(TAG,"convert2SettingCategoryID: category could not be converted.");
                    result= SettingCategoryID.OTHER;
            }
        } else {
            SpLog.info(TAG, "convert2SettingCategoryID: Does not match to ResourcePresenter.");
            result = SettingCategoryID.UNKNOWN;
        }

        return result;
    }

    /**
     * Callers get null instead of a device when either the UUID or the description content is
     * null; otherwise the builder receives the description's friendly name and model name plus the
     * UUID.
     */
    static UPnPDevice toUPnPDevice(Dms dms) {
        ArgsCheck.notNull(dms);

        final UPnPDevice result;
        if (!SafeArgsCheck.allNotNull(dms.getUuid(), dms.getDescriptionContent())) {
            SpLog.warn(TAG, "createUpnpDevice: dms.getUuid() = " + dms.getUuid()
                    + ", dms.getDescriptionContent() = " + dms.getDescriptionContent());
            result = null;
        } else {
            result = new UPnPDevice.Builder()
                    .a(dms.getDescriptionContent().friendlyName)
                    .b(dms.getDescriptionContent().modelName)
                    .c(dms.getUuid())
                    .a();
        }

        return result;
    }

    /**
     * Only entries of slavesId are converted, each looked up in the foundation's device registry
     * and passed to toDevice. An empty id list returns Collections.emptyList(), which rejects
     * additions. Null ids are skipped, so the result can be shorter than the list: ids {A, null,
     * B} give two devices.
     */
    static List<Device> createDevices(MrGroup mrGroupOld, Foundation foundation) {
        ArgsCheck.notNull(mrGroupOld, foundation);

        final List<Device> devices;

        if (mrGroupOld.slavesId.size() <= 0) {
            SpLog.warn(TAG, "createDevices: group.slavesId.size() <= 0");
            devices = Collections.emptyList();
        } else {
            devices = new ArrayList<>(mrGroupOld.slavesId.size());

            for (DeviceId deviceId : mrGroupOld.slavesId) {
                if (deviceId == null) {
                    SpLog.warn(TAG, "createDevices: id == null");
                    continue;
                }

                devices.add(toDevice(foundation.getDeviceRegistry().getDevice(deviceId)));
            }
        }

        return devices;
    }

    /**
     * Fills the renderer from the capability's device name, model name and manufacturer, all read
     * through Utils.
     */
    static UPnPMediaRenderer toUPnPMediaRenderer(Capability capability) {
        ArgsCheck.notNull(capability);

        return new UPnPMediaRenderer.Builder()
                .d(Utils.getDeviceName(capability))
                .e(Utils.getModelName(capability))
                .f(Utils.getManufacturer(capability))
                .b();
    }
    /**
     * Same renderer fields as the Capability overload, read from a foundation Device.
     */
    static UPnPMediaRenderer toUPnPMediaRenderer(com.draratro.songpal.foundation.Device device) {
        ArgsCheck.notNull(device);

        return new UPnPMediaRenderer.Builder()
                .d(Utils.getDeviceName(device))
                .e(Utils.getModelName(device))
                .f(Utils.getManufacturer(device))
                .b();
    }

    /**
     * Used only by the toDevice overloads; carries the Bluetooth name and address read through
     * Utils.
     */
    private static BluetoothDevice toBluetoothDevice(Capability capability) {
        ArgsCheck.notNull(capability);

        return new BluetoothDevice.Builder()
                .a(Utils.getBluetoothName(capability))
                .b(Utils.getBluetoothAddress(capability))
                .a();
    }
    /**
     * Foundation Device counterpart of the Capability overload, taking the same Bluetooth name and
     * address.
     */
    private static BluetoothDevice toBluetoothDevice(com.draratro.songpal.foundation.Device device) {
        ArgsCheck.notNull(device);

        return new BluetoothDevice.Builder()
                .a(Utils.getBluetoothName(device))
                .b(Utils.getBluetoothAddress(device))
                .a();
    }
}
