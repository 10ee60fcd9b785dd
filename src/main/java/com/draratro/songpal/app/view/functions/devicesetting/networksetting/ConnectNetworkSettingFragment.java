/*
 * Shows a screen offering Wi-Fi setup through one of two cards and a cancel button, for the device
 * whose UUID newInstance stores in the arguments. Which card stays visible is decided only once
 * the event bus delivers the bound FoundationService, whose device model is checked for the Alexa
 * follower or master feature. Tapping either card opens WlanSettingExplanationFragment when Wi-Fi
 * is on, or shows a dialog when it is off. Cancel moves the SettingsProvider tree item to its
 * parent and pops back to InformGhaSettingFragment. Bus and key-consumer registration happen in
 * onCreateView and are undone in onDestroyView.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.ConnectNetworkWithNeverShowLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class ConnectNetworkSettingFragment extends Fragment implements KeyConsumer, OutOfBackStack {
    private static final String TAG = ConnectNetworkSettingFragment.class.getSimpleName();

    /**
     * Set in onAttach, which runs before onCreateView, so it is in place when registerKeyConsumer
     * runs. It stays null if the host activity is not a KeyProvider.
     */
    private KeyProvider keyProvider;
    /**
     * Null until onSongPalServicesBound runs; until then getDeviceModel returns null.
     */
    private FoundationService foundationService;

    /**
     * Valid only between onCreateView and onDestroyView, which sets it back to null.
     */
    private ConnectNetworkWithNeverShowLayoutBinding binding;

    public static ConnectNetworkSettingFragment newInstance(DeviceId deviceId) {
        final ConnectNetworkSettingFragment fragment = new ConnectNetworkSettingFragment();
        Bundle args = new Bundle();
        // The UUID is stored rather than the DeviceId, and getTargetDeviceId rebuilds the DeviceId
        // from it.
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ConnectNetworkWithNeverShowLayoutBinding.inflate(inflater, container, false);

        binding.checkboxLayout.setVisibility(View.GONE);
        // Extra top padding applies only on tablets in portrait; see applyTopPadding.
        applyTopPadding(binding.messageText, R.dimen.H);

        ScrollViewUtil.hideWhenNotScrollable(binding.connectFrame, binding.scrollView);

        // Registered here so that onSongPalServicesBound can receive the service. The matching
        // unregister and key-consumer removal happen in onDestroyView.
        BusProvider.getBus().register(this);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ea);

        registerKeyConsumer();

        // Both cards start visible and trigger the same action; updateSetupVisibility later hides
        // one of them.
        binding.cardAWifiAlexaBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
                            public void onClick(View v) {
                onSetupRequested();
         }
        });

        binding.cardBWifiBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSetupRequested();
            }
        });

        binding.cancelButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps the shared SettingsProvider tree item up one level before leaving. A root
                // item with no parent is left unchanged.
                if (SettingsProvider.getInstance().getTreeItem() != null) {
                    if (SettingsProvider.getInstance().getTreeItem().getParent() != null) {
                        SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
                    }

                }
                // POP_BACK_STACK_INCLUSIVE removes the entry named after InformGhaSettingFragment
                // and every entry above it. If no entry has that name, nothing is popped.
                getActivity().getSupportFragmentManager().popBackStackImmediate(InformGhaSettingFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return binding.getRoot();
    }

    private void applyTopPadding(View view, int dimenRes) {
        if (view != null) {
            // Only the top padding is replaced, with the dimension converted to pixels; phones and
            // landscape keep the layout's own padding. The application context is cast to SongPal
            // to read isTablet.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && ((SongPal) SongPal.getContext()).isTablet()) {
                view.setPadding(view.getPaddingLeft(),
                        getResources().getDimensionPixelSize(dimenRes),
                        view.getPaddingRight(),
                        view.getPaddingBottom());
            }
        }
    }

    @Override
        public void onDestroyView() {
        // Unregistering before the binding is cleared stops a late bus event from reaching
        // updateSetupVisibility with a null binding.
        BusProvider.getBus().unregister(this);
        unregisterKeyConsumer();

        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Always returns false and changes no state.
        return false;
    }

    private void onSetupRequested() {
        // With Wi-Fi off, a dialog is shown instead of navigating. With Wi-Fi on but no valid
        // device id in the arguments, the tap does nothing.
        if (WifiUtil.isWifiEnabled()) {
            DeviceId id = getTargetDeviceId();
            if (id != null) {
                final WlanSettingExplanationFragment fragment = WlanSettingExplanationFragment.newInstance(id);
                replaceFragment(fragment);
            }
        } else {
            final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.o2).build();
            dialog.show(getChildFragmentManager(), null);
        }
    }

    @Override
            public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    private void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Skips the update only when the fragment has been explicitly detached; otherwise the
        // service is stored and one card is hidden.
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
        updateSetupVisibility();
    }

    private void updateSetupVisibility() {
        DeviceModel model = getDeviceModel();

        // A device with either Alexa feature keeps card A and hides card B. Any other model keeps
        // card B, including a null model when the service or the device id is missing.
        if (model != null
                && (model.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER)
                || model.hasModelFeature(DeviceModel.ModelFeature.ALEXA_MASTER))) {
            binding.cardBWifiBinding.getRoot().setVisibility(View.GONE);
        } else {
            binding.cardAWifiAlexaBinding.getRoot().setVisibility(View.GONE);
        }
    }

    private DeviceModel getDeviceModel() {
        if (foundationService == null) {
            SpLog.debug(TAG, "getDeviceModel() FoundationService is null.");
            return null;
        }

        DeviceId deviceId = getTargetDeviceId();
        if (deviceId == null) {
            SpLog.debug(TAG, "getDeviceModel() DeviceId is null.");
            return null;
        }

        return foundationService.getDeviceModel(deviceId);
    }

    private DeviceId getTargetDeviceId() {
        // Returns null when there are no arguments or the stored value is not a UUID, which covers
        // a fragment created without newInstance.
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        Serializable serializable = bundle.getSerializable("TARGET_DEVICE_UUID");
        if (!(serializable instanceof UUID)) {
            return null;
        }

        UUID targetDeviceUuid = (UUID) serializable;
        return DeviceId.of(targetDeviceUuid);
    }

    private void replaceFragment(Fragment fragment) {
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment's class name serves as both its tag and its back stack entry name, so it
        // can later be found or popped by that name.
        final String fragmentTag = fragment.getClass().getName();

        int containerId = R.id.Q2;
        transaction.replace(containerId, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit();
    }

}
