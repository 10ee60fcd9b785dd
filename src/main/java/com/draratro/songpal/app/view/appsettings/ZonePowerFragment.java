/*
 * Shows one switch per zone of a device, each checked when that zone's power state is ON, and
 * turns a zone on or off when its switch changes. onCreateView reads the device id from the
 * arguments and registers on the event bus. Only when the services-connection event arrives does
 * the fragment fetch the device and zone models, observe the zone model and build the list on the
 * UI thread. Each zone model update rebuilds the list and finishes the activity once the current
 * zone is not ON. onDestroyView undoes the bus registration and the observer.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.funcselection.ZoneDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class ZonePowerFragment extends Fragment {

    private static final String TAG = ZonePowerFragment.class.getSimpleName();

    private PreferenceListFragmentBinding binding;
    private DeviceId deviceId;
    private FoundationService foundationService;
    private ZoneModel zoneModel;
    private DeviceModel deviceModel;
    private ZoneDashboardPanelLoader zoneDashboardPanelLoader;

    private SettingsAdapter settingsAdapter;

    /**
     * Holds the zones in the same order as the adapter's switch rows, so the switch listener can
     * map a row index back to its Zone; it is cleared and refilled together with the items on
     * every rebuild.
     */
    private final List<Zone> shownZones = new ArrayList<>();

    /**
     * Leaves deviceId unchanged when there are no arguments or no UUID under the key that
     * newInstance writes.
     */
    private void loadDeviceIdFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            UUID targetDeviceId = (UUID) arguments.getSerializable("TARGET_DEVICE_UUID");
            if (targetDeviceId != null) {
                deviceId = DeviceId.of(targetDeviceId);
            }
        }
    }

    /**
     * A null id puts nothing in the bundle, so deviceId stays null when the arguments are read
     * back.
     */
    public static ZonePowerFragment newInstance(DeviceId selectedDeviceId) {
        ZonePowerFragment fragment = new ZonePowerFragment();
        Bundle arguments = new Bundle();
        if (selectedDeviceId != null) {
            arguments.putSerializable("TARGET_DEVICE_UUID", selectedDeviceId.getUuid());
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);

        // Read before registering on the bus, because onSongPalServicesBound looks up both models
        // by deviceId.
        loadDeviceIdFromArguments();

        showHeader();

        BusProvider.getBus().register(this);

        // On a first creation settingsAdapter is still null here; the adapter that shows rows is
        // set when buildSettingsList runs after the services event.
        attachAdapter();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.z3);

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onCreateView so events stop reaching a fragment whose view
        // is gone.
        BusProvider.getBus().unregister(this);
        if (zoneModel != null) {
            zoneModel.deleteObserver(zoneObserver);
        }
        // Cleared so later callbacks skip view work through their binding null checks.
        binding = null;
        super.onDestroyView();
    }

    private void showHeader() {
        if (binding != null) {
            binding.imageView.setImageResource(R.drawable.d4);
            binding.fontTextView.setText(R.string.z3);
        }
    }

    /**
     * Fetches both models for deviceId; with no zone model there is nothing to list, so the
     * hosting activity is finished.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();

        if (foundationService != null) {
            deviceModel = foundationService.getDeviceModel(deviceId);
            zoneModel =foundationService.getZoneModel(deviceId);
            if (zoneModel == null) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
            zoneModel.addObserver(zoneObserver);
            if(getActivity() != null && binding != null && binding.listView != null) {
                // settingsAdapter may still be null on a first pass; the list build posted below
                // creates it and sets it on the list view again.
                getActivity().runOnUiThread(() -> binding.listView.setAdapter(settingsAdapter));
            }
            // Created before the list build is posted, because buildSettingsList filters the zones
            // through this loader.
            zoneDashboardPanelLoader = new ZoneDashboardPanelLoader(zoneModel, zoneModel.getCurrentZone());
            if(getActivity() != null) {
                getActivity().runOnUiThread(this::buildSettingsList);
            }
            if (zoneModel.getCurrentZone() == null) {
                zoneDashboardPanelLoader.reset();
            }
        }
    }

    /**
     * Builds one switch item per zone the loader keeps and records those zones in shownZones in
     * the same order. The first call creates the adapter and its listener; later calls swap the
     * adapter's items in place, so the same listener keeps reading the refreshed shownZones. Both
     * callers post it with runOnUiThread because it touches the adapter and list view.
     */
    private void buildSettingsList() {
        List<SettingsItem> zones = new ArrayList<>();
        shownZones.clear();

        for (Zone zone : zoneDashboardPanelLoader.filterZones(zoneModel.getZones())) {
            shownZones.add(zone);
            zones.add(new SettingsItem.Builder(SettingsItem.Type.SWITCH)
                    .setTitlePresenter(new DirectPresenter(zone.getPresenter().getText()))
                    .setChecked(zone.getZoneDeviceModel().getPowerManager().getPowerState() == DevicePowerState.ON)
                    .build());
        }

        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(getActivity(), zones);
            // Does nothing when the new checked state already matches the zone's power, so an ON
            // zone reporting checked=true sends no command. Otherwise the power switch is pointed
            // at that zone first and then told the new state.
            settingsAdapter.setListener((index, button, isChecked) -> {
                boolean isTargetCurrentState = (shownZones.get(index).getZoneDeviceModel().getPowerManager().getPowerState() == DevicePowerState.ON);
                if (isChecked == isTargetCurrentState) {
                    return;
                }

                Zone zone = shownZones.get(index);
                deviceModel.getControllers().getPowerSwitch().setCurrentZone(zone);
                deviceModel.getControllers().getPowerSwitch().setPower(isChecked);

                // The warning works with positions in the full zone list, so the zone is looked up
                // again in getZones() instead of reusing the filtered row index.
                showPowerOnWarning(zoneModel.getZones().indexOf(zone), isChecked);
            });
        } else {
            settingsAdapter.clear();
            settingsAdapter.addItems(zones);
        }

        settingsAdapter.notifyDataSetChanged();

        if (binding != null && binding.listView != null) {
            binding.listView.setAdapter(settingsAdapter);
        }
    }

    private void attachAdapter() {
        if (binding != null && binding.listView != null) {
            binding.listView.setAdapter(settingsAdapter);
        }
    }

    // On three-zone AN1000 models, warn when one sub zone is powered on while the other one is off.
    private void showPowerOnWarning(int index, boolean isChecked) {
        // Only switching a zone on can warn, and never zone 0.
        if (!isChecked || index == 0) {
            return;
        }
        // The model check reads the device version of the current zone, not of the zone that was
        // switched.
        Zone zone = zoneModel.getCurrentZone();
        if (zone == null) {
            return;
        }
        String modelName = zone.getZoneDeviceModel().getDeviceVersion();
        // Zones 1 and 2 are checked against each other. For example, turning on zone 2 while zone
        // 1 is not ON shows the dialog.
        if (("STR-AN1000".equals(modelName) || "TA-AN1000".equals(modelName)) && zoneModel.getZones().size() == 3) {
            int anotherIndex;
            if (index == 1) {
                anotherIndex = 2;
            } else if (index == 2) {
                anotherIndex = 1;
            } else {
                return;
            }
            if (zoneModel.getZones().get(anotherIndex).getZoneDeviceModel().getPowerManager().getPowerState() == DevicePowerState.ON) {
                return;
            }
            // The dialog has only a positive button with no listener, so pressing it just closes
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.ha));
            builder.setPositiveButton(R.string.B1, null);
            builder.show();
        }
    }

    /**
     * Ignores updates while the model has no current zone. Otherwise it posts to the UI thread,
     * since the rebuild touches the adapter and list view.
     */
    private final Observer zoneObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (zoneModel.getCurrentZone() == null) {
                SpLog.warn(TAG, "Target zone is null after zone model is updated...");
                return;
            }

            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildSettingsList();
                    // Runs after the rebuild so the switches reflect the update before the screen
                    // may be closed.
                    closeIfPowerOff();
                }
            });
        }
    };

    /**
     * Finishes the activity when the current zone's power state is anything other than ON; with no
     * current zone it does nothing.
     */
    private void closeIfPowerOff() {
        Zone zone = zoneModel.getCurrentZone();
        if (zone == null) {
            return;
        }

        DevicePowerState currentState = zone.getZoneDeviceModel().getPowerManager().getPowerState();
        if(currentState != DevicePowerState.ON) {
            getActivity().finish();
        }
    }
}
