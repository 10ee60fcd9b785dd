/*
 * Runs the first-time setup steps against the device held by a DeviceModel, mostly through that
 * device's Scalar system client wrapped in a SettingItemApiTranslator. doInitialSettings fetches
 * an initial-setting tree, flattens it to its leaf items, reads their current values into the
 * items, then writes "on" to boolean items that read "off" and the phone's default time zone to
 * "system-timezone". Other methods handle one step each (device name, cast activation, firmware
 * update check) and report through small callback interfaces, while the Tandem channel carries the
 * disconnect request and the WLAN settings.
 */
package com.draratro.songpal.app.controller.oobe;

import android.content.Context;

import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_0.GetSWUpdateInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfoRequest;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.missions.scalar.v2.OrganizeSettingsTree;
import com.draratro.songpal.app.missions.tandem.SendWlanSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.SettingItemApiTranslator;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.util.TimeZoneUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.message.tandem.command.DisconnectReq;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OobeController {
    private static final String TAG = "OobeController";
    /**
     * Taken from SongPal.getContext() once at construction; only sendWlanSetting uses it.
     */
    Context context;
    /**
     * May be null; each public method checks it before use and reports failure instead of
     * throwing.
     */
    DeviceModel deviceModel;

    public OobeController(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        context = SongPal.getContext();
    }

    /**
     * Returns at once; callback.onFinished is called once from the finally block on the background
     * thread, whether the steps completed, failed, timed out or found no tree.
     */
    public void doInitialSettings (DoInitialSettingsCallback callback) {

        // On a background thread: read the current values of all leaf setting items, then apply the initial values.
        // Failed API calls are logged and skipped.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // A missing Scalar is raised as IllegalStateException so the shared catch
                    // below logs it and the finally block still notifies the caller.
                    Scalar scalar = deviceModel == null ? null : deviceModel.getDevice().getScalar();
                    if (scalar == null) {
                        SpLog.debug(TAG, "doInitialSettings err1");
                        throw new IllegalStateException();
                    }
                    OrganizeSettingsTree organizeSettingsTree = new OrganizeSettingsTree(scalar.getSystemClient());
                    Future<SettingItem> future = organizeSettingsTree.fetchSettingItem(OrganizeSettingsTree.Usage.INITIAL_SETTING, 30, TimeUnit.SECONDS);
                    // The fetch is given 30 seconds and this wait is bounded by 30 more; expiry
                    // surfaces as TimeoutException and ends the run through the catch.
                    SettingItem top = future.get(30, TimeUnit.SECONDS);
                    if (top != null) {
                        for (SettingItem item : top.getChildren()) {
                            SpLog.debug(TAG, "doInitialSettings  item: " + item.getDisplayName() + ", " + item.getName());
                        }
                    }

                    // A null tree ends the run here, but the finally block still calls onFinished.
                    if (top == null) return;
                    Set<SettingItem> allSettings = new HashSet<SettingItem>();
                    addChildSettingItems(top, allSettings);
                    SettingItemApiTranslator settingItemApiTranslator = new SettingItemApiTranslator(scalar);
                    // Must run before setInitialSettings, which decides what to write from the
                    // help key values this step fills in; without it a boolean item is only
                    // switched on if its help key already reads "off".
                    getCurrentSettings(allSettings, settingItemApiTranslator);
                    setInitialSettings(allSettings, settingItemApiTranslator);

                } catch (IllegalStateException | InterruptedException | ExecutionException | TimeoutException e) {
                    SpLog.warn(TAG, "Failed to organize settings tree: ", e);

                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Groups the leaves' main APIs by path, issues one read per API in each path's set, and waits
     * up to 30 seconds for the replies. Example: two leaves under path "system" sharing one main
     * API plus one leaf elsewhere with another API give two map entries and a latch of 2, as far
     * as ApiInfo equality merges the shared API. After a timeout it returns anyway; replies that
     * arrive later still update items through applySettingsInfos.
     */
    private void getCurrentSettings(final Set<SettingItem> all, SettingItemApiTranslator settingItemApiTranslator) {
        if (all == null) return;
        if (settingItemApiTranslator == null) return;

        // Collect apis to call

        // <Path, SystemApis>
        final Map<String, Set<ApiInfo>> apisMap = new HashMap<String, Set<ApiInfo>>();
        addApiInfos(all, apisMap);

        int countApis = 0;
        // The latch needs the total number of calls up front, so the sets are counted before any
        // call is made.
        for (Map.Entry<String, Set<ApiInfo>> pathSettingsEntry : apisMap.entrySet()) {
            countApis += pathSettingsEntry.getValue().size();
        }

        // Call APIs

        if (countApis == 0) {
            SpLog.debug(TAG,"getCurrentSettings no api call.");
            return;
        }

        final CountDownLatch latch = new CountDownLatch(countApis);
        for (Map.Entry<String, Set<ApiInfo>> pathSettingsEntry : apisMap.entrySet()) {
            for (final ApiInfo apiInfo : pathSettingsEntry.getValue()) {
                GetGeneralSettingsCallback cb = new GetGeneralSettingsCallback() {
                    @Override
                    public void onGeneralSettings(GeneralSettingsInfo[] generalSettingsInfos) {
                        // A null reply array changes no item but still counts down, so it cannot
                        // hold up the wait.
                        if (generalSettingsInfos != null) {
                            applySettingsInfos(all, generalSettingsInfos);
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onError(int code, String message) {
                        latch.countDown();
                        SpLog.warn(TAG, "Failed to get " + apiInfo + ": " + Status.fromCode(code));
                    }
                };

                settingItemApiTranslator.getSettingByService(pathSettingsEntry.getKey(), apiInfo, cb);
            }
        }

        try {
            // Timeout and interruption are only logged; the method returns normally in every case
            // and the caller goes on to setInitialSettings.
            boolean done = latch.await(30, TimeUnit.SECONDS);
            if (done) {
                SpLog.debug(TAG, "getCurrentSettings:  OK");
            } else {
                SpLog.debug(TAG, "getCurrentSettings:  Latch timeout");
            }

        } catch (InterruptedException e) {
            SpLog.debug(TAG, "getCurrentSettings:  InterruptedException");
        }
    }

    /**
     * Every item's path gets a map entry even when its main API is null, so a path can map to an
     * empty set; such entries add nothing to the count and make no calls.
     */
    private void addApiInfos(Set<SettingItem> items, Map<String, Set<ApiInfo>> settings) {

        for (SettingItem item: items) {
            SpLog.debug(TAG, "addApis: " + item.getPath() + ", " + item.getDisplayName());

            String key = item.getPath();
            Set<ApiInfo> ai = settings.get(key);
            if (ai == null) {
                ai = new HashSet<ApiInfo>();
                settings.put(key, ai);
            }
            ApiInfo api = item.getMainApi();
            if (api == null) continue;

            SpLog.debug(TAG, "addApis: " + api.getName());
            ai.add(api);
        }
    }

    /**
     * Copies each reply entry onto every item whose name equals the entry's target: currentValue
     * goes into the item's help key and isAvailable into its enabled flag. Example: an entry with
     * target "x" and value "off" marks all items named "x" with help key "off". Locking on the set
     * serializes updates from replies handled on different threads.
     */
    public void applySettingsInfos(Set<SettingItem> original, GeneralSettingsInfo[] retrieved) {
        if (original == null || retrieved == null) {
            return;
        }

        synchronized (original) {
            for (GeneralSettingsInfo retrievedItem : retrieved) {
                // Entries without a target cannot be matched and are skipped.
                if (retrievedItem.target == null) continue;

                // Comparing by SettingItem name and GeneralSettingsInfo target.
                for (SettingItem item : original) {
                    if (TextUtils.equals(retrievedItem.target, item.getName())) {
                        item.setHelpKey(retrievedItem.currentValue);

                        item.setEnabled(retrievedItem.isAvailable);
                    }
                }
            }
        }
    }

    /**
     * Walks the tree depth first and adds only leaves; the top node and every node with children
     * are left out, so only leaves get read and written.
     */
    private void addChildSettingItems(SettingItem top, Set<SettingItem> all) {

        List<SettingItem> children = top.getChildren();

        for (SettingItem child: children) {
            if (child.hasChildren()) {
                addChildSettingItems(child, all);
            } else {
                SpLog.debug(TAG, "addChildSettingItems: " + child.getPath() + ", " + child.getDisplayName());
                all.add(child);
            }
        }
    }

    /**
     * Sizes the latch to every item so each one counts down once: at once when no write is needed,
     * or from the setter callback otherwise. Example: five items, of which two booleans read "off"
     * and one is "system-timezone", give three writes and two immediate countdowns; the wait ends
     * after those three answer or after 30 seconds.
     */
    private void setInitialSettings(final Set<SettingItem> all, SettingItemApiTranslator settingItemApiTranslator) {

        if (all == null) return;
        if (settingItemApiTranslator == null) return;

        final CountDownLatch latch = new CountDownLatch(all.size());

        for (final SettingItem item : all) {

            if (item.getType() == SettingItem.Type.BOOLEAN) {
                // Only a help key of exactly "off" triggers a write; "on", null or any other value
                // leaves the item as it is.
                if (TextUtils.equals(item.getHelpKey(), "off")) {

                    SettingItemApiTranslator.SetterCallback cb = new SettingItemApiTranslator.SetterCallback() {
                        @Override
                        public void onSuccess() {
                            latch.countDown();
                        }

                        @Override
                        public void onError(int code, String message) {
                            latch.countDown();
                            SpLog.warn(TAG, "Failed to get " + item.getDisplayName() + ": " + Status.fromCode(code));
                        }
                    };

                    settingItemApiTranslator.setSettingItemValue(item, "on", cb);

                } else {
                    latch.countDown();
                }
            } else if (item.getType() == SettingItem.Type.STRING) {

                // Among string items only "system-timezone" is written, with the id from
                // TimeZoneUtil.getDefaultTimeZoneId; other strings are left untouched.
                if (TextUtils.equals(item.getName(), "system-timezone")) {
                    SettingItemApiTranslator.SetterCallback cb = new SettingItemApiTranslator.SetterCallback() {
                        @Override
                        public void onSuccess() {
                            latch.countDown();
                        }

                        @Override
                        public void onError(int code, String message) {
                            latch.countDown();
                            SpLog.warn(TAG, "Failed to set " + item.getName() + ": " + Status.fromCode(code));
                        }
                    };

                    settingItemApiTranslator.setSettingItemValue(item, TimeZoneUtil.getDefaultTimeZoneId(), cb);
                } else {
                    latch.countDown();
                }
            } else {
                // Items of any other type are never written.
                latch.countDown();
            }
        }

        try {
            boolean done = latch.await(30, TimeUnit.SECONDS);
            if (done) {
                SpLog.debug(TAG, "setInitialSetting:  OK");
            } else {
                SpLog.debug(TAG, "setInitialSetting:  Latch timeout");
            }

        } catch (InterruptedException e) {
            SpLog.debug(TAG, "setInitialSetting:  InterruptedException");
        }
    }

    public interface DoInitialSettingsCallback {
        void onFinished();
    }

    /**
     * Writes the name as target "deviceName" under service "system" through setDeviceMiscSettings
     * version 1.0. Either onSuccess or onError reaches the caller: from the setter callback, or
     * posted through ThreadProvider when no Scalar exists or the dispatch status is not OK.
     */
    public void editDeviceName (final String deviceName, final EditDeviceNameCallback callback) {
        Scalar scalar = deviceModel == null ? null : deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.debug(TAG, "editDeviceName  no scalar instance got");
            // The error is posted through ThreadProvider rather than called inline, so the
            // callback does not run inside this method.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }

        SettingItemApiTranslator settingItemApiTranslator = new SettingItemApiTranslator(scalar);

        SettingItemApiTranslator.SetterCallback cb = new SettingItemApiTranslator.SetterCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(TAG, "editDeviceName: OK");
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(TAG, "Failed to editDeviceName: " + Status.fromCode(code));
                callback.onError();
            }
        };

        Status status = settingItemApiTranslator.dispatchSetSettings("system", "deviceName",
                deviceName, new ApiInfo("setDeviceMiscSettings", "1.0"), cb);
        // A non-OK dispatch status is reported as a plain onError; the status value is not passed
        // on.
        if (status != Status.OK) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }
    }

    public interface EditDeviceNameCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Blocks the calling thread for up to 30 seconds while it asks for the "deviceName" misc
     * setting. Returns true only when the device answers with a non-null array; a device error, a
     * null array, a timeout or an interruption all give false.
     */
    public boolean isDeviceMiscSettingsSupported () {
        Scalar scalar = deviceModel == null ? null : deviceModel.getDevice().getScalar();
        if (scalar == null || scalar.getSystemClient() == null) {
            SpLog.error(TAG, "Scalar API or System API is null");
            return false;
        }
        GeneralSettingsTarget target = new GeneralSettingsTarget();
        target.target = "deviceName";
        // Turns the callback reply into a blocking result: setResult releases getResult below, and
        // an error code stored with setError surfaces as the FaultedException handled there.
        final AsyncSerializer<GeneralSettingsInfo []> serializer = new AsyncSerializer<>();
        scalar.getSystemClient().getDeviceMiscSettingsWithTimeout(target, new GetGeneralSettingsCallback() {
            @Override
            public void onGeneralSettings(GeneralSettingsInfo[] generalSettingsInfos) {
                serializer.setResult(generalSettingsInfos);
            }

            @Override
            public void onError(int code, String message) {
                serializer.setError(code);
            }
        }, 30000);

        try {
            GeneralSettingsInfo [] result = serializer.getResult(30000, TimeUnit.MILLISECONDS);
            // A successful reply without an array still counts as unsupported.
            if (result == null) {
                SpLog.warn(TAG, "getDeviceMiscSettings succeeded but obtained result was invalid");
                return false;
            }
        } catch (FaultedException e) {
            SpLog.debug(TAG, "Audio device responded ERROR on executing getDeviceMiscSettings, target function may not be supported on it.");
            return false;
        } catch (TimeoutException | InterruptedException e) {
            SpLog.logException(TAG, e);
            return false;
        }

        return true;
    }

    /**
     * Sets target "activateStatus" to "on" under service "system" through setWuTangInfo version
     * 1.0, reporting the outcome the same way as editDeviceName.
     */
    public void activateCast(final ActivateCastCallback callback) {
        Scalar scalar = deviceModel == null ? null : deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.debug(TAG, "activateCast  no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }

        SettingItemApiTranslator settingItemApiTranslator = new SettingItemApiTranslator(scalar);

        SettingItemApiTranslator.SetterCallback cb = new SettingItemApiTranslator.SetterCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(TAG, "activateCast: OK");
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(TAG, "Failed to activte cast: " + Status.fromCode(code));
                callback.onError();
            }
        };

        Status status = settingItemApiTranslator.dispatchSetSettings("system", "activateStatus",
                "on", new ApiInfo("setWuTangInfo", "1.0"), cb);
        if (status != Status.OK) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }
    }

    public interface ActivateCastCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Reads the system settings through getWuTangInfo and reports needsActivate true only when the
     * "googlecast-activatestatus" entry has the exact value "off". Example: an entry with value
     * "on", or no such entry at all, gives onResult(false); a null reply array gives onError.
     */
    public void checkNeedsCastActivate(final CheckNeedsCastActivateCallback callback) {
        Scalar scalar = deviceModel == null ? null : deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.debug(TAG, "checkNeedsCastActivate  no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }

        SettingItemApiTranslator settingItemApiTranslator = new SettingItemApiTranslator(scalar);

        GetGeneralSettingsCallback cb = new GetGeneralSettingsCallback() {
            @Override
            public void onGeneralSettings(GeneralSettingsInfo[] generalSettingsInfos) {

                SpLog.debug(TAG, "checkNeedsCastActivate returnCb called");

                if (generalSettingsInfos == null) {
                    callback.onError();
                    return;
                }

                for (GeneralSettingsInfo settingsInfo : generalSettingsInfos) {
                    if (TextUtils.equals("googlecast-activatestatus", settingsInfo.target)) {
                        SpLog.debug(TAG, "getWutangInfo: activateStatus: " + settingsInfo.currentValue);
                        // The first matching entry decides the result; later entries are not
                        // looked at.
                        boolean needsActivate = "off".equals(settingsInfo.currentValue) ? true : false;
                        callback.onResult(needsActivate);
                        return;
                    }
                }

                // An absent target is treated as needing no activation, not as an error.
                callback.onResult(false);
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(TAG, "Failed to check cast activate : " + Status.fromCode(code));
                callback.onError();
            }
        };

        // A device without getWuTangInfo does not need cast activation.
        Status status = settingItemApiTranslator.getSettingByService("system", new ApiInfo("getWuTangInfo", "1.0"), cb);
        if (status == Status.NO_SUCH_METHOD) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false);
                }
            });
            return;
        }
        // Any other non-OK status means the read was never issued, so the error is posted here.
        if (status != Status.OK){
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }
    }

    public interface CheckNeedsCastActivateCallback {
        void onResult(boolean needsActivate);
        void onError();
    }

    /**
     * Asks the device for firmware update information, with network passed as the string "true" or
     * "false". The caller receives true only when isUpdatable is exactly "true"; a null reply
     * gives false and leaves the model untouched.
     */
    public void askFwUpdateAvailable(boolean network, final AskFwUpdateAvailableCallback callback) {
        Scalar scalar = deviceModel == null ? null : deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.debug(TAG, "askFwUpdateAvailable  no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }

        SWUpdateInfoRequest request = new SWUpdateInfoRequest();
        request.network = Boolean.toString(network);
        scalar.getSystemClient().getSWUpdateInfo(request,
                new GetSWUpdateInfoCallback() {
                    @Override
                    public void receiveSWUpdateInfo(SWUpdateInfo swUpdateInfo) {
                        if (swUpdateInfo == null) {
                            callback.onResult(false);
                        } else {
                            // The caller is answered first; the model's FwUpdateInfo is then
                            // refreshed from the reply and its observers are notified with that
                            // object.
                            callback.onResult("true".equals(swUpdateInfo.isUpdatable));

                            deviceModel.getFwUpdateInfo().updateFromSwInfo(swUpdateInfo);
                            deviceModel.setChanged();
                            deviceModel.notifyObservers(deviceModel.getFwUpdateInfo());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        SpLog.warn(TAG, "Failed to askFwUpdateAvailable: " + Status.fromCode(code));
                        callback.onError();
                    }
                }
        );
    }

    public interface AskFwUpdateAvailableCallback {
        void onResult(boolean updateAvailable);
        void onError();
    }

    /**
     * Returns false when no device or Tandem exists or the send throws InterruptedException or
     * IOException; true only means sendPayload returned without throwing.
     */
    public boolean disconnectTandem() {
        if (deviceModel == null || deviceModel.getDevice() == null) {
            return false;
        }

        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            return false;
        }

        DisconnectReq req = new DisconnectReq();


        try {
            tandem.sendPayload(req);
        } catch (InterruptedException | IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Hands the SSID, security type and password to a SendWlanSetting bound to this Tandem, with
     * the stored context, and returns its result; it returns false before sending when no device
     * or Tandem exists.
     */
    public boolean sendWlanSetting(String wifiSsid, WifiUtil.SecurityType securityType, String wifiPassword) {
        if (deviceModel == null || deviceModel.getDevice() == null) {
            return false;
        }

        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            return false;
        }

        return SendWlanSetting.create(tandem).sendWlanSetting(wifiSsid, securityType, wifiPassword, context);
    }
}
