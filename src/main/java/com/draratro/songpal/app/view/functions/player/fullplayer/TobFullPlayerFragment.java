/*
 * Hosts one child full player in the container R.id.X4 and picks between the local player view and
 * the direct input view from the device's current source. The target device id comes from saved
 * state or arguments in onCreate. The device entry and its source change holder arrive later
 * through the bus event for bound services. onResume seeds the source from the holder when none is
 * held, attaches the source observer and calls makeTransition; onPause clears the source and
 * detaches the observer. A source change goes through two posts to the Android thread, then either
 * switches the child or posts a screen transition when the type changes while the local browse
 * screen is shown.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeInformationHolder;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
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
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * 再生画面全般のContainerのようなもの。再生中ソースに応じてLocal PlayerとDirect InputのFull Playerを
 * 切り替える。
 */
public class TobFullPlayerFragment extends TobFullPlayerBaseFragment {

    private static final String logTag = TobFullPlayerFragment.class.getSimpleName();

    // TobLPFullPlayerFragmentに渡す画像
    private Bitmap albumArt;

    /**
     * Read from the saved state or arguments under key_lp_fullplayer_overlay and written back in
     * onSaveInstanceState. onResume passes it on in the bundle it gives makeTransition. No other
     * code in this class changes it.
     */
    private boolean lpFullPlayerOverlay;

    /**
     * Set in onCreateView and cleared in onDestroy; initGestureListener does nothing while it is
     * null.
     */
    private FragmentFullPlayerBinding binding;

    /**
     * Set only when the bound-services event finds a device state, and left unset when
     * getSrcChangeInformation throws IllegalStateException. While it is null, onResume neither
     * observes source changes nor seeds the source from it.
     */
    @Nullable
    private SrcChangeInformationHolder srcChangeHolder;
    /**
     * makeTransition finishes the activity while this or functionSource is null, so a resume
     * before the bound-services event has stored the entry closes the screen.
     */
    @Nullable
    private DeviceEntry deviceEntry;
    @Nullable
    private FunctionSource functionSource;
    /**
     * Both show methods return without adding a child while this is null, and
     * onSongPalServicesBound returns early, so deviceEntry is never set.
     */
    @Nullable
    private DeviceId targetDeviceId;

    /**
     * Returns false when getActivity() is null. Otherwise returns true only while a lookup by
     * LPTabBrowseFragment's class name gives a non-null result.
     */
    private boolean isLpBrowseShown() {
        if (getActivity() == null) {
            return false;
        }
        return (getActivity().getSupportFragmentManager().findFragmentByTag(LPTabBrowseFragment.class.getName()) != null);
    }

    /**
     * A fling becomes a SCROLL event that carries the horizontal distance and the start point, and
     * it is posted only when isGestureAllowed passes. Every other gesture is posted with just its
     * type and no check.
     */
    private void initGestureListener() {
        if (binding == null) {
            return;
        }
        binding.gestureControlView.setOnFlingListener(new GestureControlView.OnFlingListener() {

            @Override
            public void onFling(float moveXPixcel, int startX, int startY) {
                GestureTypeControlEvent event = new GestureTypeControlEvent(GestureType.SCROLL);
                event.setDistance(moveXPixcel);
                event.setPoint(startX, startY);
                if (isGestureAllowed()) {
                    BusProvider.getBus().post(event);
                }
            }

            @Override
            public void onGesture(GestureType gestureType) {
                BusProvider.getBus().post(new GestureTypeControlEvent(gestureType));
            }
        });
    }

    /**
     * True only for a Bluetooth audio source while the device's last Bluetooth selection is the
     * local player. updateToolbar then shows local player data, and onCreateAnimation fades this
     * fragment out on exit.
     */
    private boolean isLocalPlayerBtSource() {
        return (functionSource != null && deviceEntry != null
                && functionSource.getType() == FunctionSource.Type.BT_AUDIO
                && deviceEntry.getExternalInfo().getLastBtSelected() == LastBtSelected.LOCAL_PLAYER);
    }

    /**
     * Returns true in every case, so every fling is posted.
     */
    private boolean isGestureAllowed() {
        return true;
    }

    /**
     * This does nothing unless isResumed() passes and getView() is non-null. The toolbar title is set before
     * the child player is chosen.
     */
    private void notifySourceChanged() {
        if (isResumed()) {
            if (getView() == null) {
                return;
            }
            updateToolbar();
            Bundle bundle = new Bundle();
            bundle.putParcelable("function_source", new ParcelableFunctionSource(functionSource));
            makeTransition(bundle);
        }
    }

    /**
     * Example: if the held source is a local player source and a change of another type arrives
     * while the browse screen is in the activity's fragment manager, a ScreenTransitionEvent is
     * posted and the held source is kept. If the browse screen is absent, the new source is
     * adopted and the child is switched in a later post.
     */
    private void handleSourceChange(SrcChangeInformation srcInfo) {
        FunctionSource newSource = TobFunction.of(srcInfo.getFuncType());
        // A notification for the same source returns here, so repeats leave the child as it is.
        if (FunctionSourceUtil.isSameSource(functionSource, newSource)) {
            SpLog.debug(logTag, "FunctionSourceUtil.essentialEquals(mFunctionSource, source) : return");
            return;
        }

        // A null held source, as right after onPause, never takes this branch.
        if (functionSource != null && (functionSource.getType() != newSource.getType()) && isLpBrowseShown()) {
            postScreenTransition(newSource);
            return;
        }

        functionSource = newSource;
        // Because notifySourceChanged runs in its own later post, it checks isResumed at that
        // moment and not when the change arrived.
        AndroidThread.getInstance().post(() -> notifySourceChanged());
    }

    /**
     * This is kept as one final instance so that the observer added in onResume is the same object
     * removed in onPause.
     */
    private final InformationObserver<SrcChangeInformation> srcChangeObserver = info -> onSrcChangeInformation(info);

    /**
     * Observer callbacks are moved onto the Android thread before any field or fragment is
     * touched.
     */
    private void onSrcChangeInformation(SrcChangeInformation srcInfo) {
        AndroidThread.getInstance().post(() -> handleSourceChange(srcInfo));
    }


    /**
     * BT_AUDIO goes to the local player view only when the last Bluetooth selection is the local
     * player, and to direct input otherwise. LOCAL_PLAYER and HDMI map directly. Any other screen
     * id only logs a warning and leaves the current child in place.
     */
    private void makeTransition(@Nullable Bundle bundle) {
        if (deviceEntry != null && functionSource != null) {
            ScreenId screenId = ScreenId.fromSourceType(functionSource.getType());
            SpLog.debug(logTag, "makeTransition source: " + screenId + ", bundle:" + bundle);
            switch (screenId) {
                case BT_AUDIO:
                    if (deviceEntry.getExternalInfo().getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
                        showLocalPlayerFullPlayer(bundle, albumArt);
                    } else {
                        showDirectInputFullPlayer();
                    }
                    break;
                case LOCAL_PLAYER:
                    showLocalPlayerFullPlayer(bundle, albumArt);
                    break;
                case HDMI:
                    showDirectInputFullPlayer();
                    break;
                default:
                    SpLog.warn(logTag, "Unhandled type: " + functionSource.getType());
                    break;
            }
            return;
        }
        // Device or source is unknown, so close this screen
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The art is set on the instance, not in the bundle. onSaveInstanceState never saves it, so it is absent after
     * the state is recreated.
     */
    public static TobFullPlayerFragment newInstance(Bundle bundle, Bitmap art) {
        TobFullPlayerFragment fragment = new TobFullPlayerFragment();
        fragment.setArguments(bundle);
        fragment.albumArt = art;
        return fragment;
    }

    /**
     * The player is added only when no fragment tagged with its class name is found. This way
     * repeated calls from onResume and from source changes add no duplicates.
     */
    private void showDirectInputFullPlayer() {
        if (targetDeviceId == null || functionSource == null) {
            return;
        }
        // Children are added through the child fragment manager, so they belong to this fragment
        // and not to the activity.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (fm.findFragmentByTag(TobDirectInputFullPlayer.class.getName()) == null) {
            // replace first removes whatever child sits in R.id.X4, such as the local player view,
            // and then adds this one under its class-name tag.
            transaction.replace(R.id.X4, TobDirectInputFullPlayer.newInstance(targetDeviceId, functionSource), TobDirectInputFullPlayer.class.getName());
            transaction.commit();
        }
    }

    /**
     * Works like showDirectInputFullPlayer but needs only targetDeviceId, because the source
     * travels in the bundle. If a tagged instance already exists, it keeps its earlier bundle and
     * art.
     */
    private void showLocalPlayerFullPlayer(@Nullable Bundle bundle, @Nullable Bitmap art) {
        if (targetDeviceId == null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (fm.findFragmentByTag(TobLPFullPlayerFragment.class.getName()) == null) {
            transaction.replace(R.id.X4, TobLPFullPlayerFragment.newInstance(targetDeviceId, bundle, art), TobLPFullPlayerFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * The bundle carries the new source and a remove_lpbrowse_history flag set to true. This
     * method leaves the fragment's own child untouched, and the screen change is left to whoever
     * receives the ScreenTransitionEvent.
     */
    private void postScreenTransition(@NonNull FunctionSource newSource) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("function_source", new ParcelableFunctionSource(newSource));
        bundle.putBoolean("remove_lpbrowse_history", true);

        ScreenId screenId = ScreenId.fromSourceType(newSource.getType());
        BusProvider.getBus().post(new ScreenTransitionEvent(screenId, bundle));
    }

    /**
     * Returns without touching the title for a null or OTHER source. A Bluetooth source routed to
     * the local player gets the local player label instead of the Bluetooth label.
     */
    private void updateToolbar() {
        if (functionSource == null || functionSource.getType() == FunctionSource.Type.OTHER) {
            return;
        }
        SourceScreenViewData viewData;
        if (isLocalPlayerBtSource()) {
            viewData = Utils.getScreenViewData(ScreenId.LOCAL_PLAYER, SourceScreenViewData.ImageSize.NORMAL);
        } else {
            viewData = Utils.getSourceViewData(functionSource, SourceScreenViewData.ImageSize.NORMAL);
        }
        SongPalToolbar.setActivityTitleText(getActivity(), viewData.label);
    }

    /**
     * Saved state takes priority, and getArguments() is read only when no saved bundle exists. A value under
     * TARGET_DEVICE_UUID that is not a UUID leaves targetDeviceId null. Bus registration here
     * pairs with unregistration in onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            // A missing key gives null, which fails the instanceof check, so targetDeviceId stays
            // null.
            Serializable serializable = bundle.getSerializable("TARGET_DEVICE_UUID");
            if (serializable instanceof UUID) {
                targetDeviceId = DeviceId.of((UUID) serializable);
            }
            // Unlike the device id, these two fields are always assigned from the bundle, so
            // absent keys give a null source and a false overlay flag.
            functionSource = bundle.getParcelable("function_source");
            lpFullPlayerOverlay = bundle.getBoolean("key_lp_fullplayer_overlay", false);
        }
        BusProvider.getBus().register(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        View view = getView();
        if (view == null) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Context context = getContext();
        if (context == null) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        // Only the exit of a local-player Bluetooth source gets a custom 200 ms fade from opaque
        // to transparent over the B background colour. Entries, other sources, and calls made with
        // no view or context use the default animation.
        if (!enter && isLocalPlayerBtSource()) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.B));
            Animation a = new AlphaAnimation(1f, 0f);
            a.setDuration(200);
            return a;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentFullPlayerBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // The listener needs binding, so it is set up only after inflation has assigned it.
        initGestureListener();
        return root;
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroy();
    }

    /**
     * Clearing functionSource makes onResume reload it from the holder's current information.
     */
    @Override
    public void onPause() {
        functionSource = null;
        if (srcChangeHolder != null) {
            srcChangeHolder.removeObserver(srcChangeObserver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            // Asks the activity to rebuild its options menu each time this screen resumes.
            activity.invalidateOptionsMenu();
        }

        if (srcChangeHolder != null) {
            if (functionSource == null) {
                // The holder's current function type seeds the source that onPause cleared.
                SrcChangeInformation srcInfo = srcChangeHolder.getInformation();
                functionSource = TobFunction.of(srcInfo.getFuncType());
            }
            // The observer is added after the current information is read, so later changes reach
            // handleSourceChange.
            srcChangeHolder.addObserver(srcChangeObserver);
        }
        updateToolbar();
        Bundle bundle = new Bundle();
        if (functionSource != null) {
            bundle.putParcelable("function_source", new ParcelableFunctionSource(functionSource));
        }
        bundle.putBoolean("key_lp_fullplayer_overlay", lpFullPlayerOverlay);
        // This runs on every resume. Repeats are harmless because each show method adds its child
        // only when no child with its tag is found.
        makeTransition(bundle);
    }

    /**
     * These keys match the ones onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (functionSource != null) {
            bundle.putParcelable("function_source", new ParcelableFunctionSource(functionSource));
        }
        if (targetDeviceId != null) {
            bundle.putSerializable("TARGET_DEVICE_UUID", targetDeviceId.getUuid());
        }
        bundle.putBoolean("key_lp_fullplayer_overlay", lpFullPlayerOverlay);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Only stores the device entry and its holder and shows nothing itself; observation and
        // the child choice take effect on the next onResume.
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }
        if (targetDeviceId == null) {
            return;
        }

        DeviceEntry device = service.getDeviceEntry(targetDeviceId);
        if (device == null) {
            SpLog.warn(logTag, "DeviceEntry is null");
            return;
        }
        deviceEntry = device;

        if (deviceEntry.getState() == null) {
            SpLog.warn(logTag, "DeviceState is null");
            return;
        }
        try {
            srcChangeHolder = deviceEntry.getState().getSrcChangeInformation();
        } catch (IllegalStateException e) {
            SpLog.warn(logTag, "SrcChange is not supported !!!");
        }
    }

}
