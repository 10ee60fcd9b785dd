package com.draratro.songpal.app.view.functions.player;

import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.await;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.findText;
import static com.draratro.songpal.app.view.functions.PhoneMusicFixture.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.PhoneMusicFixture;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * While the phone plays its own music, the control screen's mini player opens the full player:
 * it shows the track, pauses it, and its volume control sets the phone player's volume.
 */
@RunWith(RobolectricTestRunner.class)
public class FullPlayerScreensTest {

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
    public void theMiniPlayerOpensTheFullPlayerWhichPausesAndSetsTheVolume() throws Exception {
        PlaybackService playback = phone.playback;
        AtomicBoolean opened = new AtomicBoolean();
        playback.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(), response -> opened.set(true));
        await(opened::get);
        AtomicBoolean played = new AtomicBoolean();
        playback.play(response -> played.set(true));
        await(played::get);

        DeviceControlActivity activity = phone.openControlScreen();
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Red"));
        activity.findViewById(R.id.player_area).performClick();

        // The full player shows the track and its place in the queue.
        await(() -> activity.findViewById(R.id.fullPlayerContainer) != null
                && findText(activity.findViewById(R.id.fullPlayerContainer), R.id.Od, "Red") != null);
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
}
