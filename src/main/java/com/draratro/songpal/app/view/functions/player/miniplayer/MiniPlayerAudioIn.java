/*
 * Shows a compact player bar for one device's active input source: a small icon, a label, and an
 * artwork background, all taken from Utils.getSourceViewData. When the source is off, the icon and
 * label are hidden and the bar is disabled. newInstance stores the device UUID and the source in
 * the arguments, and onCreate reads the source back. Between onCreateView and onDestroyView the
 * fragment listens on the Otto bus. A services-bound event resolves the inherited device, zone and
 * player fields. A source-change event replaces sourceFunction and redraws on the UI thread.
 * Tapping the bar logs the click and posts a ScreenTransitionEvent for the current source.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.MiniplayerType3LayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Mini-Player for AudioIn Source.
 */
public class MiniPlayerAudioIn extends PlayerBaseFragment implements
        OutOfBackStack {
    /**
     * View binding for the type-3 layout; it exists only between onCreateView and onDestroyView,
     * so every use checks it for null.
     */
    private MiniplayerType3LayoutBinding binding;

    /**
     * Source being drawn; onCreate reads it from the arguments, and each matching source-change
     * event replaces it.
     */
    private FunctionSource sourceFunction;
    /**
     * Image resource last drawn; onCreate seeds it with R.color.A and updateView overwrites it
     * from the view data.
     */
    private int imageResId = 0;

    /**
     * Redraws from sourceFunction. It does nothing while binding is null, which it is after onDestroyView and
     * before onCreateView.
     */
    private void updateView() {
        // Runnables posted to the UI thread can run after onDestroyView has cleared binding, so this check is
        // required.
        if (!isResumed() || binding == null) {
            return;
        }
        // When the source is off, the icon and label are hidden and the click area is disabled, so
        // a tap cannot start a screen transition.
        if (isSourceOff()) {
            setControlsVisible(false);
            binding.contentView.setEnabled(false);
            return;
        } else {
            // Re-enabling is required because an earlier off state left the controls hidden and
            // the bar disabled.
            setControlsVisible(true);
            binding.contentView.setEnabled(true);
        }

        // The small-size view data supplies the label and the icon; the artwork view also gets a
        // solid background color behind the icon.
        final SourceScreenViewData vd = Utils.getSourceViewData(sourceFunction, SourceScreenViewData.ImageSize.SMALL);
        imageResId = vd.imageRes;
        binding.titleText.setText(vd.label);
        binding.artworkView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.A));
        binding.artworkView.setImageResource(imageResId);
    }

    /**
     * Needs sourceFunction to be non-null; onCreate sets it from the arguments.
     */
    private boolean isSourceOff() {
        return sourceFunction.getType() == FunctionSource.Type.SOURCE_OFF;
    }

    /**
     * The bundle carries this class's name under KEY_TO_CURRENT_PLAYER together with the current
     * sourceFunction in the posted transition event.
     */
    private void onShortcutClick(final View view) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);
        Bundle bundle = new Bundle();
        String playerClassName = MiniPlayerAudioIn.class.getName();
        bundle.putString("KEY_TO_CURRENT_PLAYER", playerClassName);
        BusProvider.getBus().post(new ScreenTransitionEvent(sourceFunction, bundle));
    }

    public static MiniPlayerAudioIn newInstance(DeviceId deviceId, final FunctionSource source) {
        final MiniPlayerAudioIn fragment = new MiniPlayerAudioIn();
        final Bundle args = new Bundle();
        // If deviceId is null, the UUID key is left out; onSongPalServicesBound then fails its
        // instanceof check and never resolves any models.
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        // onCreate casts this argument back to FunctionSource, so the stored object must be one.
        args.putParcelable("function_source", new ParcelableFunctionSource(source));
        fragment.setArguments(args);
        return fragment;
    }

    private void setControlsVisible(boolean isVisible) {
        if (binding == null) {
            return;
        }
        if (isVisible) {
            binding.artworkView.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space these views take, so the bar's layout
            // does not shift while the source is off.
            binding.artworkView.setVisibility(View.INVISIBLE);
            binding.titleText.setVisibility(View.INVISIBLE);
        }
    }


    // ---- Fragment Life cycle

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be built through newInstance.
        sourceFunction = (FunctionSource) getArguments().getParcelable("function_source");
        // Seeds the image field before the first redraw, which happens no earlier than onResume.
        imageResId = R.color.A;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = MiniplayerType3LayoutBinding.inflate(inflater, container, false);
        RelativeLayout view = binding.getRoot();
        // Register only after binding is set, so a handler that fires immediately finds a view. onDestroyView
        // unregisters this.
        BusProvider.getBus().register(this);

        // Every tap on the bar goes to onShortcutClick; updateView disables this area while the
        // source is off.
        binding.contentView.setOnClickListener(clickView -> MiniPlayerAudioIn.this.onShortcutClick(clickView));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView. Runnables already posted can still run
        // after this, which is why updateView checks binding.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so a source stored while the fragment was paused is drawn now.
        updateView();
    }

    // ---- Bus Event

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            // Do nothing if still during terminating operation.
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        if (getArguments() == null) {
            return;
        }

        // A missing key returns null, which fails the instanceof test, so the method stops without
        // touching the models.
        Serializable serializable = getArguments().getSerializable("KEY_TARGET_UUID");
        if (!(serializable instanceof UUID)) {
            return;
        }

        DeviceId deviceId = DeviceId.of((UUID) serializable);

        DeviceModel targetModel = service.getDeviceModel(deviceId);
        deviceModel = targetModel;
        if (targetModel == null) {
            return;
        }

        // Zone devices take the player model from the current zone's device model. If there is no
        // zone model or no current zone, the method returns without setting playerModel or
        // redrawing.
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = service.getZoneModel(this.deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }
            this.zone = zoneModel.getCurrentZone();

            playerModel = zone.getZoneDeviceModel().getPlayerModel();
        } else {
            playerModel = deviceModel.getPlayerModel();
        }

        // The redraw touches views, so it is posted to the main thread; updateView then skips it
        // unless the fragment is resumed.
        ActivityUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MiniPlayerAudioIn.this.updateView();
            }
        });
    }

    @Subscribe
    public void onSourceChange(final ActiveFunctionSourceEvent event) {
        // Events for other devices are ignored.
        if (!deviceId.equals(event.getDeviceId())) {
            return;
        }

        // With a zone set, events for any other zone are dropped; with no zone, every zone of this
        // device matches.
        if (zone != null && !zone.equals(event.getZone())) {
            return;
        }

        // Stored before the activity check, so a later onResume draws the new source even if this update
        // is dropped.
        sourceFunction = event.getFunctionSource();
        final Activity activity = getActivity();
        // A null activity means the fragment is not attached, so there is no UI thread to post to.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the fragment can pause between posting
                // and running.
                if (!isResumed()) {
                    return;
                }
                // The listed types redraw at once. FM redraws only when Utils.isSourceAvailable
                // accepts it for this device. BT_AUDIO is skipped when the last Bluetooth
                // selection was the local player. Any other type leaves the view unchanged, but
                // sourceFunction is already updated, so the next onResume draws it.
                switch (sourceFunction.getType()) {
                    case SOURCE_OFF:
                    case S_CAST:
                    case USB_A_INPUT:
                    case MEDIA_BOX:
                    case SAT_CATV:
                    case GAME:
                    case TV:
                    case AUDIO_IN:
                    case VIDEO:
                    case ANALOG:
                    case OPTICAL:
                    case COAXIAL:
                    case USB_DAC:
                    case BT_PHONE:
                    case TEL_INTERRUPT:
                    case DISC:
                    case CD:
                    case HDMI:
                    case ALEXA:
                    case GOOGLE_CAST:
                    case AIR_PLAY:
                    case SOURCE:
                        updateView();
                        break;
                    case FM:
                        if (Utils.isSourceAvailable(deviceModel.getDevice(), sourceFunction)) {
                            updateView();
                        }
                        break;
                    case BT_AUDIO:
                        if ((deviceModel.getLastBtSelected()) == LastBtSelected.LOCAL_PLAYER) {
                            return;
                        }
                        updateView();
                        break;
                    default:
                        return;
                }
            }

        });
    }
}
