/*
 * Drives a full-screen player for a device's DLNA-side sources (USB, CD, FM, home network): it
 * shows track metadata, elapsed and total time, a seek bar, transport buttons and a repeat/shuffle
 * button, and forwards user actions to the device's DlnaPlayerController. Views are built in
 * onCreateView, but the device and player models only arrive later through the
 * SongPalServicesConnectionEvent, which registers an observer on the player model. Observer
 * callbacks are posted to the main looper and fan out through updatePlayerInfo or updateProgress.
 * The back key and close requests go through consumeKey and navigateBack, which pick a browser
 * screen and request it by posting a ScreenTransitionEvent on the bus. The thumbnail updater runs
 * between onResume, or service binding while resumed, and onPause.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.HomeNetworkDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.ScalarDashboardPanel;
import com.draratro.songpal.app.controller.player.DlnaPlayerController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayQueueOpenEvent;
import com.draratro.songpal.app.eventbus.event.LocalContentsFullPlayerCloseRequest;
import com.draratro.songpal.app.eventbus.event.LocalContentsFullPlayerClosedEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.protocol.scalar.ScalarDeviceCapability;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.OverflowMenuUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseItem;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseStackManager;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.InfoServerBrowseFragment;
import com.draratro.songpal.app.view.functions.player.dialog.PlayModeSelectDialog;
import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;
import com.draratro.songpal.databinding.PlayPlayerscreenLayoutBinding;
import com.draratro.songpal.foundation.DmsRegistry;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Registered with the hosting activity as a KeyConsumer while its view exists, and reports
 * AlScreen.PLAY for screen logging; deviceModel, playerModel, zoneModel and deviceId are inherited
 * fields that stay null until services bind.
 */
public class DlnaFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, KeyConsumer, LoggableScreen {

    /**
     * Set in onCreateView and cleared in onDestroyView, together with every view reference taken
     * from it.
     */
    private PlayPlayerscreenLayoutBinding playerScreenBinding;

    // views
    private TextView indexText;
    private TextView artistText;
    private TextView albumText;
    private TextView titleText;
    private TextView separatorText;
    private ImageView albumArtView;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private View elapsedTimeView;
    private View totalTimeView;
    private ImageButton playModeButton;
    private PlayControlView playControlView;
    private SeekBar seekBar;

    /**
     * Both holders are final and outlive the view: they are rebound to new views in onCreateView
     * and cleared in onDestroyView.
     */
    private final TimeViewHolder elapsedTimeHolder = new TimeViewHolder();
    private final TimeViewHolder totalTimeHolder = new TimeViewHolder();
    /**
     * A new updater is built on each startThumbnailUpdate call and stopped in onPause.
     */
    private ThumbnailUpdater thumbnailUpdater;
    /**
     * Recomputed from the SEEK_POSITION action on every updateSeekBarAndActions call; read by the
     * seek bar listener and by the PREV button.
     */
    private boolean seekable;

    private DmsRegistry dmsRegistry;

    /**
     * Set to true once the foundation reports a group model for this device and never set back to
     * false here; it changes the USB toolbar title and where back navigation leads.
     */
    private boolean hasSession = false;

    private ScreenLogHelper screenLogHelper;

    /**
     * All observer-driven view updates run through this handler, so they always execute on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the first DlnaDashboardPanel whose function source type equals the player's current
     * source type, or null if none matches; deviceModel and playerModel must already be bound.
     */
    private DlnaDashboardPanel findDlnaDashboardPanel() {
        for (DashboardPanel dashboardPanel : deviceModel.getFunctions().getDashboardPanels()) {
            if (dashboardPanel instanceof DlnaDashboardPanel && dashboardPanel.getFunctionSource() != null
                    && dashboardPanel.getFunctionSource().getType() == playerModel.getFunctionSource().getType()) {
                return (DlnaDashboardPanel) dashboardPanel;
            }
        }
        return null;
    }

    /**
     * Model updates can come from any thread, so all view work is posted to the main looper. The
     * isResumed() check runs when the posted task executes, not when the update arrives.
     */
    private final Observer playerObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object arg) {
            // Notifications from any other Observable are ignored.
            if (!(observable instanceof PlayerModel)) return;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have paused between the post and the run; views are then
                    // left untouched and the next update or onResume refreshes them.
                    if (!isResumed()) return;

                    // Update views
                    if (arg instanceof LapTime) {
                        updateProgress((LapTime) arg);
                    } else {
                        updatePlayerInfo((PlayerModel) observable);
                    }
                }
            });
        }
    };

    /**
     * Returns null until services have bound, so every caller checks for null before each use.
     */
    private DlnaPlayerController getDlnaController() {
        if (deviceModel == null) return null;
        return deviceModel.getControllers().getDlnaPlayerController();
    }

    /**
     * Does nothing before onResume, so the call from onCreateView has no effect; while powered off
     * the controls stay invisible and the seek bar state is not recomputed.
     */
    private void updateControlVisibility() {
        if (!isResumed() || playControlView == null) return;
        playControlView.setVisibility(View.VISIBLE);
        if (deviceModel.getPowerManager().getPowerState() == DevicePowerState.OFF) {
            playControlView.setVisibility(View.INVISIBLE);
            return;
        }
        updateSeekBarAndActions(deviceModel.getPlayerModel());
    }

    /**
     * Clears the metadata texts and installs the seek bar listener; the views must already be
     * bound from the binding.
     */
    private void initViews() {
        artistText.setText("");
        albumText.setText("");
        titleText.setText("");
        thumbnailView.setImageResource(R.drawable.v2);

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // lastProgress is the last accepted position, used to undo accessibility
                    // changes; startProgress is the position when a touch drag began, used to undo
                    // a drag when seeking is unsupported.
                    private int lastProgress = 0;
                    private boolean tracking = false;
                    private int startProgress;

                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        // Changes made by code, such as updateProgress, are only recorded as the
                        // new last position.
                        if (!fromUser) {
                            lastProgress = seekBar.getProgress();
                            return;
                        }
                        Context context = getContext();
                        // When seeking is unsupported the bar is pushed back: during a drag to the
                        // start position (for example started at 30, dragged to 50, set back to
                        // 30), otherwise with TalkBack on to the last accepted position.
                        if (!seekable) {
                            if (tracking) {
                                // revert position
                                seekBar.setProgress(startProgress);
                            } else if (context != null && AccessibilityUtil.isTalkBackEnabled(context)) {
                                // Accessibility services can slide the seek bar even if seek is not supported.
                                // Here we make it back.
                                seekBar.setProgress(lastProgress);
                            }

                        } else if (context != null
                                && AccessibilityUtil.isTalkBackEnabled(context)) {
                            // Touch drags seek only in onStopTrackingTouch, so with TalkBack on a
                            // user change made outside a drag is sent as a seek at once.
                            if (!tracking && getDlnaController() != null) {
                                getDlnaController().seekTo(seekBar.getProgress());
                            }
                        }
                        lastProgress = seekBar.getProgress();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        startProgress = seekBar.getProgress();
                        tracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The seek is sent even when seeking is unsupported, but the bar was
                        // already pushed back to startProgress, so the requested position is the
                        // one playback had at touch start.
                        tracking = false;
                        if (getDlnaController() == null) return;
                        getDlnaController().seekTo(seekBar.getProgress());
                    }
                });
    }

    /**
     * Returns the screen to its empty state: blank texts, the placeholder thumbnail and control
     * visibility refreshed.
     */
    private void resetPlayerViews() {
        initViews();
        updateControlVisibility();
        thumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * False before services bind or when the device has no Scalar instance or lacks the version
     * ScalarDeviceCapability requires.
     */
    private boolean isScalarSupported() {
        if (deviceModel == null) return false;
        final Scalar scalar = deviceModel.getDevice().getScalar();
        return scalar != null && ScalarDeviceCapability.hasRequiredVersion(scalar);
    }

    /**
     * The given bundle is reused and modified in place, not copied; a null bundle is replaced by a
     * new one, and the device UUID is stored only when deviceId is non-null.
     */
    public static DlnaFullPlayerFragment newInstance(DeviceId deviceId, Bundle extra) {
        DlnaFullPlayerFragment dlnaFullPlayerFragment = new DlnaFullPlayerFragment();
        if (extra == null) {
            extra = new Bundle();
        }
        if (deviceId != null) {
            extra.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        dlnaFullPlayerFragment.setArguments(extra);
        return dlnaFullPlayerFragment;
    }

    /**
     * Refreshes every view from the model first, then replaces the thumbnail updater; the builder
     * is given the playerModel field rather than the passed model.
     */
    private void startThumbnailUpdate(DeviceModel deviceModel) {
        // Update player info
        this.updatePlayerInfo(deviceModel.getPlayerModel());

        final ThumbnailUpdater.Builder builder = new ThumbnailUpdater.Builder()
                .setPlayerModel(playerModel)
                .setImageView(thumbnailView)
                .setView(progressBar)
                .setShowPlaceholder(true);
        thumbnailUpdater = builder.build();
        thumbnailUpdater.startUpdating();
    }

    /**
     * Pops the top back stack entry and then chooses a browser by source type; the return value
     * tells the key dispatcher whether the key was handled.
     */
    private boolean navigateBack() {
        getActivity().getSupportFragmentManager().popBackStack(null, 0);
        FunctionSource source = playerModel.getFunctionSource();
        switch (source.getType()) {
            case USB:
            case CD:
            case FM:
                // These two product categories always return to the info server browser; otherwise
                // a session without Scalar support goes to the home network list, and everything
                // else to the USB browser.
                if (deviceModel.getProductCategory() == ProductCategory.FY14_BDV ||
                        deviceModel.getProductCategory() == ProductCategory.FY14_PAS) {
                    return navigateToInfoServer();
                } else if (hasSession && !isScalarSupported()) {
                    return navigateToHomeNetworkList();
                } else {
                    return navigateToUsbBrowser();
                }
            case HOME_NETWORK:
                DlnaPlayerModel.HomeNetworkType type = playerModel.getDlnaModel().getHomeNetworkType();
                switch (type) {
                    case MOBILE_CONTENTS:
                    case OTHER_MOBILE_CONTENTS:
                        // Mobile content sources report the key as handled without requesting any
                        // other screen.
                        return true;
                    default:
                        return navigateToHomeNetworkList();
                }
            default:
                // Any other source type leaves the key unhandled.
                return false;
        }
    }

    /**
     * Always returns true; it reopens the DLNA browser at its top item when the browse stack
     * belongs to this device's home network panel, holds more than one item and its top item is of
     * type HOME_NETWORK, and otherwise opens the DMS list.
     */
    private boolean navigateToHomeNetworkList() {
        final BrowseStackManager browseStackManager = BrowseStackManager.getInstance();

        if (browseStackManager.isSameDeviceAndPanel(deviceId, HomeNetworkDashboardPanel.INSTANCE) && browseStackManager.size() > 1) {
            final BrowseItem browseItem = browseStackManager.peek();
            if (browseItem.type == BrowseItem.Type.HOME_NETWORK) {
                Bundle arg = DlnaBrowseFragment.buildArgumentsKeepStack(deviceId, "0", browseItem.deviceUuid,
                        "0", true);
                // "IsBack" marks the transition as a backward move for the target screen.
                arg.putBoolean("IsBack", true);
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_BROWSER, arg));
                return true;
            }
        }
        Bundle arg = new Bundle();
        arg.putBoolean("IsBack", true);
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.HOME_NETWORK_DMS_LIST, arg));
        return true;
    }

    /**
     * Returns false when no matching DLNA panel exists; a browse stack from the same device and
     * panel is resumed at its top object, otherwise the stack is cleared and browsing restarts at
     * the panel's root, which uses the panel id as object id.
     */
    private boolean navigateToInfoServer() {
        DlnaDashboardPanel panel = findDlnaDashboardPanel();
        BrowseStackManager browseStackManager = BrowseStackManager.getInstance();
        // The panel check comes after the stack is fetched but before the stack is touched, so a
        // missing panel leaves the browse stack unchanged.
        if (panel == null) return false;

        if (browseStackManager.isSameDeviceAndPanel(deviceId, panel)) {
            BrowseItem items = browseStackManager.peek();
            Bundle arguments = InfoServerBrowseFragment.createArguments(deviceId, panel.getId(), items.objectId, true);
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.INFO_SERVER_BROWSER, arguments));
        } else {
            browseStackManager.clear();
            Bundle arguments = InfoServerBrowseFragment.createArguments(deviceId, panel.getId(), panel.getId(), false);
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.INFO_SERVER_BROWSER, arguments));
        }
        return true;
    }

    /**
     * Uses the first Scalar function of type USB; without one it returns false and the key is left
     * unhandled.
     */
    private boolean navigateToUsbBrowser() {
        Function usb = null;
        for (Function function : deviceModel.getFunctions().getScalarFunctions()) {
            if (function.getType() == FunctionSource.Type.USB) {
                usb = function;
                break;
            }
        }
        if (usb == null) return false;

        String serviceType = usb.getUpnpServiceType();
        String serviceId = usb.getUpnpServiceId();

        if (TextUtils.isEmpty(serviceId)) {
            // An empty service id is replaced by this fixed value so the browser arguments always
            // carry one.
            serviceId = "usb";  // Hard coded fallback id
        }

        BrowseStackManager browseStackManager = BrowseStackManager.getInstance();
        // The stack is reset to a fresh USB panel when it belongs to another device or holds a
        // non-USB panel; a stack for this device with no panel is kept as it is.
        if (!browseStackManager.isSameDevice(deviceId) ||
                (browseStackManager.getPanel() != null && (browseStackManager.getPanel().getPanelType() != DashboardPanelType.USB))) {
            browseStackManager.clear();
            ScalarDashboardPanel scalarDashboardPanel = new ScalarDashboardPanel(usb);
            browseStackManager.setDeviceAndPanel(deviceId, scalarDashboardPanel);
        }

        Bundle arguments = DlnaBrowseFragment.buildArgumentsKeepStack(deviceId, "2", serviceType,
                serviceId, true);
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_BROWSER, arguments));
        return true;
    }

    /**
     * Long clicks are consumed with no action and releases are ignored, so only single clicks send
     * commands; every command checks for a bound controller first.
     */
    private void setupListeners() {
        playControlView.setOnControlClickListener(new PlayControlView.OnActionButtonClickListener() {
            @Override
            public boolean onActionLongClick(View v, Action action) {
                return true;
            }

            @Override
            public void onActionRelease(View v, Action action) {
            }

            @Override
            public void onActionClick(View v, Action action) {
                if (getDlnaController() == null) {
                    return;
                }
                if (action == Action.PLAY) {
                    getDlnaController().play();
                } else if (action == Action.STOP) {
                    getDlnaController().stop();
                } else if (action == Action.PAUSE) {
                    getDlnaController().pause();
                } else if (action == Action.NEXT) {
                    getDlnaController().nextContent();
                } else if (action == Action.PREV) {
                    // With a lap time of 1 or more on a seekable track, PREV restarts the current
                    // track by seeking to 0; at a lap time of 0, or when seeking is unsupported,
                    // it goes to the previous content.
                    if (playerModel.getLapTime().getLapTime() >= 1 && seekable) {
                        getDlnaController().seekTo(0);
                    } else {
                        getDlnaController().previousContent();
                    }
                }
            }
        });

        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayModeDialog();
            }
        });
    }

    /**
     * Enables the options menu when the arguments ask for player-to-browser navigation; arguments
     * are always present because newInstance sets them.
     */
    private void checkNavigationType() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("PLAYER_NAVIGATION_TYPE")
                && (FunctionSource.NavigationType) bundle.getSerializable("PLAYER_NAVIGATION_TYPE")
                == FunctionSource.NavigationType.PLAYER_TO_BROWSER) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * getPlayStatusLabel yields a string resource id; any value of 0 or less means no label and
     * hides the index text.
     */
    private void updatePlaybackControls(PlayStatus playStatus) {
        int index = getPlayStatusLabel(playStatus);
        if (index > 0) {
            indexText.setText(index);
            indexText.setVisibility(View.VISIBLE);
        } else {
            indexText.setText("");
            indexText.setVisibility(View.INVISIBLE);
        }

        // Metadata texts are shown only for these four statuses; every other status hides them
        // without clearing their text.
        switch (playStatus) {
            case PLAYING:
            case PAUSED:
            case STOPPED:
            case FORWARDING:
                artistText.setVisibility(View.VISIBLE);
                albumText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                break;
            default:
                artistText.setVisibility(View.INVISIBLE);
                albumText.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                break;

        }
    }

    /**
     * The set is copied into a list once so that a dialog position maps back to the mode whose
     * label was added at that same index.
     */
    private void showPlayModeDialog() {
        PlayModeSelectDialog dialog = new PlayModeSelectDialog();
        Set<RSPlayMode> rsPlayModeSet = deviceModel.getPlayerModel().getAvailablePlayModes().getRsPlayModes();
        final ArrayList<RSPlayMode> modes = new ArrayList<>(rsPlayModeSet);
        Resources resources = getResources();
        ArrayList<String> displayPlayModes = new ArrayList<>(rsPlayModeSet.size());
        for (RSPlayMode m : modes) {
            displayPlayModes.add(resources.getString(getPlayModeLabel(m)));
        }
        String playModeName = resources.getString(getPlayModeLabel(deviceModel.getPlayerModel().getRsPlayMode()));

        Bundle args = PlayModeSelectDialog.createArguments(resources.getString(R.string.qc),
                playModeName,
                displayPlayModes);
        dialog.setArguments(args);

        dialog.setOnActionSelectionListener(new PlayModeSelectDialog.OnActionSelectionListener() {
            @Override
            public void onActionSelected(int position) {
                if (getDlnaController() == null) {
                    return;
                }
                // The button icon changes immediately, before the device confirms the new mode; a
                // later model update redraws it from the reported mode.
                RSPlayMode mode = modes.get(position);
                playModeButton.setImageResource(getPlayModeIcon(mode));
                getDlnaController().setRsPlayMode(mode);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Acts only while resumed and only for home network sources, or when no player model is bound
     * yet.
     */
    private void updateToolbarTitle(DlnaPlayerModel.HomeNetworkType type) {
        if (!isResumed()) return;
        if (playerModel != null && playerModel.getFunctionSource().getType() != FunctionSource.Type.HOME_NETWORK)
            return;

        switch (type) {
            case MOBILE_CONTENTS:
                SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Ui);
                return;
            case OTHER_MOBILE_CONTENTS:
                SongPalToolbar.setActivityTitleRes(getActivity(), R.string.T);
                return;
            case HOMENETWORK:
                break;
            default:
                // Other network types use the matching dashboard panel's title, falling through to
                // the default title when no panel matches.
                DashboardPanel panel = findDlnaDashboardPanel();
                if (panel != null) {
                    SongPalToolbar.setActivityTitleText(getActivity(), panel.getTitle().getText());
                    return;
                }
                break;
        }
        // Reached for HOMENETWORK and for a missing panel.
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Ji);
    }


    /**
     * A null duration means the length is unknown: total time, separator and seek bar are hidden,
     * while elapsed time is still updated.
     */
    private void updateProgress(LapTime update) {
        if (update.getDuration() != null) {
            totalTimeView.setVisibility(View.VISIBLE);
            separatorText.setVisibility(View.VISIBLE);
            separatorText.setText("/");
            totalTimeHolder.updateTime(update.getDuration());
            // Max and progress share the units of LapTime, so a duration of 240 with a lap time of
            // 60 puts the thumb at one quarter.
            seekBar.setMax(update.getDuration());
            seekBar.setVisibility(View.VISIBLE);
        } else {
            totalTimeView.setVisibility(View.INVISIBLE);
            separatorText.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
        }

        elapsedTimeHolder.updateTime(update.getLapTime());
        seekBar.setProgress(update.getLapTime());
    }

    /**
     * Hides the controls when no device is bound and for FM on the FY14_BDV category; the
     * available actions come from the passed model, the play status from the device's own player
     * model.
     */
    private void updateSeekBarAndActions(final PlayerModel playerModel) {
        if (deviceModel == null) {
            playControlView.setVisibility(View.INVISIBLE);
            return;
        }
        if (deviceModel.getProductCategory() == ProductCategory.FY14_BDV
                && playerModel.getFunctionSource().getType() == FunctionSource.Type.FM) {
            playControlView.setVisibility(View.INVISIBLE);
            return;
        }
        Map<Action, Boolean> actionStates = playerModel.getAvailableActions();
        playControlView.updateState(actionStates,
                deviceModel.getPlayerModel().getPlayStatus());

        Boolean supported = playerModel.getAvailableActions().get(Action.SEEK_POSITION);
        // A missing SEEK_POSITION entry counts as not seekable; a transparent thumb then hides the
        // handle while the bar still shows progress.
        seekable = supported != null && supported;
        if (seekable) {
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.w4));
        } else {
            seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Refreshes every part of the screen from one model snapshot; it is called on each non-LapTime
     * observer update and on each thumbnail restart.
     */
    private void updatePlayerInfo(final PlayerModel model) {
        if (model.getFunctionSource().getType() == FunctionSource.Type.USB) {
            // USB sources get their title here because updateToolbarTitle ignores any source that
            // is not home network.
            if (hasSession && !isScalarSupported()) {
                SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Ji);
            } else {
                SongPalToolbar.setActivityTitleRes(getActivity(), R.string.aj);
            }
        } else {
            updateToolbarTitle(model.getDlnaModel().getHomeNetworkType());
        }

        // Title
        if (!TextUtils.isEmpty(model.getTitle())) {
            titleText.setText(model.getTitle());
        } else {
            titleText.setText(R.string.Ea);
        }
        // Artist
        if (!TextUtils.isEmpty(model.getArtistName())) {
            artistText.setText(model.getArtistName());
        } else {
            artistText.setText(R.string.Ea);
        }

        // Album
        if (!TextUtils.isEmpty(model.getAlbumName())) {
            albumText.setText(model.getAlbumName());
        } else {
            albumText.setText(R.string.Ea);
        }

        // Album art
        updatePlayStatusIcon(albumArtView, model.getPlayStatus());

        // Playback controls
        updatePlaybackControls(model.getPlayStatus());

        // Seek bar and actions
        updateSeekBarAndActions(model);

        // Repeat/Shuffle Mode
        if (model.getAvailablePlayModes().getRsPlayModes().size() <= 1) {
            playModeButton.setVisibility(View.INVISIBLE);
        } else {
            playModeButton.setVisibility(View.VISIBLE);
            playModeButton.setImageResource(getPlayModeIcon(model.getRsPlayMode()));
            int labelId = getPlayModeLabel(model.getRsPlayMode());
            playModeButton.setContentDescription(getString(labelId));
        }

        updateProgress(model.getLapTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * The menu is inflated only for mobile contents and only if its search item is not already
     * present, so repeated calls never add it twice.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (playerModel != null && playerModel.getDlnaModel().getHomeNetworkType() == DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS && menu.findItem(R.id.q) == null) {
            inflater.inflate(R.menu.d, menu);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    /**
     * Views are bound before resetPlayerViews and setupListeners, which dereference them; bus and
     * key registrations made here are undone in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showVolumeControl();

        playerScreenBinding = PlayPlayerscreenLayoutBinding.inflate(inflater, container, false);
        // Without the included metadata or progress layouts no view can be bound, so no view is
        // returned.
        if (playerScreenBinding.textMetaBinding == null || playerScreenBinding.progressAreaBinding == null) {
            return null;
        }

        indexText = playerScreenBinding.textMetaBinding.yearText;
        artistText = playerScreenBinding.textMetaBinding.artistText;
        albumText = playerScreenBinding.textMetaBinding.titleText;
        titleText = playerScreenBinding.textMetaBinding.codecText;
        separatorText = playerScreenBinding.progressAreaBinding.textView;
        albumArtView = playerScreenBinding.progressAreaBinding.imageView;
        thumbnailView = playerScreenBinding.imageView1;
        progressBar = playerScreenBinding.progressBar;

        elapsedTimeView = playerScreenBinding.progressAreaBinding.laptimeBinding1.getRoot();
        totalTimeView = playerScreenBinding.progressAreaBinding.laptimeBinding2.getRoot();
        playModeButton = playerScreenBinding.progressAreaBinding.imageButton2;
        playControlView = playerScreenBinding.controlView;
        seekBar = playerScreenBinding.progressAreaBinding.seekBar;
        elapsedTimeHolder.bind(elapsedTimeView);
        elapsedTimeHolder.setDescription(getString(R.string.vb));
        totalTimeHolder.bind(totalTimeView);
        totalTimeHolder.setDescription(getString(R.string.mc));

        resetPlayerViews();
        setupListeners();

        BusProvider.getBus().register(this);

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        checkNavigationType();

        // Created here because onStart, which runs after onCreateView, uses it.
        screenLogHelper = ScreenLogHelper.ofAuto(this, deviceId);

        if (playerScreenBinding == null) {
            return null;
        }

        return playerScreenBinding.getRoot();
    }

    /**
     * Tasks already posted by the observer are skipped by their isResumed check, since the
     * fragment is past onPause by the time its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (deviceModel != null) {
            deviceModel.getPlayerModel().deleteObserver(playerObserver);
        }

        BusProvider.getBus().unregister(this);

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }
        indexText = null;
        artistText = null;
        albumText = null;
        titleText = null;
        separatorText = null;
        albumArtView = null;
        thumbnailView = null;
        progressBar = null;
        elapsedTimeView = null;
        totalTimeView = null;
        playModeButton = null;
        playControlView = null;
        seekBar = null;
        elapsedTimeHolder.clear();
        totalTimeHolder.clear();

        playerScreenBinding = null;

        super.onDestroyView();
    }

    /**
     * Leaves the key unhandled until a device with a Scalar instance and a player model are bound;
     * otherwise the result of navigateBack decides.
     */
    @Override
    public boolean consumeKey() {
        if (deviceModel == null || deviceModel.getDevice().getScalar() == null) {
            return false;
        }
        if (playerModel == null) {
            return false;
        }
        return navigateBack();
    }

    /**
     * Each handled item posts a bus event carrying this device id and consumes the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.s) {
            BusProvider.getBus().post(new LPPlayQueueOpenEvent(deviceId));
            return true;
        } else if (itemId == R.id.q) {
            BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops thumbnail work while the screen is not visible; onResume or a service bind while
     * resumed starts a new updater.
     */
    @Override
    public void onPause() {
        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }
        super.onPause();
    }

    /**
     * Only the item with this id in this group is moved to the overflow, and only for mobile
     * contents.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if (mi.getGroupId() == R.id.K && mi.getItemId() == R.id.w) {
                if (playerModel != null && playerModel.getDlnaModel().getHomeNetworkType() == DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS) {
                    OverflowMenuUtil.addOverflowItem(activity, mi);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before services bind there is no model; onSongPalServicesBound then starts the updates
        // once it sees the fragment resumed.
        if (deviceModel != null) {
            startThumbnailUpdate(deviceModel);
        }
        // Selection is the state a TextView needs for marquee scrolling of a long title.
        titleText.setSelected(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        screenLogHelper.onStart();
    }

    @Override
    public void onStop() {
        screenLogHelper.onStop();
        super.onStop();
    }

    /**
     * A left fling goes to the next content and a right fling to the previous one, each only when
     * the model lists the action as available.
     */
    @Subscribe
    public void onFlingAction(GestureTypeControlEvent event) {
        if (getDlnaController() == null) {
            return;
        }
        switch (event.getGestureType()) {
            case LEFT:
                if (!isActionSupported(Action.NEXT)) {
                    return;
                }
                getDlnaController().nextContent();
                break;
            case RIGHT:
                if (!isActionSupported(Action.PREV)) {
                    return;
                }
                getDlnaController().previousContent();
                break;
            default:
                break;
        }
    }

    /**
     * The close is handled on the main thread, and the closed event is posted whatever consumeKey
     * returned.
     */
    @Subscribe
    public void onLocalContentsFullPlayerClose(LocalContentsFullPlayerCloseRequest request) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeKey();
                BusProvider.getBus().post(new LocalContentsFullPlayerClosedEvent());
            }
        });
    }

    /**
     * Binds this screen to its models: the zone's device model is preferred over the plain device
     * model, and nothing changes when the fragment is detached, the service is missing or no
     * device model is found.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) return;

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) return;

        zoneModel = foundationService.getZoneModel(deviceId);
        if (zoneModel != null) {
            deviceModel = zoneModel.getDeviceModel();
        } else {
            deviceModel = foundationService.getDeviceModel(deviceId);
        }

        if (deviceModel == null) return;
        playerModel = deviceModel.getPlayerModel();

        // Register as observer after player model is ready.
        playerModel.addObserver(playerObserver);

        if(foundationService.getMrGroupModel(deviceId) != null) {
            hasSession = true;
        }

        dmsRegistry = foundationService.getFoundation().getDmsRegistry();

        deviceModel.getControllers().getDlnaPlayerController();

        // When not yet resumed, onResume starts the thumbnail updates instead.
        if (isResumed()) {
            startThumbnailUpdate(deviceModel);
        }
    }
}
