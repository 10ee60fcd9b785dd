/*
 * Reads and writes a device's agreement status for the "audioDeviceActionLog" target over the
 * device's Scalar appcontrol client. updateEulaStatus builds the request objects and passes them
 * to submitEulaStatus. That method first fetches the current status list, copies the matching
 * entry's value into the outgoing status, and only then sends setEulaStatus, reporting the result
 * through Callback. fetchAudioDeviceLogPresenter performs the same fetch and wraps the matching
 * entry, and isEulaStatusSupported checks that the device offers getEulaStatus version 1.1. Both
 * fetches block the calling thread for up to 30 seconds while waiting on an AsyncSerializer.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.mexi.orb.client.appcontrol.AppcontrolClient;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.GetEulaStatusCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaSettingStatus;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaTarget;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.AudioDeviceLogPresenter;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RegisterEulaStatus {

    private static final String logTag
            = RegisterEulaStatus.class.getSimpleName();

    private DeviceModel deviceModel;

    private final String logKey = "audioDeviceActionLog";
    /**
     * Holds the value found by the latest submitEulaStatus lookup. It is reset to null before each
     * scan, so a value from an earlier call is not sent.
     */
    private String eulaValue = null;

    public RegisterEulaStatus(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * The request timeout and the wait below are both 30000 ms. On timeout, interruption or a
     * fault, the exception is logged and the method returns without writing. It also returns
     * without writing when no returned entry carries the log target.
     */
    private void submitEulaStatus(AppcontrolClient client, EulaTarget target, EulaSettingStatus status, final Callback callback) {
        final AsyncSerializer<EulaStatus[]> serializer = new AsyncSerializer<>();

        client.getEulaStatusWithTimeout(target, new GetEulaStatusCallback() {
            @Override
            public void onError(int i, String s) {
                serializer.setError(Integer.valueOf(i));
            }

            @Override
            public void onEulaStatusList(EulaStatus[] eulaStatuses) {
                // A null list sets no result, so the wait below runs out its full 30000 ms and
                // ends in a TimeoutException.
                if (eulaStatuses != null) {
                    serializer.setResult(eulaStatuses);
                }
            }
        }, 30000);

        try {
            EulaStatus[] status2 = serializer.getResult(30000L, TimeUnit.MILLISECONDS);

            eulaValue = null;
            // Entries are compared by target name; if several match, the last one wins because
            // each match overwrites eulaValue.
            for (EulaStatus es : status2) {
                if (es.target.equals(logKey)) {
                    eulaValue = es.value;
                }
            }

            // The device's current value is carried into the outgoing status, so the write sends
            // the new agreement state and serial alongside that value.
            if (eulaValue != null) {
                status.value = eulaValue;
            } else {
                return;
            }
        } catch (TimeoutException | FaultedException | InterruptedException e) {
            SpLog.logException(logTag, e);
            return;
        }

        // The write result arrives asynchronously; on error the code and message are dropped and
        // only onFailure is reported.
        client.setEulaStatus(status, new EmptyCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int i, String s) {
                callback.onFailure();
            }
        });
    }

    /**
     * If the device model, Scalar or appcontrol client is missing, the call returns without
     * sending anything. AGREED maps to "agreed" and NOT_AGREED to "notAgreed", and the same target
     * name is used for both the lookup and the write.
     */
    public void updateEulaStatus(AudioDeviceLogPresenter.AudioDeviceLogAgreeState eulaState, String serial, final Callback callback) {
        if(deviceModel != null) {
            Scalar scalar = deviceModel.getDevice().getScalar();
            if (scalar != null) {
                AppcontrolClient client = scalar.getAppcontrolClient();
                if (client != null) {
                    String agreeStatus = "";
                    switch (eulaState) {
                        case AGREED:
                            agreeStatus = "agreed";
                            break;
                        case NOT_AGREED:
                            agreeStatus = "notAgreed";
                            break;
                    }

                    EulaTarget eulaTarget = new EulaTarget();
                    eulaTarget.target = logKey;

                    EulaSettingStatus calledStatus = new EulaSettingStatus();
                    calledStatus.target = logKey;
                    calledStatus.status = agreeStatus;
                    calledStatus.serial = serial;

                    submitEulaStatus(client, eulaTarget, calledStatus, callback);
                }
            }
        }
    }

    public boolean isEulaStatusSupported() {
        if(deviceModel == null) {
            return false;
        }

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            return false;
        }

        ServiceHolder holder = (ServiceHolder) deviceModel.getDevice().getScalar().getServices().get(Service.APP_CONTROL);
        if (holder == null) {
            return false;
        }

        // Support means the APP_CONTROL service holder lists getEulaStatus at version 1.1. A
        // missing model, Scalar or holder also yields false.
        if (!holder.isSupported(new ApiInfo("getEulaStatus", "1.1"))) {
            return false;
        }

        return true;
    }

    /**
     * Returns a presenter for the first entry whose target matches the log key. It returns null
     * when a dependency is missing, the wait fails or times out, the list is null, or nothing
     * matches. Blocks for up to 30000 ms.
     */
    public AudioDeviceLogPresenter fetchAudioDeviceLogPresenter() {
        if(deviceModel == null) {
            return null;
        }

        Scalar scalar = deviceModel.getDevice().getScalar();
        if(scalar == null) {
            return null;
        }

        AppcontrolClient client = scalar.getAppcontrolClient();
        if(client == null) {
            return null;
        }

        EulaTarget target = new EulaTarget();
        target.target = logKey;

        final AsyncSerializer<EulaStatus[]> serializer = new AsyncSerializer<>();

        client.getEulaStatusWithTimeout(target, new GetEulaStatusCallback() {
            @Override
            public void onError(int resultCode, String s) {
                serializer.setError(Integer.valueOf(resultCode));
            }

            @Override
            public void onEulaStatusList(EulaStatus[] status) {
                serializer.setResult(status);
            }
        }, 30000);

        try {
            EulaStatus[] status = serializer.getResult(30000L, TimeUnit.MILLISECONDS);
            if (status != null) {
                for (EulaStatus es : status) {
                    if (es.target.equals(logKey)) {
                        return new AudioDeviceLogPresenter(es);
                    }
                }
            }
        } catch (TimeoutException | FaultedException | InterruptedException e) {
            SpLog.logException(logTag, e);
            return null;
        }

        return null;
    }

    public interface Callback {
        void onSuccess();
        void onFailure();
    }
}
