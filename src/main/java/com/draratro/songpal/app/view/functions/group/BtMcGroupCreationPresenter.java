/*
 * Drives speaker selection for the BtMc group screen. The constructor starts a scan through
 * BtMcGroupController with a ten-second timeout. Each detected device is posted through the
 * timeout handler and added to the SelectSpeakerAdapter, and each addition cancels the timeout. A
 * busy count of checked items decides whether OK is enabled and refuses a second check.
 * startGroupCreation collects the checked device ids for the controller, whose callbacks mark the
 * presenter finished and choose the dialog shown by the view. setView lets the presenter move to a
 * recreated fragment.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.group.BtMcGroupController;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class BtMcGroupCreationPresenter implements
        BtMcGroupController.BleDeviceDetectedListener,
        BtMcGroupController.GroupCreationListener {

    private static final String TAG = BtMcGroupCreationPresenter.class.getSimpleName();

    private final BtMcGroupController mController;

    private BtMcGroupCreateView mView;

    private final SelectSpeakerAdapter mAdapter;
    /**
     * Number of checked items; OK is enabled while it is above zero.
     */
    private int mBusyCount;

    private final TimeoutHandler mTimeoutHandler = new TimeoutHandler(this);
    private boolean mFinished;

    public BtMcGroupCreationPresenter(
            Context context,
            FoundationService service,
            BtMcGroupCreateView view,
            Device targetDevice
    ) {
        mView = view;
        mController = new BtMcGroupController(targetDevice, service);
        mView.showTargetDevice(targetDevice);
        mAdapter = new SelectSpeakerAdapter(
                context,
                new SelectSpeakerAdapter.ItemCheckedChangeListener() {
                    @Override
                    public boolean onItemChecked(SelectSpeakerAdapter.DeviceItem item, int position) {
                        return onItemCheckChanged(item, true, position);
                    }

                    @Override
                    public boolean onItemUnchecked(SelectSpeakerAdapter.DeviceItem item, int position) {
                        return onItemCheckChanged(item, false, position);
                    }
                },
                SelectSpeakerAdapter.Mode.BTMC_GROUP_CREATE);
        startScan();
    }

    /**
     * Any detection cancels the no-devices timeout. The item is added inside a posted Runnable, so
     * adapter changes run on the handler's looper rather than on the detection callback.
     */
    private void addDeviceItem(final Device device, final boolean enable) {
        cancelTimeout();
        mTimeoutHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    // The spinner is hidden and the list shown only when the adapter reports
                    // exactly one item before this add; later adds just append.
                    if (mAdapter.getItemCount() == 1) {
                        mView.hideConnectingProgress();
                        mView.showDeviceList(mAdapter);
                    }

                    if (enable) {
                        mAdapter.addEnabledItem(new SelectSpeakerAdapter.DeviceItem(
                                device, true, false,null));
                    } else {
                        mAdapter.addDisabledItem(new SelectSpeakerAdapter.DeviceItem(device, false, false,null));
                    }
                }
            }
        });
    }

    /**
     * True means an item became checked. Example: checking A raises the count from 0 to 1 and
     * enables OK; unchecking A lowers it to 0 and disables OK.
     */
    private void adjustBusyCount(boolean enableOk) {
        if (enableOk) {
            mBusyCount++;
            if (mBusyCount > 0) {
                mView.setOkEnabled(true);
            }
        } else {
            mBusyCount--;
            if (mBusyCount <= 0) {
                mView.setOkEnabled(false);
            }
        }
    }

    /**
     * Returns false whenever the change is not counted here. With one item already checked, any
     * further check is refused with the max-devices dialog. An item needing confirmation is
     * refused too, and is counted only later through selectItem once the user accepts. An uncheck
     * always passes and lowers the count.
     */
    private boolean onItemCheckChanged(SelectSpeakerAdapter.DeviceItem item, boolean checked, int position) {
        boolean result = false;

        if (isBusy() && checked) {
            mView.showMaxDevicesDialog();
        } else if (item.needsConfirmation && checked) {
            mView.showGroupConfirmDialog(item, position);
        } else {
            adjustBusyCount(checked);
            result = true;
        }
        return result;
    }

    /**
     * Skipped while a timeout is pending, so a running scan is not restarted and its timer is not
     * reset. If no device arrives within ten seconds, onTimeout stops the scan and shows the
     * no-devices dialog.
     */
    private void startScan() {
        if (!mTimeoutHandler.hasMessages(TimeoutHandler.MSG_TIMEOUT)) {
            mView.showConnectingProgress();
            mController.setBleDeviceDetectedListener(this);
            mController.startScanMode(BtMcGroupController.ScanMode.CREATE);
            mTimeoutHandler.sendEmptyMessageDelayed(
                    TimeoutHandler.MSG_TIMEOUT,
                    TimeoutHandler.TIMEOUT_MSEC);
        }
    }

    private boolean isBusy() {
        return mBusyCount >= 1;
    }

    private void cancelTimeout() {
        mTimeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT);
    }

    /**
     * Only marks the presenter finished; the fragment acts on this in onResume.
     */
    @Override
    public void onGroupCreated() {
        mFinished = true;
        SpLog.debug(TAG, "BT M/C group creation has finished correctly, wait to reconnect BT from device...");
    }

    /**
     * A BT connection error gets its own dialog that finishes the activity; any other code shows
     * the generic failure message.
     */
    @Override
    public void onGroupCreationFailed(BtMcGroupController.ErrorCode errorCode) {
        mFinished = true;
        mView.dismissProgressDialog();
        if (BtMcGroupController.ErrorCode.BT_CONNECTION_ERROR.equals(errorCode)) {
            mView.showBtConnectionError();
        } else {
            mView.showFailedDialog();
        }
    }

    public void setView(BtMcCreationFragment fragment) {
        mView = fragment;
    }

    /**
     * Called once the user confirms. It counts the item, sets its checked flag and redraws only
     * that row.
     */
    void selectItem(SelectSpeakerAdapter.DeviceItem item, int selectedListPosition) {
        adjustBusyCount(true);
        item.checked = true;
        mAdapter.notifyItemChanged(selectedListPosition);
    }

    @Override
    public void onDisabledDeviceDetected(Device device) {
        addDeviceItem(device, false);
    }

    public void showCreateGroupConfirm() {
        mView.showCreateGroupConfirm();
    }

    @Override
    public void onEnabledDeviceDetected(Device device) {
        addDeviceItem(device, true);
    }

    /**
     * Only unregisters the controller from the bus; the BLE scan itself is stopped through
     * stopBtMcScan in pause.
     */
    public void stopScan() {
        mController.unregisterBus();
    }

    @Override
    public void onDeviceChanged(Device device) {
        // Do nothing.
    }

    public void onBackClicked() {
        mView.goBack();
    }

    public void resumeScan() {
        startScan();
    }

    public void pause() {
        BtMcGroupController.stopBtMcScan();
        cancelTimeout();
    }

    /**
     * The scan is stopped before ids are collected. Both the enabled and the disabled lists are
     * searched, and the set drops any duplicate id.
     */
    public void startGroupCreation() {
        mView.showProgressDialog();
        BtMcGroupController.stopBtMcScan();
        Set<DeviceId> deviceIdSet = new HashSet<>();
        for (final SelectSpeakerAdapter.DeviceItem item : mAdapter.getEnabledItems()) {
            if (item.checked) {
                deviceIdSet.add(item.deviceId);
            }
        }
        for (final SelectSpeakerAdapter.DeviceItem item : mAdapter.getDisabledItems()) {
            if (item.checked) {
                deviceIdSet.add(item.deviceId);
            }
        }
        mController.createGroup(deviceIdSet,this);
    }

    public SelectSpeakerAdapter getAdapter() {
        return mAdapter;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /**
     * Static with a weak reference, so a pending timeout message does not keep the presenter
     * alive.
     */
    private static class TimeoutHandler extends Handler {
        static final int MSG_TIMEOUT = 0;
        static final long TIMEOUT_MSEC = 10000L;

        private final WeakReference<BtMcGroupCreationPresenter> presenterRef;

        public TimeoutHandler(BtMcGroupCreationPresenter presenter) {
            super();
            presenterRef = new WeakReference<>(presenter);
        }

        private void onTimeout() {
            BtMcGroupCreationPresenter presenter = presenterRef.get();
            if (presenter != null) {
                BtMcGroupController.stopBtMcScan();
                presenter.mView.hideConnectingProgress();
                presenter.mView.showNoDevicesDialog();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    onTimeout();
                    break;
                default:
                    break;
            }
        }
    }
}
