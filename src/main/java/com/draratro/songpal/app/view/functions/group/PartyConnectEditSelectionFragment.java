/*
 * Edit screen for a Party Connect group, built on BtEditSelectionFragment. Its list has a
 * detection row that navigates to PartyConnectDetectionFragment and, for devices that support it
 * on phones with BLE, a Disband row. The FoundationService arrives through a bus event, and the
 * device, a PartyConnectEditGroupPresenter and an action log are created from it. Until then the
 * presenter is null, so the separation hooks and the Disband click do nothing. The inherited
 * start, pause and cancel separation hooks are forwarded to the presenter.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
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
import com.draratro.songpal.app.view.functions.group.partyconnectgroup.PartyConnectDetectionFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for handling func. of Edit Party Connect group.
 * */
public class PartyConnectEditSelectionFragment extends BtEditSelectionFragment {
    private static final String TAG = PartyConnectEditSelectionFragment.class.getSimpleName();

    /**
     * Created in onSongPalServicesBound; stays null when the service or the device model is
     * missing.
     */
    private PartyConnectEditGroupPresenter groupPresenter;
    private BtBcGroupLog actionLog;
    private ListView listView;

    public static PartyConnectEditSelectionFragment newInstance(@NonNull final DeviceId deviceId) {
        final Bundle args = new Bundle();
        // The device UUID is stored as a Serializable under "deviceId_uuid"; deviceId must be
        // non-null.
        args.putSerializable("deviceId_uuid", deviceId.getUuid());

        final PartyConnectEditSelectionFragment fragment = new PartyConnectEditSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PARTY_CONNECT_EDIT_SELECTION;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so that updateSettingsList and onViewCreated can reach the list; cleared in
        // onDestroyView.
        listView = rootView.findViewById(R.id.D7);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (actionLog != null) {
            // actionLog exists only once the service has been bound; here it records leaving the
            // screen.
            actionLog.onLeftScreen(this);
        }
        listView = null;
        super.onDestroyView();
    }

    @Override
    void updateSettingsList() {
        List<SettingsItem> list = new ArrayList<>();
        // Row 0 is always the detection row, matching case 0 in handleItemClick.
        list.add(0, new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.W0))
                .build());
        // Row 1 exists only when all three conditions hold, so case 1 in handleItemClick can only
        // be reached then; otherwise the list has a single row.
        if (device != null && SystemFeature.isBleSupported() && device.isPartyConnectDisbandSupported()) {
            // Support disband menu only for Party Connect disbanding supported device
            list.add(1, new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.g1))
                    .build());
        } else {
            SpLog.debug(TAG, "Ble not supported, or Device is not Party Connect disbanding supported device. Hide Disband menu.");
        }
        // An existing adapter is refilled in place rather than replaced.
        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(SongPal.getContext(), list);
        } else {
            settingsAdapter.clear();
            settingsAdapter.addItems(list);
            settingsAdapter.notifyDataSetChanged();
        }
        // listView is null before onCreateView and after onDestroyView. The list is then only rebuilt, not
        // attached.
        if (listView != null) {
            listView.setAdapter(settingsAdapter);
        }
    }

    /**
     * Release device detection instance.
     * */
    @Override
    public void onPause() {
        // Stops scanning and hides the progress dialog when the fragment leaves the foreground; a
        // running dissolve sequence is not released here.
        if (groupPresenter != null) {
            groupPresenter.releaseDetection();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView was found in onCreateView, and its clicks go through handleItemClick.
        if (listView != null) {
            listView.setOnItemClickListener((parent, view1, position, id) -> onItemClick(parent, view1, position, id));
        }
    }

    private void onItemClick(@NonNull final AdapterView parent,
                             @NonNull final View view,
                             final int position,
                             final long id) {
        handleItemClick(position);
    }

    /**
     * Item click get from list
     * Position 0 opens the device detection screen
     * Position 1 for Disband Group
     * */
    void handleItemClick(int position) {
        // Other positions are ignored, and position 1 does nothing until the presenter exists.
        switch (position) {
            case 0:
                showPartyConnectDetection();
                break;
            case 1:
                if (groupPresenter != null) {
                    groupPresenter.onDisbandClicked();
                }
                break;
        }
    }

    /**
     * Navigate to scanning BLE device screen.
     * */
    private void showPartyConnectDetection() {
        final FragmentManager fragmentManager = getFragmentManager();
        // Without a fragment manager the fragment is not attached, so navigation is skipped.
        if (fragmentManager == null) {
            return;
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        final PartyConnectDetectionFragment fragment = PartyConnectDetectionFragment.newInstance(deviceId, false);
        transaction.replace(R.id.Q2, fragment, PartyConnectDetectionFragment.class.getName());
        // The back stack entry lets back return to this screen.
        transaction.addToBackStack(PartyConnectDetectionFragment.class.getName());
        transaction.commit();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        foundationService = event.getFoundationService();
        if (foundationService != null) {
            // Without a device model the handler returns early, leaving device, the presenter and
            // actionLog unset.
            if (foundationService.getDeviceModel(deviceId)== null) {
                return;
            }
            device = foundationService.getDeviceModel(deviceId).getDevice();
        } else {
            return;
        }
        groupPresenter = new PartyConnectEditGroupPresenter(this, foundationService, device);

        actionLog = new BtBcGroupLog(device);
        actionLog.onEnteredScreen(this);

        // isSeparating is an inherited flag. A separation still marked as running is started again
        // with the new presenter.
        if (isSeparating) {
            SpLog.debug(TAG, "Currently, separation task should be running, restart separate task");
            startSeparation();
        }
        if (getActivity() != null) {
            // The list is rebuilt on the UI thread now that device is known and the Disband row
            // can be decided.
            getActivity().runOnUiThread(this::refreshSettingsList);
        }
    }

    /**
     * Stop the separating group operation. Release the {@link
     * PartyConnectEditGroupPresenter} task.
     */
    @Override
    void cancelSeparation() {
        if (groupPresenter != null) {
            groupPresenter.cancelTask();
        }
    }

    /**
     * Release scanning and the dissolve sequence.
     * */
    @Override
    void pauseSeparation() {
        if (groupPresenter != null) {
            groupPresenter.onClose();
        }
    }

    /**
     * To start group separate operation.
     * */
    @Override
    void startSeparation() {
        if (groupPresenter != null) {
            groupPresenter.startSeparateAll();
        }
    }
}
