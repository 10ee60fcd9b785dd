/*
 * Dashboard screen for a Bluetooth broadcast or party connect group, built on the hooks of
 * FLBaseFragment. newInstance packs the device UUID and group type into the arguments.
 * isDeviceSupported accepts every device, creates the group action log and sets the title, and
 * onHeaderReady fills in the group icons and the device status. The event bus is registered in
 * onViewReady and unregistered in onDataReset. While registered, the fragment rebuilds its panel
 * loader when a protocol for its device becomes ready, and it forwards service binding to the base
 * class. Header actions open the group edit screen or a battery detail dialog.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.BatteryInfoDetailDialogFragment;
import com.draratro.songpal.app.view.functions.group.BtBcEditSelectionFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

/*
 *  ブロードキャストグループ用の機能選択画面
 */
public class BtBcGroupFunctionListFragment extends FLBaseFragment {

    private static final String TAG = BtBcGroupFunctionListFragment.class.getSimpleName();

    /**
     * Created in isDeviceSupported; until then it is null, so getTargetLog returns null and the
     * header actions skip logging.
     */
    private TargetLog targetLog;

    @Override
    public AlScreen getScreen() {
        return AlScreen.BT_BROADCAST_GROUP_DASHBOARD;
    }

    // インスタンス生成
    public static BtBcGroupFunctionListFragment newInstance(final DeviceId deviceId,
                                                           final UIGroupType groupType) {
        BtBcGroupFunctionListFragment fragment = new BtBcGroupFunctionListFragment();
        Bundle bundle = new Bundle();
        // deviceId must not be null, because its UUID is read without a check.
        bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        bundle.putSerializable("GROUPTYPE", groupType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onLoaderReady() {
    }

    @Override
    protected void onHeaderReady(DashboardHeaderView headerView) {
        // Primary icons get false for both flags and secondary icons get true for both. The
        // tertiary flag is true only when a playback service exists and LDAC is used on the local
        // output.
        headerView.setPrimaryGroupIcons(getUIGroupType(), false, false);
        headerView.setSecondaryGroupIcons(getUIGroupType(), true, true);
        headerView.setTertiaryGroupIcons(getUIGroupType(), playbackService != null && LPUtils.isLdacOnLocalOutput(playbackService));
        // deviceModel is used here without a null check, unlike in getPanelLoader.
        Tandem tandem = deviceModel.getDevice().getTandem();
        // The first flag is false only when the device has a Tandem whose capability reports a
        // non-editable party connect group. It is true otherwise, including when there is no
        // Tandem.
        headerView.updateDeviceStatus(!(tandem != null
                && (tandem.getCapability().isBtPartyConnectNonEditable())), true, deviceModel.getDevice().getDeviceStatus());
    }

    @Override
    protected void onViewReady() {
        // Pairs with the unregister in onDataReset.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDataReset() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected boolean hasLoaderEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        // The title resource is the device's image resource, taken from getDeviceModel().
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    protected TargetLog getTargetLog() {
        return targetLog;
    }

    @Override
    public IDashboardPanelLoader getPanelLoader() {
        // With no DeviceModel there is no loader; otherwise the device's controllers supply it.
        if (deviceModel == null) {
            SpLog.warn(TAG, "deviceModel is null, it may happen only for Test device.");
            return null;
        }

        return deviceModel.getControllers().getPanelLoader();
    }

    @Subscribe
    public void onProtocolUpdated(final ProtocolReadyEvent event) {
        // Only a ProtocolReadyEvent for this device rebuilds the panel loader, but the progress
        // indicator is hidden for any device's event.
        if (deviceModel != null
                && deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            setupPanelLoader();
        }
        showProgress(false);
    }

    @Subscribe
    public void onServiceBound(final SongPalServicesConnectionEvent event) {
        // The subscriber method is declared here and passes the event to the base class handler.
        super.onSongPalServicesBound(event);
    }

    @Override
    protected boolean isDeviceSupported(final DeviceModel deviceModel) {
        // Every device is accepted; this hook creates the broadcast group log before the title is
        // set.
        targetLog = new BtBcGroupLog(deviceModel.getDevice());

        // The title is posted through runOnUi rather than set directly.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                SongPalToolbar.setActivityTitleText(getActivity(),
                        getPanelDomain());
            }
        });
        return true;
    }

    @Override
    protected DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener() {
        return new DashboardHeaderView.OnDashboardHeaderAction() {
            @Override
            public void onZoneSelected(final int index) {
                // Do nothing.
            }

            @Override
            public void onHandleGroup() {
                if (targetLog != null) {
                    targetLog.onUiPartSelected(AlUiPart.DASHBOARD_EDIT_GROUP);
                }
                // Replaces the dashboard in fragment_container with the edit selection screen and
                // adds it to the back stack, so Back returns here.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // アニメーションを設定
                ft.setCustomAnimations(
                        R.anim.fragment_enter,
                        R.anim.fragment_exit,
                        R.anim.fragment_pop_enter,
                        R.anim.fragment_pop_exit);
                Fragment f = BtBcEditSelectionFragment
                        .newInstance(getDeviceModel().getDevice().getId());
                // This fragment is set as the edit screen's target, with request code 0.
                f.setTargetFragment(BtBcGroupFunctionListFragment.this, 0);

                ft.replace(R.id.fragment_container, f, BtBcEditSelectionFragment.class
                        .getName());
                ft.addToBackStack(BtBcEditSelectionFragment.class.getName());
                ft.commit();
            }

            @Override
            public void onInfoRequested() {

                // The dialog opens only when the device id is known. Logging is skipped if
                // isDeviceSupported has not run yet.
                if (getDeviceId() != null) {
                    if(targetLog != null) {
                        targetLog.onUiPartSelected(AlUiPart.BATTERY_DETAIL);
                    }
                    BatteryInfoDetailDialogFragment dialog =
                            BatteryInfoDetailDialogFragment.newInstance(getDeviceId());
                    dialog.show(getChildFragmentManager(), null);
                }
            }
        };
    }

    // グループ状態の文言を生成
    @Override
    protected String getPanelDomain() {
        // Returns an empty title when isAdded() is false.
        if (!isAdded()) {
            return "";
        }
        Tandem tandem = deviceModel.getDevice().getTandem();
        // Either party connect capability selects the party connect name. A device without a
        // Tandem, or with neither capability, gets the broadcast name.
        if (tandem != null && (tandem.getCapability().isBtPartyConnect() || tandem.getCapability().isBtPartyConnectNonEditable())) {
            return DeviceUtil.getDisplayNameForModel(deviceModel,
                    DeviceUtil.DeviceGroupStatus.BT_PARTY_CONNECT);
        }
        return DeviceUtil.getDisplayNameForModel(deviceModel,
                DeviceUtil.DeviceGroupStatus.BT_BROADCAST);
    }
}
