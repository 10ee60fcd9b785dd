/*
 * Runs the dashboard lifecycle for one device. onCreate takes a reference on the app service,
 * reads the target device id and group type from the intent, and sets up the toolbar, and it
 * finishes early if the service or the device id is missing. While the activity is started it
 * listens on the bus. Once the services connect, it resolves the DeviceEntry and shows the
 * function list, and later screen transition requests go to TobDashboardFragmentTransitionUtil.
 * The resolved DeviceEntry is the shared state that transitions, refreshDashboard and attachView
 * depend on, and each of them does nothing while it is null.
 */
package com.draratro.songpal.app.view.functions;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.DeviceState;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.presenter.volume.VolCtrlContract;
import com.draratro.songpal.app.j2objc.presenter.volume.VolDirectCtrlPresenter;
import com.draratro.songpal.app.j2objc.presenter.volume.VolUpDownCtrlPresenter;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistEditData;
import com.draratro.songpal.app.view.functions.player.volume.TobVolumePresenterOwner;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The dashboard of one device, started by TobMoveToDashboardTask. It hosts the function list and
 * the screens it opens (TobDashboardFragmentTransitionUtil) in the R.id.Q2 container.
 * Extras: "TARGET_DEVICE_UUID" (UUID) and the UIGroupType. It gives the volume screens it hosts
 * their presenter (TobVolumePresenterOwner).
 */
public class TobDashboardActivity extends ScreenActivity implements TobVolumePresenterOwner {

    private static final String TAG = TobDashboardActivity.class.getSimpleName();

    /**
     * Intent key for the UIGroupType; when the extra is absent or of another type, groupType stays
     * UNKNOWN.
     */
    static final String EXTRA_GROUP_TYPE = "com.draratro.songpal.internal.intent.extra.group_type";

    SongPalToolbar mSongPalToolbar;

    private Unbinder unbinder;
    private DeviceId deviceId;
    private UIGroupType groupType = UIGroupType.UNKNOWN;
    private FoundationService foundationService;
    /**
     * Null until the services connect and the device is found; every method that needs the device
     * returns early while it is null.
     */
    private DeviceEntry deviceEntry;
    private LPEventHandler lpEventHandler;

    /**
     * Kept only in memory, as on DeviceControlActivity.
     */
    private LPPlaylistEditData playlistEditData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app service cannot be acquired, the activity cleans up its fragments and closes
        // before any layout is set.
        if (!((SongPal) getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }
        setContentView(R.layout.activity_selection);
        unbinder = ButterKnife.bind(this);

        // A missing or wrongly typed extra leaves deviceId null, which ends the activity below.
        Serializable uuid = getIntent().getSerializableExtra("TARGET_DEVICE_UUID");
        if (uuid instanceof UUID) {
            deviceId = DeviceId.of((UUID) uuid);
        }
        Serializable type = getIntent().getSerializableExtra(EXTRA_GROUP_TYPE);
        if (type instanceof UIGroupType) {
            groupType = (UIGroupType) type;
        }
        if (deviceId == null) {
            SpLog.warn(TAG, "No target device");
            finish();
            return;
        }

        // The toolbar's back arrow goes through onBackPressed, so it pops a pushed screen before
        // closing the activity.
        mSongPalToolbar.showNavigationIcon();
        mSongPalToolbar.setOnNavigationClickListener(new SongPalToolbar.OnNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                onBackPressed();
            }
        });
        setSupportActionBar(mSongPalToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Created only after all the early returns above, which is why onStart and onStop check it
        // for null.
        lpEventHandler = new LPEventHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means that bus events, including the
        // services connection, are handled only while the activity is started.
        BusProvider.getBus().register(this);
        if (lpEventHandler != null) {
            lpEventHandler.register();
        }
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        if (lpEventHandler != null) {
            lpEventHandler.unregister();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).releaseServiceRef();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The service is stored even when it is null, in which case nothing else happens.
        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        DeviceEntry entry = foundationService.getDeviceEntry(deviceId);
        // The device went away, or was registered again: nothing to control.
        if (entry == null || (deviceEntry != null && entry != deviceEntry)) {
            SpLog.info(TAG, "Device Offline or instance changed");
            finish();
            return;
        }
        // The first entry found is remembered, so a later event that finds a different instance
        // closes the screen.
        deviceEntry = entry;
        refreshDashboard(false);
    }

    @Subscribe
    public void onDashboardPanelTransitionRequest(ScreenTransitionEvent event) {
        // Requests that arrive while the screen is not resumed, or before the device is known, are
        // dropped rather than queued.
        if (!isScreenResumed() || deviceEntry == null) {
            return;
        }
        // The current deviceEntry goes with each transition, so the opened screen works on the
        // same device.
        TobDashboardFragmentTransitionUtil.handleScreenTransition(event, getSupportFragmentManager(), deviceEntry);
    }

    /**
     * Shows the function list of the device, unless it is already there.
     */
    public void refreshDashboard(boolean rotateDirection) {
        if (deviceEntry == null) {
            return;
        }
        TobDashboardFragmentTransitionUtil.replaceFunctionListFragment(rotateDirection,
                getSupportFragmentManager(), groupType, deviceEntry);
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Each back press removes one pushed screen; with an empty back stack the activity closes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the previous screen appears after this method
            // returns.
            fragmentManager.popBackStack();
            return;
        }
        finish();
    }

    /**
     * Direct volume where the device has it, else up/down volume; with direct or cyclical mute
     * where it has one. A view attached before the device is known (a restored screen) gets none.
     */
    @Override
    public void attachView(VolCtrlContract.View view, boolean showDeviceName) {
        if (deviceEntry == null || deviceEntry.getState() == null) {
            return;
        }
        // State and capability are read fresh on each attach, so a reattached view follows the
        // current device state.
        DeviceState state = deviceEntry.getState();
        DeviceCapability capability = state.getCapability();
        MuteCtrlInformationHolder muteHolder = null;
        MuteCtrlStateSender muteSender = null;
        // Direct mute is preferred when both kinds exist; with neither, the holder and sender stay
        // null and the presenters are built without mute.
        if (capability.hasMuteDirect()) {
            muteHolder = state.getMuteDirectCtrlInformation();
            muteSender = state.getMuteDirectCtrlStateSender();
        } else if (capability.hasMuteCyclical()) {
            muteHolder = state.getMuteCyclicalCtrlInformation();
            muteSender = state.getMuteCyclicalCtrlStateSender();
        }
        // With neither direct nor up/down volume, no presenter is set on the view.
        if (capability.hasDirectVolume()) {
            view.setPresenter(muteHolder != null
                    ? VolDirectCtrlPresenter.createWithMute(view, state.getVolDirectCtrlInformation(),
                            state.getVolDirectStateSender(), muteHolder, muteSender, AndroidThread.getInstance())
                    : VolDirectCtrlPresenter.create(view, state.getVolDirectCtrlInformation(),
                            state.getVolDirectStateSender(), AndroidThread.getInstance(), false));
        } else if (capability.hasUpDownVolume()) {
            view.setPresenter(muteHolder != null
                    ? VolUpDownCtrlPresenter.createWithMuteControl(view, state.getVolUpDownCtrlInformation(),
                            state.getVolUpDownStateSender(), muteHolder, muteSender, AndroidThread.getInstance())
                    : VolUpDownCtrlPresenter.create(view, state.getVolUpDownCtrlInformation(),
                            state.getVolUpDownStateSender(), AndroidThread.getInstance(), false));
        }
    }

    public void setPlaylistEditData(LPPlaylistEditData playlistEditData) {
        this.playlistEditData = playlistEditData;
    }

    public LPPlaylistEditData getPlaylistEditData() {
        return playlistEditData;
    }
}
