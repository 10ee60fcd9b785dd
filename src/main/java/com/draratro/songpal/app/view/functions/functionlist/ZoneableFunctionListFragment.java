/*
 * Runs the remote-device dashboard for a device whose outputs are split into zones, as a subclass
 * of FLBaseFragment. isDeviceSupported looks up the ZoneModel, registers zoneModelObserver and
 * schedules the first zone change. A pick in the header's zone list goes through switchToZone,
 * which asks the selected zone's ZoneableLoader to change zone and answers in a callback, and
 * through rebindDeviceModel, which moves deviceModelObserver to that zone's DeviceModel and points
 * its controllers at the zone. Model updates and bus events redraw the panels, and setup-related
 * updates may open AddDeviceActivity or call checkDeviceSetup. currentZone, currentDeviceModel and
 * loaderStarted are shared by all these paths.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.controller.funcselection.ZoneableLoader;
import com.draratro.songpal.app.controller.player.DlnaPlayerController;
import com.draratro.songpal.app.controller.power.PowerSwitch;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SetupAlexaOoBEEvent;
import com.draratro.songpal.app.eventbus.event.SetupOoBEEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.Controllers;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.app.model.device.NetworkStatus;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.model.device.SettingsTree;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.IAUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.functions.functionlist.adapter.GroupableDevicesHelper;
import com.draratro.songpal.app.view.functions.group.SpeakersLinkFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerHandler;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.app.view.oobe.AddDeviceActivity;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/**
 * Dash Board Top
 *
 */
public class ZoneableFunctionListFragment extends FLBaseFragment {
    private static final String logTag = "ZoneableFunctionListFragment";
    /**
     * Zone that the observer and controllers are bound to. It is null until rebindDeviceModel
     * runs, and it is cleared in onDestroyView when a model was bound; while it is null,
     * getTargetDevice falls back to the fragment's own device model.
     */
    private Zone currentZone;
    /**
     * Set in isDeviceSupported and null before that. onResume and onDestroyView check it for null,
     * while most other methods assume it is set.
     */
    private ZoneModel zoneModel;
    /**
     * Model that deviceModelObserver is registered on. Each reassignment removes the observer from
     * the old model first, so only one model notifies this fragment at a time.
     */
    private DeviceModel currentDeviceModel;

    private TargetLog targetLog;
    /**
     * Makes onTargetZoneChanged call load on the dashboard loader once. It is cleared in
     * isDeviceSupported and on each zone pick, so the next zone change loads again.
     */
    private boolean loaderStarted = false;
    /**
     * Set in onAttach only when the host context implements MiniPlayerHandler, and cleared in
     * onDetach, so it may be null.
     */
    private MiniPlayerHandler miniPlayerHandler;

    /**
     * Reacts to updates of the current zone's device model. Functions and SettingsTree redraw the
     * list. Settings, network, Google Home activation and EciaPresenter updates may start the
     * add-device flow or run checkDeviceSetup. Power-off finishes the activity.
     */
    private final Observer deviceModelObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object arg) {

            SpLog.info(logTag, "onDeviceModel updated");

            // The observed model passes the changed part as arg, so the branch is chosen by its
            // runtime type; an arg of any other type does nothing.
            if (arg instanceof Functions) {
                updateDashboardPanelsOnUi(true);
            } else if (arg instanceof SettingsTree) {
                updateDashboardPanelsOnUi(true);

                // only on the main zone
                if (zoneModel.getZones().indexOf(zoneModel.getCurrentZone()) != 0) {
                    return;
                }

                // isDeviceReachable is false only for an Alexa Flag A model reported OUT_OF_RANGE,
                // so such a device never starts setup from this update.
                if (!isDeviceReachable()) {
                    return;
                }

                // if add device have been launched by ourself then this should not be done again
                if (launchAddDeviceIfNeeded()) {
                    return;
                }

                if (getDeviceModel() == null) {
                    return;
                }
                checkDeviceSetup(getDeviceModel());
            } else if (arg instanceof NetworkStatus) {
                // only on the main zone
                if (zoneModel.getZones().indexOf(zoneModel.getCurrentZone()) != 0) {
                    return;
                }

                if (!isDeviceReachable()) {
                    return;
                }

                // if add device have been launched by ourself then this should not be done again
                if (launchAddDeviceIfNeeded()) {
                    return;
                }

                if (getDeviceModel() == null) {
                    return;
                }
                checkDeviceSetup(getDeviceModel());
            } else if (arg instanceof DeviceModel.GoogleHomeAppActivationStatus) {
                // GoogleHomeAppActivationStatusチェック
                DeviceModel model = ZoneableFunctionListFragment.this.currentDeviceModel;
                if (model == null) {
                    return;
                }
                NetworkStatus networkStatus = model.getNetworkStatus();
                // Setup is not checked while the connection status is still UNKNOWN; a later
                // NetworkStatus update can do it.
                if (networkStatus.getConnectionStatus() == NetworkStatus.ConnectionStatus.UNKNOWN) {
                    return;
                }

                // if add device have been launched by ourself then this should not be done again
                if (launchAddDeviceIfNeeded()) {
                    return;
                }

                if (getDeviceModel() == null) {
                    return;
                }
                checkDeviceSetup(getDeviceModel());

            } else if (arg instanceof PowerManager) {
                // The device has been powered off, so the activity should be closed
                PowerManager powerManager = (PowerManager) arg;
                boolean powerOff = powerManager.getPowerState() == DevicePowerState.OFF;
                if (powerOff && getActivity() != null) {
                    // finish is posted to the UI thread instead of running on the thread that sent
                    // the notification.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    });
                }

            } else if (arg instanceof EciaPresenter) {
                EciaPresenter modelEciaPresenter = (EciaPresenter) arg;

                // Only the NEED_UPDATE state leads to the reachability, add-device and setup
                // checks; any other state is ignored.
                if (modelEciaPresenter.getSettingRequiredState() ==
                        EciaPresenter.SettingRequiredState.NEED_UPDATE) {

                    if (!isDeviceReachable()) {
                        return;
                    }

                    if (launchAddDeviceIfNeeded()) {
                        return;
                    }

                    if (getDeviceModel() == null) {
                        return;
                    }
                    checkDeviceSetup(getDeviceModel());
                }
            }
        }
    };

    /**
     * Asks about the fragment's own device, not the zone's model; the result feeds the header's
     * group button.
     */
    private boolean hasGroupableMembers() {
        return GroupableDevicesHelper.isGroupable(
                getFoundationService().getFoundation(), getDeviceModel().getDevice());
    }

    private boolean isGroupableDevice() {
        return GroupableDevicesHelper.isGroupableDevice(
                getDeviceModel().getDevice());
    }

    /**
     * Only the device UUID is stored in the arguments, under TARGET_DEVICE_UUID. A null deviceId
     * throws NullPointerException when getUuid is called.
     */
    public static ZoneableFunctionListFragment newInstance(DeviceId deviceId) {
        ZoneableFunctionListFragment fragment = new ZoneableFunctionListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing before the fragment is resumed, so calls that arrive early depend on onResume
     * to repeat it. Otherwise it starts the loader once until loaderStarted is cleared, lets the
     * mini player react, and redraws the panels.
     */
    private void onTargetZoneChanged(Zone zone) {
        SpLog.info(logTag, "onTargetZoneChanged: " + zone.getPresenter().getText());


        if (!isResumed()) {
            SpLog.warn(logTag, "not resumed yet");
            return;
        }

        if (!loaderStarted) {
            getDashboardLoader().load();
            loaderStarted = true;
        }
        if(miniPlayerHandler != null) {
            miniPlayerHandler.handleAction();
        }

        updateDashboardPanelsOnUi(true);
    }


    /**
     * Returns at once when zone equals currentZone, so repeated calls with the same zone rebind
     * nothing. Otherwise it moves the observer to the new zone's model, points the controllers at
     * the zone and switches the zone on if needed.
     */
    private void rebindDeviceModel(Zone zone) {
        if (zone.equals(currentZone)) {
            return;
        }
        // change device
        currentZone = zone;

        // The old model is null on the first bind, so there is nothing to detach.
        if (currentDeviceModel != null) {
            currentDeviceModel.deleteObserver(deviceModelObserver);
        }
        zoneModel.setCurrentZone(zone);
        // currentZone has already been set above, so getTargetDevice returns this zone's model
        // rather than the fragment's device.
        currentDeviceModel = getTargetDevice();

        if (currentDeviceModel != null) {
            currentDeviceModel.addObserver(deviceModelObserver);
            bindControllersToZone(currentDeviceModel, zone);

            // Any power state other than ON sends a power-on request, after the power switch has
            // been pointed at the current zone.
            if (currentDeviceModel.getPowerManager().getPowerState() != DevicePowerState.ON) {
                PowerSwitch powerSwitch = currentDeviceModel.getControllers().getPowerSwitch();
                powerSwitch.setCurrentZone(zoneModel.getCurrentZone());
                powerSwitch.setPower(true);
            }
            refreshHeaderOnUi();
            updateDashboardPanelsOnUi(false);
        }
    }

    /**
     * The launch condition is:
     * 1. The target device model exists
     * 2. The target device is not ready
     * 3. The target is Alexa Flag A device
     * 4. The target is "Google Home Application" not active.
     * 5. The target is free to add
     */
    private boolean launchAddDeviceIfNeeded() {

        // The target device model exists
        if (currentDeviceModel == null) {
            return false;
        }

        // The target device is not ready
        if (currentDeviceModel.isReady()) {
            return false;
        }

        // The target is Alexa Flag A device
        boolean alexaFlagAEnabled = currentDeviceModel.isAlexaFlagA();

        DeviceModel.GoogleHomeAppActivationStatus status = currentDeviceModel.getGoogleHomeAppActivationStatus();

        // The target is "Google Home Application" not active.
        if (!(alexaFlagAEnabled &&  DeviceModel.GoogleHomeAppActivationStatus.NOT_ACTIVATED == status)) {
            return false;
        }

        // The target is free to add
        DeviceId deviceId = getDeviceId();

        // A device already under setup is left alone. With no service or no id, this check is
        // skipped.
        if (getFoundationService() != null && deviceId != null) {
            if (getFoundationService().isDeviceHidden(deviceId)) {
                return false;
            }
        }

        // setReady has not run yet, so with no activity the model stays not ready and a later
        // notification can try again.
        if (getActivity() == null) {
            return false;
        }

        // all conditions passed, so launch the add device flow
        currentDeviceModel.setReady();
        Intent intent = AddDeviceActivity.createLaunchIntent(
                getActivity(), AddDeviceActivity.LaunchReason.ADD_DEVICE_START, currentDeviceModel.getDevice().getId());
        // Models that IAUtil supports and that have no IA device info yet get the IA notice extra;
        // all others get the GHA one. Exactly one of the two flags is set.
        if (IAUtil.isSupportedModel(currentDeviceModel.getDevice().getCapability().getModelName())
                && currentDeviceModel.getDevice().getIaDeviceInfo() == null) {
            intent.putExtra("NEED_INFORM_IA_WITH_NEVER_SHOW", true);
        } else {
            intent.putExtra("NEED_INFORM_GHA_WITH_NEVER_SHOW", true);
        }
        getActivity().startActivity(intent);

        return true;
    }

    /**
     * Handles two kinds of ZoneModel notification. The NOTIFY_TOKEN object only toggles whether
     * the header's zone list is enabled, and any other argument refreshes the zone list, the
     * selection and the panels on the UI thread.
     */
    private final Observer zoneModelObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            // Compared by identity, so only that exact token object takes this branch.
            if (data == ZoneModel.NOTIFY_TOKEN) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        setZonesEnabled(zoneModel.isEnabled());
                    }
                });
                return;
            }
            SpLog.info(logTag, "onZoneModel updated");

            // When no zone is selected, selectActiveZone is asked to pick one before the posted
            // Runnable reads getCurrentZone.
            if (zoneModel.getCurrentZone() == null) {
                SpLog.verbose(logTag, "Target zone is null after zone model is updated...");
                zoneModel.selectActiveZone();
            }

            runOnUi(new Runnable() {
                @Override
                public void run() {
                    SpLog.debug(logTag, zoneModel.getCurrentZone().getPresenter().getText() + " new zone?");
                    DashboardHeaderView headerView = getHeaderView();
                    // release時
                    if (headerView == null) {
                        // A null header means the view is gone, so the header and panels are not
                        // updated.
                        return;
                    }
                    headerView.updateZones(getDashboardLoader().filterZones(zoneModel.getZones()));
                    headerView.setZone(zoneModel.getZones().indexOf(zoneModel.getCurrentZone()));
                    onTargetZoneChanged(zoneModel.getCurrentZone());
                    updateDashboardPanelsOnUi(false);
                }
            });


        }
    };

    /**
     * Replaces the R.id.Q2 container with SpeakersLinkFragment for the fragment's own device, with
     * this fragment as its target. The transaction is added to the back stack under the class
     * name, so Back returns to the dashboard.
     */
    private void showSpeakersLinkFragment() {
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        Fragment fragment = SpeakersLinkFragment.newInstance(getDeviceModel().getDevice().getId());
        fragment.setTargetFragment(this, 0);
        tran.replace(R.id.Q2, fragment, SpeakersLinkFragment.class.getName());
        tran.addToBackStack(SpeakersLinkFragment.class.getName());
        tran.commit();
    }


    /**
     * Called from the loader callback's onPanelsLoaded, which logs a zone change failure. It takes
     * the loader's current zone as the one to show and moves zoneModel, the observer and the
     * header selection back to it, then redraws and reloads. Without a header it does nothing.
     */
    private void rebindHeaderZone() {
        DashboardHeaderView headerView = getHeaderView();
        if (headerView == null) {
            return;
        }

        // Read before setCurrentZone, so it comes from the loader of the zone that zoneModel held
        // until now.
        Zone zone = getDashboardLoader().getCurrentZone();
        zoneModel.setCurrentZone(zone);


        // The observer moves to the zone's own model; currentZone and loaderStarted are not
        // changed here.
        currentDeviceModel.deleteObserver(deviceModelObserver);
        currentDeviceModel = zone.getZoneDeviceModel();
        currentDeviceModel.addObserver(deviceModelObserver);

        // -1 means the header does not list this zone, and its selection is then left unchanged.
        int zonePosition = headerView.getZonePosition(zone);
        if (zonePosition != -1) {
            headerView.setZone(zonePosition);
        }


        updateDashboardPanelsOnUi(false);

        getDashboardLoader().load();
    }

    /**
     * Treats every device as reachable except an Alexa Flag A model whose Google Home activation
     * status is OUT_OF_RANGE. With no model bound it also returns true.
     */
    private boolean isDeviceReachable() {

        DeviceModel model = currentDeviceModel;
        if (model == null) {
            return true;
        }

        if (!model.isAlexaFlagA()) {
            return true;
        }

        DeviceModel.GoogleHomeAppActivationStatus googleHomeAppActivationStatus = model.getGoogleHomeAppActivationStatus();
        if (googleHomeAppActivationStatus == DeviceModel.GoogleHomeAppActivationStatus.OUT_OF_RANGE) {
            return false;
        }

        return true;
    }

    /**
     * Passes whether this device can join a group and whether groupable members exist; the second
     * argument is always false.
     */
    private void updateHeaderGroupState() {
        getHeaderView().updateHandleButton(isGroupableDevice(), false, hasGroupableMembers());
    }

    /**
     * Always false; this fragment starts its own loading through getDashboardLoader.
     */
    @Override
    protected boolean hasLoaderEnabled() {
        return false;
    }

    /**
     * Fills the header from zoneModel. With no current zone the loader is reset; otherwise the
     * zone change path runs, which does nothing until the fragment is resumed.
     */
    @Override
    protected void onHeaderReady(DashboardHeaderView header) {
        updateHeaderGroupState();
        header.updateZones(getDashboardLoader().filterZones(zoneModel.getZones()));

        Zone curZone = zoneModel.getCurrentZone();
        if (curZone != null) {
            int pos  = zoneModel.getZones().indexOf(curZone);
            // indexOf gives -1 when the zone is not in the list, and the header selection is then
            // left as it is.
            if (pos != -1) header.setZone(pos);
        }

        if (zoneModel.getCurrentZone() == null) {
            getDashboardLoader().reset();
        } else {
            onTargetZoneChanged(zoneModel.getCurrentZone());
        }
    }

    @Override
    protected int getTitleResId() {
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.REMOTE_DEVICE_DASHBOARD;
    }

    private void setZonesEnabled(boolean flag) {
        DashboardHeaderView  headerView = getHeaderView();
        if (headerView == null) {
            return;
        }
        headerView.setZonesEnabled(flag);
    }

    /**
     * Shows an informational dialog only when all of these hold: the picked position is not 0, a
     * zone is selected, its model reports STR-AN1000 or TA-AN1000, there are exactly three zones,
     * and neither zone 1 nor zone 2 is ON. For example, picking position 2 on such a device with
     * both extra zones OFF shows it, but if zone 1 is ON nothing is shown. The dialog does not
     * stop the switch that follows.
     */
    private void showZoneSwitchWarning(int newPosition) {
        if (newPosition == 0) {
            return;
        }

        Zone currentZone = zoneModel.getCurrentZone();
        if (currentZone == null) {
            return;
        }

        String modelName = currentZone.getZoneDeviceModel().getDeviceVersion();
        if (!("STR-AN1000".equals(modelName) || "TA-AN1000".equals(modelName))) {
            return;
        }

        if (zoneModel.getZones().size() != 3) {
            return;
        }

        DevicePowerState target1PowerState = zoneModel.getZones().get(1).getZoneDeviceModel().getPowerManager().getPowerState();
        DevicePowerState target2PowerState = zoneModel.getZones().get(2).getZoneDeviceModel().getPowerManager().getPowerState();

        if (target1PowerState == DevicePowerState.ON || target2PowerState == DevicePowerState.ON) {
            return;
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setMessage(getString(R.string.ha));

        // The positive button has no listener, so it only closes the dialog.
        dialogBuilder.setPositiveButton(R.string.B1, null);
        dialogBuilder.show();
    }

    @Override
    protected void onLoaderReady() {

    }

    @Override
    protected void onViewReady() {
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDataReset() {
        BusProvider.getBus().unregister(this);
    }

    /**
     * With no zone bound yet, it falls back to the fragment's own device model.
     */
    protected DeviceModel getTargetDevice() {
        if (currentZone == null) {
            return getDeviceModel();
        }

        return currentZone.getZoneDeviceModel();
    }

    @Override
    public IDashboardPanelLoader getPanelLoader() {
        //  Loader is changeable regarding the selected zone
        return zoneModel.getCurrentZone().getZoneDeviceModel().getControllers().getPanelLoader();
    }

    /**
     * The cast expects every zone's panel loader to be a ZoneableLoader; any other type throws
     * ClassCastException.
     */
    private ZoneableLoader getDashboardLoader() {
        return (ZoneableLoader) getPanelLoader();
    }

     /**
      * Points the player and volume controllers of deviceModel at zone. The DLNA controller of
      * every zone that has one is also pointed at zone, so all of them follow the selection.
      */
     private void bindControllersToZone(DeviceModel deviceModel, Zone zone) {
         Controllers controllers = deviceModel.getControllers();
         controllers.getPlayerController().setCurrentZone(zone);

         // DLNA is unique and get zone model from another zone
         for (Zone otherZone : zoneModel.getZones()) {
             DlnaPlayerController dlnaPlayerController = otherZone.getZoneDeviceModel()
                     .getControllers().getDlnaPlayerController();
             if (dlnaPlayerController != null) {
                dlnaPlayerController.setCurrentZone(zone);
             }
         }
         controllers.getVolumeController(null).setCurrentZone(zone);
    }

    @Subscribe
    public void onDmsListUpdated(DmsUpdateEvent event) {
        updateDashboardPanelsOnUi(true);
    }

    /**
     * Only a ProtocolReadyEvent for the bound model's device id triggers a redraw; events for
     * other devices are ignored.
     */
    @Subscribe
    public void onProtocolUpdated(ProtocolReadyEvent event) {
        if (currentDeviceModel != null && currentDeviceModel.getDevice().getId().equals(event.getDeviceId())
                ) {
            updateDashboardPanelsOnUi(false);
        }
    }

    /**
     * These bus handlers only forward their events to the FLBaseFragment handlers.
     */
    @Subscribe
    public void onServiceBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Subscribe
    @Override
    public void onSetupAlexaOoBE(SetupAlexaOoBEEvent event) {
        super.onSetupAlexaOoBE(event);
    }

    @Subscribe
    public void onSetupCastOoBE(SetupOoBEEvent event) {
        super.handleSetupOoBE(event);
    }

    @Override
    protected TargetLog getTargetLog() {
        return targetLog;
    }

    @Override
    protected DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener() {
        return new DashboardHeaderView.OnDashboardHeaderAction() {
            @Override
            public void onZoneSelected(int position) {
                // While zoneModel is disabled, picks are ignored.
                if (!zoneModel.isEnabled()) {
                    return;
                }
                showZoneSwitchWarning(position);
                Zone selectedZone = zoneModel.getZones().get(position);

                // Cleared so that onTargetZoneChanged loads the new zone's panels once the switch
                // completes.
                loaderStarted = false;
                // switchToZone commits the zone through the loader's callback, while
                // rebindDeviceModel binds the observer and controllers right away.
                switchToZone(selectedZone);

                // for backward compatible as to some data sources
                rebindDeviceModel(selectedZone);
            }

            @Override
            public void onHandleGroup() {
                targetLog.onUiPartSelected(AlUiPart.DASHBOARD_CREATE_GROUP);
                Zone currentZone = zoneModel.getCurrentZone();
                // Grouping needs an active current zone; otherwise an OK dialog is shown and
                // nothing else happens.
                if (currentZone == null || !currentZone.isActive()) {
                    new OkDialogFragment.Builder(R.string.ga)
                            .build().show(getFragmentManager(), null);
                    return;
                }
                showSpeakersLinkFragment();
            }

            @Override
            public void onInfoRequested() {

            }
        };
    }

    @Override
    protected String getPanelDomain() {
        // Uses the model name of the fragment's own device, not that of the selected zone.
        return DeviceUtil.getModelName(getDeviceModel());
    }

    /**
     * Does nothing when the zone is already current. Otherwise it installs a callback on the
     * selected zone's own loader and asks that loader to change zone. onZoneChanged commits the
     * new zone to zoneModel, the panels and the header, and onPanelsLoaded is treated as a failure
     * that restores the header through rebindHeaderZone.
     */
    private void switchToZone(final Zone selectedZone) {

        if (selectedZone.equals(zoneModel.getCurrentZone())) {
            return;
        }

        ZoneableLoader loader = (ZoneableLoader) selectedZone.getZoneDeviceModel()
                .getControllers().getPanelLoader();

        // The callback is set before setCurrentZone, so a reply made during that call still
        // reaches it.
        loader.setZoneCallback(new ZoneableLoader.Callback() {
            @Override
            public void onZoneChanged(final Zone newZone) {
                SpLog.verbose(logTag, "onChangeZone()");
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // zoneModel is updated first because the redraw and the header index below
                        // both read it.
                        zoneModel.setCurrentZone(newZone);
                        updateDashboardPanelsOnUi(false);
                        DashboardHeaderView headerView = getHeaderView();
                        if (headerView != null) {
                            headerView.setZone(zoneModel.getZones().indexOf(newZone));
                        }
                        onTargetZoneChanged(newZone);
                    }
                });

            }

            @Override
            public void onPanelsLoaded() {
                SpLog.error(logTag, "onZoneChangeFailure()");
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        DebugToast.logDebugMessage(SongPal.getContext(), "changing zone is fail !");
                        rebindHeaderZone();
                    }
                });
            }
        });
        loader.setCurrentZone(selectedZone);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof MiniPlayerHandler) {
            miniPlayerHandler = (MiniPlayerHandler)context;
        }
    }

    @Override
    public void onDetach() {
        miniPlayerHandler = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Both observers are removed so the models stop calling into a fragment that has no view.
        // currentZone is cleared so that the next rebindDeviceModel does not return early on the
        // same zone.
        if (zoneModel != null) {
            zoneModel.deleteObserver(zoneModelObserver);
        }
        if (currentDeviceModel != null) {
            currentDeviceModel.deleteObserver(deviceModelObserver);
            currentZone = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to do until isDeviceSupported has found a zone model with a current zone.
        if (zoneModel == null || zoneModel.getCurrentZone() == null) {
            return;
        }
        // Repeated here because onTargetZoneChanged returns early while the fragment is not
        // resumed.
        onTargetZoneChanged(zoneModel.getCurrentZone());
        // After the first start or onDestroyView, currentZone is null, so the zone is bound here;
        // later resumes with the same zone skip the rebind.
        rebindDeviceModel(zoneModel.getCurrentZone());
        updateDashboardPanelsOnUi(false);

        setZonesEnabled(zoneModel.isEnabled());
    }

    @Override
    protected boolean isDeviceSupported(DeviceModel targetModel) {
        // Returns false, and the device counts as unsupported, when the foundation has no
        // ZoneModel for it. Otherwise it sets up logging and observers and always returns true.
        targetLog = new RemoteDeviceLog(targetModel.getDevice());
        zoneModel = getFoundationService().getZoneModel(targetModel.getDevice().getId());
        if (zoneModel == null) {
            return false;
        }

        // Runs only when the activity carries the external-cause extra and the first zone is
        // current. currentDeviceModel may still be null here; launchAddDeviceIfNeeded then returns
        // false and setup is checked for targetModel.
        if (getActivity().getIntent().getBooleanExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", false)
                && zoneModel.getZones().indexOf(zoneModel.getCurrentZone()) == 0) {
            if (!launchAddDeviceIfNeeded()) {
                checkDeviceSetup(targetModel);
            }
        }
        zoneModel.addObserver(zoneModelObserver);

        final Zone zone = zoneModel.getCurrentZone();

        // Reset so that the first onTargetZoneChanged call loads the panels.
        loaderStarted = false;

        runOnUi(new Runnable() {
            @Override
            public void run() {
                // zone was read before posting, so a null current zone skips the zone change but
                // still updates the header.
                if (zone != null) {
                    onTargetZoneChanged(zone);
                }
                updateDashboardHeader();
            }
        });
        return true;
    }


}
