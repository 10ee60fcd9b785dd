/*
 * Shows the dashboard of function panels for one remote device and decides when to send the user
 * into setup. The device is passed as its UUID and watched through deviceObserver, which
 * isDeviceSupported registers and onDestroyView removes. The fragment also listens on the event
 * bus from onViewReady until onDataReset. Device changes may start AddDeviceActivity for
 * activation or adding the device, and fall back to checkDeviceSetup when nothing was launched.
 * The reloadRequired flag, set by onLoaderReady and cleared by onServiceBound, controls
 * hasLoaderEnabled. Header actions open the speakers-link screen or a battery dialog.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SetupAlexaOoBEEvent;
import com.draratro.songpal.app.eventbus.event.SetupOoBEEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.app.model.device.NetworkStatus;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.model.device.SettingsTree;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.IAUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.functions.BatteryInfoDetailDialogFragment;
import com.draratro.songpal.app.view.functions.functionlist.adapter.GroupableDevicesHelper;
import com.draratro.songpal.app.view.functions.group.SpeakersLinkFragment;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.app.view.oobe.AddDeviceActivity;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Observer;
import java.util.Set;

public class FunctionListFragment extends FLBaseFragment {
    private static final String TAG = FunctionListFragment.class.getSimpleName();
    private TargetLog actionLog;
    private FoundationService foundationService;
    /**
     * Connected protocols as of the last service bind, compared on the next bind to spot a
     * protocol upgrade. Access is synchronized on the set itself.
     */
    private final Set<Protocol> initializedProtocols = new HashSet<>();
    /**
     * Becomes true once the loader is ready, and from then on hasLoaderEnabled mostly returns
     * false. Only onServiceBound sets it back to false.
     */
    private boolean reloadRequired;
    /**
     * Registered in isDeviceSupported and removed in onDestroyView. Acts on the type of the notified value. A
     * Functions change only reloads the list. Settings, network, activation and ECIA changes may
     * start setup first, and call checkDeviceSetup only when no activity was launched.
     */
    private final Observer deviceObserver = (o, arg) -> {
        if (arg instanceof Functions) {
            updateDashboardPanelsOnUi(true);
        } else if (arg instanceof SettingsTree) {
            updateDashboardPanelsOnUi(true);
            if (isDeviceReachable()
                    && !launchActivationIfNeeded()) {
                checkDeviceSetup(getDeviceModel());
            }
        } else if (arg instanceof NetworkStatus) {
            if (isDeviceReachable()) {
                if (!launchActivationIfNeeded()) {
                    checkDeviceSetup(getDeviceModel());
                }
            }
        } else if (arg instanceof Capability) {
            refreshHeaderOnUi();
        } else if (arg instanceof DeviceModel.GoogleHomeAppActivationStatus) {
            // This branch tests only that the network status is known, not isDeviceReachable, so
            // an OUT_OF_RANGE activation status still reaches launchActivationIfNeeded.
            if (deviceModel.getNetworkStatus().getConnectionStatus() != NetworkStatus.ConnectionStatus.UNKNOWN) {
                if (!launchActivationIfNeeded()) {
                    checkDeviceSetup(getDeviceModel());
                }
            }
        } else if (arg instanceof EciaPresenter
                && ((EciaPresenter) arg).getSettingRequiredState() == EciaPresenter.SettingRequiredState.NEED_UPDATE) {
            if (isDeviceReachable()
                    && !launchActivationIfNeeded()) {
                checkDeviceSetup(getDeviceModel());
            }
        }
    };

    public static FunctionListFragment newInstance(DeviceId deviceId) {
        Bundle args = new Bundle();
        // Only the UUID goes into the arguments, not the DeviceId object.
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        FunctionListFragment fragment = new FunctionListFragment();
        fragment.setArguments(args);
        return fragment;

    }

    private boolean canCreateGroup() {
        // Besides groupable peers, a device that supports a Bluetooth multichannel group or stereo
        // pair can create a group on its own.
        return (GroupableDevicesHelper.isGroupable(getFoundationService().getFoundation(),
                getDeviceModel().getDevice()) ||
                DeviceUtil.isTandemCapable(getDeviceModel()) || DeviceUtil.isTandemPlusCapable(getDeviceModel()));
    }

    private void unregisterObserver() {
        if (getDeviceModel() != null) {
            getDeviceModel().deleteObserver(deviceObserver);
        }
    }

    /**
     * Starts the add-device flow for a device whose remote status is pending and whose network is
     * not CONNECTED, unless the foundation service reports it as marked. A missing service or
     * device id does not stop the launch. Returns true only when the activity was started.
     */
    private boolean launchAddDeviceIfNeeded() {
        boolean isPending = deviceModel.getDevice().getRemoteInfo().getStatusInfo().status.isPending();
        boolean isConnected = NetworkStatus.ConnectionStatus.CONNECTED == deviceModel.getNetworkStatus().getConnectionStatus();
        if (isPending && !isConnected) {
            DeviceId deviceId = getDeviceId();
            if (foundationService == null || deviceId == null
                    || !foundationService.isDeviceMarked(deviceId)) {
                // With no activity nothing can be launched; returning false lets callers fall back
                // to checkDeviceSetup.
                if (getActivity() == null) {
                    return false;
                }
                deviceModel.getNetworkStatus().markChecked();
                Intent intent = AddDeviceActivity.createLaunchIntent(
                        getActivity(),
                        AddDeviceActivity.LaunchReason.ADD_DEVICE_START,
                        deviceModel.getDevice().getId());
                intent.putExtra("NEED_CONNECT_NW_WITH_NEVER_SHOW", true);
                getActivity().startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Only devices with isAlexaFlagA can count as unreachable, and only while their activation
     * status is OUT_OF_RANGE. A null model counts as reachable.
     */
    private boolean isDeviceReachable() {
        if (deviceModel == null || !deviceModel.isAlexaFlagA()) {
            return true;
        }
        DeviceModel.GoogleHomeAppActivationStatus activationStatus = deviceModel.getGoogleHomeAppActivationStatus();
        return activationStatus != DeviceModel.GoogleHomeAppActivationStatus.OUT_OF_RANGE;
    }

    /**
     * Returns true only when it started AddDeviceActivity, so callers skip checkDeviceSetup. A model
     * that is already ready returns false at once.
     */
    private boolean launchActivationIfNeeded() {
        if (deviceModel.isReady()) {
            return false;
        }
        boolean hasAlexaFlag = deviceModel.isAlexaFlagA();
        DeviceModel.GoogleHomeAppActivationStatus activationStatus = deviceModel.getGoogleHomeAppActivationStatus();
        // The activation flow applies only to flagged devices that are NOT_ACTIVATED. Every other
        // state returns false below.
        if (hasAlexaFlag && DeviceModel.GoogleHomeAppActivationStatus.NOT_ACTIVATED == activationStatus) {
            DeviceId deviceId = getDeviceId();
            // Hidden devices skip activation and go to the add-device check in the else branch. A
            // null service or id is treated as not hidden.
            if (foundationService == null || deviceId == null
                    || !foundationService.isDeviceHidden(deviceId)) {
                if (getActivity() == null) {
                    return false;
                }
                // Marking the model ready first makes later observer callbacks return false at the
                // top of this method, so the activity is not launched again on every notification.
                deviceModel.setReady();
                Intent intent = AddDeviceActivity.createLaunchIntent(
                        getActivity(),
                        AddDeviceActivity.LaunchReason.ADD_DEVICE_START,
                        deviceModel.getDevice().getId());
                // A vendor supported by IAUtil that has no IA info yet gets the IA extra. Every
                // other device gets the GHA extra.
                if (IAUtil.isSupportedModel(deviceModel.getDevice().getCapability().getVendorName())
                        && deviceModel.getDevice().getIaInfo() == null) {
                    intent.putExtra("NEED_INFORM_IA_WITH_NEVER_SHOW", true);
                } else {
                    intent.putExtra("NEED_INFORM_GHA_WITH_NEVER_SHOW", true);
                }
                getActivity().startActivity(intent);
                return true;
            } else {
                // Without remote info, a hidden device gets no launch and the method returns
                // false.
                if (deviceModel.getDevice().getRemoteInfo() != null) {
                    return launchAddDeviceIfNeeded();
                }
            }
        }
        return false;
    }

    private boolean isGroupable() {
        return GroupableDevicesHelper.isGroupableDevice(getDeviceModel().getDevice());
    }

    private void showSpeakersLinkFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The four animations are for enter, exit, pop-enter and pop-exit, in that order.
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        Fragment fragment = SpeakersLinkFragment.newInstance(getDeviceModel().getDevice().getId());
        // Lets SpeakersLinkFragment reach this fragment through getTargetFragment.
        fragment.setTargetFragment(this, 0);
        transaction.replace(R.id.Q2, fragment, SpeakersLinkFragment.class.getName());
        // Adding the transaction to the back stack lets Back return to this dashboard.
        transaction.addToBackStack(SpeakersLinkFragment.class.getName());
        transaction.commit();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.REMOTE_DEVICE_DASHBOARD;
    }

    @Override
    public void onDestroyView() {
        unregisterObserver();
        super.onDestroyView();
    }

    @Override
    protected void onLoaderReady() {
        reloadRequired = true;
    }

    @Override
    protected void onHeaderReady(DashboardHeaderView headerView) {
        // The handle button reflects whether the device is groupable and whether it can create a
        // group. The second argument is always false here.
        headerView.updateHandleButton(isGroupable(), false, canCreateGroup());
    }

    @Override
    protected void onViewReady() {
        // Paired with the unregister in onDataReset.
        BusProvider.getBus().register(this);
    }

    @Override
    protected boolean isDeviceSupported(DeviceModel deviceModel) {
        actionLog = new RemoteDeviceLog(deviceModel.getDevice());
        // Reads the host activity's launch intent, so the fragment must be attached when this
        // runs.
        Bundle args = getActivity().getIntent().getExtras();
        if (args != null) {
            boolean isLaunchedByExternalCause =
                    args.getBoolean("com.draratro.songpal.internal.intent.extra.launched_by_external_cause");
            // Setup is checked right away only for an external launch with at least one protocol
            // already connected. Other launches wait for observer callbacks.
            if (isLaunchedByExternalCause && deviceModel.getConnectedProtocols().size() > 0) {
                if (!launchActivationIfNeeded()) {
                    checkDeviceSetup(deviceModel);
                }
            }
        }
        deviceModel.addObserver(deviceObserver);
        // Any power state other than ON makes the dashboard ask the device to power on.
        if (deviceModel.getPowerManager().getPowerState() != DevicePowerState.ON) {
            deviceModel.getControllers().getPowerSwitch().setPower(true);
        }
        // Every device is accepted.
        return true;
    }

    @Override
    protected boolean hasLoaderEnabled() {
        // Worked values: for an FY14_PAS device with reloadRequired true, functions with UPNP give
        // !true || !true = false, and functions without UPNP give true. For other categories,
        // reloadRequired true always gives false.
        if (deviceModel != null && deviceModel.getProductCategory() == ProductCategory.FY14_PAS) {
            return !reloadRequired || !deviceModel.getFunctions().hasProtocol(Protocol.UPNP);
        } else {
            return !reloadRequired;
        }
    }

    @Override
    protected void onDataReset() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected int getTitleResId() {
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    public IDashboardPanelLoader getPanelLoader() {
        // Callers must handle a null loader when no device model is set.
        if (deviceModel == null) {
            SpLog.warn(TAG, "mDeviceModel is null, it may happen only for Test device.");

            return null;
        }

        return deviceModel.getControllers().getPanelLoader();
    }

    @Subscribe
    public void onDmsListUpdated(@SuppressWarnings("unused") DmsUpdateEvent event) {
        updateDashboardPanelsOnUi(true);
    }

    @Subscribe
    public void onProtocolUpdated(ProtocolReadyEvent event) {
        // A matching device refreshes the panels. An event with no protocols also refreshes, so a
        // matching empty event refreshes twice before returning.
        if (deviceModel != null
                && deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            updateDashboardPanelsOnUi(false);
        }
        if (event.getProtocols() == null || event.getProtocols().size() == 0) {
            updateDashboardPanelsOnUi(false);
            return;
        }

        // Only a TANDEM_IP event runs a full panel load, and only when a loader exists.
        if (event.getProtocol() == Protocol.TANDEM_IP) {
            final IDashboardPanelLoader panelLoader = getPanelLoader();
            if (panelLoader != null) {
                panelLoader.load();
            }
        }
    }

    @Subscribe
    public void onServiceBound(SongPalServicesConnectionEvent event) {
        // Kept for the isDeviceMarked and isDeviceHidden checks in the launch methods.
        foundationService = event.getFoundationService();
        final DeviceId deviceId = getDeviceId();
        DeviceModel dm = null;
        if (foundationService != null && deviceId != null) {
            dm = foundationService.getDeviceModel(deviceId);
        }
        if (dm != null) {
            synchronized (initializedProtocols) {
                // Example: the previous snapshot is {TANDEM_BT} and the device now reports
                // {TANDEM_BT, SCALAR}, so reloadRequired becomes false and hasLoaderEnabled can
                // return true again. On the first bind the snapshot is empty, so nothing changes.
                if (initializedProtocols.size() == 1 &&
                        (initializedProtocols.contains(Protocol.TANDEM_BT) || initializedProtocols.contains(Protocol.TANDEM_BLE)) &&
                        (dm.getConnectedProtocols().contains(Protocol.SCALAR)
                                || dm.getConnectedProtocols().contains(Protocol.TANDEM_IP))) {
                    SpLog.debug(TAG, "Initialized protocol has been updated. Need to reload the function list.");
                    reloadRequired = false;
                }
                // The snapshot is replaced in full, not merged.
                initializedProtocols.clear();
                initializedProtocols.addAll(dm.getConnectedProtocols());
            }
        }
        // The base handling runs after the snapshot is updated.
        super.onSongPalServicesBound(event);
    }

    @Override
    @Subscribe
    public void onSetupAlexaOoBE(SetupAlexaOoBEEvent event) {
        super.onSetupAlexaOoBE(event);
    }

    @Subscribe
    public void onSetupCastOoBE(SetupOoBEEvent event) {
        super.handleSetupOoBE(event);
    }

    @Override
    protected TargetLog getTargetLog() {
        return actionLog;
    }

    @Override
    protected DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener() {
        return new DashboardHeaderView.OnDashboardHeaderAction() {
            @Override
            public void onZoneSelected(int zoneIndex) {

            }

            @Override
            public void onHandleGroup() {
                if (actionLog != null) {
                    actionLog.onUiPartSelected(AlUiPart.DASHBOARD_CREATE_GROUP);
                }
                showSpeakersLinkFragment();
            }

            @Override
            public void onInfoRequested() {
                // Without a device id the battery dialog cannot be created, so the tap is ignored
                // and not logged.
                if (getDeviceId() == null) return;
                if (actionLog != null) {
                    actionLog.onUiPartSelected(AlUiPart.BATTERY_DETAIL);
                }

                BatteryInfoDetailDialogFragment.newInstance(getDeviceId())
                        .show(getChildFragmentManager(), null);
            }
        };
    }

    @Override
    protected String getPanelDomain() {
        // Panels are grouped by the device's model name.
        return DeviceUtil.getModelName(getDeviceModel());
    }
}
