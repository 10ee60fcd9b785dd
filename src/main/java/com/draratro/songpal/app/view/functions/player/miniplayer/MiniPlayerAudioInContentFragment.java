/*
 * Shows a mini-player for content detected on the device's input. When the device reports metadata
 * for the source, it shows the title and album as marquee text; otherwise it shows a status label.
 * newInstance stores only the device UUID. On the services-bound event, the fragment picks a
 * device model for the inherited deviceId (preferring an active zone's model), observes its
 * PlayerModel, and starts a thumbnail update if resumed. Each model change is moved to the UI
 * thread, refreshes the labels, and starts or stops a ThumbnailUpdater, which runs only for
 * AirPlay with AirPlay metadata support. onPause stops the updater, onResume restarts it, and
 * onDestroyView detaches the bus and the observer.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.player.fullplayer.ThumbnailUpdater;
import com.draratro.songpal.databinding.MiniplayerType5LayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

public class MiniPlayerAudioInContentFragment extends PlayerBaseFragment
        implements OutOfBackStack {
    /**
     * Log tag passed to SpLog.
     */
    private static final String TAG = "MiniPlayerAudioInContentFragment";

    /**
     * Running thumbnail updater, or null. refreshThumbnail creates it on demand and drops it when
     * thumbnails no longer apply.
     */
    private ThumbnailUpdater thumbnailUpdater;
    private MiniplayerType5LayoutBinding binding;


    /**
     * Kept as one field so that deleteObserver receives the same object that addObserver got; a
     * fresh lambda at each call would not match.
     */
    private final Observer modelObserver = (o, arg) -> onPlayerUpdate(o, arg);

    /**
     * The first active zone in the device's zone model wins. With no zone model, or no active zone
     * (logged as a warning), it falls back to service.getDeviceModel, which may return null.
     */
    private static DeviceModel findDeviceModel(
            @SuppressWarnings("SameParameterValue")
            final DeviceId deviceId, final FoundationService service) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        DeviceModel deviceModel;
        final ZoneModel zoneModel = service.getZoneModel(deviceId);
        if (zoneModel != null) {
            for (final Zone zone : zoneModel.getZones()) {
                if (zone.isActive()) {
                    SpLog.debug(TAG, "Found MainZonemodel: " + deviceId);
                    deviceModel = zone.getZoneDeviceModel();
                    return deviceModel;
                }
            }
            SpLog.warn(TAG, "ZoneModel could not find MainZone's DeviceModel");
        }
        deviceModel = service.getDeviceModel(deviceId);
        return deviceModel;
    }

    /**
     * False while deviceModel or its Scalar session is missing. Otherwise it reports AirPlay
     * availability.
     */
    private boolean canShowThumbnail() {
        if (deviceModel == null || deviceModel.getDevice().getScalar() == null) {
            return false;
        }
        return deviceModel.getDevice().getScalar().isAirPlayMetaSupported();
    }

    /**
     * A failed bitmap together with any non-empty title, album or artist still counts as
     * available, so the metadata layout stays visible.
     */
    private boolean isThumbnailUnavailable(final PlayerModel playerModel) {
        //thumbnail status is failed and all music information is empty
        return ThumbnailInfo.Status.BITMAP_FAILED == playerModel.getThumbnailInfo().getStatus() &&
                TextUtils.isEmpty(playerModel.getTitle()) &&
                TextUtils.isEmpty(playerModel.getAlbumName()) &&
                TextUtils.isEmpty(playerModel.getArtistName());
    }

    /**
     * Same guard as canShowThumbnail, but reports Spotify metadata support.
     */
    private boolean isSpotifyAvailable() {
        if (deviceModel == null || deviceModel.getDevice().getScalar() == null) {
            return false;
        }
        return deviceModel.getDevice().getScalar().isSpotifyMetaSupported();
    }

    /**
     * Runs on the UI thread. Changes that arrive while the fragment is not resumed are dropped,
     * and onResume catches up through startThumbnailUpdate.
     */
    private void onPlayerModelChanged(PlayerModel playerModel) {
        if (!isResumed()) {
            return;
        }
        refreshThumbnail(playerModel);
    }

    /**
     * Only PlayerModel notifications are handled. The work touches views, so it is posted to the
     * UI thread, and it is skipped when there is no activity.
     */
    private void onPlayerUpdate(final Observable o, @SuppressWarnings("UnusedParameters") final Object arg) {
        if (o instanceof PlayerModel) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            final PlayerModel playerModel = (PlayerModel) o;
            activity.runOnUiThread(() -> onPlayerModelChanged(playerModel));
        }
    }

    private void onShortcutClick(final View view) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);
        Bundle bundle = new Bundle();
        String playerClassName = MiniPlayerAudioInContentFragment.class.getName();
        bundle.putString("KEY_TO_CURRENT_PLAYER", playerClassName);
        // Until the services-bound event sets playerModel, a tap only logs the click and posts no
        // transition.
        if (playerModel != null) {
            BusProvider.getBus().post(new ScreenTransitionEvent(playerModel.getDetectedFunctionSource(), bundle));
        }
    }

    /**
     * Unlike MiniPlayerAudioIn, no source is stored here; the shown source always comes from the
     * player model's detected source.
     */
    public static MiniPlayerAudioInContentFragment newInstance(DeviceId deviceId) {
        final MiniPlayerAudioInContentFragment fragment = new MiniPlayerAudioInContentFragment();
        final Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For AirPlay with support, any running updater is stopped and replaced by a fresh one. This
     * is how onResume restarts after onPause stopped it. For other sources only the labels change,
     * and an existing updater is left as it is.
     */
    private void startThumbnailUpdate(final PlayerModel playerModel) {
        updateSourceInfo(playerModel);
        if (playerModel.getDetectedFunctionSource().getType() == FunctionSource.Type.AIR_PLAY && canShowThumbnail()) {
            if (thumbnailUpdater != null) {
                thumbnailUpdater.stopUpdating();
            }
            thumbnailUpdater = new ThumbnailUpdater.Builder()
                    .setPlayerModel(playerModel)
                    .setImageView(binding != null ? binding.artworkView : null)
                    .build();
            thumbnailUpdater.startUpdating();
        }
    }

    /**
     * Unlike startThumbnailUpdate, this keeps an updater that is already running. Example: AirPlay
     * to AirPlay leaves it running, while AirPlay to Spotify stops it and sets it to null, so a
     * later AirPlay change builds a new one.
     */
    private void refreshThumbnail(final PlayerModel playerModel) {
        updateSourceInfo(playerModel);
        if (playerModel.getDetectedFunctionSource().getType() == FunctionSource.Type.AIR_PLAY && canShowThumbnail()) {
            if (thumbnailUpdater == null) {
                thumbnailUpdater = new ThumbnailUpdater.Builder()
                        .setPlayerModel(playerModel)
                        .setImageView(binding != null ? binding.artworkView : null)
                        .build();
                thumbnailUpdater.startUpdating();
            }
            //else do nothing with running thumbnail updater.
        } else {
            if (thumbnailUpdater != null) {
                thumbnailUpdater.stopUpdating();
                thumbnailUpdater = null;
            }
        }
    }

    private void updateSourceInfo(final PlayerModel playerModel) {
        if (binding == null) {
            return;
        }

        final FunctionSource detectedSource = playerModel.getDetectedFunctionSource();
        final SourceScreenViewData vd = Utils.getSourceViewData(detectedSource, SourceScreenViewData.ImageSize.SMALL);
        // For Spotify the artwork shows the source icon; for AirPlay the artwork is left to the
        // thumbnail updater.
        if (detectedSource.getType() == FunctionSource.Type.SPOTIFY) {
            binding.artworkView.setImageResource(vd.imageRes);
        }

        // The metadata layout needs Spotify with Spotify metadata support, or AirPlay with AirPlay
        // metadata support, and a thumbnail that is not unavailable; anything else shows the
        // source label in statusText. Here artistMarquee holds the title and titleMarquee holds
        // the album name.
        if (((detectedSource.getType() == FunctionSource.Type.SPOTIFY && isSpotifyAvailable())
                || (detectedSource.getType() == FunctionSource.Type.AIR_PLAY && canShowThumbnail())) && !isThumbnailUnavailable(playerModel)) {
            binding.statusText.setVisibility(View.GONE);
            binding.artistMarquee.setVisibility(View.VISIBLE);
            binding.titleMarquee.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(playerModel.getTitle())) {
                // Text is set only when it differs, so unchanged metadata leaves the view
                // untouched.
                if (!binding.artistMarquee.getText().equals(playerModel.getTitle())) {
                    binding.artistMarquee.setText(playerModel.getTitle());
                }
            } else {
                // An empty title shows a fixed string resource; an empty album does the same
                // below.
                binding.artistMarquee.setText(R.string.sj);
            }
            if (!TextUtils.isEmpty(playerModel.getAlbumName())) {
                if (!binding.titleMarquee.getText().equals(playerModel.getAlbumName())) {
                    binding.titleMarquee.setText(playerModel.getAlbumName());
                }
            } else {
                binding.titleMarquee.setText(R.string.qj);
            }
        } else {
            binding.statusText.setVisibility(View.VISIBLE);
            binding.artistMarquee.setVisibility(View.GONE);
            binding.titleMarquee.setVisibility(View.GONE);
            binding.statusText.setText(vd.label);
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = MiniplayerType5LayoutBinding.inflate(inflater, container, false);
        RelativeLayout view = binding.getRoot();

        // Registered only after binding is set; onDestroyView unregisters.
        BusProvider.getBus().register(this);

        binding.contentView.setOnClickListener(v -> MiniPlayerAudioInContentFragment.this.onShortcutClick(v));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The observer is removed here as well, so model changes after the view is gone no longer
        // reach this fragment.
        BusProvider.getBus().unregister(this);
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The updater is stopped but its reference kept. refreshThumbnail therefore will not start
        // another one while paused, and startThumbnailUpdate in onResume replaces it.
        if (playerModel != null && playerModel.getDetectedFunctionSource().getType() == FunctionSource.Type.AIR_PLAY && canShowThumbnail()) {
            if (thumbnailUpdater != null) {
                thumbnailUpdater.stopUpdating();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // playerModel stays null until the services-bound event, and that handler starts the
        // update itself if the fragment is resumed.
        if (playerModel != null) {
            startThumbnailUpdate(playerModel);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(@SuppressWarnings("UnusedParameters") final SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            // Do nothing if still during terminating operation.
            return;
        }

        final FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        // The lookup uses the inherited deviceId field; the event only supplies the service.
        final DeviceModel targetModel = findDeviceModel(deviceId, foundationService);
        if (targetModel == null) {
            return;
        }

        // Detaches from any previous model, so a repeated bind does not leave an old model
        // notifying this fragment.
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        playerModel = targetModel.getPlayerModel();
        playerModel.addObserver(modelObserver);
        // Must be set before startThumbnailUpdate, whose canShowThumbnail and isSpotifyAvailable
        // checks read deviceModel.
        deviceModel = targetModel;

        // Otherwise onResume starts the update later.
        if (isResumed()) {
            startThumbnailUpdate(playerModel);
        }
    }

}
