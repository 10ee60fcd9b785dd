/*
 * Covers two ways the function list of a control screen must react after it is first built. In the
 * first test, the speaker holds back its settings menu. The test waits until the list has rows and
 * the speaker has received a getSupportedPlaybackFunction call. It asserts no Settings row,
 * releases the menu and polls until the row appears. In the second test, a linked receiver's
 * SOURCE row must show its badge. Tapping that row's info icon must put a SourceDialogFragment
 * somewhere in the screen's fragment tree, which holds searches recursively.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import static com.draratro.songpal.start.StartFlow.functionRow;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.SourceDialogFragment;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.functionlist.adapter.FunctionListRvAdapter;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The function list of a Wi-Fi speaker's control screen, which follows what the speaker tells
 * after the list is built: a speaker that gives its settings menu late gets its Settings row on
 * the screen already open; a flagged receiver's source row shows an info icon that opens the
 * source dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionListFragmentTest {

    /**
     * Set only by the settings test; the receiver test leaves it null.
     */
    private WifiSpeakerScreens speaker;
    private SppSpeakerOnFoundation receiver;
    /**
     * Used only by the receiver test, which opens its screen through the receiver rather than
     * through WifiSpeakerScreens.
     */
    private ActivityController<DeviceControlActivity> control;

    @After
    public void close() {
        if (speaker != null) speaker.close();
        // Passes the activity controller and the receiver's close to StartFlow.closeScreen instead
        // of closing the receiver directly.
        if (receiver != null) StartFlow.closeScreen(control, () -> receiver.close());
    }

    @Test
    public void settingsGivenAfterTheListIsBuiltJoinItOnTheFirstVisit() throws Exception {
        // holdSettingsMenu is applied to the speaker before the screens connect, so the menu is
        // held from the first request.
        speaker = new WifiSpeakerScreens(SpeakerStandIn::holdSettingsMenu);
        DeviceControlActivity control = speaker.openControlScreen();
        RecyclerView functions = (RecyclerView) StartFlow.waitFor(control, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        // The list has read the speaker's functions (the same load asks for its settings menu).
        assertTrue("the speaker's functions were not read", StartFlow.await(() -> speaker.link.speaker.getCalls()
                .stream().anyMatch(call -> call.endsWith("/getSupportedPlaybackFunction"))));
        // The title comes from the string resource, so the match follows whatever locale the test
        // runs in.
        String title = control.getString(R.string.settings_title);
        // functionRow returns null when no row shows this title.
        assertNull("Settings listed before the speaker gave its menu", functionRow(functions, title));

        speaker.link.speaker.releaseSettingsMenu();

        assertTrue("no Settings in the function list", StartFlow.await(() -> {
            // functionRow throws InterruptedException, which the polling lambda cannot throw, so
            // it is rethrown unchecked.
            try {
                return functionRow(functions, title) != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void aFlaggedReceiversSourceRowOpensTheSourceDialogFromItsInfoIcon() throws Exception {
        // The receiver reports a single source, SourceId.SOURCE; the model name is set before it
        // is linked, so the app reads it on connect.
        TandemSpeakerStandIn standIn = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.SOURCE.byteCode()}, 10, 30);
        standIn.setModelName("STR-AZ3000ES");
        receiver = SppSpeakerOnFoundation.onAppServices(standIn);
        receiver.connectAndLink();
        control = receiver.openControlScreen();
        DeviceControlActivity screen = control.get();
        RecyclerView functions = (RecyclerView) StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        FunctionListRvAdapter adapter = (FunctionListRvAdapter) functions.getAdapter();
        // A one-element array lets the polling lambda hand the found icon back to the test.
        View[] icon = new View[1];
        assertTrue("no source row with its badge", StartFlow.await(() -> {
            for (int row = 0; row < adapter.getItemCount(); row++) {
                // findViewHolderForAdapterPosition returns null for rows not laid out yet; those
                // rows are skipped until a later poll.
                RecyclerView.ViewHolder holder = functions.findViewHolderForAdapterPosition(row);
                if (holder != null && adapter.getPanel(row).getPanelType() == DashboardPanelType.SOURCE
                        && holder.itemView.findViewById(R.id.function_badge_container).isShown()) {
                    // If several rows match, the last one's icon is kept.
                    icon[0] = holder.itemView.findViewById(R.id.function_info_icon);
                }
            }
            return icon[0] != null;
        }));

        StartFlow.tap(icon[0]);

        assertTrue("the source dialog did not open", StartFlow.await(() -> holds(screen.getSupportFragmentManager())));
    }

    /** Whether this fragment manager, or one of its fragments' own, holds the source dialog. */
    private static boolean holds(FragmentManager fragments) {
        // Walks each fragment and then its child fragments depth-first, returning true at the
        // first dialog found.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof SourceDialogFragment || holds(fragment.getChildFragmentManager())) return true;
        }
        return false;
    }
}
