/*
 * Runs the firmware update screens for one device. onCreate() holds an application service
 * reference, which onDestroy() releases; the activity finishes at once if the reference cannot be
 * acquired. The target device UUID is read from the intent and passed to the confirmation fragment
 * placed in the container. Toolbar back and the back key both log the press, then offer it to the
 * registered key consumers. If no consumer takes it, the activity pops the fragment back stack or
 * finishes. Bus events arrive only between onStart() and onStop().
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.CommonActivityLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The activity that hosts the firmware update screens.
 */

public class FwUpdateActivity extends ScreenActivity implements KeyProvider {

    private CommonActivityLayoutBinding binding;

    /**
     * Stays null when the intent has no UUID extra; it is still passed to logging and to the
     * confirmation fragment.
     */
    private DeviceId targetDeviceId;

    /**
     * Fragments add and remove themselves through KeyProvider; every access synchronizes on the
     * set.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();

    /**
     * The fragment is placed without adding to the back stack, so going back from it finishes the
     * activity.
     */
    private void showConfirmationFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FwUpdateConfirmationFragment fragment = FwUpdateConfirmationFragment.newInstance(targetDeviceId);
        ft.replace(R.id.Q2, fragment, null);
        ft.commit();
    }

    private void readTargetDeviceId() {
        Intent intent = getIntent();
        final Serializable uuidSer = intent.getSerializableExtra("TARGET_DEVICE_UUID");
        // Only a UUID extra is accepted; an extra of any other type is ignored.
        if (uuidSer instanceof UUID) {
            final UUID uuid = (UUID) uuidSer;
            targetDeviceId = DeviceId.of(uuid);
        }
    }

    private void navigateBack() {
        boolean consumed = false;
        // Consumers are asked in HashSet iteration order, which has no fixed order, and the first
        // one to return true stops the loop.
        synchronized (keyConsumers) {
            for (KeyConsumer keyConsumer : keyConsumers) {
                consumed = keyConsumer.consumeKey();
                if (consumed) {
                    break;
                }
            }
        }

        // When no consumer takes the key, one back stack entry is popped, or the activity finishes
        // if the stack is empty.
        if (!consumed) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return;
            }
            finish();
        }
    }

    private void setupToolbar() {
        final SongPalToolbar toolbarView = binding.getRoot().findViewById(R.id.toolbar);
        toolbarView.showNavigationIcon();
        // The toolbar logs ACTION_BAR_BACK and the back key logs BACK_KEY; both then take the same
        // navigateBack() path.
        toolbarView.setOnNavigationClickListener(new SongPalToolbar.OnNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                LoggerWrapper.logBranchUiPartClicked(targetDeviceId, AlUiPart.ACTION_BAR_BACK);
                navigateBack();
            }
        });

        this.setSupportActionBar(toolbarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void removeKeyConsumer(KeyConsumer keyConsumer) {
        synchronized (keyConsumers) {
            keyConsumers.remove(keyConsumer);
        }
    }

    @Override
    public void addKeyConsumer(KeyConsumer keyConsumer) {
        synchronized (keyConsumers) {
            keyConsumers.add(keyConsumer);
        }
    }

    @Override
    public void onBackPressed() {
        LoggerWrapper.logBranchUiPartClicked(targetDeviceId, AlUiPart.BACK_KEY);
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the service reference is not acquired, fragments left outside the back stack are
        // removed and the activity finishes before any view is inflated.
        if (!((SongPal) getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }
        binding = CommonActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar();
        // Must run before showConfirmationFragment(), which passes targetDeviceId to the fragment.
        readTargetDeviceId();

        // Only on first creation: on recreation the fragment manager restores the existing
        // fragment, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            showConfirmationFragment();
        }
    }

    /**
     * Gives back the service reference acquired in onCreate().
     */
    @Override
    protected void onDestroy() {
        ((SongPal)getApplication()).releaseServiceRef();
        binding = null;
        super.onDestroy();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Delivered only while the activity is registered with the bus, between onStart() and
        // onStop().
        playbackService = event.getPlaybackService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop().
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }
}
