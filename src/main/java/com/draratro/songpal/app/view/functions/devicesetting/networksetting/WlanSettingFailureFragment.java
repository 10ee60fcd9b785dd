/*
 * Shows the WLAN setup failure screen. It reads the device id and an auto-input flag from its
 * arguments. When the flag is set, the message is replaced with t9. OK calls onWlanRetry on the
 * target fragment given to newInstance and then presses back. Cancel moves the SettingsProvider
 * tree item up one level and pops the back stack down to the entry named after
 * WlanSettingExplanationFragment. A remote logger is created once the services-bound bus event
 * brings a service, and until then logging falls back to LoggerWrapper.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.WlansetupFailureBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Shown when the WLAN setting failed.
 * 'OK' asks the target fragment to retry, 'Cancel' returns to the explanation screen.
 */
public class WlanSettingFailureFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private static final String LOG_TAG = WlanSettingFailureFragment.class.getSimpleName();

    private WlansetupFailureBinding binding;

    private RemoteDeviceLog mLogger;

    private KeyProvider mKeyProvider;

    /**
     * False unless the arguments carry true under KEY_FAILED_AUTO_INPUT.
     */
    private boolean autoInputFailed;

    private DeviceId mDeviceId;

    private void readAutoInputFlag() {
        Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(LOG_TAG, "Can not get input mode");
            return;
        }
        // A missing key reads as false.
        autoInputFailed = args.getBoolean("KEY_FAILED_AUTO_INPUT");
    }

    private void unregisterKeyConsumer() {
        if (mKeyProvider != null) {
            mKeyProvider.removeKeyConsumer(this);
        }
    }

    private void registerKeyConsumer() {
        if (mKeyProvider != null) {
            mKeyProvider.addKeyConsumer(this);
        }
    }

    /**
     * The tree item is moved up first, matching what the explanation screen's back handling does.
     * The inclusive pop then removes the named entry and everything above it. If no entry has that
     * name, nothing is popped.
     */
    private void returnToExplanation() {
        if (SettingsProvider.getInstance().getTreeItem() != null && SettingsProvider.getInstance().getTreeItem().getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
        }
        getActivity().getSupportFragmentManager().popBackStackImmediate(WlanSettingExplanationFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showAutoInputMessage() {
        // Checks binding because the text can only be set while the view exists. The default
        // message from the layout stays when the flag is false.
        if (autoInputFailed && binding != null) {
            binding.messageText.setText(R.string.t9);
        }
    }

    /**
     * The bound on T requires the target to implement WlanSettingFragmentListener, and the OK
     * handler casts getTargetFragment() to that interface.
     */
    public static <T extends Fragment & WlanSettingFragmentListener>
    WlanSettingFailureFragment newInstance(DeviceId deviceId, boolean failed, T fragment) {

        WlanSettingFailureFragment frag = new WlanSettingFailureFragment();
        Bundle args = new Bundle();

        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        // Always stored, so readAutoInputFlag finds an explicit value for every instance built
        // here.
        args.putBoolean("KEY_FAILED_AUTO_INPUT", failed);
        frag.setArguments(args);
        // The OK handler depends on this target. An instance built any other way has no listener
        // to retry.
        frag.setTargetFragment(fragment, 0);
        return frag;
    }

    private void readTargetDeviceId() {
        Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(LOG_TAG, "Target Id not available");
            return;
        }
        Serializable uuidSerializable = args.getSerializable("TARGET_DEVICE_UUID");
        // Values that are not a UUID leave mDeviceId null, and the logger is then created with a
        // null id.
        if (uuidSerializable instanceof UUID) {
            mDeviceId = DeviceId.of((UUID) uuidSerializable);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SETTINGS_NW_SETTING_FAILURE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WlansetupFailureBinding.inflateAttached(inflater, container, false);

        readTargetDeviceId();
        // Both reads come before showAutoInputMessage, which depends on the flag.
        readAutoInputFlag();

        // Paired with the unregister in onDestroyView, which runs before binding is cleared.
        BusProvider.getBus().register(this);

        showAutoInputMessage();

        registerKeyConsumer();

        SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());

        /**
         * "set cancel button"
         */
        binding.cancelButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel bypasses onBackPressed and jumps straight back through
                // returnToExplanation.
                returnToExplanation();
            }
        });
        /**
         * "set ok button"
         */
        binding.okButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WlanSettingFragmentListener) getTargetFragment()).onWlanRetry();
                // Called after the retry callback, so the target fragment is told to retry before
                // this screen is left.
                getActivity().onBackPressed();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();

        BusProvider.getBus().unregister(this);

        binding = null;

        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Never intercepts the key and does not touch the tree item. Leaving by back therefore
        // keeps the current item, unlike cancel.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mLogger != null) {
            mLogger.onEnteredScreen(this);
        } else {
            SpLog.warn(LOG_TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }

    }


    @Override
    public void onStop() {
        if (mLogger != null) {
            mLogger.onLeftScreen(this);
        } else {
            SpLog.warn(LOG_TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        // No logger is created without a service. onStart and onStop then fall back to LoggerWrapper.
        if (service != null) {
            mLogger = AlUtils.createRemoteDeviceLog(service, mDeviceId);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Without a KeyProvider host, registerKeyConsumer and unregisterKeyConsumer do nothing.
        if (activity instanceof KeyProvider) {
            mKeyProvider = (KeyProvider) activity;
        }
    }

    /**
     * Must be implemented by the fragment passed to newInstance. The OK button casts the target to
     * this type.
     */
    public interface WlanSettingFragmentListener {
        void onWlanRetry();
    }
}
