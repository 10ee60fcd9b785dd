/*
 * Hosts a setup flow in one fragment container. onCreate first acquires the application's service
 * and finishes at once if that fails. Otherwise it sets up the toolbar, reads the target device id
 * and the opened-from-settings flag, and on a fresh start puts the welcome fragment in the
 * container without a back-stack entry. Later screens come through replaceFragment, which stacks
 * them, so back returns to the previous screen and, at the welcome screen, finishes the activity.
 * onDestroy releases the service reference.
 */
package com.draratro.songpal.app.view.functions.sony360RA;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.util.UUID;

/**
 * Parent Activity which hosts the fragments of the 360 Reality Audio setup flow: the welcome
 * screen first, then the app-intro screen it hands on to. Extras as for IASetupActivity:
 * "target_device_id_uuid" (UUID) and "transition_from_setting".
 */
public class Sony360RASetupActivity extends ScreenActivity {
    private static final String TAG = Sony360RASetupActivity.class.getSimpleName();

    @Nullable
    private DeviceId deviceId;

    /**
     * The fragment's class name is both the back-stack name and the tag.
     */
    void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        String fragmentName = fragment.getClass().getName();
        // Adding to the back stack in the same transaction as the replace lets popBackStack bring
        // back the replaced fragment.
        ft.addToBackStack(fragmentName);
        ft.replace(R.id.fragment_container, fragment, fragmentName);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: going from the welcome screen to the intro screen through replaceFragment gives
        // a count of 1, so back shows the welcome screen again; a second back sees 0 and finishes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpLog.debug(TAG, "onCreate");

        if (!((SongPal) getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        setContentView(R.layout.sony360ra_setup_activity);
        SongPalToolbar toolbar = findViewById(R.id.spToolbar);
        toolbar.showNavigationIcon();
        // The toolbar's navigation icon runs the same back logic as the system back key.
        toolbar.setOnNavigationClickListener(this::onBackPressed);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Serializable deviceIdSerializable = getIntent().getSerializableExtra("target_device_id_uuid");
        // A missing extra, or one that is not a UUID, leaves deviceId null, and the welcome
        // fragment then receives null.
        if (deviceIdSerializable instanceof UUID) {
            deviceId = DeviceId.of((UUID) deviceIdSerializable);
        }
        boolean transitionFromSetting = getIntent().getBooleanExtra("transition_from_setting", false);

        // Restored fragments are kept after re-creation.
        if (savedInstanceState == null) {
            // This replace has no addToBackStack, so the welcome screen is the bottom of the
            // stack.
            Sony360RASetupWelcomeFragment welcomeFragment =
                    Sony360RASetupWelcomeFragment.newInstance(deviceId, transitionFromSetting);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, welcomeFragment, welcomeFragment.getClass().getName())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).releaseServiceRef();
        super.onDestroy();
    }
}
