/*
 * Turns power updates from the master and slave device models into notifications of its own,
 * passing the reporting DeviceModel as the argument. One shared observer holds this object only
 * through a weak reference, so the device models' observer lists do not keep it alive. Once this
 * object has been collected, the observer removes itself from whichever device notifies it next.
 * The owning group model calls removeSlaveObservers and replaceSlaveObservers when membership
 * changes, and each of those sends a notification with no argument.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.util.WeakObservable;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class MrGroupPowerStatus extends WeakObservable{
    private final MrGroupModel groupModel;
    private final Observer observer = new PowerStatusObserver(this);

    private static class PowerStatusObserver implements Observer {
        private final WeakReference<MrGroupPowerStatus> ref;

        PowerStatusObserver(MrGroupPowerStatus group) {
            super();
            this.ref = new WeakReference<>(group);
        }

        @Override
        public void update(Observable observable, Object data) {
            // Device notifications whose argument is not a PowerManager are ignored, so only power
            // changes are forwarded.
            if (!(observable instanceof DeviceModel) || !(data instanceof PowerManager)) {
                return;
            }
            DeviceModel deviceModel = (DeviceModel) observable;
            PowerManager powerManager = (PowerManager) data;
            MrGroupPowerStatus alias = ref.get();
            if (alias == null) {
                deviceModel.deleteObserver(this);
                return;
            }
            forwardPowerChange(alias, deviceModel, powerManager);
        }
    }

    /**
     * Registers on the master and on each current slave, so the group model must already hold them
     * when this runs.
     */
    MrGroupPowerStatus(MrGroupModel groupModel) {
        this.groupModel = groupModel;
        groupModel.getMasterModel().addObserver(observer);
        for (DeviceModel slave : groupModel.getSlaveModels()) {
            slave.addObserver(observer);
        }
    }

    static void forwardPowerChange(MrGroupPowerStatus groupPowerStatus, DeviceModel deviceModel, PowerManager powerManager) {
        groupPowerStatus.notifyPowerChanged(deviceModel, powerManager);
    }

    private void notifyPowerChanged(DeviceModel model, PowerManager manager) {
        setChanged();
        notifyObservers(model);
    }

    public void removeSlaveObservers(Set<DeviceModel> removedSet) {
        for (DeviceModel model : removedSet) {
            model.deleteObserver(observer);
        }
        setChanged();
        notifyObservers();
    }

    public void replaceSlaveObservers(Set<DeviceModel> removedSet, Set<DeviceModel> addedSet) {
        for (DeviceModel model : removedSet) {
            model.deleteObserver(observer);
        }
        for (DeviceModel model : addedSet) {
            model.addObserver(observer);
        }
        setChanged();
        notifyObservers();
    }
}
