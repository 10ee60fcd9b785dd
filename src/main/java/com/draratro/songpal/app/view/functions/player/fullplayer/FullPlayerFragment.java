/*
 * Hosts one child full-player fragment in fullPlayerContainer and picks which one from the type of
 * the current function source. onCreate restores the device id, source and overlay flag from saved
 * state or arguments, then registers with the event bus. onSongPalServicesBound resolves the
 * device model, or the current zone's device model, and replaces a dummy source with the detected
 * one. onResume sets the toolbar title and calls makeTransition, which dispatches on the ScreenId
 * to one of the show methods; most of these add a child only when no child with their class-name
 * tag exists yet. onSourceChange adopts a new source for the same device and zone and rebuilds on
 * the UI thread, or posts a screen transition when the local-player browse screen is up.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.gesturecontrol.GestureControlView;
import com.draratro.songpal.app.view.gesturecontrol.GestureType;
import com.draratro.songpal.databinding.FragmentFullPlayerBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * State is filled in two phases: onCreate sets deviceId, source and lpOverlay from bundles, and
 * deviceModel and zoneModel come later from the services-bound bus event.
 */
public class FullPlayerFragment extends Fragment {

    private static final String TAG = "FullPlayerFragment";

    /**
     * Passed to every child factory; showDlnaFullPlayer may overwrite it. While null,
     * onSourceChange drops every event and onSaveInstanceState omits it.
     */
    private DeviceId deviceId;
    /**
     * Non-null after onCreate: it holds the DummySource INSTANCE sentinel until a real source
     * arrives from a bundle, onSongPalServicesBound or onSourceChange.
     */
    private FunctionSource source;
    /**
     * Read from key_lp_fullplayer_overlay in onCreate, saved back in onSaveInstanceState and
     * forwarded to the child in the onResume bundle.
     */
    private boolean lpOverlay;
    /**
     * Null until onSongPalServicesBound runs; for a zone device it becomes the current zone's
     * device model rather than the model looked up by deviceId.
     */
    private DeviceModel deviceModel;
    /**
     * Set only for zone devices; onSourceChange uses its current zone to drop events meant for
     * another zone.
     */
    private ZoneModel zoneModel;
    /**
     * Set only by newInstance and forwarded to the local player child.
     */
    private Bitmap artwork;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private FragmentFullPlayerBinding binding;

    /**
     * The type is checked first, so deviceModel is only dereferenced for BT_AUDIO sources. This
     * matches the BT_AUDIO branch in makeTransition.
     */
    private boolean isLocalPlayerSelected() {
        return source.getType() == FunctionSource.Type.BT_AUDIO &&
                deviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER;
    }

    /**
     * A null fragment (empty container) passes all three instanceof checks, so an empty container
     * counts as generic.
     */
    private boolean isGenericFullPlayer() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fullPlayerContainer);
        return !(fragment instanceof DlnaFullPlayerFragment) && !(fragment instanceof UsbFullPlayerFragment) && !(fragment instanceof MusicServiceFullPlayerFragment);
    }

    /**
     * Each call picks a player for the current source; the show methods keep an existing child of
     * the same class. The exception is the USB player, which is compared by arguments.
     */
    private void makeTransition(Bundle arguments) {

        // A null model means onSongPalServicesBound has not resolved a device, so the host
        // activity is closed. When the fragment is detached, nothing happens.
        if (deviceModel == null) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.finish();
            return;
        }

        ScreenId screenId = ScreenId.fromSourceType(source.getType());
        SpLog.debug(TAG, "makeTransition source: " + screenId + ", bundle:" + arguments);

        switch (screenId) {
            case PLAYER:
                showUsbFullPlayer(arguments);
                break;
            case DLNA_PLAYER:
                showDlnaFullPlayer(arguments);
                break;
            case LOCAL_PLAYER:
                showLPFullPlayer(arguments, artwork);
                break;
            case FM:
                // A FM source that Utils.isSourceAvailable reports as available gets the
                // direct-input player instead of the tuner player.
                if (Utils.isSourceAvailable(deviceModel.getDevice(), source)) {
                    showDirectInputFullPlayer();
                } else {
                    showTunerFullPlayer(arguments);
                }
                break;
            case TUNER:
            case AM:
            case DAB:
            case SXM:
            case TA:
            case ALARM:
                showTunerFullPlayer(arguments);
                break;
            case IPHONE:
            case WALKMAN:
            case USB:
            case USB_VIDEO:
            case CD:
            case DISC:
                // Order matters: the direct-input flag wins, then availability selects DLNA, and
                // only the remaining case gets the USB player.
                if (source.isDirectInput()) {
                    showDirectInputFullPlayer();
                } else if (Utils.isSourceAvailable(deviceModel.getDevice(), source)){
                    showDlnaFullPlayer(arguments);
                } else {
                    showUsbFullPlayer(arguments);
                }
                break;
            case SPOTIFY:
                showSpotifyFullPlayer();
                break;
            case BT_PHONE:
            case TEL_INTERRUPT:
                showBtPhoneFullPlayer(arguments);
                break;
            case AIR_PLAY:
                // The AirPlay metadata player needs a scalar that reports metadata support;
                // without a scalar, or without that support, the direct-input player is shown.
                if (deviceModel.getDevice().getScalar() != null &&
                        deviceModel.getDevice().getScalar().isAirPlayMetaSupported()) {
                    showAirPlayFullPlayer();
                } else {
                    showDirectInputFullPlayer();
                }
                break;
            case BT_AUDIO:
                // With the local player selected, this breaks out. Otherwise control falls through
                // to the cases below and shows the direct-input player.
                if(deviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
                    showLPFullPlayer(arguments, artwork);
                    break;
                }
            case AUDIO_IN:
            case HDMI:
            case TV:
            case GAME:
            case SAT_CATV:
            case VIDEO:
            case COAXIAL:
            case OPTICAL:
            case USB_DAC:
            case USB_A_INPUT:
            case ANALOG:
            case SOURCE:
            case CAST_FOR_AUDIO:
            case ALEXA:
            case S_CAST:
            case SOURCE_OFF:
            case MEDIA_BOX:
                showDirectInputFullPlayer();
                break;
            case MUSIC_SERVICE:
                showMusicServiceFullPlayer(arguments);
                break;
            default:
                // Unknown types only log, and the container keeps whatever child it has.
                SpLog.warn(TAG, "Unhandled type: " + source.getType());
                break;
        }
    }

    /**
     * artwork is kept only in a field and onSaveInstanceState never saves it. An instance built any other way
     * passes null artwork to the local player.
     */
    public static FullPlayerFragment newInstance(Bundle bundle, Bitmap artwork) {
        FullPlayerFragment fragment = new FullPlayerFragment();
        fragment.setArguments(bundle);
        fragment.artwork = artwork;
        return fragment;
    }

    private void showAirPlayFullPlayer() {
        FragmentManager fm = this.getChildFragmentManager();
        // The tag check makes repeated onResume calls keep the existing AirPlay child instead of
        // recreating it.
        if (fm.findFragmentByTag(AirPlayFullPlayerFragment.class.getName()) == null) {
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fullPlayerContainer, AirPlayFullPlayerFragment.newInstance(deviceId), AirPlayFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }

    private void showBtPhoneFullPlayer(Bundle arguments) {
        // The transaction is begun before the check; when a tagged child exists it is never
        // committed, so nothing changes. The arguments parameter is not read.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(BtPhoneFullPlayerFragment.class.getName()) == null) {
            transaction.replace(R.id.fullPlayerContainer, BtPhoneFullPlayerFragment.newInstance(deviceId), BtPhoneFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }

    private void showDirectInputFullPlayer() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(DirectInputFullPlayer.class.getName()) == null) {
            // The source is fixed when the child is created. A later source that also maps here
            // reuses the existing child and its original source.
            transaction.replace(R.id.fullPlayerContainer, DirectInputFullPlayer.newInstance(deviceId, source), DirectInputFullPlayer.class.getName());
            transaction.commit();
        }
    }

    private void showLPFullPlayer(Bundle arguments, Bitmap artwork) {
        final FragmentManager fm = this.getChildFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentByTag(LPFullPlayerFragment.class.getName()) == null) {
            // Forwards the bundle from makeTransition, with function_source and possibly the
            // overlay flag, plus the artwork field.
            transaction.replace(R.id.fullPlayerContainer, LPFullPlayerFragment.newInstance(deviceId, arguments, artwork),
                    LPFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }


    private void showUsbFullPlayer(Bundle arguments) {
        // An available source is handled as DLNA instead; the exception is only logged, and the
        // DLNA path runs.
        if (Utils.isSourceAvailable(deviceModel.getDevice(), source)) {
            SpLog.logException(TAG, new Exception("Wrong player: should be handled in DlnaPlayerFragment!"));
            showDlnaFullPlayer(arguments);
        }
        else {
            // Dereferences arguments without a null check. Both makeTransition callers build a
            // fresh Bundle, so it is non-null on these paths.
            final String playId = arguments.getString("play_content_id", null);
            final FragmentManager fm = getChildFragmentManager();
            final FragmentTransaction transaction = fm.beginTransaction();

            final FunctionSource extraFs = arguments.getParcelable("function_source");
            // A function_source from the bundle wins over the field; the field is the fallback
            // when the key is missing.
            final FunctionSource actualFS = (extraFs != null) ? extraFs : source;

            Bundle newArgs = UsbFullPlayerFragment.createArguments(deviceId, playId, actualFS);

            final Fragment currentFragment = fm.findFragmentByTag(UsbFullPlayerFragment.class.getName());
            // Unlike the other show methods, an existing USB player is replaced unless its getArguments()
            // equals the new arguments.
            if ((currentFragment instanceof UsbFullPlayerFragment) && sameArguments(currentFragment.getArguments(), newArgs)) {
                return;
            }

            Fragment fragment = new UsbFullPlayerFragment();
            fragment.setArguments(newArgs);

            transaction.replace(R.id.fullPlayerContainer, fragment, UsbFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * Two null bundles are equal, and one null bundle is not. Otherwise the keys of a, minus
     * TRACK_NAME, must match b's keys exactly, and each value must match.
     */
    private static boolean sameArguments(Bundle a, Bundle b) {
        if (a == null || b == null) {
            return a == b;
        }
        // TRACK_NAME is written into its arguments by the USB player itself on pause.
        final Set<String> keys = new HashSet<>(a.keySet());
        // Only a's copy of the key set is trimmed, so a TRACK_NAME key in b makes the key sets
        // differ and the result false.
        keys.remove("TRACK_NAME");
        if (!keys.equals(b.keySet())) {
            return false;
        }
        for (String key : keys) {
            final Object va = a.get(key);
            final Object vb = b.get(key);
            // Function sources are compared with isSameSource. Any other value, including a
            // FunctionSource paired with a non-FunctionSource, goes through Objects.equals.
            if (va instanceof FunctionSource && vb instanceof FunctionSource) {
                if (!FunctionSourceUtil.isSameSource((FunctionSource) va, (FunctionSource) vb)) {
                    return false;
                }
            } else if (!Objects.equals(va, vb)) {
                return false;
            }
        }
        return true;
    }

    private void showSpotifyFullPlayer() {
        FragmentManager fm = this.getChildFragmentManager();
        // As with AirPlay, an existing Spotify child is kept, and only deviceId is passed.
        if (fm.findFragmentByTag(SpotifyFullPlayerFragment.class.getName()) == null) {
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fullPlayerContainer, SpotifyFullPlayerFragment.newInstance(deviceId), SpotifyFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }

    private void showTunerFullPlayer(Bundle arguments) {

        // Both values stay null when the bundle is null or lacks the keys. A null contentId
        // selects the factory without content.
        String contentId = null, functionUri = null;
        if (arguments != null) {
            contentId = arguments.getString("play_content_id");
            functionUri = arguments.getString("playing_function_id");
        }
        // The tuner type is derived from the same ScreenId mapping that makeTransition switched
        // on.
        final TunerBrowser.Type type = TunerBrowser.Type.fromScreenId(ScreenId.fromSourceType(source.getType()));
        final FragmentManager fm = this.getChildFragmentManager();
        final FragmentTransaction t = fm.beginTransaction();

        // Only FM, AM, DAB, GENERIC_TUNER and SXM add a child; any other Type leaves the
        // transaction empty.
        switch (type) {
            case FM:
            case AM:
            case DAB:
            case GENERIC_TUNER:
                if (fm.findFragmentByTag(TunerFullPlayerFragment.class.getName()) == null) {
                    if (contentId == null) {
                        t.replace(R.id.fullPlayerContainer, TunerFullPlayerFragment.newInstance(deviceId, functionUri, type), TunerFullPlayerFragment.class.getName());
                    } else {
                        t.replace(R.id.fullPlayerContainer, TunerFullPlayerFragment.newInstanceWithContent(deviceId, functionUri, type, contentId), TunerFullPlayerFragment.class.getName());
                    }
                }
                break;
            case SXM:
                if (fm.findFragmentByTag(SxmFullPlayerFragment.class.getName()) == null) {
                    if (contentId == null) {
                        t.replace(R.id.fullPlayerContainer, SxmFullPlayerFragment.newInstance(deviceId, functionUri, type), SxmFullPlayerFragment.class.getName());
                    } else {
                        t.replace(R.id.fullPlayerContainer, SxmFullPlayerFragment.newInstanceWithContent(deviceId, functionUri, type, contentId), SxmFullPlayerFragment.class.getName());
                    }
                }
                break;
        }
        // Committed unconditionally, so an existing child or an unmatched type produces an empty
        // commit.
        t.commit();
    }

    /**
     * Asks the rest of the app, via the bus, to open the screen for the given source and drop the
     * local-player browse history. The source field is left unchanged.
     */
    private void postScreenTransition(FunctionSource source) {
        final Bundle args = new Bundle();
        args.putParcelable("function_source", new ParcelableFunctionSource(source));
        args.putBoolean("remove_lpbrowse_history", true);
        final ScreenId screenId = ScreenId.fromSourceType(source.getType());
        BusProvider.getBus().post(new ScreenTransitionEvent(screenId, args));
    }


    private void updateToolbar() {
        // OTHER sources leave the current title in place.
        if (source.getType() == FunctionSource.Type.OTHER) {
            return;
        }
        final SourceScreenViewData viewData;
        if (isLocalPlayerSelected()) {

            // With the local player selected over BT, the title comes from the LOCAL_PLAYER screen
            // data, not from the BT_AUDIO source.
            viewData = Utils.getScreenViewData(ScreenId.LOCAL_PLAYER, SourceScreenViewData.ImageSize.NORMAL);
        } else {

            viewData = Utils.getSourceViewData(source, SourceScreenViewData.ImageSize.NORMAL);
        }
        SongPalToolbar.setActivityTitleText(getActivity(), viewData.label);
    }

    /**
     * A TARGET_DEVICE_UUID in arguments permanently replaces deviceId. It then affects onSaveInstanceState and the
     * device filter in onSourceChange.
     */
    public void showDlnaFullPlayer(Bundle arguments) {
        // An unavailable source is only logged; the DLNA player is still shown.
        if (!Utils.isSourceAvailable(deviceModel.getDevice(), source)) {
            SpLog.error(TAG, "Seems Wrong Player Type DlnaFullPlayerFragment, maybe UsbFullPlayerFragment?");
        }

        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("TARGET_DEVICE_UUID");
            // deviceId is replaced even when a DLNA child already exists and no new child is
            // created below.
            if (serializable instanceof UUID) {
                DeviceId id = DeviceId.of((UUID) serializable);
                deviceId = id;
            }
        }

        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        // Only the first call creates the child with these arguments; later calls keep it.
        if (fm.findFragmentByTag(DlnaFullPlayerFragment.class.getName()) == null) {
            final DlnaFullPlayerFragment fragment = DlnaFullPlayerFragment.newInstance(deviceId, arguments);
            transaction.replace(R.id.fullPlayerContainer, fragment, DlnaFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }

    public void showMusicServiceFullPlayer(Bundle arguments) {
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        // Only deviceId is passed; the arguments parameter is not read.
        if(fm.findFragmentByTag(MusicServiceFullPlayerFragment.class.getName()) == null) {
            final MusicServiceFullPlayerFragment fragment = MusicServiceFullPlayerFragment.newInstance(deviceId);
            transaction.replace(R.id.fullPlayerContainer, fragment, MusicServiceFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args;
        // Saved state takes priority over the fragment's getArguments() bundle. Both use the keys that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
        }
        if (args != null) {
            // Any other serializable under this key, or none, leaves deviceId null.
            Serializable serializable = args.getSerializable("TARGET_DEVICE_UUID");
            if (serializable instanceof UUID) {
                DeviceId id = DeviceId.of((UUID) serializable);
                deviceId = id;
            }
            source = args.getParcelable("function_source");
            this.lpOverlay = args.getBoolean("key_lp_fullplayer_overlay", false);
        }

        // ここでnullでなくdummySourceとして整理する
        if (source == null) {
            // The sentinel is compared by identity in onSongPalServicesBound to decide whether to
            // take the detected source.
            source = PlayerModel.DummySource.INSTANCE;
        }

        // Registered here and unregistered in onDestroy. Bus events can arrive before any view exists.
        BusProvider.getBus().register(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // LP用アニメーションを適用
        if (!enter && (deviceModel.isMobileDevice() || isLocalPlayerSelected())) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the framework adds the returned root.
        binding = FragmentFullPlayerBinding.inflate(inflater, container, false);
        // Must run after binding is assigned, since the listener is attached to
        // binding.gestureControlView.
        setupFlingListener();
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no bus events reach a destroyed fragment.
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dropped so the destroyed view hierarchy is not kept alive. onCreateView inflates a new
        // one and attaches a new fling listener.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Activity activity = getActivity();
        if (activity != null) {
            // Makes the activity rebuild its options menu for the possibly changed source.
            activity.invalidateOptionsMenu();
        }

        updateToolbar();

        // The child receives the current source and the overlay flag that onCreate read.
        Bundle arguments = new Bundle();
        arguments.putParcelable("function_source", new ParcelableFunctionSource(source));
        arguments.putBoolean("key_lp_fullplayer_overlay", this.lpOverlay);

        // If services have not bound by now, deviceModel is null and the activity is finished.
        makeTransition(arguments);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match those read back in onCreate.
        outState.putParcelable("function_source", new ParcelableFunctionSource(source));

        // A null deviceId omits the key, and onCreate then leaves deviceId null after recreation.
        if (deviceId != null) {
            outState.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        outState.putBoolean("key_lp_fullplayer_overlay", this.lpOverlay);
    }

    /**
     * Resolves the models that makeTransition, updateToolbar and onCreateAnimation rely on.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        final FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }
        // An unknown device finishes the host activity, as makeTransition does.
        deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.finish();
            return;
        }
        if (deviceModel.isZoneDevice()) {
            // zoneModel is kept even when it has no current zone; deviceModel is switched only
            // when a current zone exists.
            zoneModel = service.getZoneModel(deviceId);
            if(zoneModel != null && zoneModel.getCurrentZone() != null)
                deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
        }
        // A real source from the bundle is kept; only the sentinel is replaced, from the zone's
        // device model when there is a current zone.
        if (source == PlayerModel.DummySource.INSTANCE) {
            if (zoneModel != null && zoneModel.getCurrentZone() != null)
                source = zoneModel.getCurrentZone().getZoneDeviceModel().getPlayerModel().getDetectedFunctionSource();
            else
                source = deviceModel.getPlayerModel().getDetectedFunctionSource();
        }
    }

    @Subscribe
    public void onSourceChange(ActiveFunctionSourceEvent event) {
        // Events for other devices, or any event while deviceId is null, are ignored.
        if (deviceId == null || !deviceId.equals(event.getDeviceId())) {
            SpLog.warn(TAG, "!mTargetId.equals(event.getDeviceId()) : return");
            return;
        }
        // With a current zone, only events for that same zone are accepted. Without zones, this
        // check is skipped.
        if (zoneModel != null && zoneModel.getCurrentZone() != null && !zoneModel.getCurrentZone().equals(event.getZone())) {
            SpLog.warn(TAG, "mZoneModel != null && !mZoneModel.getTargetZone().equals(event.getZone()) : return");
            return;
        }

        final FunctionSource newSource = event.getFunctionSource();
        // Events that carry the same source, by isSameSource, change nothing.
        if (FunctionSourceUtil.isSameSource(source, newSource)) {
            SpLog.debug(TAG, "FunctionSourceUtil.essentialEquals(mSource, source) : return");
            return;
        }

        // A change of type while the local-player browse screen is in the activity leaves
        // navigation to the screen-transition event. The field keeps the old source.
        if (source.getType() != newSource.getType() && isLpTabBrowseShown()) {
            postScreenTransition(newSource);
        } else {
            source = newSource;
            // The rebuild needs isResumed() to be true and an activity from getActivity(). Otherwise only the
            // field changes, and the next onResume call picks it up.
            if (!isResumed() || getActivity() == null) {
                return;
            }
            // Bus delivery can happen off the UI thread; runOnUiThread runs at once when already
            // on it, and otherwise posts.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view can be destroyed between posting and running, and makeTransition
                    // and the toolbar need it.
                    if (getView() == null) {
                        return;
                    }
                    updateToolbar();
                    // Unlike onResume, this bundle carries no overlay flag, so the child reads it as
                    // absent.
                    final Bundle args = new Bundle();
                    args.putParcelable("function_source", new ParcelableFunctionSource(source));
                    makeTransition(args);
                }
            });
        }
    }

    private boolean isLpTabBrowseShown() {
        // Searches the activity's fragment manager, not the child manager, because the browse
        // screen is a sibling screen.
        return getActivity().getSupportFragmentManager().findFragmentByTag(LPTabBrowseFragment.class.getName()) != null;
    }

    /**
     * Called from onCreateView after binding is set. A null binding attaches no listener.
     */
    private void setupFlingListener() {
        if (binding == null) {
            return;
        }
        binding.gestureControlView.setOnFlingListener(new GestureControlView.OnFlingListener() {
            @Override
            public void onFling(float value, int count, int duration) {
                // A fling becomes a SCROLL event carrying the fling value as distance and count
                // and duration as its point.
                final GestureTypeControlEvent event = new GestureTypeControlEvent(GestureType.SCROLL);
                event.setDistance(value);
                event.setPoint(count, duration);

                // Posted only while the container holds a generic player or is empty; the DLNA,
                // USB and music-service players never get it.
                if (isGenericFullPlayer()) {
                    BusProvider.getBus().post(event);
                }
            }


            @Override
            public void onGesture(GestureType type) {
                // Other gestures are posted whatever child is shown.
                BusProvider.getBus().post(new GestureTypeControlEvent(type));
            }
        });
    }
}
