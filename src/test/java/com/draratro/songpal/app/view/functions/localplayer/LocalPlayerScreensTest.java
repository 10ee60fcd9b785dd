package com.draratro.songpal.app.view.functions.localplayer;

import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.await;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.findText;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.hasText;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.PhoneMusicFixture;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The phone's own music: its control screen offers the local player, whose library lists the
 * phone's tracks; tapping one plays it through the app's PlaybackService and the mini player
 * shows it, and a song's menu (its row's menu button, tapped as a finger does) adds it to
 * playlists and shows its information, also for a song the search found (a search that finds nothing says so, not
 * while the field is empty, and takes the finger, not the album beneath); the favourites editor
 * unticks a song tapped in it; song information shows each song's own file size; a scanned folder
 * opens with its header and its songs. The full player's menu and favourite act on the song that
 * plays, its menu goes to the song's album and artist (the full player closes, also after its song
 * information, as Back does, and the mini player under the artist opens it again over the artist,
 * its Next under a finger; opened over the search's results, its toolbar's overflow opens the play
 * queue), a hold on its Next fast-forwards until released or cancelled, songs a scan finds
 * while the library is open join the Songs tab, the songs played are listed as recently played,
 * and a playlist made from the playlists page's header holds the songs chosen for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerScreensTest {

    private PhoneMusicFixture phone;

    @Before
    public void setUp() throws Exception {
        phone = new PhoneMusicFixture();
    }

    @After
    public void tearDown() throws Exception {
        phone.close();
    }

    /** Opens the local player from the phone's control screen and shows the library's tab at this index. */
    private static LPTabBrowseFragment openLibrary(DeviceControlActivity activity, int tab) throws Exception {
        // The phone's function list holds the local player panel.
        RecyclerView panels = (RecyclerView) StartFlow.waitFor(activity, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        panels.getChildAt(0).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(LPTabBrowseFragment.class.getName()) != null);
        LPTabBrowseFragment library = (LPTabBrowseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LPTabBrowseFragment.class.getName());
        await(() -> library.getView() != null);
        ((ViewPager) library.getView().findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        return library;
    }

    /** The row of the library's track page that shows this title, once it is listed. */
    private static View trackRow(LPTabBrowseFragment library, String title) throws Exception {
        ListView list = pageList(library, LPTrackBrowseFragment.class, l -> findText(l, R.id.Ld, title) != null);
        View row = findText(list, R.id.Ld, title);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /** The list of the library's page of this kind, once it is ready. */
    private static ListView pageList(LPTabBrowseFragment library, Class<? extends Fragment> page, Predicate<ListView> ready)
            throws Exception {
        AtomicReference<ListView> list = new AtomicReference<>();
        await(() -> {
            for (Fragment f : library.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) list.set(f.getView().findViewById(R.id.t1));
            }
            return list.get() != null && ready.test(list.get());
        });
        return list.get();
    }

    /** The dialog of the shown dialog fragment of this class. */
    private static Dialog awaitDialog(DeviceControlActivity activity, Class<? extends DialogFragment> type) throws Exception {
        AtomicReference<Dialog> dialog = new AtomicReference<>();
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    dialog.set(((DialogFragment) f).getDialog());
                }
            }
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /** The text view with this id and text in any row of the list, shown on the screen or not. */
    private static View rowText(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = findText(list.getAdapter().getView(i, null, list), id, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row of the library's page of this kind that shows this title, once it is listed, shown on the screen or not. */
    private static void tapRow(LPTabBrowseFragment library, Class<? extends Fragment> page, String title) throws Exception {
        ListView list = pageList(library, page, l -> rowText(l, R.id.Ld, title) != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, R.id.Ld, title) != null) list.performItemClick(row, i, list.getItemIdAtPosition(i));
        }
    }

    /** The count shown in the row of this name. */
    private static String countOf(View name) {
        return ((TextView) ((View) name.getParent()).findViewById(R.id.Cb)).getText().toString();
    }

    /** The song information screen, once it is shown. */
    private static AtomicReference<View> songInfo(DeviceControlActivity activity) throws Exception {
        AtomicReference<View> info = new AtomicReference<>();
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(LPSongInfoFragment.class.getName());
            info.set(f != null ? f.getView() : null);
            return info.get() != null && info.get().isShown();
        });
        return info;
    }

    /** Plays the song of this title from the library's track page, once the mini player shows it. */
    private static void play(DeviceControlActivity activity, LPTabBrowseFragment library, String title) throws Exception {
        showPage(library, 3);
        tap(trackRow(library, title));
        await(() -> hasText(activity.findViewById(R.id.title_switcher), title));
    }

    /** Opens the full player of the song of this title from the mini player. */
    private static View openFullPlayer(DeviceControlActivity activity, String title) throws Exception {
        tap(activity.findViewById(R.id.player_area));
        await(() -> activity.findViewById(R.id.fullPlayerContainer) != null
                && findText(activity.findViewById(R.id.fullPlayerContainer), R.id.Od, title) != null);
        return activity.findViewById(R.id.fullPlayerContainer);
    }

    /** The list of the shown screen of this class, once it lists (or no longer lists) this title. */
    private static ListView shownList(DeviceControlActivity activity, Class<? extends Fragment> screen, String title, boolean listed)
            throws Exception {
        AtomicReference<ListView> list = new AtomicReference<>();
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(screen.getName());
            list.set(f != null && f.getView() != null && f.getView().isShown() ? f.getView().findViewById(R.id.t1) : null);
            return list.get() != null && (rowText(list.get(), R.id.Ld, title) != null) == listed;
        });
        return list.get();
    }

    /** Shows the library's page at this index, as its tab does, once it has slid in (the pager slides as it is drawn). */
    private static void showPage(LPTabBrowseFragment library, int page) {
        ViewPager pager = library.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the playlists page that shows this name (a header or footer row too), scrolled into view. */
    private static void tapPlaylistsRow(LPTabBrowseFragment library, String name) throws Exception {
        showPage(library, 0);
        ListView list = pageList(library, LPPlaylistBrowseFragment.class, l -> rowText(l, R.id.Ld, name) != null
                || rowText(l, R.id.J7, name) != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, R.id.Ld, name) != null || findText(row, R.id.J7, name) != null) {
                int at = i;
                list.setSelection(at);
                await(() -> list.getChildAt(at - list.getFirstVisiblePosition()) != null);
                tap(list.getChildAt(at - list.getFirstVisiblePosition()));
                return;
            }
        }
    }

    @Test
    public void playsATrackOfThePhoneFromItsLibrary() throws Exception {
        PlaybackService playback = phone.playback;
        DeviceControlActivity activity = phone.openControlScreen();
        // The library's track page lists the phone's tracks.
        View red = trackRow(openLibrary(activity, 3), "Red");
        ListView list = (ListView) red.getParent();
        int position = list.getPositionForView(red);
        list.performItemClick(red, position, list.getItemIdAtPosition(position));

        await(() -> playback.getPlayState() == Const.PlayState.PLAYING);
        assertEquals("Red", playback.getCurrentPlayItemInfo().title);
        // The mini player below the screen shows the track playing.
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Red"));
    }

    /**
     * App settings, opened from the toolbar's menu over a library of six songs (rows as drawn on the
     * 320x470 window), cover it: a finger where the last song's row lies beneath, below the settings'
     * rows, plays nothing; after Back the library shows again and that row plays its song.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appSettingsOverTheLibraryTakeTheFingerAndBackShowsTheLibrary() throws Exception {
        String[] more = {"Green", "Grey", "Pink", "White"};
        for (int i = 0; i < more.length; i++) {
            PhoneMusicFixture.insertTrack(phone.app, phone.storage, "0" + (i + 3) + ".flac", more[i], i + 3);
        }
        DeviceControlActivity activity = phone.openControlScreen();
        View white = trackRow(openLibrary(activity, 3), "White");

        shadowOf(activity).clickMenuItem(R.id.i);
        await(() -> WifiSpeakerScreens.shown(activity, AppSettingsEntranceFragment.class.getName()));
        tap(white);
        assertFalse(StartFlow.await(() -> phone.playback.getPlayState() == Const.PlayState.PLAYING, 2000));

        activity.onBackPressed();
        await(white::isShown);
        tap(white);
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "White"));
    }

    @Test
    public void aSongsMenuAddsItToANewPlaylistAndToTheFavourites() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = openLibrary(activity, 3);

        // The song's menu shows a track's actions: it is not yet a favourite.
        tap(trackRow(library, "Red").findViewById(R.id.p8));
        Dialog menu = awaitDialog(activity, LPMenuDialogFragment.class);
        assertTrue(menu.findViewById(R.id.o0).isShown());
        assertFalse(menu.findViewById(R.id.Ya).isShown());
        assertFalse(menu.findViewById(R.id.bb).isShown());
        menu.findViewById(R.id.ca).performClick();

        // Add to playlist: the playlist choice's first row makes a new one, named in the next dialog.
        ListView choice = awaitDialog(activity, LPSelectPlaylistDialogFragment.class).findViewById(R.id.playlist_list);
        choice.performItemClick(choice.getAdapter().getView(0, null, choice), 0, 0);
        AlertDialog name = (AlertDialog) awaitDialog(activity, LPPlaylistNameEditDialogFragment.class);
        ((EditText) name.findViewById(R.id.name_input)).setText("Evening");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !name.isShowing());

        tap(trackRow(library, "Red").findViewById(R.id.p8));
        awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.o0).performClick();

        // The playlists tab lists the new playlist and the favourites, one song each.
        ((ViewPager) library.getView().findViewById(R.id.view_pager)).setCurrentItem(0);
        AtomicReference<ListView> playlists = new AtomicReference<>();
        await(() -> {
            for (Fragment f : library.getChildFragmentManager().getFragments()) {
                if (f instanceof LPPlaylistBrowseFragment && f.getView() != null) playlists.set(f.getView().findViewById(R.id.t1));
            }
            return playlists.get() != null && rowText(playlists.get(), R.id.Ld, "Evening") != null
                    && rowText(playlists.get(), R.id.Cb, activity.getString(R.string.hj, 1)) != null;
        });
        assertEquals(activity.getString(R.string.gj, 1), countOf(rowText(playlists.get(), R.id.Ld, "Evening")));
        assertEquals(activity.getString(R.string.hj, 1), countOf(rowText(playlists.get(), R.id.Ld, activity.getString(R.string.c5))));
    }

    @Test
    public void theFavouritesEditorUnticksTheSongWhoseRowIsTapped() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = openLibrary(activity, 3);
        tap(trackRow(library, "Red").findViewById(R.id.p8));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.o0));
        await(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(LPMenuDialogFragment.class::isInstance));

        // The favourites row's menu in the playlists tab edits them: the editor lists the song, ticked.
        ((ViewPager) library.getView().findViewById(R.id.view_pager)).setCurrentItem(0, false);
        ListView playlists = pageList(library, LPPlaylistBrowseFragment.class,
                l -> findText(l, R.id.Cb, activity.getString(R.string.hj, 1)) != null);
        View favourites = findText(playlists, R.id.Cb, activity.getString(R.string.hj, 1));
        while (favourites.getParent() != playlists) favourites = (View) favourites.getParent();
        tap(favourites.findViewById(R.id.p8));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.r4));
        AtomicReference<View> red = new AtomicReference<>();
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(LPFavoriteEditFragment.class.getName());
            red.set(f != null && f.getView() != null ? findText(f.getView(), R.id.Ld, "Red") : null);
            return red.get() != null && red.get().isShown();
        });
        View row = red.get();
        while (row.getId() != R.id.O7) row = (View) row.getParent();
        CheckBox box = row.findViewById(R.id.fa);
        assertTrue(box.isChecked());
        tap(row);
        assertFalse(box.isChecked());
    }

    /** Searches the word from the albums tab's search; the library beneath the search screen. */
    private static LPTabBrowseFragment search(DeviceControlActivity activity, String word) throws Exception {
        LPTabBrowseFragment library = openLibrary(activity, 2);
        shadowOf(activity).clickMenuItem(R.id.menu_lp_keyword_search);
        AtomicReference<SearchView> search = new AtomicReference<>();
        await(() -> {
            search.set(findSearchView(activity.getWindow().getDecorView()));
            return search.get() != null;
        });
        search.get().setQuery(word, true);
        return library;
    }

    /** Searches the word from the albums tab's search; the title of this found song, once it is shown. */
    private static View foundSong(DeviceControlActivity activity, String word, String title) throws Exception {
        search(activity, word);
        AtomicReference<View> found = new AtomicReference<>();
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(LPKeywordSearchFragment.class.getName());
            found.set(f != null && f.getView() != null ? findText(f.getView(), R.id.text1, title) : null);
            return found.get() != null && found.get().isShown();
        });
        return found.get();
    }

    @Test
    public void aFoundSongsMenuButtonOpensItsMenu() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        // The albums tab's search finds the song.
        View red = foundSong(activity, "Red", "Red");
        // The found song's menu button opens its menu.
        tap(((View) red.getParent()).findViewById(R.id.showContextMenu));
        awaitDialog(activity, LPMenuDialogFragment.class);
    }

    @Test
    public void aFingerOnTheSearchScreenThatFoundNothingOpensNoAlbumBeneath() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = search(activity, "xyzzq");
        await(() -> activity.findViewById(R.id.searchEmptyView) != null && activity.findViewById(R.id.searchEmptyView).isShown());

        // A finger where the albums tab's row lies beneath the search screen takes the search screen: no album opens.
        ListView albums = pageList(library, LPAlbumBrowseFragment.class, l -> findText(l, R.id.list_item_album_title, "Album") != null);
        tap(findText(albums, R.id.list_item_album_title, "Album"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LPAlbumTrackBrowseFragment.class.getName()) == null);
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndTheEmptiedFieldDoesNot() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        search(activity, "xyzzq");
        await(() -> activity.findViewById(R.id.searchEmptyView) != null && activity.findViewById(R.id.searchEmptyView).isShown());
        View message = findText(activity.findViewById(R.id.searchEmptyView), View.NO_ID, "No results");
        assertTrue(message != null && message.isShown() && message.getHeight() > 0);

        findSearchView(activity.getWindow().getDecorView()).setQuery("", false);
        StartFlow.idle();
        assertFalse(message.isShown());
    }

    @Test
    public void theFullPlayerOverTheFoundSongsOpensThePlayQueueFromItsToolbar() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        // The word finds both songs; the one tapped plays, and the mini player opens the full player over them.
        tap(foundSong(activity, "e", "Red"));
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Red"));
        openFullPlayer(activity, "Red");

        // The toolbar's overflow button lies on the screen beside the search field, and a finger opens its menu.
        View decor = activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        decor.findViewsWithText(found, activity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View overflow = found.get(0);
        int[] at = new int[2];
        overflow.getLocationInWindow(at);
        assertTrue(overflow.isShown() && overflow.getWidth() > 0 && at[0] + overflow.getWidth() <= decor.getWidth());
        tap(overflow);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        tap(findText(windows.get(windows.size() - 1), androidx.appcompat.R.id.title, "Play queue"));

        // The play queue lists the two songs over the full player, where a finger reaches it.
        AtomicReference<View> queue = new AtomicReference<>();
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(LPPlayQueueFragment.class.getName());
            queue.set(f != null && f.getView() != null && f.getView().isShown() ? f.getView() : null);
            return queue.get() != null && findText(queue.get(), R.id.track_title, "Red") != null
                    && findText(queue.get(), R.id.track_title, "Blue") != null;
        });
        assertTrue(reachedWithin(decor, queue.get().findViewById(R.id.Ta), queue.get()));
    }

    private static SearchView findSearchView(View root) {
        if (root instanceof SearchView && root.isShown()) return (SearchView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                SearchView found = findSearchView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aSongsMenuOpensItsSongInformation() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        tap(trackRow(openLibrary(activity, 3), "Red").findViewById(R.id.p8));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.mc));

        // The song's title, file and duration (3 minutes).
        AtomicReference<View> info = songInfo(activity);
        // It stands over the library with a background of its own.
        assertNotNull(info.get().getBackground());
        assertEquals("Red", ((TextView) info.get().findViewById(R.id.text_view_18)).getText().toString());
        assertEquals("01.flac", ((TextView) info.get().findViewById(R.id.text_view_10)).getText().toString());
        assertEquals("03" + activity.getString(R.string.time_separator) + "00",
                ((TextView) info.get().findViewById(R.id.text_view_16)).getText().toString());
    }

    @Test
    public void songInformationShowsEachSongsOwnFileSize() throws Exception {
        File sea = new File(phone.storage, "Music/Sea");
        assertTrue(sea.mkdirs());
        Files.write(new File(sea, "Tide.flac").toPath(), new byte[2_345_678]);
        Files.write(new File(sea, "Gull.flac").toPath(), new byte[5_120]);
        phone.scan();
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = openLibrary(activity, 3);

        tap(trackRow(library, "Tide").findViewById(R.id.p8));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.mc));
        assertEquals("2.2" + activity.getString(R.string.unit_mb),
                ((TextView) songInfo(activity).get().findViewById(R.id.text_view_12)).getText().toString());
        activity.onBackPressed();
        tap(trackRow(library, "Gull").findViewById(R.id.p8));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.mc));
        assertEquals("5" + activity.getString(R.string.unit_kb),
                ((TextView) songInfo(activity).get().findViewById(R.id.text_view_12)).getText().toString());
    }

    @Test
    public void aFolderOpensWithItsHeaderAndItsSongs() throws Exception {
        File marsh = new File(phone.storage, "Music/Salt Marsh");
        assertTrue(marsh.mkdirs());
        Files.write(new File(marsh, "Heron at Low Tide.flac").toPath(), new byte[16]);
        Files.write(new File(marsh, "Driftwood Fire.mp3").toPath(), new byte[16]);
        phone.scan();
        DeviceControlActivity activity = phone.openControlScreen();
        tapRow(openLibrary(activity, 5), LPFolderBrowseFragment.class, "Salt Marsh");

        // The folder's header (its name and its count of songs) over its songs.
        AtomicReference<ListView> songs = new AtomicReference<>();
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(LPFolderTrackBrowseFragment.class.getName());
            songs.set(f != null && f.getView() != null ? f.getView().findViewById(R.id.t1) : null);
            return songs.get() != null && rowText(songs.get(), R.id.Ad, activity.getString(R.string.hj, 2)) != null
                    && rowText(songs.get(), R.id.Ld, "Driftwood Fire.mp3") != null;
        });
        assertTrue(rowText(songs.get(), R.id.V4, "Salt Marsh") != null);
        assertTrue(rowText(songs.get(), R.id.Ld, "Heron at Low Tide.flac") != null);
    }

    @Test
    public void theFullPlayersMenuOpensTheSongMenuOfTheSongThatPlays() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        play(activity, openLibrary(activity, 3), "Blue");
        View full = openFullPlayer(activity, "Blue");
        tap(full.findViewById(R.id.Q4));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.mc));

        AtomicReference<View> info = songInfo(activity);
        assertEquals("Blue", ((TextView) info.get().findViewById(R.id.text_view_18)).getText().toString());
        assertEquals("02.flac", ((TextView) info.get().findViewById(R.id.text_view_10)).getText().toString());
    }

    @Test
    public void theFullPlayersMenuGoesToTheAlbumOfTheSongThatPlays() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        play(activity, openLibrary(activity, 3), "Blue");
        tap(openFullPlayer(activity, "Blue").findViewById(R.id.Q4));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.w0));

        // The full player closes and the album of the song opens with its songs.
        ListView songs = shownList(activity, LPArtistAlbumTrackBrowseFragment.class, "Blue", true);
        assertTrue(rowText(songs, R.id.Ld, "Red") != null);
        assertTrue(activity.findViewById(R.id.fullPlayerContainer) == null);
    }

    @Test
    public void theFullPlayersMenuGoesToTheArtistOfTheSongThatPlays() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        play(activity, openLibrary(activity, 3), "Blue");
        tap(openFullPlayer(activity, "Blue").findViewById(R.id.Q4));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.K0));

        // The full player closes and the artist of the song opens with its album.
        shownList(activity, LPArtistAlbumBrowseFragment.class, "Album", true);
        assertTrue(activity.findViewById(R.id.fullPlayerContainer) == null);
    }

    /** Opens the song information from the full player's menu and goes back to the full player with Back. */
    private static View songInformationAndBack(DeviceControlActivity activity) throws Exception {
        play(activity, openLibrary(activity, 3), "Blue");
        View full = openFullPlayer(activity, "Blue");
        tap(full.findViewById(R.id.Q4));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.mc));
        songInfo(activity);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return full;
    }

    @Test
    public void backClosesTheFullPlayerAfterItsSongInformation() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        songInformationAndBack(activity);
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.fullPlayerContainer) == null);
        // The jacket shrank onto the mini player's with no scale the view refuses (on a phone the app ends).
        assertTrue(ShadowLog.getLogsForTag("PropertyValuesHolder").isEmpty());
    }

    @Test
    public void theFullPlayersMenuGoesToTheAlbumAfterItsSongInformation() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        tap(songInformationAndBack(activity).findViewById(R.id.Q4));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.w0));
        shownList(activity, LPArtistAlbumTrackBrowseFragment.class, "Blue", true);
        assertTrue(activity.findViewById(R.id.fullPlayerContainer) == null);
        assertTrue(ShadowLog.getLogsForTag("PropertyValuesHolder").isEmpty());
    }

    @Test
    public void holdingNextInTheFullPlayerFastForwardsUntilReleased() throws Exception {
        PlaybackService playback = phone.playback;
        DeviceControlActivity activity = phone.openControlScreen();
        play(activity, openLibrary(activity, 3), "Red");
        View next = openFullPlayer(activity, "Red").findViewById(R.id.local_player_next);

        // A finger held on Next for three seconds fast-forwards far past three seconds.
        int[] at = new int[2];
        next.getLocationInWindow(at);
        float x = at[0] + next.getWidth() / 2f, y = at[1] + next.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        next.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        await(() -> playback.getPlayState() == Const.PlayState.FF);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        next.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        // Released, it plays on from there (the service ends the fast-forward on its own thread).
        for (int i = 0; i < 100 && playback.getPlayState() != Const.PlayState.PLAYING; i++) Thread.sleep(20);
        assertEquals(Const.PlayState.PLAYING, playback.getPlayState());
        assertTrue(String.valueOf(playback.getCurrentPosition()), playback.getCurrentPosition() > 10_000);
        assertEquals("Red", playback.getCurrentPlayItemInfo().title);
    }

    @Test
    public void aHoldOnNextInTheFullPlayerThatIsCancelledStopsFastForwarding() throws Exception {
        PlaybackService playback = phone.playback;
        DeviceControlActivity activity = phone.openControlScreen();
        play(activity, openLibrary(activity, 3), "Red");
        View next = openFullPlayer(activity, "Red").findViewById(R.id.local_player_next);
        int[] at = new int[2];
        next.getLocationInWindow(at);
        float x = at[0] + next.getWidth() / 2f, y = at[1] + next.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        next.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        await(() -> playback.getPlayState() == Const.PlayState.FF);

        // A parent that takes the gesture over cancels it with the finger still on Next: it plays on.
        next.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        for (int i = 0; i < 100 && playback.getPlayState() != Const.PlayState.PLAYING; i++) Thread.sleep(20);
        assertEquals(Const.PlayState.PLAYING, playback.getPlayState());
    }

    @Test
    public void theMiniPlayerOverTheArtistTheFullPlayerWentToOpensTheFullPlayer() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        play(activity, openLibrary(activity, 3), "Blue");
        tap(openFullPlayer(activity, "Blue").findViewById(R.id.Q4));
        tap(awaitDialog(activity, LPMenuDialogFragment.class).findViewById(R.id.K0));
        shownList(activity, LPArtistAlbumBrowseFragment.class, "Album", true);
        await(() -> activity.findViewById(R.id.fullPlayerContainer) == null);

        // The full player lies over the artist: a finger on its Next reaches it and plays the next song.
        View full = openFullPlayer(activity, "Blue"), next = full.findViewById(R.id.local_player_next);
        assertTrue(reachedWithin(next.getRootView(), next, full));
        tap(next);
        await(() -> "Red".equals(phone.playback.getCurrentPlayItemInfo().title) && findText(full, R.id.Od, "Red") != null);
    }

    /**
     * Whether the deepest shown view at the centre of the target on the window, the last drawn (the one a finger
     * reaches) where views overlap, lies within the owner.
     */
    private static boolean reachedWithin(View root, View target, View owner) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int x = at[0] + target.getWidth() / 2, y = at[1] + target.getHeight() / 2;
        View found = root;
        for (boolean deeper = true; deeper && found instanceof ViewGroup; ) {
            ViewGroup group = (ViewGroup) found;
            deeper = false;
            for (int i = group.getChildCount() - 1; i >= 0 && !deeper; i--) {
                View child = group.getChildAt(i);
                child.getLocationInWindow(at);
                if (child.isShown() && x >= at[0] && x < at[0] + child.getWidth() && y >= at[1] && y < at[1] + child.getHeight()) {
                    found = child;
                    deeper = true;
                }
            }
        }
        Object touched = found;
        while (touched instanceof View && touched != owner) touched = ((View) touched).getParent();
        return touched == owner;
    }

    @Test
    public void songsFoundByAScanWhileTheLibraryIsOpenShowInTheSongsTab() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = openLibrary(activity, 3);
        trackRow(library, "Red");
        File dunes = new File(phone.storage, "Music/Dunes");
        assertTrue(dunes.mkdirs());
        Files.write(new File(dunes, "Lark.flac").toPath(), new byte[16]);
        Files.write(new File(dunes, "Tern.flac").toPath(), new byte[16]);
        phone.scan();

        pageList(library, LPTrackBrowseFragment.class,
                l -> rowText(l, R.id.Ld, "Lark") != null && rowText(l, R.id.Ld, "Tern") != null);
    }

    @Test
    public void theFullPlayersFavouriteMarksTheSongThatPlaysAndTakesItBack() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = openLibrary(activity, 3);
        play(activity, library, "Blue");
        tap(openFullPlayer(activity, "Blue").findViewById(R.id.P4));
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.fullPlayerContainer) == null);
        tapPlaylistsRow(library, activity.getString(R.string.c5));
        assertTrue(rowText(shownList(activity, LPFavoriteTrackBrowseFragment.class, "Blue", true), R.id.Ld, "Red") == null);
        activity.onBackPressed();

        // Tapped again, it takes the song back: the favourites hold no song.
        tap(openFullPlayer(activity, "Blue").findViewById(R.id.P4));
        activity.onBackPressed();
        String favourites = activity.getString(R.string.c5), none = activity.getString(R.string.L3);
        pageList(library, LPPlaylistBrowseFragment.class, l -> countOf(rowText(l, R.id.Ld, favourites)).equals(none));
    }

    @Test
    public void recentlyPlayedListsTheSongsPlayed() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = openLibrary(activity, 3);
        play(activity, library, "Blue");
        // A song counts as played once it has played for ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        tapPlaylistsRow(library, activity.getString(R.string.pi));
        ListView played = shownList(activity, LPRecentlyPlayedTrackBrowseFragment.class, "Blue", true);
        assertTrue(rowText(played, R.id.Ld, "Red") == null);
    }

    @Test
    public void aPlaylistMadeFromThePlaylistsPageHeaderHoldsTheSongsChosen() throws Exception {
        DeviceControlActivity activity = phone.openControlScreen();
        LPTabBrowseFragment library = openLibrary(activity, 0);
        tapPlaylistsRow(library, activity.getString(R.string.oc));
        AlertDialog name = (AlertDialog) awaitDialog(activity, LPPlaylistNameEditDialogFragment.class);
        EditText input = name.findViewById(R.id.name_input);
        // An empty name is refused.
        input.setText(" ");
        assertFalse(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Morning");
        tap(name.getButton(DialogInterface.BUTTON_POSITIVE));

        // The add-tracks screen lists the songs; the one chosen goes into the new playlist.
        ListView songs = shownList(activity, LPAddTrackToPlaylistFragment.class, "Blue", true);
        await(() -> findText(songs, R.id.Ld, "Blue") != null);
        tap(((View) findText(songs, R.id.Ld, "Blue").getParent()).findViewById(R.id.O7));
        shadowOf(activity).clickMenuItem(R.id.A);
        ListView playlists = pageList(library, LPPlaylistBrowseFragment.class, l -> rowText(l, R.id.Ld, "Morning") != null);
        assertEquals(activity.getString(R.string.gj, 1), countOf(rowText(playlists, R.id.Ld, "Morning")));
    }
}
