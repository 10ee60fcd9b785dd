/*
 * Helpers for Google Cast on a connected device: whether Cast still needs activating, whether the
 * device offers the system API that reports this, and comparisons against names in app resources.
 * checkNeedsCastActivate sends getWuTangInfo through GeneralApiTranslator and reports through
 * CheckNeedsCastActivateCallback. Failures found before the request, or in the status it returns,
 * are reported from a ThreadProvider task, so those results arrive asynchronously.
 */
package com.draratro.songpal.app.util;

import androidx.annotation.NonNull;

import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.GeneralApiTranslator;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

public final class GoogleCastUtil {
    private static final String TAG = GoogleCastUtil.class.getSimpleName();

    private GoogleCastUtil() {}

    /**
     * onResult says whether activation is needed; onError covers a missing scalar connection, a
     * failed request or a null settings array.
     */
    public interface CheckNeedsCastActivateCallback {
        void onResult(boolean needsActivate);

        void onError();
    }

    /**
     * メインスレッドから呼び出されないことを想定.
     *
     * @param deviceModel デバイスモデル
     * @param callback callback
     */
    public static void checkNeedsCastActivate(
            @NonNull final DeviceModel deviceModel, @NonNull final CheckNeedsCastActivateCallback callback) {
        // Without a scalar connection the request cannot be made, so onError is posted to another
        // thread rather than called before this method returns.
        final Scalar scalar = deviceModel.getDevice().getScalar();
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

        final GeneralApiTranslator generalApiTranslator = new GeneralApiTranslator(scalar);
        final GetGeneralSettingsCallback getGeneralSettingsCallback = new GetGeneralSettingsCallback() {
            @Override
            public void onGeneralSettings(@NonNull GeneralSettingsInfo[] generalSettingsInfos) {
                SpLog.debug(TAG, "checkNeedsCastActivate onGeneralSettings called");
                // Although the parameter is marked NonNull, a null array is still reported as an
                // error.
                if (generalSettingsInfos == null) {
                    callback.onError();
                    return;
                }
                // The first entry whose target is googlecast-activatestatus decides. Activation is
                // needed only when its value is exactly "off"; any other value, such as "on",
                // gives false.
                for (GeneralSettingsInfo info : generalSettingsInfos) {
                    if (TextUtils.equals("googlecast-activatestatus", info.target)) {
                        SpLog.debug(TAG, "getWutangInfo: activateStatus: " + info.currentValue);
                        callback.onResult("off".equals(info.currentValue));
                        return;
                    }
                }
                // A response without that entry is read as no activation needed.
                callback.onResult(false);
            }

            @Override
            public void onError(int resultCode, String errMsgPhase) {
                SpLog.warn(TAG, "Failed to check cast activate : " + Status.fromCode(resultCode));
                callback.onError();
            }
        };
        // The returned status only says whether the request could be issued; on OK nothing is sent
        // here, because the translator's callback will report.
        Status result = generalApiTranslator.getSettings("system", new ApiInfo("getWuTangInfo", "1.0"),
                getGeneralSettingsCallback);

        // A device without getWuTangInfo is treated as needing no activation. For OK, the result
        // arrives through onGeneralSettings or onError instead.
        if (result == Status.NO_SUCH_METHOD) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false);
                }
            });
        } else if (result != Status.OK) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }

    /**
     * Check cast support.
     *
     * @param deviceModel the device model
     * @return true if "getWuTangInfo" APIs supported.
     */
    public static boolean isCastSupported(@NonNull DeviceModel deviceModel) {
        Scalar scalar = deviceModel.getDevice().getScalar();
        // Short-circuiting stops before supportsApi when there is no scalar or no SYSTEM service
        // holder.
        return scalar != null
                && scalar.getServiceHolders().get(Service.SYSTEM) != null
                && scalar.getServiceHolders().get(Service.SYSTEM).supportsApi(new ApiInfo("getWuTangInfo", "1.0"));
    }

    /**
     * Linear, case-sensitive search of the audios string array; a null target matches nothing and
     * gives false.
     */
    public static boolean isInStringArray(String target) {
        boolean ret = false;
        String[] audios = SongPal.getAppContext().getResources().getStringArray(R.array.audios);
        for (String file : audios) {
            if (file.equals(target)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isDefaultCastName(String target) {
        // Compares the localized default Cast name with target; a null target gives false.
        return new ResourcePresenter(R.string.Cast_Name_Default).getText().equals(target);
    }
}
