/*
 * Hosts the multipoint settings screen for one device, which is identified by a UUID intent extra,
 * inside a shared container layout. onCreate acquires the app's service reference, finishing at
 * once if that fails, and installs the first settings fragment; onDestroy calls releaseServiceRef.
 * While started, the activity listens on the event bus for service-binding and device-inactivation
 * events. Back presses from the key or the toolbar go first to registered KeyConsumers, then pop
 * the fragment back stack, and finish the activity when the stack is empty. Losing the device ends
 * in either a dialog or a jump back to the device list.
 */
package com.draratro.songpal.app.view.multipoint;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.databinding.CommonActivityLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MultipointActivity extends ScreenActivity implements KeyProvider, OkDialogFragment.Callback {

    private static final String TAG = MultipointActivity.class.getSimpleName();
    /**
     * The key for a java.util.UUID extra. Any other type, or a missing extra, leaves deviceId
     * null.
     */
    public static final String EXTRA_TARGET_DEVICE_ID_UUID = "target_device_id_uuid";
    private DeviceId deviceId;
    private FoundationService foundationService;
    private DeviceModel deviceModel;
    private CommonActivityLayoutBinding binding;
    /**
     * Every access locks the set itself. HashSet has no iteration order, so when several consumers
     * are registered, which one sees the key first is unspecified.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();

    private void openDeviceAndGroup() {
        // ここで DeviceAndGroupActivity を再度 startActivity()
        final Intent intent = new Intent(this, DeviceAndGroupActivity.class);

        // CLEAR_TOP closes the activities above an existing DeviceAndGroupActivity in the task,
        // this one included, instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void handleBack() {
        synchronized (keyConsumers) {
            // The first consumer that returns true ends handling, so neither the back stack nor
            // the activity is touched.
            for (KeyConsumer k : keyConsumers) {
                if (k.consumeKey()) {
                    return;
                }
            }
        }

        final FragmentManager fm = getSupportFragmentManager();
        // The initial fragment from onCreate is not on the back stack. After replaceFragment adds
        // one screen, the first back pops to the initial fragment and the second back finishes the
        // activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    private void setupToolbar() {
        // binding is null before onCreate inflates the layout and after onDestroy clears it.
        if (binding == null) {
            return;
        }

        SongPalToolbar toolbar = binding.getRoot().findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        toolbar.showNavigationIcon();
        toolbar.setOnNavigationClickListener(this::onToolbarBack);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void onToolbarBack() {
        LoggerWrapper.logUiPartClicked(AlUiPart.ACTION_BAR_BACK);
        handleBack();
    }

    private void showDialogOrNavigate(final OkDialogFragment dialog) {
        // Showing a DialogFragment after state has been saved throws IllegalStateException. So
        // when the screen is not resumed, the dialog is skipped and the user goes straight to the
        // device list.
        if (isScreenResumed()) {
            dialog.show(getSupportFragmentManager(), OkDialogFragment.class.getName());
        } else {
            openDeviceAndGroup();
        }
    }

    private void showDisconnectDialog() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.msg_device_disconnected)
                .setType(OkDialogFragment.Type.BACK_TO_DEVICE_LIST)
                .makeNotCancellable()
                .build();

        // Posted to the UI thread so that the dialog or the navigation runs there, whichever
        // thread delivered the event.
        runOnUiThread(() -> showDialogOrNavigate(dialog));
    }

    @Subscribe
    public void DeviceFunctionInactivatedEvent(DeviceFunctionInactivatedEvent event) {
        // Events for other devices are ignored. When deviceId is null, equals on the event's id
        // never matches, so every event is ignored.
        if (!event.getDeviceId().equals(deviceId)) {
            return;
        }

        SpLog.error(TAG, "DeviceFunctionInactivatedEvent");
        // A device that still has other protocols stays usable. The disconnect dialog appears only
        // when none remain, or when no service or model is available to check.
        if (foundationService != null && foundationService.getDeviceModel(deviceId) != null) {
            Device device = foundationService.getDeviceModel(deviceId).getDevice();

            if (device.hasProtocols()) {
                SpLog.debug(TAG, "Some of other available functions are existing. No need to show disconnect dialog.");
                return;
            }
        }

        showDisconnectDialog();
    }

    @Override
    public void removeKeyConsumer(final KeyConsumer consumer) {
        synchronized (keyConsumers) {
            keyConsumers.remove(consumer);
        }
    }

    @Override
    public void addKeyConsumer(final KeyConsumer consumer) {
        synchronized (keyConsumers) {
            keyConsumers.add(consumer);
        }
    }

    protected void replaceFragment(final Fragment fragment) {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final String tag = fragment.getClass().getName();
        // The fragment's class name serves as both back-stack name and tag, so handleBack pops
        // this entry before it would finish the activity.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        // Other dialog types confirm without any navigation.
        if (type == OkDialogFragment.Type.BACK_TO_DEVICE_LIST) {
            openDeviceAndGroup();
        }
    }

    @Override
    public void onBackPressed() {
        SpLog.debug(TAG, "onBackPressed");
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.BACK_KEY);
        handleBack();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpLog.debug(TAG, "onCreate");

        // When the service cannot be acquired, fragments that super.onCreate may have restored and
        // that sit outside the back stack are removed first, then the activity finishes.
        if (!((SongPal) getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        binding = CommonActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Serializable deviceIdUuid = getIntent().getSerializableExtra(
                EXTRA_TARGET_DEVICE_ID_UUID);

        if (deviceIdUuid instanceof UUID) {
            deviceId = DeviceId.of((UUID) deviceIdUuid);
        }

        setupToolbar();

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that fragment's state.
        if (savedInstanceState == null) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            final Fragment function;
            function = MultipointDeviceSettingFragment.newInstance(deviceId);
            fragmentTransaction.replace(R.id.fragment_container,
                    function, MultipointDeviceSettingFragment.class.getName());
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).releaseServiceRef();
        // Cleared so that setupToolbar, or any later use of binding, sees null after destroy.
        binding = null;
        super.onDestroy();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        playbackService = event.getPlaybackService();
        foundationService = event.getFoundationService();
        if (foundationService != null && deviceId != null) {
            final DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
            // A model that was known before and now differs, including null when the device is
            // gone, sends the user back to the device list. The first binding, with no stored
            // model, only records the model.
            if (this.deviceModel != null && deviceModel != this.deviceModel) {
                SpLog.error(TAG, "Device Offline or instance changed");
                openDeviceAndGroup();
                return;
            } else {
                this.deviceModel = deviceModel;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Registration spans onStart to onStop, so events that arrive while stopped are not
            // received. Exceptions thrown by the bus are logged, not rethrown.
            BusProvider.getBus().register(this);
        } catch (Exception e) {
            SpLog.warn(TAG, e);
        }
    }

    @Override
    protected void onStop() {
        try {
            BusProvider.getBus().unregister(this);
        } catch (Exception e) {
            SpLog.warn(TAG, e);
        }

        super.onStop();
    }
}
