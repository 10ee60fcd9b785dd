/*
 * Shows a screen with a create-group button for one device and opens a group selection screen when
 * the button is tapped. The device's UUID travels in the arguments bundle from newInstance to
 * onCreateView, which rebuilds the DeviceId from it. The fragment listens on the event bus only
 * while its view exists: it registers in onViewCreated and unregisters in onDestroyView. The
 * services-connection event stores the FoundationService. Then, on the UI thread, it enables the
 * button only if another UPnP device can be grouped, and on landscape phones it pairs the header
 * with the scroll view.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.functionlist.adapter.GroupableDevicesHelper;
import com.draratro.songpal.app.view.functions.group.MrGroupSelectionFragment;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.AlexaMrmCreateGroupLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.UUID;

/**
 * alexa fragment for mrm "Create Group"
 */
public class AlexaMRMCreateGroupFragment extends Fragment {
    /**
     * Null from onDestroyView until the next onCreateView; both refresh methods check it first, so
     * events that arrive after the view is gone do nothing.
     */
    private AlexaMrmCreateGroupLayoutBinding binding;

    private DeviceId deviceId;
    /**
     * Set by onSongPalServicesBound and null until a connection event carries a service; until
     * then the button keeps the state it was inflated with.
     */
    private FoundationService foundationService;

    public AlexaMRMCreateGroupFragment() {
    }

    public static AlexaMRMCreateGroupFragment newInstance(final DeviceId deviceId) {
        final Bundle args = new Bundle();
        if (deviceId != null) {
            // Only the UUID is stored, as a Serializable; a null deviceId leaves the key absent,
            // so onCreateView keeps deviceId null and updateButtonState returns early.
            args.putSerializable(DEVICE_ID_KEY, deviceId.getUuid());
        }

        final AlexaMRMCreateGroupFragment fragment
                = new AlexaMRMCreateGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        Bundle data = getArguments();

        if (data != null) {
            // Read back on every view creation, so the id is rebuilt from the saved arguments when
            // the fragment is recreated.
            UUID uuid = (UUID) data.getSerializable(DEVICE_ID_KEY);

            if (uuid != null) {
                this.deviceId = DeviceId.of(uuid);
            }
        }

        binding = AlexaMrmCreateGroupLayoutBinding
                .inflate(inflater, container, false);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.X0);

        binding.createButton.setOnClickListener(this::onCreateGroupClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared before unregistering, so a runnable already queued by onSongPalServicesBound
        // finds no binding and returns.
        binding = null;
        BusProvider.getBus().unregister(this);
        super.onDestroyView();

    }

    private void onCreateGroupClicked(final View v) {
        showGroupSelection();
    }

    private void showGroupSelection() {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The four animations are, in order, enter, exit, pop-enter and pop-exit, so popping the
        // back stack plays the reverse pair.
        fragmentTransaction.setCustomAnimations(
                R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);

        MrGroupSelectionFragment replace = MrGroupSelectionFragment.newInstance(deviceId);
        // Replaces whatever sits in container R.id.Q2 and tags the new fragment with its class
        // name so it can be found by tag.
        fragmentTransaction.replace(R.id.Q2,
                replace, MrGroupSelectionFragment.class.getName());

        // The back-stack entry makes Back return to this screen instead of leaving it.
        fragmentTransaction.addToBackStack(MrGroupSelectionFragment.class.getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events arrive only while a view exists
        // to update.
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(
            final SongPalServicesConnectionEvent event) {
        // Do nothing if this fragment already finished
        if (isDetached()) {
            return;
        }

        foundationService = event.getFoundationService();
        // A connection event without a service leaves the button untouched.
        if (foundationService == null) {
            return;
        }

        // Widget changes are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshGroupButton(AlexaMRMCreateGroupFragment.this);
                // The header handling runs only when Utils.isLandscapePhone is true.
                if (Utils.isLandscapePhone()) {
                    refreshScrollView(AlexaMRMCreateGroupFragment.this);
                }
            }
        });
    }

    /**
     * Refresh group button
     */
    private void updateButtonState() {
        if (binding == null) {
            return;
        }
        // Without a service or a device id there is nothing to check, so the button keeps its
        // current state.
        if (foundationService == null || deviceId == null) {
            return;
        }
        final DeviceModel model =
                foundationService.getDeviceModel(deviceId);
        // A copy of every device in the registry is passed along with this device's own Device.
        final ArrayList devices = new ArrayList<>(foundationService.getFoundation().getDeviceRegistry().getAllDevices());
        // The button is enabled exactly when GroupableDevicesHelper.hasOtherUpnpDevice returns
        // true for this device and that list.
        final boolean enable = GroupableDevicesHelper.hasOtherUpnpDevice(model.getDevice(), devices);
        binding.createButton.setEnabled(enable);
    }

    private void setUpScrollView() {
        if (binding == null) {
            return;
        }
        final View headerView = binding.headerView;
        if (headerView == null) {
            return;
        }
        final ScrollView scrollView = binding.scrollView;
        if (scrollView == null) {
            return;
        }
        // Hands the header and scroll view to ScrollViewUtil.hideWhenNotScrollable; if either view
        // is missing from the binding, this step is skipped.
        ScrollViewUtil.hideWhenNotScrollable(headerView, scrollView);
    }

    /**
     * Static entry points used by the runnable in onSongPalServicesBound; each forwards to the
     * instance method of the given fragment.
     */
    static void refreshGroupButton(
            final AlexaMRMCreateGroupFragment fragment) {
        fragment.updateButtonState();
    }

    static void refreshScrollView(
            final AlexaMRMCreateGroupFragment fragment) {
        fragment.setUpScrollView();
    }

    /**
     * Bundle key shared by newInstance and onCreateView for the device UUID.
     */
    private static final String DEVICE_ID_KEY = "deviceId_uuid";
}
