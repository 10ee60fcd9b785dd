/*
 * Shared base for the multichannel calibration screens: it inflates the common calibration layout,
 * wires back handling and the two side taps, and leaves the title, icons, unit labels, buttons and
 * offset loading to the McCalibrationView hooks a subclass fills in. Device state arrives later,
 * when the services connection event reaches onSongPalServicesBound. That method resolves the
 * group, device and client from the id kept in the arguments, then refreshes offsets and the
 * header on the UI thread. A single-thread executor lives from onCreateView to onDestroyView and
 * runs the device calls. The event bus is registered in onViewCreated and unregistered in
 * onDestroyView, so the connection event is only handled while a view exists.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.CalibrationLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.group.McAliveGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.multichannel.McClient;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class McBaseCalibrationFragment extends Fragment implements McCalibrationView, KeyConsumer {

    /**
     * Set by onSongPalServicesBound from deviceId; these stay null until the services connection
     * event arrives, and device and client also stay null when the registry has no such device.
     */
    protected Device device;
    protected DeviceId deviceId;
    protected McClient client;
    protected McAliveGroup aliveGroup;
    /**
     * Non-null only between onCreateView and onDestroyView; the update methods check it because
     * UI-thread runnables posted from other threads can run after the view is gone.
     */
    protected CalibrationLayoutBinding binding;
    protected ExecutorService executor;
    protected FoundationService foundationService;

    private KeyProvider keyProvider;

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // keyProvider stays null when the host does not implement KeyProvider, and
        // registerBackPressCallback and onDestroyView then skip it.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    /**
     * Back handling joins the key provider and a callback tied to the view lifecycle. Both are
     * added again on every onCreateView and dropped when that view is destroyed.
     */
    private void registerBackPressCallback() {
        if (keyProvider != null) {
            // The host's own back (key, toolbar arrow, Done) reaches consumeKey through the
            // provider, a press sent to the dispatcher through the callback below. The level
            // calibration, shown over the distance calibration, stays off the provider, so that
            // a back moves the settings tree up once.
            if (this instanceof McDistanceCalibrationFragment) {
                keyProvider.addKeyConsumer(this);
            } else {
                keyProvider.removeKeyConsumer(this);
            }
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        consumeKey();
                        // Disabling the callback before dispatching again lets the press reach the
                        // next enabled callback or the activity's default back handling instead of
                        // coming back here; it is re-enabled so the next press is caught again.
                        setEnabled(false);
                        requireActivity().getOnBackPressedDispatcher().onBackPressed();
                        setEnabled(true);
                    }
                });
    }

    /**
     * Returns null when there are no arguments or "deviceId_uuid" does not hold a UUID, and
     * onSongPalServicesBound then stops before touching the registries; the key matches the one
     * written by McDistanceCalibrationFragment.newInstance.
     */
    private DeviceId readDeviceIdArgument() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        Serializable s = args.getSerializable("deviceId_uuid");
        if (!(s instanceof UUID)) {
            return null;
        }
        return DeviceId.of((UUID) s);
    }

    /**
     * The four header updates run together on the UI thread from onSongPalServicesBound and do
     * nothing once the binding has been cleared.
     */
    public void updateDeviceIcon() {
        if (binding != null) {
            binding.arrowImage.setImageResource(
                    DeviceInfoUtil.getDeviceImageResId(device));
        }
    }
    public void updateDeviceName() {
        if (binding != null) {
            binding.subtitleText.setText(
                    DeviceUtil.getDeviceName(device));
        }
    }
    /**
     * Each image is looked up through the device registry by the group's uuid or master uuid and
     * that player's model name, and is set only when the group reports that player info; otherwise
     * the image is left as it was.
     */
    public void updateGroupIcons() {
        if (binding != null) {
            DeviceRegistry registry= foundationService.getFoundation().getDeviceRegistry();
            if (aliveGroup.getPlayerInfo() != null) {
                binding.graphImage.setImageResource(
                        DeviceInfoUtil.getDeviceImageResIdByUuid(registry,
                                aliveGroup.getUuid(),
                                aliveGroup.getPlayerInfo().modelName));
            }
            if (aliveGroup.getMasterPlayerInfo() != null) {
                binding.rightImage.setImageResource(
                        DeviceInfoUtil.getDeviceImageResIdByUuid(registry,
                                aliveGroup.getMasterUuid(),
                                aliveGroup.getMasterPlayerInfo().modelName));
            }
        }
    }

    public void updateGroupNames() {
        if (binding != null) {
            if (aliveGroup.getPlayerInfo() != null) {
                binding.labelText.setText(
                        aliveGroup.getPlayerInfo().friendlyName);
            }
            if (aliveGroup.getMasterPlayerInfo() != null) {
                binding.footerText.setText(
                        aliveGroup.getMasterPlayerInfo().friendlyName);
            }
        }
    }
    /**
     * {@inheritDoc}.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                        final ViewGroup container,
                        final Bundle savedInstanceState) {
        // A new executor for each view, shut down in onDestroyView. Device calls run on it one at a time, so
        // a read-modify-write never overlaps a refresh.
        executor = Executors.newSingleThreadExecutor();
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = CalibrationLayoutBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Runs once, after the first layout pass, and then removes itself; on phones, and on
        // tablets only in landscape, it applies the toolbar background with the R.dimen.G inset.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!((SongPal) SongPal.getContext()).isTablet()
                        || isFragmentLandscape(McBaseCalibrationFragment.this)) {
                    Utils.setToolbarBackgroundWithInset(getActivity(), R.dimen.G);
                }
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // 引数からデバイスIDを読み込む
        deviceId = readDeviceIdArgument();
        // The calls below reach subclass hooks while the view is still being built, so a subclass
        // must have any state they read, such as its unit flag, ready before it calls
        // super.onCreateView.
        registerBackPressCallback();
        updateTitle();
        setDefaultIcon();
        updateUnitLabels();
        bindButtons(root);
        if (binding != null) {
            // A tap on valueText edits the LEFT side and a tap on leftLabel edits the RIGHT side;
            // McDistanceCalibrationFragment writes the left value into valueText and the right
            // value into leftLabel.
            binding.valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositionClicked(Position.LEFT);
                }
            });
            binding.leftLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositionClicked(Position.RIGHT);
                }
            });
        }

        return root;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onDestroyView() {
        // shutdownNow tries to interrupt a running device call and drops queued ones, so no offset
        // work is left over for a view that no longer exists.
        executor.shutdownNow();
        unregisterEventBus();
        // Removes the consumer that registerBackPressCallback may have added; the dispatcher
        // callback goes away with the view lifecycle on its own.
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Moves the shared settings tree one level up when the current item has a parent, and
        // returns false in every case.
        if (SettingsProvider.getInstance().getTreeItem() != null &&
                SettingsProvider.getInstance().getTreeItem().getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        SongPal songPal = (SongPal) SongPal.getContext();
    }

    protected abstract void registerEventBus();

    protected abstract void unregisterEventBus();

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.qi);

        // Paired with unregisterEventBus in onDestroyView, so bus events arrive only while a view exists.
        registerEventBus();
    }

    /**
     * Each early return leaves the later fields unset: when the fragment is detached, the event
     * carries no foundation service, the arguments held no id, or the registry has no such device.
     * aliveGroup is assigned before the device check, so it can be set while device stays null.
     */
    protected void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        if (deviceId == null) {
            return;
        }
        aliveGroup = (McAliveGroup)foundationService.getFoundation().getMcGroupRegistry()
                .getGroup(deviceId);
        device = foundationService.getFoundation().getDeviceRegistry()
                .getDevice(deviceId);
        if (device == null) {
            return;
        }
        // client has to be set before the runnable below, because refreshOffsets submits executor
        // work that calls it.
        client = device.getUpnp().getMcClient();
        Activity activity = getActivity();
        // Only the view work is posted to the UI thread; refreshOffsets in turn queues its device
        // read on the executor.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshOffsets();
                updateDeviceIcon();
                updateDeviceName();
                updateGroupIcons();
                updateGroupNames();
            }
        });
    }

    private static boolean isFragmentLandscape(McBaseCalibrationFragment fragment) {
        return fragment.isLandscape();
    }
}
