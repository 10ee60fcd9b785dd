/*
 * Base for local-player browse screens. It owns the service connections, a delayed loading
 * indicator and the loader lifecycle, and leaves the layout, loader creation and result handling
 * to subclasses. onAttach stores the activity. onCreateView inflates once and looks up the shared
 * views. onViewCreated runs initViews and arms the indicator. When services connect,
 * onSongPalServicesBound reads the target device from the arguments, creates the view helper and
 * registers a playback listener that calls refreshUi. onDestroyView unregisters that listener and
 * drops view references; the loader is destroyed only in onDestroy.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

import java.util.UUID;

/**
 * メディアブラウズ画面の基底クラス
 *
 */
public abstract class LPBaseBrowseFragment extends Fragment implements
        LoaderManager.LoaderCallbacks,
        LoggableScreen {
    /**
     * Set in onSongPalServicesBound; null until the services are bound.
     */
    protected FoundationService foundationService;
    /**
     * Set in onAttach. The host context is cast to Activity, so a non-Activity context throws
     * ClassCastException there.
     */
    protected Activity activity;
    /**
     * Built from the KEY_TARGET_UUID argument when services bind.
     */
    protected DeviceId deviceId;
    /**
     * Playback service the listener is registered with; onDestroyView uses it to unregister.
     */
    protected PlaybackService playbackService;
    /**
     * Never cleared, so onCreateView reuses the same inflated hierarchy when the fragment's view
     * is created again, for example after a back-stack return.
     */
    private View rootView;
    // ローディングインジケータ
    ProgressBar progressBar;

    // コンテンツ
    View contentView;

    // リストヘッダ
    View headerView;

    // ビューヘルパ
    protected LPViewHelper viewHelper;

    // 高速スクローラ
    CustomFastScrollerLayout fastScrollerLayout;

    // ロード中の状態
    protected int loadState = 0;
    /**
     * Bit held in loadState only while onLoadFinished runs; isLoading reports true whenever any
     * bit is set.
     */
    protected static final int FLAG_ASYNC_LOAD = 1 << 0;

    //ハンドラ
    private final Handler handler = new Handler(Looper.getMainLooper());

    //ローディングインジケータ表示用リンナブル。
    private final Runnable showProgressRunnable = new Runnable() {
        // Shows the indicator only while the view exists. onLoadFinished and onDestroyView cancel
        // it, so a load that finishes within 500 ms never shows it.
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only play-state, duration and error events refresh the UI; the other callbacks do nothing.
     */
    private IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onPlayStateChanged(Const.PlayState state) {
            refreshUi();
        }
        @Override
        public void onPosition(int msec) {

        }
        @Override
        public void onDuration(int msec) {
            refreshUi();
        }
        @Override
        public void onRangeChanged(Const.PlaybackRange range) {

        }
        @Override
        public void onEqPreset(Const.EqPreset preset) {

        }
        @Override
        public void onOutputChanged(Const.Output output) {

        }
        @Override
        public void onError(Const.Error error) {
            // Errors that arrive after detach are dropped, because showing them needs the activity
            // and view.
            if (!isFragmentAttached()) {
                return;
            }
            View parentView = getView();
            LPUtils.showPlaybackError(getActivity(), error, parentView);
            refreshUi();
        }
        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {

        }

        @Override
        public void onChannelMap(int[] channelMap) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout resource comes from the subclass and is inflated only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }
        // The lookups run on every call because onDestroyView sets these fields to null.
        progressBar = (ProgressBar) rootView.findViewById(R.id.T9);
        contentView = rootView.findViewById(R.id.u1);
        headerView = rootView.findViewById(R.id.o1);
        fastScrollerLayout = (CustomFastScrollerLayout) rootView.findViewById(R.id.N4);
        return rootView;
    }

    abstract protected int getLayoutResId();

    abstract protected void initViews();

    private int getDimensionOffset(int dimenId) {
        return getResources().getDimensionPixelOffset(dimenId);
    }

    /**
     * Pixel padding from dimen d0; subclasses may override it. getDimensionPixelOffset truncates
     * the fraction.
     */
    protected int getListPadding() {
        return getDimensionOffset(R.dimen.d0);
    }

    protected int getHeaderOffset() {
        return getDimensionOffset(R.dimen.Z);
    }

    private void updateBackgroundColor() {
        Context context = getContext();
        // The view helper exists only after services bind, so this does nothing before then.
        if (viewHelper == null || context == null) {
            return;
        }

        // Only devices that support playback get the v background; otherwise the layout's colour
        // stays.
        if (viewHelper.isPlaybackSupported()) {
            contentView.setBackgroundColor(ContextCompat.getColor(context, R.color.v));
        }
    }

    @Override
    public void onDestroy() {
        // The loader is kept across view recreation and destroyed only with the fragment itself.
        destroyLoader();
        super.onDestroy();
    }

    protected boolean isEmptyViewSuppressed() {
        return false;
    }

    protected boolean isFragmentAttached() {
        return isAdded();
    }

    protected Drawable loadDrawable(int resId) {
        // Returns null while the fragment is leaving or detached, so callers must accept null.
        if (isRemoving() || getActivity() == null) {
            return null;
        }
        return ResourcesCompat.getDrawable(getResources(), resId, null);
    }

    protected void initLoader() {
        // LoaderManager reuses a live loader with this id and delivers its last result; otherwise
        // it calls onCreateLoader.
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    /**
     * After 150 ms, replaces the Q2 container with the given fragment, using a fade and a
     * back-stack entry named name. It does nothing if this fragment is leaving or detached by
     * then.
     */
    protected void showFragmentDelayed(final Fragment fragment, final String name) {
        // 150 msec遅延させて実行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRemoving() || getActivity() == null) {
                    return;
                }
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.Q2, fragment, name);
                transaction.addToBackStack(name);
                transaction.commit();
            }
        }, 150);
    }

    /**
     * Entry is logged through the view helper, so it is skipped before binding; exit is logged
     * without it. onResume and onPause drive this.
     */
    protected void setScreenActive(boolean isActive) {
        if (isActive) {
            if (viewHelper != null) {
                viewHelper.logScreen(this);
            }
        }
        else {
            LocalPlayerLogHelper.logLeftScreen(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenActive(true);
    }

    @Override
    public void onPause() {
        setScreenActive(false);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Subclass view setup runs before the base onViewCreated. A 500 ms delayed post then shows
        // the indicator if loading is still going on.
        initViews();
        super.onViewCreated(view, savedInstanceState);

        // 指定時間ローディング中の場合、ローディングインジケータを表示する
        handler.postDelayed(showProgressRunnable, 500);
    }

    /**
     * バインド完了時に呼ばれる。
     */
    protected void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Each early return leaves later fields unset. Without the foundation service nothing is
        // set. Without a UUID argument there is no device id or view helper. Without the playback
        // service there is no listener, output log or background update.
        if (isRemoving()) {
            return;
        }
        Object serial;
        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        // The argument must be a UUID; a missing value or one of another type aborts binding.
        if (getArguments() == null
                || (serial = getArguments().getSerializable("KEY_TARGET_UUID"))
                        == null
                || !(serial instanceof UUID)) {
            return;
        }

        UUID serialUuid = (UUID) serial;
        deviceId = DeviceId.of(serialUuid);
        viewHelper = foundationService.createLpViewHelper(deviceId);

        playbackService = event.getPlaybackService();
        if (playbackService == null) {
            return;
        }

        LPUtils.registerPlaybackListener(playbackService, playbackListener);

        LocalPlayerLogHelper.initOutput(LPUtils.getOutput(playbackService), null);

        updateBackgroundColor();
    }

    protected void updateToolbarTitle() {
        // The title comes from the local player screen data at normal image size, not from the
        // arguments.
        SourceScreenViewData data = Utils.getScreenViewData(ScreenId.LOCAL_PLAYER,
                SourceScreenViewData.ImageSize.NORMAL);
        SongPalToolbar.setActivityTitleText(getActivity(), data.label);
    }

    @Override
    abstract public AlScreen getScreen();

    public boolean isLoading() {
        return loadState > 0;
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        handleLoaderReset(loader);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The flag is set before any check and cleared on both exit paths, so isLoading is true
        // only during this call.
        loadState |= FLAG_ASYNC_LOAD;
        // Hides the indicator and cancels any pending show, so it never appears after the first
        // result.
        progressBar.setVisibility(View.GONE);
        handler.removeCallbacks(showProgressRunnable);

        // Results that arrive while the fragment is leaving or detached are ignored.
        if (isRemoving() || getActivity() == null) {
            loadState &= ~FLAG_ASYNC_LOAD;
            return;
        }
        handleLoadFinished(loader, data);
        loadState &= ~FLAG_ASYNC_LOAD;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    protected abstract Loader createLoader(int id, Bundle args);

    protected void destroyLoader() {
        LoaderManager.getInstance(this).destroyLoader(getLoaderId());
    }

    abstract protected int getLoaderId();

    protected abstract void handleLoadFinished(@NonNull Loader loader, Object data);

    protected abstract void handleLoaderReset(@NonNull Loader loader);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    protected abstract void refreshUi();

    protected abstract void clearViews();

    @Override
    public void onDestroyView() {
        // clearViews runs while the subclass views still exist. The listener is then removed so
        // later playback events cannot call refreshUi on a torn-down view.
        clearViews();
        handler.removeCallbacks(showProgressRunnable);
        if (playbackService != null) {
            LPUtils.removePlaybackListener(playbackService, playbackListener);
        }
        progressBar = null;
        contentView = null;
        headerView = null;
        fastScrollerLayout = null;
        super.onDestroyView();
    }

    /**
     * Default is to allow the empty view; subclasses return false to handle emptiness themselves.
     */
    protected boolean shouldShowEmptyView() {
        return true;
    }


}
