package com.draratro.songpal.app.view.functions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsBrowseFragment;
import com.draratro.songpal.app.view.functions.functionlist.adapter.FunctionListRvAdapter;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens of a Wi-Fi speaker (the stand-in on loopback) as the app opens them: the app's
 * services, its one FoundationService (as on a phone) being the one that found the speaker, and
 * the screens a test opened, which {@link #close()} closes before it stops the speaker and the
 * services. Its steps on a control screen ({@link #controlScreenIntent}, {@link #chooseFunction})
 * and in its settings ({@link #chooseSetting}, {@link #settingRow}) serve the tests of Bluetooth
 * speakers too.
 */
public final class WifiSpeakerScreens {

    public final WifiSpeakerOnFoundation link;
    public final DeviceModel model;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The speaker is given what it has (features, apps) before the app finds it. */
    public WifiSpeakerScreens(Consumer<SpeakerStandIn> speakerSetUp) throws Exception {
        StartFlow.registerServices(RuntimeEnvironment.getApplication());
        link = new WifiSpeakerOnFoundation(StartFlow.registered(FoundationService.class));
        speakerSetUp.accept(link.speaker);
        model = link.connect();
        if (model == null) {
            close();
            throw new IllegalStateException("the speaker's web API was not connected");
        }
    }

    /**
     * The speaker's control screen, as its card on the main screen opens it: the main screen holds
     * the app's services, so they are bound before, and the screen gets them once.
     */
    public DeviceControlActivity openControlScreen() throws InterruptedException {
        SongPal app = (SongPal) RuntimeEnvironment.getApplication();
        app.acquireService();
        if (!StartFlow.await(() -> app.produceServicesConnectionEvent().getFoundationService() != null
                && app.produceServicesConnectionEvent().getPlaybackService() != null)) {
            throw new IllegalStateException("the app's services were not bound");
        }
        if (!awaitBus()) throw new IllegalStateException("the event bus delivers nothing");
        return open(DeviceControlActivity.class, controlScreenIntent(model));
    }

    /** The request that opens this device's control screen, as its card on the main screen sends it. */
    public static Intent controlScreenIntent(DeviceModel model) {
        return new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid());
    }

    /**
     * The speaker's settings, as the user opens them: Settings in its control screen's function
     * list, which joins the list once the speaker's settings are read. Returns that control screen.
     */
    public DeviceControlActivity openSettings() throws InterruptedException {
        DeviceControlActivity control = openControlScreen();
        StartFlow.listedFunction(control, control.getString(R.string.settings_title), 15_000).performClick();
        return control;
    }

    /**
     * Taps the row of the settings list shown now whose setting has this title, once it can be
     * chosen (waited for 15 s; a setting is chosen once its value is read).
     */
    public static void chooseSetting(FragmentActivity screen, String title) throws InterruptedException {
        AtomicReference<ListView> list = new AtomicReference<>();
        AtomicInteger position = new AtomicInteger(-1);
        assertTrue("no " + title + " to choose in the settings", StartFlow.await(() -> {
            SettingsBrowseFragment browser = shownFragment(screen, SettingsBrowseFragment.class);
            ListView view = browser == null ? null : StartFlow.find(browser.getView(), ListView.class);
            for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
                TreeItem<?, ?> item = (TreeItem<?, ?>) view.getAdapter().getItem(i);
                if (title.equals(item.getTitlePresenter().getText()) && item.isSelectable()) {
                    list.set(view);
                    position.set(i);
                    return true;
                }
            }
            return false;
        }, 15_000));
        ListView view = list.get();
        int i = position.get();
        view.performItemClick(view.getAdapter().getView(i, null, view), i, view.getAdapter().getItemId(i));
        StartFlow.idle();
    }

    /**
     * The row of the settings list shown now whose setting has this title, as the list shows it;
     * null while it is not shown (the list is scrolled to it, which shows once the list is laid out).
     */
    public static View settingRow(FragmentActivity screen, String title) {
        StartFlow.idle();
        SettingsBrowseFragment browser = shownFragment(screen, SettingsBrowseFragment.class);
        ListView view = browser == null ? null : StartFlow.find(browser.getView(), ListView.class);
        for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            if (!title.equals(((TreeItem<?, ?>) view.getAdapter().getItem(i)).getTitlePresenter().getText())) continue;
            View row = view.getChildAt(i - view.getFirstVisiblePosition());
            if (row != null && StartFlow.hasText(row, title)) return row;
            view.setSelection(i);
            return null;
        }
        return null;
    }

    /** Whether the box in the row of the setting with this title is ticked. */
    public static boolean settingTicked(FragmentActivity screen, String title) {
        View row = settingRow(screen, title);
        CheckBox box = row == null ? null : StartFlow.find(row.findViewById(android.R.id.widget_frame), CheckBox.class);
        return box != null && box.isChecked();
    }

    /**
     * The dialog of the first of these fragments that the test names and that shows one, once
     * shown (waited for 15 s).
     */
    public static Dialog awaitDialog(FragmentManager fragments, Predicate<Fragment> which) throws InterruptedException {
        List<Dialog> shown = new ArrayList<>();
        assertTrue("no such dialog", StartFlow.await(() -> {
            for (Fragment fragment : fragments.getFragments()) {
                if (which.test(fragment) && fragment instanceof DialogFragment
                        && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing()) {
                    return shown.add(((DialogFragment) fragment).getDialog());
                }
            }
            return false;
        }, 15_000));
        return shown.get(0);
    }

    /** The fragment of this class the screen shows now (the last one added), or null. */
    public static <T extends Fragment> T shownFragment(FragmentActivity screen, Class<T> type) {
        T shown = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                shown = type.cast(fragment);
            }
        }
        return shown;
    }

    /**
     * Taps the row of this function in the control screen's function list (waited for 15 s): the
     * list sorts the device's panels, Settings among them, in its own order.
     */
    public static void chooseFunction(DeviceControlActivity screen, DeviceModel model, DashboardPanelType type)
            throws InterruptedException {
        RecyclerView functions = (RecyclerView) StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        List<? extends DashboardPanel> panels = model.getControllers().getPanelLoader().getPanels();
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).getPanelType() != type) continue;
            DashboardPanel panel = panels.get(i);
            FunctionListRvAdapter adapter = (FunctionListRvAdapter) functions.getAdapter();
            AtomicInteger position = new AtomicInteger(-1);
            assertTrue(type + " is not listed", StartFlow.await(() -> {
                for (int row = 0; row < adapter.getItemCount(); row++) {
                    if (adapter.getPanel(row).equals(panel)) position.set(row);
                }
                if (position.get() < 0) return false;
                functions.scrollToPosition(position.get());
                return functions.findViewHolderForAdapterPosition(position.get()) != null;
            }, 15_000));
            functions.findViewHolderForAdapterPosition(position.get()).itemView.performClick();
            return;
        }
        throw new AssertionError("no " + type + " panel in " + panels);
    }

    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    /**
     * Waits until the event bus has delivered what was posted before (its own thread): false if it
     * delivers nothing.
     */
    public static boolean awaitBus() throws InterruptedException {
        CountDownLatch delivered = new CountDownLatch(1);
        Object probe = new Object() {
            @Subscribe
            public void onProbe(Probe probe) {
                delivered.countDown();
            }
        };
        BusProvider.getBus().register(probe);
        try {
            BusProvider.getBus().post(new Probe());
            return StartFlow.await(() -> delivered.getCount() == 0);
        } finally {
            BusProvider.getBus().unregister(probe);
        }
    }

    /** An event that only {@link #awaitBus} listens to. */
    private static final class Probe {
    }

    /** The request of the last screen of this class that the app started; null if none. */
    public static Intent startedScreen(Class<? extends Activity> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) found = next;
        }
        return found;
    }

    /** Whether the fragment under this tag is resumed and its view is shown. */
    public static boolean shown(FragmentActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() && fragment.getView() != null && fragment.getView().isShown();
    }

    /**
     * The app ended and started again for the same speaker (a new stand-in set up alike): these
     * screens and the services are closed, what the app stored of the speaker stays.
     */
    public WifiSpeakerScreens restart(Consumer<SpeakerStandIn> speakerSetUp) throws Exception {
        close(false);
        return new WifiSpeakerScreens(speakerSetUp);
    }

    public void close() {
        close(true);
    }

    private void close(boolean forgetSpeaker) {
        StartFlow.closeScreens(screens, () -> link.close(forgetSpeaker));
    }
}
