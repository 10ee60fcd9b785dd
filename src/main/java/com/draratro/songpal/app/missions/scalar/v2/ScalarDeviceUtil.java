/*
 * Asks a device's Scalar interface about its system service: whether the getWuTangInfo 1.0 API is
 * listed, and what the googlecast-activatestatus setting reports through that API. The check
 * method hands its answer to a two-way callback. Failures found before the request goes out are
 * posted on a ThreadProvider thread, while replies and request errors arrive through the settings
 * callback.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.songpal.app.protocol.scalar.SettingItemApiTranslator;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Map;

public class ScalarDeviceUtil {

    private static final String logTag = ScalarDeviceUtil.class.getSimpleName();

    public interface CheckNeedsCastActivateCallback {

        void onResult(boolean needActivate);
        void onError();
    }

    /**
     * Returns false when the device has no Scalar or no SYSTEM service holder, so true means the
     * system service lists getWuTangInfo at version 1.0.
     */
    public static boolean supportsGetWuTangInfo(Device device){
        Scalar scalar = device.getScalar();
        if (scalar != null) {
            Map<Service, ServiceHolder> holders = scalar.getServiceHolders();

            ServiceHolder systemServiceHolder = holders.get(Service.SYSTEM);
            if (systemServiceHolder != null
                    && systemServiceHolder.supportsApi(new ApiInfo("getWuTangInfo", "1.0"))) {

                return true;
            }
        }

        return false;
    }

    public static void checkNeedsCastActivate(final Device device,
                                              final CheckNeedsCastActivateCallback callback) {
        Scalar scalar = device.getScalar();
        if (scalar == null) {
            SpLog.debug(logTag, "checkNeedsCastActivate  no scalar instance got");
            ThreadProvider.execute(new Runnable() { @Override public void run() { callback.onError(); } });

            return;
        }

        final SettingItemApiTranslator itemApi = new SettingItemApiTranslator(scalar);
        GetGeneralSettingsCallback returnCb = new GetGeneralSettingsCallback() {
            @Override
            public void onGeneralSettings(GeneralSettingsInfo[] results) {
                SpLog.debug(logTag, "checkNeedsCastActivate returnCb called");
                // A null reply array counts as an error, not as an empty list.
                if (results == null) {
                    callback.onError();
                    return;
                }
                // Only the first entry whose target is googlecast-activatestatus decides the
                // result: the callback gets true when its current value is exactly "off" and false
                // for any other value. If no entry matches, the result is false.
                for (GeneralSettingsInfo result : results) {
                    if (TextUtils.equals("googlecast-activatestatus", result.target)) {
                        SpLog.debug(logTag, "getWutangInfo: activateStatus: " + result.currentValue);
                        boolean activated = "off".equals(result.currentValue);
                        callback.onResult(activated);
                        return;
                    }
                }
                callback.onResult(false);
            }

            @Override
            public void onError(int code, String message) {
                // Device-side failures are logged with their status name and passed on as a plain
                // error, with no code or message.
                SpLog.warn(logTag, "Failed to check cast activate : " + Status.fromCode(code));
                callback.onError();
            }
        };
        // A device without the method gets a plain false result rather than an error, and any
        // other non-OK status is posted as an error. On OK nothing is posted here, because
        // returnCb delivers the answer.
        Status status = itemApi.getSettingByService("system", new ApiInfo("getWuTangInfo", "1.0"), returnCb);
        if (status == Status.NO_SUCH_METHOD) {
            ThreadProvider.execute(new Runnable() { @Override public void run() {callback.onResult(false);} });
        } else if (status != Status.OK) {
            ThreadProvider.execute(new Runnable() { @Override public void run() {callback.onError();} });
        }
    }
}
