/*
 * Shows the screen that follows group setup. It has a formatted title, a done button that opens
 * group selection and an action button that launches the Alexa app. The device UUID passes from
 * newInstance through the arguments bundle to onCreateView, which rebuilds the DeviceId. The
 * fragment is on the event bus only while its view exists. The services-connection event stores
 * the FoundationService. Then, on the UI thread, it enables the done button only when another UPnP
 * device can be grouped, and on landscape phones it sets up two divider and scroll view pairs.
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
import com.draratro.songpal.app.view.functions.AlexaAppLauncher;
import com.draratro.songpal.app.view.functions.functionlist.adapter.GroupableDevicesHelper;
import com.draratro.songpal.app.view.functions.group.MrGroupSelectionFragment;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.AlexaMrmCreateGroupSetupCompletedLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.UUID;

public class AlexaMRMCreateGroupSetupCompletedFragment extends Fragment {
    /**
     * Null once onDestroyView runs; updateButtonState and setUpScrollViews check it, so callbacks
     * that arrive after the view is gone do nothing.
     */
    private AlexaMrmCreateGroupSetupCompletedLayoutBinding binding;
    private DeviceId deviceId;
    /**
     * Null until a connection event with a service arrives; until then the done button keeps its
     * inflated state.
     */
    private FoundationService foundationService;

    public AlexaMRMCreateGroupSetupCompletedFragment() {
    }

    public static AlexaMRMCreateGroupSetupCompletedFragment newInstance(
            final DeviceId deviceId) {
        final Bundle args = new Bundle();
        if (deviceId != null) {
            // Only the UUID goes into the bundle; without a deviceId the key is absent and the
            // group selection screen is created with a null id.
            args.putSerializable(DEVICE_ID_KEY, deviceId.getUuid());
        }

        final AlexaMRMCreateGroupSetupCompletedFragment fragment
                = new AlexaMRMCreateGroupSetupCompletedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showGroupSelection() {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The animations are, in order, enter, exit, pop-enter and pop-exit.
        fragmentTransaction.setCustomAnimations(
                R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);

        MrGroupSelectionFragment replace = MrGroupSelectionFragment.newInstance(deviceId);
        // Swaps the content of container R.id.Q2 for the group selection screen, tagged with its
        // class name.
        fragmentTransaction.replace(R.id.Q2,
                replace, MrGroupSelectionFragment.class.getName());

        // The back-stack entry lets Back return here from group selection.
        fragmentTransaction.addToBackStack(MrGroupSelectionFragment.class.getName());
        fragmentTransaction.commit();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        Bundle data = getArguments();

        if (data != null) {
            // Restored on each view creation from the arguments, so the id outlives recreation of
            // the view.
            UUID uuid = (UUID) data.getSerializable(DEVICE_ID_KEY);

            if (uuid != null) {
                this.deviceId = DeviceId.of(uuid);
            }
        }

        binding =
                AlexaMrmCreateGroupSetupCompletedLayoutBinding
                        .inflate(inflater, container, false);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.X0);

        // The title is format resource s with resource i substituted, so s is expected to hold a
        // placeholder such as %s; String.format ignores an extra argument, so without a
        // placeholder the highlight is simply dropped.
        String highlight = getString(R.string.i);
        String fmt = getString(R.string.s);
        final String titleText = String.format(fmt, highlight);
        binding.titleText.setText(titleText);

        // Tapping done opens group selection through the same transaction the create-group screen
        // uses.
        binding.doneButton.setOnClickListener(this::onCreateGroupClicked);

        // The action button opens the Alexa app with launch option NONE, passing this fragment's
        // context and fragment manager.
        binding.actionButton.setOnClickListener(this::onLaunchAlexaClicked);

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

    private void onLaunchAlexaClicked(final View v) {
        AlexaAppLauncher.launch(
                AlexaAppLauncher.LAUNCH_OPTION.NONE,
                getContext(),
                getFragmentManager());
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView.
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
        // A connection event without a service triggers no refresh.
        if (foundationService == null) {
            return;
        }

        // Widget updates are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshButtonState(AlexaMRMCreateGroupSetupCompletedFragment.this);
                // The divider handling runs only on landscape phones.
                if (Utils.isLandscapePhone()) {
                    refreshScrollViews(AlexaMRMCreateGroupSetupCompletedFragment.this);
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
        // Without a service or a device id the done button keeps its current state.
        if (foundationService == null || deviceId == null) {
            return;
        }
        final DeviceModel model =
                foundationService.getDeviceModel(deviceId);
        final ArrayList devices = new ArrayList<>(foundationService.getFoundation().getDeviceRegistry().getAllDevices());
        // Enabled exactly when hasOtherUpnpDevice is true for this device against a copy of the
        // full registry list.
        final boolean enable = GroupableDevicesHelper.hasOtherUpnpDevice(model.getDevice(), devices);
        binding.doneButton.setEnabled(enable);
    }

    private void setUpScrollViews() {
        if (binding == null) {
            return;
        }
        // Each divider is paired with one scroll view and handled independently, so a missing view
        // in one pair does not stop the other pair.
        setUpScrollView(binding.firstDividerView, binding.contentScrollView);
        setUpScrollView(binding.secondDividerView, binding.bottomScrollView);
    }

    private void setUpScrollView(final View divider, final ScrollView scrollView) {
        if (divider == null || scrollView == null) {
            return;
        }
        // The hiding decision is left to ScrollViewUtil.
        ScrollViewUtil.hideWhenNotScrollable(divider, scrollView);
    }

    /**
     * Static forwarders called from the runnable in onSongPalServicesBound.
     */
    static void refreshButtonState(
            final AlexaMRMCreateGroupSetupCompletedFragment fragment) {
        fragment.updateButtonState();
    }

    static void refreshScrollViews(
            final AlexaMRMCreateGroupSetupCompletedFragment fragment) {
        fragment.setUpScrollViews();
    }

    /**
     * Key used by both newInstance and onCreateView.
     */
    private static final String DEVICE_ID_KEY = "deviceId_uuid";
}
