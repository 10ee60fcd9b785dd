/*
 * Lists the tracks of one genre under a header that shows the genre name, its song count and an
 * artwork image. The genre id travels in the fragment arguments and getContainerId reads it back
 * for every query. Alongside whatever the base class loads, initLoader starts loader 8 for
 * GenreInfo and destroyLoader tears it down again. updateHeaderVisibility inflates the header and
 * caches its views, and onLoadFinished later writes into those cached views, so the header must
 * exist before the genre info arrives. initViews and clearViews register and unregister the
 * fragment on the event bus as a pair.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.GenreInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

public class LPGenreTrackBrowseFragment extends LPBaseTrackBrowseFragment {

    /**
     * Stores the device UUID and the genre id under the keys that getContainerId and the base
     * class read back. deviceId must be non-null because getUuid is called on it.
     */
    public static LPGenreTrackBrowseFragment newInstance(DeviceId deviceId, long genreId) {
        LPGenreTrackBrowseFragment fragment = new LPGenreTrackBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        args.putLong("KEY_GENRE_ID", genreId);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView titleView;
    private TextView subtitleView;
    private ImageView artworkView;
    private View infoView;
    /**
     * Fetches header artwork asynchronously from the genre's track list and reports it, keyed by a
     * Long id, to the listener passed in onLoadFinished.
     */
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_GENRE_TRACK;
    }

    @Override
    protected void initLoader() {
        super.initLoader();

        // Loader id 8 loads the genre header info.
        LoaderManager.getInstance(this).initLoader(8, null, loaderCallbacks);
    }

    /**
     * Loads the GenreInfo for the current genre and fills the header from it.
     */
    private final LoaderManager.LoaderCallbacks<GenreInfo> loaderCallbacks = new LoaderManager.LoaderCallbacks<GenreInfo>() {
        @Override
        public Loader<GenreInfo> onCreateLoader(int id, Bundle args) {
            // The loader id and args are ignored, and the genre always comes from getContainerId.
            return new GenreInfo.Creator(getContainerId()).createLoader(getContext());
        }

        @Override
        public void onLoaderReset(Loader<GenreInfo> loader) {
        }

        @Override
        public void onLoadFinished(Loader<GenreInfo> loader, GenreInfo data) {
            // Nothing is done unless both guards pass. formatItemCount below also needs getActivity() to be
            // non-null.
            if (isDetached() || getActivity() == null) {
                return;
            }

            // With no genre info the header keeps its place but shows empty texts and hides the
            // info row, whose click would open the menu. The artwork is left as it was.
            if (data == null) {
                titleView.setText("");
                subtitleView.setText("");
                infoView.setVisibility(View.GONE);

                return;
            }

            String rawTitleStr = data.getName();
            // A null or empty genre name falls back to the R.string.rj string, so the title is
            // never blank here.
            String titleStr = TextUtils.isEmpty(rawTitleStr) ? getString(R.string.rj) : rawTitleStr;

            infoView.setVisibility(View.VISIBLE);
            titleView.setText(titleStr);
            // The song count comes from GenreInfo, not from the loaded track list.
            subtitleView.setText(LPUtils.formatItemCount(getActivity(), data.getSongCount(), false));

            // The track list built here, with a null second argument, serves only as the source
            // for artwork. The rows themselves come from createTrackList.
            TrackList tracks = TrackListFactory.genreTracks(getContainerId(), null);

            thumbnailFactory.load(getContext(), getContainerId(), tracks, getListPadding(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long id, Bitmap artwork) {
                    // When no artwork can be derived, the R.drawable.A drawable is shown so the
                    // image view is never left empty.
                    if (artwork != null) {
                        artworkView.setImageBitmap(artwork);
                    } else {
                        artworkView.setImageDrawable(loadDrawable(R.drawable.A));
                    }
                }
            });
        }
    };

    @Override
    protected void initViews() {
        // Must stay paired with clearViews so that onSongPalServicesBound receives bus events only
        // while the views exist.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView) {
        // Inflated with the list as parent only for layout parameters; addHeaderView below
        // attaches it.
        View v = inflater.inflate(R.layout.N, listView, false);

        titleView = v.findViewById(R.id.V4);
        subtitleView = v.findViewById(R.id.Bb);
        artworkView = v.findViewById(R.id.e3);
        infoView = v.findViewById(R.id.p8);
        // The content description is R.string.J1 with R.string.xj inserted as its format argument.
        infoView.setContentDescription(String.format(getString(R.string.J1), getString(R.string.xj)));

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the title text at click time, so the menu is named after whatever the
                // header currently shows, including the fallback name.
                BusProvider.getBus().post(LPContentMenuEvent.createSingleNameMenu(
                        deviceId, getContainerId(), titleView.getText().toString(),
                        LPUtils.ViewType.GENRE, true));
            }
        });

        // Added with null data and isSelectable false, so the header row takes no item clicks of
        // its own. Only infoView reacts to clicks.
        listView.addHeaderView(v, null, false);

        animateIn(v.findViewById(R.id.m1));

        fadeInView(titleView, true);
        fadeInView(subtitleView, true);
        fadeInView(subtitleView, true);
        fadeInView(artworkView, true);
        fadeInView(infoView, true);

        // Called last, after this header has been added to the list.
        super.updateHeaderVisibility(inflater, listView);
    }

    @Override
    protected TrackList createTrackList() {
        // The list is all tracks filtered by this fragment's genre id.
        return new AllTrackList().setGenreId(getContainerId());
    }

    @Override
    protected long getParentId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar title is set before the base class sets up the view.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void destroyLoader() {
        // Mirrors initLoader and removes loader 8 before the base class destroys its own loaders.
        LoaderManager.getInstance(this).destroyLoader(8);
        super.destroyLoader();
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.GENRE_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.GENRE_TRACK;
    }

    @Override
    protected long getContainerId() {
        // Requires arguments set by newInstance; getArguments would be null otherwise. A missing
        // key yields 0.
        return getArguments().getLong("KEY_GENRE_ID");
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }
}
