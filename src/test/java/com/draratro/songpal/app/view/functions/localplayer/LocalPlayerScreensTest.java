package com.draratro.songpal.app.view.functions.localplayer;

import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.await;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.findText;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.hasText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.PhoneMusicFixture;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's own music: its control screen offers the local player, whose library lists the
 * phone's tracks; tapping one plays it through the app's PlaybackService and the mini player
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerScreensTest {

    private PhoneMusicFixture phone;

    @Before
    public void setUp() throws Exception {
        phone = new PhoneMusicFixture();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void playsATrackOfThePhoneFromItsLibrary() throws Exception {
        PlaybackService playback = phone.playback;
        DeviceControlActivity activity = phone.openControlScreen();
        // The phone's function list holds the local player panel.
        RecyclerView panels = (RecyclerView) StartFlow.waitFor(activity, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        panels.getChildAt(0).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(LPTabBrowseFragment.class.getName()) != null);

        // The library's track page lists the phone's tracks.
        LPTabBrowseFragment library = (LPTabBrowseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LPTabBrowseFragment.class.getName());
        await(() -> library.getView() != null);
        ((ViewPager) library.getView().findViewById(R.id.view_pager)).setCurrentItem(3);
        AtomicReference<ListView> list = new AtomicReference<>();
        await(() -> {
            for (Fragment f : library.getChildFragmentManager().getFragments()) {
                if (f instanceof LPTrackBrowseFragment && f.getView() != null) list.set(f.getView().findViewById(R.id.t1));
            }
            return list.get() != null && findText(list.get(), R.id.Ld, "Red") != null;
        });
        View red = findText(list.get(), R.id.Ld, "Red");
        while (red.getParent() != list.get()) red = (View) red.getParent();
        int position = list.get().getPositionForView(red);
        list.get().performItemClick(red, position, list.get().getItemIdAtPosition(position));

        await(() -> playback.getPlayState() == Const.PlayState.PLAYING);
        assertEquals("Red", playback.getCurrentPlayItemInfo().title);
        // The mini player below the screen shows the track playing.
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Red"));
    }
}
