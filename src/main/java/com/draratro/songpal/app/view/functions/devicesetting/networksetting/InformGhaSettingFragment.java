/*
 * Shows an information screen with two buttons for the device and display type that newInstance
 * stores in the arguments. The second button opens a dialog that offers to launch the external app
 * when an activity for it is available, or to install it otherwise. The first button's action
 * depends on the display type: one type moves on to ConnectNetworkSettingFragment, two others go
 * back, and any other is logged as an error. Back navigation runs through a callback tied to the
 * view's lifecycle, which first steps the shared SettingsProvider tree item to its parent.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ConfirmToInstallGhaDialogFragment;
import com.draratro.songpal.app.view.functions.ConfirmToLaunchGhaDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.InformGhaSetupLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.util.UUID;

public class InformGhaSettingFragment extends Fragment implements KeyConsumer, OutOfBackStack {
    private static final String TAG = InformGhaSettingFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the host activity implements KeyProvider. Without it, key-consumer
     * registration is skipped, but the back callback is still added.
     */
    private KeyProvider keyProvider;
    private InformGhaSetupLayoutBinding binding;

    public static InformGhaSettingFragment newInstance(DeviceId deviceId, TreeItem.DisplayType displayType) {
        final InformGhaSettingFragment fragment = new InformGhaSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        // getDisplayType reads the display type back to choose what the first button does.
        args.putSerializable("KEY_DISPLAY_TYPE", displayType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = InformGhaSetupLayoutBinding.inflate(inflater, container, false);

        binding.linearLayout.setVisibility(View.GONE);
        applyTopPadding(binding.titleText, R.dimen.W);

        BusProvider.getBus().register(this);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.M5);

        registerKeyConsumer();

        binding.secondButton.setOnClickListener(new View.OnClickListener() {
            // Availability is checked on every tap, so installing the app while this screen is
            // open switches the next tap to the launch dialog.
            public void onClick(View v) {
                (PackageUtil.isActivityAvailable(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName)
                        ? new ConfirmToLaunchGhaDialogFragment()
                        : new ConfirmToInstallGhaDialogFragment()).show(getChildFragmentManager(), null);
            }
        });

        binding.firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final TreeItem.DisplayType displayType = getDisplayType();
                // A missing display type makes the tap do nothing.
                if (displayType != null) {
                    SpLog.debug(TAG, "onClickNoButton() displayType: " + displayType);
                    switch (displayType) {
                        case X_NETWORK_SETTING_GHA_OSUSOWAKE:
                            // Without a valid device id in the arguments, this case does nothing.
                            DeviceId id = getTargetDeviceId();
                            if (id != null) {
                                final ConnectNetworkSettingFragment fragment = ConnectNetworkSettingFragment.newInstance(id);
                                replaceFragment(fragment);
                            }
                            break;
                        case X_NETWORK_SETTING_GHA:
                        case X_CHROMECAST_BUILT_IN_SETTINGS:
                            // Goes through the activity's back handling. With the default
                            // ComponentActivity behaviour, this reaches the dispatcher callback
                            // added in registerKeyConsumer, so the tree item moves to its parent
                            // just as it does on a system back press.
                            getActivity().onBackPressed();
                            break;
                        default:
                            SpLog.error(TAG, "onClickNoButton() unexpected displayType.");
                            break;
                    }
                }
            }
        });
        return binding.getRoot();
    }

    private void applyTopPadding(View view, int dimenRes) {
        if (view != null) {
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
        unregisterKeyConsumer();
        // The back callback needs no removal here, because it was registered with the view
        // lifecycle owner and is dropped when the view is destroyed.
        BusProvider.getBus().unregister(this);

        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Steps the shared tree item up one level, leaving a root item unchanged, and returns
        // false. It runs on each back press through the callback in registerKeyConsumer.
        if (SettingsProvider.getInstance().getTreeItem() != null) {
            if (SettingsProvider.getInstance().getTreeItem().getParent() != null) {
                SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
            }
        }
        return false;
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
        // getViewLifecycleOwner throws outside the view's lifetime, so this call depends on being
        // made from onCreateView; the callback is removed automatically when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The callback must be disabled before the press is dispatched again. Otherwise
                // the dispatcher would hand the press straight back to this enabled callback and
                // recurse instead of reaching the next handler.
                consumeKey();
                // to disable this call back
                setEnabled(false);

                // handle system back
                requireActivity().getOnBackPressedDispatcher().onBackPressed();

                // to make it able to call twice and later on
                setEnabled(true);
            }
        });
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    private DeviceId getTargetDeviceId() {
        // Null when arguments are missing or the stored value is not a UUID.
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

    private TreeItem.DisplayType getDisplayType() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Casts whatever is stored under KEY_DISPLAY_TYPE; the result is null when the key is
            // absent.
            return (TreeItem.DisplayType) bundle.getSerializable("KEY_DISPLAY_TYPE");
        }
        return null;
    }

    private void replaceFragment(Fragment fragment) {
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The class name serves as both tag and back stack name, and the new fragment replaces
        // whatever is in container R.id.Q2.
        final String fragmentTag = fragment.getClass().getName();

        int containerId = R.id.Q2;
        transaction.replace(containerId, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit();
    }
}
