/*
 * Shows EulaPpPpUsageDialogFragment inside a host fragment and checks both channels that report
 * the user's answer. One is the host's Listener callbacks, recorded as strings. The other is an
 * EulaPpPpUsageDialogClickedEvent posted on the Otto bus and collected in a queue. The setup order
 * matters: the activity is set up first, then the host is committed synchronously, and only then
 * is the subscriber registered. Each test shows the dialog through show(), acts on it, idles the
 * main looper and then reads both channels.
 */
package com.draratro.songpal.app.view.eulapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.EulaPpPpUsageDialogClickedEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EulaPpPpUsageDialogFragmentTest {

    private static final String TERMS = "http://127.0.0.1:18080/agreements/pp/ww/v1/usage_whole_ww.html";

    /** Hosts the dialog as a child fragment, so it is the dialog's listener. */
    public static class HostFragment extends Fragment implements EulaPpPpUsageDialogFragment.Listener {
        /**
         * Each callback appends its verb and the screen type, so a test compares the whole list's
         * toString, for example "[confirmed PP_USAGE_ON_WELCOME]"; any extra or missing callback
         * changes the string.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onConfirmed(@NonNull EulaPpPpUsageDialogFragment.ScreenType screenType) {
            answers.add("confirmed " + screenType);
        }

        @Override
        public void onDeclined(@NonNull EulaPpPpUsageDialogFragment.ScreenType screenType) {
            answers.add("declined " + screenType);
        }

        @Override
        public void onCancelled(@NonNull EulaPpPpUsageDialogFragment.ScreenType screenType) {
            answers.add("cancelled " + screenType);
        }
    }

    /**
     * A blocking queue lets a test wait with a timeout for an event, in case one is not delivered
     * by the time the click returns.
     */
    private final LinkedBlockingQueue<EulaPpPpUsageDialogClickedEvent> events = new LinkedBlockingQueue<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onClicked(EulaPpPpUsageDialogClickedEvent event) {
            events.add(event);
        }
    };
    private HostFragment host;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        // Registered after the host exists and unregistered after each test, so one test's events
        // never reach another test's queue.
        BusProvider.getBus().register(subscriber);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(subscriber);
    }

    private EulaPpPpUsageDialogFragment show(EulaPpPpUsageDialogFragment.ScreenType type) {
        EulaPpPpUsageDialogFragment dialog = EulaPpPpUsageDialogFragment.newInstance(type, TERMS, "de");
        // Showing it in the host's child fragment manager makes the host the parent fragment that
        // receives the callbacks.
        dialog.show(host.getChildFragmentManager(), EulaPpPpUsageDialogFragment.className);
        host.getChildFragmentManager().executePendingTransactions();
        // The transaction runs at once, and idling the looper lets the dialog finish showing, so
        // getDialog() and its buttons exist when the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void agreeingTellsTheHostAndTheBusWithTheTerms() throws Exception {
        EulaPpPpUsageDialogFragment dialog = show(EulaPpPpUsageDialogFragment.ScreenType.PP_USAGE_ON_WELCOME);

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work, the callbacks and the bus post run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[confirmed PP_USAGE_ON_WELCOME]", host.answers.toString());
        // poll waits up to five seconds and returns null if nothing arrived, which makes the next
        // line fail.
        EulaPpPpUsageDialogClickedEvent event = events.poll(5, TimeUnit.SECONDS);
        assertEquals(EulaPpPpUsageDialogClickedEvent.ButtonType.CONFIRM, event.getButtonType());
        assertEquals(EulaPpPpUsageDialogFragment.ScreenType.PP_USAGE_ON_WELCOME, event.getScreenType());
        // The event's label carries the terms URL that was passed to newInstance.
        assertEquals(TERMS, event.getLabel());
    }

    @Test
    public void backOutIsACancelNotADecline() throws Exception {
        EulaPpPpUsageDialogFragment dialog = show(EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP_USAGE);

        // cancel() is what a back press does, as opposed to pressing a button.
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[cancelled RECONFIRM_PP_USAGE]", host.answers.toString());
        EulaPpPpUsageDialogClickedEvent event = events.poll(5, TimeUnit.SECONDS);
        assertEquals(EulaPpPpUsageDialogClickedEvent.ButtonType.CANCEL, event.getButtonType());
        // Exactly one event was posted, so the cancel did not also produce a decline event.
        assertTrue(events.isEmpty());
    }
}
