package com.draratro.songpal.app.view.functions.player;

import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.await;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.findText;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.hasText;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.PhoneMusicFixture;
import com.draratro.songpal.app.view.functions.localplayer.LPPlayQueueFragment;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * While the phone plays its own music, the control screen's mini player opens the full player (a
 * finger's tap on its jacket and titles):
 * it shows the track, its duration and its moving position, pauses it, and its volume control sets
 * the phone player's volume; its menu lists the play queue, whose rows play their track when tapped; it closes again while its jacket slides
 * to the next track, and the mini player then shows that track.
 */
@RunWith(RobolectricTestRunner.class)
public class FullPlayerScreensTest {

    private PhoneMusicFixture phone;

    @Before
    public void setUp() throws Exception {
        phone = new PhoneMusicFixture();
    }

    @After
    public void tearDown() throws Exception {
        phone.close();
    }

    /** Plays the phone's tracks from the first and opens the full player from the control screen's mini player. */
    private DeviceControlActivity openFullPlayer() throws Exception {
        play(phone.playback);
        return openFullPlayer(phone.openControlScreen());
    }

    /** Plays the phone's tracks ("Red", then "Blue") from the first. */
    public static void play(PlaybackService playback) throws InterruptedException {
        AtomicBoolean opened = new AtomicBoolean();
        playback.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(), response -> opened.set(true));
        await(opened::get);
        AtomicBoolean played = new AtomicBoolean();
        playback.play(response -> played.set(true));
        await(played::get);
    }

    /** Opens the full player from the phone's control screen's mini player, once it shows the first track. */
    public static DeviceControlActivity openFullPlayer(DeviceControlActivity activity) throws InterruptedException {
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Red"));
        tap(activity.findViewById(R.id.player_area));
        await(() -> activity.findViewById(R.id.fullPlayerContainer) != null
                && findText(activity.findViewById(R.id.fullPlayerContainer), R.id.Od, "Red") != null);
        return activity;
    }

    @Test
    public void theMiniPlayerOpensTheFullPlayerWhichPausesAndSetsTheVolume() throws Exception {
        PlaybackService playback = phone.playback;
        DeviceControlActivity activity = openFullPlayer();

        // The full player shows the track and its place in the queue.
        View full = activity.findViewById(R.id.fullPlayerContainer);
        assertEquals("Ana", ((TextView) full.findViewById(R.id.x0)).getText().toString());
        assertEquals("1/2", ((TextView) full.findViewById(R.id.oc)).getText().toString());

        // Its volume control raises the phone player's volume by a step.
        int before = playback.getVolume();
        View up = full.findViewById(R.id.j0).findViewById(R.id.third_button);
        assertTrue(up.isShown());
        up.performClick();
        await(() -> playback.getVolume() > before);

        full.findViewById(R.id.M).findViewById(R.id.local_player_play_pause).performClick();
        await(() -> playback.getPlayState() == Const.PlayState.PAUSED);
    }

    @Test
    public void theFullPlayerClosesWhileItsJacketSlidesToTheNextTrack() throws Exception {
        DeviceControlActivity activity = openFullPlayer();
        View firstJacket = activity.findViewById(R.id.fullPlayerContainer).findViewById(R.id.c5);
        phone.playback.next();
        // The main looper's tasks run one by one until the jacket starts sliding to the next track's.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 5000 && firstJacket.getAnimation() == null; i++) {
            if (main.getNextScheduledTaskTime().isZero()) Thread.sleep(2); else main.runOneTask();
        }
        assertNotNull(firstJacket.getAnimation());

        // Closed as the slide starts: the player fades out before the slide ends.
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.fullPlayerContainer) == null);
        main.idleFor(Duration.ofSeconds(1));
        assertEquals("Blue", phone.playback.getCurrentPlayItemInfo().title);
    }

    @Test
    public void theMiniPlayerShowsTheTrackTheFullPlayerWentOnTo() throws Exception {
        DeviceControlActivity activity = openFullPlayer();
        activity.findViewById(R.id.fullPlayerContainer).findViewById(R.id.local_player_next).performClick();
        await(() -> "Blue".equals(phone.playback.getCurrentPlayItemInfo().title));
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.fullPlayerContainer) == null);
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Blue"));
    }

    /** The minutes and seconds that a time area of the full player shows, as four digits. */
    private static String time(View area) {
        StringBuilder digits = new StringBuilder();
        for (int id : new int[] {R.id.D, R.id.C, R.id.W, R.id.V}) digits.append(((TextView) area.findViewById(id)).getText());
        return digits.toString();
    }

    @Test
    public void theFullPlayerShowsTheDurationAndThePositionMovingOn() throws Exception {
        View full = openFullPlayer().findViewById(R.id.fullPlayerContainer);
        assertEquals("0300", time(full.findViewById(R.id.Nd)));
        String position = time(full.findViewById(R.id.f));
        await(() -> time(full.findViewById(R.id.f)).compareTo(position) > 0);
    }

    /** The titles that the play queue screen lists, top to bottom. */
    private static List<String> queue(DeviceControlActivity activity) {
        List<String> titles = new ArrayList<>();
        Fragment queue = activity.getSupportFragmentManager().findFragmentByTag(LPPlayQueueFragment.class.getName());
        if (queue == null || queue.getView() == null || !queue.getView().isShown()) return titles;
        RecyclerView list = queue.getView().findViewById(R.id.Ta);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.track_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theFullPlayersPlayQueueListsTheQueueInOrder() throws Exception {
        DeviceControlActivity activity = openFullPlayer();
        shadowOf(activity).clickMenuItem(R.id.s);
        await(() -> queue(activity).equals(List.of("Red", "Blue")));
    }

    @Test
    public void aRowOfThePlayQueuePlaysItsTrack() throws Exception {
        DeviceControlActivity activity = openFullPlayer();
        shadowOf(activity).clickMenuItem(R.id.s);
        await(() -> queue(activity).equals(List.of("Red", "Blue")));
        Fragment queue = activity.getSupportFragmentManager().findFragmentByTag(LPPlayQueueFragment.class.getName());
        RecyclerView list = queue.getView().findViewById(R.id.Ta);
        View blue = findText(list, R.id.track_title, "Blue");
        while (blue.getParent() != list) blue = (View) blue.getParent();
        tap(blue.findViewById(R.id.track_row));
        await(() -> "Blue".equals(phone.playback.getCurrentPlayItemInfo().title));
    }
}
