/*
 * Shows a completion screen whose OK button ends the setup flow. finishSetup moves the shared
 * SettingsProvider tree up one level and then pops the fragment back stack through the
 * WlanSettingExplanationFragment entry. The target device UUID comes from the argument bundle and
 * is read in onCreateView, which also registers on the event bus. A services-bound event then
 * builds a per-device logger that onStart and onStop use, with LoggerWrapper standing in until
 * that logger exists. It registers as a key consumer but returns false for every key, so only OK
 * changes the settings tree.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.WlansetupCompletionBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class WlanSettingCompletionFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private static final String TAG = WlanSettingCompletionFragment.class.getSimpleName();

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private WlansetupCompletionBinding binding;
    /**
     * Null until a services-bound event with a service arrives; screen logging falls back to
     * LoggerWrapper meanwhile.
     */
    private RemoteDeviceLog logger;
    private KeyProvider keyProvider;

    /**
     * Null when newInstance got a null target, because no UUID key is stored in that case.
     */
    private DeviceId targetDeviceId;
    private static final String TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";



    /**
     * Unlike a plain put, a null target is allowed: the bundle is still set, only without the
     * UUID, and readTargetDeviceId then leaves the id null.
     */
    public static WlanSettingCompletionFragment newInstance(DeviceId target) {
        WlanSettingCompletionFragment fragment = new WlanSettingCompletionFragment();
        Bundle args = new Bundle();
        if (target != null) {
            args.putSerializable(TARGET_DEVICE_UUID, target.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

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
        return AlScreen.SETTINGS_NW_SETTING_COMPLETION;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = WlansetupCompletionBinding.inflateAttached(inflater, container, false);
        readTargetDeviceId();
        BusProvider.getBus().register(this);  // To create the logger once services are bound

        // Needs keyProvider, which onAttach sets before the view is created; unregisterKeyConsumer
        // undoes it in onDestroyView.
        registerKeyConsumer();

        binding.okButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked(WlanSettingCompletionFragment.this);
            }
        });

        return binding.getRoot();
    }

    /**
     * Forwards to finishSetup on the given fragment.
     */
    private static void onDoneClicked(WlanSettingCompletionFragment fragment) {
        fragment.finishSetup();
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

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        // This undoes the bus registration made in onCreateView, so every register is matched by one
        // unregister.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * The tree moves up only when both the current item and its parent exist, so at the root item
     * it stays put before the back stack pop.
     */
    private void finishSetup() {
        if (SettingsProvider.getInstance().getTreeItem() != null) {
            if (SettingsProvider.getInstance().getTreeItem().getParent() != null) {
                SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
            }
        }

        // Pop the back stack up to and including the explanation screen
        getActivity().getSupportFragmentManager().popBackStackImmediate(WlanSettingExplanationFragment.class.getName(), 1);
    }

    /**
     * Unlike the disconnected-screen fragment, this fragment does not move the settings tree on a
     * key press; only the OK button does.
     */
    @Override
    public boolean consumeKey() {
        // Keys are never consumed here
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

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {

        // No logger is made when isDetached() is true or the event has no service. Screen logging then
        // stays on LoggerWrapper.
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        // targetDeviceId may be null here when the fragment was created without a target.
        logger = AlUtils.createRemoteDeviceLog(service, targetDeviceId);
    }

    /* ------------------------------------------------------------ */
    // Key consumer registration

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement KeyProvider leaves keyProvider null, so key consumer
        // registration is skipped.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }
}
