/*
 * Shows the now-playing screen for a music service on a networked player and lets the user drive
 * it. Once the services-bound bus event delivers the device and player models, a model observer
 * moves every change onto the main thread, where lap-time updates refresh only the time and seek
 * views and anything else refreshes all track and service views. Transport buttons, swipes and the
 * seek bar send commands through the DLNA player controller. The browse button fetches an
 * operation list over the AVTransport client on a worker thread. The chosen operations return
 * responses that open option, feed or form popups on the child back stack, move the shared browse
 * stack, or close the popups. onCreateView must run first to capture views and register on the
 * bus, and onResume binds the device once models exist.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.controller.player.DlnaPlayerController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.util.ImageViewUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.BivlFeedPopupFragment;
import com.draratro.songpal.app.view.functions.dlna.BivlFormPopupFragment;
import com.draratro.songpal.app.view.functions.dlna.BivlOptionsPopupFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseItem;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseStackManager;
import com.draratro.songpal.app.view.functions.dlna.browser.InfoServerBrowseFragment;
import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;
import com.draratro.songpal.databinding.FragmentPlayerMusicserviceLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.bivl.BivlAction;
import com.draratro.songpal.upnp.bivl.BivlAvtResponse;
import com.draratro.songpal.upnp.bivl.BivlFeed;
import com.draratro.songpal.upnp.bivl.BivlFeedItem;
import com.draratro.songpal.upnp.bivl.BivlForm;
import com.draratro.songpal.upnp.bivl.BivlFormButton;
import com.draratro.songpal.upnp.bivl.BivlOperationList;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.avt.AvtClient;
import com.draratro.songpal.upnp.client.avt.X_ExecuteOperationResponse;
import com.draratro.songpal.upnp.client.avt.X_GetOperationListResponse;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicServiceFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, KeyConsumer, LoggableScreen {

    /**
     * Tag used for every log call in this class.
     */
    private static final String LOG_TAG = MusicServiceFullPlayerFragment.class.getSimpleName();
    ImageView artworkView;
    TextView subtitleText;
    TextView artistText;
    TextView albumText;
    TextView titleText;
    TextView separatorText;
    ImageView thumbnailView;
    ImageView backgroundView;
    ImageView serviceLogoView;
    View elapsedTimeView;
    View remainingTimeView;
    Button browseButton;
    PlayControlView playControlView;
    SeekBar seekBar;
    View progressView;
    ViewGroup contentContainer;
    View placeholderView;
    private FragmentPlayerMusicserviceLayoutBinding binding;
    /**
     * Holders for the two time layouts; they are bound to their views in onCreateView and cleared
     * in onDestroyView.
     */
    private final TimeViewHolder elapsedTimeHolder = new TimeViewHolder();
    private final TimeViewHolder remainingTimeHolder = new TimeViewHolder();
    /**
     * Used to move results from the model observer and from worker threads onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recreated in each bindDevice call and stopped in onPause, so at most one updater runs while
     * the fragment is resumed.
     */
    private ThumbnailUpdater thumbnailUpdater;
    private ScreenLogHelper screenLogHelper;

    /**
     * Refreshed by updateSeekControls and read by the seek bar listener to decide whether user
     * drags are allowed.
     */
    private boolean seekPositionSupported;
    /**
     * Last artwork value passed to the image loader, kept so the same image is not loaded again on
     * every model update.
     */
    private String currentImageUrl;

    /**
     * Ignores notifications from anything other than a PlayerModel. A LapTime argument triggers
     * only applyLapTime, and any other argument, including null, triggers a full updateTrackInfo.
     */
    private final Observer playerObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object arg) {
            if (!(observable instanceof PlayerModel)) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment can change state between the post and the run, so isResumed() is
                    // checked again here rather than in update().
                    if (!isResumed()) {
                        return;
                    }
                    if (arg instanceof LapTime) {
                        applyLapTime((LapTime) arg);
                    } else {
                        updateTrackInfo((PlayerModel) observable);
                    }
                }
            });
        }
    };
    /**
     * Receives button and dismiss events from the form popup, sends the matching submit query as a
     * BIVL action and closes the popups.
     */
    private final BivlFormPopupFragment.EventListener formListener = new BivlFormPopupFragment.EventListener() {
        @Override
        public void onFormDismiss(BivlForm form) {
            // Dismissing the form counts as pressing the abort button, so it follows the ABORT
            // rule below.
            onButtonClicked(BivlFormButton.ABORT_BUTTON, form, null);
        }

        @Override
        public void onButtonClicked(BivlFormButton button, BivlForm form, String openValue) {
            switch (button.getType()) {
                case ABORT:
                    // Abort sends its query only when the form has no last action; either way the
                    // popups close.
                    if (!form.hasLastAction()) {
                        BivlAction action = BivlAction.create(form.buildSubmitQuery(button));
                        sendAction(action);
                    }
                    closePopupFragments();
                    break;
                // Submit, encoded submit and cancel always send the form's query for the pressed
                // button. Button types not listed leave the switch without any effect.
                case SUBMIT:
                case SUBMIT_ENC:
                case CANCEL:
                    BivlAction action = BivlAction.create(form.buildSubmitQuery(button));
                    sendAction(action);
                    closePopupFragments();
                    break;
            }
        }

    };
    /**
     * Feed items forward their action to the device; the response then decides which popup or
     * screen comes next.
     */
    private final BivlFeedPopupFragment.EventListener feedListener = new BivlFeedPopupFragment.EventListener() {
        @Override
        public void onAction(BivlAction action) {
            sendAction(action);
            hideProgressView();
        }
    };
    /**
     * Operations picked from the options popup are sent to the device. Dismissing it only writes a
     * debug log line.
     */
    private final BivlOptionsPopupFragment.EventListener optionsListener = new BivlOptionsPopupFragment.EventListener() {

        @Override
        public void onAction(BivlAction action, String type) {
            sendAction(action);
        }

        @Override
        public void onDismiss() {
            SpLog.debug(LOG_TAG, "onOption dismiss");
        }
    };

    /**
     * The arguments bundle is always set; it holds the device UUID under KEY_TARGET_UUID only when
     * a device id is given.
     */
    public static MusicServiceFullPlayerFragment newInstance(DeviceId deviceId) {
        final MusicServiceFullPlayerFragment fragment = new MusicServiceFullPlayerFragment();
        final Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the service prefix at the start of a URL-encoded URI. The URI is decoded as UTF-8
     * first, and if that encoding is rejected the raw string is used. Because matches() must cover
     * the whole string, the prefix has to begin at the first character. For example "bivl12%2Ftop"
     * decodes to "bivl12/top" and yields "bivl12", "NATIVE3abc" yields "NATIVE3", and "x-bivl12"
     * yields null.
     */
    private static String extractServiceId(String uri) {
        if (uri != null) {
            try {
                uri = URLDecoder.decode(uri, "UTF8");
            } catch (UnsupportedEncodingException e) {
                // Ignore errors
            }
            // The greedy digit run takes every digit after the prefix, so "bivl50" yields "bivl50"
            // rather than "bivl5".
            Matcher matcher = Pattern.compile("(bivl\\d+).*|(native\\d+).*", Pattern.CASE_INSENSITIVE).matcher(uri);
            if (matcher.matches()) {
                // Check the contents of the first and second group and choose one of them
                if (matcher.group(1) != null)
                    return matcher.group(1);
                else if (matcher.group(2) != null)
                    return matcher.group(2);
                else
                    return matcher.group();
            }
        }
        return null;
    }

    /**
     * Two URIs match when both are non-null and give the same non-null service prefix. For example
     * "bivl7/a" and "bivl7%2Fb" match, while "bivl5" and "bivl50" do not.
     */
    public static boolean isSameService(String uri1, String uri2) {
        if (uri1 != null && uri2 != null) {
            String service1 = extractServiceId(uri1);
            String service2 = extractServiceId(uri2);
            return service1 != null && TextUtils.equals(service1, service2);
        }
        return false;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The enter transition is released right away and is not held until any data arrives.
        startPostponedEnterTransition();

        // The view fields below take their views from the generated binding. Their names differ
        // from the layout ids, for instance titleText is the binding's statusText.
        binding = FragmentPlayerMusicserviceLayoutBinding.inflate(inflater, container, false);

        artworkView = binding.iconImage;
        subtitleText = binding.fifthText;
        artistText = binding.fourthText;
        albumText = binding.secondText;
        titleText = binding.statusText;
        separatorText = binding.firstText;
        thumbnailView = binding.coverImage;
        backgroundView = binding.imageView;
        serviceLogoView = binding.densityImage;
        elapsedTimeView = binding.laptimeLayout.getRoot();
        remainingTimeView = binding.secondLaptime.getRoot();
        browseButton = binding.actionButton;
        playControlView = binding.playControl;
        seekBar = binding.seekBar;
        progressView = binding.coverProgress;
        contentContainer = binding.secondFrame;
        placeholderView = binding.leftTouchView;

        // The time holders and initUi need the view fields above, so these calls must follow the
        // assignments.
        elapsedTimeHolder.bind(elapsedTimeView);
        remainingTimeHolder.bind(remainingTimeView);
        initUi();
        setupControls();
        // The bus registration comes before the services event can arrive; that event supplies
        // deviceModel and playerModel to this fragment.
        BusProvider.getBus().register(this);

        // Records screen start and stop for this device; the helper is driven from onStart and
        // onStop.
        screenLogHelper = ScreenLogHelper.ofRemoteDevice(this, deviceId);

        // Popups that the child fragment manager restores after recreation are new instances
        // without listeners, so the listeners are attached to them again here.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BivlFeedPopupFragment) {
                    ((BivlFeedPopupFragment) fragment).setListener(feedListener);
                } else if (fragment instanceof BivlFormPopupFragment) {
                    ((BivlFormPopupFragment) fragment).setEventListener(formListener);
                } else if (fragment instanceof BivlOptionsPopupFragment) {
                    ((BivlOptionsPopupFragment) fragment).setListener(optionsListener);
                }
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Stop model updates first. Runnables already posted still run later, but they are guarded
        // by isResumed().
        deviceModel.getPlayerModel().deleteObserver(playerObserver);

        BusProvider.getBus().unregister(this);
        // View fields are nulled so the destroyed view hierarchy is not kept alive. The progress
        // helpers check for null and so tolerate late calls.
        artworkView = null;
        subtitleText = null;
        artistText = null;
        albumText = null;
        titleText = null;
        separatorText = null;
        thumbnailView = null;
        backgroundView = null;
        serviceLogoView = null;
        elapsedTimeView = null;
        remainingTimeView = null;
        browseButton = null;
        playControlView = null;
        seekBar = null;
        progressView = null;
        contentContainer = null;
        placeholderView = null;
        elapsedTimeHolder.clear();
        remainingTimeHolder.clear();
        binding = null;
        super.onDestroyView();
    }

    /**
     * Handles a back key in a fixed order. A device without UPnP does not consume it. Otherwise a
     * child popup that consumes the key wins, then an open popup is closed, and finally the info
     * server browser is shown.
     */
    @Override
    public boolean consumeKey() {
        if (deviceModel.getDevice().getUpnp() == null) {
            return false;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof KeyConsumer) {
                    KeyConsumer consumer = (KeyConsumer) fragment;
                    if (consumer.consumeKey())
                        return true;
                }
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            closePopupFragments();
            return true;
        }

        // showInfoServerBrowser returns false when a browse fragment already exists and only its
        // arguments were updated, so the key is then reported as not consumed.
        if (showInfoServerBrowser()) {
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        // Key consumer registration is paired with the addKeyConsumer call in onResume, so back
        // keys reach this fragment only while it is resumed.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }
        // The updater is null until bindDevice has run at least once.
        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof KeyProvider) {
            KeyProvider provider = (KeyProvider) getActivity();
            provider.addKeyConsumer(this);
        }

        // deviceModel stays null until the services event arrives; in that case the event handler
        // does the binding later.
        if (deviceModel != null) {
            bindDevice(deviceModel);
        }

        // Popup visibility is not restored with the view, so the container is shown again when
        // child popups are still on the back stack.
        if (getChildFragmentManager().getBackStackEntryCount() >= 1) {
            contentContainer.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.INVISIBLE);
        }

        // Selecting the title view lets a marquee ellipsize scroll, if the layout sets one.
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
     * Resolves the models for deviceId once the services are bound. When a zone model exists, the
     * current zone's device is used; otherwise the device is looked up directly.
     * java.util.Observable ignores an observer it already holds, so a repeated event does not
     * register playerObserver twice.
     */
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        final FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        zoneModel = service.getZoneModel(deviceId);
        if (zoneModel != null) {
            deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
        } else {
            deviceModel = service.getDeviceModel(deviceId);
        }

        if (deviceModel == null) {
            return;
        }
        playerModel = deviceModel.getPlayerModel();
        playerModel.addObserver(playerObserver);
        // Views are bound only when isResumed() holds. Otherwise the later onResume() call binds them.
        if (deviceModel != null && isResumed()) {
            bindDevice(deviceModel);
        }
    }

    /**
     * A left swipe skips forward and a right swipe goes back. Each one acts only when the player
     * reports that action as available.
     */
    @Subscribe
    public void onSwipe(GestureTypeControlEvent event) {
        switch (event.getGestureType()) {
            case LEFT:
                if (isActionSupported(Action.NEXT)) {
                    requireDlnaPlayerController().nextContent();
                }
                break;
            case RIGHT:
                if (isActionSupported(Action.PREV)) {
                    requireDlnaPlayerController().previousContent();
                }
                break;
        }
    }

    /**
     * Pops only the top popup and runs the pop at once, so the count check that follows sees the
     * new depth. The container is hidden only when no popup is left; with two stacked popups, one
     * call leaves one showing.
     */
    private void closePopupFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            fragmentManager.executePendingTransactions();
        }
        if(fragmentManager.getBackStackEntryCount()==0) {
            contentContainer.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the object to open onto the shared browse stack when the stack belongs to this device
     * and panel. It clears the cached browser and content so the browser loads the new top item,
     * then switches to the browser screen.
     */
    private void openBrowseItem(String objectId) {
        BrowseStackManager browseStack = BrowseStackManager.getInstance();
        DlnaDashboardPanel dlnaPanel = findDlnaPanel();
        if (dlnaPanel != null) {
            if (browseStack.isSameDeviceAndPanel(deviceId, dlnaPanel)) {
                browseStack.push(BrowseItem.createInfoServerItem(objectId, ""));
                // Invalidate browser and content
                browseStack.setContent(null);
                browseStack.setBrowser(null);
            }
        }
        showInfoServerBrowser();
    }

    /**
     * Pops the shared browse stack down to its root entry when it belongs to this device and
     * panel, clears the cached browser and content, and shows the browser at that root.
     */
    private void browseToServiceTop() {
        BrowseStackManager browseStack = BrowseStackManager.getInstance();
        DlnaDashboardPanel dlnaPanel = findDlnaPanel();
        if (dlnaPanel != null) {
            if (browseStack.isSameDeviceAndPanel(deviceId, dlnaPanel)) {
                while (browseStack.size() > 1) {
                    browseStack.pop();
                }
                // Invalidate browser and content
                browseStack.setBrowser(null);
                browseStack.setContent(null);
            }
        }
        showInfoServerBrowser();
    }

    /**
     * Chains straight through the device to its AVTransport client without null checks, so the
     * device must expose UPnP.
     */
    private AvtClient requireAvtClient() {
        return deviceModel.getDevice().getUpnp().getAvtClient();
    }

    private DlnaPlayerController requireDlnaPlayerController() {
        return deviceModel.getControllers().getDlnaPlayerController();
    }

    private void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks for the dashboard panel that belongs to the service now playing. Only panels whose
     * source type equals the player's detected source type are checked, and only the MUSIC_SERVICE
     * type can match. A panel matches when its id and the service info title give the same service
     * prefix. If several panels match, the last one wins; with none it returns null.
     */
    private DlnaDashboardPanel findDlnaPanel() {
        DlnaDashboardPanel result = null;
        List<DashboardPanel> panels = deviceModel.getFunctions().getDashboardPanels();
        for (DashboardPanel panel : panels) {
            if (panel instanceof DlnaDashboardPanel && panel.getFunctionSource() != null) {
                if (panel.getFunctionSource().getType() == playerModel.getDetectedFunctionSource().getType()) {
                    DlnaDashboardPanel dlna = (DlnaDashboardPanel) panel;
                    switch (playerModel.getDetectedFunctionSource().getType()) {
                        case MUSIC_SERVICE:
                            if (isSameService(dlna.getId(), playerModel.getDlnaModel().musicServiceInfo.getTitle())) {
                                result = dlna;
                            }
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Does nothing unless the fragment is resumed, so the call made from initUi during
     * onCreateView returns at once. When the device is powered off the controls are hidden and
     * seek setup is skipped.
     */
    private void updatePlayControls() {
        if (!isResumed()) {
            return;
        }
        if (playControlView != null) {
            playControlView.setVisibility(View.VISIBLE);
            if (deviceModel.getPowerManager().getPowerState() == DevicePowerState.OFF) {
                playControlView.setVisibility(View.INVISIBLE);
                return;
            }
        } else {
            return;
        }

        updateSeekControls();
    }

    private void setupViews() {
        artistText.setText("");
        albumText.setText("");
        titleText.setText("");
        // Clears the texts and sets the default background until the first model update fills
        // them.
        backgroundView.setImageResource(R.drawable.v2);

        // When seeking is not supported, user drags are snapped back to the progress recorded at
        // touch start, so the seekTo sent on release carries that unchanged value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (!seekPositionSupported && fromUser) {
                    seekBar.setProgress(startProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                requireDlnaPlayerController().seekTo(seekBar.getProgress());
            }
        });

        // Shows the progress view while the operation list loads on a worker thread.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressView();
                loadOperationList();
            }
        });
    }

    private void initUi() {
        setupViews();
        updatePlayControls();
    }

    /**
     * Fills every view from the given device's player, then starts a new thumbnail updater that
     * loads the playerModel field's artwork into the background view.
     */
    private void bindDevice(DeviceModel deviceModel) {
        updateTrackInfo(deviceModel.getPlayerModel());
        thumbnailUpdater = new ThumbnailUpdater.Builder()
                .setPlayerModel(playerModel)
                .setImageView(backgroundView)
                .build();
        thumbnailUpdater.startUpdating();
    }

    /**
     * Opens the info server browser through the activity's fragment manager. If the shared browse
     * stack belongs to this device and panel, it resumes at the stack's top item with the flag set
     * to true. Otherwise it clears the stack and starts at the panel root with the flag false. An
     * existing browse fragment only gets pending arguments, and the method returns false. In all
     * other cases it returns true.
     */
    private boolean showInfoServerBrowser() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        BrowseStackManager browseStack = BrowseStackManager.getInstance();

        DlnaDashboardPanel dlnaPanel = findDlnaPanel();
        if (dlnaPanel != null) {
            Bundle args;
            if (browseStack.isSameDeviceAndPanel(deviceId, dlnaPanel)) {
                BrowseItem item = browseStack.peek();
                args = InfoServerBrowseFragment.createArguments(deviceId, dlnaPanel.getId(), item.objectId, true);
            } else {
                browseStack.clear();
                args = InfoServerBrowseFragment.createArguments(deviceId, dlnaPanel.getId(), dlnaPanel.getId(), false);
            }
            Fragment browseFragment = fragmentManager.findFragmentByTag(InfoServerBrowseFragment.class.getName());
            if (browseFragment instanceof InfoServerBrowseFragment) {
                ((InfoServerBrowseFragment) browseFragment).setPendingArguments(args);
                return false;
            }
            // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so every activity back
            // stack entry is popped before the transition event is posted.
            fragmentManager.popBackStack(null, 1);
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.INFO_SERVER_BROWSER, args));
            return true;
        }
        // Without a matching panel, the activity back stack is still cleared and the key is
        // reported as consumed.
        fragmentManager.popBackStack(null, 1);
        return true;
    }

    /**
     * Shows the progress view, then runs the action on a worker thread through the AVTransport
     * client with instance id "0". The reply is parsed on the main thread: a parsed response
     * decides the next step, and a reply that cannot be parsed shows the error snackbar.
     */
    private void sendAction(BivlAction action) {
        showProgressView();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final X_ExecuteOperationResponse response = requireAvtClient().executeOperation("0", action.getActionString());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply that arrives after the fragment has paused is dropped.
                            if (!isResumed()) {
                                return;
                            }

                            BivlAvtResponse avtResponse = BivlAvtResponse.parseXml(response.getResult(), action);
                            hideProgressView();
                            if (avtResponse != null) {
                                onAvtResponse(avtResponse);
                            } else {
                                showOperationErrorMessage();
                            }
                        }
                    });
                } catch (UpnpActionException e) {
                    // A failed UPnP call is logged, then the progress view is hidden and the error
                    // snackbar shown on the main thread.
                    SpLog.logException(LOG_TAG, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressView();
                            showOperationErrorMessage();
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the next screen step from the device's reply. FEED and FORM replace the current popup
     * with a new one, MOVE opens the returned object in the browser, SERVICE_TOP returns the
     * browser to its root, and KEEP, RENDERER and NONE just close the top popup.
     */
    private void onAvtResponse(BivlAvtResponse response) {
        switch (response.getNextAction()) {
            case FEED:
                closePopupFragments();
                showFeedPopup(response.getFeed());
                break;
            case FORM:
                closePopupFragments();
                showFormPopup(response.getForm());
                break;
            case MOVE:
                openBrowseItem(response.getObjectId());
                break;
            case KEEP:
                closePopupFragments();
                break;
            case SERVICE_TOP:
                browseToServiceTop();
                break;
            case RENDERER:
            case NONE:
                closePopupFragments();
                break;
        }
    }

    /**
     * Requests the operation list for instance "0" on a worker thread and shows it in the options
     * popup. A reply that cannot be parsed is only logged after the progress view is hidden, and a
     * failed UPnP call is only logged.
     */
    private void loadOperationList() {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final X_GetOperationListResponse response = requireAvtClient().getOperationList("0");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isResumed()) {
                                return;
                            }
                            hideProgressView();
                            BivlOperationList list = BivlOperationList.parse(response.getOperationList());
                            if (list == null) {
                                SpLog.warn(LOG_TAG, "Null operation list");
                                return;
                            }
                            showOperationList(list);
                        }
                    });
                } catch (UpnpActionException e) {
                    SpLog.logException(LOG_TAG, e);
                }
            }
        });
    }

    /**
     * Maps each transport button to the matching controller command; any other action is ignored.
     * Long clicks return true, so they are consumed without doing anything.
     */
    private void setupControls() {
        playControlView.setOnControlClickListener(new PlayControlView.OnActionButtonClickListener() {
            @Override
            public void onActionClick(View v, Action action) {
                if(action == Action.PLAY) {
                    requireDlnaPlayerController().play();
                }else if(action == Action.STOP){
                    requireDlnaPlayerController().stop();
                }else if(action == Action.PAUSE){
                    requireDlnaPlayerController().pause();
                }else if(action == Action.NEXT) {
                    requireDlnaPlayerController().nextContent();
                }else if (action == Action.PREV){
                    requireDlnaPlayerController().previousContent();
                }
            }

            @Override
            public void onActionRelease(View v, Action action) {
            }

            @Override
            public boolean onActionLongClick(View v, Action action) {
                return true;
            }
        });
    }

    /**
     * The feed goes into the popup's arguments and the listener is set directly, because listeners
     * are not part of saved arguments.
     */
    private void showFeedPopup(BivlFeed feed) {
        BivlFeedPopupFragment popup = new BivlFeedPopupFragment();
        popup.setArguments(BivlFeedPopupFragment.createArguments(feed));
        popup.setListener(feedListener);
        showPopupFragment(popup);
    }

    private void showFormPopup(BivlForm form) {
        BivlFormPopupFragment popup = new BivlFormPopupFragment();
        popup.setArguments(BivlFormPopupFragment.createArguments(form, ""));
        popup.setEventListener(formListener);
        showPopupFragment(popup);
    }

    private void showProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void showOperationList(BivlOperationList list) {
        showOptionsPopup(list);
    }

    /**
     * The snackbar is skipped when the fragment is no longer resumed or has no view, which can
     * happen when a worker reply posts an error late.
     */
    private void showOperationErrorMessage() {
        if (!isResumed() || getView()==null) {
            return;
        }
        SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.C4).show();
    }

    private void showOptionsPopup(BivlOperationList list) {
        BivlOptionsPopupFragment popup = new BivlOptionsPopupFragment();
        popup.setArguments(BivlOptionsPopupFragment.createArguments(list, ""));
        popup.setListener(optionsListener);
        showPopupFragment(popup);
    }

    /**
     * Every popup replaces the previous one in the container and adds one back stack entry.
     * closePopupFragments and consumeKey pop these entries and hide the container once the stack
     * is empty.
     */
    private void showPopupFragment(Fragment popup) {
        contentContainer.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.INVISIBLE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.k9, popup);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * A null duration hides the total time, the separator and the seek bar. Otherwise the seek bar
     * range is set to the duration before the position is applied; for example, a duration of 240
     * and a lap time of 60 give max 240 and progress 60. The second time view shows the duration
     * itself, and the elapsed time is updated in both cases.
     */
    private void applyLapTime(LapTime lapTime) {
        if (lapTime.getDuration() != null) {
            remainingTimeView.setVisibility(View.VISIBLE);
            separatorText.setVisibility(View.VISIBLE);
            separatorText.setText("/");
            remainingTimeHolder.updateTime(lapTime.getDuration());
            seekBar.setMax(lapTime.getDuration());
            seekBar.setVisibility(View.VISIBLE);
        } else {
            remainingTimeView.setVisibility(View.INVISIBLE);
            separatorText.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
        }
        elapsedTimeHolder.updateTime(lapTime.getLapTime());
        seekBar.setProgress(lapTime.getLapTime());
    }

    /**
     * Sets the toolbar title to the matching panel's title, else to the info's artist, else to the
     * R.string.Li text when the artist is empty. Browsing is enabled only for the "bivl" genre.
     */
    private void updateServiceInfo(DlnaPlayerModel.MusicServiceInfo info) {
        String title = info.getArtist();
        DashboardPanel dlnaPanel = findDlnaPanel();
        if (dlnaPanel != null) {
            title = dlnaPanel.getTitle().getText();
        } else if (TextUtils.isEmpty(info.getArtist())) {
            title = SongPal.getContext().getResources().getString(R.string.Li);
        }
        SongPalToolbar.setActivityTitleText(getActivity(), title);

        browseButton.setEnabled("bivl".equals(info.getGenre()));

        if (TextUtils.isEmpty(info.getAlbumArtUri())) {
            subtitleText.setText(R.string.Ea);
        } else {
            subtitleText.setText(info.getAlbumArtUri());
        }

        // For this service value, the background turns white and the logo appears. When the feed
        // has items, the first item's href opens through ACTION_VIEW and its largest image is
        // loaded into the logo.
        if ("MUSIC_SERVICE_RADIKO".equals(info.getArtworkUri())) {
            backgroundView.setBackgroundColor(Color.WHITE);
            serviceLogoView.setVisibility(View.VISIBLE);

            BivlFeed feed = info.getBivlFeed();
            if (feed != null && feed.getItems().size() > 0) {
                final BivlFeedItem item = feed.getItems().get(0);
                serviceLogoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(item.getHref());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                ImageViewUtil.loadImage(serviceLogoView, item.getLargestImage().url);
            }
            serviceLogoView.setVisibility(View.VISIBLE);
        } else {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
            serviceLogoView.setVisibility(View.GONE);
        }

        // Artwork is loaded only when the album value is non-null and differs from the last one
        // loaded, so repeated model updates with the same track do not reload it.
        if(info.getAlbum()!=null && !TextUtils.equals(info.getAlbum(), currentImageUrl)){
            currentImageUrl = info.getAlbum();
            ImageViewUtil.loadImage(artworkView, currentImageUrl);
        }
    }

    /**
     * Refreshes the button states from the available actions and play status, then derives seek
     * support. A missing SEEK_POSITION entry counts as unsupported, and a transparent thumb then
     * hides the seek handle.
     */
    private void updateSeekControls() {
        if (deviceModel == null) {
            playControlView.setVisibility(View.INVISIBLE);
        } else  {
            Map<Action, Boolean> actions = deviceModel.getPlayerModel().getAvailableActions();
            playControlView.updateState(actions, deviceModel.getPlayerModel().getPlayStatus());
        }

        Boolean support = playerModel.getAvailableActions().get(Action.SEEK_POSITION);
        seekPositionSupported = support != null && support;
        if (seekPositionSupported) {
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.w4));
        } else {
            seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Empty fields fall back to the R.string.Ea text. artistText receives the album name and
     * albumText the artist name. Seek support is refreshed before applyLapTime sets the seek bar
     * values.
     */
    private void updateTrackInfo(PlayerModel player) {
        if (!TextUtils.isEmpty(player.getTitle())) {
            titleText.setText(player.getTitle());
        } else {
            titleText.setText(R.string.Ea);
        }
        if (!TextUtils.isEmpty(player.getAlbumName())) {
            artistText.setText(player.getAlbumName());
        } else {
            artistText.setText(R.string.Ea);
        }
        if (!TextUtils.isEmpty(player.getArtistName())) {
            albumText.setText(player.getArtistName());
        } else {
            albumText.setText(R.string.Ea);
        }

        updatePlayStatusIcon(thumbnailView, player.getPlayStatus());
        updateSeekControls();
        applyLapTime(player.getLapTime());
        updateServiceInfo(player.getDlnaModel().musicServiceInfo);
    }
}
