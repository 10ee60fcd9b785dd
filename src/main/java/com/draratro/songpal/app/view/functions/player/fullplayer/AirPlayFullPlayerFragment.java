/*
 * Shows the title, album, artist and artwork of the current track while the device dashboard
 * reports AirPlay as active. Binding the service triggers onSongPalServicesBound, which finds the
 * device's player model (or the current zone's, for a grouped device) and registers playerObserver
 * on it. Model changes are posted to the UI thread and update the texts only while the fragment is
 * resumed and AirPlay is active. Artwork is drawn by a ThumbnailUpdater that bindThumbnail creates
 * on resume or on binding and onPause stops. Bus registration happens in onCreateView and is
 * undone, together with the observer, in onDestroyView.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.databinding.PlayAirplayPlayerscreenLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/**
 * A fragment to display Airplay full player screen.
 *
 * <pre>
 * This includes the following functionality.
 * - Update music thumbnail, artist name, title and album name.
 * </pre>
 */
public class AirPlayFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, LoggableScreen {

    /**
     * Null until onCreateView and again after onDestroyView; every view update checks it first.
     */
    private PlayAirplayPlayerscreenLayoutBinding binding;

    /**
     * Replaced by each bindThumbnail call; onPause stops only the instance stored here.
     */
    private ThumbnailUpdater thumbnailUpdater;

    /**
     * Kept in a field so that the object added in onSongPalServicesBound is the same one removed
     * in onDestroyView; a second method reference would be a different object.
     */
    private final Observer playerObserver = this::onPlayerModelChanged;

    /**
     * Created in onCreateView; onStart and onStop forward to it, so they rely on the view having
     * been created first.
     */
    private ScreenLogHelper logHelper;

    /**
     * True only when all four hold: the thumbnail status is BITMAP_FAILED and the title, album and
     * artist are all empty. For example, BITMAP_FAILED with a non-empty title gives false, so the
     * texts are shown.
     */
    private boolean isInfoEmpty(PlayerModel playerModel) {
        return ThumbnailInfo.Status.BITMAP_FAILED.equals(playerModel.getThumbnailInfo().getStatus()) &&
                TextUtils.isEmpty(playerModel.getTitle()) &&
                TextUtils.isEmpty(playerModel.getAlbumName()) &&
                TextUtils.isEmpty(playerModel.getArtistName());
    }

    /**
     * False until onSongPalServicesBound has set deviceModel, and false when the dashboard reports
     * no AirPlay status at all.
     */
    private boolean isAirPlayActive() {
        if (deviceModel != null) {
            if (deviceModel.getDashboardModel().getAirPlayStatus() != null) {
                return deviceModel.getDashboardModel().getAirPlayStatus().isActive();
            }
            return false;
        }
        return false;
    }

    /**
     * Observer updates outside the resumed, active state are dropped rather than queued; onResume
     * redraws from the model later.
     */
    private void updateIfActive(PlayerModel pm) {
        if (isResumed() && isAirPlayActive()) {
            updateTexts(pm);
        }
    }

    /**
     * {@code playerObserver} calls this method.
     *
     * @param o   the {@code PlayerModel}
     * @param arg not used
     */
    private void onPlayerModelChanged(Observable o, Object arg) {
        if (!(o instanceof PlayerModel)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        PlayerModel pm = (PlayerModel) o;
        // Observers run on the thread that notifies, so view work is posted through runOnUiThread.
        // When getActivity() is null, the change is dropped.
        activity.runOnUiThread(() -> updateIfActive(pm));
    }

    /**
     * Instantiate and initialize this object.
     *
     * @param deviceId the device UUID to connect
     * @return a fragment
     */
    public static AirPlayFullPlayerFragment newInstance(@Nullable DeviceId deviceId) {
        AirPlayFullPlayerFragment fragment = new AirPlayFullPlayerFragment();

        Bundle bundle = new Bundle();
        if (deviceId != null) {
            // With a null deviceId the bundle stays empty.
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Bind the elements with {@link ThumbnailUpdater}.
     */
    private void bindThumbnail(PlayerModel pm) {
        // The texts are set even when binding is null, because updateTexts checks binding itself;
        // only the updater needs the image view.
        updateTexts(pm);
        if (binding != null) {
            thumbnailUpdater = new ThumbnailUpdater.Builder()
                    .setPlayerModel(pm)
                    .setImageView(binding.artworkImage)
                    .build();
            thumbnailUpdater.startUpdating();
        }
    }

    /**
     * The title goes to subtitleText, the album name to artistText and the artist name to
     * titleText. Each non-empty value is written only when it differs from the text shown, and
     * each empty value is replaced by its own string resource.
     */
    private void updateTexts(PlayerModel playerModel) {
        if (binding != null) {
            // When nothing is known, all three labels are cleared, the subtitle is hidden from
            // accessibility services and the artwork is set to a fixed drawable.
            if (isInfoEmpty(playerModel)) {
                binding.subtitleText.setText("");
                binding.subtitleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                binding.artistText.setText("");
                binding.titleText.setText("");
                binding.artworkImage.setImageResource(R.drawable.v2);
            } else {
                // Undoes the NO set in the empty branch, so the subtitle is read again once data
                // arrives.
                binding.subtitleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                if (!TextUtils.isEmpty(playerModel.getTitle())) {
                    if (!binding.subtitleText.getText().equals(playerModel.getTitle())) {
                        binding.subtitleText.setText(playerModel.getTitle());
                    }
                } else {
                    binding.subtitleText.setText(R.string.sj);
                }

                if (!TextUtils.isEmpty(playerModel.getAlbumName())) {
                    if (!binding.artistText.getText().equals(playerModel.getAlbumName())) {
                        binding.artistText.setText(playerModel.getAlbumName());
                    }
                } else {
                    binding.artistText.setText(R.string.qj);
                }

                if (!TextUtils.isEmpty(playerModel.getArtistName())) {
                    if (!binding.titleText.getText().equals(playerModel.getArtistName())) {
                        binding.titleText.setText(playerModel.getArtistName());
                    }
                } else {
                    binding.titleText.setText(R.string.pj);
                }
            }
        }
    }

    @NonNull
    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned root itself.
        this.binding = PlayAirplayPlayerscreenLayoutBinding.inflate(inflater, container, false);
        showVolumeControl();

        // register the instance to receive events
        BusProvider.getBus().register(this);

        this.logHelper = ScreenLogHelper.ofAuto(this, deviceId);

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // unregister the instance not to receive events
        BusProvider.getBus().unregister(this);
        // Null when the services were never bound, so there is no observer to remove.
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }
        // After this, any update still queued on the UI thread finds binding null and does
        // nothing.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // onPause stops the current updater; onResume builds a new one.
        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When AirPlay is inactive or the model is not yet known, nothing is drawn;
        // onSongPalServicesBound binds later if the fragment is resumed by then.
        if (isAirPlayActive()) {
            if (playerModel != null) {
                bindThumbnail(playerModel);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        logHelper.onStart();
    }

    @Override
    public void onStop() {
        logHelper.onStop();
        super.onStop();
    }

    /**
     * This is called by the event bus when the SongPal services are bound.
     *
     * @param event The connection event
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event, so no observer is added.
        if (isDetached()) return;

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        // Get DeviceModel
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }

        // Subscribe necessary events
        PlayerModel pm;
        // For a grouped device, the player model comes from the current zone's device model, and a
        // missing zone model or current zone ends the method without observing anything.
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }
            // Observe the player model in the zone.
            pm = zoneModel.getCurrentZone().getZoneDeviceModel().getPlayerModel();
        } else {
            pm = deviceModel.getPlayerModel();
        }
        // The observer is added before the fields are set, so a change notified in between is
        // still handled through updateIfActive.
        pm.addObserver(playerObserver);

        this.deviceModel = deviceModel;
        this.playerModel = pm;

        // Same gate as updateIfActive. When it fails, onResume binds later.
        if (isResumed() && isAirPlayActive()) {
            bindThumbnail(pm);
        }
    }

}
