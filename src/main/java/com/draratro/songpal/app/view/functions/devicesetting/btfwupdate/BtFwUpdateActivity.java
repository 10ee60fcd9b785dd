/*
 * Hosts the Bluetooth firmware update flow for one device. onCreate acquires the app service,
 * reads the device UUID from the intent, registers on the bus and pairs a BtFwUpdateFragment with
 * a presenter. The presenter's state is merged into the saved instance state and handed back on
 * recreation. Back presses and toolbar navigation both go through handleBack, which offers the key
 * to registered consumers before popping fragments or finishing. When the device's function goes
 * inactive, a non-cancellable dialog leads back to the device list.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.CommonActivityLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BtFwUpdateActivity extends ScreenActivity implements KeyProvider, OkDialogFragment.Callback {
    private static final String TAG = BtFwUpdateActivity.class.getSimpleName();
    /**
     * Guarded by its own monitor for add, remove and iteration; as a HashSet, it offers the key to
     * consumers in no fixed order.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();

    private CommonActivityLayoutBinding binding;

    private BtFwUpdatePresenter presenter;
    private DeviceId deviceId;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On failure the activity finishes before the bus registration. onDestroy still runs, so
        // it catches the unregister error and still releases the service reference.
        if (!((SongPal) getApplication()).acquireService()) {
            finish();
            return;
        }
        binding = CommonActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        readDeviceId();

        BusProvider.getBus().register(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks the fragment up by the same class-name tag used when adding it, so a recreated
        // activity finds the restored instance.
        BtFwUpdateFragment fragment = (BtFwUpdateFragment) fragmentManager.findFragmentByTag(BtFwUpdateFragment.class.getName());
        // Fresh start: the fragment is added and a presenter created. On restore, the presenter is
        // rebuilt around the restored fragment with the saved state; if no fragment is found,
        // presenter stays null.
        if (savedInstanceState == null && fragment == null) {
            fragment = BtFwUpdateFragment.newInstance(deviceId);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, BtFwUpdateFragment.class.getName());
            fragmentTransaction.commit();
            presenter = new BtFwUpdatePresenter(fragment, deviceId, savedInstanceState);
        } else {
            if (fragment != null) {
                presenter = new BtFwUpdatePresenter(fragment, deviceId, savedInstanceState);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            BusProvider.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            SpLog.error(TAG, "Activity is finished before registration to BusProvider");
        }
        ((SongPal) getApplication()).releaseServiceRef();
        binding = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (presenter != null) {
            // The presenter's bundle is merged into outState; onCreate passes this same bundle
            // back to the new presenter.
            outState.putAll(presenter.saveState());
        }
        super.onSaveInstanceState(outState);
    }

    private void readDeviceId() {
        // deviceId stays null if the extra is missing or is not a UUID.
        final Serializable serializable = getIntent().getSerializableExtra("TARGET_DEVICE_UUID");
        if (serializable instanceof UUID) {
            deviceId = DeviceId.of((UUID) serializable);
        }
    }

    private void finishWithTransition() {
        finish();
        // Replaces the default exit animation for this finish.
        overridePendingTransition(R.anim.finish_enter_anim, R.anim.finish_exit_anim);
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        // Only the back-to-device-list result closes this activity; other types go to the
        // superclass.
        if (type == OkDialogFragment.Type.BACK_TO_DEVICE_LIST) {
            finishWithTransition();
            return;
        }

        super.onConfirmed(type);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // The first consumer returning true ends back handling. Otherwise a fragment is popped, or
        // the activity finishes when the back stack is empty.
        synchronized (keyConsumers) {
            for (KeyConsumer keyConsumer : keyConsumers) {
                if (keyConsumer.consumeKey()) {
                    return;
                }
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    private void setupToolbar() {
        SongPalToolbar toolbar = (SongPalToolbar) findViewById(R.id.toolbar);
        toolbar.showNavigationIcon();
        toolbar.setOnNavigationClickListener(new SongPalToolbar.OnNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                handleBack();
            }
        });
        // The action bar's own title is hidden, so only the toolbar's title text shows.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Subscribe
    public void DeviceFunctionInactivatedEvent(DeviceFunctionInactivatedEvent event) {
        // Events for other devices are ignored.
        if (event.getDeviceId().equals(this.deviceId)) {
            SpLog.error(TAG, "DeviceFunctionInactivatedEvent");
            showBackToDeviceListDialog();
        }
    }

    private void showBackToDeviceListDialog() {
        // No dialog is shown when any BtFwUpdateStartedFragment passes isVisible().
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BtFwUpdateStartedFragment && fragment.isVisible()) {
                return;
            }
        }
        // Not cancellable, so the user can leave only through its OK result, handled in
        // onConfirmed.
        OkDialogFragment dialog = new OkDialogFragment
                .Builder(R.string.back_to_device_list_message)
                .setType(OkDialogFragment.Type.BACK_TO_DEVICE_LIST)
                .makeNotCancellable()
                .build();
        // Showing happens on the UI thread. If the screen is not resumed by then, the activity
        // finishes instead of showing the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isScreenResumed()) {
                    dialog.show(getSupportFragmentManager(), OkDialogFragment.class.getName());
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void removeKeyConsumer(KeyConsumer consumer) {
        // Takes the same lock that handleBack holds while iterating.
        synchronized (keyConsumers) {
            keyConsumers.remove(consumer);
        }
    }

    @Override
    public void addKeyConsumer(KeyConsumer consumer) {
        synchronized (keyConsumers) {
            keyConsumers.add(consumer);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Keeps the playback service from the connection event in the inherited field.
        playbackService = event.getPlaybackService();
    }
}
