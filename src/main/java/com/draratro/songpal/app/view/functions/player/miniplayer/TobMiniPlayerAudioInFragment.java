/*
 * Shows a mini player tile for one device's current source and posts a screen transition on the
 * bus when the tile is tapped. The device UUID and starting source come in the arguments built by
 * newInstance and are read back in onCreate. When the services-bound bus event yields a device
 * entry, the fragment takes that device's source-change holder and observes it while resumed. Each
 * change becomes a FunctionSource and passes through two posted tasks before updateView redraws.
 * updateView hides the artwork and title and disables taps for an OFF source, and otherwise fills
 * them from the source's small view data.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeInformationHolder;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.MiniplayerType3LayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Source OFF or Audio In または HDMI or BT の Mini Player を表示するFragment
 */

public class TobMiniPlayerAudioInFragment extends Fragment implements OutOfBackStack {

    /**
     * Tag for the SpLog warnings in onSongPalServicesBound.
     */
    private static final String LOG_TAG = "TobMiniPlayerAudioInFragment";

    /**
     * Set in onCreateView and cleared in onDestroyView; the UI methods return early while it is
     * null, so posted updates that run after the view is gone do nothing.
     */
    private MiniplayerType3LayoutBinding binding;
    /**
     * Comes from the arguments, or from savedInstanceState when the arguments hold no UUID; while
     * it is null the services event is ignored.
     */
    @Nullable
    private DeviceId deviceId;
    /**
     * Set only when the services event finds an entry for deviceId; the BT check in
     * handleSrcChange reads it.
     */
    @Nullable
    private DeviceEntry deviceEntry;

    /**
     * Taken from the device state in onSongPalServicesBound; onResume and onPause touch the
     * observer only when this is non-null.
     */
    @Nullable
    private SrcChangeInformationHolder srcChangeInformationHolder;

    /* Current Source */
    @Nullable
    private FunctionSource functionSource;

    /**
     * Resource shown in artworkView; it starts as R.color.A and is replaced by the source's image
     * whenever updateView has a source.
     */
    private int imageResId = 0;

    /**
     * One final instance, so each removeObserver call passes the same object that addObserver
     * received.
     */
    private final InformationObserver<SrcChangeInformation> srcChangeObserver =
            information -> onSrcChangeInformation(information);

    /* UI */
    @UiThread
    private void updateView(){
        // Posted tasks can run after onDestroyView has set the binding to null.
        if (binding == null) {
            return;
        }
        // Views are hidden and contentView is disabled for OFF, so a tap cannot reach
        // onShortcutClick.
        if(isSourceOff()){
            setViewsVisible(false);
            binding.contentView.setEnabled(false);
        } else {
            setViewsVisible(true);
            binding.contentView.setEnabled(true);

            // When no source is known, imageResId keeps the last image, or the color set in onCreate
            // before any source has been seen.
            if (functionSource != null) {
                // Sourceの画像とUI文字列を取得
                SourceScreenViewData sourceScreenViewData = Utils.getSourceViewData(functionSource, SourceScreenViewData.ImageSize.SMALL);
                imageResId = sourceScreenViewData.imageRes;
                binding.titleText.setText(sourceScreenViewData.label);
            }

            final Context context = getContext();
            if (context != null) {
                // Reset to R.color.A on every redraw; skipped when the fragment has no context.
                binding.artworkView.setBackgroundColor(ContextCompat.getColor(context, R.color.A));
            }

            binding.artworkView.setImageResource(imageResId);
        }

    }

    /**
     * SourceがOFFかどうかを返す
     * @return　true：SourceがOFF時
     */
    private boolean isSourceOff() {
        // A null source counts as not OFF, so the tile stays visible and enabled until a source is
        // known.
        if (functionSource == null) {
            return false;
        }
        return functionSource.getType() == FunctionSource.Type.SOURCE_OFF;
    }

    @UiThread
    private void handleSrcChange(SrcChangeInformation srcChangeInformation) {
        // The posted task reads this field when it runs rather than a captured copy, so if two
        // changes are queued, both runs see the later source.
        functionSource = TobFunction.of(srcChangeInformation.getFuncType());
        AndroidThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A change that arrives while paused still updates functionSource, and onResume
                // redraws from the holder's current value.
                if (!isResumed()) {
                    return;
                }

                switch (functionSource.getType()) {
                    // BT_AUDIO deliberately falls through to the HDMI cases, so a BT source
                    // updates the view unless a local player is the last BT selection. Any other
                    // source type, such as OFF or audio input, also updates the view.
                    case BT_AUDIO:
                        // BTの場合はlocal playerが接続中の場合は表示しない
                        if (deviceEntry != null && deviceEntry.getExternalInfo().getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
                            return;
                        }
                    case HDMI:
                    case HDMI1:
                    case HDMI2:
                    case HDMI3:
                    case HDMI4:
                        updateView();
                        return;
                    default:
                        updateView();
                        return;
                }
            }
        });
    }

    @UiThread
    private void onSrcChangeInformation(@NonNull SrcChangeInformation srcChangeInformation) {
        // Each observed change is forwarded as a posted task, which then posts the redraw inside
        // handleSrcChange.
        AndroidThread.getInstance().post(() -> handleSrcChange(srcChangeInformation));
    }
    /**
     * Used for the redraw after the services event; it skips drawing unless resumed, since
     * onResume calls updateView itself.
     */
    private void updateViewIfAdded(){
        if (!isResumed()) {
            return;
        }
        updateView();
    }

    /**
     * Both parameters are required; only the device's UUID is stored, not the DeviceId itself.
     */
    public static TobMiniPlayerAudioInFragment newInstance(@NonNull DeviceId deviceId, @NonNull FunctionSource functionSource) {
        final TobMiniPlayerAudioInFragment fragment = new TobMiniPlayerAudioInFragment();
        final Bundle args = new Bundle();
        // Read back under the same key in onCreate.
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        args.putParcelable("function_source", new ParcelableFunctionSource(functionSource));
        fragment.setArguments(args);
        return fragment;
    }

    private void onShortcutClick(@NonNull View view) {
        // With no known source there is no screen to go to, so the tap is dropped before logging.
        if (functionSource == null) {
            return;
        }

        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);

        final Bundle args = new Bundle();
        // Passes this fragment's class name along with the transition event.
        args.putString("KEY_TO_CURRENT_PLAYER", TobMiniPlayerAudioInFragment.class.getName());
        BusProvider.getBus().post(new ScreenTransitionEvent(functionSource, args));
    }

    @UiThread
    private void setViewsVisible(boolean visible) {
        if (binding == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the views' space, so the layout does not shift when the
        // source turns OFF.
        if (visible) {
            binding.artworkView.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.VISIBLE);
        } else {
            binding.artworkView.setVisibility(View.INVISIBLE);
            binding.titleText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take priority; savedInstanceState is checked only when they gave no UUID, and
        // functionSource is read only from the arguments.
        if (getArguments() != null) {
            final Serializable serializable = getArguments().getSerializable("KEY_TARGET_UUID");
            if (serializable instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializable);
            }
            functionSource = getArguments().getParcelable("function_source");
        }

        if (deviceId == null && savedInstanceState != null) {
            final Serializable serializable = savedInstanceState.getSerializable("KEY_TARGET_UUID");
            if (serializable instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializable);
            }
        }
        // The starting image for the artwork until a source supplies one.
        imageResId = R.color.A;
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not attached here; the fragment manager adds the returned root view.
        binding = MiniplayerType3LayoutBinding.inflate(_inflater, container, false);
        final View rootView = binding.getRoot();

        // Paired with the unregister in onDestroyView, so bus events only arrive while this view exists.
        BusProvider.getBus().register(this);

        // Taps go through onShortcutClick; updateView disables contentView while the source is
        // OFF.
        binding.contentView.setOnClickListener(this::onShortcutClick);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        // With the binding null, updates still queued after this return without touching views.
        binding = null;
        super.onDestroyView();
    }

    @Override
    @UiThread
    public void onPause() {
        // Paired with addObserver in onResume, so the observer is never added twice.
        if (srcChangeInformationHolder != null) {
            srcChangeInformationHolder.removeObserver(srcChangeObserver);
        }
        super.onPause();
    }

    @Override
    @UiThread
    public void onResume() {
        super.onResume();
        if (srcChangeInformationHolder != null) {
            // Takes the holder's current value before observing, so the redraw below covers
            // changes missed while paused.
            functionSource = TobFunction.of(srcChangeInformationHolder.getInformation().getFuncType());
            srcChangeInformationHolder.addObserver(srcChangeObserver);
        }
        // Runs even without a holder, drawing from the source given in the arguments.
        updateView();
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        // Returns early on each missing piece: the service, the device id, the entry or its state.
        if (isDetached()) {
            return;
        }
        final FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        if (deviceId == null) {
            return;
        }
        // The entry is stored only when found, so an earlier deviceEntry is kept if a later lookup
        // returns null.
        final DeviceEntry entry = foundationService.getDeviceEntry(deviceId);
        if (entry == null) {
            SpLog.warn(LOG_TAG, "DeviceEntry is null");
            return;
        }
        deviceEntry = entry;

        if (deviceEntry.getState() == null) {
            SpLog.warn(LOG_TAG, "DeviceState is null");
            return;
        }

        // The exception means the device has no source-change support, and the holder keeps its
        // previous value. While resumed, the observer is attached here; otherwise onResume attaches it.
        try {
            srcChangeInformationHolder = deviceEntry.getState().getSrcChangeInformation();
        } catch (IllegalStateException e) {
            SpLog.warn(LOG_TAG, "SrcChange is not supported !!!");
            return;
        }
        // Removing before adding leaves a single registration even if onResume already added the
        // observer to this holder.
        if (isResumed()) {
            srcChangeInformationHolder.removeObserver(srcChangeObserver);
            srcChangeInformationHolder.addObserver(srcChangeObserver);
        }
        // The redraw goes through updateViewIfAdded, so it draws only if the fragment is resumed
        // when the task runs.
        AndroidThread.getInstance().post(() -> updateViewIfAdded());
    }
}
