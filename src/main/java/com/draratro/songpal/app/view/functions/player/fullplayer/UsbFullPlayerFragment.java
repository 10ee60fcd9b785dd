/*
 * Shows a full-screen player for device-side sources (USB, CD, disc, iPhone, Walkman and similar),
 * mirroring a PlayerModel on screen and sending the user's button, gesture and mode choices to the
 * device's player controller. onCreateView binds the views, reads the arguments and registers with
 * the event bus and the key provider. When services connect, onSongPalServicesBound picks the
 * target device or its current zone device, observes its PlayerModel and may start the requested
 * content. Model changes reach playerObserver, move to the main thread and go either to
 * updateLapTime for time and seek bar or to updatePlayerModel for everything else. onDestroyView
 * undoes the registrations and may open the browser after a back press.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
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

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.player.dialog.PlayModeSelectDialog;
import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;
import com.draratro.songpal.databinding.PlayPlayerscreenLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class UsbFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, LoggableScreen, KeyConsumer {

    /**
     * View references taken from the data binding in onCreateView and set back to null in
     * onDestroyView, so any code that runs after the view is gone must check them before use.
     */
    PlayControlView playControl;
    SeekBar seekBar;
    TextView conciergeMessage, conciergeLink, trackNumber, artistName, albumName, titleText, durationSeparator;
    ImageButton repeatButton, playModeButton;
    ImageView albumArt, thumbnail;
    ProgressBar progressBar;
    View elapsedTimeView, durationGroup;
    private PlayPlayerscreenLayoutBinding binding;

    /**
     * Restored from the fragment arguments by restoreFunctionSource; it decides the toolbar title,
     * which browser screen to return to and whether the options menu is shown.
     */
    private ParcelableFunctionSource functionSource;
    private String functionSourceName;
    /**
     * Content id passed in the arguments; onSongPalServicesBound plays it only while the arguments
     * hold no saved track name.
     */
    private String playContentId;
    /**
     * Recomputed on each player update from the SEEK_POSITION entry of the available actions; the
     * seek bar listener reads it through isSeekable.
     */
    private boolean seekable;
    /**
     * Public and final so the same instance can be added to and removed from the PlayerModel;
     * created in the constructor because it refers to the fragment.
     */
    public final Observer playerObserver;
    /**
     * Non-null only while a long press on fast-forward or fast-rewind is repeating;
     * cancelSeekTimer uses that to decide whether a key-off must be sent.
     */
    private Timer seekTimer;
    /**
     * Set by consumeKey and read in onDestroyView to decide whether to go back to the browser.
     */
    private boolean backPressed;
    /**
     * Text shown as the title by clearTrackInfo; onActivityCreated fills it from saved state, or
     * with an empty string when there is none.
     */
    private String trackName = null;
    private Bitmap thumbnailBitmap = null;
    private Bitmap previousThumbnailBitmap = null;
    private Bitmap pendingThumbnailBitmap = null;
    private boolean thumbnailShown = false;
    private Boolean seekEnabledFlag = false;

    private final int elapsedViewIndex = 0;
    private final int durationViewIndex = 1;
    /**
     * One holder for the elapsed-time layout and one for the duration layout; bound in
     * onCreateView and cleared in onDestroyView.
     */
    private final TimeViewHolder elapsedTimeHolder = new TimeViewHolder();
    private final TimeViewHolder durationTimeHolder = new TimeViewHolder();

    private ScreenLogHelper screenLogHelper;

    private ThumbnailUpdater thumbnailUpdater;
    /**
     * Builds the bundle this fragment reads back. A null argument is simply left out, so readers
     * must treat a missing key as "not given". The play_content_id and function_source keys match
     * those read in restoreFunctionSource.
     */
    public static Bundle createArguments(DeviceId deviceId, String playContentId, FunctionSource functionSource) {
        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }

        if (playContentId != null) {
            args.putString("play_content_id", playContentId);
        }

        if (functionSource != null) {
            // The function source is wrapped so it can be stored as a Parcelable.
            args.putParcelable("function_source", new ParcelableFunctionSource(functionSource));
        }

        return args;
    }

    /**
     * Does nothing on a null bundle. With a bundle but no function_source entry, functionSource
     * stays null and functionSourceName keeps its old value.
     */
    private void restoreFunctionSource(Bundle args) {
        if (args != null) {
            functionSource = args.getParcelable("function_source");
            if (functionSource != null) {
                functionSourceName = functionSource.getFunctionName();
            }
            playContentId = args.getString("play_content_id", null);
        }
    }

    /**
     * Maps the source type to the browser screen used when leaving the player: USB, USB_VIDEO,
     * IPHONE and WALKMAN go to the USB browser, CD and DISC go to the CD browser, and any other
     * type, or no source at all, gives null, meaning there is no browser to open.
     */
    private ScreenId getBrowserScreenId() {

        if (functionSource == null) {
            return null;
        }

        switch (functionSource.getType()) {
            case USB:
            case USB_VIDEO:
            case IPHONE:
            case WALKMAN:
                return ScreenId.USB_BROWSER;
            case CD:
            case DISC:
                return ScreenId.CD_BROWSER;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns the seek bar and both mode buttons to a hidden, empty state until the first player
     * update, and installs the listener that blocks user seeking while isSeekable is false.
     */
    private void resetSeekBar() {
        seekBar.setMax(0);
        seekBar.setProgress(0);
        seekBar.setVisibility(View.INVISIBLE);
        playModeButton.setVisibility(View.INVISIBLE);
        repeatButton.setVisibility(View.INVISIBLE);
        // The listener never sends a seek itself; its job is to undo changes the user is not
        // allowed to make.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last accepted progress, used to undo changes made without a drag. startProgress
            // holds the value at the start of the current drag.
            private int lastProgress = 0;
            private boolean tracking = false;
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are checked. Programmatic calls such as
                // setProgress in updateLapTime pass fromUser as false and go through unchanged.
                if (fromUser && !isSeekable()) {
                    if (tracking) {
                        // While dragging is not allowed, every step of the drag snaps back to
                        // where the drag began. For example, a drag started at 40 stays pinned at
                        // 40 until released.
                        seekBar.setProgress(startProgress);
                    } else {
                        // With an accessibility service enabled the progress can still be changed
                        // without dragging, so put it back while seeking is not allowed.
                        Context context = getContext();
                        if (context != null) {
                            if (AccessibilityUtil.isTalkBackEnabled(context)) {
                                seekBar.setProgress(lastProgress);

                            }
                        }
                    }
                }
                // Always taken after any revert, so if the progress was 30 and an accessibility
                // action moved it to 35, the revert puts it back to 30 and 30 is recorded here.
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }
        });
    }

    /**
     * Does nothing until the fragment is resumed and the views exist. With the device powered off
     * the controls are hidden; otherwise the current player model decides their state.
     */
    private void refreshPlayControl() {
        if ((!isResumed()) || (playControl == null))
            return;

        playControl.setVisibility(View.VISIBLE);
        if (deviceModel.getPowerManager().getPowerState() == DevicePowerState.OFF) {
            playControl.setVisibility(View.INVISIBLE);
        } else {
            updatePlayControl(playerModel);
        }
    }

    /**
     * Shows the controls for the actions the model offers and updates the seek thumb. An absent or
     * false SEEK_POSITION entry makes the track unseekable, and a transparent thumb then hides the
     * drag handle.
     */
    private void updatePlayControl(PlayerModel playerModel) {
        if (playerModel == null) {
            playControl.setVisibility(View.INVISIBLE);
            return;
        }

        playControl.updateState(playerModel.getAvailableActions(), playerModel.getPlayStatus());

        Boolean seekPosition = playerModel.getAvailableActions().get(Action.SEEK_POSITION);
        seekable = (seekPosition != null) && (seekPosition);
        if (seekable) {
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.w4));
        } else {
            seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        }

        // An empty action map means nothing can be controlled, so the whole control row is hidden
        // rather than shown with every button disabled.
        if (playerModel.getAvailableActions().size() == 0) {
            playControl.setVisibility(View.INVISIBLE);
        } else {
            playControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeat has its own button. The play-mode button is shared: if any shuffle modes are offered
     * it controls shuffle, and only when there are none does it fall back to RS play modes. For
     * example, a model offering both shuffle and RS modes shows only the shuffle icon and dialog.
     * The click listeners are set again on every update, which is harmless because each new one
     * replaces the previous one.
     */
    private void updateModeButtons(PlayerModel playerModel) {
        final Set<RepeatMode> availableRepeatModes = playerModel.getAvailablePlayModes().getRepeatModes();
        if (availableRepeatModes.isEmpty()) {
            repeatButton.setVisibility(View.INVISIBLE);
        } else {
            repeatButton.setVisibility(View.VISIBLE);
            repeatButton.setImageResource(getRepeatModeIcon(playerModel.getRepeatMode()));
            repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatModeDialog();
                }
            });
        }

        final Set<ShuffleMode> availableShuffleModes = playerModel.getAvailablePlayModes().getShuffleModes();
        if (!availableShuffleModes.isEmpty()) {
            playModeButton.setVisibility(View.VISIBLE);
            playModeButton.setImageResource(getShuffleModeIcon(playerModel.getShuffleMode()));
            playModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShuffleModeDialog();
                }
            });
        } else {
            final Set<RSPlayMode> availableRsPlayMode = playerModel.getAvailablePlayModes().getRsPlayModes();
            if (availableRsPlayMode.isEmpty()) {
                playModeButton.setVisibility(View.INVISIBLE);
            } else {
                playModeButton.setVisibility(View.VISIBLE);
                playModeButton.setImageResource(getPlayModeIcon(playerModel.getRsPlayMode()));
                playModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPlayModeDialog();
                    }
                });
            }
        }
    }

    /**
     * Only the UNCONTROLLABLE status shows the message and the underlined link. Every other status
     * removes both with GONE, so they take no layout space.
     */
    private void updateConciergeLink(PlayStatus playStatus) {
        switch (playStatus) {
            case UNCONTROLLABLE:
                conciergeMessage.setVisibility(View.VISIBLE);
                conciergeLink.setVisibility(View.VISIBLE);
                TextViewUtil.setUnderlinedLink(conciergeLink, R.string.u5, new TextViewUtil.OnLinkClickListener() {
                    @Override
                    public void onClick(View view) {
                        SpLog.debug("UsbFullPlayerFragment", "Concierge Link Clicked");
                    }
                });
                break;
            default:
                conciergeMessage.setVisibility(View.GONE);
                conciergeLink.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * True when the current status has no label, which getPlayStatusLabel reports as 0. With no
     * player model bound yet it returns false, so the browser menu item then does nothing.
     */
    private boolean isStartOfPlayback() {

        if (playerModel == null) {
            return false;
        }

        int resourceId = getPlayStatusLabel(playerModel.getPlayStatus());
        return (resourceId == 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored state without a TRACK_NAME entry still ends up with an empty string, so
        // trackName is never null after this point.
        if (savedInstanceState != null) {
            trackName = savedInstanceState.getString("TRACK_NAME");
            if  (trackName == null)
                trackName = "";
        } else {
            trackName = "";
        }
        showVolumeControl();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.k, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Model notifications may arrive on any thread, so the observer only reads the arguments and
     * posts the real work to the main looper.
     */
    public UsbFullPlayerFragment() {

        playerObserver = new Observer() {
            @Override
            public void update(final Observable observable, final Object arg) {
                // Notifications from any other Observable are ignored.
                if (!(observable instanceof PlayerModel)) {
                    return;
                }

                final PlayerModel playerModel = (PlayerModel) observable;

                runOnMainThreadFrom(UsbFullPlayerFragment.this, new Runnable() {

                    @Override
                    public void run() {
                        // Checked again on the main thread, because the fragment may have been
                        // removed between the notification and this point.
                        if (!isAdded()) {
                            return;
                        }

                        // A LapTime argument means only the playback position changed, so only the
                        // time views and seek bar are refreshed instead of the whole screen.
                        if (arg instanceof LapTime) {
                            applyLapTimeFrom(UsbFullPlayerFragment.this, (LapTime) arg);
                        } else {
                            updatePlayerModel(playerModel);
                        }
                    }
                });
            }
        };
    }

    /**
     * Resets the metadata views and puts back the placeholder thumbnail image before any model
     * data arrives.
     */
    private void clearTrackInfo() {
        artistName.setText("");
        albumName.setText("");
        titleText.setText(trackName);
        thumbnail.setImageResource(R.drawable.v2);
    }

    /**
     * Public entry for a full refresh. Views are touched only while they exist, checked through
     * playControl, but the lap time is always applied because updateLapTime makes its own null
     * check.
     */
    public void updatePlayerModel(PlayerModel playerModel) {
        if (!isAdded()) {
            return;
        }

        // The detected source's title is used only when the arguments gave no titled source, and
        // only for the device-side types listed below; other types leave the toolbar title
        // unchanged.
        if ((functionSource == null) || TextUtils.isEmpty(functionSource.getTitle())) {

            switch (playerModel.getDetectedFunctionSource().getType()) {
                case USB:
                case USB_VIDEO:
                case IPHONE:
                case CD:
                case DISC:
                case WALKMAN:
                    SongPalToolbar.setActivityTitleText(getActivity(), playerModel.getDetectedFunctionSource().getTitle());
                    break;
                default:
                    break;
            }
        }

        if (playControl != null) {
            updateModeButtons(playerModel);
            updatePlayControl(playerModel);
            updatePlayStatusIcon(albumArt, playerModel.getPlayStatus());
            updateStatusTexts(playerModel.getPlayStatus());
            updateConciergeLink(playerModel.getPlayStatus());
            updateTrackInfo(playerModel);
        }

        updateLapTime(playerModel.getLapTime());
    }

    /**
     * Hiding also hides the progress bar next to the thumbnail. Clearing the animation first keeps
     * a running animation from overriding the new visibility.
     */
    private void setThumbnailVisible(final boolean visible) {
        thumbnailShown = visible;
        if (visible) {
            if (thumbnail != null) {
                thumbnail.setAnimation(null);
                thumbnail.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            if (thumbnail != null) {
                thumbnail.setAnimation(null);
                thumbnail.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Order matters: clearTrackInfo needs the bound text views, and resetSeekBar must run before
     * any lap time update so that the seek bar starts hidden and empty.
     */
    private void initViews() {
        clearTrackInfo();
        refreshPlayControl();
        resetSeekBar();
        setThumbnailVisible(true);
    }

    /**
     * A key-off is sent only when a repeat timer was actually running, so releasing a button that
     * never started seeking sends nothing to the device.
     */
    private void cancelSeekTimer() {
        if (seekTimer != null) {
            playerController.keyOff();
            seekTimer.cancel();
            seekTimer = null;
        }
    }

    /**
     * Replaces any running timer without sending a key-off. The new timer first fires after 100 ms
     * and then every 500 ms on the Timer's own background thread, so the controller is called off
     * the main thread until cancelSeekTimer runs.
     */
    private void startFastSeek(final Action action) {

        if (seekTimer != null) {
            seekTimer.cancel();
        }

        seekTimer = new Timer();

        seekTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Actions other than FAST_FWD and FAST_RWD make the timer run without sending
                // anything.
                switch (action) {
                    case FAST_FWD:
                        playerController.fastForward();
                        break;
                    case FAST_RWD:
                        playerController.fastRewind();
                        break;
                    default:
                        break;
                }
            }
        }, 100, 500);
    }

    /**
     * Refreshes the screen from the device's current model first, then starts a new thumbnail
     * updater on the thumbnail view and progress bar. onPause stops it, and each onResume creates
     * a new one.
     */
    private void startThumbnailUpdate(DeviceModel deviceModel) {
        updatePlayerModel(deviceModel.getPlayerModel());
        thumbnailUpdater = new ThumbnailUpdater.Builder()
                .setPlayerModel(playerModel)
                .setImageView(thumbnail)
                .setView(progressBar)
                .setShowPlaceholder(true)
                .build();
        thumbnailUpdater.startUpdating();
    }

    /**
     * Posts a screen transition to the browser that matches the source type, starting at the
     * current directory and marked as player-to-browser navigation. Nothing is posted when the
     * source has no browser screen.
     */
    private void openBrowserScreen() {
        Bundle extras = new Bundle();

        if (deviceId != null) {
            extras.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }

        ScreenId screenId = getBrowserScreenId();
        if (screenId != null) {
            // Both browser kinds currently start from the same directory; the branches are kept
            // apart per screen id.
            if (screenId == ScreenId.USB_BROWSER) {
                extras.putSerializable("START_DIR", FileBrowser.StartDirectory.Current);
            } else if (screenId == ScreenId.CD_BROWSER) {
                extras.putSerializable("START_DIR", FileBrowser.StartDirectory.Current);
            }
            extras.putSerializable("PLAYER_NAVIGATION_TYPE", FunctionSource.NavigationType.PLAYER_TO_BROWSER);
            BusProvider.getBus().post(new ScreenTransitionEvent(getBrowserScreenId(), new ParcelableFunctionSource(functionSource), extras));
        }
    }

    /**
     * A new Handler on the main looper is created on each call; the runnable runs later, never
     * synchronously, even when called from the main thread.
     */
    private void runOnMainThread(Runnable runner) {
        new Handler(Looper.getMainLooper()).post(runner);
    }

    /**
     * When the user's font scale is above 1.0, the listed text views inside the elapsed and
     * duration containers are shrunk back to their unscaled size so the time layout does not
     * overflow. Ids missing from a container are skipped.
     */
    private void adjustTextSizeForLargeFont(View v) {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();

        if(config.fontScale > 1.0f) {
            int targetIds[] = {
                    R.id.C,
                    R.id.D,
                    R.id.E,
                    R.id.s2,
                    R.id.V,
                    R.id.W,
            };
            List<TextView> targetList = new ArrayList<TextView>();

            View elapsedContainer = v.findViewById(R.id.h7);
            for (int id : targetIds) {
                TextView tv = (TextView) elapsedContainer.findViewById(id);
                if (tv != null) {
                    targetList.add(tv);
                }
            }

            View durationContainer = v.findViewById(R.id.Md);
            for (int id : targetIds) {
                TextView tv = (TextView) durationContainer.findViewById(id);
                if (tv != null) {
                    targetList.add(tv);
                }
            }

            // Worked example: a 14sp label with density 3.0 and font scale 1.3 has scaledDensity
            // 3.9 and measures 54.6 px. Dividing by 3.9 gives 14, and dividing by 1.3 gives about
            // 10.77sp. setTextSize treats the value as sp and multiplies by 3.9 again, giving 42
            // px, which is the size at a font scale of 1.0.
            for (TextView target : targetList) {
                float size = target.getTextSize();

                // Convert the px size to sp.
                size = size / metrics.scaledDensity;
                // Undo the user's font scale.
                size = size / config.fontScale;
                target.setTextSize(size);
            }
        }
    }

    /**
     * Returns null when either included layout binding is missing, so no view is created in that
     * case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlayPlayerscreenLayoutBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // The included meta and progress-area layouts must both be present, because almost every
        // field below is read from them.
        if (binding.textMetaBinding == null || binding.progressAreaBinding == null)
            return null;

        trackNumber = binding.textMetaBinding.yearText;
        artistName = binding.textMetaBinding.artistText;
        albumName = binding.textMetaBinding.titleText;
        titleText = binding.textMetaBinding.codecText;
        durationSeparator = binding.progressAreaBinding.textView;
        albumArt = binding.progressAreaBinding.imageView;

        thumbnail = binding.imageView1;
        progressBar = binding.progressBar;
        elapsedTimeView = binding.progressAreaBinding.laptimeBinding1.getRoot();

        durationGroup = binding.progressAreaBinding.laptimeBinding2.getRoot();

        repeatButton = binding.progressAreaBinding.imageButton1;
        playModeButton = binding.progressAreaBinding.imageButton2;
        playControl = binding.controlView;
        seekBar = binding.progressAreaBinding.seekBar;

        conciergeMessage = binding.textMetaBinding.genreText;
        conciergeLink = binding.textMetaBinding.albumText;

        backPressed = false;
        // Must come before handleNavigationReturn and the title update, since both read
        // functionSource.
        restoreFunctionSource(getArguments());

        elapsedTimeHolder.bind(elapsedTimeView);
        durationTimeHolder.bind(durationGroup);

        initViews();

        handleNavigationReturn();
        if (functionSource != null) {
            if (!TextUtils.isEmpty(functionSource.getTitle())) {
                SongPalToolbar.setActivityTitleText(getActivity(), functionSource.getTitle());
            }
        }

        // From here the fragment receives bus events, including the services connection that binds
        // the model; onDestroyView unregisters it.
        BusProvider.getBus().register(this);

        setupViews(view);

        screenLogHelper = ScreenLogHelper.ofAuto(this, deviceId);

        // Registered so consumeKey can record a back press; it is removed again in onDestroyView.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        return view;
    }

    private void setupControlListener() {
        playControl.setOnControlClickListener(new ActionButtonListener());
    }

    /**
     * The options menu, which holds the browser item, is enabled only when the player was reached
     * through player-to-browser navigation.
     */
    private void handleNavigationReturn() {
        if ((functionSource == null) || (functionSource.getNavigationType() != FunctionSource.NavigationType.PLAYER_TO_BROWSER)) {
            return;
        }
        setHasOptionsMenu(true);
    }

    /**
     * A positive label resource is shown in the track-number view; 0 means there is no label and
     * the view is blanked and hidden. The three metadata lines are shown only for PLAYING, PAUSED,
     * STOPPED and FORWARDING.
     */
    private void updateStatusTexts(PlayStatus playStatus) {
        int resourceId = getPlayStatusLabel(playStatus);
        if (resourceId > 0) {
            trackNumber.setText(resourceId);
            trackNumber.setVisibility(View.VISIBLE);
        } else {
            trackNumber.setText("");
            trackNumber.setVisibility(View.INVISIBLE);
        }

        switch (playStatus) {
            case PLAYING:
            case PAUSED:
            case STOPPED:
            case FORWARDING:
                artistName.setVisibility(View.VISIBLE);
                albumName.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                break;
            default:
                artistName.setVisibility(View.INVISIBLE);
                albumName.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    /**
     * Stops any repeating seek first so a key-off goes out while the controller is still
     * reachable, then drops the bus, observer and key-consumer registrations before clearing the
     * views.
     */
    @Override
    public void onDestroyView() {
        cancelSeekTimer();

        BusProvider.getBus().unregister(this);
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }

        // Each cached bitmap is recycled and then set to null, so a second pass cannot recycle it
        // twice.
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }

        if (previousThumbnailBitmap != null) {
            previousThumbnailBitmap.recycle();
            previousThumbnailBitmap = null;
        }

        if (pendingThumbnailBitmap != null) {
            pendingThumbnailBitmap.recycle();
            pendingThumbnailBitmap = null;
        }

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }

        trackNumber = null;
        artistName = null;
        albumName = null;
        titleText = null;
        durationSeparator = null;
        albumArt = null;
        thumbnail = null;
        progressBar = null;
        elapsedTimeView = null;
        durationGroup = null;
        repeatButton = null;
        playModeButton = null;
        playControl = null;
        seekBar = null;
        conciergeMessage = null;
        conciergeLink = null;

        elapsedTimeHolder.clear();
        durationTimeHolder.clear();
        binding = null;
        // The browser is opened only after the view has been torn down, and only when the player
        // was opened from the browser and the user pressed back.
        super.onDestroyView();
        if ((functionSource != null) && (functionSource.getNavigationType() == FunctionSource.NavigationType.BROWSER_TO_PLAYER) && backPressed) {
            openBrowserScreen();
        }
    }

    protected void setupViews(View v) {
        adjustTextSizeForLargeFont(v);
        setupControlListener();
    }

    /**
     * Only records that back was pressed. Returning false leaves the key unconsumed, so normal
     * back handling still runs.
     */
    @Override
    public boolean consumeKey() {
        backPressed = true;
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is reported as handled even when isStartOfPlayback is false and no browser is
        // opened.
        if (item.getItemId() == R.id.p5) {
            if (isStartOfPlayback()) {
                openBrowserScreen();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saving the title into the arguments also stops onSongPalServicesBound from calling
        // playUri again on a later rebind. The "" + prefix turns the title into a String.
        if ((deviceModel != null) && (deviceModel.getPlayerModel().getTitle() != null)) {
            getArguments().putString("TRACK_NAME", "" + deviceModel.getPlayerModel().getTitle());
        }

        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // deviceModel is null until services have bound; in that case onSongPalServicesBound
        // starts the thumbnail updates itself.
        if (deviceModel != null) {
            startThumbnailUpdate(deviceModel);
        }

        // The title view is selected again after resuming so that its marquee keeps scrolling.
        super.onResume();
        // Start the title marquee.
        titleText.setSelected(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onActivityCreated as the initial title text.
        if ((deviceModel != null) && (deviceModel.getPlayerModel().getTitle() != null)) {
            outState.putString("TRACK_NAME", "" + deviceModel.getPlayerModel().getTitle());
        }
    }

    @Override
    public void onStart() {
        // screenLogHelper is created in onCreateView, which runs before onStart.
        super.onStart();
        screenLogHelper.onStart();
    }

    @Override
    public void onStop() {
        screenLogHelper.onStop();
        super.onStop();
    }

    /**
     * Binds the fragment to a device once the services connection is reported. Each missing piece
     * (service, device model, or zone model and current zone) makes it return without changing any
     * state.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        DeviceModel target = foundationService.getDeviceModel(deviceId);
        if (target == null) {
            return;
        }

        // For a zone device the model of the current zone's device is used instead, and the zone
        // is later handed to the player controller.
        if (target.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if ((zoneModel == null) || (zoneModel.getCurrentZone() == null)) {
                return;
            }

            zone = zoneModel.getCurrentZone();
            if (zone != null) {
                target = zone.getZoneDeviceModel();
            }
        }

        playerController = target.getControllers().getPlayerController();
        if (zone != null) {
            playerController.setCurrentZone(zone);
        }
        playerModel = target.getPlayerModel();
        volumeModel = target.getVolumeModel();
        deviceModel = target;

        // java.util.Observable ignores an observer that is already registered, so repeated bind
        // events do not cause duplicate notifications.
        playerModel.addObserver(playerObserver);

        // Play the requested content only while no track name has been saved yet.
        if (getArguments() != null && !getArguments().containsKey("TRACK_NAME")) {
            // The content id is played at most until the first pause or state save writes
            // TRACK_NAME into the arguments. For example, a rebind after returning from the
            // background does not start the track again.
            final String contentId = playContentId;
            if (contentId != null) {
                playerController.playUri(contentId);
            }
        }

        // Start updating the thumbnail only if the fragment is added.
        if (this.isAdded()) {
            startThumbnailUpdate(deviceModel);
        }
    }

    /**
     * A left swipe moves to the next item and a right swipe to the previous one, each only if the
     * model offers that action.
     */
    @Subscribe
    public void onSwipe(GestureTypeControlEvent event) {
        switch (event.getGestureType()) {
            case LEFT:
                if (isActionSupported(Action.NEXT)) {
                    playerController.nextContent();
                }
                break;

            case RIGHT:
                if (isActionSupported(Action.PREV)) {
                    playerController.previousContent();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Forwards play-control buttons to the controller. Taps map one-to-one to commands, while a
     * long press on fast-forward or fast-rewind repeats until it is released.
     */
    private class ActionButtonListener implements PlayControlView.OnActionButtonClickListener {

        @Override
        public void onActionClick(View view, Action action) {
            if (action == Action.PLAY) {
                playerController.play();
            } else if (action == Action.STOP) {
                playerController.stop();
            } else if (action == Action.PAUSE) {
                playerController.pause();
            } else if (action == Action.NEXT) {
                playerController.nextContent();
            } else if (action == Action.PREV) {
                playerController.previousContent();
            }
        }

        @Override
        public boolean onActionLongClick(View v, Action action) {
            // Any running repeat is cancelled and keyed off first, so switching from forward to
            // rewind never leaves two timers running. Returning true consumes the long press for
            // every action.
            cancelSeekTimerFrom(UsbFullPlayerFragment.this);
            switch (action) {
                case FAST_FWD:
                case FAST_RWD:
                    startFastSeekFrom(UsbFullPlayerFragment.this, action);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onActionRelease(View v, Action action) {
            switch (action) {
                case FAST_FWD:
                case FAST_RWD:
                    cancelSeekTimerFrom(UsbFullPlayerFragment.this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each of the three views falls back to the same placeholder string when its model value is
     * empty; the model values are shown in the views as assigned below.
     */
    protected void updateTrackInfo(PlayerModel playerModel) {
        if (!TextUtils.isEmpty(playerModel.getTitle())) {
            titleText.setText(playerModel.getTitle());
            // Selecting the view starts its marquee.
            titleText.setSelected(true);
        } else {
            titleText.setText(R.string.Ea);
        }

        if (!TextUtils.isEmpty(playerModel.getAlbumName())) {
            artistName.setText(playerModel.getAlbumName());
            // Selecting the view starts its marquee.
            artistName.setSelected(true);
        } else {
            artistName.setText(R.string.Ea);
        }

        if (!TextUtils.isEmpty(playerModel.getArtistName())) {
            albumName.setText(playerModel.getArtistName());
            // Selecting the view starts its marquee.
            albumName.setSelected(true);
        } else {
            albumName.setText(R.string.Ea);
        }

    }

    /**
     * The dialog lists the modes in the iteration order of an ArrayList copy of the available set.
     * The chosen index is looked up in that same list, so labels and modes stay aligned even if
     * the model's set changes while the dialog is open.
     */
    private void showPlayModeDialog() {
        PlayModeSelectDialog playModeSelectDialog = new PlayModeSelectDialog();
        final Set<RSPlayMode> availablePlayModes = deviceModel.getPlayerModel().getAvailablePlayModes().getRsPlayModes();
        final ArrayList<RSPlayMode> playModes = new ArrayList<>(availablePlayModes);
        final Resources resources = getResources();
        final ArrayList<String> playModeStrings = new ArrayList<>(availablePlayModes.size());
        for (RSPlayMode playMode : playModes) {
            playModeStrings.add(resources.getString(getPlayModeLabel(playMode)));
        }
        final String currentPlayMode = resources.getString(getPlayModeLabel(deviceModel.getPlayerModel().getRsPlayMode()));

        playModeSelectDialog.setArguments(PlayModeSelectDialog.createArguments(
                resources.getString(R.string.qc), currentPlayMode, playModeStrings));

        playModeSelectDialog.setOnActionSelectionListener(new PlayModeSelectDialog.OnActionSelectionListener() {
            @Override
            public void onActionSelected(int index) {
                final RSPlayMode playMode = playModes.get(index);
                // The icon is updated at once, before the device confirms the new mode; the next
                // model update redraws it from the device's real state.
                playModeButton.setImageResource(getPlayModeIcon(playMode));
                playerController.setRsPlayMode(playMode);
            }
        });
        playModeSelectDialog.show(getFragmentManager(), null);
    }

    /**
     * Same pattern as the play-mode dialog but for repeat modes; the result updates the repeat
     * button.
     */
    private void showRepeatModeDialog() {
        PlayModeSelectDialog repeatModeSelectDialog = new PlayModeSelectDialog();
        final Set<RepeatMode> availableRepeatModes = deviceModel.getPlayerModel().getAvailablePlayModes().getRepeatModes();
        final ArrayList<RepeatMode> repeatModes = new ArrayList<>(availableRepeatModes);
        final Resources resources = getResources();
        final ArrayList<String> repeatModeStrings = new ArrayList<>(availableRepeatModes.size());
        for (RepeatMode repeatMode : repeatModes) {
            repeatModeStrings.add(resources.getString(getRepeatModeLabel(repeatMode)));
        }
        final String currentRepeatMode = resources.getString(getRepeatModeLabel(deviceModel.getPlayerModel().getRepeatMode()));

        repeatModeSelectDialog.setArguments(
                PlayModeSelectDialog.createArguments(resources.getString(R.string.qc), currentRepeatMode, repeatModeStrings));

        repeatModeSelectDialog.setOnActionSelectionListener(new PlayModeSelectDialog.OnActionSelectionListener() {
            @Override
            public void onActionSelected(int index) {
                RepeatMode repeatMode = repeatModes.get(index);
                repeatButton.setImageResource(getRepeatModeIcon(repeatMode));
                playerController.setRepeatMode(repeatMode);
            }
        });
        repeatModeSelectDialog.show(getFragmentManager(), null);
    }

    /**
     * Same pattern for shuffle modes, which share the play-mode button with RS play modes.
     */
    private void showShuffleModeDialog() {
        PlayModeSelectDialog shuffleModeSelectDialog = new PlayModeSelectDialog();
        final Set<ShuffleMode> availableShuffleModes = deviceModel.getPlayerModel().getAvailablePlayModes().getShuffleModes();
        final ArrayList<ShuffleMode> shuffleModes = new ArrayList<>(availableShuffleModes);
        final Resources resources = getResources();
        final ArrayList<String> shuffleModeStrings = new ArrayList<>(availableShuffleModes.size());
        for (ShuffleMode shuffleMode : shuffleModes) {
            shuffleModeStrings.add(resources.getString(getShuffleModeLabel(shuffleMode)));
        }
        final String currentShuffleMode = resources.getString(getShuffleModeLabel(deviceModel.getPlayerModel().getShuffleMode()));

        shuffleModeSelectDialog.setArguments(
                PlayModeSelectDialog.createArguments(resources.getString(R.string.qc), currentShuffleMode, shuffleModeStrings));

        shuffleModeSelectDialog.setOnActionSelectionListener(new PlayModeSelectDialog.OnActionSelectionListener() {
            @Override
            public void onActionSelected(int index) {
                ShuffleMode shuffleMode = shuffleModes.get(index);
                playModeButton.setImageResource(getShuffleModeIcon(shuffleMode));
                playerController.setShuffleMode(shuffleMode);
            }
        });
        shuffleModeSelectDialog.show(getFragmentManager(), null);
    }

    boolean isSeekable() {
        return seekable;
    }

    /**
     * Units are whatever LapTime supplies; the seek bar's max and progress use them directly. A
     * null duration hides the duration views and the seek bar, but the elapsed time and progress
     * are still updated, so a later duration shows the right position at once.
     */
    private void updateLapTime(LapTime lapTime) {
        if (seekBar == null) {
            return;
        }
        if (lapTime.getDuration() != null) {
            durationGroup.setVisibility(View.VISIBLE);
            durationSeparator.setVisibility(View.VISIBLE);
            durationSeparator.setText("/");
            durationTimeHolder.updateTime(lapTime.getDuration());
            seekBar.setMax(lapTime.getDuration());
            seekBar.setVisibility(View.VISIBLE);
        } else {
            durationGroup.setVisibility(View.INVISIBLE);
            durationSeparator.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
        }
        elapsedTimeHolder.updateTime(lapTime.getLapTime());
        seekBar.setProgress(lapTime.getLapTime());
    }

    /**
     * Static forwarding helpers let the listener and the anonymous classes reach the fragment's
     * private methods through an explicit instance.
     */
    static void cancelSeekTimerFrom(UsbFullPlayerFragment fragment) {
        fragment.cancelSeekTimer();
    }

    static void startFastSeekFrom(UsbFullPlayerFragment fragment, Action action) {
        fragment.startFastSeek(action);
    }

    static void runOnMainThreadFrom(UsbFullPlayerFragment fragment, Runnable runner) {
        fragment.runOnMainThread(runner);
    }

    static void applyLapTimeFrom(UsbFullPlayerFragment fragment, LapTime lapTime) {
        fragment.updateLapTime(lapTime);
    }
}
