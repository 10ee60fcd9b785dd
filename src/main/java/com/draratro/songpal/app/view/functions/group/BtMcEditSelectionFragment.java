/*
 * Builds the group edit menu for a speaker group. Its first row depends on whether the device's
 * tandem reports a BT M/C group or a stereo pair, and a second row is added when BLE is supported.
 * When the services event arrives, the fragment looks up the device and creates the presenter and
 * the group model. It then registers an observer that rebuilds the list on the UI thread, starts
 * action logging, and restarts a separation that is still flagged. Row clicks go by list position
 * through handleItemSelection to the presenter, and the start, cancel and pause separation
 * overrides forward to it as well. showChangeSoundScreen and showSpChangeSoundScreen push the
 * matching sound fragment onto the back stack.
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * BT M/C and Stereo Pair Edit Fragment.
 *
 */
public class BtMcEditSelectionFragment extends BtEditSelectionFragment {

    private static final String logTag = BtMcEditSelectionFragment.class.getSimpleName();
    /**
     * Set only when the services event finds a group model, and null before that, so every use
     * checks it.
     */
    @Nullable
    private BtMcGroupModel groupModel;
    /**
     * Created in onSongPalServicesBound once the device model is found; until then, clicks and
     * separation calls do nothing.
     */
    private BtMcEditGroupPresenter presenter;
    /**
     * Action log chosen by the tandem's capability; it stays null when no foundation or tandem
     * exists, or when the device is neither BT M/C nor stereo pair.
     */
    @Nullable
    private TargetLog targetLog;
    /**
     * Last UI sound mode read from the group info; it keeps its previous value (DOUBLE at first)
     * whenever the group info is null, and it picks the subtitle label.
     */
    private BtMcGroupInfo.UiSoundMode soundMode = BtMcGroupInfo.UiSoundMode.DOUBLE;
    /**
     * Kept in a field so that the same instance can be passed to deleteObserver in onDestroyView;
     * a newly built lambda would not match the registered one.
     */
    private final Observer groupObserver = (observable, o) -> {
        onGroupModelChanged(observable, o);
    };

    @Nullable
    private ListView listView;

    public BtMcEditSelectionFragment() {
        super();
    }

    /**
     * Disabled row shown while the device capability is not ready, so the sound row still holds
     * index 0, which handleItemSelection relies on.
     */
    private static SettingsItem createInactiveItem(int labelId) {
        return new SettingsItem.Builder(SettingsItem.Type.INACTIVE)
                .setTitlePresenter(new ResourcePresenter(labelId))
                .build();
    }

    /**
     * Only STEREO maps to the first label; DOUBLE and any other mode fall back to the second.
     */
    private int getSoundModeLabel() {
        if (soundMode.equals(BtMcGroupInfo.UiSoundMode.STEREO)) {
            return R.string.Dg;
        } else {
            return R.string.Cg;
        }
    }

    /**
     * Rebuilding touches the adapter and the ListView, so it is posted to the UI thread; nothing
     * happens while the fragment has no activity.
     */
    private void onGroupModelChanged(Observable observable, Object o) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> updateSettingsList());
        }
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        handleItemSelection(position);
    }

    /**
     * Stores only the device UUID under "deviceId_uuid", the same key BtSpChangeSoundFragment
     * reads back as a UUID.
     */
    @NonNull
    public static BtMcEditSelectionFragment newInstance(@NonNull DeviceId deviceId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceId_uuid", deviceId.getUuid());
        BtMcEditSelectionFragment fragment = new BtMcEditSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public AlScreen getScreen() {
        // Logs as the stereo pair screen only when a tandem is known and lacks BT M/C group
        // capability; a null device or tandem logs as the BT M/C screen.
        if (device != null && device.getTandem() != null && !device.getTandem().getCapability().isBtMcGroup()) {
            return AlScreen.STEREO_PAIR_GROUP_EDIT_SELECTION;
        } else {
            return AlScreen.BTMC_GROUP_EDIT_SELECTION;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Looked up after the base class inflates the layout; onViewCreated attaches the click
        // listener to it.
        listView = root.findViewById(R.id.D7);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Leaving-screen logging and observer removal mirror what onSongPalServicesBound
        // registered, so the model stops calling back into a fragment without a view.
        if (targetLog != null) {
            targetLog.onLeftScreen(this);
        }

        if (groupModel != null) {
            groupModel.deleteObserver(groupObserver);
        }

        // Cleared so that updateSettingsList skips setAdapter once the view is gone.
        listView = null;
        super.onDestroyView();
    }

    @Override
    void updateSettingsList() {
        // Without a tandem the capability is unknown, so the current list is left as it is.
        if (device == null || device.getTandem() == null) {
            return;
        }
        // Row order decides the click action. For example, a ready BT M/C device with BLE gives
        // [sound row, BLE row], at positions 0 and 1.
        List<SettingsItem> settingsItems = new ArrayList<>();

        if (device.getTandem().getCapability().isBtMcGroup()) {
            if (initialized) {
                if (groupModel != null) {
                    BtMcGroupInfo groupInfo = groupModel.getGroupInfo();
                    if (groupInfo != null) {
                        // Refreshes the cached mode before getSoundModeLabel picks the subtitle
                        // below.
                        soundMode = (groupInfo.getUiSoundMode());
                    }
                }

                SettingsItem.Builder builder = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                        .setTitlePresenter(new ResourcePresenter(R.string.Bg));
                builder.setSubtitlePresenter(new ResourcePresenter(getSoundModeLabel()));
                // Inserted at index 0 so the sound row stays first, matching case 0 in
                // handleItemSelection.
                settingsItems.add(0, builder.build());
            } else {
                settingsItems.add(0, createInactiveItem(R.string.Bg));
            }
        } else if (device.getTandem().getCapability().isBtStereoPair()) {
            if (initialized) {
                if (groupModel != null) {
                    BtMcGroupInfo groupInfo = groupModel.getGroupInfo();
                    if (groupInfo != null) {
                        soundMode = groupInfo.getUiSoundMode();
                    }
                }

                settingsItems.add(0, new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                        .setTitlePresenter(new ResourcePresenter(R.string.qh))
                        .build());
            } else {
                settingsItems.add(0, createInactiveItem(R.string.qh));
            }
        } else {
            // No sound row is added, so a BLE row, if any, becomes index 0.
            SpLog.debug(logTag, "Unknown group mode. Hide Sound setting menu.");
        }

        if (SystemFeature.isBleSupported()) {
            // Appended so that it follows the sound row, when there is one.
            settingsItems.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.g1))
                    .build());
        } else {
            SpLog.debug(logTag,
                    "Ble not supported, or Device is not BT M/C disbanding supported device. " +
                            "Hide Disband menu.");
        }

        // The adapter is created once and then refilled in place: clear plus addItems replaces all
        // rows, and notifyDataSetChanged redraws them.
        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(SongPal.getContext(), settingsItems);
        } else {
            settingsAdapter.clear();
            settingsAdapter.addItems(settingsItems);
            settingsAdapter.notifyDataSetChanged();
        }
        // listView is null before onCreateView and after onDestroyView; the adapter is still kept
        // for the next rebuild.
        if (listView != null) {
            listView.setAdapter(settingsAdapter);
        }
    }

    @Override
    void startSeparation() {
        // Does nothing until the presenter exists; onSongPalServicesBound calls this again while
        // isSeparating is still set.
        if (presenter != null) {
            presenter.separateAll();
        }
    }

    @Override
    public void onPause() {
        // Device detection stops on every pause, before the base class handles the pause.
        if (presenter != null) {
            presenter.stopDeviceDetection();
        }
        super.onPause();
    }

    /**
     * Position 0 opens the sound screen that matches the tandem capability, but only once the
     * device is ready; position 1 opens the edit options regardless of readiness. Other positions
     * are ignored.
     */
    void handleItemSelection(int position) {
        switch (position) {
            case 0:
                if (initialized) {
                    if (presenter != null) {
                        if (device.getTandem() != null) {
                            if (device.getTandem().getCapability().isBtMcGroup()) {
                                presenter.onChangeSoundSelected();
                            } else if (device.getTandem().getCapability().isBtStereoPair()) {
                                presenter.onSpChangeSoundSelected();
                            }
                        }
                    }
                }
                break;
            case 1:
                if (presenter != null) {
                    presenter.showEditOptions();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the content container with the BT M/C sound fragment and adds it to the back stack,
     * so Back returns here; it needs an attached activity and a known deviceId.
     */
    void showChangeSoundScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null && deviceId != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // The four animations apply, in order, to enter, exit, pop enter and pop exit.
            transaction.setCustomAnimations(R.anim.y,
                    R.anim.C,
                    R.anim.A,
                    R.anim.D);
            BtMcChangeSoundFragment fragment = BtMcChangeSoundFragment.newInstance(deviceId);
            // Tagged with the class name so the fragment can be found again by tag.
            transaction.replace(R.id.Q2, fragment, fragment.getClass().getName());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Same transaction as showChangeSoundScreen, but it pushes BtSpChangeSoundFragment.
     */
    void showSpChangeSoundScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null && deviceId != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.setCustomAnimations(R.anim.y,
                    R.anim.C,
                    R.anim.A,
                    R.anim.D);
            BtSpChangeSoundFragment fragment = BtSpChangeSoundFragment.newInstance(deviceId);
            transaction.replace(R.id.Q2, fragment, fragment.getClass().getName());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (listView != null) {
            // Clicks are forwarded by position only, so the row order built in updateSettingsList
            // decides the action.
            listView.setOnItemClickListener(
                    (parent, view1, position, id) -> onItemClicked(parent, view1, position, id));
        }
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        SpLog.debug(logTag, "onSongPalServicesBound");
        this.foundationService = event.getFoundationService();

        // A missing service or device model leaves the device, presenter and model unset, and the
        // fragment stays inactive.
        DeviceModel deviceModel = (foundationService != null) ? foundationService.getDeviceModel(deviceId) : null;
        if (deviceModel != null) {
            this.device = deviceModel.getDevice();
            // Readiness is read once at bind time; nothing here updates initialized afterwards.
            this.initialized = device.getCapability().isReady();
            presenter = new BtMcEditGroupPresenter(this, foundationService, device);
            groupModel = foundationService.getBtMcGroupModel(deviceId);
            // Logging, the separation restart and the list refresh all need a group model; without
            // one, only the presenter and the device are set.
            if (groupModel != null) {
                groupModel.addObserver(groupObserver);
                if (foundationService.getFoundation() != null && device.getTandem() != null) {
                    if (device.getTandem().getCapability().isBtMcGroup()) {
                        targetLog = BtMcGroupLog.create(foundationService.getFoundation(), groupModel, device);
                    } else if (device.getTandem().getCapability().isBtStereoPair()) {
                        targetLog = StereoPairGroupLog.create(foundationService.getFoundation(), groupModel, device);
                    }
                    if (targetLog != null) {
                        targetLog.onEnteredScreen(this);
                    }
                }

                // A separation still flagged as running is started again through the newly created
                // presenter.
                if (isSeparating) {
                    SpLog.debug(logTag, "Currently, separation task should be running, " +
                            "restart separate task");
                    startSeparation();
                }

                // The list is rebuilt on the UI thread because this handler touches views.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> refreshSettingsList());
                }
            }
        }
    }

    @Override
    void cancelSeparation() {
        SpLog.debug(logTag, "cancelPresenterTask");
        if (presenter != null) {
            presenter.cancelTask();
        }
    }

    @Override
    void pauseSeparation() {
        // Closing the presenter is how a separation pause is carried out; before binding, this
        // does nothing.
        if (presenter != null) {
            presenter.onClose();
        }
    }
}
