/*
 * Static helpers that sit between the local player screens and a bound PlaybackService: most
 * methods forward one call to the service, some format durations and counts from string resources,
 * and ViewType turns a per-screen bit mask into visible fields on a list row. Adding music follows
 * one path: addToPlayQueueNext, addToPlayQueueEnd or addToPlaylist call addItemsByListType, which
 * builds a TrackList for the ListType and picks message strings. It then hands off to
 * addTracksByInputType, and on success shows the message and calls logAddedTracks, which ends in
 * the logging helpers that read playlist or favourite counts from the media database. There are no
 * instances; the only shared state is the static flag bits that ViewType captures at
 * initialisation.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistType;
import com.draratro.songpal.app.util.ShowSnackBarListener;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.localplayer.mediadb.medialib.PlayQueueUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.ScanUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AlbumList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.PlaylistList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.PlaylistTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.OpenResponse;
import com.draratro.songpal.localplayer.playbackservice.OutputFormatInfo;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Set;

/**
 *  A collection of utility methods to support the local players
 */
public class LPUtils {
    // View flags
    private static int flagBase = 0x0001;
    /**
     * Each flag, flagBase above included, takes its own bit, so ViewType can OR several into one
     * int and applyVisibility can test each with a mask; a new flag needs an unused bit, the next
     * being 0x0400, or it would also switch on another flag's field.
     */
    private static int flagAlbum  = 0x0002;
    private static int flagPlayQueue = 0x0004;
    private static int flagPlaylistSel = 0x0008;
    private static int flagFavorite = 0x0010;
    private static int flagTrackInfo = 0x0020;
    private static int flagPlaylistExtra = 0x0040;
    private static int flagPlaylistItem = 0x0080;
    private static int flagDetail = 0x0100;
    private static int flagPlaylistOnly = 0x0200;

    /**
     * Pairs each list screen with the ListType of its rows and a mask of row fields to show.
     * Example: ALBUM_TRACK uses TRACK rows with 0x0001|0x0002|0x0080|0x0200 = 0x0283, so the base,
     * album, playlist-item and playlist-only fields are switched on but not the detail field.
     */
    public enum ViewType
    {
        /**
         * Every constant ending in _TRACK, plus TRACK and FULLPLAYER, lists tracks and so uses
         * ListType.TRACK; twelve constants share it.
         */
        ARTIST(ListType.ARTIST, flagBase), ARTIST_TRACK(ListType.TRACK, flagBase|flagAlbum|flagDetail|flagPlaylistOnly),
        ARTIST_ALBUM(ListType.ARTIST_ALBUM, flagBase), ARTIST_ALBUM_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagPlaylistOnly),
        ALBUM(ListType.ALBUM, flagBase|flagPlaylistItem), ALBUM_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagPlaylistOnly),
        GENRE(ListType.GENRE, flagBase), GENRE_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagDetail|flagPlaylistOnly),
        FOLDER(ListType.FOLDER, flagBase), FOLDER_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagDetail|flagPlaylistOnly),
        PLAYLIST(ListType.PLAYLIST, flagBase|flagFavorite|flagTrackInfo|flagPlaylistExtra), PLAYLIST_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistSel|flagPlaylistItem|flagDetail|flagPlaylistOnly),
        FAVORITE(ListType.FAVORITE, flagBase|flagFavorite), FAVORITE_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagDetail|flagPlaylistOnly),
        TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagDetail|flagPlaylistOnly),
        /**
         * KEYWORD_TRACK differs from the plain TRACK entry only by lacking flagPlaylistOnly.
         */
        KEYWORD_ARTIST(ListType.ARTIST, flagBase), KEYWORD_ALBUM(ListType.ALBUM, flagBase|flagPlaylistItem), KEYWORD_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagDetail),
        RECENTLY_PLAYED(ListType.RECENTLY_PLAYED, flagBase), RECENTLY_PLAYED_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagDetail|flagPlaylistOnly),
        RECENTLY_ADDED(ListType.RECENTLY_ADDED, flagBase), RECENTLY_ADDED_TRACK(ListType.TRACK, flagBase|flagAlbum|flagPlaylistItem|flagDetail|flagPlaylistOnly),
        /**
         * PLAYQUEUE is the only constant without flagBase, so its rows never get the three fields
         * that applyVisibility ties to showAlbum.
         */
        PLAYQUEUE(ListType.PLAYQUEUE, flagPlayQueue),
        /**
         * FULLPLAYER matches TRACK except that it lacks flagAlbum, so neither of the two fields
         * chosen by showTitleAsAlbum is shown.
         */
        FULLPLAYER(ListType.TRACK, flagBase|flagPlaylistItem|flagDetail|flagPlaylistOnly);

        /**
         * Fixed when the enum is initialised: the int is the OR of the static flag values at that
         * moment, so later changes to those fields do not reach it.
         */
        private final int flags;
        private final ListType listType;

        ViewType(ListType listType, int flags) {
            this.listType = listType;
            this.flags = flags;
        }

        /**
         * Several constants share one ListType, so this cannot be used to tell, for example,
         * ALBUM_TRACK from GENRE_TRACK.
         */
        ListType getListType() { return listType; }

        // Set the visibility of information fields that are attached to each list item
        void applyVisibility(View v, boolean showAlbum, boolean showTitleAsAlbum) {
            // Only ever sets fields VISIBLE and never hides one, so any field not flagged, or not
            // requested through showAlbum, keeps whatever visibility the view already had. v must
            // contain every id its flags test, since the findViewById result is used without a
            // null check.
            if ((flags & flagBase) != 0) {
                if (showAlbum) {
                    v.findViewById(R.id.p0).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.q0).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.ca).setVisibility(View.VISIBLE);
                }
            }
            if ((flags & flagAlbum) != 0) {
                // flagAlbum shows exactly one of two fields: the first when showTitleAsAlbum is
                // true, the other otherwise.
                if (showTitleAsAlbum) {
                    v.findViewById(R.id.Ya).setVisibility(View.VISIBLE);
                }
                else {
                    v.findViewById(R.id.o0).setVisibility(View.VISIBLE);
                }
            }
            if ((flags & flagPlayQueue) != 0) {
                v.findViewById(R.id.ab).setVisibility(View.VISIBLE);
            }
            if ((flags & flagPlaylistSel) != 0) {
                v.findViewById(R.id.Za).setVisibility(View.VISIBLE);
            }
            if ((flags & flagFavorite) != 0) {
                v.findViewById(R.id.r4).setVisibility(View.VISIBLE);
            }
            if ((flags & flagTrackInfo) != 0) {
                v.findViewById(R.id.bb).setVisibility(View.VISIBLE);
            }
            if ((flags & flagPlaylistExtra) != 0) {
                v.findViewById(R.id.q3).setVisibility(View.VISIBLE);
            }
            if ((flags & flagPlaylistItem) != 0) {
                v.findViewById(R.id.K0).setVisibility(View.VISIBLE);
            }
            if ((flags & flagDetail) != 0) {
                v.findViewById(R.id.w0).setVisibility(View.VISIBLE);
            }
            if ((flags & flagPlaylistOnly) != 0) {
                v.findViewById(R.id.mc).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These getters let other classes in the package read the bit values without the fields
     * themselves being visible outside this class.
     */
    static int getFlagBase() {
        return flagBase;
    }
    static int getFlagAlbum() {
        return flagAlbum;
    }
    static int getFlagPlayQueue() {
        return flagPlayQueue;
    }
    static int getFlagPlaylistSel() {
        return flagPlaylistSel;
    }

    static int getFlagFavorite() { return flagFavorite; }

    static int getFlagTrackInfo() { return flagTrackInfo; }

    static int getFlagPlaylistExtra() { return flagPlaylistExtra; }

    static int getFlagPlaylistItem() { return flagPlaylistItem; }

    static int getFlagDetail() { return flagDetail; }

    static int getFlagPlaylistOnly() { return flagPlaylistOnly; }

    /**
     * The kind of source an item stands for; addItemsByListType switches on it to choose which
     * tracks an add covers and which messages it shows.
     */
    public enum ListType {
        ARTIST, ARTIST_ALBUM, ALBUM, GENRE, FOLDER, PLAYLIST, TRACK, RECENTLY_PLAYED, RECENTLY_ADDED, PLAYQUEUE, FAVORITE
    }

    /**
     * Destination of an add: a playlist, the play queue relative to the current item's media id,
     * or the end of the play queue; addTracksByInputType and logAddedTracks both dispatch on it.
     */
    private enum InputType {
        Playlist, PlayQueueToNext, PlayQueueToEnd
    }

    /**
     * Reports the service's Bluetooth connection state, not whether the service itself is bound.
     */
    public static boolean isConnected(PlaybackService service) {
        return service.isBluetoothConnected();
    }

    public static boolean isPrepared(PlaybackService service) {
        return service.isPlaying();
    }

    public static boolean isMediaReady(PlaybackService service) {
        return service.isPlayerAvailable();
    }

    /**
     * A null info and a sourceId of -1 are both treated as having no playable item, so one call
     * covers both cases.
     */
    public static boolean isInvalidPlayItem(PlayItemInfo info) {
        return (info == null || info.sourceId == -1L);
    }

    /**
     * Negative input is clamped to Integer.MAX_VALUE first. Above one hour the text is hours, a
     * resource string, minutes and a second resource string; otherwise only minutes and the second
     * string, with seconds dropped by integer division. Example: 5430000 ms gives hours 1 and mins
     * (5430000 - 3600000) / 60000 = 30.
     */
    public static String formatDuration(Context context, int ms_dur) {
        if (ms_dur < 0) {
            ms_dur = Integer.MAX_VALUE;
        }
        // The test is strict, so exactly 3600000 ms takes the minutes-only branch and gives 60; a
        // clamped negative input of 2147483647 ms formats as 596 and 31.
        if (ms_dur > 3600000) {
            int hours = ms_dur/3600000;
            int mins = (ms_dur - hours*3600000)/60000;
            return hours
                + " " + context.getString(R.string.H1)
                + " " + mins
                + " " + context.getString(R.string.K1);
        }
        else {
            // Anything below 60000 ms yields 0, e.g. 59999 ms formats as 0 followed by the string.
            int mins = ms_dur / 60000;
            return mins + " " + context.getString(R.string.K1);
        }
    }

    /**
     * One resource is used for exactly 1 and another for every other count, 0 and negatives
     * included; the count is passed as a format argument to both.
     */
    public static String formatTrackCount(Context context, int count) {
        if (count == 1) {
            return context.getString(R.string.g, count);
        }
        else {
            return context.getString(R.string.h, count);
        }
    }

    /**
     * With anyText true a count of 0 gets a third string with no argument; otherwise 0 and 1, and
     * negatives, share the gj string and larger counts use hj. Example: count 0 with anyText false
     * returns gj formatted with 0.
     */
    public static String formatItemCount(Context context, int count, boolean anyText) {
        if (anyText && count == 0) {
            return context.getString(R.string.L3);
        }
        else if (count <= 1) {
            return context.getString(R.string.gj, count);
        }
        else {
            return context.getString(R.string.hj, count);
        }
    }

    /**
     * Reads through the application context from SongPal.getContext, so callers such as
     * getEqPresetName need no Context of their own.
     */
    private static String getStringFromResource(int id) {
        return SongPal.getContext().getString(id);
    }

    // PlaybackService methods
    public static void startMediaScan(Context context) {
        ScanUtil.scheduleScanAll(context);
    }

    /**
     * A static service call that needs only a Context, so it works without a bound PlaybackService
     * instance, unlike most helpers here.
     */
    public static void sendCommand(Context context, Const.Command command) {
        PlaybackService.sendCommand(context, command);
    }

    public static void clearQueue(PlaybackService service) {
        PlayQueueUtil.clearQueue(service);
    }

    public static void stop(PlaybackService service) {
        service.stop();
    }

    public static void stopFfRew(PlaybackService service) {
        service.stopFfRew();
    }

    public static void pause(PlaybackService service) {
        service.pause(null);
    }

    public static void togglePause(PlaybackService service) {
        service.togglePause(null);
    }

    /**
     * Same static access as sendCommand, but returns the Intent for the caller to deliver itself.
     */
    public static Intent createCommandIntent(Context context, Const.Command command) {
        return PlaybackService.createCommandIntent(context, command);
    }

    public static void removePlaybackListener(PlaybackService service, IPlaybackListener listener) {
        service.removeListener(listener);
    }

    public static boolean isPlaying(PlaybackService service) {
        return service.isPlaying();
    }

    public static void startFastForward(PlaybackService service) {
        service.ff();
    }

    public static void startRewind(PlaybackService service) {
        service.rew();
    }

    public static boolean isFfRewActive(PlaybackService service) {
        return service.isFfRew();
    }

    public static void next(PlaybackService service) {
        service.next();
    }

    /**
     * Resumes with a null PlayListener, whereas play forwards the caller's listener.
     */
    public static void resumePlayback(PlaybackService service) {
        service.play(null);
    }

    public static void registerPlaybackListener(PlaybackService service, IPlaybackListener listener) {
        service.addListener(listener);
    }

    /**
     * Builds a query through buildQuery with no keywords and asks the service to open it; play is
     * called from the open callback, so playback is requested only after the service has answered
     * the open request.
     */
    public static void playQueryWithListener(final PlaybackService service, long itemId, long albumId, long artistId, long mediaId, PlayItemQuery.Type type, final PlaybackService.PlayListener listener) {
        PlayItemQuery query = null;

        // mediaId reaches the query only for the playlist-style types, and the null keyword set is
        // placed on the builder only if type is KEYWORD_TRACKS.
        query = buildQuery(itemId, albumId, artistId, mediaId, null, type);
        service.open(query, new PlaybackService.OpenListener() {
            @Override
            public void onOpenResponse(OpenResponse response) {
                play(service, listener);
            }
        });
    }

    /**
     * The three id arguments are fixed at 0, so only itemId, the keywords and type shape the query
     * when type is KEYWORD_TRACKS.
     */
    public static void playKeywordQuery(final PlaybackService service, long itemId, Set<String> keyword, PlayItemQuery.Type type, final PlaybackService.PlayListener listener) {
        final PlayItemQuery query = buildQuery(itemId, 0, 0, 0, keyword, type);
        service.open(query, new PlaybackService.OpenListener() {
            @Override
            public void onOpenResponse(OpenResponse response) {
                play(service, listener);
            }
        });
    }

    /**
     * Ends both query paths above; the listener is handed straight to the service.
     */
    public static void play(PlaybackService service, PlaybackService.PlayListener listener) {
        service.play(listener);
    }

    public static void previous(PlaybackService service) {
        service.previous();
    }

    /**
     * Passes the media id of the item now playing as the insert position, so new tracks are placed
     * relative to it; shuffle follows the service's shuffle mode and the add is always logged.
     * getCurrentPlayItemInfo must return non-null here, since its mediaId is read directly.
     */
    public static void addToPlayQueueNext(Context context, long mediaId, long albumId, long artistId, ListType listType, final PlaybackService service, ShowSnackBarListener listener) {
        PlayItemInfo currentItem = service.getCurrentPlayItemInfo();
        long currentMediaId = currentItem.mediaId;
        addItemsByListType(context, mediaId, albumId, artistId, 0, "", listType, true, isShuffleOn(service), currentMediaId, InputType.PlayQueueToNext, service, listener);
    }

    /**
     * Position 0 is passed because the PlayQueueToEnd path in addTracksByInputType never reads
     * posId; logging is always on.
     */
    public static void addToPlayQueueEnd(Context context, long mediaId, long albumId, long artistId, ListType listType, final PlaybackService service, ShowSnackBarListener listener) {
        addItemsByListType(context, mediaId, albumId, artistId, 0, "", listType, true, isShuffleOn(service), 0, InputType.PlayQueueToEnd, service, listener);
    }

    /**
     * Shuffle is always false and the position 0 for playlists. logPlaylist decides whether the
     * success message is shown and the add logged, while a failure message is shown either way;
     * for an ARTIST list the result is that of addAlbumToPlaylist.
     */
    public static boolean addToPlaylist(Context context, long mediaId, long albumId, long artistId, long selectedPlaylistId, CharSequence playlistName, ListType listType, boolean logPlaylist, PlaybackService service, ShowSnackBarListener listener) {
        return addItemsByListType(context, mediaId, albumId, artistId, selectedPlaylistId, playlistName, listType, logPlaylist, false, 0, InputType.Playlist, service, listener);
    }

    /**
     * Every query is local and carries the given item id and type; the switch adds only the ids
     * its type needs. Single-id types take their id from the albumId argument: GENRE_TRACKS with
     * albumId 7 sets genre id 7, and PLAYLIST_TRACKS with albumId 7 and mediaId 42 sets playlist
     * id 7 and media id 42. Only ARTIST_ALBUM_TRACKS reads artistId.
     */
    public static PlayItemQuery buildQuery(long itemId, long albumId, long artistId, long mediaId, Set<String> keyword, PlayItemQuery.Type type) {
        PlayItemQuery.Builder builder = new PlayItemQuery.Builder();
        builder.setInput(Const.Input.LOCAL);
        builder.setItemId(itemId);
        builder.setType(type);
        // With no default case, other types build a query with just input, item id and type; a
        // null type throws NullPointerException at the switch.
        switch(type) {
            case ARTIST_ALBUM_TRACKS:
                builder.setAlbumId(albumId);
                builder.setArtistId(artistId);
                break;
            case ALBUM_TRACKS:
                builder.setAlbumId(albumId);
                break;
            case ARTIST_TRACKS:
                builder.setArtistId(albumId);
                break;
            case GENRE_TRACKS:
                builder.setGenreId(albumId);
                break;
            case FOLDER_TRACKS:
                builder.setFolderId(albumId);
                break;
            case PLAYLIST_TRACKS:
            case FAVORITE_TRACKS:
            case RECENTLY_PLAYED_TRACKS:
            case RECENTLY_ADDED_TRACKS:
                builder.setPlaylistId(albumId);
                builder.setMediaId(mediaId);
                break;
            case KEYWORD_TRACKS:
                builder.setKeywords(keyword);
                break;
        }
        return builder.build();
    }

    // Add items to a destination based on a list type
    // Shows a message and logs the operation if successful; returns whether the tracks were added
    private static boolean addItemsByListType(Context context, long sourceId, long sourceId2, long sourceId3, long destId, CharSequence destName, ListType listType, boolean logOperation, boolean shuffle, long posId, InputType inputType, final PlaybackService service, ShowSnackBarListener listener) {
        // sourceId is the media id, sourceId2 the container id (artist, album, genre, folder or
        // playlist, by listType) and sourceId3 the artist id, used only for ARTIST_ALBUM. If no
        // case assigns output or errorOutput, they stay null and no message is shown.
        String output = null, errorOutput = null;
        boolean added = false;
        // Stays 0 unless the list type fixes it early; a 0 is resolved by a count query later, so
        // only successful, logged adds pay for that query.
        int numItems = 0;
        TrackList trackList = null;

        switch (listType) {
            case ARTIST:
                // For ARTIST the artist id arrives in sourceId2, and the song count is read here,
                // before the sort order is set on the list.
                trackList = new AllTrackList().setArtistId(sourceId2);
                numItems = trackList.getInfo(context).getNumSongs();
                ((AllTrackList) trackList).setSortOrder("album_kana_order,disc, track, display_name_key, media_id");
                // An artist added to a playlist is handed whole to addAlbumToPlaylist, which adds
                // album by album and shows its own messages, so the trackList built above goes
                // unused on that path.
                switch (inputType) {
                    case Playlist:
                        return addAlbumToPlaylist(context, sourceId2, destId, destName, logOperation, service, listener);
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        // Every play-queue destination uses the same N8 and P4 pair whatever the
                        // list type; only the playlist messages vary by source, each success
                        // string taking destName as a format argument.
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case ALBUM:
                // ALBUM and ARTIST_ALBUM differ only in that the latter also filters by the artist
                // id from sourceId3.
                trackList = new AllTrackList().setAlbumId(sourceId2);
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.P8, destName);
                        errorOutput = context.getString(R.string.Q8);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case ARTIST_ALBUM:
                trackList = new AllTrackList().setAlbumId(sourceId2).setArtistId(sourceId3);
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.P8, destName);
                        errorOutput = context.getString(R.string.Q8);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case GENRE:
                trackList = new AllTrackList().setGenreId(sourceId2);
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.W8, destName);
                        errorOutput = context.getString(R.string.X8);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case FOLDER:
                // Folders are matched by parent id, taken from sourceId2.
                trackList = new AllTrackList().setParentId(sourceId2);
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.U8, destName);
                        errorOutput = context.getString(R.string.V8);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case PLAYLIST:
                // A playlist source reads its tracks through PlaylistTrackList rather than
                // AllTrackList.
                trackList = new PlaylistTrackList(sourceId2);
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.a9, destName);
                        errorOutput = context.getString(R.string.b9);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case RECENTLY_PLAYED:
                // The recently played, recently added and favourite lists come from
                // TrackListFactory with trackProjection, so each carries only those six columns.
                trackList = TrackListFactory.recentlyPlayed(trackProjection());
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.c9, destName);
                        errorOutput = context.getString(R.string.d9);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case RECENTLY_ADDED:
                trackList = TrackListFactory.recentlyAdded(trackProjection());
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.Y8, destName);
                        errorOutput = context.getString(R.string.Z8);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case FAVORITE:
                trackList = TrackListFactory.favoriteTracks(trackProjection());
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.T8, destName);
                        errorOutput = context.getString(R.string.b9);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case TRACK:
                // TRACK and PLAYQUEUE both add the single track whose media_id equals sourceId,
                // bound as a selection argument, so numItems is fixed at 1.
                trackList = new AllTrackList().setSelection("media_id=?",
                        new String[]{String.valueOf(sourceId)});
                numItems = 1;
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.e9, destName);
                        errorOutput = context.getString(R.string.f9);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            case PLAYQUEUE:
                trackList = new AllTrackList().setSelection("media_id=?",
                        new String[]{String.valueOf(sourceId)});
                numItems = 1;
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.e9, destName);
                        errorOutput = context.getString(R.string.f9);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
            default:
                // Any other list type falls back to an AllTrackList with no filter set.
                trackList = new AllTrackList();
                switch (inputType) {
                    case Playlist:
                        output = context.getString(R.string.e9, destName);
                        errorOutput = context.getString(R.string.f9);
                        break;
                    case PlayQueueToNext:
                    case PlayQueueToEnd:
                        output = context.getString(R.string.N8);
                        errorOutput = context.getString(R.string.P4);
                        break;
                }
                break;
        }
        // Performs the add for every list type except an ARTIST-to-playlist add, which has already
        // returned.
        added = addTracksByInputType(context, destId, shuffle, posId, inputType, trackList);
        // Success needs logOperation for both the message and the log entry, while the error
        // message on failure ignores it. A numItems of 0 is resolved by counting the track list
        // now; e.g. an ALBUM of 12 songs logs 12.
        if (added && logOperation) {
            if (listener != null && output != null) {
                listener.showMessage(output);
            }
            if (numItems == 0) {
                numItems = trackList.getInfo(context).getNumSongs();
            }
            logAddedTracks(context, destId, inputType, numItems, service);
        }
        else if (!added && listener != null && errorOutput != null) {
            listener.showMessage(errorOutput);
        }
        return added;
    }

    /**
     * Sends the prepared track list to its destination; destId is used only for Playlist and posId
     * only for PlayQueueToNext, and false is returned if no case matches.
     */
    private static boolean addTracksByInputType(Context context, long destId, boolean shuffle, long posId, InputType inputType, TrackList trackList) {
        boolean added = false;
        switch (inputType) {
            case Playlist:
                added = PlaylistUtil.addTrackListToPlaylist(context, destId, trackList);
                break;
            case PlayQueueToNext:
                added = PlayQueueUtil.insertTracks(context, posId, trackList, shuffle);
                break;
            case PlayQueueToEnd:
                added = PlayQueueUtil.appendTracks(context, trackList, shuffle);
                break;
        }
        return added;
    }

    /**
     * For playlists the added count is passed in the index argument of logPlaylistOperation, which
     * re-reads the playlist row; for the queue it goes in the position argument, and the queue
     * size is read from the service after the add.
     */
    private static void logAddedTracks(Context context, long destId, InputType inputType, int numItems, final PlaybackService service) {
        switch (inputType) {
            case Playlist:
                logPlaylistOperation(context, AlPlaylistOperation.TRACKS_ADDED, destId, numItems);
                break;
            case PlayQueueToNext:
                logPlayQueueOperation(AlPlaylistOperation.TRACKS_ADDED_TO_NEXT, numItems, service.getPlayItemCount());
                break;
            case PlayQueueToEnd:
                logPlayQueueOperation(AlPlaylistOperation.TRACKS_ADDED_TO_END, numItems, service.getPlayItemCount());
                break;
        }
    }

    // Add the tracks of each album by an artist to a playlist
    // Returns true only if the entire set of tracks can be added
    private static boolean addAlbumToPlaylist(Context context, long artistId, long playlistId, CharSequence playlistName, boolean logOperation, final PlaybackService service, ShowSnackBarListener listener) {
        Cursor cursor;
        TrackList trackList;
        // Queries the artist's albums with only the _id and artist columns; each album's _id
        // drives one AllTrackList add.
        AlbumList albumList = new AlbumList(artistId).setProjection(artistProjection());
        cursor = albumList.query(context);

        // Starts true, so an artist with no albums counts as success: nothing is added, yet the
        // success message shows and 0 songs are logged when logOperation is set.
        boolean added = true;
        long id;
        String output = null;
        int numItems = 0;

        if (cursor.moveToFirst()) {
            // The loop stops at the first album that fails, and albums added before it stay in the
            // playlist; numItems already includes the failing album's songs. Example: albums of
            // 10, 8 and 6 songs that all succeed log 24.
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                trackList = new AllTrackList().setAlbumId(id);
                numItems += trackList.getInfo(context).getNumSongs();
                added = PlaylistUtil.addTrackListToPlaylist(context, playlistId, trackList);
            } while (added && cursor.moveToNext());
        }
        // Closed before any message or logging, on both outcomes.
        cursor.close();
        if (added && logOperation) {
            output = context.getString(R.string.R8, playlistName);
            if (listener != null && output != null) {
                listener.showMessage(output);
            }
            logAddedTracks(context, playlistId, InputType.Playlist, numItems, service);
        }
        else if (!added) {
            output = context.getString(R.string.S8);
            if (listener != null && output != null) {
                listener.showMessage(output);
            }
        }
        return added;
    }

    public static int getTrackDuration(PlaybackService service) {
        return service.getDuration();
    }

    public static PlayItemInfo getCurrentPlayItemInfo(PlaybackService service) {
        return service.getCurrentPlayItemInfo();
    }

    public static void setPlayItemListIndex(PlaybackService service, int index) {
        service.setPlayItemListIndex(index);
    }

    public static int getPlayItemListIndex(PlaybackService service) {
        return service.getPlayItemListIndex();
    }

    public static int getVolumeLevel(PlaybackService service) {
        return service.getVolume();
    }

    public static int getCurrentPosition(PlaybackService service) {
        return service.getCurrentPosition();
    }

    public static void setVolumeLevel(PlaybackService service, int level) {
        service.setVolume(level);
    }

    public static Const.PlayState getPlayState(PlaybackService service) {
        return service.getPlayState();
    }

    public static Const.ShuffleMode getShuffleMode(PlaybackService service) {
        return service.getShuffleMode();
    }

    public static void setShuffleMode(PlaybackService service, Const.ShuffleMode shuffleMode) {
        service.setShuffleMode(shuffleMode);
    }

    /**
     * Only ShuffleMode.ON counts; any other mode makes the play-queue adds unshuffled.
     */
    public static boolean isShuffleOn(PlaybackService service) {
        return getShuffleMode(service) == Const.ShuffleMode.ON;
    }

    public static Const.SourceDirect getSourceDirect(PlaybackService service) {
        return service.getSourceDirect();
    }

    public static void setSourceDirect(PlaybackService service, Const.SourceDirect value) {
        service.setSourceDirect(value);
    }

    /**
     * true selects the DEVICE mode and false PLAYER; the mode is set and the change logged only
     * when it differs from the current one, so repeated calls with the same value log nothing.
     */
    public static void setSoundEffectEnabled(PlaybackService service, boolean enabled) {
        Const.SoundEffectMode mode;
        if (enabled) {
            mode = Const.SoundEffectMode.DEVICE;
        } else {
            mode = Const.SoundEffectMode.PLAYER;
        }

        if (service.getSoundEffectMode() != mode) {
            service.setSoundEffectMode(mode);
            LocalPlayerLogHelper.logLocalOutputSettings(service, enabled);
        }
    }

    public static Const.EqPreset getEqPreset(PlaybackService service) {
        return service.getEqPreset();
    }

    /**
     * Maps each listed preset to a label from resources; a preset not listed returns the empty
     * string, and a null preset throws NullPointerException at the switch.
     */
    public static String getEqPresetName(Const.EqPreset currentPreset) {
        // Get current preset name
        switch (currentPreset) {
            case HEAVY:
                return getStringFromResource(R.string.X3);
            case POPS:
                return getStringFromResource(R.string.W3);
            case JAZZ:
                return getStringFromResource(R.string.U3);
            case UNIQUE:
                return getStringFromResource(R.string.a4);
            case SOUL:
                return getStringFromResource(R.string.Y3);
            case EASY_LISTENING:
                return getStringFromResource(R.string.T3);
            case BASS_BOOST:
                return getStringFromResource(R.string.R3);
            case TREBLE_BOOST:
                return getStringFromResource(R.string.Z3);

            case CUSTOM:
                return getStringFromResource(R.string.S3);
            case USER1:
                return getStringFromResource(R.string.b4);
            case USER2:
                return getStringFromResource(R.string.c4);
            case OFF:
                return getStringFromResource(R.string.V3);
        }
        return "";
    }

    public static void setEqPreset(PlaybackService service, Const.EqPreset preset) {
        service.setEqPreset(preset);
    }

    public static int getEqBandLevel(PlaybackService service, int band) {
        return service.getEqBandGain(band);
    }

    public static void setEqBandLevel(PlaybackService service, int band, int level) {
        service.setEqBandGain(band, level);
    }

    public static Const.RepeatMode getRepeatMode(PlaybackService service) {
        return service.getRepeatMode();
    }

    public static void setRepeatMode(PlaybackService service, Const.RepeatMode repeatMode) {
        service.setRepeatMode(repeatMode);
    }

    public static Const.Output getOutput(PlaybackService service) {
        return service.getCurrentOutput();
    }

    /**
     * Reads the service's display output, which is a separate value from the current output
     * returned by getOutput.
     */
    public static Const.Output getPreferredOutput(PlaybackService service) {
        return service.getDisplayOutput();
    }

    public static void setOutput(PlaybackService service, Const.Output output) {
        service.setOutput(output);
    }

    /**
     * True if any of three bit depth and sample rate rules holds. Example: 16-bit at 96000 Hz
     * passes the first, 24-bit at 44100 Hz the second and 1-bit at 2822400 Hz the third, while
     * 16-bit at 44100 Hz fails all three, as does 16-bit at 48000 Hz, since the first rule needs a
     * rate above 48000.
     */
    public static boolean isSupportedFormat(int bitdepth, int sampleRate) {
        return ((16 <= bitdepth && 48000 < sampleRate)
                || (16 < bitdepth && 44100 <= sampleRate)
                || (1 <= bitdepth && 2822400 <= sampleRate)
        );
    }

    /**
     * Only ON_FF counts as on; setCrossfadeMode writes ON_FF or OFF, so a value it wrote reads
     * back consistently.
     */
    public static boolean isCrossfadeOn(PlaybackService service) {
        return service.getCrossfadeMode() == Const.CrossfadeMode.ON_FF;
    }

    public static void setCrossfadeMode(PlaybackService service, boolean enabled, PlaybackService.ChangeSettingListener listener) {
        service.setCrossfadeMode(enabled? Const.CrossfadeMode.ON_FF : Const.CrossfadeMode.OFF, listener);
    }

    /**
     * The service keeps milliseconds; integer division drops the remainder, e.g. 2500 ms gives 2,
     * and setCrossfadeTimeSeconds multiplies by 1000, so that setting read and written back
     * becomes 2000 ms.
     */
    public static int getCrossfadeTimeSeconds(PlaybackService service) {
        int ms = service.getCrossfadeTime();
        return ms/1000;
    }

    public static void setCrossfadeTimeSeconds(PlaybackService service, int value) {
        service.setCrossfadeTime(value*1000);
    }

    /**
     * True only when the output is LOCAL and the Bluetooth codec is LDAC; both are read from the
     * service on every call.
     */
    public static boolean isLdacOnLocalOutput(PlaybackService mPlaybackService) {
        return getOutput(mPlaybackService) == Const.Output.LOCAL
                && getBluetoothCodec(mPlaybackService) == Const.BluetoothCodec.LDAC;
    }

    public static Const.BluetoothCodec getBluetoothCodec(PlaybackService mPlaybackService) {
        return mPlaybackService.getBluetoothCodec();
    }

    public static Const.NormalizerMode getNormalizerMode(PlaybackService service) {
        return service.getNormalizerMode();
    }

    public static void setNormalizerMode(PlaybackService service, Const.NormalizerMode mode) {
        service.setNormalizerMode(mode);
    }

    public static Const.DsdMode getDsdMode(PlaybackService service) {
        return service.getDsdMode();
    }

    public static void setDsdMode(PlaybackService service, Const.DsdMode mode) {
        service.setDsdMode(mode);
    }

    public static Const.DseeHxMode getDseeHxMode(PlaybackService service) {
        return service.getDseeHxMode();
    }

    public static void setDseeHxMode(PlaybackService service, Const.DseeHxMode mode) {
        service.setDseeHxMode(mode);
    }

    public static Const.VptMode getVptMode(PlaybackService service) {
        return service.getVptMode();
    }

    public static void setVptMode(PlaybackService service, Const.VptMode mode) {
        service.setVptMode(mode);
    }

    public static Const.DsdPause getDsdPause(PlaybackService service) {
        return service.getDsdPause();
    }

    public static void setDsdPause(PlaybackService service, Const.DsdPause dsdPause) {
        service.setDsdPause(dsdPause);
    }

    public static Const.DsdGain getDsdGain(PlaybackService service) {
        return service.getDsdGain();
    }

    public static void setDsdGain(PlaybackService service, Const.DsdGain val) {
        service.setDsdGain(val);
    }

    /**
     * The boolean maps to ON or OFF, as setCrossfadeMode maps it to ON_FF or OFF.
     */
    public static void setCrossfadeSkipSilence(PlaybackService service, boolean enabled) {
        service.setCrossfadeSkipSilence(enabled? Const.CrossfadeSkipSilence.ON : Const.CrossfadeSkipSilence.OFF);
    }

    public static void setDsdFilter(PlaybackService service, Const.DsdFilter mode) {
        service.setDsdFilter(mode);
    }

    public static Const.DsdFilter getDsdFilter(PlaybackService service) {
        return service.getDsdFilter();
    }

    public static OutputFormatInfo getOutputFormatInfo(PlaybackService service) {
        return service.getOutputFormatInfo();
    }

    /**
     * Unlike setClearPhaseMode, this passes an index and byte data along with the mode, through
     * the service's saveClearPhaseParams.
     */
    public static void setClearPhaseWithData(PlaybackService service, Const.ClearPhaseMode mode, int index, byte[] data) {
        service.saveClearPhaseParams(mode, index, data);
    }

    public static void setClearPhaseMode(PlaybackService service, Const.ClearPhaseMode mode) {
        service.setClearPhaseMode(mode);
    }

    public static Const.ClearPhaseMode getClearPhaseMode(PlaybackService service) {
        return service.getClearPhaseMode();
    }

    public static PlayItemQuery getPlayItemQuery(PlaybackService service) {
        return service.getPlayItemQuery();
    }

    public static void seekToPosition(PlaybackService service, int position) {
        service.seekTo(position);
    }


    /**
     * Logs on a background thread with playlist index 0.
     */
    public static void logPlaylistOperationNoIndex(Context context, AlPlaylistOperation operation, long playlistId) {
        logPlaylistOperationAsync(context, operation, playlistId, 0);
    }

    /**
     * Starts a new thread for each call, so the playlist query in logPlaylistOperation runs off
     * the caller's thread; the arguments are captured as finals for the Runnable.
     */
    public static void logPlaylistOperationAsync(final Context context, final AlPlaylistOperation operation, final long playlistId, final int playlistIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                logPlaylistOperation(context, operation, playlistId, playlistIndex);
            }
        }).start();
    }

    /**
     * Reads the one playlist row whose _id matches, takes its song count, name and two dates, and
     * logs them with the given index. A null context, null cursor or no matching row logs nothing,
     * and the cursor is closed whenever it is non-null. It runs synchronously, so logAddedTracks
     * calls it on the caller's thread.
     */
    public static void logPlaylistOperation(Context context, AlPlaylistOperation operation, long playlistId, int playlistIndex) {
        final AlPlayerType playerType = AlPlayerType.LOCAL_PLAYER;
        final AlPlaylistType playlistType = AlPlaylistType.PLAYLIST;

        Cursor cursor = null;

        if (context != null) {
            cursor = new PlaylistList()
                    .setProjection(playlistProjection())
                    .setSelection("_id = ?", new String[]{String.valueOf(playlistId)})
                    .setLimit(1)
                    .query(context);

            if (cursor != null && cursor.moveToFirst()) {
                int nSongs = cursor.getInt(cursor.getColumnIndexOrThrow("numsongs"));
                String playlistName = cursor.getString(cursor.getColumnIndexOrThrow("playlist_name"));
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));

                LocalPlayerLogHelper.logPlaylistOperation(operation, nSongs, playlistId, dateAdded, dateModified, playlistName, playlistIndex, playerType, playlistType);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The queue has no row to read, so id and dates are 0 and the name is fixed; opPosition goes
     * in the index argument and queueSize as the song count.
     */
    public static void logPlayQueueOperation(AlPlaylistOperation operation, int opPosition, int queueSize) {
        final AlPlayerType playerType = AlPlayerType.LOCAL_PLAYER;
        final AlPlaylistType playlistType = AlPlaylistType.PLAYQUEUE;
        final long playlistId = 0;
        final long dateAdded = 0;
        final long dateModified = 0;
        final String name = "PlayQueue";

        LocalPlayerLogHelper.logPlaylistOperation(operation, queueSize, playlistId, dateAdded, dateModified, name, opPosition, playerType, playlistType);
    }

    /**
     * Runs through ThreadProvider, where logPlaylistOperationAsync starts a Thread of its own.
     */
    public static void logFavoriteOperationAsync(final Context context, final AlPlaylistOperation operation, final int position) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                logFavoriteOperationDirect(context, operation, position);
            }
        });
    }

    /**
     * Package-visible synchronous route to the private logger; logFavoriteOperationAsync runs the
     * same call in the background.
     */
    static void logFavoriteOperationDirect(Context context, AlPlaylistOperation operation, int position) {
        logFavoriteOperation(context, operation, position);
    }

    /**
     * Like the queue logger it uses 0 ids and a fixed name, but the song count is queried from the
     * favourite track list when this runs; a null context returns without logging.
     */
    private static void logFavoriteOperation(Context context, AlPlaylistOperation operation, int position) {
        final AlPlayerType playerType = AlPlayerType.LOCAL_PLAYER;
        final AlPlaylistType playlistType = AlPlaylistType.FAVORITELIST;
        final long playlistId = 0;
        final long dateAdded = 0;
        final long dateModified = 0;
        final String name = "Favorite";
        final int nSongs;

        TrackList trackList;

        if (context == null) {
            return;
        }

        // Get total favorite tracks
        trackList = TrackListFactory.favoriteTracks(null);
        // The list is built with a null projection, and only its song count is read here.
        nSongs = trackList.getInfo(context).getNumSongs();

        LocalPlayerLogHelper.logPlaylistOperation(operation, nSongs, playlistId, dateAdded, dateModified, name, position, playerType, playlistType);
    }

    /**
     * These names must match the columns read in logPlaylistOperation, which throws through
     * getColumnIndexOrThrow if one is missing.
     */
    private static String[] playlistProjection() {
        String[] projection = {
                "_id",
                "numsongs",
                "playlist_name",
                "date_added",
                "date_modified"
        };
        return projection;
    }

    /**
     * Of these columns, addAlbumToPlaylist reads only _id from the album cursor.
     */
    private static String[] artistProjection() {
        String[] projection = {
                "_id",
                "artist"
        };
        return projection;
    }

    /**
     * Passed to the recently played, recently added and favourite track lists in
     * addItemsByListType.
     */
    private static String[] trackProjection() {
        String[] projection = {
                "_id",
                "media_id",
                "title",
                "artist",
                "bitspersample",
                "samplingrate"
        };
        return projection;
    }

    /**
     * Maps the error to a message: MEDIA_ERROR_ALL_SKIP instead shows an OK dialog and returns,
     * and any error not listed gets the generic ri message. The snackbar appears only when view is
     * non-null, so a null view drops the message.
     */
    public static void showPlaybackError(FragmentActivity activity, Const.Error error, View view) {
        String errorMessage = null;

        switch (error) {
            case MEDIA_ERROR_UNSUPPORTED:
                errorMessage = activity.getString(R.string.si);
                break;
            case MEDIA_ERROR_CANNOT_OPEN:
                errorMessage = activity.getString(R.string.ui);
                break;
            case MEDIA_ERROR_ALL_SKIP:
                (new OkDialogFragment.Builder(R.string.w4)).build().show(activity.getSupportFragmentManager(), null);
                return;
            default:
                errorMessage = activity.getString(R.string.ri);
                break;
        }
        if (view != null && errorMessage != null) {
            SnackBarUtil.makeShortMultilineTextSnackBar(view, errorMessage).show();
        }
    }
}
