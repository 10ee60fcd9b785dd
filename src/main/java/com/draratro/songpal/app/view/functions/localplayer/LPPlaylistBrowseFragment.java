/*
 * Shows the media database's playlists in a list, newest modification first, with one header row
 * for creating a playlist and three footer rows for favorites, recently added and recently played
 * tracks. The base class loads the playlist cursor and hands it to handleLoadFinished, which adds
 * the footers the first time and logs every playlist. Three separate LoaderCallbacks, started in
 * updateHeaderVisibility, fill each footer's count and thumbnail. Clicks on rows go to
 * onListItemSelected, which tells rows apart by their view tag; the click areas inside rows post
 * menu events on the bus. The fragment is registered on the bus only between initViews and
 * clearViews.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistNameEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.storage.LPPreference;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.QueryOrder;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackListInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.PlaylistList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.squareup.otto.Subscribe;

/**
 * Displays a list of playlists.
 */
public class LPPlaylistBrowseFragment extends LPBaseListViewFragment implements LPTabBrowseFragment.OnTabChangedListener {
  /**
   * Every one of these columns is later read by name with getColumnIndexOrThrow, in
   * logPlaylistsAndFavorites and in bindView. Removing one makes those reads throw
   * IllegalArgumentException.
   */
  private static final String[] PLAYLIST_COLUMNS = {
          "_id",
          "playlist_name",
          "numsongs",
          "date_added",
          "date_modified"
  };

  // Rows for <favorite>, <recently added> and <recently played>
  private ThumbnailFactory<Long> playlistThumbnailFactory = new ThumbnailFactory<>();
  /**
   * Used only by the three footer rows. It is kept apart from playlistThumbnailFactory, so the
   * footer keys 0, 1 and 2 never share a map with real playlist _id values.
   */
  private ThumbnailFactory<Long> trackThumbnailFactory = new ThumbnailFactory<>();
  private View favoriteRow;
  private View recentlyAddedRow;
  private View recentlyPlayedRow;
  /**
   * These are not database ids; each is used only as the footer row's key in
   * trackThumbnailFactory.
   */
  private Long favoriteListId = 0L;
  private Long recentlyAddedListId = 1L;
  private Long recentlyPlayedListId = 2L;
  private ImageView favoriteThumbnail;

  private ImageView recentlyAddedThumbnail;
  private ImageView recentlyPlayedThumbnail;

  private TextView favoriteCountText;
  private TextView recentlyAddedCountText;
  private View recentlyAddedClickArea;

  private View recentlyPlayedClickArea;
  private TextView recentlyPlayedCountText;

  /**
   * Set by the favorite loader, and 0 when there are none. The favorite click reads it as the "has
   * tracks" flag, and logPlaylistsAndFavorites logs whatever value it holds at that moment.
   */
  int favoriteTrackCount;


  /**
   * The device UUID goes into the fragment arguments, which the framework keeps when it re-creates
   * the fragment.
   */
  public static LPPlaylistBrowseFragment newInstance(DeviceId deviceId) {
    LPPlaylistBrowseFragment fragment = new LPPlaylistBrowseFragment();
    Bundle args = new Bundle();
    args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Logs the number of playlists, then one property entry per cursor row. It finishes with a
   * favorites entry that uses id 0 and zero dates.
   */
  private void logPlaylistsAndFavorites(Cursor c) {
    final int numPlaylists = c.getCount();
    LocalPlayerLogHelper.logNumberOfPlaylists(numPlaylists);
    // Send property for each playlist
    final int origPosition = c.getPosition();
    // moveToFirst returns false on an empty cursor. In that case only the count 0 and the
    // favorites entry are logged.
    if (c.moveToFirst()) {
      do {
        final long id = c.getLong(c.getColumnIndexOrThrow("_id"));
        final int numSongs = c.getInt(c.getColumnIndexOrThrow("numsongs"));
        final String title = c.getString(c.getColumnIndexOrThrow("playlist_name"));
        final long dateAdded = c.getLong(c.getColumnIndexOrThrow("date_added"));
        final long dateModified = c.getLong(c.getColumnIndexOrThrow("date_modified"));
        LocalPlayerLogHelper.logPlaylistProperty(numSongs, id, dateAdded, dateModified, title,
                AlPlayerType.LOCAL_PLAYER, AlPlaylistType.PLAYLIST);
      } while (c.moveToNext());
    }
    c.moveToPosition(origPosition);
    LocalPlayerLogHelper.logPlaylistProperty(favoriteTrackCount, 0L, 0L, 0L, "Favorite", AlPlayerType.LOCAL_PLAYER, AlPlaylistType.FAVORITELIST);
  }

  @Override
  protected int getLoaderId() {
    // Must differ from the footer loader ids 20, 17 and 18, which share this fragment's
    // LoaderManager.
    return 11;
  }

  @Override
  public AlScreen getScreen() {
    return AlScreen.PLAYER_BROWSE_PLAYLIST;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // The menu can be rebuilt while this item is already present, so inflating only when R.id.q is
    // missing keeps the search item from appearing twice.
    if (menu.findItem(R.id.q) == null) {
      inflater.inflate(R.menu.d, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.q) {
      // Consumes the click after asking, through the bus, for keyword search on this device.
      BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean isEmptyViewSuppressed() {
    return true;
  }

  @Override
  protected boolean isFragmentAttached() {
    // Counts as attached only when the fragment is resumed and the stored last-selected tab index
    // is 0.
    return isResumed() && LPPreference.getLastSelectedTab() == 0;
  }

  @Override
  public void onTabSelected() {
    // viewHelper can still be null when tab selection arrives, so the screen is logged only once
    // it exists.
    if (viewHelper != null) {
      viewHelper.logScreen(this);
    }
  }

  @Override
  public void onTabUnselected() {
    LocalPlayerLogHelper.logLeftScreen(this);
  }

  @Override
  protected void initViews() {
    // Otto's unregister throws if this object was never registered, so this call and the one in
    // clearViews must stay paired.
    BusProvider.getBus().register(this);
  }

  @Override
  protected void setScreenActive(boolean isActive) {
    // Do nothing
  }

  @Override
  protected void clearViews() {
    BusProvider.getBus().unregister(this);
  }

  @Override
  protected void destroyLoader() {
    // Tears down the three footer loaders started in updateHeaderVisibility, then lets the base
    // class destroy its own loader.
    LoaderManager.getInstance(this).destroyLoader(20);
    LoaderManager.getInstance(this).destroyLoader(17);
    LoaderManager.getInstance(this).destroyLoader(18);
    super.destroyLoader();
  }

  @Override
  protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView) {
    // Builds the header row and the three footer rows, but only the header is added here. The
    // footers are attached in handleLoadFinished once the playlist cursor arrives. The footer
    // loaders are started last because their callbacks touch the click areas and text views
    // assigned above.
    super.updateHeaderVisibility(inflater, listView);

    // Playlist create row
    View playlistCreateRow = inflater.inflate(R.layout.a3, listView, false);

    TextView nameText = (TextView) playlistCreateRow.findViewById(R.id.J7);
    nameText.setText(getString(R.string.oc));

    ImageView imageView = (ImageView) playlistCreateRow.findViewById(R.id.I7);
    imageView.setImageDrawable(loadDrawable(R.drawable.y2));

    // Each fixed row's tag string must match a branch in onListItemSelected, or clicks on that row
    // do nothing.
    playlistCreateRow.setTag("create_playlist");
    listView.addHeaderView(playlistCreateRow, null, true);

    // Added <favorite> <recently added> <recently played> in the last row

    //---------------------- favorite row --------------------------
    favoriteRow = inflater.inflate(R.layout.i3, listView, false);

    TextView nameTextFavorite = favoriteRow.findViewById(R.id.Ld);
    String nameFavoriteStr = getString(R.string.c5);
    nameTextFavorite.setText(nameFavoriteStr);

    favoriteCountText = (TextView)favoriteRow.findViewById(R.id.Cb);

    final View clickAreaFavorite = favoriteRow.findViewById(R.id.p8);
    // Every row in this fragment uses the same description, built by formatting R.string.J1 with
    // R.string.yj.
    clickAreaFavorite.setContentDescription(String.format(getString(R.string.J1), getString(R.string.yj)));
    clickAreaFavorite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // favoriteTrackCount is read when the click happens, so the menu flag reflects the latest
        // count the favorite loader has set.
        BusProvider.getBus().post(LPContentMenuEvent.createFavoriteMenu(deviceId, getString(R.string.c5), getString(R.string.V2), (favoriteTrackCount > 0)));
      }
    });
    favoriteThumbnail = (ImageView) favoriteRow.findViewById(R.id.d6);
    favoriteRow.setTag("favorite");
    //--------------------- recently added row -----------------------------
    recentlyAddedRow = inflater.inflate(R.layout.i3, listView, false);
    recentlyAddedClickArea = recentlyAddedRow.findViewById(R.id.p8);
    recentlyAddedCountText = (TextView)recentlyAddedRow.findViewById(R.id.Cb);
    TextView nameTextRecentlyAdded = recentlyAddedRow.findViewById(R.id.Ld);
    String nameStr = getString(R.string.oi);
    nameTextRecentlyAdded.setText(nameStr);

    recentlyAddedClickArea.setContentDescription(String.format(getString(R.string.J1), getString(R.string.yj)));
    recentlyAddedClickArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BusProvider.getBus().post(LPContentMenuEvent.createMenu(deviceId, getString(R.string.oi), getString(R.string.V2), LPUtils.ViewType.RECENTLY_ADDED));
      }
    });
    recentlyAddedThumbnail = (ImageView) recentlyAddedRow.findViewById(R.id.d6);
    recentlyAddedRow.setTag("recently_added_list");
    //---------------------recently played row---------------------
    recentlyPlayedRow = inflater.inflate(R.layout.i3, listView, false);
    recentlyPlayedClickArea = recentlyPlayedRow.findViewById(R.id.p8);
    recentlyPlayedCountText = (TextView)recentlyPlayedRow.findViewById(R.id.Cb);
    TextView nameTexrecently = recentlyPlayedRow.findViewById(R.id.Ld);
    String nameRecentlyStr = getString(R.string.pi);
    nameTexrecently.setText(nameRecentlyStr);

    recentlyPlayedClickArea.setContentDescription(String.format(getString(R.string.J1), getString(R.string.yj)));
    recentlyPlayedClickArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BusProvider.getBus().post(LPContentMenuEvent.createMenu(deviceId, getString(R.string.pi), getString(R.string.V2), LPUtils.ViewType.RECENTLY_PLAYED));
      }
    });
    recentlyPlayedThumbnail = (ImageView) recentlyPlayedRow.findViewById(R.id.d6);
    recentlyPlayedRow.setTag("recently_played_list");

    // initLoader reuses an existing loader with the same id and redelivers its last result, so
    // re-creating the views does not start the queries again.
    LoaderManager.getInstance(this).initLoader(20, null, favoriteCountLoaderCallbacks);
    LoaderManager.getInstance(this).initLoader(17, null, recentlyAddedLoaderCallbacks);
    LoaderManager.getInstance(this).initLoader(18, null, recentlyPlayedLoaderCallbacks);
  }


  @Override
  protected CursorAdapter createAdapter() {
    // The adapter starts without a cursor; the base class supplies one when loading finishes.
    return new LPPlaylistAdapter(getContext(), null);
  }

  @Override
  protected DbItemList createItemList() {
    // Sorting by date_modified in descending order puts the most recently changed playlist at the
    // top.
    return createPlaylistList()
            .setProjection(PLAYLIST_COLUMNS)
            .setOrderBy("date_modified", QueryOrder.DESCEND);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    registerForContextMenu(listView);

    // Header, footer and playlist rows all go through onListItemSelected, which decides by the
    // clicked view's tag.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemSelected(view);
      }
    });
  }


  @Subscribe
  @Override
  public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
    // Declared here with @Subscribe so the bus delivers the event to this instance; the body only
    // passes it to the base class.
    super.onSongPalServicesBound(event);
  }

  @Override
  protected boolean hasNoHeaders() {
    return true;
  }

  /**
   * createItemList applies the projection and ordering to whatever list this returns.
   */
  protected DbItemList createPlaylistList() {
    return new PlaylistList();
  }


  /**
   * Inflates each playlist row from layout i3 and keeps a ViewHolder in the row's tag, so recycled
   * rows skip the findViewById lookups.
   */
  private class LPPlaylistAdapter extends ResourceCursorAdapter {


    private LPPlaylistAdapter(Context context, Cursor cursor) {
      super(context, R.layout.i3, cursor, 0 /* flags */);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      final View view = super.newView(context, cursor, parent);
      view.setTag(new ViewHolder(view, LPPlaylistBrowseFragment.this.deviceId));
      return view;
    }


    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
      ViewHolder holder = (ViewHolder) view.getTag();
      // The old id is captured before it is overwritten, so bindThumbnail can tell whether a
      // recycled row now shows a different playlist. A fresh holder starts at 0.
      long prevPlaylistId = holder.playlistId;

      holder.rowView.setContentDescription(String.format(getString(R.string.J1), getString(R.string.yj)));

      holder.playlistId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      final String name = cursor.getString(cursor.getColumnIndexOrThrow("playlist_name"));
      holder.nameText.setText(name);

      final int numPlaylistSongs = cursor.getInt(cursor.getColumnIndexOrThrow("numsongs"));
      holder.countText.setText(LPUtils.formatItemCount(context, numPlaylistSongs, true));
      // Stored so the holder's click area can report, at click time, whether this playlist has any
      // tracks.
      holder.trackCount = numPlaylistSongs;

      slideInIfAnimated(view);

      bindThumbnail(holder, prevPlaylistId);
    }


    /**
     * If a row recycled from playlist 5 is bound to playlist 9, the pending load for key 5 is
     * cancelled and the image cleared before 9 loads. Without this, the previous playlist's art
     * could land on the new row.
     */
    private void bindThumbnail(final ViewHolder holder, long prevPlaylistId) {
      if (holder.playlistId != prevPlaylistId) {
        playlistThumbnailFactory.cancel(prevPlaylistId);
        holder.thumbnailView.setImageBitmap(null);
      }

      // Only the media and album id columns are needed to build the thumbnail.
      TrackList trackList = TrackListFactory.playlistTracks(holder.playlistId,
              new String[] {"media_id", "effective_album_id"}
      );
      playlistThumbnailFactory.load(getContext(), holder.playlistId, trackList,
              getHeaderOffset(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long key, Bitmap bitmap) {
                  // A null bitmap means no artwork could be made, so a fixed placeholder drawable
                  // is shown instead.
                  if (bitmap != null) {
                    holder.thumbnailView.setImageBitmap(bitmap);
                  } else {
                    holder.thumbnailView.setImageDrawable(loadDrawable(R.drawable.x));
                  }
                }
              });
    }
  }

  /**
   * Counts favorite tracks with an "_id"-only query, then starts a separate thumbnail load over
   * the favorites list.
   */
  private final LoaderManager.LoaderCallbacks<TrackListInfo> favoriteCountLoaderCallbacks
          = new LoaderManager.LoaderCallbacks<TrackListInfo>() {

    @Override
    public Loader<TrackListInfo> onCreateLoader(int id, Bundle args) {
      String[] projection = new String[] {"_id"};
      return TrackListFactory.favoriteTracks(projection).createInfoLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<TrackListInfo> loader, TrackListInfo data) {
      // Bit 4 marks the favorite callback as running. Both exit paths clear it, just as bits 2, 8
      // and 0x10 are used by the main, recently added and recently played handlers.
      loadState |= 4;
      // Without an activity, getString and getContext would fail, so the result is dropped.
      if (isDetached() || getActivity() == null) {
        loadState &= ~4;
        return;
      }

      // Show track count
      if( data != null && data.getNumSongs() != 0) {
        favoriteTrackCount = data.getNumSongs();
        favoriteCountText.setText(getString(R.string.hj, favoriteTrackCount));
      }else{
        favoriteTrackCount = 0;
        favoriteCountText.setText(getString(R.string.L3));
      }

      //set thumbnail
      String[] columns = {"media_id", "effective_album_id"};
      TrackList trackList = TrackListFactory.favoriteTracks(columns);
      // Key 0 in the shared trackThumbnailFactory belongs to this row.
      trackThumbnailFactory.load(getContext(), favoriteListId, trackList,
              getHeaderOffset(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long key, Bitmap bitmap) {
                  if (bitmap != null) {
                    favoriteThumbnail.setImageBitmap(bitmap);
                  } else {
                    favoriteThumbnail.setImageDrawable(loadDrawable(R.drawable.v));
                  }
                }
              });

      loadState &= ~4;
    }

    @Override
    public void onLoaderReset(Loader<TrackListInfo> loader) {
      // Do nothing
    }
  };

  private final LoaderManager.LoaderCallbacks<TrackListInfo> recentlyAddedLoaderCallbacks
          = new LoaderManager.LoaderCallbacks<TrackListInfo>() {

    @Override
    public Loader<TrackListInfo> onCreateLoader(int id, Bundle args) {
      // Hide the <Recently added> menu button until the track list info is loaded
      recentlyAddedClickArea.setVisibility(View.GONE);
      String[] projection = new String[] {"_id"};
      return TrackListFactory.recentlyAdded( projection).createInfoLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<TrackListInfo> loader, TrackListInfo data) {
      loadState |= 8;
      if (isDetached() || getActivity() == null) {
        loadState &= ~8;
        return;
      }

      // Show track count
      if( data != null && data.getNumSongs() != 0) {
        recentlyAddedClickArea.setVisibility(View.VISIBLE);
        recentlyAddedCountText.setText(getString(R.string.hj, data.getNumSongs()));
      }else{
        recentlyAddedClickArea.setVisibility(View.GONE);
        recentlyAddedCountText.setText(getString(R.string.L3));
      }

      //set thumbnail
      String[] columns = {"media_id", "effective_album_id"};
      TrackList trackList = TrackListFactory.recentlyAdded( columns);

      trackThumbnailFactory.load(getContext(), recentlyAddedListId, trackList,
              getHeaderOffset(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long key, Bitmap bitmap) {
                  if (bitmap != null) {
                    recentlyAddedThumbnail.setImageBitmap(bitmap);
                  } else {
                    recentlyAddedThumbnail.setImageDrawable(loadDrawable(R.drawable.w));
                  }
                }
              });

      loadState &= ~8;
    }

    @Override
    public void onLoaderReset(Loader<TrackListInfo> loader) {
      // Do nothing
    }
  };

  private final LoaderManager.LoaderCallbacks<TrackListInfo> recentlyPlayedLoaderCallbacks
          = new LoaderManager.LoaderCallbacks<TrackListInfo>() {

    @Override
    public Loader<TrackListInfo> onCreateLoader(int id, Bundle args) {
      // Hide the <Recently played> menu button until the track list info is loaded
      recentlyPlayedClickArea.setVisibility(View.GONE);
      String[] projection = new String[] {"_id"};
      return TrackListFactory.recentlyPlayed(projection).createInfoLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<TrackListInfo> loader, TrackListInfo data) {
      // 0x10 (16) is this callback's own bit, distinct from 2, 4 and 8.
      loadState |= 0x10;
      if (isDetached() || getActivity() == null) {
        loadState &= ~0x10;
        return;
      }

      // Same rule as recently added: the click area is shown only for a non-zero count, otherwise
      // the L3 text is shown and the area hidden.
      if(data != null && data.getNumSongs() != 0) {
        recentlyPlayedClickArea.setVisibility(View.VISIBLE);
        recentlyPlayedCountText.setText(getString(R.string.hj, data.getNumSongs()));
      }else{
        recentlyPlayedClickArea.setVisibility(View.GONE);
        recentlyPlayedCountText.setText(getString(R.string.L3));
      }

      //set thumbnail
      String[] columns = {"media_id", "effective_album_id"};
      TrackList trackList = TrackListFactory.recentlyPlayed(columns);
      // Key 2 in the shared trackThumbnailFactory belongs to this row.
      trackThumbnailFactory.load(getContext(), recentlyPlayedListId, trackList,
              getHeaderOffset(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long key, Bitmap bitmap) {
                  if (bitmap != null) {
                    recentlyPlayedThumbnail.setImageBitmap(bitmap);
                  } else {
                    recentlyPlayedThumbnail.setImageDrawable(loadDrawable(R.drawable.y));
                  }
                }
              });

      loadState &= ~0x10;
    }

    @Override
    public void onLoaderReset(Loader<TrackListInfo> loader) {
      // Do nothing
    }
  };

  @Override
  protected void handleLoadFinished(Loader loader, Object data) {
    // Bit 2 marks the main playlist result as being handled. It is cleared on both the early
    // return and the normal exit.
    loadState |= 2;
    if (isDetached() || getActivity() == null) {
      loadState &= ~2;
      return;
    }

    final int footerCount = listView.getFooterViewsCount();
    // Footers are added only while none exist, so later cursor reloads neither duplicate the three
    // rows nor repeat the logging.
    if (footerCount == 0) {

      logPlaylistsAndFavorites((Cursor) data);

      // The order of these calls fixes the on-screen order: favorite, recently added, recently
      // played.
      listView.addFooterView(favoriteRow,null,true);
      listView.addFooterView(recentlyAddedRow, null, true);
      listView.addFooterView(recentlyPlayedRow, null, true);

      slideInAnimated(favoriteRow, true);
      slideInAnimated(recentlyAddedRow, true);
      slideInAnimated(recentlyPlayedRow, true);
    }

    // The footers are already in place when the base class takes the new data.
    super.handleLoadFinished(loader, data);

    loadState &= ~2;
  }

  public void onListItemSelected(View view) {
    // Fixed rows carry a String tag and playlist rows carry a ViewHolder. An unmatched string, or
    // any other tag, is ignored.
    if (view.getTag() instanceof String) {
      String Header_tag =(String) view.getTag();
      if (Header_tag.equals("recently_added_list")) {
        LPNewlyAddedTrackBrowseFragment recentlyAddedFragment = LPNewlyAddedTrackBrowseFragment.newInstance(deviceId);
        showFragmentDelayed(recentlyAddedFragment, LPNewlyAddedTrackBrowseFragment.class.getName());
      } else if(Header_tag.equals("recently_played_list")){
        LPRecentlyPlayedTrackBrowseFragment recentlyPlayedFragment = LPRecentlyPlayedTrackBrowseFragment.newInstance(deviceId);
        showFragmentDelayed(recentlyPlayedFragment, LPRecentlyPlayedTrackBrowseFragment.class.getName());
      } else if(Header_tag.equals("create_playlist")){
        // Creating a playlist only posts a naming event on the bus; no fragment is opened here.
        BusProvider.getBus().post(new LPPlaylistNameEvent(deviceId, getString(R.string.V2)));
      } else if(Header_tag.equals("favorite")){
        showFragmentDelayed(LPFavoriteTrackBrowseFragment.newInstance(deviceId), LPFavoriteTrackBrowseFragment.class.getName());
      }
    } else if (view.getTag() instanceof ViewHolder) {
      ViewHolder holder = (ViewHolder) view.getTag();
      // The playlist id comes from the holder, so it is the one most recently bound to this row.
      showFragmentDelayed(LPPlaylistTrackBrowseFragment.newInstance(deviceId, holder.playlistId), LPPlaylistTrackBrowseFragment.class.getName());
    }
  }


  /**
   * Caches a playlist row's views and its bound playlist id and track count. bindView overwrites
   * these fields on each bind.
   */
  static class ViewHolder {
    DeviceId deviceId;
    long playlistId;
    long trackCount;

    View rowView;
    TextView nameText;
    TextView countText;
    ImageView thumbnailView;

    public ViewHolder(View view, DeviceId deviceId) {
      nameText = (TextView) view.findViewById(R.id.Ld);
      countText = (TextView) view.findViewById(R.id.Cb);
      thumbnailView = (ImageView) view.findViewById(R.id.d6);

      rowView = view.findViewById(R.id.p8);
      this.deviceId = deviceId;

      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // playlistId, the name text and trackCount are read at click time, so a recycled holder
          // reports the playlist currently bound to it, not the one it was created for.
          BusProvider.getBus().post(LPContentMenuEvent.createSingleNameMenu(ViewHolder.this.deviceId, playlistId, nameText.getText().toString(), LPUtils.ViewType.PLAYLIST, (trackCount > 0)));
        }
      });
    }
  }



}
