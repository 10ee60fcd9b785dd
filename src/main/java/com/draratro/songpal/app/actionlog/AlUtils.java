/*
 * Builds log descriptors for a device or group from a DeviceId, looking them up in the Foundation
 * held by a FoundationService. Each builder has a one-argument overload that takes the service
 * from LoggerWrapper and passes it to the two-argument form. Any missing service, id, foundation
 * or device makes a builder log a warning and return null, so callers must check for null.
 * createTargetLog chooses the descriptor type by a fixed precedence over group registries and the
 * device's tandem group status. EciaDeviceType separately classifies ModelInfo values.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

public class AlUtils {

    static final String TAG = AlUtils.class.getSimpleName();

    private AlUtils() {
    }

    /**
     * A null service from LoggerWrapper is not checked here. It reaches the overload below and
     * yields null with a warning.
     */
    public static RemoteDeviceLog createRemoteDeviceLog(DeviceId deviceId) {
        return createRemoteDeviceLog(LoggerWrapper.getFoundationService(), deviceId);
    }

    public static RemoteDeviceLog createRemoteDeviceLog(FoundationService service,
                                                        DeviceId deviceId) {
        if (service == null) {
            SpLog.warn(TAG, "createRemoteDeviceLog: service == null");
            return null;
        }

        if (deviceId == null) {
            SpLog.warn(TAG, "createRemoteDeviceLog: deviceId == null");
            return null;
        }

        Foundation foundation = service.getFoundation();
        if (foundation == null) {
            SpLog.warn(TAG, "createRemoteDeviceLog: foundation == null");
            return null;
        }

        // Only the device registry is consulted, so a device that belongs to a group is still
        // described as a single device here.
        SpeakerDevice deviceOfAssistant = foundation.getDeviceRegistry().getDevice(deviceId);
        if (deviceOfAssistant == null) {
            SpLog.warn(TAG, "createRemoteDeviceLog: device == null");
            return null;
        }

        return new RemoteDeviceLog(deviceOfAssistant);
    }

    public static TargetLog createTargetLog(DeviceId deviceId) {
        return createTargetLog(LoggerWrapper.getFoundationService(), deviceId);
    }

    public static TargetLog createTargetLog(FoundationService service,
                                            DeviceId deviceId) {
        if (service == null) {
            SpLog.warn(TAG, "createTargetLog: service == null");
            return null;
        }

        if (deviceId == null) {
            SpLog.warn(TAG, "createTargetLog: deviceId == null");
            return null;
        }

        Foundation foundation = service.getFoundation();
        if (foundation == null) {
            SpLog.warn(TAG, "createTargetLog: foundation == null");
            return null;
        }


        // The order of the checks matters. A device in an MR group is logged as that group, even
        // if it is also in an MC group or registered as a device.
        MrGroup mrGroup = foundation.getMrGroupRegistry().findGroupByDeviceId(deviceId);
        if (mrGroup != null) {
            SpLog.debug(TAG, "createTargetLog: create MrGroupLog");
            return new MrGroupLog(mrGroup, foundation);
        }

        McGroup mcGroup = foundation.getMcGroupRegistry().getGroup(deviceId);
        if (mcGroup != null) {
            SpLog.debug(TAG, "createTargetLog: create McGroupLog");
            return new McGroupLog(mcGroup, foundation);
        }

        // A device lookup happens only when neither group registry knows the id. An id unknown to
        // all three registries returns null.
        Device playDevice = foundation.getDeviceRegistry().getDevice(deviceId);
        if (playDevice == null) {
            SpLog.warn(TAG,  "createTargetLog: device == null");
            return null;
        }

        // The BT MC group model comes from the service, not the foundation, and may be null.
        BtMcGroupModel btMcGroupModel = service.getBtMcGroupModel(deviceId);
        Tandem tandem = playDevice.getTandem();

        // A non-null group model wins over the tandem status. A master device that has a model
        // still gets a BtMcGroupLog, while a master device with a null model falls to the next
        // branch. btMcGroupModel can be null here when the tandem status alone chose this branch.
        if (btMcGroupModel != null ||
                (tandem != null &&
                        (tandem.getGroupStatus().isSlave() ||
                        tandem.getGroupStatus().isAssistant() ||
                        tandem.getGroupStatus().isStandalone())))
        {
            SpLog.debug(TAG, "createTargetLog: create BtMcGroupLog");
            return BtMcGroupLog.create(foundation, btMcGroupModel, playDevice);
        } else if (tandem != null &&
                (tandem.getGroupStatus().isMaster() ||
                        tandem.getGroupStatus().isTuner() ||
                        tandem.getGroupStatus().isReceiver()))
        {
            SpLog.debug(TAG, "createTargetLog: create BtBcGroupLog");
            return new BtBcGroupLog(playDevice);
        }

        // Covers a device with no tandem, or a tandem whose status matches none of the six checks
        // above.
        SpLog.debug(TAG, "createTargetLog: create RemoteDeviceLog");
        return new RemoteDeviceLog(playDevice);
    }

    public enum EciaDeviceType {
        OTHER,
        PAS,
        HAS;

        /**
         * Folds each with-network and without-network pair of ModelInfo values into one type.
         * Every other value gives OTHER.
         */
        public static EciaDeviceType fromModelInfo(ModelInfo modelInfo) {
            switch (modelInfo) {
                case PSK_WITH_NETWORK:
                case PSK_WITHOUT_NETWORK:
                    return PAS;
                case MICRO_WITH_NETWORK:
                case MICRO_WITHOUT_NETWORK:
                    return HAS;
                default:
                    return OTHER;
            }
        }
    }
}
