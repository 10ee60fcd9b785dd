/*
 * Shows the dashboard for a party-connect group of a single device model. isDeviceSupported always
 * accepts the device, creates the group log and posts the title built from the device's display
 * name. The panel loader comes from the device model's controllers and is rebuilt when a
 * protocol-ready event arrives for this device. The header's edit button opens the party-connect
 * edit selection, and its info button opens the battery detail dialog. Bus registration runs from
 * onViewReady to onDataReset.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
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
import com.draratro.songpal.app.view.functions.group.PartyConnectEditSelectionFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

/**
 * Showing PartyConnect Group Function List
 */
public class PartyConnectGroupFunctionListFragment extends FLBaseFragment
{
    private static final String TAG = "PartyConnectGroupFunctionListFragment";

    /**
     * Stores the device UUID under "TARGET_DEVICE_UUID" and the group type under "GROUPTYPE".
     * deviceId must not be null.
     */
    public static PartyConnectGroupFunctionListFragment newInstance(final DeviceId deviceId, final UIGroupType uiGroupType) {
        final PartyConnectGroupFunctionListFragment fragment = new PartyConnectGroupFunctionListFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        bundle.putSerializable("GROUPTYPE", uiGroupType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Null until isDeviceSupported runs, so every use of it in the header actions is guarded.
     */
    private TargetLog log;

    @Override
    public AlScreen getScreen() {
        return AlScreen.PARTY_CONNECT_GROUP_DASHBOARD;
    }

    @Override
    protected void onHeaderReady(DashboardHeaderView view) {
        view.setPrimaryGroupIcons(getUIGroupType(),false,false);
        view.setSecondaryGroupIcons(getUIGroupType(),true, true);

        PlaybackService service = playbackService;
        // The tertiary icon flag is true only when a playback service exists and reports LDAC on
        // the local output.
        view.setTertiaryGroupIcons(getUIGroupType(), service != null && LPUtils.isLdacOnLocalOutput(service));

        Tandem tandem = deviceModel.getDevice().getTandem();
        // The edit handle is enabled when the device has no Tandem or its capability does not mark
        // party-connect as non-editable. For example, a null tandem gives true. The third flag
        // enables the info button only when battery information exists.
        view.updateHandleButton(tandem == null || !tandem.getCapability().isBtPartyConnectNonEditable(),
                                true,
                                deviceModel.getBatteryInformationManager().hasBatteryInformation());
    }

    @Override
    protected void onViewReady() {
        BusProvider.getBus().register(this);
    }

    @Override
    protected boolean isDeviceSupported(final DeviceModel deviceModel) {
        // Every device is accepted here. The only work is creating the log and posting the title
        // update.
        log = new PartyConnectGroupLog(deviceModel.getDevice());
        // getPanelDomain is evaluated when the posted call runs.
        runOnUi(this::updateToolbar);
        return true;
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
    protected void onLoaderReady() {
    }

    @Override
    protected int getTitleResId() {
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    public IDashboardPanelLoader getPanelLoader() {
        if (deviceModel == null) {
            SpLog.warn(TAG, "mDeviceModel is null, it may happen only for Test device.");
            return null;
        }

        // The loader is taken from the device model's controllers, not from a separate group
        // model.
        return deviceModel.getControllers().getPanelLoader();
    }

    @Subscribe
    public void onProtocolUpdated(final ProtocolReadyEvent event) {
        // Only this device's event rebuilds the loader, but every protocol event refreshes the
        // panels, with false passed to updateDashboardPanelsOnUi.
        if (deviceModel != null && deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            setupPanelLoader();
        }
        updateDashboardPanelsOnUi(false);
    }

    @Subscribe
    public void onServiceBound(final SongPalServicesConnectionEvent event) {
        // Passes the bus event on to the base class handler.
        super.onSongPalServicesBound(event);
    }

    @Override
    protected TargetLog getTargetLog() {
        return log;
    }

    @Override
    protected DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener() {
        return new DashboardHeaderView.OnDashboardHeaderAction() {
            @Override
            public void onZoneSelected(int zoneIndex) {
            }

            @Override
            public void onHandleGroup() {
                // log is null until isDeviceSupported has run, so logging is skipped then.
                if (log != null) {
                    log.onUiPartSelected(AlUiPart.DASHBOARD_EDIT_GROUP);
                }
                final FragmentManager manager = getFragmentManager();
                // When getFragmentManager() is null nothing is opened, even though the selection was already
                // logged.
                if (manager == null) {
                    return;
                }

                final FragmentTransaction transaction = manager.beginTransaction();
                // Sets the enter, exit, pop-enter and pop-exit animations for the transaction.
                transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);

                final Fragment fragment =
                        PartyConnectEditSelectionFragment.newInstance(getDeviceModel().getDevice().getId());
                // The edit selection gets this fragment as its target with request code 0 and
                // replaces the R.id.Q2 container. Its back-stack entry is named after its own
                // class.
                fragment.setTargetFragment(PartyConnectGroupFunctionListFragment.this, 0);
                transaction.replace(R.id.Q2, fragment, PartyConnectEditSelectionFragment.class.getName());
                transaction.addToBackStack(PartyConnectEditSelectionFragment.class.getName());
                transaction.commit();
            }

            @Override
            public void onInfoRequested() {
                // Without a device id there is nothing to show, so no dialog or log entry is
                // made.
                if (getDeviceId() == null) {
                    return;
                }
                if (log != null) {
                    log.onUiPartSelected(AlUiPart.BATTERY_DETAIL);
                }
                // The dialog is shown in the child fragment manager with no tag.
                BatteryInfoDetailDialogFragment
                        .newInstance(getDeviceId())
                        .show(getChildFragmentManager(), null);
            }
        };
    }

    private void updateToolbar() {
        // Sets the activity title to the current panel domain, which is empty if the fragment is
        // not yet added.
        SongPalToolbar.setActivityTitleText(getActivity(), getPanelDomain());
    }

    @Override
    protected String getPanelDomain() {
        // Returns an empty title while isAdded() is false, before the display name is looked up.
        if (!isAdded()) {
            return "";
        }
        return DeviceUtil.getDisplayNameForModel(deviceModel,
                                                 DeviceUtil.DeviceGroupStatus.BT_PARTY_CONNECT);
    }
}
