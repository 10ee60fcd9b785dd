/*
 * Shows a DAB tuner player screen for one device. When the services connection event arrives, it
 * resolves the device model, or for zone devices the current zone's device model. It then keeps
 * that model's controller and player model, observes the model, plays the content URI from the
 * arguments if one was given, and refreshes the UI. Each refresh runs on the UI thread and does
 * four things: derives the player type from the band type, updates the toolbar title and the
 * action buttons, sets the tuner and RDS status labels, and fills in the track info. Buttons,
 * swipe gestures and menu items call the controller for preset, seek, band and auto-preset, or
 * post a transition to the tuner browser. The binding is nulled in onDestroyView, so every view
 * update checks it first.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.player.TunerPlayStatus;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.OverflowMenuUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.tuner.ActionBarUtil;
import com.draratro.songpal.databinding.FragmentTunerDabPlayerBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DabFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, LoggableScreen {

    private FragmentTunerDabPlayerBinding binding;

    private ScreenLogHelper screenLogHelper;

    /**
     * Starts as DAB; restoreArguments and each refresh in updateUi replace it, the latter from the
     * model's band type.
     */
    private TunerBrowser.Type playerType = TunerBrowser.Type.DAB;
    /**
     * Last seen presence of AUTO_PRESET in the available actions. A change triggers
     * invalidateOptionsMenu so onPrepareOptionsMenu re-runs.
     */
    private boolean autoPresetSupported = false;

    // モデルの更新通知(Observer)
    public final Observer playerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Thumbnail notifications cause no refresh, since the icon is a fixed drawable set in
            // updateTrackInfo.
            if (data instanceof ThumbnailInfo) {
                return;
            }
            refreshUi(DabFullPlayerFragment.this);
        }
    };

    /**
     * Fills title from playing_function_id and subtitle from play_content_id.
     * onSongPalServicesBound passes subtitle to playUri, and openTunerBrowser sends title back as
     * the function id.
     */
    private void restoreArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("playing_function_id")) {
            title = bundle.getString("playing_function_id");
        }
        if (bundle.containsKey("play_content_id")) {
            subtitle = bundle.getString("play_content_id");
        }
        if (bundle.containsKey("player_type")) {
            playerType = TunerBrowser.Type.fromCode(
                    bundle.getString("player_type"));
        }
    }

    /**
     * Resets the scroll view when a new view is created, so the screen starts from the top.
     */
    private void scrollToTop() {
        if (binding != null && binding.scrollView != null) {
            binding.scrollView.reset();
        }
    }

    /**
     * The click handlers below each do nothing until onSongPalServicesBound has set
     * playerController.
     */
    private void onPresetMinusClick(View v) {
        if (playerController != null) {
            playerController.previousTunerPreset();
        }
    }

    private void onPresetPlusClick(View v) {
        if (playerController != null) {
            playerController.nextTunerPreset();
        }
    }

    private void onSeekForwardClick(View v) {
        if (playerController != null) {
            playerController.seekTunerForward();
        }
    }

    private void onSeekBackwardClick(View v) {
        if (playerController != null) {
            playerController.seekTunerBackward();
        }
    }

    private void onBandClick(View v) {
        if (playerController != null) {
            playerController.bandPlus();
        }
    }

    /**
     * playerType must be non-null, because getCode is called on it unconditionally. deviceId,
     * contentUri and functionId may be null and are then left out of the bundle.
     */
    public static DabFullPlayerFragment newInstance(
            DeviceId deviceId, String functionId, TunerBrowser.Type playerType, String contentUri) {
        DabFullPlayerFragment fragment = new DabFullPlayerFragment();
        Bundle arguments = new Bundle();
        if (deviceId != null) {
            arguments.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        arguments.putString("player_type", playerType.getCode());
        if (contentUri != null) {
            arguments.putString("play_content_id", contentUri);
        }
        if (functionId != null) {
            arguments.putString("playing_function_id", functionId);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Hands the same function id and current player type to the tuner browser through a bus
     * screen-transition event.
     */
    private void openTunerBrowser() {
        Bundle bundle = new Bundle();
        bundle.putString("playing_function_id", title);
        bundle.putString("player_type", playerType.getCode());
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.TUNER_BROWSER, bundle));
    }

    /**
     * An action absent from the map hides the button, while a present one shows it, enabled by its
     * value. For example, with {SEEK_FWD=false} the forward button is visible but disabled and the
     * backward button is invisible. A null value would throw when unboxed.
     */
    private static void updateButton(View button, Action action, Map<Action, Boolean> actions) {
        if (actions.keySet().contains(action)) {
            button.setEnabled(actions.get(action));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The preset number text is shown only when PRESET_MINUS is present and true. This reads the
     * model's action map directly rather than the map passed to updateActionButtons.
     */
    private void updatePresetButton() {
        if (binding == null) return;
        if (binding.presetControl == null) return;

        Map<Action, Boolean> actions = playerModel.getAvailableActions();
        if (actions.containsKey(Action.PRESET_MINUS)) {
            if ( playerModel.getAvailableActions().get(Action.PRESET_MINUS)) {
                binding.presetControl.textView.setVisibility(View.VISIBLE);
            } else {
                binding.presetControl.textView.setVisibility(View.INVISIBLE);
            }
        } else {
            binding.presetControl.textView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * tunerPlayStatus must be non-null, because a switch on a null enum throws
     * NullPointerException. Statuses not listed here clear and hide the bottom label.
     */
    private void updateTunerStatus(TunerPlayStatus tunerPlayStatus) {
        if (binding == null) return;

        binding.bottomLabel.setVisibility(View.VISIBLE);
        switch (tunerPlayStatus) {
            case SEEK_P:
                binding.bottomLabel.setText(R.string.nh);
                break;
            case SEEK_M:
                binding.bottomLabel.setText(R.string.mh);
                break;
            case RECEIVING:
                binding.bottomLabel.setText(R.string.lh);
                break;
            // Under a tandem connection, both INITIAL_SCAN and AUTO_SCAN show the same text.
            case INITIAL_SCAN:
                if (deviceModel.getDevice().hasTandemConnection()) {
                    binding.bottomLabel.setText(R.string.Xg);
                } else {
                    binding.bottomLabel.setText(R.string.ah);
                }
                break;
            case AUTO_SCAN:
                if (deviceModel.getDevice().hasTandemConnection()) {
                    binding.bottomLabel.setText(R.string.Xg);
                } else {
                    binding.bottomLabel.setText(R.string.Wg);
                }
                break;
            case BTM:
                binding.bottomLabel.setText(R.string.Yg);
                break;
            case GENERAL_ERROR:
                binding.bottomLabel.setText(R.string.E4);
                break;
            default:
                binding.bottomLabel.setText("");
                binding.bottomLabel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Folder, source and playlist names come from the model argument; everything else reads the
     * playerModel field. Both are the same object when called from updateUi.
     */
    private void updateTrackInfo(PlayerModel model) {
        if (binding == null) return;
        if (binding.presetControl == null) return;

        binding.iconView.setImageResource(R.drawable.y1);
        String band;

        // The title is the localized band name, plus the preset number only when it is above zero.
        // Preset 3 appends "3" with no separator, while a null or 0 preset shows the name alone.
        if (playerModel.getTunerPresetNumber() != null && playerModel.getTunerPresetNumber() > 0) {
            band = playerType.getLocalizedName() + playerModel.getTunerPresetNumber();
        } else {
            band = playerType.getLocalizedName();
        }

        binding.titleText.setText(band);

        // The preset control's text view shows the track number, not the preset number.
        if (playerModel.getTrackNumber() != null) {
            binding.presetControl.textView.setText(TextUtils.toDisplayString(playerModel.getTrackNumber()));
        } else {
            binding.presetControl.textView.setText("");
        }

        // フォルダ名
        binding.fourthLabel.setText(model.getFolderName());

        // ソース名
        binding.secondLabel.setText(model.getSourceName());

        // プレイリスト名
        binding.firstLabel.setText(model.getPlaylistName());

        // Under a tandem connection the subtitle is hidden; otherwise only its text is set.
        if (deviceModel.getDevice().hasTandemConnection()) {
            binding.subtitleText.setVisibility(View.INVISIBLE);
        } else {
            // ジャンル名
            binding.subtitleText.setText(playerModel.getGenreName());
        }

    }

    private void updateActionButtons(Map<Action, Boolean> actions) {
        if (binding == null) return;
        if (binding.presetControl == null) return;

        // AUTO_PRESET presence is read from the model, not from the passed map. A change forces
        // the options menu to be rebuilt so the auto-preset item follows it.
        boolean newAutoPresetSupported = playerModel.getAvailableActions().
                containsKey(Action.AUTO_PRESET);
        if (autoPresetSupported != newAutoPresetSupported) {
            autoPresetSupported = newAutoPresetSupported;
            getActivity().invalidateOptionsMenu();
        }

        // The title text doubles as the band button and is enabled whenever BAND_PLUS is present,
        // whatever its Boolean value.
        binding.titleText.setEnabled(actions.containsKey(Action.BAND_PLUS));

        updateButton(binding.presetControl.button2, Action.PRESET_PLUS, actions);
        updateButton(binding.presetControl.button1, Action.PRESET_MINUS, actions);
        updateButton(binding.firstButton, Action.SEEK_BWD, actions);
        updateButton(binding.secondButton, Action.SEEK_FWD, actions);

        updatePresetButton();
    }

    /**
     * Returns silently when not attached to an activity. Otherwise the work is done through
     * runOnUiThread, which runs at once when already on the UI thread.
     */
    private void updateUi() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed between posting and running, so the binding is
                // checked again here.
                if (binding == null) {
                    return;
                }
                // Overwrites the player type taken from the arguments, so after the first refresh
                // the model's band type decides the type name and the browser request.
                playerType = TunerBrowser.Type.fromBandType(playerModel.getTunerBandType());
                ActionBarUtil.updateToolbarTitle(getActivity(), playerModel.getDetectedFunctionSource(), playerType);

                Map<Action, Boolean> actions = playerModel.getAvailableActions();
                updateActionButtons(actions);
                updateTunerStatus(playerModel.getTunerPlayStatus());
                // The same play status feeds both labels; each switch hides its own label for
                // statuses it does not list.
                updateRdsStatus(playerModel.getTunerPlayStatus());
                updateTrackInfo(playerModel);

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before calling super, so its items exist when onPrepareOptionsMenu
        // adjusts them.
        inflater.inflate(R.menu.k, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTunerDabPlayerBinding.inflate(inflater, container, false);
        restoreArguments(getArguments());
        scrollToTop();
        showVolumeControl();

        // Created here and used by onStart and onStop.
        screenLogHelper = ScreenLogHelper.ofAuto(this , deviceId);

        // idを元に各ボタンの操作を紐付ける
        if (binding != null && binding.presetControl != null) {
            // Listeners are attached only when the preset control exists in the inflated layout.
            binding.presetControl.button1.setOnClickListener(v -> onPresetMinusClick(v));
            binding.presetControl.button2.setOnClickListener(v -> onPresetPlusClick(v));
            binding.secondButton.setOnClickListener(v -> onSeekForwardClick(v));
            binding.firstButton.setOnClickListener(v -> onSeekBackwardClick(v));
            binding.titleText.setOnClickListener(v -> onBandClick(v));
        }
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Obserbalbe/obseverの登録を解除する
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }

        BusProvider.getBus().unregister(this);

        binding = null;

        super.onDestroyView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The p5 item opens the tuner browser and the j item asks the controller for an
        // auto-preset; other items go to super.
        final int id = item.getItemId();

        if (id == R.id.p5) {
            openTunerBrowser();
            return true;
        }

        if (id == R.id.j) {
            playerController.autoPreset();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Until a player model is attached, the menu stays as inflated.
        super.onPrepareOptionsMenu(menu);
        if(playerModel == null){
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // menu item visibilities
        for (int i = 0; i < menu.size(); ++i) {
            // Only the j item in group K is adjusted: with AUTO_PRESET present, it is enabled by
            // its value and added to the overflow; without it, it is removed from the overflow.
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == R.id.K) {
                if (item.getItemId() == R.id.j) {
                    if (playerModel.getAvailableActions().containsKey(Action.AUTO_PRESET)) {
                        item.setEnabled(playerModel.getAvailableActions().get(Action.AUTO_PRESET));
                        OverflowMenuUtil.addOverflowItem(activity, item);
                    } else {
                        OverflowMenuUtil.removeOverflowItem(activity, item);
                    }
                }
            }
        }

        // ブラウザを開けないソースのときはメニューを削除する
        if (playerModel.getDetectedFunctionSource().getNavigationType() == FunctionSource.NavigationType.PLAYER_ONLY) {
            menu.removeItem(R.id.p5);
        }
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration must happen before the services event is posted, because that event is what
        // attaches the model and starts refreshes.
        BusProvider.getBus().register(this);
    }

    /**
     * RDS status label: ON_AIR and any status not listed hide the label.
     */
    protected void updateRdsStatus(TunerPlayStatus tunerPlayStatus) {
        if (binding == null) return;

        binding.thirdLabel.setVisibility(View.VISIBLE);
        switch (tunerPlayStatus) {
            case NO_AF:
                binding.thirdLabel.setText(R.string.ch);
                break;
            case NO_TP:
                binding.thirdLabel.setText(R.string.eh);
                break;
            case NO_PI:
                binding.thirdLabel.setText(R.string.dh);
                break;
            case PI_HOLD:
                binding.thirdLabel.setText(R.string.ih);
                break;
            case TA_INTERRUPT:
                binding.thirdLabel.setText(R.string.oh);
                break;
            case ALARM_INTERRUPT:
                binding.thirdLabel.setText(R.string.Vg);
                break;
            case PRESET_MEMORY:
                binding.thirdLabel.setText((R.string.jh));
                break;
            case ON_AIR:
                binding.thirdLabel.setVisibility(View.INVISIBLE);
                break;
            default:
                binding.thirdLabel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        // Uses the inherited deviceId rather than reading the UUID from the arguments.
        DeviceModel model = service.getDeviceModel(deviceId);
        if (model == null) {
            return;
        }

        // For a zone device, the zone's own device model replaces the looked-up model. Without a
        // current zone the handler stops, leaving controller and model unset.
        if (model.isZoneDevice()) {
            ZoneModel zoneModel = service.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }
            zone = zoneModel.getCurrentZone();
            model = zone.getZoneDeviceModel();
        }
        deviceModel = model;
        playerController = deviceModel.getControllers().getPlayerController();
        // When a zone is held, the controller is pointed at it before any playback command.
        if (zone != null) {
            playerController.setCurrentZone(zone);
        }
        playerModel = deviceModel.getPlayerModel();

        playerModel.addObserver(playerObserver);
        // subtitle holds the content URI from the arguments and is played each time this handler
        // completes.
        if (subtitle != null) {
            playerController.playUri(subtitle);
        }
        // An explicit refresh is needed because adding the observer alone triggers nothing.
        updateUi();
    }


    /**
     * Package-level static helpers forward to this fragment's private update methods and fields.
     */
    static void updatePlayerModel(DabFullPlayerFragment target, PlayerModel playerModel) {
        target.updateTrackInfo(playerModel);
    }


    /**
     * DOWN seeks backward, TOP seeks forward, LEFT goes to the next preset and RIGHT to the
     * previous one, each only when isActionSupported allows the matching action. SCROLL passes the
     * gesture point and distance to the scroll view.
     */
    @Subscribe
    public void onSwipe(GestureTypeControlEvent event) {
        // Gestures arriving with no view, before creation or after destruction, are ignored.
        if (binding == null) {
            return;
        }

        switch (event.getGestureType()) {
            case DOWN:
                if (isActionSupported(Action.SEEK_BWD)) {
                    playerController.seekTunerBackward();
                }
                break;
            case TOP:
                if (isActionSupported(Action.SEEK_FWD)) {
                    playerController.seekTunerForward();
                }
                break;
            case LEFT:
                if (isActionSupported(Action.PRESET_PLUS)) {
                    playerController.nextTunerPreset();
                }
                break;
            case RIGHT:
                if (isActionSupported(Action.PRESET_MINUS)) {
                    playerController.previousTunerPreset();
                }
                break;
            case SCROLL:
                if (binding != null && binding.scrollView != null) {
                    binding.scrollView.handleScroll(event.getPoint(), event.getDistance());
                }
                break;
            default:
                break;
        }
    }

    static void refreshUi(DabFullPlayerFragment target) {
        target.updateUi();
    }

    static void updatePlayStatus(DabFullPlayerFragment target, TunerPlayStatus playStatus) {
        target.updateTunerStatus(playStatus);
    }

    static void updateActions(DabFullPlayerFragment target, Map<Action, Boolean> actions) {
        target.updateActionButtons(actions);
    }

    static FragmentTunerDabPlayerBinding getBinding(DabFullPlayerFragment target) {
        return target.binding;
    }

    static TunerBrowser.Type getPlayerType(DabFullPlayerFragment target) {
        return target.playerType;
    }

    static void setPlayerType(DabFullPlayerFragment target, TunerBrowser.Type playerType) {
        target.playerType = playerType;
    }
}
