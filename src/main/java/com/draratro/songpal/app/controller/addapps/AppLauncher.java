/*
 * Decides what should happen when the user picks an app for a device, and launches it. The
 * constructor picks an AddAppsSetupper from the device kind, and that helper's handlesPackage
 * splits apps into two paths. On the network path, A2DP is disconnected from the device's classic
 * Bluetooth address before launching. On the Bluetooth path, a BTAudioConnector connection is
 * started before launching. getAction walks a fixed order of checks and reports one AddAppAction
 * through a callback, sometimes from a worker thread.
 */
package com.draratro.songpal.app.controller.addapps;

import android.bluetooth.BluetoothAdapter;

import com.draratro.songpal.app.missions.connection.btaudio.BTAudioConnector;
import com.draratro.songpal.app.missions.connection.btaudio.a2dp.A2dpConnectionUtil;
import com.draratro.songpal.app.missions.scalar.v2.ScalarDeviceUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.storage.AddAppsLaunchPreference;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.functions.functionlist.description.DescriptionType;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

public class AppLauncher {
    private static final String TAG = AppLauncher.class.getSimpleName();
    private final DeviceModel deviceModel;
    private final AddAppsSetupper setupper;
    private final BTAudioConnector btAudioConnector;

    public enum AddAppAction {
        LAUNCH_APP,
        DISCONNECT_A2DP,
        TURN_ON_BT,
        SHOW_ADD_APPS_INSTRUCTION,
        SHOW_ADD_APPS_INSTRUCTION_WITH_DISCONNECT_A2DP,
        SHOW_ADD_APPS_INSTRUCTION_NOT_INSTALLED,
        SHOW_CAST_CAUTION,
    }

    public interface GetActionCallback {
        void onActionResolved(AddAppAction action);
    }

    /**
     * The scalar check comes first, so a device exposing both scalar and tandem gets the scalar
     * setupper. With no model or neither protocol the setupper is null: the ready checks then
     * answer false, and launchApp launches directly.
     */
    public AppLauncher(DeviceModel model, Zone zone) {
        deviceModel = model;
        btAudioConnector = new BTAudioConnector(model, zone);

        if(model == null) {
            setupper = null;
        } else if(model.getDevice().getScalar() != null) {
            setupper = new ScalarAddAppsSetupper(model);
        } else if(model.getDevice().getTandem() != null) {
            setupper = new TandemAddAppsSetupper();
        } else {
            setupper = null;
        }
    }

    private String getClassicBtAddress() {
        if(deviceModel == null) {
            return null;
        }
        BdAddress bdAddress = deviceModel.getDevice().getCapability().getFirstBdAddress();
        if(bdAddress == null) {
            SpLog.debug(TAG, "BdAddress(Classic): null");
            return null;
        }
        SpLog.debug(TAG, "Connecting to BdAddress(Classic): " + bdAddress);
        // Formats the address with colon separators. A null result means no model or no classic
        // address, which callers treat as nothing to disconnect.
        return bdAddress.format(':');
    }

    private String getLeBtAddress() {
        if(deviceModel == null) {
            return null;
        }
        BdAddress bdAddress = deviceModel.getDevice().getCapability().getFirstSecondaryBdAddress();
        if(bdAddress == null) {
            SpLog.debug(TAG, "BdAddress(LE): null");
            return null;
        }
        SpLog.debug(TAG, "Connecting to BdAddress(LE): " + bdAddress);
        return bdAddress.format(':');
    }


    /**
     * Only SPOTIFY and GOOGLE_CAST have a launch preference; any other type counts as disabled.
     */
    private boolean isAddAppsEnabled(DescriptionType type) {
        switch(type) {
            case SPOTIFY:
                return AddAppsLaunchPreference.isSpotifyLaunchEnabled();
            case GOOGLE_CAST:
                return AddAppsLaunchPreference.isGoogleCastLaunchEnabled();
            default:
                return false;
        }
    }

    /**
     * Called on a worker thread from getAction, since shouldDisconnectBT queries the A2DP
     * connection state. The callback is therefore invoked on that worker thread.
     */
    private void resolveAction(String packageName, GetActionCallback callback) {
        if (shouldDisconnectBT(packageName)) {
            callback.onActionResolved(AddAppAction.DISCONNECT_A2DP);
        } else {
            callback.onActionResolved(AddAppAction.LAUNCH_APP);
        }
    }

    /**
     * Disconnects A2DP when a classic address exists, and only then launches. Both steps run on
     * the same worker thread, so the launch waits for the disconnect call to return.
     */
    private void connectAndLaunch(String packageName, String className) {
        String address = getClassicBtAddress();
        if (address != null) {
            A2dpConnectionUtil.disconnectA2dp(address);
        }
        AppLauncherUtil.launchExternalApp(packageName, className);
    }

    private void listenAppViaBT(String packageName, String className, String activityName, final int id) {
        SpLog.debug(TAG, "listenAppViaBT pn: " + packageName + ", cn: " + className + ", app: " + activityName);
        // Without a model or a BLE tandem link, the connector is called with retry starting from
        // 0; otherwise it connects asynchronously. The launch is queued on a worker thread right
        // after the connect call returns.
        if(deviceModel == null || deviceModel.getDevice().getTandem(Transport.BLE) == null) {
            btAudioConnector.connectWithRetry(0, activityName, id);
        } else {
            btAudioConnector.connectAsync(activityName, id);
        }
        ThreadProvider.execute(() -> AppLauncherUtil.launchExternalApp(packageName, className));
    }

    private void listenAppViaNW(String packageName, String className) {
        SpLog.debug(TAG, "listenAppViaNW pn: " + packageName + ", cn: " + className);
        ThreadProvider.execute(() -> connectAndLaunch(packageName, className));
    }

    private boolean shouldDisconnectBT(String packageName) {
        SpLog.debug(TAG, "shouldDisconnectBT");
        if(setupper != null && setupper.handlesPackage(packageName)) {
            String address = getClassicBtAddress();
            if (address != null && A2dpConnectionUtil.isA2dpConnected(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the setupper does not handle the app, a Bluetooth adapter exists, the
     * device has a classic or LE address, and the adapter is off.
     */
    private boolean shouldTurnOnBt(String packageName) {
        if(setupper != null && setupper.handlesPackage(packageName)) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null) {
            return false;
        }
        String classicBtAddress = getClassicBtAddress();
        String leBtAddress = getLeBtAddress();
        if(classicBtAddress == null && leBtAddress == null) {
            return false;
        }
        return !adapter.isEnabled();
    }

    /**
     * A click (onClick true) or a missing setupper skips connection handling and launches
     * directly. Otherwise, handled packages take the network path and the rest take the Bluetooth
     * path. className is read from getActivityName and activityName from getClassName.
     */
    public void launchApp(final MobileAppInfo info, final int id, final boolean onClick) {
        final String packageName = info.getPackageName();
        final String className = info.getActivityName();
        final String activityName = info.getClassName();

        if(setupper != null && !onClick) {
            if(setupper.handlesPackage(packageName)) {
                listenAppViaNW(packageName, className);
            } else {
                listenAppViaBT(packageName, className, activityName, id);
            }
        } else {
            AppLauncherUtil.launchExternalApp(packageName, className);
        }
    }

    public void getAction(String packageName, boolean isInSonyMR, boolean isCastIcon, GetActionCallback callback){
        SpLog.debug(TAG, "getAction: " + packageName + ", isInSonyMR: "+ isInSonyMR + ", isCastIcon: "+ isCastIcon);
        if(isCastIcon) {
            // If google cast icon is clicked, show cast instruction
            callback.onActionResolved(AddAppAction.SHOW_ADD_APPS_INSTRUCTION);
            return;
        }

        // Order matters: for a first-list app, the cast caution wins over the add-apps
        // instruction, and both come before the generic launch and Bluetooth checks below.
        if(AddAppsUtil.isInFirstAppList(packageName)) {
            if(isInSonyMR && deviceModel != null && ScalarDeviceUtil.supportsGetWuTangInfo(deviceModel.getDevice())){
                // Device already in Sony MR: show the cast caution
                callback.onActionResolved(AddAppAction.SHOW_CAST_CAUTION);
                return;
            }

            if(isAddAppsRequired(packageName)){
                callback.onActionResolved(AddAppAction.SHOW_ADD_APPS_INSTRUCTION);
                return;
            }
        }

        // A third-party app gets the not-installed instruction whenever isSpotifyInstalled is
        // false, even if add-apps would not be required.
        if(AddAppsUtil.isThirdPartyApp(packageName)) {
            if(!PackageUtil.isSpotifyInstalled()){
                callback.onActionResolved(AddAppAction.SHOW_ADD_APPS_INSTRUCTION_NOT_INSTALLED);
                return;
            } else if(isAddAppsRequired(packageName)){
                callback.onActionResolved(AddAppAction.SHOW_ADD_APPS_INSTRUCTION);
                return;
            }
        }

        // When the second flag is true, the app launches without Bluetooth checks. Otherwise
        // TURN_ON_BT is reported on this thread, or else the disconnect-or-launch decision runs on
        // a worker thread.
        if (isInSonyMR) {
            callback.onActionResolved(AddAppAction.LAUNCH_APP);
        } else {
            // BT connection requires checking
            if (shouldTurnOnBt(packageName)) {
                callback.onActionResolved(AddAppAction.TURN_ON_BT);

            } else {
                ThreadProvider.execute(()->resolveAction(packageName, callback));
            }
        }
    }

    public boolean isCastReady() {
        if(setupper == null) {
            return false;
        }
        return setupper.isCastReady();
    }

    public boolean isSpotifyReady() {
        if(setupper == null) {
            return false;
        }
        return setupper.isSpotifyReady();
    }

    /**
     * Each branch checks the user preference before readiness. For example, a first-list app with
     * the GOOGLE_CAST preference off returns false without asking the setupper.
     */
    public boolean isAddAppsRequired(String packageName) {
        if(AddAppsUtil.isInFirstAppList(packageName)) {
            return isAddAppsEnabled(DescriptionType.GOOGLE_CAST) && isCastReady();
        } else if(AddAppsUtil.isThirdPartyApp(packageName)) {
            return isAddAppsEnabled(DescriptionType.SPOTIFY) && isSpotifyReady();
        } else {
            return false;
        }
    }
}
