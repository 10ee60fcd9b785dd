/*
 * Reads and writes a device's agreement status for one fixed EULA target through its app control
 * web API. getEciaStatus checks the model, client and network, then requests the status
 * asynchronously and reports the first matching entry to its callback. setEciaAgreement runs the
 * same checks and calls postEulaSetting. That method blocks for up to 30 seconds re-reading the
 * status to learn the current version, copies the version into the request and sends
 * setEulaStatus, whose outcome arrives through the Callback. isEciaSupported only checks that the
 * app control service offers getEulaStatus 1.1.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.mexi.orb.client.appcontrol.AppcontrolClient;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.GetEulaStatusCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaSettingStatus;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaTarget;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.NetworkUtil;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RegisterEciaStatus {
    private static final String logTag = RegisterEciaStatus.class.getSimpleName();

    private DeviceModel deviceModel;
    /**
     * Version found by the latest postEulaSetting scan; it is reset to null at the start of each
     * scan, so a value from an earlier call never reaches a later request.
     */
    private String eulaSetting = null;
    /**
     * Target name sent in every request and matched against each returned status.
     */
    private final String eulaType = "audioDeviceActionLog";


    private void postEulaSetting(final AppcontrolClient appControlClient, final EulaTarget eulaTarget, final EulaSettingStatus eulaSettingStatus, final Callback callback) {
        // Waited on in the calling thread, so setEciaAgreement blocks its caller until the status
        // arrives or 2 * 15000 = 30000 ms pass.
        final AsyncSerializer<EulaStatus[]> serializerForGetEulaStatus = new AsyncSerializer<>();
        appControlClient.getEulaStatusWithTimeout(eulaTarget, new GetEulaStatusCallback() {
            @Override
            public void onEulaStatusList(EulaStatus[] eulaStatus) {
                if (eulaStatus == null) {
                    return;
                }
                serializerForGetEulaStatus.setResult(eulaStatus);
            }

            @Override
            public void onError(int i, String s) {
                serializerForGetEulaStatus.setError(i);
            }
        }, 2 * 15000);

        try {
            EulaStatus[] eulaStatusList = serializerForGetEulaStatus.getResult(2 * 15000, TimeUnit.MILLISECONDS);

            eulaSetting = null;
            // The loop does not stop at a match, so when several entries share the target, the
            // last one's version is used.
            for(EulaStatus eulaStatus: eulaStatusList) {
                if (eulaStatus.target.equals(eulaType)) {
                    eulaSetting = eulaStatus.version;
                }
            }

            // A missing match, like a timeout or an error, becomes ACCESS_ERROR and nothing is
            // sent.
            if (eulaSetting == null) {
                callback.onError(ErrorReason.ACCESS_ERROR);
                return;
            }
        } catch (TimeoutException | FaultedException | InterruptedException e) {
            SpLog.logException(logTag, e);

            callback.onError(ErrorReason.ACCESS_ERROR);
            return;
        }

        // The version just read is sent back in the setting request together with the caller's
        // agreement value and url.
        eulaSettingStatus.version = eulaSetting;

        appControlClient.setEulaStatus(eulaSettingStatus, new EmptyCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                // Any failure of the set call is reported as INVALID_PARAMETER, whatever the code.
                callback.onError(ErrorReason.INVALID_PARAMETER);
            }
        });
    }

    public interface Callback {
        void onSuccess();

        void onError(ErrorReason reason);
    }

    public interface GetEciaStatusCallback {
        void onSuccess(EciaPresenter eciaInfo);

        void onError(ErrorReason reason);
    }

    /**
     * NETWORK_ERROR means no scalar or no network; OTHER_ERROR means no model or no client;
     * ACCESS_ERROR covers failed or unmatched status reads; INVALID_PARAMETER covers a rejected
     * set call.
     */
    public enum ErrorReason {
        NETWORK_ERROR,
        ACCESS_ERROR,
        INVALID_PARAMETER,
        OTHER_ERROR
    }

    public RegisterEciaStatus(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }


    @SuppressWarnings("WeakerAccess") // for access from an inner class
    static String getLogTag() {
        return logTag;
    }

    public void getEciaStatus(final GetEciaStatusCallback callback) {
        // Each early exit reports one error and returns, so the callback is called exactly once on
        // these paths.
        if (deviceModel == null) {
            SpLog.warn(logTag, "getEciaStatus mDeviceModel is null");
            callback.onError(ErrorReason.OTHER_ERROR);
            return;
        }
        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "getEciaStatus scalar is null");
            callback.onError(ErrorReason.NETWORK_ERROR);
            return;
        }
        final AppcontrolClient app = scalar.getAppControlClient();
        if (app == null) {
            SpLog.warn(logTag, "getEciaStatus app is null");
            callback.onError(ErrorReason.OTHER_ERROR);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            SpLog.warn(logTag, "getEciaStatus Network is not Connected");
            callback.onError(ErrorReason.NETWORK_ERROR);
            return;
        }

        EulaTarget eulaTarget = new EulaTarget();
        eulaTarget.target = eulaType;

        // Uses the same 30-second timeout as postEulaSetting, but nothing waits here: the result
        // comes only through the callback.
        app.getEulaStatusWithTimeout(eulaTarget, new GetEulaStatusCallback() {
                    @Override
                    public void onEulaStatusList(EulaStatus[] eulaStatus) {
                        if (eulaStatus == null) {
                            SpLog.warn(getLogTag(), "getEciaStatus returnCb p0 is null");
                            callback.onError(ErrorReason.ACCESS_ERROR);
                            return;
                        }

                        // The first entry whose target matches wins, unlike postEulaSetting, which
                        // keeps the last.
                        for(EulaStatus status: eulaStatus) {
                            if (status.target.equals(eulaType)) {
                                callback.onSuccess(new EciaPresenter(status));
                                return;
                            }
                        }

                        SpLog.warn(getLogTag(), "getEciaStatus returnCb not found EulaStatus");
                        callback.onError(ErrorReason.ACCESS_ERROR);
                    }

                    @Override
                    public void onError(int i, String s) {
                        SpLog.warn(getLogTag(), "getEciaStatus handleStatus: " + i + " " + s);
                        callback.onError(ErrorReason.ACCESS_ERROR);
                    }
                }, 15000 * 2
        );
    }

    public boolean isEciaSupported() {
        if (deviceModel == null) {
            return false;
        }
        if (deviceModel.getDevice().getScalar() == null) {
            return false;
        }
        if (deviceModel.getDevice().getScalar().getServiceHolders().get(Service.APP_CONTROL) == null) {
            return false;
        }

        // Only version 1.1 of getEulaStatus is checked; a missing scalar or service yields false
        // rather than an error.
        if (deviceModel.getDevice().getScalar().getServiceHolders().get(Service.APP_CONTROL).supportsApi(new ApiInfo("getEulaStatus", "1.1"))) {
            return true;
        }

        return false;
    }

    public void setEciaAgreement(EciaPresenter.AgreeState state, String url, final Callback callback) {
        if (deviceModel == null) {
            callback.onError(ErrorReason.OTHER_ERROR);
            return;
        }
        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            callback.onError(ErrorReason.NETWORK_ERROR);
            return;
        }
        AppcontrolClient app = scalar.getAppControlClient();
        if (app == null) {
            callback.onError(ErrorReason.OTHER_ERROR);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            callback.onError(ErrorReason.NETWORK_ERROR);
            return;
        }

        final String settingValue;
        switch (state) {
            case AGREED:
                settingValue = "agreed";
                break;
            case NOT_AGREED:
                settingValue = "notAgreed";
                break;
            default:
                settingValue = "";
                break;
        }

        final EulaTarget eulaTarget = new EulaTarget();
        eulaTarget.target = eulaType;

        EulaSettingStatus eulaSettingStatus = new EulaSettingStatus();
        eulaSettingStatus.target = eulaType;
        eulaSettingStatus.agreement = settingValue;
        eulaSettingStatus.url = url;

        // The callback fires from inside postEulaSetting: on this thread for read failures, and
        // from the set call's callback otherwise.
        postEulaSetting(app, eulaTarget, eulaSettingStatus, callback);
    }
}
