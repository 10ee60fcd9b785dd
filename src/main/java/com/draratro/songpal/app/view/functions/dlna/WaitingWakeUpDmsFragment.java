/*
 * Shows a waiting screen while a UPnP media server behind a target device is woken, then either
 * posts a transition to the DLNA browser or shows an error dialog. onCreate reads the device ID
 * and server UUID. The attempt starts only when the services-connected bus event delivers a
 * FoundationService and the device is on. WakeUpDms answers through wakeUpCallback, while standby,
 * lost control, ID invalidation, function inactivation and group changes stop it through
 * cancelWaiting. onDestroyView releases everything and pops this screen unless the browser was
 * opened or the activity is rotating; a saved failure flag brings the error back after recreation.
 */
package com.draratro.songpal.app.view.functions.dlna;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.funcselection.HomeNetworkDashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceIdInvalidatedEvent;
import com.draratro.songpal.app.eventbus.event.LostControlEvent;
import com.draratro.songpal.app.eventbus.event.McAliveGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.MrGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.missions.upnp.WakeUpDms;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.view.BackStackOption;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseStackManager;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * WakeUpDmsの結果をユーザーに表示する為のFragment
 */
public class WaitingWakeUpDmsFragment extends Fragment implements BackStackOption {
    private static final String logTag = WaitingWakeUpDmsFragment.class.getSimpleName();

    /**
     * Set only by onSongPalServicesBound. While it is null, findDms returns null,
     * isDevicePoweredOn returns false and cancelWaiting does nothing.
     */
    private FoundationService foundationService;
    /**
     * The running wake attempt. It is null before the attempt starts and after it is stopped, so
     * calling cancelWaiting again after a stop does nothing.
     */
    private WakeUpDms wakeUpDms;
    /**
     * Kept so that onDestroyView can dismiss the dialog and onResume can tell whether the dialog
     * still has to be built.
     */
    private ErrorDialogFragment errorDialog;
    private DeviceId deviceId;
    private String dmsUuid;
    /**
     * Set when the wake attempt fails and written to the saved instance state. After recreation it
     * stops onSongPalServicesBound from retrying and makes onResume show the error again.
     */
    private boolean wakingUpFailed = false;
    /**
     * Set once the browser transition has been posted, so that onDestroyView no longer pops this
     * screen off the back stack.
     */
    private boolean browserOpened = false;
    /**
     * The model that powerObserver is attached to. For a zone device with a current zone this is
     * the zone's device model, not the target's own model.
     */
    private DeviceModel deviceModel;

    private void dismissErrorDialog() {
        // Does nothing when no dialog is showing. Clearing the field afterwards is what lets
        // onResume build a new dialog later.
        if (errorDialog == null) return;
        errorDialog.dismiss();
        errorDialog = null;
    }

    /**
     * Looks the server up in the foundation's DMS registry. It returns null when the service is
     * not bound yet or when the UUID string fails to parse.
     */
    private Dms findDms(String aDmsUuid) {
        if (foundationService == null) {
            return null;
        }
        Dms dms;
        try {
            UpnpUuid upnpUuid = new UpnpUuid(aDmsUuid);
            dms = foundationService.getFoundation().getDmsRegistry().getDms(upnpUuid);
        } catch (IdSyntaxException ise) {
            return null;
        }
        return dms;
    }

    /**
     * Zone devices report power through their zone model; other devices report it through their
     * own power manager. An unbound service or an unknown device counts as off, so no wake attempt
     * starts.
     */
    private boolean isDevicePoweredOn() {
        if (foundationService == null) {
            return false;
        }
        DeviceModel model = foundationService.getDeviceModel(deviceId);
        if (model == null) {
            return false;
        }

        DevicePowerState powerState;
        if (model.isZoneDevice()) {
            powerState = foundationService.getZoneModel(deviceId).getPowerState();
        } else {
            powerState = model.getPowerManager().getPowerState();
        }

        return powerState == DevicePowerState.ON;
    }

    /**
     * The bundle must hold the keys written by createArguments, or onCreate throws
     * IllegalArgumentException.
     */
    public static WaitingWakeUpDmsFragment newInstance(Bundle bundle) {
        WaitingWakeUpDmsFragment fragment = new WaitingWakeUpDmsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stops the attempt without telling the user. It needs both a bound service and a running
     * attempt, and does nothing otherwise.
     */
    private void cancelWaiting() {
        SpLog.debug(logTag, "onDisconnected : cancel waiting");
        if (foundationService != null && wakeUpDms != null) {
            wakeUpDms.stopWaking();
            wakeUpDms = null;
        }
    }

    private final Observer powerObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Only PowerManager notifications are handled. A change to STANDBY stops the waiting;
            // any other power state leaves the attempt running.
            if (!(arg instanceof PowerManager)) return;

            final PowerManager powerManager = (PowerManager) arg;
            if (powerManager.getPowerState() == DevicePowerState.STANDBY)
                cancelWaiting();
        }
    };

    private final WakeUpDms.Callback wakeUpCallback = new WakeUpDms.Callback() {
        @Override
        public void onWokeUp() {
            // Set before the transition is posted, so that when this view is destroyed later the
            // back stack is not popped.
            browserOpened = true;
            openDlnaBrowser();
        }

        @Override
        public void onWakeFailed() {
            // Remembered so that onResume can rebuild the dialog after recreation and
            // onSongPalServicesBound does not start a new attempt.
            wakingUpFailed = true;
            showErrorDialog();
        }
    };

    /**
     * Stores the device and the home network panel in the shared BrowseStackManager before posting
     * the transition, so the singleton already holds them when the browser screen opens.
     */
    private void openDlnaBrowser() {
        BrowseStackManager browseStackManager = BrowseStackManager.getInstance();
        browseStackManager.setDeviceAndPanel(deviceId, HomeNetworkDashboardPanel.INSTANCE);
        Bundle args = DlnaBrowseFragment.buildArgumentsKeepStack(
                deviceId, "0", dmsUuid, "0", false);
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_BROWSER, args));
    }

    private void showErrorDialog() {
        errorDialog = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.wake_up_dms_error))
                .setPositiveListener(errorClickListener)
                .build();
        // Shown under the tag errorDialog, which is the same tag onResume looks up to remove a
        // restored copy.
        errorDialog.show(getFragmentManager(), "errorDialog");
    }

    private final ErrorDialogFragment.ErrorDialogClickListener errorClickListener
            = new ErrorDialogFragment.ErrorDialogClickListener() {
        @Override
        public void onButtonClick(DialogInterface dialog, int whichButton, int buttonId) {
            FragmentManager fa = getActivity().getSupportFragmentManager();
            // Pops back-stack entries down to and including the one named with this class's full
            // name, which closes the waiting screen.
            fa.popBackStack(WaitingWakeUpDmsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };

    /**
     * Create arguments bundle for parent arguments
     *
     * @param deviceId Target device ID
     * @param dmsUuid  Target DMS UUID
     * @return Arguments
     */
    public static Bundle createArguments(DeviceId deviceId, String dmsUuid) {
        // The keys written here must match those read in onCreate. A null deviceId leaves
        // TARGET_DEVICE_UUID out, so onCreate would throw.
        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        args.putString("dmsUuid", dmsUuid);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments, a value under TARGET_DEVICE_UUID that is not a UUID, or a missing
        // dmsUuid all throw IllegalArgumentException, so the fragment never runs without a target.
        final Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException();
        }
        final Serializable uuidObj = args.getSerializable("TARGET_DEVICE_UUID");
        if (!(uuidObj instanceof UUID)) {
            throw new IllegalArgumentException();
        }
        deviceId = DeviceId.of((UUID) uuidObj);
        dmsUuid = args.getString("dmsUuid");

        if (deviceId == null || dmsUuid == null) {
            throw new IllegalArgumentException();
        }

        if (savedInstanceState != null) {
            // Only the failure flag is restored. A wake attempt that was running before recreation
            // is not resumed.
            wakingUpFailed = savedInstanceState.getBoolean("wakingUpFailed", false);
        }
    }

    @Override
    public boolean isBackStackable() {
        return true;
    }

    @Subscribe
    public void DeviceFunctionInactivatedEvent(DeviceFunctionInactivatedEvent ev) {
        if (!ev.getDeviceId().equals(deviceId)) {
            return;
        }
        if (foundationService == null || foundationService.getDeviceModel(deviceId) == null) {
            cancelWaiting();
            return;
        }
        Device device = foundationService.getDeviceModel(deviceId).getDevice();
        if (device.hasProtocols()) {
            return;
        }

        cancelWaiting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dlna_upnp_waiting, container, false);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.BD_text); // タイトル更新
        return v;
    }

    public boolean isSavedToBackStack() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means no bus event reaches the fragment while its state is being
        // torn down.
        BusProvider.getBus().unregister(this);

        dismissErrorDialog();

        // Like cancelWaiting, but it also detaches powerObserver. Both steps only run if a service
        // was bound, because nothing was started otherwise.
        if (foundationService != null) {
            if (wakeUpDms != null) {
                wakeUpDms.stopWaking();
                wakeUpDms = null;
            }
            if (deviceModel != null) {
                deviceModel.deleteObserver(powerObserver);
                deviceModel = null;
            }
        }

        // 画面回転ではない場合
        if ((getActivity().getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
            if (!browserOpened) {
                // WaitingWakeUpDmsFragment をスタックから消す
                FragmentManager fa = getActivity().getSupportFragmentManager();
                fa.popBackStack(WaitingWakeUpDmsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events, including the services-connected event that starts the wake attempt, are
        // only received between here and onDestroyView.
        BusProvider.getBus().register(this);
        // After recreation the flag is true but errorDialog is null. Any dialog restored under the
        // same tag is dismissed first, so exactly one dialog, built by this instance, is shown.
        if (wakingUpFailed && errorDialog == null) {
            Fragment restored = getFragmentManager().findFragmentByTag("errorDialog");
            if (restored instanceof ErrorDialogFragment) {
                ((ErrorDialogFragment) restored).dismiss();
            }
            showErrorDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("wakingUpFailed", wakingUpFailed);
        super.onSaveInstanceState(outState);
    }

    /**
     * デバイスIDが無効化された
     *
     * @param deviceIdInvalidatedEvent deviceIdInvalidatedEvent
     */
    @Subscribe
    public void onDeviceIdInvalidated(DeviceIdInvalidatedEvent deviceIdInvalidatedEvent) {
        DeviceId oldId = deviceIdInvalidatedEvent.getOldDeviceId();
        if (oldId.equals(deviceId)) {
            cancelWaiting();
        }
    }

    /**
     * MRグループ変更
     *
     * @param mrGroupEvent GroupUpdatedEvent
     */
    @Subscribe
    public void onGroupChangeEvent(MrGroupUpdatedEvent mrGroupEvent) {
        // Example: if the registry still puts the device in a group but none of the updated groups
        // contains it, waiting stops. If the registry has no group for it, waiting stops once an
        // updated group has it as master.
        if (foundationService == null) return;

        if (foundationService.getFoundation().getMrGroupRegistry().findGroupByDeviceId(deviceId) != null) {
            for (MrGroup group : mrGroupEvent.getMrGroups()) {
                if (group.containsDevice(deviceId)) {
                    return;
                }
            }
            // どのグループにも含まれなくなったら停止
            cancelWaiting();
        } else {
            for (MrGroup group : mrGroupEvent.getMrGroups()) {
                if (group.masterId.equals(deviceId)) {
                    cancelWaiting();
                }
            }
        }
    }

    /**
     * デバイスの制御を失った
     *
     * @param lostControlEvent LostControlEvent
     */
    @Subscribe
    public void onLostControl(LostControlEvent lostControlEvent) {
        if (lostControlEvent.getDeviceId().equals(deviceId)) {
            cancelWaiting();
        }
    }

    /**
     * MCグループ変更
     *
     * @param mcGroupUpdatedEvent GroupUpdatedEvent
     */
    @Subscribe
    public void onMcGroupChangeEvent(McAliveGroupUpdatedEvent mcGroupUpdatedEvent) {
        if (foundationService == null) return;

        // Works like onGroupChangeEvent, except that a group matches by its device ID in both
        // branches. In the first branch a missing match stops waiting; in the second branch a
        // match does.
        if (foundationService.getFoundation().getMcGroupRegistry().getGroup(deviceId) != null) {
            for (McGroup group : mcGroupUpdatedEvent.getGroups()) {
                if (group.getDeviceId().equals(deviceId)) {
                    return;
                }
            }
            // どのグループにも含まれなくなったら停止
            cancelWaiting();
        } else {
            for (McGroup group : mcGroupUpdatedEvent.getGroups()) {
                if (group.getDeviceId().equals(deviceId)) {
                    cancelWaiting();
                }
            }
        }
    }

    /**
     * SongPalServicesに接続された
     *
     * @param ev SongPalServicesConnectionEvent
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent ev) {
        // A failed attempt is not retried when the services reconnect, and this also covers a
        // failure restored from saved state.
        if (wakingUpFailed) {
            return;
        }
        foundationService = ev.getFoundationService();
        if (foundationService == null) {
            return;
        }
        if (dmsUuid == null) {
            return;
        }

        // An unpowered device is not woken. The screen simply stays on the waiting layout with
        // nothing running.
        if (!isDevicePoweredOn()) {
            SpLog.debug(logTag, "already disconnected");
            return;
        }

        // Passed to WakeUpDms together with TimeUnit.SECONDS, which bounds the attempt to one
        // minute.
        final long wakeUpTimeOutSec = 60;

        UpnpUuid uuid;
        try {
            // A malformed dmsUuid ends here without starting an attempt or showing an error.
            uuid = new UpnpUuid(dmsUuid);
        } catch (IdSyntaxException e) {
            return;
        }

        wakeUpDms = new WakeUpDms(uuid, foundationService.getFoundation(), wakeUpCallback);
        wakeUpDms.startWaking(wakeUpTimeOutSec, TimeUnit.SECONDS);

        deviceModel = foundationService.getDeviceModel(deviceId);
        // For a zone device with a current zone, the observer goes on that zone's device model.
        // Without a current zone it stays on the target's own model.
        if (deviceModel.isZoneDevice()) {
            Zone zone = foundationService.getZoneModel(deviceId).getCurrentZone();
            if (zone != null) {
                deviceModel = zone.getZoneDeviceModel();
            }
        }

        // Attached after the attempt has started. onDestroyView removes it again through the
        // deviceModel field.
        deviceModel.addObserver(powerObserver);
    }
}
