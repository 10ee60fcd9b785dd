/*
 * Builds everything needed to talk to one device over an Mc link: capability-based information
 * holders gathered in contents, state senders, a settings tree manager, and a synchronizer built
 * from all three. initialize first cancels any earlier sync, then hands the listener over, then
 * starts a new sync on a worker from the thread abstraction, guarded by a two-minute timeout
 * timer. requestCallback, syncFuture and timer are shared between the caller, the worker, the
 * timer thread and the synchronizer callbacks, all under this object's monitor. The callbacks and
 * the timeout task compare identity against requestCallback, so those left from an earlier sync do
 * nothing. dispose stops the synchronizer and tree and releases the senders.
 */
package com.draratro.songpal.app.j2objc.device;

import com.draratro.songpal.app.j2objc.actionlog.McLogger;
import com.draratro.songpal.app.j2objc.device.devicesetting.SettingsResourceUtilsMc;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeManagerMc;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.tandem.DeviceStateContents;
import com.draratro.songpal.app.j2objc.tandem.DeviceStateSynchronizer;
import com.draratro.songpal.app.j2objc.tandem.InformationHolderListMc;
import com.draratro.songpal.app.j2objc.tandem.StateSenderHolder;
import com.draratro.songpal.app.j2objc.tandem.StateSenderHolderMc;
import com.draratro.songpal.app.j2objc.tandem.features.battery.BatteryInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.ConciergeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.EciaBtInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.EciaBtStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.devicesetting.DeviceSettingInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.PowerOffInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.PowerOffStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.tableset1.PowerOffInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectRearCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectSwCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownRearCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownSwCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteCyclicalCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteDirectCtrlInformationHolderMc1;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.util.NullFuture;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

public class DeviceState {
    private static final String TAG = DeviceState.class.getSimpleName();

    private final StateSenderHolder senders;
    private final DeviceStateSynchronizer synchronizer;
    private final DeviceStateContents contents;
    private final Protocol protocol;
    private final DeviceId deviceId;
    private final DeviceCapability capability;

    private TreeManagerMc treeManager;
    /**
     * Non-null at construction, but clearPendingSync and onSuccess set it to null, so every reader
     * checks for null before using it.
     */
    private Future syncFuture = new NullFuture();
    /**
     * Marks the current sync. The callbacks and the timeout task act only while they still match
     * it, so a sync replaced by a later initialize cannot clear or cancel the newer one.
     */
    private DeviceStateSynchronizer.RequestCallback requestCallback;
    /**
     * A new Timer is made for each sync and runs only its timeout task. clearPendingSync and
     * dispose cancel it and set it to null.
     */
    private Timer timer;

    public DeviceState(DeviceId deviceId, DeviceCapability capability, Mc mc, McLogger logger, ThreadAbstraction threadAbstraction,
                       final SettingsResourceUtilsMc resourceUtils) {

        this.deviceId = deviceId;
        this.capability = capability;
        // Construction order matters: contents must exist before the tree manager, which is given
        // contents' DeviceSettingInformationHolder. Both must exist before the synchronizer, which
        // is built from them.
        contents = new DeviceStateContents(InformationHolderListMc.createHolders(capability, mc, threadAbstraction, logger));
        senders = new StateSenderHolderMc(capability, mc);
        treeManager = TreeManagerMc.create(mc,
                contents.getHolder(DeviceSettingInformationHolder.class),
                threadAbstraction,
                capability.getSettingCapability().getSettings(),
                resourceUtils,
                logger);

        synchronizer = new DeviceStateSynchronizer(mc, contents, treeManager, threadAbstraction);
        // Only Transport.SPP maps to MC_BT. Every other value, null included, fails the identity
        // check and gives MC_BLE.
        protocol = (mc.getTransport() == Transport.SPP ? Protocol.MC_BT : Protocol.MC_BLE);
    }

    /**
     * Runs on the worker submitted by startSync. If the future was cancelled with interruption
     * before the task began, the early check skips register and the update request entirely. An
     * InterruptedException thrown later by register or updateAllInformation is caught here and
     * only logged.
     */
    private void sendPendingCommands() {
        try {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            synchronizer.register();
            synchronizer.updateAllInformation(requestCallback);
        } catch (InterruptedException e) {
            SpLog.info(TAG, "Command sending is interrupted");
        }
    }

    /**
     * Each step nulls its field after acting, so repeated calls do nothing. cancelReload runs only
     * while a request is outstanding. cancel(true) interrupts the worker if sendPendingCommands is
     * still running. The callbacks call this while already holding the monitor, which works
     * because Java monitors are reentrant.
     */
    private synchronized void clearPendingSync() {
        if (requestCallback != null) {
            synchronizer.cancelReload();
            requestCallback = null;
        }

        if (syncFuture != null) {
            syncFuture.cancel(true);
            syncFuture = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * initialize calls clearPendingSync just before this, so no earlier timer or future is still
     * live. The callback must be assigned before createTimeoutTask, which captures requestCallback
     * at that moment as its owner. The timer is scheduled before the submit, so the timeout also
     * covers time the task spends queued.
     */
    private synchronized void startSync(ThreadAbstraction threadAbstraction) {
        SpLog.debug(TAG,"syncFunctionInformations");

        // onSuccess nulls syncFuture and requestCallback before clearPendingSync. That way a
        // finished request is neither cancelled nor interrupted, and only the timer is stopped.
        requestCallback = new DeviceStateSynchronizer.RequestCallback() {
            @Override
            public void onError() {
                // Acts only if this is still the current callback. clearPendingSync then cancels
                // the reload, interrupts the worker and stops the timer.
                SpLog.debug(TAG, "requestAllFunctionInformations : cancelled !");
                synchronized (DeviceState.this) {
                    if (requestCallback == this) {
                        clearPendingSync();
                    }
                }
            }

            @Override
            public void onSuccess() {
                SpLog.debug(TAG, "requestAllFunctionInformations : completed");
                synchronized (DeviceState.this) {
                    // A callback from a sync that initialize has since replaced returns here
                    // without touching the newer sync's state.
                    if (requestCallback != this) {
                        return;
                    }
                    if (syncFuture != null) {
                        syncFuture = null;
                    }
                    requestCallback = null;
                    clearPendingSync();
                }
            }
        };

        timer = new Timer();
        // The task fires once, 120 * 1000 = 120000 ms after scheduling, unless clearPendingSync or
        // dispose cancels the timer first.
        timer.schedule(createTimeoutTask(), 120 * 1000); // Timeout in 2 mins

        SpLog.debug(TAG, "syncFunctionInformations requestAllFunctionInformations call");
        syncFuture = threadAbstraction.submit(this::sendPendingCommands);
    }

    /**
     * The task captures the callback current at creation. When it fires, it cancels the future
     * only if that same sync is still current and onSuccess has not yet nulled the future. It does
     * not reset requestCallback or the timer field; those stay set until a callback, initialize or
     * dispose clears them.
     */
    private TimerTask createTimeoutTask() {
        final DeviceStateSynchronizer.RequestCallback owner = requestCallback;
        return new TimerTask() {
            @Override
            public void run() {
                SpLog.debug(TAG, "Send command timeout fires. [ Timeout : " + (120 * 1000) + " msec ]");
                synchronized (DeviceState.this) {
                    if (owner == requestCallback && syncFuture != null) {
                        syncFuture.cancel(true);
                    }
                }

            }
        };
    }

    VolDirectStateSender getVolDirectSwStateSender() { return senders.getSubwooferVolDirectStateSender(); }

    /**
     * The holder is looked up by its Mc1 table-set class but returned as the common
     * MuteCtrlInformationHolder type. The direct-mute getter below does the same.
     */
    public MuteCtrlInformationHolder getMuteCyclicalCtrlInformation() {
        return contents.getHolder(MuteCyclicalCtrlInformationHolderMc1.class);
    }

    public MuteCtrlStateSender getMuteCyclicalCtrlStateSender() {
        return senders.getMuteCtrlStateSender();
    }

    public MuteCtrlInformationHolder getMuteDirectCtrlInformation() {
        return contents.getHolder(MuteDirectCtrlInformationHolderMc1.class);
    }

    public MuteCtrlStateSender getMuteDirectCtrlStateSender() {
        return senders.getDirectMuteCtrlStateSender();
    }

    public VolUpDownCtrlInformationHolder getVolUpDownCtrlInformation() {
        return contents.getHolder(VolUpDownCtrlInformationHolder.class);
    }

    public VolUpDownStateSender getVolUpDownStateSender() {
        return senders.getVolUpDownStateSender();
    }

    VolUpDownRearCtrlInformationHolder getVolUpDownRearCtrlInformation() {
        return contents.getHolder(VolUpDownRearCtrlInformationHolder.class);
    }

    VolUpDownStateSender getVolUpDownRearStateSender() {
        return senders.getRearVolUpDownStateSender();
    }

    VolUpDownSwCtrlInformationHolder getVolUpDownSwCtrlInformation() {
        return contents.getHolder(VolUpDownSwCtrlInformationHolder.class);
    }

    VolUpDownStateSender getVolUpDownSwStateSender() {
        return senders.getSubwooferVolUpDownStateSender();
    }

    /**
     * Order matters. Clearing first cancels the previous future and timer and replaces
     * requestCallback, so the old callbacks become no-ops. The listener is registered before the
     * new sync is submitted.
     */
    public void initialize(DeviceStateSynchronizer.InitializedDeviceStateContentsListener listener, ThreadAbstraction threadAbstraction) {
        SpLog.debug(TAG,"obtain");

        clearPendingSync();

        ensureInitialized(listener);

        startSync(threadAbstraction);
    }

    /**
     * When contents are already initialized, the listener is called at once on the caller's thread
     * and is never added to the synchronizer. Otherwise it is added to the synchronizer's
     * listeners.
     */
    void ensureInitialized(DeviceStateSynchronizer.InitializedDeviceStateContentsListener listener) {
        if (contents.isInitialized()) {
            SpLog.debug(TAG, "DeviceStateContents is already initialized.");
            listener.onInitialized();
            return;
        }
        synchronizer.addListener(listener);
    }

    /**
     * Stops the synchronizer before disposing the tree manager it was built with. The tree
     * unregister is scheduled before the tree is disposed. sendAllStates then releases the
     * senders, so none sends to the device afterwards.
     */
    public synchronized void dispose() {
        SpLog.debug(TAG, "dispose");
        synchronizer.unregister();
        synchronizer.dispose();
        treeManager.scheduleUnregister();
        treeManager.dispose();
        senders.sendAllStates();

        // Only the timer is cancelled here. requestCallback and syncFuture are not reset, unlike
        // in clearPendingSync.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public BatteryInformationHolder getBatteryInformation() {
        return contents.getHolder(BatteryInformationHolder.class);
    }

    public ConciergeStateSender getConciergeStateSender() {
        return senders.getConciergeStateSender();
    }

    public DeviceCapability getCapability() {
        return capability;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    DeviceStateSynchronizer getSynchronizer() {
        return synchronizer;
    }

    public EciaBtInformationHolder getEciaBtInformation() {
        return contents.getHolder(EciaBtInformationHolder.class);
    }

    public EciaBtStateSender getEciaBtStateSender() {
        return senders.getEciaBtStateSender();
    }

    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * The lookup key is the Mc1 table-set class, while the return type is the general
     * PowerOffInformationHolder.
     */
    PowerOffInformationHolder getPowerOffInformation() {
        return contents.getHolder(PowerOffInformationHolderMc1.class);
    }

    public PowerOffStateSender getPowerOffStateSender() {
        return senders.getPowerOffStateSender();
    }

    public SrcChangeInformationHolder getSrcChangeInformation() {
        return contents.getHolder(SrcChangeInformationHolder.class);
    }

    public SrcChangeStateSender getSrcChangeStateSender() {
        return senders.getSrcChangeStateSender();
    }

    public TreeManagerMc getTreeManager() {
        return treeManager;
    }

    public VolDirectCtrlInformationHolder getVolDirectCtrlInformation() {
        return contents.getHolder(VolDirectCtrlInformationHolder.class);
    }

    public VolDirectStateSender getVolDirectStateSender() {
        return senders.getVolDirectStateSender();
    }

    VolDirectRearCtrlInformationHolder getVolDirectRearCtrlInformation() {
        return contents.getHolder(VolDirectRearCtrlInformationHolder.class);
    }

    VolDirectStateSender getVolDirectRearStateSender() {
        return senders.getRearVolDirectStateSender();
    }

    VolDirectSwCtrlInformationHolder getVolDirectSwCtrlInformation() {
        return contents.getHolder(VolDirectSwCtrlInformationHolder.class);
    }
}
