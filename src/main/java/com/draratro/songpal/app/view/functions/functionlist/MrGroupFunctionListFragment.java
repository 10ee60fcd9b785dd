/*
 * Shows the dashboard for a multi-room group and keeps it in step with the group's model. In
 * isDeviceSupported it looks up the group model for the device, attaches one observer to the group
 * model and one to the device model, picks the action log, and posts the group name as the title.
 * Group changes redraw the header count, or finish the activity when the group is dissolved.
 * Function changes and DMS events refresh the panels, and protocol-ready events for this device
 * rebuild the panel loader. Bus registration starts in onViewReady and ends in onDataReset, and
 * the observers are removed in onDestroyView.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.MrGroupLog;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.group.MrGroupEditFragment;
import com.draratro.songpal.app.view.functions.group.MrGroupSelectionFragment;
import com.draratro.songpal.app.view.functions.group.MrGroupSettingsFragment;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/**
 * Showing Mr Group Function List
 */
public class MrGroupFunctionListFragment extends FLBaseFragment
{
    private static final String TAG = "MrGroupFunctionListFragment";

    /**
     * Set in isDeviceSupported to a MrGroupLog when the model already has a group, otherwise to a
     * RemoteDeviceLog for the device. It is returned by getTargetLog and used for the
     * settings-panel and edit-group selections.
     */
    private TargetLog log;

    @Override
    public AlScreen getScreen() {
        return AlScreen.MULTI_ROOM_GROUP_DASHBOARD;
    }

    /**
     * Stores the device UUID under "TARGET_DEVICE_UUID" and the group type under "GROUPTYPE" in
     * the arguments. deviceId must not be null because getUuid is called on it.
     */
    public static MrGroupFunctionListFragment newInstance(final DeviceId deviceId, final UIGroupType uiGroupType) {
        final MrGroupFunctionListFragment fragment = new MrGroupFunctionListFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        bundle.putSerializable("GROUPTYPE", uiGroupType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stays null until isDeviceSupported finds a model for the device. While it is null,
     * getPanelLoader returns null and header updates are skipped.
     */
    private MrGroupModel model;
    /**
     * Null until isDeviceSupported has found a group model, and also when the model has no group yet.
     */
    private @Nullable MrGroup getGroup() {
        if (model != null) {
            return model.getGroup();
        }
        return null;
    }

    /**
     * Acts only on MrGroupModel.ChangeType notifications and ignores every other payload.
     * DISSOLVED finishes the host activity, but only while isResumed() holds. Any other change type just
     * redraws the header count.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object param) {
            if (param instanceof MrGroupModel.ChangeType) {
                switch ((MrGroupModel.ChangeType)param) {
                    case DISSOLVED:
                        if (isResumed()) {
                            getActivity().finish();
                        }
                        break;
                    default:
                        updateDashboardHeader();
                        break;

                }
            }
        }
    };

    /**
     * Registered on the device model by isDeviceSupported. It reacts only to a Functions payload
     * and then refreshes the dashboard panels.
     */
    private final Observer functionsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object param) {
            if (param instanceof Functions) {
                updateDashboardPanelsOnUi(true);
            }
        }
    };

    @Override
    protected final void updateDashboardHeader() {
        DashboardHeaderView view = getHeaderView();
        // Skipped entirely, super.updateDashboardHeader included, while there is no header view or no
        // bound group model.
        if (view != null && model != null) {
            // The count is the master plus its slaves. For example, 3 slave ids show as 4.
            view.setGroupCount(getUIGroupType(), 1 + model.getSlaveIds().size());
            super.updateDashboardHeader();
        }
    }

    @Override
    public void onDestroyView() {
        // Both observers are removed before super.onDestroyView so the models stop calling back into this
        // fragment. Each removal is guarded because isDeviceSupported may have returned early or never
        // run.
        if (model != null) model.deleteObserver(modelObserver);
        if (getDeviceModel() != null) getDeviceModel().deleteObserver(functionsObserver);

        super.onDestroyView();
    }

    @Override
    protected void onHeaderReady(DashboardHeaderView view) {
        view.setSecondaryGroupIcons(getUIGroupType(),false,false);
        view.setTertiaryGroupIcons(getUIGroupType(), false);
        view.updateHandleButton(true, true , true);
    }

    @Override
    protected void onViewReady() {
        // Lets the @Subscribe handlers below receive bus events. The matching unregister is in
        // onDataReset.
        BusProvider.getBus().register(this);
    }

    @Override
    protected boolean isDeviceSupported(DeviceModel deviceModel) {
        // When no model exists for this device id, the method returns false before attaching any
        // observer or creating a log.
        model = getFoundationService().getMrGroupModel(deviceModel.getDevice().getId());
        if (model == null) {
            SpLog.warn(TAG, "Group Model is null");
            return false;
        }
        // Observers are attached only once a model exists, which is why their removal in
        // onDestroyView is conditional.
        deviceModel.addObserver(functionsObserver);
        model.addObserver(modelObserver);

        if (model.getGroup() != null) {
            log = new MrGroupLog(model.getGroup(), getFoundationService().getFoundation());
        } else {
            log = new RemoteDeviceLog(deviceModel.getDevice());
        }

        // The runnable reads model.getGroupName() when it runs, not when it is posted.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                SongPalToolbar.setActivityTitleText(getActivity(), model.getGroupName());
            }
        });

        return true;
    }

    @Override
    protected void onDataReset() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void showDashboardPanel(final int position) {
        final DashboardPanel panel = getDashboardPanel(position);
        // A SETTINGS panel opens the group settings screen here, and every other panel type goes
        // to the base handling. The selection is logged even when showSettingsFragment returns
        // early because there is no group.
        if (panel.getPanelType() == DashboardPanelType.SETTINGS) {
            showSettingsFragment();
            log.onDashboardPanelSelected(panel);
        } else {
            super.showDashboardPanel(position);
        }
    }

    @Override
    protected boolean hasLoaderEnabled() {
        // The panel loader is enabled. onLoaderReady has no extra work.
        return true;
    }

    @Override
    protected void onLoaderReady() {
    }

    @Override
    protected int getTitleResId() {
        // The title resource is the device's image resource.
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    public IDashboardPanelLoader getPanelLoader() {
        // No loader is available until isDeviceSupported has bound a model.
        if (model == null) {
            return null;
        }
        return model.getDashboardPanelLoader();
    }

    @Subscribe
    public void onDmsListUpdated(final DmsUpdateEvent event) {
        // Any DMS list update refreshes the panels, whichever device it concerns.
        updateDashboardPanelsOnUi(true);
    }

    @Subscribe
    public void onProtocolUpdated(final ProtocolReadyEvent event) {
        // Only events for this fragment's own device rebuild the panel loader. Events for other
        // devices are ignored.
        if (deviceModel != null &&
                deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            setupPanelLoader();
        }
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
            // Zone selection and info requests do nothing on this dashboard.
            @Override
            public void onZoneSelected(int zoneIndex) {
            }

            @Override
            public void onHandleGroup() {
                log.onUiPartSelected(AlUiPart.DASHBOARD_EDIT_GROUP);

                final FragmentManager manager = getFragmentManager();
                final FragmentTransaction transaction = manager.beginTransaction();
                // Sets the enter, exit, pop-enter and pop-exit animations for the transaction.
                transaction.setCustomAnimations(R.anim.y,R.anim.C,R.anim.A,R.anim.D);

                final Fragment fragment = MrGroupEditFragment.newInstance(getDeviceModel().getDevice().getId());
                // The edit screen gets this fragment as its target with request code 0, then
                // replaces the R.id.Q2 container. The back-stack entry is recorded under
                // MrGroupSelectionFragment's class name.
                fragment.setTargetFragment(MrGroupFunctionListFragment.this, 0);
                transaction.replace(R.id.Q2, fragment, MrGroupEditFragment.class.getName());
                transaction.addToBackStack(MrGroupSelectionFragment.class.getName());
                transaction.commit();
            }

            @Override
            public void onInfoRequested() {

            }
        };
    }

    @Override
    protected String getPanelDomain(){
        // Without a group, the panel domain is an empty string.
        if(getGroup() == null) return "";
        return getGroup().groupName;
    }

    /**
     * Opens the settings screen for this device and the current group name, replacing the R.id.Q2
     * container. The back-stack entry is named after MrGroupSettingsFragment.
     */
    public void showSettingsFragment(){
        final MrGroup group = getGroup();
        if (group == null) return;
        final FragmentManager manager = getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // Nothing is opened while there is no bound model with a group.
        final Fragment fragment = MrGroupSettingsFragment.newInstance(getDeviceModel().getDevice().getId(), group.groupName);
        transaction.replace(R.id.Q2, fragment, MrGroupSettingsFragment.class.getName());
        transaction.addToBackStack(MrGroupSettingsFragment.class.getName());
        transaction.commit();
    }
}
