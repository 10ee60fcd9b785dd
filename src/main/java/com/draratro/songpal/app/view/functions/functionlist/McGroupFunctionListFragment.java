/*
 * Dashboard for a multi-channel group. isDeviceSupported looks up the group model for the device,
 * attaches a settings observer to the device model and a group observer to the group model, and
 * picks the log target; onDestroyView detaches both observers. Settings changes, DMS updates and
 * protocol-ready events reload panels or the loader, and group changes refresh the header or close
 * the activity. The header shows device images by position, and its group handle opens the group
 * edit screen on the back stack.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.McGroupLog;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.SettingsTree;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.GroupPosition;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.group.McEditGroupFragment;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.multichannel.PlayerInfo;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

public class McGroupFunctionListFragment extends FLBaseFragment {
    private static final String TAG = McGroupFunctionListFragment.class.getSimpleName();

    @Nullable
    private McGroupModel mMcGroupModel;
    private TargetLog mTargetLog;

    /**
     * Null when the model is unset or the model holds no group.
     */
    @Nullable
    private McGroup getCurrentGroup() {
        if (mMcGroupModel != null) {
            return mMcGroupModel.getGroup();
        }
        return null;
    }

    public McGroupFunctionListFragment() {
    }

    /**
     * Without player info this falls back to the device's own title image; otherwise the image is
     * found in the device registry by UUID and model name.
     */
    private int getPlayerImageResId(@NonNull UpnpUuid deviceUuid, @Nullable PlayerInfo playerInfo) {
        if (playerInfo == null) {
            return getTitleResId();
        }

        return DeviceInfoUtil.getDeviceImageResIdByUuid(getFoundationService().getFoundation().getDeviceRegistry(), deviceUuid, playerInfo.modelName);
    }

    public static McGroupFunctionListFragment newInstance(DeviceId deviceId, UIGroupType groupType) {
        McGroupFunctionListFragment fragment = new McGroupFunctionListFragment();
        Bundle args = new Bundle();
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        // The group type is stored next to the UUID under the key GROUPTYPE.
        args.putSerializable("GROUPTYPE", groupType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onHeaderReady(DashboardHeaderView dashboardHeaderView) {
        // Icons start off, and all three handle buttons are shown; getHeaderActionListener
        // supplies their group handler.
        dashboardHeaderView.setSecondaryGroupIcons(getUIGroupType(), false, false);
        dashboardHeaderView.setTertiaryGroupIcons(getUIGroupType(), false);
        dashboardHeaderView.updateHandleButton(true, true, true);
    }

    @Override
    protected void onLoaderReady() {
    }

    @Override
    protected boolean isDeviceSupported(final DeviceModel deviceModel) {
        // When there is no model, false is returned before any observer is added, and mTargetLog
        // stays null.
        mMcGroupModel = getFoundationService().getMcGroupModel(deviceModel.getDevice().getId());
        if (mMcGroupModel == null) {
            SpLog.warn(TAG, "Group Model is null");
            return false;
        }
        // onDestroyView deletes both observers. Each removal is guarded, so it is also fine when isDeviceSupported
        // never got this far.
        deviceModel.addObserver(mSettingsObserver);
        mMcGroupModel.addObserver(mGroupObserver);
        // A group log is used when the group exists; otherwise the log falls back to the single
        // device.
        if (mMcGroupModel.getGroup() != null) {
            mTargetLog = new McGroupLog(mMcGroupModel.getGroup(), getFoundationService().getFoundation());
        } else {
            mTargetLog = new RemoteDeviceLog(deviceModel.getDevice());
        }
        // The group is read again when the runnable runs, so the title uses the current group
        // name.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                McGroup group = getCurrentGroup();
                if (group != null) {
                    SongPalToolbar.setActivityTitleText(getActivity(), group.getName());
                }
            }
        });
        return true;
    }

    @Override
    public void onDestroyView() {
        // Both removals are guarded because either model may be null here.
        if (mMcGroupModel != null) {
            mMcGroupModel.deleteObserver(mGroupObserver);
        }
        if (getDeviceModel() != null) {
            getDeviceModel().deleteObserver(mSettingsObserver);
        }
        super.onDestroyView();
    }

    private final Observer mGroupObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Notifications whose argument is not a ChangeType are ignored.
            if (!(arg instanceof McGroupModel.ChangeType)) {
                return;
            }
            switch ((McGroupModel.ChangeType) arg) {
                // A dissolved group finishes the hosting activity, but only when isResumed() is true.
                // Every other change type goes to onGroupUpdated.
                case DISSOLVED:
                    if (isResumed()) {
                        // When the fragment is not resumed, dissolution is only dropped here.
                        getActivity().finish();
                    }
                    return;
                default:
                    // Any other ChangeType only refreshes the header through refreshHeaderOnUi;
                    // panels are not reloaded.
                    refreshHeaderOnUi();
                    return;
            }
        }
    };

    private final Observer mSettingsObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object o) {
            // Only SettingsTree notifications reload the panels and refresh the header.
            if (o instanceof SettingsTree) {
                updateDashboardPanelsOnUi(true);
                refreshHeaderOnUi();
            }
        }
    };

    @Subscribe
    public void onDmsListUpdated(final DmsUpdateEvent event) {
        // Every DMS list update reloads the panels, whatever device it concerns.
        updateDashboardPanelsOnUi(true);
    }

    @Subscribe
    public void onProtocolUpdated(final ProtocolReadyEvent event) {
        // ProtocolReadyEvent arrives for any device. Only the event for this dashboard's device is
        // acted on, and only once deviceModel is set.
        if (deviceModel != null && deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            // setupPanelLoader runs again for each ready event that matches this device.
            setupPanelLoader();
        }
    }

    @Subscribe
    public void onServiceBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    protected boolean hasLoaderEnabled() {
        return true;
    }

    @Override
    protected void onDataReset() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onViewReady() {
        BusProvider.getBus().register(this);
    }

    @Override
    protected int getTitleResId() {
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    protected void showDashboardPanel(int panelIndex) {
        // The selection is logged by super through getTargetLog(), which returns mTargetLog.
        // Logging is skipped while mTargetLog is still null, before isDeviceSupported.
        super.showDashboardPanel(panelIndex);
    }

    @Override
    public IDashboardPanelLoader getPanelLoader() {
        // Null before isDeviceSupported has found a group model.
        if (mMcGroupModel ==  null) {
            return null;
        }
        return mMcGroupModel.getDashboardLoader();
    }

    @Override
    protected DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener() {
        return new DashboardHeaderView.OnDashboardHeaderAction() {
            @Override
            public void onHandleGroup() {
                // getTargetLog() returns mTargetLog, so the null check covers the field used on
                // the next line.
                if (getTargetLog() != null) {
                    mTargetLog.onUiPartSelected(AlUiPart.DASHBOARD_EDIT_GROUP);
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The four animations cover enter, exit, pop-enter and pop-exit.
                transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);

                Fragment fragment = McEditGroupFragment.newInstance(getDeviceModel().getDevice().getId());
                // The edit fragment gets this dashboard as its target fragment.
                fragment.setTargetFragment(McGroupFunctionListFragment.this, 0);
                transaction.replace(R.id.Q2, fragment, McEditGroupFragment.class.getName());
                // The back-stack entry lets Back return to this dashboard.
                transaction.addToBackStack(McEditGroupFragment.class.getName());
                transaction.commit();
            }

            // Zone selection and info requests do nothing on this dashboard.
            @Override
            public void onZoneSelected(int zoneId) {

            }

            @Override
            public void onInfoRequested() {

            }
        };
    }

    @Override
    protected TargetLog getTargetLog() {
        return mTargetLog;
    }

    @Override
    protected String getPanelDomain() {
        // An empty string while there is no group, the same as LPFunctionListFragment before it is
        // added.
        if (getCurrentGroup() == null) {
            return "";
        }
        return getCurrentGroup().getName();
    }

    @Override
    protected void updateHeaderView(DashboardHeaderView dashboardHeaderView) {
        // Nothing is drawn until the group is known.
        if (mMcGroupModel == null || mMcGroupModel.getGroup() == null) {
            return;
        }
        McGroup group = mMcGroupModel.getGroup();

        // Only surround groups get the extra main image, which uses the device's title image.
        if (UIGroupType.GROUP_MC_SURROUND.equals(getUIGroupType())) {
            dashboardHeaderView.showDeviceImage(
                    getTitleResId(),
                    getUIGroupType(),
                    true,
                    GroupPosition.MC_MAIN,
                    true);
        }

        // The left image uses the group's own UUID and player info, and the right image uses the
        // master's. Example: a null master player info makes the right image fall back to
        // getTitleResId.
        dashboardHeaderView.showDeviceImage(
                getPlayerImageResId(group.getUuid(), group.getPlayerInfo()),
                getUIGroupType(),
                true,
                GroupPosition.MC_LEFT,
                true);

        dashboardHeaderView.showDeviceImage(
                getPlayerImageResId(group.getMasterUuid(), group.getMasterPlayerInfo()),
                getUIGroupType(),
                true,
                GroupPosition.MC_RIGHT,
                true);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.MULTI_CHANNEL_GROUP_DASHBOARD;
    }
}
