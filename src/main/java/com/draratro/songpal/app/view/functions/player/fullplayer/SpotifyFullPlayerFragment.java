/*
 * Shows the title, album, artist and thumbnail of a device's player, but only while the device's
 * scalar reports Spotify metadata support, and opens or installs an external app when either image
 * is tapped. onCreateView inflates the binding and registers for bus events.
 * onSongPalServicesBound then resolves deviceModel and playerModel, taking the player from the
 * current zone for zone devices, and attaches modelObserver. Model changes are applied on the UI
 * thread while the fragment is resumed. Thumbnail updates start from whichever of onResume or
 * service binding comes last and stop in onPause. onDestroyView unregisters from the bus, detaches
 * the observer and clears the binding.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.databinding.PlaySpotifyPlayerscreenLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

public class SpotifyFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, LoggableScreen {

    /**
     * Non-null only between onCreateView and onDestroyView; updateViews and startThumbnailUpdate
     * return early or skip work when it is null.
     */
    private PlaySpotifyPlayerscreenLayoutBinding binding;

    /**
     * Updates may arrive on any thread, so the refresh is posted to the UI thread. Resumed state
     * and metadata support are checked again when the Runnable runs, because either can change
     * between the notification and the post.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (!(o instanceof PlayerModel)) {
                return;
            }
            final PlayerModel model = (PlayerModel) o;

            SpotifyFullPlayerFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isResumed() && isSpotifyAvailable(SpotifyFullPlayerFragment.this)) {
                        refreshModel(SpotifyFullPlayerFragment.this, model);
                    }
                }
            });
        }
    };

    /**
     * A new updater is built on each startThumbnailUpdate call; onPause stops whichever one was
     * built last.
     */
    private ThumbnailUpdater thumbnailUpdater;

    private ScreenLogHelper logHelper;

    private static boolean isSpotifyAvailable(SpotifyFullPlayerFragment fragment) {
        return fragment.hasSpotifyAccess();
    }

    private static void refreshModel(SpotifyFullPlayerFragment fragment, PlayerModel model) {
        fragment.updateViews(model);
    }

    /**
     * A model counts as empty only when the thumbnail failed to load and title, album and artist
     * are all empty. One non-empty field, or a loaded thumbnail, makes it non-empty.
     */
    private boolean isEmptyModel(PlayerModel model) {
        return (ThumbnailInfo.Status.BITMAP_FAILED.equals(model.getThumbnailInfo().getStatus()) && TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getAlbumName()) && TextUtils.isEmpty(model.getArtistName()));
    }

    private boolean hasSpotifyAccess() {
        // Each check guards the next one. Before services bind, deviceModel is null, and a device
        // without a scalar also yields false.
        return deviceModel != null && deviceModel.getDevice().getScalar() != null && deviceModel.getDevice().getScalar().isSpotifyMetaSupported();
    }

    private void onOpenClicked(View view) {
        launchSpotifyApp();
    }

    private void onInstallClicked(View view) {
        launchSpotifyApp();
    }

    /**
     * The installed apps load asynchronously. The first app whose package matches the resource
     * string is launched and the callback returns. If none matches, a market details link for that
     * package is opened instead.
     */
    private void launchSpotifyApp() {
        final String spotifyPackage = SongPal.getContext().getString(R.string.sk);
        AddAppsLoader instance = AddAppsLoader.getInstance(SongPal.getContext());
        instance.loadAppsAsync(appInfos -> {
            for (AddAppsLoader.AppInfo anInstalled : appInfos) {
                if (spotifyPackage.equals(anInstalled.packageName)) {
                    AppLauncherUtil.launchExternalApp(anInstalled.packageName, anInstalled.activityName);
                    return;
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The new-task flag lets the link open from the context SongPal.getContext() returns,
            // which need not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + spotifyPackage));
            try {
                SongPal.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can open the market link.
            }
        });
    }

    /**
     * @param deviceId          Target device UUID. Nullable.
     */
    public static SpotifyFullPlayerFragment newInstance(DeviceId deviceId) {
        // Arguments are set even without a device id, so getArguments() is an empty bundle rather
        // than null in that case.
        SpotifyFullPlayerFragment fragment = new SpotifyFullPlayerFragment();

        Bundle args = new Bundle();

        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the text views at once and then starts a fresh updater tied to the current playerModel
     * and imageView1. Both callers check that playerModel is non-null, which matters because
     * updateViews dereferences it.
     */
    private void startThumbnailUpdate() {
        updateViews(playerModel);
        if (binding != null) {
            thumbnailUpdater = new ThumbnailUpdater.Builder()
                    .setPlayerModel(playerModel)
                    .setImageView(binding.imageView1)
                    .build();
            thumbnailUpdater.startUpdating();
        }
    }

    /**
     * An empty model clears all three texts, hides textView from accessibility and shows a
     * placeholder drawable. Otherwise each view is rewritten only when its text differs from the
     * model, and an empty field falls back to a string resource. For example, title "A", empty
     * album and artist "B" give textView "A", the qj text in artistView and "B" in titleView.
     */
    private void updateViews(final PlayerModel model) {
        if (binding == null) {
            return;
        }

        if (isEmptyModel(model)) {
            binding.textView.setText("");
            binding.textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            binding.artistView.setText("");
            binding.titleView.setText("");
            binding.imageView1.setImageResource(R.drawable.v2);

            return;
        }

        binding.textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        if (!TextUtils.isEmpty(model.getTitle())) {
            if (!binding.textView.getText().equals(model.getTitle())) {
                binding.textView.setText(model.getTitle());
            }
        } else {
            binding.textView.setText(R.string.sj);
        }

        if (!TextUtils.isEmpty(model.getAlbumName())) {
            if (!binding.artistView.getText().equals(model.getAlbumName())) {
                binding.artistView.setText(model.getAlbumName());
            }
        } else {
            binding.artistView.setText(R.string.qj);
        }

        if (!TextUtils.isEmpty(model.getArtistName())) {
            if (!binding.titleView.getText().equals(model.getArtistName())) {
                binding.titleView.setText(model.getArtistName());
            }
        } else {
            binding.titleView.setText(R.string.pj);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlaySpotifyPlayerscreenLayoutBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();

        showVolumeControl();

        // The bus subscription starts here and ends in onDestroyView. Service-bound events therefore arrive
        // only while a view exists.
        BusProvider.getBus().register(this);

        // Created here because onStart, which runs after onCreateView, forwards to it.
        logHelper = ScreenLogHelper.ofAuto(this, deviceId);

        final SpotifyFullPlayerFragment fragment = this;
        binding.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onOpenClicked(view);
            }
        });

        binding.imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onInstallClicked(view);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means no later bound event can re-add the observer after it has been
        // removed below.
        BusProvider.getBus().unregister(this);
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Still null if the fragment was never resumed with Spotify access and a player model.
        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before services bind, playerModel is null. onSongPalServicesBound covers that case once
        // binding completes.
        if (hasSpotifyAccess() && playerModel != null) {
            startThumbnailUpdate();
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

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        FoundationService foundationService = event.getFoundationService();
        if (foundationService != null) {

            DeviceModel device = foundationService.getDeviceModel(deviceId);
            if (device != null) {
                deviceModel = device;
                // With no current zone, the method returns before attaching an observer, so the
                // screen stays unchanged until a later bound event.
                if (deviceModel.isZoneDevice()) {
                    ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
                    if (zoneModel == null || zoneModel.getCurrentZone() == null) {

                        return;
                    }
                    playerModel = zoneModel.getCurrentZone().getZoneDeviceModel().getPlayerModel();
                } else {
                    playerModel = deviceModel.getPlayerModel();
                }

                // java.util.Observable does not add the same observer twice, so repeated bound
                // events for the same model register it once.
                playerModel.addObserver(modelObserver);

                // Mirrors the check in onResume, so whichever happens last, binding or onResume, starts the
                // thumbnail updates.
                if (isResumed() && hasSpotifyAccess()) {
                    startThumbnailUpdate();
                }
            }
        }
    }
}
