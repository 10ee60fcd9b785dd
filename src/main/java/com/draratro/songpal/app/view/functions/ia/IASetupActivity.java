/*
 * Hosts the IA setup fragments in R.id.fragment_container, starting with IASetupWelcomeFragment
 * for the device UUID and the settings flag taken from the launching Intent. onCreate holds an
 * application service reference and finishes at once if it cannot get one, and onDestroy releases
 * it. Later steps come in through replaceFragment and go onto the back stack, while the welcome
 * screen does not. Back, from the key or the toolbar, is offered first to the registered
 * KeyConsumers, then pops the back stack, and finishes the activity when the stack is empty. The
 * activity is on the event bus only between onStart and onStop.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Parent Activity which hosts the fragments of the IA setup flow
 */
public class IASetupActivity extends ScreenActivity implements KeyProvider {
    private static final String LOG_TAG4 = IASetupActivity.class.getSimpleName();

    /**
     * Looked up in onCreate after setContentView; setupToolbar needs it to be non-null.
     */
    SongPalToolbar toolbar;
    /**
     * A HashSet, so iteration order is unspecified and adding the same consumer twice has no
     * effect; access is synchronized on the set itself.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();

    @Nullable
    private DeviceId deviceId;


    /**
     * The first consumer whose consumeKey returns true ends back handling, and consumers are
     * called while the lock is held.
     */
    private void handleBackPress() {
        synchronized (keyConsumers) {
            for (KeyConsumer keyConsumer : keyConsumers) {
                if (keyConsumer.consumeKey()) {
                    return;
                }
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The welcome fragment is committed without addToBackStack, so a back press on it, with no
        // consumer taking the key, finishes the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Shows the navigation icon by default; the flow's fragments hide it through the same toolbar
     * view, and the action bar's own title display is turned off.
     */
    private void setupToolbar() {
        toolbar.showNavigationIcon();
        toolbar.setOnNavigationClickListener(this::onNavigationBack);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void onNavigationBack() {
        // Toolbar navigation is logged as ACTION_BAR_BACK without a device, while the hardware
        // back key in onBackPressed is logged as BACK_KEY for the device.
        LoggerWrapper.logUiPartClicked(AlUiPart.ACTION_BAR_BACK);
        handleBackPress();
    }

    /**
     * Both the back stack entry name and the fragment tag are the fragment's class name, and
     * addToBackStack lets back return to the previous step.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        String fragmentName = fragment.getClass().getName();
        ft.addToBackStack(fragmentName);
        ft.replace(R.id.fragment_container, fragment, fragmentName);
        ft.commit();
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
        SpLog.debug(LOG_TAG4, "onBackPressed");
        // deviceId may be null when the Intent carried no UUID.
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.BACK_KEY);
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpLog.debug(LOG_TAG4, "onCreate");

        // When no service reference is obtained, fragments left outside the back stack are removed
        // and the activity finishes before any layout is set.
        if (!((SongPal) getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        setContentView(R.layout.ia_setup_activity);
        toolbar = findViewById(R.id.toolbar);

        {
            // The extra uses the same key name the flow's fragments use in their arguments;
            // anything other than a UUID leaves deviceId null.
            Serializable deviceIdSerializable = getIntent().getSerializableExtra("target_device_id_uuid");
            if (deviceIdSerializable instanceof UUID) {
                deviceId = DeviceId.of((UUID) deviceIdSerializable);
            }
        }

        // Defaults to false when the extra is absent and is passed on to the welcome screen.
        boolean transitionFromSetting = getIntent().getBooleanExtra("transition_from_setting", false);

        setupToolbar();
        // Only on first creation, because after re-creation the fragment manager restores the
        // existing fragments and adding the welcome screen again would duplicate it.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            IASetupWelcomeFragment iaSetupWelcomeFragment = IASetupWelcomeFragment.newInstance(deviceId, transitionFromSetting);
            String fragmentName = iaSetupWelcomeFragment.getClass().getName();

            ft.replace(R.id.fragment_container, iaSetupWelcomeFragment, fragmentName);
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).releaseServiceRef();
        super.onDestroy();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Keeps the playback service carried by the event, replacing any earlier value.
        playbackService = event.getPlaybackService();
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Any exception from registering is logged instead of crashing the activity.
            BusProvider.getBus().register(this);
        } catch (Exception e) {
            SpLog.error(LOG_TAG4, e);
        }
    }

    @Override
    protected void onStop() {
        try {
            // Paired with the register in onStart; a failure here is logged the same way.
            BusProvider.getBus().unregister(this);

        } catch (Exception e) {
            SpLog.error(LOG_TAG4, e);
        }

        super.onStop();
    }

}
