/*
 * Shows a screen for a target device with no access point connection, offering a link into the
 * system Wi-Fi settings and a cancel button that goes back. The target device UUID travels through
 * the argument bundle from newInstance to readTargetDeviceId in onCreateView, which also registers
 * on the event bus so that a services-bound event can build a per-device remote logger from that
 * id. onStart and onStop record screen entry and exit through that logger, or through
 * LoggerWrapper while none exists. Back presses step the shared SettingsProvider tree up to the
 * parent item, then Back goes on to the rest of the dispatcher.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.WlansetupNoApConnectionBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class WlanSettingApDisconnectedFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private static final String TAG = WlanSettingApDisconnectedFragment.class.getSimpleName();

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime;
     * setupWifiSettingsLink checks for that.
     */
    private WlansetupNoApConnectionBinding binding;
    /**
     * Stays null until onSongPalServicesBound gets a service; until then onStart and onStop fall
     * back to LoggerWrapper.
     */
    private RemoteDeviceLog logger;
    /**
     * Set only in onAttach, and only when the host context implements KeyProvider; when it stays
     * null, adding and removing the key consumer are both skipped.
     */
    private KeyProvider keyProvider;

    /**
     * Stays null when the arguments are missing or hold no UUID, and is then passed as null to
     * createRemoteDeviceLog.
     */
    private DeviceId targetDeviceId;
    /**
     * Bundle key written by newInstance and read by readTargetDeviceId; the two must use the same
     * key.
     */
    private static final String TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";



    /**
     * Stores only the UUID, as a Serializable argument, so the framework can recreate the fragment
     * and the id is rebuilt from it. The target must be non-null because getUuid is called on it.
     */
    public static WlanSettingApDisconnectedFragment newInstance(DeviceId target) {
        WlanSettingApDisconnectedFragment fragment = new WlanSettingApDisconnectedFragment();
        Bundle args = new Bundle();
        args.putSerializable(TARGET_DEVICE_UUID, target.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves targetDeviceId unchanged when there is no bundle or the stored value is not a UUID.
     */
    private void readTargetDeviceId() {
        Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(TAG, "Target Id not available");
            return;
        }
        Serializable uuid = args.getSerializable(TARGET_DEVICE_UUID);
        if (uuid instanceof UUID) {
            targetDeviceId = DeviceId.of((UUID) uuid);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SETTINGS_NW_SETTING_WIFI_DISCONNECTION;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = WlansetupNoApConnectionBinding.inflateAttached(inflater, container, false);
        readTargetDeviceId();
        BusProvider.getBus().register(this);  // To create the logger once services are bound

        // Called after binding is assigned, because the method returns early while binding is
        // null.
        setupWifiSettingsLink();

        // The back callback is bound to the view lifecycle owner, so the dispatcher drops it on
        // its own when this view is destroyed.
        registerBackCallback();

        // The activity's Back goes through the same dispatcher, so Cancel also reaches the back
        // callback and moves the settings tree up, just as a Back press does.
        binding.cancelButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to previous screen
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        return binding.getRoot();
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Key consumer and bus registration are removed before binding is cleared, so no callback
        // arrives for a view that is gone.
        unregisterKeyConsumer();
        // This undoes the bus registration made in onCreateView, so every register is matched by one
        // unregister.
        BusProvider.getBus().unregister(this);
        // The fragment can outlive its view, so the binding is released here to avoid holding
        // views that are destroyed.
        binding = null;
        super.onDestroyView();
    }

    /**
     * Steps up only when both the current item and its parent exist. At the root item, whose
     * parent is null, the tree stays where it is.
     */
    @Override
    public boolean consumeKey() {
        if (SettingsProvider.getInstance().getTreeItem() != null) {
            if (SettingsProvider.getInstance().getTreeItem().getParent() != null) {
                SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
            }
        }

        // Moves the settings tree up one level but leaves the key unconsumed
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (logger != null) {
            logger.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (logger != null) {
            logger.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    /**
     * Called by the bus only while registered, that is between onCreateView and onDestroyView. A
     * later event replaces any logger made earlier.
     */
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {

        // No logger is made when isDetached() is true or the event carries no service. onStart and onStop then keep
        // recording through LoggerWrapper.
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        // targetDeviceId may be null here if the arguments held no UUID.
        logger = AlUtils.createRemoteDeviceLog(service, targetDeviceId);
    }

    /* ------------------------------------------------------------ */
    // Key consumer registration

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    /* ------------------------------------------------------------ */
    private void registerBackCallback() {
        // Registers as key consumer and handles the Back button
        if (keyProvider != null) {
            // Matched by unregisterKeyConsumer in onDestroyView, so each view adds this consumer
            // once and removes it once.
            keyProvider.addKeyConsumer(this);
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Move the settings tree up, then let the remaining callbacks handle Back
                consumeKey();
                // This callback is disabled before Back is dispatched again, so the dispatcher
                // skips it instead of calling this handler in a loop. It is enabled again
                // afterwards so the next Back press is handled too.
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
    }

    /**
     * Generate a hyper link for Wi-Fi setting
     */
    private void setupWifiSettingsLink() {
        if (binding == null) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK lets the system Wi-Fi settings screen start even when the view's
        // context is not an Activity.
        TextViewUtil.setUnderlinedLink(binding.messageText, R.string.Y7, new TextViewUtil.OnLinkClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });
    }
}
