/*
 * Builds Tandem sound-info and setup-system-info requests and sends them to the device, either
 * from direct calls or in response to change notifications. The notification handlers first filter
 * by data type. They then move to a ThreadProvider background thread and build one request per
 * detail entry in the notification, each sized by the device's protocol version and addressed by
 * an id taken from that detail. The direct send methods run on the caller's thread instead. Every
 * send failure (IOException or interruption) is only logged with the command code, so callers get
 * no failure signal and later requests in a loop still go out.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.controller.devicesetting.TandemTreeUpdater;
import com.draratro.songpal.app.protocol.tandem.TandemNotificationListener;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundOption;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlTargetType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends Tandem requests for sound and system setting values.
 */
public class TandemSettingValueRequester {

    private static final String TAG = "TandemSettingValueRequester";
    private final Tandem tandem;
    /**
     * Ids added through addRequestedId; being a HashSet, adding the same id twice keeps a single
     * entry.
     */
    private Set<Integer> requestedIds = new HashSet<>();
    private TandemTreeUpdater treeUpdater;

    public TandemSettingValueRequester(Tandem tandem){
        this.tandem = tandem;
    }

    public void addRequestedId(int id) {requestedIds.add(id);}

    /**
     * Acts only on EQUALIZER changes. For each detail it sends the same request object twice,
     * first with the EQ band-and-frequency option and then with no option data, so a notification
     * with two details produces four sends.
     */
    public void onSoundInfoEqualizerChanged(TandemNotificationListener.SoundInfoChangeData data) {
        final SoundInfoDataType dataType = data.dataType;
        if(dataType != SoundInfoDataType.EQUALIZER){
            return;
        }
        // The value is read here on the notifying thread, while data.details is read later, when
        // the background task runs.
        final int value = data.value;


        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                for (TandemNotificationListener.ChangeDataDetailIds ids : data.details) {
                    SoundInfoReq infoReq = new SoundInfoReq(dataType);
                    // The buffer size follows the protocol version reported by the device's
                    // capability at the moment each request is built.
                    infoReq.setBufferSize(tandem.getCapability().protocolVersion);
                    infoReq.setLevel(value);
                    infoReq.setCategoryId(ids.targetId);
                    infoReq.setOption(SoundOption.SOUND_EQ_BAND_AND_FREQ);

                    try {
                        tandem.sendPayload(infoReq);
                    }  catch (InterruptedException | IOException e) {
                        // A failed first send is logged and the second send is still attempted.
                        SpLog.warn(TAG, "failed to send message: " + infoReq.getCommandCode());
                    }

                    infoReq.setOption(SoundOption.NO_OPTION_DATA);
                    try {
                    tandem.sendPayload(infoReq);
                    }  catch (InterruptedException | IOException e) {
                        SpLog.warn(TAG, "failed to send message: " + infoReq.getCommandCode());
                    }
                }
            }});
    }

    /**
     * Passes OUT_OF_RANGE and a default FaceId, which sendSystemInfoDetailed applies only for
     * SPEAKER_ACTION_CONTROL.
     */
    public void sendSystemInfo(SystemInfoDataType dataType, int value, int targetId) {
        sendSystemInfoDetailed(dataType, value, targetId, SpeakerActionControlTargetType.OUT_OF_RANGE, new FaceId());
    }

    public void sendSystemInfoDetailed(SystemInfoDataType dataType, int value, int targetId,
                                       SpeakerActionControlTargetType targetType, FaceId faceId) {
        SetupSystemInfoReq infoReq = new SetupSystemInfoReq(dataType);
        infoReq.setBufferSize(tandem.getCapability().protocolVersion);

        // Only WHOLE_SYSTEM_SETUP_INFO carries the caller's value; for example (ZONE_POWER, 1, 5)
        // sends value 0 with category id 5.
        if (dataType == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
            infoReq.setWholeSystemSetupValue(value);
        } else {
            infoReq.setWholeSystemSetupValue(0);
        }

        // Other types leave target type and face id at whatever the request holds by default.
        if (dataType == SystemInfoDataType.SPEAKER_ACTION_CONTROL) {
            infoReq.setTargetType(targetType);
            infoReq.setFaceId(faceId);
        }

        infoReq.setCategoryId(targetId);

        try {
            tandem.sendPayload(infoReq);
        } catch (InterruptedException | IOException e) {
            SpLog.warn(TAG, "failed to send message: " + infoReq.getCommandCode());
        }
    }

    /**
     * Handles every type except C4A, sending one request per detail that carries the notified
     * value.
     */
    public void onSetupSystemInfoChanged(TandemNotificationListener.SetupSystemInfoChangeData data) {
        final SystemInfoDataType dataType = data.dataType;
        if (dataType == SystemInfoDataType.C4A) {
            return;
        }
        final int value = data.value;

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                for (TandemNotificationListener.ChangeDataDetailIds ids : data.details) {
                    SetupSystemInfoReq req = new SetupSystemInfoReq(dataType);
                    req.setBufferSize(tandem.getCapability().protocolVersion);
                    req.setWholeSystemSetupValue(value);

                    // The category id source depends on the type: ZONE_POWER uses the detail's
                    // sourceId, while every other type uses targetId.
                    if (data.dataType == SystemInfoDataType.ZONE_POWER) {
                        req.setCategoryId(ids.sourceId);
                    } else if(data.dataType == SystemInfoDataType.SPEAKER_ACTION_CONTROL) {
                        // The byte casts keep only the low 8 bits, so a code of 0x101 is read as
                        // 0x01; here sourceId doubles as the face id.
                        req.setTargetType(SpeakerActionControlTargetType.fromCode((byte) ids.targetType));

                        req.setCategoryId(ids.targetId);
                        req.setFaceId(new FaceId((byte) ids.sourceId));
                    } else {
                            req.setCategoryId(ids.targetId);
                    }

                    try {
                        tandem.sendPayload(req);
                    }  catch (InterruptedException | IOException e) {
                        SpLog.warn(TAG, "failed to send message: " + req.getCommandCode());
                    }
                }
            }});
    }

    /**
     * Synchronous counterpart of the notification handlers: the level carries the value only for
     * WHOLE_SOUND_CONTROL and is 0 otherwise, and openEqPopup selects the EQ band-and-frequency
     * option instead of no option data.
     */
    public void sendSoundInfo(SoundInfoDataType dataType, int value, int targetId, boolean openEqPopup) {
        SoundInfoReq infoReq = new SoundInfoReq(dataType);
        infoReq.setBufferSize(tandem.getCapability().protocolVersion);

        if (dataType == SoundInfoDataType.WHOLE_SOUND_CONTROL) {
            infoReq.setLevel(value);
        } else {
            infoReq.setLevel(0);
        }

        infoReq.setCategoryId(targetId);

        if (openEqPopup) {
            infoReq.setOption(SoundOption.SOUND_EQ_BAND_AND_FREQ);
        } else {
            infoReq.setOption(SoundOption.NO_OPTION_DATA);
        }
        try {
            tandem.sendPayload(infoReq);
        } catch (InterruptedException | IOException e) {
            SpLog.warn(TAG, "failed to send message: " + infoReq.getCommandCode());
        }
    }

    public void onSoundInfoChanged(TandemNotificationListener.SoundInfoChangeData data) {
        final SoundInfoDataType dataType = data.dataType;
        // EQUALIZER is handled by onSoundInfoEqualizerChanged, which adds the second send with the
        // EQ option.
        if (dataType == SoundInfoDataType.VOL_CONTROL ||
                dataType == SoundInfoDataType.SW_VOL_CONTROL ||
                dataType == SoundInfoDataType.MUTING ||
                dataType == SoundInfoDataType.EQUALIZER) {
                // these types are not requested here
        } else {
            final int value = data.value;
            ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
                @Override
                public void run() {
                    for (TandemNotificationListener.ChangeDataDetailIds ids : data.details) {
                        SoundInfoReq infoReq = new SoundInfoReq(dataType);
                        infoReq.setBufferSize(tandem.getCapability().protocolVersion);
                        infoReq.setLevel(value);
                        infoReq.setCategoryId(ids.targetId);
                        infoReq.setOption(SoundOption.NO_OPTION_DATA);

                        try {
                            tandem.sendPayload(infoReq);
                        }  catch (InterruptedException | IOException e) {
                            SpLog.warn(TAG, "failed to send message: " + infoReq.getCommandCode());
                        }
                    }
                }});
        }
    }

    public void setTreeUpdater(TandemTreeUpdater treeUpdater) {
        this.treeUpdater = treeUpdater;
    }
}
