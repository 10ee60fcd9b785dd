/*
 * Keyword search screen for a local music library. A search field in the options menu splits the
 * typed text into at most five words and restarts three cursor loaders that query artists, albums
 * and tracks matching them. Each loader's cursor is swapped into one child cursor adapter of an
 * expandable list adapter, which shows only non-empty groups. Once all three loads finish, the
 * list or an empty view is shown and a saved scroll position may be restored. The arguments bundle
 * carries the device UUID, the last search text, the scroll position and a hide-keyboard flag
 * across pause and view recreation, while playback and foundation services arrive through a bus
 * event.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CursorAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayItemSelectEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.KeywordAlbumList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.KeywordArtistList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.KeywordTrackList;
import com.draratro.songpal.localplayer.playbackservice.OpenResponse;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Implements LoggableScreen so the action log reports this screen as the keyword search screen.
 */
public class LPKeywordSearchFragment extends Fragment implements LoggableScreen {

    /**
     * Taken from the arguments in onCreate and again when services are bound; passed to the
     * adapter and from there to every row holder.
     */
    @Nullable
    private DeviceId deviceId;
    /**
     * Stays null until onSongPalServicesBound receives it, so the playback paths check it and
     * return early while it is missing.
     */
    @Nullable
    private PlaybackService playbackService;
    @Nullable
    private FoundationService foundationService;
    /**
     * View fields are looked up in onCreateView and cleared in onDestroyView; loader callbacks
     * that run between those points use them without null checks.
     */
    @Nullable
    View contentContainer;
    @Nullable
    ExpandableListView listView;
    @Nullable
    View emptyView;
    @Nullable
    ProgressBar progressBar;
    /**
     * Created by the foundation service for the device once services are bound; while it is null,
     * track clicks are left unhandled and screen logging is skipped.
     */
    @Nullable
    private LPViewHelper viewHelper;
    /**
     * Inflated once and kept for the fragment's lifetime, so a view recreated after returning from
     * the back stack reuses the same hierarchy.
     */
    @Nullable
    private View rootView;
    /**
     * Main-looper handler for the delayed spinner and the delayed fragment switches, so both run
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Action view of the menu search item; null until onCreateOptionsMenu runs.
     */
    private SearchView searchView;
    /**
     * Text from the previous query-change callback, used to skip a repeated identical callback;
     * reset to null when the view is destroyed so the restored text triggers a fresh search.
     */
    private String lastQuery;
    /**
     * Number of loader deliveries since the last loader creation; compared with the three groups
     * to detect that a search has completed.
     */
    private int loadedCount;
    /**
     * Words of the current search, at most MAX_KEYWORD of them; also used as the keyword set when
     * a track starts playback.
     */
    private ArrayList<String> keywords;
    /**
     * Created once in setupSearchView and kept across view recreation.
     */
    private LPSearchBrowseAdapter adapter;

    /**
     * One callbacks object per result group, each pairing its projection with its group type; only
     * the DbItemList subclass built from the keywords differs.
     */
    private final SearchLoaderCallbacks artistCallbacks = new SearchLoaderCallbacks(ARTIST_COLUMNS,
            LPSearchBrowseAdapter.ARTIST_TYPE) {
        @Override
        DbItemList buildList(Set<String> keywords, String[] projection) {
            return new KeywordArtistList()
                    .filterByKeywords(keywords)
                    .setProjection(projection);
        }
    };
    private final SearchLoaderCallbacks albumCallbacks = new SearchLoaderCallbacks(ALBUM_COLUMNS,
            LPSearchBrowseAdapter.ALBUM_TYPE) {
        @Override
        DbItemList buildList(Set<String> keywords, String[] projection) {
            return new KeywordAlbumList()
                    .filterByKeywords(keywords)
                    .setProjection(projection);
        }
    };
    private final SearchLoaderCallbacks trackCallbacks = new SearchLoaderCallbacks(TRACK_COLUMNS,
            LPSearchBrowseAdapter.TRACK_TYPE) {
        @Override
        DbItemList buildList(Set<String> keywords, String[] projection) {
            return new KeywordTrackList()
                    .filterByKeywords(keywords)
                    .setProjection(projection);
        }
    };

    /**
     * Posted with a 500 ms delay when a load starts and removed when all loads finish, so the
     * spinner only appears for slow searches.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Destroys only the loaders that exist; destroying a loader that had delivered data runs
     * onLoaderReset, which clears that group's cursor.
     */
    private void destroyLoaders() {
        if (LoaderManager.getInstance(this).getLoader(LOADER_ID_ARTISTS) != null) {
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID_ARTISTS);
        }
        if (LoaderManager.getInstance(this).getLoader(LOADER_ID_ALBUMS) != null) {
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID_ALBUMS);
        }
        if (LoaderManager.getInstance(this).getLoader(LOADER_ID_TRACKS) != null) {
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID_TRACKS);
        }
    }

    /**
     * Wires the list once per adapter. Group headers swallow clicks so groups cannot collapse,
     * child clicks navigate or play, and any scroll state change moves focus off the search field.
     */
    private void setupListView() {

        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The device is read from the arguments again on every click; without a UUID the
                // click is left unhandled.
                if (getArguments() == null) return false;
                Serializable deviceIdUuid = getArguments().getSerializable(BUNDLE_KEY_UUID);
                if (!(deviceIdUuid instanceof UUID)) return false;
                DeviceId deviceId = DeviceId.of((UUID) deviceIdUuid);

                hideKeyboard();

                // The tag is the SearchViewHolder attached in LPSearchChildAdapter.newView and
                // filled by bindView, so its type and itemId describe the clicked row.
                SearchViewHolder holder = (SearchViewHolder) v.getTag();
                if (holder.type == LPSearchBrowseAdapter.ARTIST_TYPE) {
                    // Navigation is posted after ACTION_DELAY (150 ms), once the keyboard has been
                    // hidden, and it replaces this screen while adding it to the back stack.
                    showFragmentDelayed(LPArtistAlbumBrowseFragment.newInstance(deviceId, holder.itemId), LPArtistAlbumBrowseFragment.class.getName());
                    return true;
                } else if (holder.type == LPSearchBrowseAdapter.ALBUM_TYPE) {
                    showFragmentDelayed(LPAlbumTrackBrowseFragment.newInstance(deviceId, holder.itemId, true),
                            LPAlbumTrackBrowseFragment.class.getName());
                    return true;
                } else if (holder.type == LPSearchBrowseAdapter.TRACK_TYPE) {
                    // Track clicks need both the playback service and the view helper; before
                    // services are bound the click is left unhandled.
                    if (playbackService == null || viewHelper == null) return false;

                    // When the helper reports local playback or the Bluetooth audio local player,
                    // playItem runs with its selection event, sound-effect and log steps;
                    // otherwise the keyword track list is only opened in the playback service.
                    if (viewHelper.isLocalPlaybackAvailable() || viewHelper.isBtAudioLocalPlayer()) {
                        playItem(holder);
                    } else {
                        playKeywordTracks(holder);
                    }
                    return true;
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change moves focus from the search field to the list.
                searchView.clearFocus();
                listView.requestFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Configures the menu search view, attaches the query listener, restores the saved search text
     * and creates the adapter once. It reads getActivity() and getArguments() without checks, so
     * both must be present.
     */
    private void setupSearchView() {
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconified(false);

        Point lpLayoutSize;

        // On API 30 and above the usable width is the window bounds minus the navigation bar and
        // display cutout insets; older versions use the display size. Example: bounds 1080 wide
        // with a 0 left inset and a 126 right inset give 954, from which the margin dimension is
        // then subtracted for the max width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getActivity().getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Insets insets = windowInsets.getInsets(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            lpLayoutSize = new Point(
                    windowMetrics.getBounds().width() - insetsWidth,
                    windowMetrics.getBounds().height() - insetsHeight);

        } else {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            lpLayoutSize = new Point();
            display.getSize(lpLayoutSize);
        }
        searchView.setMaxWidth(lpLayoutSize.x - getResources().getDimensionPixelSize(R.dimen.lp_search_view_margin));

        searchView.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED | 0x02000000);
        // Adjust-nothing keeps the window from resizing when the keyboard opens over the results.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        searchView.setQueryHint(this.getResources().getString(R.string.LP_INTERNETRADIO_SEARCHBAR_TITLE));
        //-- padding 0 in searchview icon

        ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        // The magnifier icon is shrunk to zero max width and its drawable removed so the query
        // text starts at the plate's edge; the plate's background is then made transparent.
        searchIcon.setAdjustViewBounds(true);
        searchIcon.setMaxWidth(0);
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        searchIcon.setImageDrawable(null);
        searchView.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundColor(
                ContextCompat.getColor(getActivity(), android.R.color.transparent));

        TextView textView = (TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // Caps query input at 255 characters, which also bounds the text that is split into
        // keywords.
        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A callback repeating the previous text only hides the keyboard and does not
                // restart the loaders.
                if (lastQuery != null) {
                    if (lastQuery.equals(newText)) {
                        //-- Hide keyboard
                        hideKeyboard();
                        return false;
                    }
                }
                // applySearch stores the text in the arguments before the keyboard flag is
                // consumed. The flag, set true by saveState on pause, hides the keyboard only for
                // the first query change after the view returns, typically the one raised when
                // setupSearchView restores the text.
                applySearch(newText);

                if (getArguments().getBoolean(BUNDLE_KEY_HIDE_KEYBOARD, false)) {
                    hideKeyboard();
                }

                // Cleared after one use so later typing keeps the keyboard open.
                getArguments().putBoolean(BUNDLE_KEY_HIDE_KEYBOARD, false);

                lastQuery = newText;
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs no search of its own because every text change already searches;
                // it only applies the pending hide-keyboard flag and returns false so the view
                // keeps its default handling.
                if (getArguments().getBoolean(BUNDLE_KEY_HIDE_KEYBOARD, false)) {
                    hideKeyboard();
                }
                return false;
            }
        });
        // Setting the saved text with submit false raises onQueryTextChange, which runs the search
        // again for the restored text.
        String searchWord = getArguments().getString(BUNDLE_KEY_ORIGINAL_SEARCHWORD, null);
        searchView.setQuery(searchWord, false);

        // The adapter and the list listeners are created only the first time the menu is built for
        // this fragment instance.
        if (adapter == null) {
            adapter = new LPSearchBrowseAdapter(getContext(), deviceId);
            listView.setAdapter(adapter);
            this.setupListView();
        }
    }

    /**
     * Creates the fragment with its arguments bundle; a null device stores no UUID, so onCreate
     * leaves deviceId null and child clicks return unhandled.
     */
    @NonNull
    public static LPKeywordSearchFragment newInstance(@Nullable DeviceId deviceId) {
        LPKeywordSearchFragment fragment = new LPKeywordSearchFragment();
        Bundle bundle = new Bundle();
        if (deviceId != null) bundle.putSerializable(BUNDLE_KEY_UUID, deviceId.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens a keyword-track query around the clicked track in the playback service without the
     * extra steps of playItem; the response only clears the view helper's callback.
     */
    private void playKeywordTracks(SearchViewHolder holder) {
        if (playbackService == null) return;

        // The keyword list is copied into a set, so repeated words count once: "rock rock pop"
        // gives {rock, pop}.
        playbackService.open(LPUtils.buildQuery(
                holder.itemId, 0, 0, 0, new HashSet<>(keywords), PlayItemQuery.Type.KEYWORD_TRACKS),
                new PlaybackService.OpenListener() {
                    @Override
                    public void onOpenResponse(@NonNull OpenResponse response) {
                        if (viewHelper == null) return;
                        viewHelper.registerCallback(null);
                    }
                });
    }

    /**
     * Plays a track from the keyword results on the local output. The selection event is posted
     * first, while the current play item is still the old one; then Bluetooth audio is connected,
     * sound effects are set from whether a device is connected, the play action is logged and the
     * keyword query is played.
     */
    private void playItem(SearchViewHolder holder) {

        this.postPlayItemSelection(holder.itemId);

        if (viewHelper != null) {
            viewHelper.connectBtAudio();
        }
        if (foundationService != null) {
            LPUtils.setSoundEffectEnabled(playbackService, foundationService.hasConnectedDevice());
        }

        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PLAY_PLAYER, AlPlayerState.Changing.PLAY);
        LPUtils.playKeywordQuery(
                playbackService,
                holder.itemId,
                new HashSet<>(keywords),
                PlayItemQuery.Type.KEYWORD_TRACKS,
                null);
    }

    /**
     * Posts whether the click selects a different item: true when nothing is current or the
     * current item's sourceId differs from the clicked id, and false when the same track is
     * clicked again. Nothing is posted when the view helper or the service is missing, or when
     * DLNA is supported.
     */
    private void postPlayItemSelection(long itemId) {
        if (viewHelper == null || playbackService == null) return;

        //-- ignore playback operation
        if (viewHelper.isDlnaSupported()) return;

        PlayItemInfo info = LPUtils.getCurrentPlayItemInfo(playbackService);
        if (info != null) {
            BusProvider.getBus().post(new LPPlayItemSelectEvent(info.sourceId != itemId));
        } else {
            BusProvider.getBus().post(new LPPlayItemSelectEvent(true));
        }
    }

    /**
     * Turns the search text into keyword loads. Null or blank text hides the empty view, destroys
     * the loaders and clears every group; otherwise the trimmed text is split on runs of
     * whitespace and the three loaders are restarted with the keywords in the arguments bundle.
     */
    private void applySearch(String query) {
        // Stored even when blank, so a recreated view restores exactly what was typed.
        getArguments().putString(BUNDLE_KEY_ORIGINAL_SEARCHWORD, query);
        if (query == null || TextUtils.isEmpty(query.trim())) {
            emptyView.setVisibility(View.GONE);
            destroyLoaders();
            if (adapter != null) {
                adapter.swapCursor(LPSearchBrowseAdapter.ARTIST_TYPE, null);
                adapter.swapCursor(LPSearchBrowseAdapter.ALBUM_TYPE, null);
                adapter.swapCursor(LPSearchBrowseAdapter.TRACK_TYPE, null);
            }
            return;
        }
        Bundle args = getArguments();
        keywords = new ArrayList<>(Arrays.asList(query.trim().split("\\s+")));
        // Removes words from the end until MAX_KEYWORD remain: "a b c d e f g" keeps a to e, after
        // indexes 6 and 5 are removed.
        for (int i = keywords.size() - 1; i >= MAX_KEYWORD; i--) {
            keywords.remove(i);
        }
        // The same bundle serves as both the fragment arguments and the loader args, so the
        // keyword list also persists with the fragment.
        args.putStringArrayList(LPKeywordSearchFragment.BUNDLE_KEY_KEYWORD, keywords);
        // restartLoader drops the previous load for the same id, so fast typing only delivers
        // cursors for the latest search.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_ARTISTS, args, artistCallbacks);
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_ALBUMS, args, albumCallbacks);
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_TRACKS, args, trackCallbacks);
    }

    /**
     * Called on pause to remember the first visible position and that row's pixel offset, and to
     * arm position restoring and keyboard hiding for when results show again. Requires listView to
     * be non-null.
     */
    private void saveState(Bundle bundle) {
        bundle.putInt(BUNDLE_KEY_LISTVIEW_POSITION, listView.getFirstVisiblePosition());
        // With no visible rows, the previously saved top offset stays in the bundle.
        if (listView.getChildCount() > 0) {
            View v = listView.getChildAt(0);
            bundle.putInt(BUNDLE_KEY_LISTVIEW_TOP, v.getTop());
        }
        bundle.putBoolean(BUNDLE_KEY_RESTORE_POSITION, true);
        bundle.putBoolean(BUNDLE_KEY_HIDE_KEYBOARD, true);
    }

    private void selectListPosition(int position, int top) {
        if (listView != null) {
            listView.setSelectionFromTop(position, top);
        }
    }

    /**
     * Scrolls to the saved position and offset. resetSavedState then zeroes both values and sets
     * the restore flag again, so a later completed search scrolls back to the top.
     */
    private void restoreListPosition() {
        selectListPosition(
                getArguments().getInt(BUNDLE_KEY_LISTVIEW_POSITION, 0),
                getArguments().getInt(BUNDLE_KEY_LISTVIEW_TOP, 0));
        resetSavedState();
    }

    /**
     * When the contents provider reports that its DMS is not running, stops it and then starts it.
     * Requires foundationService to be set; the only caller, onSongPalServicesBound, checks it
     * first.
     */
    private void restartDms() {
        MobileContentsProvider provider = foundationService.getContentsProvider();
        if (!provider.isDmsRunning()) {
            //-- Stop dms.
            provider.stopDms();
            //-- Start dms.
            provider.startDms();
        }
    }

    /**
     * Applies the toolbar background color to the container and the list only when playback is
     * supported; the helper field is read into a local once.
     */
    private void applyBackgroundColor() {
        Context context = getContext();
        LPViewHelper viewHelper = this.viewHelper;
        if (viewHelper == null || context == null) return;

        if (viewHelper.isPlaybackSupported()) {
            contentContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.lp_tool_bar_background));
            listView.setBackgroundColor(ContextCompat.getColor(context, R.color.lp_tool_bar_background));
        }
    }

    /**
     * Keys in the arguments bundle, which doubles as saved state that outlives view recreation.
     */
    static final String BUNDLE_KEY_KEYWORD = "KEY_KEYWORD";
    static final String BUNDLE_KEY_UUID = "KEY_TARGET_UUID";
    private static final String BUNDLE_KEY_LISTVIEW_POSITION = "KEY_LISTVIEW_POSITION";
    private static final String BUNDLE_KEY_LISTVIEW_TOP = "KEY_LISTVIEW_TOP";
    private static final String BUNDLE_KEY_RESTORE_POSITION = "KEY_RESTORE_POSITION";
    private static final String BUNDLE_KEY_ORIGINAL_SEARCHWORD = "KEY_ORIGINAL_SEARCHWORD";
    private static final String BUNDLE_KEY_HIDE_KEYBOARD = "KEY_HIDE_KEYBOARD";

    /**
     * Projections for the three loaders; bindView reads these columns by name with
     * getColumnIndexOrThrow, so dropping one here makes binding that group throw.
     */
    private static final String[] ARTIST_COLUMNS = {
            "_id",
            "artist",
    };
    private static final String[] ALBUM_COLUMNS = {
            "_id",
            "album",
            "artist",
            "artist_id",
            "album_item_type",
    };
    private static final String[] TRACK_COLUMNS = {
            "_id",
            "title",
            "artist",
            "album_artist_id",
            "album_artist_album_id",
            "bitspersample",
            "samplingrate",
            "is_favorites",
    };

    /**
     * Enables the options menu, where the search view lives, and reads the device from the
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable(BUNDLE_KEY_UUID);
            if (serializable instanceof UUID) this.deviceId = DeviceId.of((UUID) serializable);
        }
    }

    /**
     * The search view only exists after this callback, so it is configured here rather than in
     * onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_lp_search, menu);

        searchView = (SearchView) menu.findItem(R.id.menuItemSearch).getActionView();
        setupSearchView();
    }

    @NonNull
    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_KEYWORD_SEARCH;
    }

    /**
     * Reuses the retained root view and looks up its children again, since onDestroyView cleared
     * the view fields.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lp_search, container, false);
        }

        contentContainer = rootView.findViewById(R.id.rootLayout);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
        emptyView = rootView.findViewById(R.id.searchEmptyView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        return rootView;
    }

    /**
     * Tears down view-bound work. The keyboard is hidden while the search view is still attached,
     * the last query is forgotten and the listener detached so later text events cannot search.
     * Then the loaders, bus delivery and pending spinner are stopped, and the group cursors are
     * released before the view references are dropped.
     */
    @Override
    public void onDestroyView() {
        hideKeyboard();
        lastQuery = null;
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
        destroyLoaders();
        BusProvider.getBus().unregister(this);
        handler.removeCallbacks(showProgressRunnable);
        if (adapter != null) {
            adapter.swapCursor(LPSearchBrowseAdapter.ARTIST_TYPE, null);
            adapter.swapCursor(LPSearchBrowseAdapter.ALBUM_TYPE, null);
            adapter.swapCursor(LPSearchBrowseAdapter.TRACK_TYPE, null);
        }

        contentContainer = null;
        listView = null;
        emptyView = null;
        progressBar = null;

        super.onDestroyView();
    }

    /**
     * Clears the search view's focus and asks the input method manager to hide the soft keyboard
     * for its window; does nothing before the search view exists.
     */
    public void hideKeyboard() {
        if (searchView != null) {
            searchView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts the fragment switch after ACTION_DELAY ms; at run time it is dropped when this
     * fragment is detached or has no activity. The replacement goes into R.id.contentRoot and is
     * added to the back stack under the same tag.
     */
    protected void showFragmentDelayed(final Fragment fragment, final String tag) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached() || getActivity() == null) return;

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.contentRoot, fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commit();
            }
        }, ACTION_DELAY);
    }

    /**
     * Saves the list state into the arguments before the view can be destroyed, so returning from
     * a pushed browse screen restores the scroll position and hides the keyboard.
     */
    @Override
    public void onPause() {
        hideKeyboard();
        saveState(getArguments());
        super.onPause();
    }

    /**
     * Clears the saved scroll position, arms restoring again and turns off the hide-keyboard flag.
     */
    public void resetSavedState() {
        getArguments().putInt(BUNDLE_KEY_LISTVIEW_POSITION, 0);
        getArguments().putInt(BUNDLE_KEY_LISTVIEW_TOP, 0);
        getArguments().putBoolean(BUNDLE_KEY_RESTORE_POSITION, true);
        getArguments().putBoolean(BUNDLE_KEY_HIDE_KEYBOARD, false);
    }

    /**
     * Screen logging needs the view helper, so before services are bound onStart logs nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (viewHelper != null) {
            viewHelper.logScreen(this);
        }
    }

    /**
     * Logs leaving the screen, pairing with the logScreen call in onStart.
     */
    @Override
    public void onStop() {
        LocalPlayerLogHelper.logLeftScreen(this);
        super.onStop();
    }

    /**
     * Registers for bus events once the view exists; onDestroyView unregisters, so events only
     * reach a fragment that has a view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getBus().register(this);
    }

    /**
     * Receives the bound services. Each step returns early when its input is missing: the
     * foundation service, the playback service, the arguments or the device UUID. After that it
     * creates the view helper, applies the background, and restarts the DMS when neither local
     * playback nor the Bluetooth audio local player is available.
     */
    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        if (this.isDetached()) return;

        this.foundationService = event.getFoundationService();
        if (this.foundationService == null) return;

        this.playbackService = event.getPlaybackService();
        if (this.playbackService == null) return;

        LocalPlayerLogHelper.initOutput(LPUtils.getOutput(this.playbackService), null);

        Bundle bundle = getArguments();
        if (bundle == null) return;
        Serializable deviceIdUuid = bundle.getSerializable(BUNDLE_KEY_UUID);
        if (!(deviceIdUuid instanceof UUID)) return;

        this.deviceId = DeviceId.of((UUID) deviceIdUuid);
        this.viewHelper = foundationService.createLpViewHelper(this.deviceId);

        this.applyBackgroundColor();

        if (this.viewHelper != null && !this.viewHelper.isLocalPlaybackAvailable() && !this.viewHelper.isBtAudioLocalPlayer()) {
            restartDms();
        }
    }

    /**
     * Per-row state attached as a view tag: bindView fills the type, ids, cover filter and
     * favorite flag, and the menu button and child click handler read them back. itemId stays -1
     * until the row is first bound.
     */
    static class SearchViewHolder {
        RelativeLayout rowLayout;
        TextView titleView;
        TextView subtitleView;
        ImageView coverView;
        ImageView hiResView;
        @Nullable
        CoverArtLoader.Ticket coverTicket;
        @Nullable
        CoverArtFilter filter;
        int type;
        long itemId = (long) -1;
        long artistId;
        long albumId;
        boolean favorite;
        DeviceId deviceId;
        String subtitle;

        /**
         * Looks up the row's views once and wires its menu button; deviceId and subtitle come from
         * the owning child adapter.
         */
        public SearchViewHolder(@NonNull View v, DeviceId deviceId, String subtitle) {
            rowLayout = (RelativeLayout) v.findViewById(R.id.dbItemContainer);
            titleView = (TextView) v.findViewById(R.id.text1);
            subtitleView = (TextView) v.findViewById(R.id.text2);
            coverView = (ImageView) v.findViewById(R.id.dbItemCoverart);
            hiResView = (ImageView) v.findViewById(R.id.indicateHiRes);
            v.findViewById(R.id.showContextMenu).setOnClickListener(view -> onClick(view));
            this.deviceId = deviceId;
            this.subtitle = subtitle;
        }

        @UiThread
        private void onClick(View view) {
            showMenu();
        }

        /**
         * Posts a context-menu event matching the row type. Artist rows send a name menu; album
         * rows send a track menu whose subtitle joins subtitle and title, e.g. "Foo - Bar" for
         * artist Foo and album Bar. Track rows send a song menu with itemId in both id positions,
         * the adapter's fixed subtitle, the artist and album ids and the favorite flag; other
         * types post nothing.
         */
        void showMenu() {

            if (this.type == LPSearchBrowseAdapter.ARTIST_TYPE) {
                BusProvider.getBus().post(
                        LPContentMenuEvent.createSingleNameMenu(
                                this.deviceId,
                                this.itemId,
                                this.titleView.getText().toString(),
                                LPUtils.ViewType.KEYWORD_ARTIST,
                                true));

            } else if (this.type == LPSearchBrowseAdapter.ALBUM_TYPE) {
                BusProvider.getBus().post(
                        LPContentMenuEvent.createTrackMenu(
                                this.deviceId,
                                this.itemId,
                                this.titleView.getText().toString(),
                                this.subtitleView
                                        .getText()
                                        .toString()
                                        + " - " +
                                        titleView.getText()
                                                .toString(),
                                this.artistId,
                                LPUtils.ViewType.KEYWORD_ALBUM));
            } else if (this.type == LPSearchBrowseAdapter.TRACK_TYPE) {
                BusProvider.getBus().post(
                        LPContentMenuEvent.createSongMenu(
                                this.deviceId,
                                this.itemId,
                                this.itemId,
                                this.titleView.getText().toString(),
                                this.subtitle,
                                this.artistId,
                                this.albumId,
                                LPUtils.ViewType.KEYWORD_TRACK,
                                favorite));
            }
        }
    }


    /**
     * Inner class so the loaders can reach the fragment's views, adapter, handler and loadedCount;
     * subclasses only supply the DbItemList for their group.
     */
    abstract class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        final String[] columns;
        final int type;

        SearchLoaderCallbacks(String[] columns, int type) {
            this.columns = columns;
            this.type = type;
        }

        /**
         * Runs for each of the three loaders on every restart. It hides the list and empty view,
         * scrolls to the top, resets loadedCount, schedules the delayed spinner and builds a
         * limited keyword list that creates the cursor loader. Without keywords in the args no
         * loader is returned.
         */
        @Nullable
        @Override
        public Loader<Cursor> onCreateLoader(int id, @NonNull Bundle args) {
            CursorLoader loader = null;
            try {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                listView.setSelection(0);

                // Reset on each creation, so after a restart the count tracks deliveries of the
                // new loads.
                loadedCount = 0;
                ArrayList<String> keywords = args.getStringArrayList(LPKeywordSearchFragment.BUNDLE_KEY_KEYWORD);
                if (keywords == null) return null;

                // Each of the three creations posts the same runnable; the single removeCallbacks
                // in onLoadFinished removes every pending copy.
                handler.postDelayed(showProgressRunnable, 500L);

                DbItemList dbItemList = buildList(new HashSet<>(keywords), columns);

                // Every group is capped at LOAD_LIMIT (25) rows.
                if (type == LPSearchBrowseAdapter.ARTIST_TYPE) {
                    dbItemList.setLimit(LOAD_LIMIT);
                } else if (type == LPSearchBrowseAdapter.ALBUM_TYPE) {
                    dbItemList.setLimit(LOAD_LIMIT);
                } else if (type == LPSearchBrowseAdapter.TRACK_TYPE) {
                    dbItemList.setLimit(LOAD_LIMIT);
                }
                loader = dbItemList.createLoader(getContext());

            } catch (Exception e) {
            }
            return loader;
        }

        abstract DbItemList buildList(Set<String> keywords, String[] columns);

        /**
         * Swaps the group's cursor into the adapter and counts the delivery. Once all three groups
         * have delivered, the spinner is cancelled and hidden, and either the empty view or the
         * list with every group expanded is shown. At exactly the third delivery the list scrolls
         * to the top and restores a position armed by saveState or resetSavedState once; later
         * deliveries push the count past three and only refresh visibility.
         */
        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(type, data);
            loadedCount += 1;

            if (loadedCount >= adapter.types.length) {
                handler.removeCallbacks(showProgressRunnable);
                progressBar.setVisibility(View.GONE);

                if (adapter.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    for (int i = 0; i < adapter.types.length; i++) {
                        listView.expandGroup(i);
                    }
                }
            }

            if (loadedCount == adapter.types.length) {
                selectListPosition(0, 0);
                if (getArguments().getBoolean(BUNDLE_KEY_RESTORE_POSITION, false)) {
                    getArguments().putBoolean(BUNDLE_KEY_RESTORE_POSITION, false);
                    restoreListPosition();
                }
            }
        }

        /**
         * Clears the group's cursor when its loader is destroyed or restarted, and cancels the
         * pending spinner.
         */
        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            adapter.swapCursor(type, null);
            handler.removeCallbacks(showProgressRunnable);
        }

    }

    /**
     * Expandable adapter with one group per result type, each backed by its own cursor adapter
     * keyed by that type. The type constants are string resource ids, so they serve as type tags,
     * group ids and header text ids at once.
     */
    private static class LPSearchBrowseAdapter extends BaseExpandableListAdapter {
        static final int ARTIST_TYPE = R.string.LP_NAVIGATION_ARTIST;
        static final int ALBUM_TYPE = R.string.LP_NAVIGATION_ALBUM;
        static final int TRACK_TYPE = R.string.LP_NAVIGATION_TITLE;

        /**
         * Group order is artist, album, track; visible groups keep this order with empty ones
         * skipped.
         */
        final int[] types = {ARTIST_TYPE, ALBUM_TYPE, TRACK_TYPE};
        final Map<Long, CursorAdapter> childAdapters = new HashMap<>();

        final DeviceId deviceId;
        final Context context;

        LPSearchBrowseAdapter(Context context, DeviceId deviceId) {
            this.context = context;
            this.deviceId = deviceId;
            initChildAdapters(context);
        }

        void initChildAdapters(Context context) {
            for (int t : types) {
                LPSearchChildAdapter adapter = new LPSearchChildAdapter(context, null,
                        context.getResources().getDimensionPixelOffset(R.dimen.lp_dbitem_coverart_size), deviceId, t);
                childAdapters.put((long) t, adapter);
            }
        }

        /**
         * A group counts as empty when it has no child adapter or its cursor yields no rows, which
         * includes a null cursor.
         */
        boolean isGroupEmpty(long groupId) {
            return !childAdapters.containsKey(groupId) || childAdapters.get(groupId).getCount() <= 0;
        }

        /**
         * Replaces a group's cursor and returns the old one without closing it; an unknown group
         * id returns null and changes nothing.
         */
        Cursor swapCursor(long groupId, Cursor cursor) {
            if (childAdapters.containsKey(groupId)) {
                Cursor temp = childAdapters.get(groupId).swapCursor(cursor);
                notifyDataSetChanged();
                return temp;
            }
            return null;

        }

        /**
         * The group position is first mapped to a type through getGroupId, so positions only count
         * non-empty groups.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            long groupId = getGroupId(groupPosition);
            if (childAdapters.containsKey(groupId))
                return childAdapters.get(groupId).getItem(childPosition);
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            long groupId = getGroupId(groupPosition);
            if (childAdapters.containsKey(groupId))
                return childAdapters.get(groupId).getItemId(childPosition);
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, @NonNull ViewGroup viewGroup) {
            long groupId = getGroupId(groupPosition);
            if (childAdapters.containsKey(groupId))
                return childAdapters.get(groupId).getView(childPosition, view, viewGroup);
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            long groupId = getGroupId(groupPosition);
            if (childAdapters.containsKey(groupId))
                return childAdapters.get(groupId).getCount();
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group id is a string resource id, so resolving it gives the header title.
            return context.getResources().getString((int) getGroupId(groupPosition));
        }

        /**
         * Counts the non-empty groups, from 0 to 3.
         */
        @Override
        public int getGroupCount() {
            int total = 0;
            for (int type : types) {
                if (!isGroupEmpty(type)) {
                    total += 1;
                }
            }
            return total;
        }

        /**
         * Walks the types in order, skipping empty groups, and returns the type at the given
         * visible position. Example: no artists but some albums and tracks give position 0 →
         * ALBUM_TYPE and position 1 → TRACK_TYPE; a position past the last visible group returns
         * 0.
         */
        @Override
        public long getGroupId(int groupPosition) {
            for (int type : types) {
                if (!isGroupEmpty(type)) {
                    if (groupPosition == 0) {
                        return type;
                    }
                    groupPosition -= 1;
                }
            }
            return 0;
        }

        /**
         * Inflates the header layout when no view is recycled and sets its title from the group
         * id.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, @NonNull ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inf = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inf.inflate(R.layout.item_lp_default, null);
            }

            String text = context.getResources().getString((int) getGroupId(groupPosition));

            TextView tv = (TextView) view.findViewById(R.id.groupTitleText);
            tv.setText(text);

            return view;
        }

        /**
         * Group ids are the type constants, and child ids come from the cursor adapter's _id
         * column.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Cursor adapter for one result type. It binds each cursor row into the row's
     * SearchViewHolder, filling titles, subtitles, ids and the hi-res indicator, and starts an
     * asynchronous cover load.
     */
    private static class LPSearchChildAdapter extends ResourceCursorAdapter {
        private final int coverSize;
        private int type;
        private DeviceId deviceId;
        private String subtitle;

        private LPSearchChildAdapter(Context context, Cursor cursor, int coverSize, DeviceId deviceId, int type) {
            super(context, R.layout.item_lp_dbitem_app, cursor, 0);
            this.coverSize = coverSize;
            this.deviceId = deviceId;
            this.type = type;
            // The same subtitle string is handed to every holder this adapter creates and is used
            // only by the track context menu.
            this.subtitle = context.getString(R.string.L2_IRRADIO_INFO);
        }

        /**
         * A recycled row may still show or be loading another item's cover, so when the filter is
         * null or differs by equals from the previous one, the pending ticket is cancelled and the
         * image cleared before a new cached load starts. The listener clears the ticket and shows
         * the bitmap, or the placeholder drawable when none was found.
         */
        private void loadCover(SearchViewHolder viewHolder, Context context, CoverArtFilter prevFilter) {
            if (viewHolder.filter == null || !viewHolder.filter.equals(prevFilter)) {
                if (viewHolder.coverTicket != null) {
                    CoverArtLoader.getInstance().cancel(viewHolder.coverTicket);
                }
                viewHolder.coverView.setImageBitmap(null);
            }

            viewHolder.coverTicket = CoverArtLoader.getInstance().loadAsyncFromCache(
                    context, viewHolder.filter, coverSize, coverSize, new CoverArtLoader.Listener() {
                        @Override
                        public void onCoverArtLoaded(@NonNull CoverArtFilter filter, @Nullable Bitmap bitmap) {
                            viewHolder.coverTicket = null;
                            if (context == null) return;
                            if (bitmap != null) {
                                viewHolder.coverView.setImageBitmap(bitmap);
                            } else {
                                viewHolder.coverView.setImageDrawable(ResourcesCompat.getDrawable(
                                        context.getResources(), R.drawable.dbitem_app, null));
                            }
                        }
                    });
        }

        /**
         * Fills the holder according to this adapter's type, reading the columns from the matching
         * projection array. The previous filter is captured before it is replaced so loadCover can
         * tell whether the row now shows a different item.
         */
        @Override
        public void bindView(View view, Context context, @NonNull Cursor cursor) {
            SearchViewHolder viewHolder = (SearchViewHolder) view.getTag();

            viewHolder.type = type;
            CoverArtFilter prevFilter = viewHolder.filter;

            if (type == LPSearchBrowseAdapter.ARTIST_TYPE) {

                viewHolder.itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                viewHolder.filter = CoverArtFilter.forArtist(viewHolder.itemId);

                String name = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                // Empty names fall back to localized unknown-value strings; the same applies to
                // the album, artist and title fields below.
                if (TextUtils.isEmpty(name)) name = context.getString(R.string.LP_ALBUM_ARTIST_UNKNOWN);

                viewHolder.titleView.setText(name);
                viewHolder.subtitleView.setVisibility(View.GONE);
                loadCover(viewHolder, context, prevFilter);
                viewHolder.coverView.setVisibility(View.VISIBLE);
                viewHolder.hiResView.setVisibility(View.GONE);
                viewHolder.subtitleView.setText("");
                viewHolder.rowLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.lp_dbitem_padding_left), 0, 0, 0);

            } else if (type == LPSearchBrowseAdapter.ALBUM_TYPE) {
                viewHolder.itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                viewHolder.filter = CoverArtFilter.forTrack(viewHolder.itemId);
                viewHolder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                if (TextUtils.isEmpty(name)) name = context.getString(R.string.LP_ALBUM_TITLE_UNKNOWN);

                viewHolder.titleView.setText(name);

                String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                // An album without an artist name gets one of two fallback strings chosen by
                // album_item_type: the value 1000 selects the URL string, and any other value
                // selects the unknown-artist string.
                if (TextUtils.isEmpty(artist)) {
                    long itemType = cursor.getLong(cursor.getColumnIndexOrThrow("album_item_type"));
                    if (1000L == itemType) {
                        artist = context.getString(R.string.LP_ALBUM_ARTIST_URL);
                    } else {
                        artist = context.getString(R.string.LP_ALBUM_ARTIST_UNKNOWN);
                    }
                }
                viewHolder.subtitleView.setText(artist);
                viewHolder.subtitleView.setVisibility(View.VISIBLE);

                loadCover(viewHolder, context, prevFilter);

                viewHolder.coverView.setVisibility(View.VISIBLE);
                viewHolder.hiResView.setVisibility(View.GONE);
                viewHolder.rowLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.lp_dbitem_album_padding_left), 0, 0, 0);

            } else if (type == LPSearchBrowseAdapter.TRACK_TYPE) {
                viewHolder.itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                viewHolder.filter = CoverArtFilter.forTrackId(viewHolder.itemId);
                viewHolder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow("album_artist_id"));
                viewHolder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_artist_album_id"));

                String name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                if (TextUtils.isEmpty(name)) name = context.getString(R.string.LP_TRACK_TITLE_UNKNOWN);
                viewHolder.titleView.setText(name);

                String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                if (TextUtils.isEmpty(artist)) artist = context.getString(R.string.LP_ALBUM_ARTIST_UNKNOWN);
                viewHolder.subtitleView.setText(artist);

                int bitsPerSample = cursor.getInt(cursor.getColumnIndexOrThrow("bitspersample"));
                int samplingRate = cursor.getInt(cursor.getColumnIndexOrThrow("samplingrate"));
                // The hi-res indicator is shown only when LPUtils.isSupportedFormat accepts the
                // row's bit depth and sampling rate.
                if (LPUtils.isSupportedFormat(bitsPerSample, samplingRate)) {
                    viewHolder.hiResView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hiResView.setVisibility(View.GONE);
                }
                viewHolder.subtitleView.setVisibility(View.VISIBLE);

                loadCover(viewHolder, context, prevFilter);

                viewHolder.coverView.setVisibility(View.VISIBLE);
                viewHolder.rowLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.lp_dbitem_padding_left), 0, 0, 0);
                // Any non-zero is_favorites marks the track as a favorite for its context menu.
                int favorites = cursor.getInt(cursor.getColumnIndexOrThrow("is_favorites"));
                viewHolder.favorite = favorites != 0;
            } else if(viewHolder.coverTicket != null) {
                CoverArtLoader.getInstance().cancel(viewHolder.coverTicket);
            }
        }

        /**
         * Attaches the holder once per inflated row, so bindView and the click handlers can rely
         * on the tag.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            v.setTag(new SearchViewHolder(v, this.deviceId, this.subtitle));
            return v;
        }
    }

    /**
     * Loader ids for the three groups; they must stay distinct from any other loader of this
     * fragment's LoaderManager.
     */
    private static final int LOADER_ID_ARTISTS = 30;
    private static final int LOADER_ID_ALBUMS = 31;
    private static final int LOADER_ID_TRACKS = 32;
    /**
     * Milliseconds before a browse fragment replaces this one.
     */
    private static final int ACTION_DELAY = 150;
    /**
     * Words beyond the first five typed are dropped, and LOAD_LIMIT caps the rows of each group.
     */
    static final int MAX_KEYWORD = 5;
    private static final int LOAD_LIMIT = 25;
}
