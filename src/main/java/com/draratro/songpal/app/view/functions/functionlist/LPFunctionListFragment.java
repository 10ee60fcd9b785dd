/*
 * Dashboard for the local player. It shows the device's panels and keeps the header's output icons
 * in step with where playback goes. The icons are refreshed when the header is ready, when the
 * services-bound bus event arrives, and on each Bluetooth A2DP or LE Audio connection broadcast.
 * The broadcast receiver is registered in onAttach and unregistered in onDestroy. With USB DAC
 * output the icons are cleared directly; otherwise an asynchronous Bluetooth connection check sets
 * them through its listener. Bus registration follows onViewReady and onDataReset.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothLeAudio;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.MultipleEventLogHandler;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.missions.connection.btaudio.BluetoothConnectionUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class LPFunctionListFragment extends FLBaseFragment {

    private static final String TAG = LPFunctionListFragment.class.getSimpleName();

    private TargetLog mTargetLog;

    public LPFunctionListFragment() {

    }

    /**
     * The arguments carry only the device UUID, under the same TARGET_DEVICE_UUID key that
     * McGroupFunctionListFragment.newInstance uses.
     */
    public static LPFunctionListFragment newInstance(final DeviceId deviceId) {
        final LPFunctionListFragment fragment = new LPFunctionListFragment();

        final Bundle args = new Bundle();
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitleResId() {
        // Despite the method name, this returns a device image resource, and it needs
        // getDeviceModel() to be non-null.
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    protected String getPanelDomain() {
        // While isAdded() is false the title is an empty string rather than the resource text.
        if (!isAdded()) {
            return "";
        }
        return  getString(R.string.di);
    }

    @Override
    protected boolean isDeviceSupported(final DeviceModel deviceModel) {
        // Every model is accepted. Creating the log target here is a side effect, so getTargetLog
        // returns null until this has run.
        mTargetLog = new RemoteDeviceLog(deviceModel.getDevice());
        return true;
    }

    @Override
    protected void onLoaderReady() {
    }

    @Override
    protected void onHeaderReady(final DashboardHeaderView dashboardHeaderView) {
        // All handle buttons are off, which matches the null header action returned by
        // getHeaderActionListener.
        dashboardHeaderView.updateHandleButton(false, false, false);
        updateOutputIndicator();
    }

    /**
     * The filter already limits actions. This check ignores any other intent delivered to the
     * receiver.
     */
    private class BTBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                    && !BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED.equals(action)) {
                return;
            }

            updateOutputIndicator();
        }
    }

    /**
     * A single instance per fragment, so onDestroy unregisters the same object that onAttach
     * registered.
     */
    private BTBroadcastReceiver mBtBroadcastReceiver = new BTBroadcastReceiver();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // The LE Audio action exists only from API 31 (S). On older devices only A2DP state
        // changes trigger a refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            filter.addAction(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED);
        }
        // Registered on the attach context, while onDestroy unregisters through getActivity().
        context.registerReceiver(mBtBroadcastReceiver, filter);
    }

    // Updates the header icons for the current output (USB DAC or Bluetooth)
    private void updateOutputIndicator() {
        // Nothing changes while playbackService is null; onServiceBound calls this again after
        // binding.
        if (playbackService != null) {
            if (LPUtils.getOutput(playbackService) == Const.Output.USBDAC) {
                DashboardHeaderView dashboardHeaderView = getHeaderView();
                if (dashboardHeaderView != null) {
                    // USB DAC output turns off both secondary flags and the tertiary flag.
                    dashboardHeaderView.setSecondaryGroupIcons(getUIGroupType(), false, false);
                    dashboardHeaderView.setTertiaryGroupIcons(getUIGroupType(), false);
                }
                return;
            } else if (getContext() != null) {
                // The result arrives through mBtConnectionCheckListener, which sets the icons. If
                // getContext() is null, the icons are left unchanged.
                BluetoothConnectionUtil.checkConnection(getContext(), mBtConnectionCheckListener);
            }
        }
    }

    /**
     * Receives the outcome of BluetoothConnectionUtil.checkConnection started in
     * updateOutputIndicator.
     */
    private final BluetoothConnectionUtil.BluetoothConnectionCheckListener mBtConnectionCheckListener = new BluetoothConnectionUtil.BluetoothConnectionCheckListener() {
        @Override
        public void onResult(boolean isConnected) {
            updateBtIndicator(isConnected);
        }
    };

    private void updateBtIndicator(boolean isConnected) {
        DashboardHeaderView dashboardHeaderView = getHeaderView();
        if (dashboardHeaderView == null) {
            return;
        }

        // For example, isConnected true gives secondary icons (true, true). The tertiary icon is
        // on only when the service exists and LDAC is active on local output; when disconnected
        // everything is false.
        dashboardHeaderView.setSecondaryGroupIcons(getUIGroupType(), isConnected, isConnected);
        dashboardHeaderView.setTertiaryGroupIcons(
            getUIGroupType(),
            isConnected
                && playbackService != null
                && LPUtils.isLdacOnLocalOutput(playbackService));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onAttach registered. This is skipped when getActivity() is null.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mBtBroadcastReceiver);
        }
    }

    @Override
    protected DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener() {
        // A null listener means the header has no actions for the local player.
        return null;
    }

    protected boolean isGroupDashboard() {
        return false;
    }

    /**
     * The local player dashboard always loads its panels.
     */
    @Override
    protected boolean hasLoaderEnabled() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        DeviceModel deviceModel = this.deviceModel;
        // The screen is logged with a null device when deviceModel has not been set yet.
        MultipleEventLogHandler.logScreen(this, deviceModel != null ? deviceModel.getDevice() : null);
    }

    @Override
    public void onStop() {
        // The left-screen log is written before super.onStop() runs.
        LocalPlayerLogHelper.logLeftScreen(this);
        super.onStop();
    }

    @Override
    protected IDashboardPanelLoader getPanelLoader() {
        // Without a device model there is no loader, and null is returned.
        if (deviceModel == null) {
            SpLog.warn(TAG, "deviceModel is null, it may happen only for Test device.");
            return null;
        }
        return deviceModel.getControllers().getPanelLoader();
    }

    @Subscribe
    public void onServiceBound(SongPalServicesConnectionEvent event) {
        // The refresh runs after super has handled the binding event, so the output check sees
        // whatever state that call set up.
        super.onSongPalServicesBound(event);
        runOnUi(this::updateOutputIndicator);
    }

    @Override
    protected void onViewReady() {
        // The @Subscribe methods receive events only between this registration and the unregister
        // in onDataReset.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDataReset() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected TargetLog getTargetLog() {
        return mTargetLog;
    }

    @Override
    public AlScreen getScreen() {
        // Identifies this screen in action logs.
        return AlScreen.PLAYER_DASHBOARD;
    }
}
