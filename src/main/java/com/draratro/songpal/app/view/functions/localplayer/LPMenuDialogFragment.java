/*
 * Backs the long-press menu for a local-player item. Each row of the inflated layout is wired to
 * one action. Some actions change the media database directly (favorite flag, play queue, playlist
 * membership) and report the result in a snackbar. Others post an event on the bus for another
 * screen to handle. newInstance packs every parameter into the arguments, onCreate unpacks them,
 * and onCreateDialog registers on the bus, lets viewType choose the visible rows and wires the
 * clicks. The playback service arrives later through a bus event and stays null until then. Nearly
 * every action ends by dismissing the dialog.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPDirectJumpEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistDeleteEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistEditEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistNameEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistSelectEvent;
import com.draratro.songpal.app.eventbus.event.LPSongInfoOpenEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.util.ShowSnackBarListener;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.databinding.BrowseLpListitemMenuBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.PlayQueueUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.TrackUtil;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class LPMenuDialogFragment extends DialogFragment {
    /**
     * Set only when the host is a ScreenActivity. When it stays null, every result message is
     * dropped without notice.
     */
    private ShowSnackBarListener snackBarListener;
    /**
     * Exists from onCreateDialog until onDestroyView.
     */
    private BrowseLpListitemMenuBinding binding;

    private String playlistName;
    private String defaultPlaylistName;
    private LPUtils.ViewType viewType;
    private long mediaId;
    private long subItemId;
    private long parentPlaylistId;
    private String parentPlaylistName;
    /**
     * Null until onPlaybackServiceBound receives a connection event. The queue actions and
     * isCurrentPlayItem must cope with that.
     */
    private PlaybackService playbackService;
    private long itemId;
    private long playQueueItemId;
    private long artistId;
    private long albumId;
    private boolean hasSongs;
    /**
     * Not used here, only forwarded with the playlist delete event.
     */
    private boolean closeView;
    private boolean isFavorite;
    /**
     * Stays null when the arguments hold no UUID, and is then passed as null in the events that
     * carry it.
     */
    private DeviceId targetId;

    /**
     * Removes the track from favorites by clearing its favorite flag. On success the removal of
     * one track is logged and R.string.F7 is shown; on failure R.string.G7 is shown. The dialog
     * closes in both cases.
     */
    private void deleteTrack() {
        if (TrackUtil.setFavorite(getActivity(), mediaId, false)) {
            LPUtils.logFavoriteOperationDirect(getActivity(), AlPlaylistOperation.TRACKS_DELETED, 1);
            String msg = getString(R.string.F7);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        } else {
            String msg = getString(R.string.G7);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        }

        dismiss();
    }

    private void deleteFromPlayQueue() {
        // Because of the short-circuit, removeMember is never called for the item now playing. For
        // example, with playQueueItemId 42 and current item id 42 the queue stays unchanged and
        // R.string.P4 is shown.
        if (isNotCurrentPlayItem() && PlayQueueUtil.removeMember(getActivity(), playQueueItemId)) {
            if (playbackService != null) {
                // Logged only when the service is known, and the count passed is the service's
                // play item count after the removal.
                LPUtils.logPlayQueueOperation(AlPlaylistOperation.TRACKS_DELETED, 1, playbackService.getPlayItemCount());
            }
            String msg = getString(R.string.O8);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        } else {
            String msg = getString(R.string.P4);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        }

        dismiss();
    }

    private void removeFromPlaylist() {
        // Here itemId is the member's id within the playlist parentPlaylistId.
        if (PlaylistUtil.removeMemberFromPlaylist(getActivity(), parentPlaylistId, itemId)) {
            LPUtils.logPlaylistOperation(getActivity(), AlPlaylistOperation.TRACKS_DELETED, parentPlaylistId, 1);
            // Formats the parent playlist name into the message. This uses getActivity directly,
            // so the fragment must still be attached.
            String msg = getActivity().getString(R.string.m9, parentPlaylistName);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        } else {
            String msg = getString(R.string.n9);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        }

        dismiss();
    }

    private void renamePlaylist() {
        // Only asks another screen to rename; itemId is treated as the playlist id here.
        BusProvider.getBus().post(new LPPlaylistNameEvent(targetId, itemId, playlistName));
        dismiss();
    }

    private void showSongInfo() {
        BusProvider.getBus().post(new LPSongInfoOpenEvent(mediaId));
        dismiss();
    }

    private boolean isNotCurrentPlayItem() {
        return !isCurrentPlayItem();
    }

    /**
     * Every value goes into the arguments Bundle so it survives fragment re-creation. onCreate reads
     * each one back under the same key, so keys must match in both places.
     */
    public static LPMenuDialogFragment newInstance(DeviceId targetId, long mediaId, long itemId, long subItemId, String playlistName, String defaultPlaylistName,
                                                   long parentPlaylistId, String parentPlaylistName, long playQueueItemId, long artistId, long albumId,
                                                   LPUtils.ViewType viewType, boolean hasSongs, boolean closeView, boolean isFavorite) {
        Bundle args = new Bundle();
        args.putString("key_playlist_name", playlistName);
        args.putString("key_default_playlist_name", defaultPlaylistName);
        args.putSerializable("key_type", viewType);
        args.putLong("key_media_id", mediaId);
        args.putLong("key_sub_item_id", subItemId);
        args.putLong("key_parent_playlist_id", parentPlaylistId);
        args.putString("key_parent_playlist_name", parentPlaylistName);
        args.putLong("key_item_id", itemId);
        args.putLong("key_playqueue_item_id", playQueueItemId);
        args.putLong("key_artist_id", artistId);
        args.putLong("key_album_id", albumId);
        args.putBoolean("key_has_songs", hasSongs);
        args.putBoolean("key_close_view", closeView);
        args.putBoolean("key_is_favorite", isFavorite);

        // Without a target the key is left out, and onCreate then leaves targetId null.
        if (targetId != null) {
            args.putSerializable("KEY_TARGET_UUID", targetId.getUuid());
        }

        LPMenuDialogFragment fragment = new LPMenuDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isCurrentPlayItem() {
        // With no service bound, no item counts as current, so deleteFromPlayQueue goes on to try
        // the removal.
        if (playbackService == null) {
            return false;
        }

        // Matches the queue entry id against the id of the item the service reports as current.
        return playQueueItemId == LPUtils.getCurrentPlayItemInfo(playbackService).id;
    }

    /**
     * Each click handler only adapts the View.OnClickListener signature to the matching action
     * method.
     */
    private void onPlayNowClicked(View v) {
        playNow();
    }


    private void onAddToQueueClicked(View v) {
        addToQueue();
    }

    private void onJumpToArtistClicked(View v) {
        jumpToArtist();
    }

    private void onJumpToAlbumClicked(View v) {
        jumpToAlbum();
    }

    private void onSongInfoClicked(View v) {
        showSongInfo();
    }

    private void onAddToPlaylistClicked(View v) {
        selectPlaylist();
    }

    private void onAddTrackClicked(View v) {
        addTrack();
    }

    private void onDeleteFromQueueClicked(View v) {
        deleteFromPlayQueue();
    }

    private void onRemoveFromPlaylistClicked(View v) {
        removeFromPlaylist();
    }

    private void onDeleteTrackClicked(View v) {
        deleteTrack();
    }

    private void onEditPlaylistClicked(View v) {
        editPlaylist();
    }

    private void onRenamePlaylistClicked(View v) {
        renamePlaylist();
    }

    private void onDeletePlaylistClicked(View v) {
        deletePlaylist();
    }

    private void addTrack() {
        // Marks the track as a favorite. On success the addition of one track is logged and
        // R.string.D7 is shown; on failure R.string.E7 is shown.
        if (TrackUtil.setFavorite(getActivity(), mediaId, true)) {
            LPUtils.logFavoriteOperationDirect(getActivity(), AlPlaylistOperation.TRACKS_ADDED, 1);
            String msg = getString(R.string.D7);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        } else {
            String msg = getString(R.string.E7);
            if (snackBarListener != null && msg != null) {
                snackBarListener.showMessage(msg);
            }
        }

        dismiss();
    }

    private void addToQueue() {
        // Needs a non-null viewType, whose list type tells LPUtils how to read the ids. The
        // service and the snackbar listener are passed even when null.
        LPUtils.addToPlayQueueEnd(getActivity(), mediaId, itemId, subItemId, viewType.getListType(), playbackService, snackBarListener);
        dismiss();
    }

    private void selectPlaylist() {
        BusProvider.getBus().post(new LPPlaylistSelectEvent(targetId, mediaId, itemId, subItemId, playlistName, defaultPlaylistName, viewType));
        dismiss();
    }

    private void jumpToAlbum() {
        // An album id of 0 means there is nothing to jump to. The method then returns without
        // dismissing, so the dialog stays open.
        if (albumId == 0) {
            return;
        }

        BusProvider.getBus().post(new LPDirectJumpEvent(targetId, artistId, albumId, LPDirectJumpEvent.JumpType.ALBUM));
        dismiss();
    }

    private void jumpToArtist() {
        if (artistId == 0) {
            return;
        }

        // Both ids are sent, and the jump type decides which one the receiver uses.
        BusProvider.getBus().post(new LPDirectJumpEvent(targetId, artistId, albumId, LPDirectJumpEvent.JumpType.ARTIST));
        dismiss();
    }

    private void deletePlaylist() {
        // The database is left untouched here; the receiver of the event does the deletion and
        // gets closeView.
        BusProvider.getBus().post(new LPPlaylistDeleteEvent(itemId, playlistName, closeView));
        dismiss();
    }

    private void editPlaylist() {
        BusProvider.getBus().post(new LPPlaylistEditEvent(targetId, itemId, playlistName, viewType.getListType()));
        dismiss();
    }

    private void playNow() {
        // Same arguments as addToQueue, but the item is placed next in the queue instead of at its
        // end.
        LPUtils.addToPlayQueueNext(getActivity(), mediaId, itemId, subItemId, viewType.getListType(), playbackService, snackBarListener);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // When the arguments are absent every field keeps its default of 0, false or null.
        // onCreateDialog calls a method on viewType, so the fragment is expected to come from
        // newInstance.
        if (args != null) {
            playlistName = args.getString("key_playlist_name");
            defaultPlaylistName = args.getString("key_default_playlist_name");
            viewType = (LPUtils.ViewType) args.getSerializable("key_type");
            mediaId = args.getLong("key_media_id");
            subItemId = args.getLong("key_sub_item_id");
            parentPlaylistId = args.getLong("key_parent_playlist_id");
            parentPlaylistName = args.getString("key_parent_playlist_name");
            itemId = args.getLong("key_item_id");
            playQueueItemId = args.getLong("key_playqueue_item_id");
            artistId = args.getLong("key_artist_id");
            albumId = args.getLong("key_album_id");
            hasSongs = args.getBoolean("key_has_songs");
            closeView = args.getBoolean("key_close_view");
            isFavorite = args.getBoolean("key_is_favorite");

            Serializable targetId = args.getSerializable("KEY_TARGET_UUID");
            // The instanceof test also rejects null, which leaves targetId null.
            if (targetId instanceof UUID) {
                this.targetId = DeviceId.of((UUID) targetId);
            }
        }

        // Logged every time onCreate runs, including on re-creation.
        LocalPlayerLogHelper.logDisplayedDialog(AlDisplayedDialogTarget.MENU);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflater is fetched through the "layout_inflater" system service of the activity,
        // which must be attached.
        binding = BrowseLpListitemMenuBinding.inflate(
                (LayoutInflater) getActivity().getSystemService("layout_inflater"));

        // To receive service bound events.
        BusProvider.getBus().register(this);

        LinearLayout view = binding.getRoot();

        if (getActivity() instanceof ScreenActivity) {
            snackBarListener = ((ScreenActivity) getActivity()).getSnackBarListener();
        }

        // viewType decides from hasSongs and isFavorite which rows are visible, so buttons bound
        // below may be hidden for this item type.
        viewType.applyVisibility(view, hasSongs, isFavorite);

        // The numbered binding fields are tied to actions one by one. Changing the layout means
        // checking this mapping.
        binding.textView8.setOnClickListener(this::onPlayNowClicked);
        binding.textView3.setOnClickListener(this::onAddToQueueClicked);
        binding.textView2.setOnClickListener(this::onAddToPlaylistClicked);
        binding.textView1.setOnClickListener(this::onAddTrackClicked);
        binding.textView11.setOnClickListener(this::onDeleteFromQueueClicked);
        binding.textView10.setOnClickListener(this::onRemoveFromPlaylistClicked);
        binding.textView9.setOnClickListener(this::onDeleteTrackClicked);
        binding.textView7.setOnClickListener(this::onEditPlaylistClicked);
        binding.textView12.setOnClickListener(this::onRenamePlaylistClicked);
        binding.textView6.setOnClickListener(this::onDeletePlaylistClicked);
        binding.textView5.setOnClickListener(this::onJumpToArtistClicked);
        binding.textView4.setOnClickListener(this::onJumpToAlbumClicked);
        binding.textView13.setOnClickListener(this::onSongInfoClicked);

        // The title is playlistName, which may be null for items that carry no name.
        return new AlertDialog.Builder(getActivity())
                .setTitle(playlistName)
                .setView(view)
                .create();
    }

    @Override
    public void onDestroyView() {
        // Paired with the register call in onCreateDialog, so service events stop once the view is
        // gone.
        BusProvider.getBus().unregister(this);

        // Drops the references to the inflated views.
        binding = null;

        super.onDestroyView();
    }

    @Subscribe
    public void onPlaybackServiceBound(final SongPalServicesConnectionEvent event) {
        // Ignores events once the fragment is detached.
        if (isDetached()) {
            return;
        }

        // Kept for the queue actions and for the current-item check in deleteFromPlayQueue.
        playbackService = event.getPlaybackService();
    }
}
