/*
 * Builds the group edit menu for one device and connects it to a presenter once the app services
 * are bound. newInstance stores the device UUID, and the base class reads it back into deviceId.
 * When a SongPalServicesConnectionEvent arrives on the bus, onSongPalServicesBound resolves the
 * device, creates the presenter and the action log, and rebuilds the list. Until then presenter,
 * device and groupLog are null, which is why most callbacks check them first. Row 0 always opens
 * BtBcDetectionFragment, and row 1 hands off to the presenter.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.app.view.functions.group.btbcgoup.BtBcDetectionFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * BT BC group edit selection screen fragment.
 * Menu items open device detection and, where supported, disband the group.
 */
public class BtBcEditSelectionFragment extends BtEditSelectionFragment {
    private static final String TAG3 = BtBcEditSelectionFragment.class.getSimpleName();
    private ListView listView;

    /**
     * Created only in onSongPalServicesBound, so it stays null when the service or the device
     * model is missing.
     */
    private BtBcEditGroupPresenter presenter;
    private BtBcGroupLog groupLog;

    private void onSettingsItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleMenuSelection(position);
    }

    public static BtBcEditSelectionFragment newInstance(final DeviceId deviceId) {
        final Bundle args = new Bundle();
        // Only the UUID is stored. getDeviceIdArgument in the base class turns it back into a
        // DeviceId, or returns null if it is absent.
        args.putSerializable(DEVICE_ID_UUID, deviceId.getUuid());

        final BtBcEditSelectionFragment fragment = new BtBcEditSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showDetectionFragment() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        BtBcDetectionFragment fragment = BtBcDetectionFragment.newInstance(deviceId, false);
        // Replaces this screen in fragment_container and adds the change to the back stack, so
        // going back returns to this menu.
        ft.replace(R.id.fragment_container, fragment, BtBcDetectionFragment.class.getName());
        ft.addToBackStack(BtBcDetectionFragment.class.getName());
        ft.commit();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.BTBC_GROUP_EDIT_SELECTION;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = view.findViewById(R.id.settings_list);
        return view;
    }

    @Override
    public void onDestroyView() {
        // groupLog exists only after the services were bound, so leaving is logged only when
        // entering was.
        if (groupLog != null) {
            groupLog.onLeftScreen(this);
        }
        listView = null;
        super.onDestroyView();
    }

    @Override
    void updateSettingsList() {
        List<SettingsItem> items = new ArrayList<>();
        items.add(0, new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.menu_add_device))
                .build());
        // The disband row needs a resolved device, BLE support and device support. If any of these
        // is missing, the list has a single row and position 1 cannot be clicked.
        if (device != null && SystemFeature.isBleSupported() && device.isBtBcDisbandingSupported()) {
            items.add(1, new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.menu_disband_group))
                    .build());
        } else {
            SpLog.debug(TAG3,"Ble not supported, or Device is not BT BC disbanding supported device. Hide Disband menu.");
        }
        // The first call creates the adapter. Later calls refill that same instance and notify it,
        // so the list keeps its adapter.
        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(SongPal.getContext(), items);
        } else {
            settingsAdapter.clear();
            settingsAdapter.addItems(items);
            settingsAdapter.notifyDataSetChanged();
        }
        // listView is null before onCreateView and after onDestroyView, and then only the adapter is updated.
        if (listView != null) {
            listView.setAdapter(settingsAdapter);
        }
    }

    @Override
    void startSeparation() {
        presenter.separateAll();
    }

    /**
     * Positions follow the order built in updateSettingsList, and other positions do nothing. Row
     * 1 exists only while device is set, and in this class device and presenter are assigned
     * together.
     */
    void handleMenuSelection(int position) {
        switch (position) {
            case 0: {
                showDetectionFragment();
                break;
            }
            case 1: {
                presenter.onBluetoothReady();
                break;
            }
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.stopScanning();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (listView != null) {
            listView.setOnItemClickListener(this::onSettingsItemClick);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG3, "onSongPalServicesBound");
        foundationService = event.getFoundationService();
        // Returns early when the service or the model for deviceId is missing, leaving presenter,
        // device and groupLog unset.
        if (foundationService == null || foundationService.getDeviceModel(deviceId) == null) {
            return;
        }
        device = foundationService.getDeviceModel(deviceId).getDevice();
        presenter = new BtBcEditGroupPresenter(BtBcEditSelectionFragment.this, foundationService, device);
        groupLog = new BtBcGroupLog(device);
        groupLog.onEnteredScreen(this);
        // isSeparating is true after the user confirmed separation or after it was restored from
        // saved state. In either case the interrupted separation is started again with the new
        // presenter.
        if (isSeparating) {
            SpLog.debug(TAG3, "Currently, separation task should be running, restart separate task");
            startSeparation();
        }
        // The rebuild is posted to the UI thread because it changes the adapter and the list view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSettingsList();
            }
        });
    }

    @Override
    void cancelSeparation() {
        // Cancel and pause both do nothing until the presenter exists.
        if (presenter != null) {
            presenter.cancelTask();
        }
    }

    @Override
    void pauseSeparation() {
        if (presenter != null) {
            presenter.onClose();
        }
    }

}
