/*
 * Shows a power panel for a multi-room group as a list of switches: one row for the whole group,
 * one for the master device and one for each slave device. newInstance stores the target UUID in
 * the arguments, and onCreateView reads it back into deviceId. Nothing is listed until the
 * services bus event supplies the foundation service. That handler then looks up the group model,
 * observes the group and its power status, and builds the rows on the UI thread. Each observer
 * notification rebuilds the rows. Each toggle drives the power switch of the device chosen by
 * resolveTargetDevice.
 */
package com.draratro.songpal.app.view.appsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class MrGroupPowerFragment extends Fragment implements OutOfBackStack {
    private PreferenceListFragmentBinding binding;
    private SettingsAdapter settingsAdapter;

    private DeviceId deviceId;
    @Nullable
    private MrGroupModel mrGroupModel;

    @Nullable
    private FoundationService foundationService;

    /**
     * Sets a fixed icon and title on the header. The null check matters because onDestroyView
     * clears binding.
     */
    private void updatePowerHeader() {
        if (binding != null) {
            binding.imageView.setImageResource(R.drawable.E2);
            binding.fontTextView.setText(R.string.n6);
        }
    }

    /**
     * If deviceId is null, the bundle gets no UUID key, so loadTargetDeviceId leaves the deviceId
     * field unset.
     */
    public static MrGroupPowerFragment newInstance(final DeviceId deviceId) {
        MrGroupPowerFragment mrGroupPowerFragment = new MrGroupPowerFragment();

        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        mrGroupPowerFragment.setArguments(args);

        return mrGroupPowerFragment;
    }

    /**
     * Called from onCreateView, so deviceId is set before onSongPalServicesBound passes it to
     * getMrGroupModel.
     */
    private void loadTargetDeviceId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            UUID uuid = (UUID) arguments.getSerializable("TARGET_DEVICE_UUID");
            if (uuid != null) {
                deviceId = DeviceId.of(uuid);
            }
        }
    }

    /**
     * Row order must match the positions the listener decodes: 0 is the group, 1 the master, and 2
     * onward the slaves in getSlaveModels order. The group row always starts checked. The master
     * row reads its own power manager, while each slave row goes through isPowerOn and so through
     * resolveTargetDevice. mrGroupModel is non-null here because both callers run only after it is
     * assigned.
     */
    private void buildSettingsItems() {
        final List<SettingsItem> settings = new ArrayList<>();

        settings.add(new SettingsItem.Builder(SettingsItem.Type.ICON_SWITCH)
                .setTitlePresenter(new ResourcePresenter(R.string.R))
                .setChecked(true).build());
        settings.add(new SettingsItem.Builder(SettingsItem.Type.ICON_SWITCH)
                .setTitlePresenter(new DirectPresenter(DeviceUtil.getDeviceName(mrGroupModel.getMasterModel().getDevice())))
                .setDevicePresenter(new ResourcePresenter(DeviceInfoUtil.getDeviceImageResId(mrGroupModel.getMasterModel().getDevice())))
                .setChecked(mrGroupModel.getMasterModel().getPowerManager().getPowerState() == DevicePowerState.ON).build());

        for (DeviceModel device : mrGroupModel.getSlaveModels()) {
            settings.add(new SettingsItem.Builder(SettingsItem.Type.ICON_SWITCH)
                    .setTitlePresenter(new DirectPresenter(DeviceUtil.getDeviceName(device.getDevice())))
                    .setDevicePresenter(new ResourcePresenter(DeviceInfoUtil.getDeviceImageResId(device.getDevice())))
                    .setChecked(isPowerOn(device)).build());
        }

        // The adapter and its listener are created once, on the first build. Later builds swap the
        // items in place, so the listener and the ListView binding stay as they are.
        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(getActivity(), settings);
            bindListView();

            // Position 0 is the whole group, 1 the master device, the rest the slave devices
            settingsAdapter.setListener((position, checkbox, checked) -> {
                // Checking the group or master row on does nothing. Only switching it off acts,
                // and afterwards the fragment pops the back stack and finishes the activity.
                if (position == 0) {
                    if (!checked) {
                        // Every slave is switched off before the master.
                        for (DeviceModel device : mrGroupModel.getSlaveModels()) {
                            resolveTargetDevice(device).getControllers().getPowerSwitch().setPower(false);
                        }

                        resolveTargetDevice(mrGroupModel.getMasterModel()).getControllers().getPowerSwitch().setPower(false);
                        getFragmentManager().popBackStack();
                        getActivity().finish();
                    }
                } else if (position == 1) {
                    if (!checked) {
                        resolveTargetDevice(mrGroupModel.getMasterModel()).getControllers().getPowerSwitch().setPower(false);
                        getFragmentManager().popBackStack();
                        getActivity().finish();
                    }
                } else {
                    // This walks the slaves in the same order used when building the rows. Example
                    // with slaves A and B and position 3: pos 2 is not a match for A, so pos
                    // becomes 3, which matches B, and B gets setPower(checked). It relies on
                    // getSlaveModels returning the same order as at build time.
                    int pos = 2;
                    for (DeviceModel device : mrGroupModel.getSlaveModels()) {
                        if (pos == position) {
                            resolveTargetDevice(device).getControllers().getPowerSwitch().setPower(checked);
                            break;
                        }
                        pos++;
                    }
                }
            });
        } else {
            settingsAdapter.clear();
            settingsAdapter.addItems(settings);
        }

        // This runs after both the first-build branch and the refill branch.
        settingsAdapter.notifyDataSetChanged();
    }

    private boolean isPowerOn(final DeviceModel deviceModel) {
        return resolveTargetDevice(deviceModel).getPowerManager().getPowerState() == DevicePowerState.ON;
    }

    // For a device with zones, the active zone's device model is used
    private DeviceModel resolveTargetDevice(final DeviceModel deviceModel) {
        // The given model is returned unchanged if the device has no zones, the service is not
        // bound yet, no zone model exists or no zone is active. If several zones are active, the
        // first one found wins.
        if (deviceModel.isZoneDevice() && foundationService != null) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceModel.getDevice().getId());
            if (zoneModel != null) {
                for (final Zone zone : zoneModel.getZones()) {
                    if (zone.isActive()) {
                        return zone.getZoneDeviceModel();
                    }
                }
            }
        }
        return deviceModel;
    }

    /**
     * This is called both from onCreateView and when the adapter is first created. Whichever of
     * the two runs second attaches the finished adapter to the list.
     */
    private void bindListView() {
        if (binding == null) {
            return;
        }
        ListView list = binding.listView;
        if (list != null) {
            list.setAdapter(settingsAdapter);
        }
    }

    /**
     * Rebuilds are posted with runOnUiThread, so the adapter is only changed on the UI thread
     * whichever thread sends the notification. If getActivity() returns null, the update is dropped.
     */
    private final Observer groupObserver = new Observer() {
        @Override
        public void update(Observable o, final Object arg) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> buildSettingsItems());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);
        loadTargetDeviceId();

        updatePowerHeader();

        // Registered here and unregistered in onDestroyView, so bus events are received only while
        // the view exists.
        BusProvider.getBus().register(this);
        bindListView();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.n6);

        if (binding != null) {
            return binding.getRoot();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);

        // Removes the observer from both objects it was added to in onSongPalServicesBound, so a
        // notification after the view is gone does not rebuild the list.
        if (mrGroupModel != null) {
            mrGroupModel.deleteObserver(groupObserver);
            mrGroupModel.getPowerStatus().deleteObserver(groupObserver);
        }

        binding = null;

        super.onDestroyView();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event and does not store the service or register any
        // observers.
        if (isDetached()) {
            return;
        }

        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        mrGroupModel = foundationService.getMrGroupModel(deviceId);
        if (mrGroupModel == null) {
            return;
        }

        // Observing both the group and its power status means a change to either one triggers a
        // rebuild.
        mrGroupModel.addObserver(groupObserver);
        mrGroupModel.getPowerStatus().addObserver(groupObserver);

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> buildSettingsItems());
        }
    }
}
