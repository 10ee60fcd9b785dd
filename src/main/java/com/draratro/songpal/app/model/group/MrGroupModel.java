/*
 * Keeps the live state of one multi-room group, which is the group record, the master device model
 * and the slave device models. It notifies its own observers with a ChangeType when the group is
 * dissolved, its slaves change or its name changes. The constructor validates its inputs first,
 * then builds a volume controller, a volume model and a power status; the last two register
 * observers on the master and on every slave. update and dissolve swap the membership, move those
 * member observers through the two child models, and only then work out and publish the change.
 * Once dissolve has run, the group-dependent getters return null or an empty set.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.app.controller.funcselection.GroupDashboardPanelLoader;
import com.draratro.songpal.app.controller.group.MrGroupVolumeController;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * MR グループのドメインモデル
 */
public class MrGroupModel extends WeakObservable {

    private static final String TAG = MrGroupModel.class.getSimpleName();

    /**
     * Sent as the argument of notifyObservers; only one value is sent per change, picked in the
     * priority order of detectChange.
     */
    public enum ChangeType {
        DISSOLVED,
        SLAVE_CHANGED,
        NAME_CHANGED
    }

    /**
     * マスター端末のModel
     */
    private final DeviceModel masterModel;

    /**
     * グループのVolumeController
     */
    private final MrGroupVolumeController volumeController;

    /**
     * グループのVolumeModel
     */
    private final MrGroupVolumeModel volumeModel;

    /**
     * グループのPowerModel
     */
    private final MrGroupPowerStatus powerStatus;

    /**
     * スレーブデバイスのModel
     */
    private final Set<DeviceModel> slaveModels = new HashSet<>();

    /**
     * グループのModel
     */
    private MrGroup group;

    /**
     * 変更された項目
     */
    private ChangeType changeType;

    /**
     * Created on the first getDashboardPanelLoader call and reused after that.
     */
    private GroupDashboardPanelLoader dashboardPanelLoader;

    public MrGroupModel(MrGroup group,
                    DeviceModel masterModel, Set<DeviceModel> slaveModels) {
        // Validate before any field is set. A null group or master, a master ID mismatch, a master
        // without group support, or slave IDs that differ from the group's all throw
        // IllegalArgumentException.
        checkConsistency(group, masterModel, slaveModels);
        this.group = group;
        this.masterModel = masterModel;
        this.slaveModels.addAll(slaveModels);
        // checkConsistency has already ensured that the master's UPnP object exists and reports
        // group support.
        this.volumeController = new MrGroupVolumeController(masterModel.getDevice().getUpnp().getGroupClient());
        // The volume model and power status are built last because their constructors call back
        // into this object through getMasterModel and getSlaveModels, so group, masterModel and
        // slaveModels must already be set.
        this.volumeModel = new MrGroupVolumeModel(this);
        this.powerStatus = new MrGroupPowerStatus(this);
    }

    /**
     * コンストラクタ内用に、整合性をチェックする
     *
     * @param group        マルチルーム グループ
     * @param masterModel  マスター
     * @param slavesModels スレーブ
     */
    private static void checkConsistency(MrGroup group,
                                                    DeviceModel masterModel,
                                                    Set<DeviceModel> slavesModels) {
        ArgsCheck.notNull(group, masterModel);
        if (!group.masterId.equals(masterModel.getDevice().getId())) {
            throw new IllegalArgumentException("DeviceID Inconsistent!");
        }
        if (masterModel.getDevice().getUpnp() == null
            || ! masterModel.getDevice().getUpnp().hasGroup()) {
            throw new IllegalArgumentException("Group is not supported!");
        }
        // Slaves are compared as sets of DeviceIds, so order is ignored and duplicate IDs count
        // once. For example, group slave IDs {X, Y} pass with models for Y and X, but fail with
        // models for X alone.
        Set<DeviceId> slaveIds = new HashSet<>();
        for (DeviceModel slave : slavesModels) {
            slaveIds.add(slave.getDevice().getId());
        }
        if (!group.slaveIds.equals(slaveIds)) {
            SpLog.warn(TAG, "Slave not equals");
            SpLog.warn(TAG, "group.slavesId: " + group.slaveIds);
            SpLog.warn(TAG, "slaveIds: " + slaveIds);
            throw new IllegalArgumentException("Slave not equals");
        }
    }

    /**
     * グループの更新を通知する
     */
    private void notifyGroupChange(MrGroup oldGroup, MrGroup newGroup) {
        // A null result means nothing observable changed, so no notification is sent and
        // changeType keeps its previous value.
        ChangeType change = detectChange(oldGroup, newGroup);
        if (change != null) {
            this.changeType = change;
            SpLog.debug(TAG, "GroupChange notified: " + change);
            setChanged();
            notifyObservers(changeType);
            clearChanged();
        }
    }

    /**
     * メンバーのデバイスのObserverを削除
     */
    private void removeMemberObservers() {
        // The master is included because both child models observe the master as well as the
        // slaves.
        Set<DeviceModel> members = new HashSet<DeviceModel>(slaveModels);
        members.add(masterModel);
        volumeModel.removeSlaveObservers(members);
        powerStatus.removeSlaveObservers(members);
    }

    /**
     * Checks run in a fixed priority: dissolution, then the slave set, then the name. If both the
     * slaves and the name differ, only SLAVE_CHANGED is reported. A null newGroup always gives
     * DISSOLVED.
     */
    private static ChangeType detectChange(MrGroup oldGroup, MrGroup newGroup) {
        ChangeType change = null;
        if (newGroup == null) {
            change = ChangeType.DISSOLVED;
        } else if (oldGroup == null) {
            // 本来あり得ない
            change = null;
        } else if (! oldGroup.slaveIds.equals(newGroup.slaveIds)) {
            change = ChangeType.SLAVE_CHANGED;
        } else if (! TextUtils.equals(oldGroup.groupName, newGroup.groupName)) {
            change = ChangeType.NAME_CHANGED;
        } else {
            change = null;
        }
        return change;
    }

    private void updateSlaveObservers(Set<DeviceModel> oldSlaves,
                                      Set<DeviceModel> newSlaves) {
        // Only the difference between the two sets is touched. With old {A, B} and new {B, C}, A
        // loses its observers, C gains them, and B keeps its existing registration.
        Set<DeviceModel> removedSet = new HashSet<>(oldSlaves);
        removedSet.removeAll(newSlaves);
        Set<DeviceModel> addedSet = new HashSet<>(newSlaves);
        addedSet.removeAll(oldSlaves);
        volumeModel.replaceSlaveObservers(removedSet, addedSet);
        powerStatus.replaceSlaveObservers(removedSet, addedSet);
    }

    /**
     * GroupをNULLにする
     */
    public synchronized void dissolve() {
        // メンバーのデバイスのObserverを削除
        MrGroup oldGroup = group;
        // The group is cleared first so that observers reading the getters during the notification
        // below see the dissolved state.
        group = null;
        removeMemberObservers();
        slaveModels.clear();
        // With a null new group, detectChange returns DISSOLVED, so this call always notifies.
        notifyGroupChange(oldGroup, null);
    }

    public synchronized MrGroup getGroup() {
        return group;
    }

    public GroupDashboardPanelLoader getDashboardPanelLoader() {
        if (this.dashboardPanelLoader == null) {
            this.dashboardPanelLoader = new GroupDashboardPanelLoader(masterModel);
        }
        return dashboardPanelLoader;
    }

    public synchronized String getGroupName() {
        return (group == null) ? null : group.groupName;
    }

    public synchronized MrGroupPowerStatus getPowerStatus() {
        return powerStatus;
    }

    public synchronized MrGroupVolumeController getVolumeController() {
        return group == null ? null : volumeController;
    }

    /**
     * マスター端末のDeviceModelを返す.<br>
     * 通常はこのメソッドを呼ぶ必要はない.<br>
     * マスター端末のDeviceModelの監視が必要な場合、このメソッドで取得したDeviceModelを監視する.<br>
     *
     * @return the master model
     */
    public DeviceModel getMasterModel() {
        return masterModel;
    }

    public synchronized DeviceId getMasterId() {
        return group == null ? null : group.masterId;
    }

    public synchronized Set<DeviceModel> getSlaveModels() {
        // Returns a copy, so callers can change it without affecting the membership held here.
        return new HashSet<>(slaveModels);
    }

    public synchronized Set<DeviceId> getSlaveIds() {
        // Unlike getSlaveModels, this returns the group record's own set rather than a copy; after
        // dissolve it returns an immutable empty set.
        return (group == null) ? Collections.<DeviceId>emptySet() : group.slaveIds;
    }

    /**
     * グループのVolumeModelを返す<br>
     * <br>
     * このGroupModelの監視を行っていれば通常このメソッドを呼び出し、VolumeModelを使うことはない.<br>
     * ただしこのVolumeModelの監視が必要な場合、このメソッドで取得したVolumeModelを監視すること.<br>
     *
     * @return the volume model
     */
    public synchronized VolumeModel getVolumeModel() {
        return volumeModel;
    }

    public synchronized void update(MrGroup newGroup, Set<DeviceModel> newSlaves) {
        // A different master is rejected before any state is touched, so only the slaves and the
        // name can change here.
        if (!newGroup.masterId.equals(this.group.masterId)) {
            throw new IllegalArgumentException("UpdateGroup requires same master id");
        }
        MrGroup oldGroup = this.group;
        this.group = newGroup;
        // スレーブのデバイスのObserver更新
        updateSlaveObservers(slaveModels, newSlaves);
        slaveModels.clear();
        slaveModels.addAll(newSlaves);
        notifyGroupChange(oldGroup, newGroup);
    }
}
