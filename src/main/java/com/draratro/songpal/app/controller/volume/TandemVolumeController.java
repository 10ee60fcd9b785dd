/*
 * Builds sound-info set requests for a device reached over Tandem and sends each one on a
 * background thread, so calls return before the payload is written and send errors are only
 * logged. The control types reported by the model's AudioVolume decide which request is built.
 * Absolute levels need ABSOLUTE support. Relative steps prefer RELATIVE and otherwise fall back to
 * an absolute level computed from the model. Mute uses the cyclic command when available, else a
 * direct on/off. The zone is stored but no request uses it.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoSetReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.MutingControl;
import com.draratro.songpal.tandemfamily.message.tandem.param.MutingValue;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;

class TandemVolumeController implements VolumeControllable, Zoneable {

    private static final String logTag = TandemVolumeController.class.getSimpleName();

    private final Tandem tandem;

    private final VolumeModel volumeModel;
    private Zone zone;

    TandemVolumeController(Tandem tandem, VolumeModel volumeModel) {
        this.tandem = tandem;
        this.volumeModel = volumeModel;
    }

    @Override
    public void setCurrentZone(Zone zone){
        this.zone = zone;
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }
    /**
     * Throws IllegalStateException before building anything when ABSOLUTE is missing; the level is
     * sent unchecked.
     */
    private void sendAbsoluteVolume(int level) {
        if (!volumeModel.getAudioVolume().supportsVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE)) {
            throw new IllegalStateException("Absolute volume is not supported");
        }
        SoundInfoSetReq.Type1Type2Control type1Type2Control =
                SoundInfoSetReq.Type1Type2Control.VOLUME_CONTROL_DEPENDS_ON_VALUE;

        SoundInfoSetReq request = new SoundInfoSetReq
                (SoundInfoDataType.VOL_CONTROL);

        request.setVolume(type1Type2Control, level);
        sendRequest(request);
    }

    /**
     * The direction goes in the control type and the amount is always sent as a magnitude: -3
     * becomes VOLUME_DOWN with 3. A difference of 0 takes the down branch with 0.
     */
    private void sendRelativeVolume(int diffLevel) {
        if (!volumeModel.getAudioVolume().supportsVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE)) {
            throw new IllegalStateException("Relative volume is not supported");
        }
        SoundInfoSetReq.Type1Type2Control type1Type2Control;
        if (diffLevel > 0) {
            type1Type2Control = SoundInfoSetReq.Type1Type2Control.VOLUME_UP;
        } else {
            type1Type2Control = SoundInfoSetReq.Type1Type2Control.VOLUME_DOWN;
            diffLevel = -diffLevel;
        }

        SoundInfoSetReq request = new SoundInfoSetReq
                (SoundInfoDataType.VOL_CONTROL);

        request.setVolume(type1Type2Control, diffLevel);
        sendRequest(request);
    }

    /**
     * Runs at NORMAL priority; interrupts and I/O errors are logged and the request is not
     * retried.
     */
    private void sendRequest(final SoundInfoSetReq request) {
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException e) {
                    // TODO handle exception
                    SpLog.logException(logTag, e);
                } catch (IOException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    @Override
    public boolean isContinuousChangeSupported() {
        return false;
    }

    @Override
    public void setVolume(int level) {
        if (volumeModel.getAudioVolume().supportsVolumeCtlType
                (AudioVolume.VolumeCtlType.ABSOLUTE)) {
            sendAbsoluteVolume(level);
        } else if (volumeModel.getAudioVolume().supportsVolumeCtlType
                (AudioVolume.VolumeCtlType.RELATIVE)) {
            throw new IllegalStateException("Absolute volume is not supported");
        } else {
            SpLog.warn(logTag, "volume not supported");
        }
    }

    @Override
    public void setMute(boolean on) {
        // Throws UnsupportedOperationException when direct mute is missing, before any request is
        // built.
        if (!volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)) {
            throw new UnsupportedOperationException("set mute directly is not supported");
        }

        SoundInfoSetReq request = new SoundInfoSetReq
                (SoundInfoDataType.MUTING);
        request.setMuting(MutingControl.DIRECTLY, on ? MutingValue.ON : MutingValue.OFF);
        sendRequest(request);
    }

    @Override
    public void startContinuousChange(Operation direction, int startVolume) {
        throw new UnsupportedOperationException("startContinuousVolumeChange is not supported");
    }

    @Override
    public void volumeUp() {
        adjustVolume(volumeModel.getAudioVolume().stepVolume);
    }

    @Override
    public void volumeDown() {
        adjustVolume(-volumeModel.getAudioVolume().stepVolume);
    }

    @Override
    public void adjustVolume(int diffLevel) {
        if (volumeModel.getAudioVolume().supportsVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE)) {
            sendRelativeVolume(diffLevel);
        } else if (volumeModel.getAudioVolume().supportsVolumeCtlType
                (AudioVolume.VolumeCtlType.ABSOLUTE)) {
            sendAbsoluteVolume(volumeModel.getVolumeLevel() + diffLevel);
        } else {
            SpLog.warn(logTag, "volume not supported");
        }
    }

    @Override
    public void toggleMute() {
        // Uses the CYCLICALLY control when available, else a direct mute opposite to the model's
        // state. With neither, nothing is sent.
        if (volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.CYCLICALLY)) {
            SoundInfoSetReq request = new SoundInfoSetReq
                    (SoundInfoDataType.MUTING);

            request.setMuting(MutingControl.CYCLICALLY, MutingValue.OFF);
            sendRequest(request);
        } else if (volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)) {
            setMute(!volumeModel.isMuted());
        }
    }

    @Override
    public void refreshState() {
    }

    @Override
    public void stopContinuousChange() {
        // Throws; isContinuousChangeSupported reports false.
        throw new UnsupportedOperationException("stopContinuousVolumeChange is not supported");
    }
}
