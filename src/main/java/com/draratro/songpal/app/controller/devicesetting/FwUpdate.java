/*
 * Starts a firmware update on the device behind a DeviceModel, trying the scalar web API first,
 * then the tandem protocol, and otherwise reporting NO_PROTOCOL. Results come back only through
 * the Callback interface, as onCompleted or as onError with an ErrorCode. The scalar path reports
 * whatever the device's startSWUpdate answers. The tandem path sends one direct-execution setting
 * change and then posts onCompleted without waiting for any reply from the device. The tandem and
 * no-protocol outcomes are delivered from a ThreadProvider task, not from within updateFirmware
 * itself.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.songpal.app.missions.tandem.ChangeSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

public class FwUpdate {
    DeviceModel deviceModel;
    private static final String TAG = "FwUpdate";

    static String getTag() {
        return TAG;
    }

    public interface Callback {
        void onCompleted();
        void onError(final ErrorCode errorCode);
    }

    public enum ErrorCode {
        NO_PROTOCOL,
        NO_AC_CONNECTED,
        OTHER,
    }

    public FwUpdate(final DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    private void updateViaScalar(final Scalar scalar, final Callback callback) {
        scalar.getSystemClient().startSWUpdate(new EmptyCallback() {
            @Override
            public void onSuccess() {
                callback.onCompleted();
            }

            @Override
            public void onError(final int code, final String errorMessage) {
                SpLog.warn(getTag(), "Failed to doFwUpdate: " + Status.fromCode(code));
                // Every failing status except the one checked below is reported to the caller as
                // OTHER.
                ErrorCode errorCode = ErrorCode.OTHER;
                // 40201: no AC power connected
                if (code == 40201) {
                    errorCode = ErrorCode.NO_AC_CONNECTED;
                }
                callback.onError(errorCode);
            }
        });
    }

    private void updateViaTandem(final Tandem tandem, final Callback callback) {
        final ChangeSetting changeSetting = new ChangeSetting(tandem);
        final TdmSettingItemIdentifier systemSwupdateExec = new TdmSettingItemIdentifier(TdmSettingItemIdentifier.Assortment.SYSTEM_SYSTEM, (byte) 32, 255);
        changeSetting.changeDirectExecutionSystemSetting(systemSwupdateExec, ChangeSetting.DirectExecution.ANY_EXECUTION);
        // Completion is posted as soon as the change request has been issued, so onCompleted here
        // means only that the command was sent.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                callback.onCompleted();
            }
        });
    }

    public void updateFirmware(final Callback callback) {
        // A null deviceModel skips both protocol lookups and falls through to NO_PROTOCOL.
        final Scalar scalar = deviceModel == null ? null : deviceModel.getDevice().getScalar();
        if (scalar != null) {
            updateViaScalar(scalar, callback);
            return;
        }

        final Tandem tandem = deviceModel == null ? null : deviceModel.getDevice().getTandem();
        if (tandem != null) {
            updateViaTandem(tandem, callback);
            return;
        }

        // The error is posted to a worker thread, so the callback runs after updateFirmware has
        // returned.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.NO_PROTOCOL);
            }
        });
    }

}
