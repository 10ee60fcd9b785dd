/*
 * Hosts the information list screen. It takes a reference on the application's services when
 * created and releases it when destroyed. It closes itself when that reference cannot be taken, or
 * when a non-tablet device is in portrait. Otherwise it sets up the toolbar and places an
 * InformationListFragment in the R.id.M2 container. Between onStart and onStop it is registered on
 * the event bus, so only a services-bound event delivered in that window stores the playback
 * service.
 */
package com.draratro.songpal.app.view.information;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.ActivityInformationListBinding;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

/**
 * Information List Activity.
 */
public class InformationListActivity extends ScreenActivity {
    private static final String LOG_TAG = "InformationListActivity";
    // Intent parameter keys
    public static final String EXTRA_IS_AUTOMOTIVE = "EXTRA_IS_AUTOMOTIVE";
    private SongPalToolbar toolbar;

    private ActivityInformationListBinding binding;

    /**
     * Does nothing when the layout has no toolbar view. An EXTRA_IS_AUTOMOTIVE value of true on
     * the launching intent gives the toolbar the R.color.E background; when the extra is absent,
     * the default false keeps its own color. The built-in action bar title is hidden, so the
     * visible title is the one set through setActivityTitleRes.
     */
    private void setupToolbar(){
        if(null != toolbar){
            toolbar.showNavigationIcon();
            if(getIntent().getBooleanExtra(EXTRA_IS_AUTOMOTIVE, false)){
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.E));
            }
            SongPalToolbar.setActivityTitleRes(this, R.string.I1);
            // Set Handler to tap back navigation icon.
            toolbar.setOnNavigationClickListener(this::onBackClicked);
            // show Toolbar.
            setSupportActionBar(toolbar);
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Logs the toolbar back tap as its own UI part before taking the same exit as the hardware
     * back key.
     */
    private void onBackClicked() {
        LoggerWrapper.logUiPartClicked(AlUiPart.ACTION_BAR_BACK);
        onBackPressed();
    }

    /**
     * Back closes the activity directly instead of going through the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain Services
        SongPal songpal = (SongPal) getApplication();
        boolean isServiceAcquired = songpal.acquireService();

        // When acquireService reports failure, fragments outside the back stack are removed and
        // the activity closes before any layout is inflated, so binding and toolbar stay null.
        if (!isServiceAcquired) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        binding = ActivityInformationListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.getRoot().findViewById(R.id.toolbar);
        setupToolbar();
        SongPal songPal = (SongPal) getApplicationContext();
        // The toolbar is set up before this check, but on a non-tablet device in portrait the
        // screen closes right away and the list fragment is never added.
        if ((!songPal.isTablet() && Utils.isPortrait())) {
            finish();
            return;
        }

        // A non-null savedInstanceState means the fragment manager is restoring the earlier
        // fragment, so a new one is added only on a first creation.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            InformationListFragment fragment = InformationListFragment.newInstance();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.M2, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Release the service reference
        SongPal songpal = (SongPal) getApplication();
        // Balances the acquireService call made in onCreate.
        songpal.releaseServiceRef();
        binding = null;
        toolbar = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, and the item is still passed on to the superclass for
        // its return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        this.playbackService = event.getPlaybackService();
    }

    /**
     * A failed registration is logged rather than thrown, so starting the activity continues.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            BusProvider.getBus().register(this);
        } catch (Exception e) {
            SpLog.logException(LOG_TAG, e);
        }
    }

    /**
     * Unregistering happens before super.onStop, and a failure is logged so the stop still
     * completes.
     */
    @Override
    protected void onStop() {
        try {
            BusProvider.getBus().unregister(this);
        } catch (Exception e) {
            SpLog.logException(LOG_TAG, e);
        }
        super.onStop();
    }
}
