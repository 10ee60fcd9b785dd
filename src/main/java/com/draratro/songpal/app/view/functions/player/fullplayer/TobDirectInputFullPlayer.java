/*
 * Full-screen player for a device's direct input source: it shows the source's label and image,
 * and hides them while the source is off. The device UUID and the source come from saved state or
 * arguments in onCreate. Once the event bus reports bound services, the device entry and its
 * source-change holder are set up, plus a child volume fragment for devices with volume control.
 * Changes from the holder update functionSource and redraw the layout for Bluetooth audio and HDMI
 * inputs. The observer and key consumer are added in onResume and removed in onPause.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeInformationHolder;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.player.volume.TobVolumeControlFunctionFragment;
import com.draratro.songpal.databinding.PlayAudioinscreenLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class TobDirectInputFullPlayer extends TobFullPlayerBaseFragment
        implements OutOfBackStack, LoggableScreen, KeyConsumer {
    private static final String TAG = "TobDirectInputFullPlayer";
    /**
     * Set in onCreateView and nulled in onDestroyView.
     */
    private PlayAudioinscreenLayoutBinding binding;
    private DeviceId deviceId;
    private DeviceEntry deviceEntry;
    private FunctionSource functionSource;
    private ScreenLogHelper screenLogHelper;
    /**
     * Null until onSongPalServicesBound finds a device state that supports source change. Until
     * then onResume and onPause skip the observer.
     */
    private SrcChangeInformationHolder srcChangeHolder;
    /**
     * Only hands the information on to dispatchSrcChange, so it does nothing with views on the
     * calling thread.
     */
    private final InformationObserver<SrcChangeInformation> srcChangeObserver
            = information -> dispatchSrcChange(information);

    /**
     * Replaces whatever sits in the volume container, so a second call swaps in a fresh fragment.
     * Without a deviceId nothing is shown.
     */
    private void showVolumeControl() {
        DeviceId deviceId = this.deviceId;
        if (deviceId == null) {
            return;
        }

        TobVolumeControlFunctionFragment fragment = TobVolumeControlFunctionFragment.newInstance(deviceId);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.j0, fragment, null);
        ft.commit();
    }


    private void updateLayout() {
        // binding is null before onCreateView and after onDestroyView, so this may be called at any point in the
        // lifecycle.
        if (binding == null) {
            return;
        }

        // The off check runs before the null check. A null source counts as not off, so the views
        // are made visible but get no label or image.
        if (isSourceOff()) {
            binding.coverImage.setVisibility(View.INVISIBLE);
            binding.overlayFrame.setVisibility(View.INVISIBLE);
            binding.titleText.setVisibility(View.INVISIBLE);
            return;
        } else {
            binding.coverImage.setVisibility(View.VISIBLE);
            binding.overlayFrame.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.VISIBLE);
        }

        if (functionSource == null) {
            return;
        }

        SourceScreenViewData data = Utils.getSourceViewData(functionSource, SourceScreenViewData.ImageSize.NORMAL);

        // The label goes to the activity toolbar as well as to the title text.
        SongPalToolbar.setActivityTitleText(getActivity(), data.label);
        binding.titleText.setText(data.label);
        binding.coverImage.setImageResource(data.imageRes);
        binding.coverImage.setBackgroundResource(R.drawable.h0);
    }

    private boolean isSourceOff() {
        if (functionSource == null) {
            return false;
        }

        return functionSource.getType() == FunctionSource.Type.SOURCE_OFF;
    }

    private void handleSrcChange(SrcChangeInformation information) {
        // functionSource changes at once, even when the layout refresh below is skipped.
        functionSource = TobFunction.of(information.getFuncType());

        AndroidThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A change that arrives while paused only updates functionSource. onPause has
                // cleared it by then, and onResume rereads the holder.
                if (!isResumed()) {
                    return;
                }

                switch (functionSource.getType()) {
                    case BT_AUDIO:
                        if (deviceEntry != null) {
                            // Leave the layout unchanged when the local player was last selected
                            if (deviceEntry.getExternalInfo().getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
                                return;
                            }
                        }
                        break;

                    case HDMI:
                    case HDMI1:
                    case HDMI2:
                    case HDMI3:
                    case HDMI4:
                        break;

                    // Any other source type leaves the layout as it is, although functionSource
                    // already holds the new source.
                    default:
                        return;
                }

                updateLayout();
            }
        });
    }

    private void dispatchSrcChange(SrcChangeInformation information) {
        // Posted, so handleSrcChange itself runs later on AndroidThread and then posts its layout
        // step once more.
        AndroidThread.getInstance().post(() -> handleSrcChange(information));
    }

    /**
     * Posted from onSongPalServicesBound. The resumed check drops the refresh if the fragment was
     * paused in the meantime.
     */
    private void refreshIfAttached() {
        if (!isResumed()) {
            return;
        }

        updateLayout();
    }

    /**
     * deviceId must be non-null. These keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static TobDirectInputFullPlayer newInstance(DeviceId deviceId, FunctionSource functionSource) {
        // The same two keys are read back in onCreate, so the source survives recreation with the
        // UUID.
        TobDirectInputFullPlayer fragment = new TobDirectInputFullPlayer();
        Bundle args = new Bundle();
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        args.putParcelable("ScreenID", new ParcelableFunctionSource(functionSource));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // Saved state wins over the arguments, so a recreated fragment uses what
        // onSaveInstanceState wrote, not what newInstance passed.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }

        if (args != null) {
            // Restore the device UUID and the function source.
            Serializable serializable = args.getSerializable("KEY_TARGET_UUID");
            // A missing or non-UUID value leaves deviceId null, which later disables the volume
            // control and the device lookup.
            if (serializable instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializable);
            }

            functionSource = args.getParcelable("ScreenID");
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = PlayAudioinscreenLayoutBinding.inflate(inflater, container, false);

        // Registered here so onSongPalServicesBound can run while the view exists.
        BusProvider.getBus().register(this);
        // Created with the deviceId restored in onCreate, so it must follow it. A null deviceId is
        // passed through.
        screenLogHelper = ScreenLogHelper.ofAuto(this, deviceId);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the bus registered in onCreateView, keeping the two calls paired.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Never consumes a key, so the activity goes on to handle it.
        return false;
    }

    @Override
    public void onPause() {
        // Cleared so onResume reloads the current source from the holder instead of a stale value.
        functionSource = null;
        // The holder is null if the services were never bound, and then nothing was observed.
        if (srcChangeHolder != null) {
            srcChangeHolder.removeObserver(srcChangeObserver);
        }

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a holder the source keeps its value from onCreate on the first resume. After a
        // pause it stays null, and updateLayout shows the views without label or image.
        if (srcChangeHolder != null) {
            if (functionSource == null) {
                SrcChangeInformation srcChange = srcChangeHolder.getInformation();
                functionSource = TobFunction.of(srcChange.getFuncType());
            }
            srcChangeHolder.addObserver(srcChangeObserver);
        }

        updateLayout();

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key is written only when its value is set. If this runs after onPause,
        // functionSource is null and only the UUID is saved.
        if (deviceId != null) {
            outState.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }

        if (functionSource != null) {
            outState.putParcelable("ScreenID", new ParcelableFunctionSource(functionSource));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (screenLogHelper != null) {
            screenLogHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        if (screenLogHelper != null) {
            screenLogHelper.onStop();
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events can still arrive after detachment while the bus registration lasts; those are
        // ignored.
        if (isDetached()) {
            return;
        }

        FoundationService songPalService = event.getFoundationService();
        if (songPalService == null) {
            return;
        }

        // Without a device UUID there is no entry to look up, so none of the setup below happens.
        if (deviceId == null) {
            return;
        }

        DeviceEntry entry = songPalService.getDeviceEntry(deviceId);
        if (entry == null) {
            SpLog.warn(TAG, "DeviceEntry is null");
            return;
        }
        // Stored before the state check, so handleSrcChange sees the entry even when setup stops
        // below.
        deviceEntry = entry;

        if (deviceEntry.getState() == null) {
            SpLog.warn(TAG, "DeviceState is null");
            return;
        }

        // Devices without source change throw here. Setup stops, so no volume control is shown for
        // them either.
        try {
            srcChangeHolder = deviceEntry.getState().getSrcChangeInformation();
        } catch (IllegalStateException e) {
            SpLog.warn(TAG, "SrcChange is not supported !!!");
            return;
        }

        // The volume fragment is added only for devices reporting some volume control.
        boolean isSpeaker = deviceEntry.getState().getCapability().hasAnyVolumeControl();
        if (isSpeaker) {
            showVolumeControl();
        }

        // Posted so the layout reflects the source held before the observer is added in onResume.
        AndroidThread.getInstance().post(() -> refreshIfAttached());
    }
}
