/*
 * Presents a multi-room group as a single volume model. The level follows the master's volume
 * model, while muted is true only when the master and every slave are muted. One weakly referenced
 * observer is registered on the volume models of the master and of each slave, and any
 * notification from them triggers a full recompute. The owning group model moves that observer
 * between slave volume models as membership changes, and each such move ends with a recompute.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * MR グループのボリューム管理のドメインモデル
 */
public class MrGroupVolumeModel extends VolumeModel {

    private static final String TAG2 = MrGroupVolumeModel.class.getSimpleName();
    private static class VolumeObserver implements Observer {
        private final WeakReference<MrGroupVolumeModel> ref;

        VolumeObserver(MrGroupVolumeModel model) {
            ref = new WeakReference<>(model);
        }

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof VolumeModel)) {
                return;
            }
            MrGroupVolumeModel model = ref.get();
            // Unlike the power status observer, this one stays registered after the model has been
            // collected; it only logs and returns.
            if (model == null) {
                SpLog.warn(TAG2, "GroupVolumeModel GCed without remove observer");
                return;
            }
            model.refresh();
        }
    }

    private final VolumeObserver volumeObserver = new VolumeObserver(this);

    /**
     * グループ
     */
    private final MrGroupModel groupModel;

    public MrGroupVolumeModel(MrGroupModel groupModel) {
        super(groupModel.getMasterModel());
        this.groupModel = groupModel;
        groupModel.getMasterModel().getVolumeModel().addObserver(volumeObserver);
        int volume = groupModel.getMasterModel().getVolumeModel().getVolumeLevel();
        boolean isMuted = groupModel.getMasterModel().getVolumeModel().isMuted();
        for (DeviceModel slave : groupModel.getSlaveModels()) {
            slave.getVolumeModel().addObserver(volumeObserver);
            // Mute is combined with AND. A muted master with one unmuted slave gives an unmuted
            // group, and with no slaves the master's state is used as it is.
            isMuted = isMuted && slave.getVolumeModel().isMuted();
        }
        setVolumeLevel(volume);
        setMuted(isMuted);
    }

    private void refresh() {
        setVolumeLevel(groupModel.getMasterModel().getVolumeModel().getVolumeLevel());
        boolean isMuted = groupModel.getMasterModel().getVolumeModel().isMuted();
        for (DeviceModel slave : groupModel.getSlaveModels()) {
            // Same rule as the constructor: starting from the master's state, any unmuted slave
            // clears the group mute.
            if (!slave.getVolumeModel().isMuted()) {
                isMuted = false;
            }
        }
        setMuted(isMuted);
    }

    static void refreshFrom(MrGroupVolumeModel model) {
        model.refresh();
    }

    static String getTag() {
        return TAG2;
    }

    @Override
    public AudioVolume getAudioVolume() {
        final AudioVolume masterVolume = deviceModel.getVolumeModel().getAudioVolume();
        // A master with no volume control types, or with a maximum of zero or less, gets the
        // default audio volume instead of a group range.
        if (!masterVolume.hasVolumeCtlTypes() || masterVolume.maxVolume <= 0) {
            SpLog.warn(TAG2, "Master does not support volume " + masterVolume);
            return AudioVolume.DEFAULT;
        }
        // The group offers both relative and absolute control with direct mute, and copies the
        // master's range. For example, a master range of 0 to 50 with step 1 gives the group the
        // same 0 to 50 with step 1.
        return new AudioVolume.Builder().
                addVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE).
                addVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE).
                setRange(masterVolume.minVolume,
                        masterVolume.maxVolume,
                        masterVolume.stepVolume
                ).
                setMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY).build();
    }

    public void removeSlaveObservers(Set<DeviceModel> removedSet) {
        for (DeviceModel model : removedSet) {
            model.getVolumeModel().deleteObserver(volumeObserver);
        }
        refresh();
    }

    public void replaceSlaveObservers(Set<DeviceModel> removedSet, Set<DeviceModel> addedSet) {
        for (DeviceModel model : removedSet) {
            model.getVolumeModel().deleteObserver(volumeObserver);
        }
        for (DeviceModel model : addedSet) {
            model.getVolumeModel().addObserver(volumeObserver);
        }
        refresh();
    }
}
