package com.draratro.songpal.app.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.app.view.welcome.WelcomeActivity;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;

/**
 * The way to the screens the tests open: the program's start on a clean install up to the main
 * screen, and from there the phone's control screen, whose menu leads to the other screens. A test
 * that uses it closes the screens after it with {@link StartFlow#closeScreens} and
 * {@link StartFlow#forgetEarlierRuns}, so that none of them stays on the app's static event bus
 * and the next test's start is a first start again.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /** Starts the app from the launcher and accepts the agreements; returns the main screen. */
    public static Activity open(Application app) throws Exception {
        StartFlow.forgetEarlierRuns();
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
        Activity first = StartFlow.start(app, StartFlow.launcherIntent(app));
        if (!(first instanceof WelcomeActivity)) throw new IllegalStateException("no welcome screen on a clean install");
        return StartFlow.accept(app, first);
    }

    /** Taps the phone's card (the first) on the main screen; returns the request of the screen it opens. */
    public static Intent tapPhoneCard(Application app, Activity main) throws Exception {
        RecyclerView list = (RecyclerView) StartFlow.waitFor(main, "D7", v -> ((RecyclerView) v).getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The dashboard is opened from a worker thread that posts the start to the main looper.
        long end = System.currentTimeMillis() + 30_000;
        do {
            Thread.sleep(50);
            StartFlow.idle();
        } while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) throw new IllegalStateException("tapping the phone's card started no screen");
        return next;
    }

    /** Taps the card of this device on the main screen, scrolled to and laid out first. */
    public static void tapCard(Activity main, DeviceId id) throws InterruptedException {
        RecyclerView list = (RecyclerView) StartFlow.waitFor(main, "D7", v -> cardOf((RecyclerView) v, id) >= 0);
        int position = cardOf(list, id);
        list.scrollToPosition(position);
        StartFlow.waitFor(main, "D7", v -> {
            v.requestLayout();
            return ((RecyclerView) v).findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The position of this device's card in the list; -1 if none. */
    public static int cardOf(RecyclerView list, DeviceId id) {
        CardAdapter adapter = (CardAdapter) list.getAdapter();
        if (adapter == null) return -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (id.equals(adapter.getCard(i).getDeviceId())) return i;
        }
        return -1;
    }
}
