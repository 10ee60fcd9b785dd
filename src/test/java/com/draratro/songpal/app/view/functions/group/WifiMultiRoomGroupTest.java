package com.draratro.songpal.app.view.functions.group;

import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.positive;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.DeviceImageView;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.app.view.overview.info.DeviceCard;
import com.draratro.songpal.app.view.overview.info.DisplayCategory;
import com.draratro.songpal.app.view.overview.info.MrGroupCard;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.group.GroupSpeakerStandIn;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A multi-room group of two Wi-Fi speakers (stand-ins on loopback: the one whose screen is open
 * has the web API and the group service, the other the group service only): from the speaker's
 * dashboard, its group button, the multi-room kind, the other speaker chosen and the group named,
 * the master speaker is asked to start the group with it, and the app learns of the group from the
 * speaker's event. A group the master already leads is edited from the group's dashboard, its group
 * button: a third speaker is added, or the group is dissolved. From the program's start, a group
 * made and broken up stays on the main screen as a remembered group's card, which makes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiMultiRoomGroupTest {

    private static final String SLAVE_UDN = "uuid:00000000-0000-1010-8000-000000000002";
    private static final String THIRD_UDN = "uuid:00000000-0000-1010-8000-000000000003";

    /** The agreement server for the tests that run from the program's start. */
    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private GroupSpeakers speakers;
    private GroupSpeakerStandIn master;
    private GroupSpeakerStandIn slave;
    private DeviceModel model;
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void findSpeakers() throws Exception {
        speakers = new GroupSpeakers();
        master = speakers.master;
        slave = speakers.other("KITCHEN-SPEAKER", "Kitchen Speaker", SLAVE_UDN);
        model = speakers.findMaster(device -> device.getUpnp().hasGroup());
    }

    private Device slaveDevice() {
        return speakers.device(SLAVE_UDN);
    }

    @After
    public void close() {
        StartFlow.closeScreen(control, () -> speakers.close());
    }

    /** The speaker's dashboard, and its group button pressed: the list of group kinds. */
    private DeviceControlActivity openGroupKinds() throws Exception {
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        return groupKinds(control.get());
    }

    private static DeviceControlActivity groupKinds(DeviceControlActivity screen) throws Exception {
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the group kinds are not listed", StartFlow.await(() -> {
            RecyclerView list = screen.findViewById(R.id.nb);
            return list != null && list.getChildCount() > 0;
        }));
        return screen;
    }

    @Test
    public void withoutAnotherGroupSpeakerTheMultiRoomKindIsOfferedDisabled() throws Exception {
        DeviceControlActivity screen = openGroupKinds();
        View multiRoom = row(screen.findViewById(R.id.nb), R.id.me, screen.getString(R.string.M2));
        assertFalse(multiRoom.isEnabled());
    }

    @Test
    public void theMasterIsAskedToStartTheGroupWithTheChosenSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        speakers.announce(slave);
        assertTrue("the other speaker was not found", StartFlow.await(() -> slaveDevice() != null));
        DeviceControlActivity screen = openGroupKinds();
        View multiRoom = row(screen.findViewById(R.id.nb), R.id.me, app.getString(R.string.M2));
        assertTrue(multiRoom.isEnabled());
        multiRoom.performClick();

        // The speakers to choose from: the other speaker is offered.
        boolean opened = StartFlow.await(() -> {
            RecyclerView speakers = screen.findViewById(R.id.D7);
            return shown(screen, MrGroupSelectionFragment.class.getName()) && speakers != null
                    && hasRow(speakers, "KITCHEN-SPEAKER");
        });
        assertTrue("the multi-room selection did not open", opened);
        row(screen.findViewById(R.id.D7), R.id.sd, "KITCHEN-SPEAKER").performClick();
        MrGroupSelectionFragment selection = (MrGroupSelectionFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(MrGroupSelectionFragment.class.getName());
        View done = selection.getView().findViewById(R.id.confirm_button);
        done.performClick();
        StartFlow.idle();

        // The creation is confirmed, and the group named.
        positive(selection.getChildFragmentManager(), "dialogGroupCreateConfirm");
        positive(screen.getSupportFragmentManager(), "dialogGroupName");

        assertTrue("the master was not asked to start the group", StartFlow.await(
                () -> "SINGING".equals(master.getGroupState())));
        assertEquals(SLAVE_UDN, master.getSlaveList());
        // The name offered is made from the master's model, as its system information tells it.
        assertEquals("Multiroom n STANDIN-SPEAKER1", master.getGroupName());
        // The app follows the master's state until the group, with the chosen speaker in it, is known.
        DeviceId masterId = model.getDevice().getId();
        assertTrue("the group did not appear", StartFlow.await(() -> {
            MrGroup group = speakers.service.getFoundation().getMrGroupRegistry().findGroupByDeviceId(masterId);
            return group != null && group.slaveIds.contains(slaveDevice().getId());
        }));
    }

    /**
     * On the tests' 320x470 screen, under the selection's buttons, each of two speakers is chosen by
     * a finger on its row; each button has the width its style gives a button for its word (88dp),
     * so that "Cancel" reads whole.
     */
    @Test
    public void bothOtherSpeakersAreChosenWithAFingerOnASmallScreen() throws Exception {
        speakers.announce(slave);
        speakers.announce(speakers.other("BEDROOM-SPEAKER", "Bedroom Speaker", THIRD_UDN));
        assertTrue("the other speakers were not found", StartFlow.await(() -> slaveDevice() != null && speakers.device(THIRD_UDN) != null));
        DeviceControlActivity screen = openGroupKinds();
        row(screen.findViewById(R.id.nb), R.id.me, screen.getString(R.string.M2)).performClick();
        assertTrue("the multi-room selection did not open", StartFlow.await(() -> shown(screen, MrGroupSelectionFragment.class.getName())
                && screen.findViewById(R.id.D7) != null && ((RecyclerView) screen.findViewById(R.id.D7)).getAdapter() != null));
        RecyclerView list = screen.findViewById(R.id.D7);
        for (String name : new String[] {"KITCHEN-SPEAKER", "BEDROOM-SPEAKER"}) {
            View row = StartFlow.functionRow(list, name);
            assertNotNull(name + " is not listed", row);
            StartFlow.tap(row);
            assertTrue(name + " was not chosen", ((CheckBox) row.findViewById(R.id.n2)).isChecked());
        }
        for (int id : new int[] {R.id.back_button, R.id.cancel_button, R.id.confirm_button, R.id.create_button, R.id.next_button}) {
            TextView button = fragmentView(screen, MrGroupSelectionFragment.class.getName()).findViewById(id);
            assertTrue(button.getText() + " is " + button.getWidth() + " px wide", button.getWidth() >= button.getMinWidth());
        }
    }

    @Test
    public void aSpeakerIsAddedToTheExistingGroupFromItsDashboard() throws Exception {
        speakers.announce(speakers.other("BEDROOM-SPEAKER", "Bedroom Speaker", THIRD_UDN));
        DeviceControlActivity screen = openGroupEditMenu(() -> speakers.device(THIRD_UDN) != null);
        ListView menu = fragmentView(screen, MrGroupEditFragment.class.getName()).findViewById(R.id.D7);
        menu.performItemClick(menu.getChildAt(0), 0, 0);

        // The speakers to choose from: the other speaker is checked and the change done.
        String selection = MrGroupSelectionFragment.class.getName();
        assertTrue("the group's speakers are not listed", StartFlow.await(() -> shown(screen, selection)
                && ((RecyclerView) fragmentView(screen, selection).findViewById(R.id.D7)).getAdapter() != null));
        View bedroom = StartFlow.functionRow(fragmentView(screen, selection).findViewById(R.id.D7), "BEDROOM-SPEAKER");
        assertNotNull("the other speaker is not listed", bedroom);
        StartFlow.tap(bedroom);
        // The master tells of its new group before it answers.
        master.holdAnswers();
        fragmentView(screen, selection).findViewById(R.id.confirm_button).performClick();
        // Back while the change is in progress is the selection's to take: it swallows it.
        screen.onBackPressed();
        StartFlow.idle();
        assertTrue("back closed the speaker list during the change", shown(screen, selection));

        assertTrue("the master was not asked to take the speaker in", StartFlow.await(
                () -> master.getSlaveList().contains(THIRD_UDN)));
        assertEquals(SLAVE_UDN + "," + THIRD_UDN, master.getSlaveList());
        assertEquals("SINGING", master.getGroupState());
        DeviceId masterId = model.getDevice().getId();
        assertTrue("the group in the app does not have the speaker", StartFlow.await(() -> {
            MrGroup group = speakers.service.getFoundation().getMrGroupRegistry().findGroupByDeviceId(masterId);
            return group != null && group.slaveIds.contains(speakers.device(THIRD_UDN).getId())
                    && group.slaveIds.contains(slaveDevice().getId())
                    && speakers.service.getMrGroupModel(masterId).getSlaveIds().contains(speakers.device(THIRD_UDN).getId());
        }));
        master.releaseAnswers();
        // The app updates its group before the speaker list hears the result and goes back; under
        // load that can take as long as the join's own waits (its X_Entry answer, then up to 7 s).
        assertTrue("the speaker list stayed", StartFlow.await(() -> !shown(screen, selection), 60_000));
    }

    @Test
    public void theGroupDissolvedFromItsEditMenuClosesItsDashboard() throws Exception {
        DeviceControlActivity screen = openGroupEditMenu(() -> true);
        ListView menu = fragmentView(screen, MrGroupEditFragment.class.getName()).findViewById(R.id.D7);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        StartFlow.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the master did not end the group", StartFlow.await(() -> "IDLE".equals(master.getGroupState())));
        assertEquals("", master.getSlaveList());
        DeviceId masterId = model.getDevice().getId();
        assertTrue("the dashboard stayed open", StartFlow.await(screen::isFinishing));
        assertNull(speakers.service.getFoundation().getMrGroupRegistry().findGroupByDeviceId(masterId));
    }

    /**
     * A group made and broken up from the program's start: its remembered card on the main screen
     * makes it again at once, with both speakers, and shows it online, with no failure.
     */
    @Test
    public void theRememberedGroupsCardMakesTheGroupAgain() throws Exception {
        Activity main = groupMadeAndBrokenUp();
        List<String> before = List.copyOf(master.getActions());
        tapMastersCard(main, c -> c.getCategory() == DisplayCategory.HISTORICAL_MR_GROUP && !c.isOnline());

        assertTrue("the master was not asked to start the group again", StartFlow.await(
                () -> "SINGING".equals(master.getGroupState()), 15_000));
        assertTrue(master.getSlaveList().contains(SLAVE_UDN) && master.getSlaveList().contains(THIRD_UDN));
        assertFalse(master.getActions().subList(before.size(), master.getActions().size()).contains("X_Abort"));
        RecyclerView list = main.findViewById(R.id.D7);
        assertTrue("the group's card is not online", StartFlow.await(() -> mastersCard(list, c -> c instanceof MrGroupCard && c.isOnline()) >= 0));
        startedScreen(); // the group's dashboard
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing() && StartFlow.hasText(dialog.getWindow().getDecorView(), main.getString(R.string.h7)));
    }

    /** With a speaker of a remembered group, a new group is started at once: the idle master is not aborted. */
    @Test
    public void aNewGroupWithASpeakerOfARememberedGroupAbortsNoIdleSpeaker() throws Exception {
        Activity main = groupMadeAndBrokenUp();
        List<String> before = List.copyOf(master.getActions());
        // Its dashboard once opened, the master's card shows it as remembered; that card opens it too.
        makeGroup(main, c -> c instanceof DeviceCard, "KITCHEN-SPEAKER");
        assertTrue("the master was not asked to start the group", StartFlow.await(
                () -> "SINGING".equals(master.getGroupState()), 15_000));
        assertEquals(SLAVE_UDN, master.getSlaveList());
        assertFalse(master.getActions().subList(before.size(), master.getActions().size()).contains("X_Abort"));
        startedScreen(); // the group's dashboard
    }

    /**
     * From the program's start, the master's dashboard makes a group of it with both other
     * speakers, and the group's dashboard breaks it up. Returns the main screen.
     */
    private Activity groupMadeAndBrokenUp() throws Exception {
        Activity main = groupMade();
        DeviceControlActivity group = (DeviceControlActivity) StartFlow.launch(startedScreen());
        StartFlow.waitFor(group, "z1", View::isShown).performClick();
        assertTrue("the group's edit menu did not open", StartFlow.await(() -> shown(group, MrGroupEditFragment.class.getName())));
        ListView menu = fragmentView(group, MrGroupEditFragment.class.getName()).findViewById(R.id.D7);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        StartFlow.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the group was not broken up", StartFlow.await(() -> "IDLE".equals(master.getGroupState()) && group.isFinishing()));
        // Back on the main screen, as Android returns to it. Its cards follow the group's end through
        // the card list's updater thread (up to a second after the speakers' events): the user sees
        // the group broken up once its card shows it remembered and offline, and the master's own
        // card shows the master on its own.
        StartFlow.backOn(main);
        RecyclerView list = main.findViewById(R.id.D7);
        assertTrue("the main screen does not show the group broken up", StartFlow.await(() ->
                mastersCard(list, c -> c.getCategory() == DisplayCategory.HISTORICAL_MR_GROUP && !c.isOnline()) >= 0
                        && mastersCard(list, c -> c.getCategory() == DisplayCategory.HISTORICAL_SINGLE_DEVICE) >= 0));
        return main;
    }

    /**
     * From the program's start, the master's dashboard makes a group of it with both other
     * speakers; the app then opens the group's dashboard. Returns the main screen.
     */
    private Activity groupMade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        speakers.announce(slave);
        speakers.announce(speakers.other("BEDROOM-SPEAKER", "Bedroom Speaker", THIRD_UDN));
        assertTrue("the other speakers were not found", StartFlow.await(() -> slaveDevice() != null && speakers.device(THIRD_UDN) != null));
        StartFlow.connectNetwork(app);
        Activity main = StartFlow.accept(app, StartFlow.start(app, StartFlow.launcherIntent(app)));
        makeGroup(main, c -> c.getCategory() == DisplayCategory.ONLINE_SINGLE_DEVICE, "KITCHEN-SPEAKER", "BEDROOM-SPEAKER");
        assertTrue("the group was not made", StartFlow.await(() -> "SINGING".equals(master.getGroupState())));
        return main;
    }

    /**
     * The master's own card (shown so), its dashboard's group button, the multi-room kind: these
     * speakers chosen and the group made under the name offered.
     */
    private void makeGroup(Activity main, Predicate<Card> card, String... names) throws Exception {
        RecyclerView list = main.findViewById(R.id.D7);
        String tapped = tapMastersCard(main, card);
        Intent next = startedScreen(() -> " by the tap on " + tapped + "; now " + cards(list));
        // The master's dashboard in front: Android pauses, saves and stops the main screen under it.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        DeviceControlActivity screen = groupKinds((DeviceControlActivity) StartFlow.launch(next));
        instrumentation.callActivityOnSaveInstanceState(main, new Bundle());
        instrumentation.callActivityOnStop(main);
        StartFlow.tap(row(screen.findViewById(R.id.nb), R.id.me, screen.getString(R.string.M2)));
        String selection = MrGroupSelectionFragment.class.getName();
        assertTrue("the multi-room selection did not open", StartFlow.await(() -> shown(screen, selection)
                && ((RecyclerView) fragmentView(screen, selection).findViewById(R.id.D7)).getAdapter() != null));
        for (String name : names) {
            StartFlow.tap(StartFlow.functionRow(fragmentView(screen, selection).findViewById(R.id.D7), name));
        }
        MrGroupSelectionFragment fragment = (MrGroupSelectionFragment) screen.getSupportFragmentManager().findFragmentByTag(selection);
        StartFlow.tap(fragment.getView().findViewById(R.id.confirm_button));
        positive(fragment.getChildFragmentManager(), "dialogGroupCreateConfirm");
        positive(screen.getSupportFragmentManager(), "dialogGroupName");
    }

    /** The request of the control screen started last. */
    private static Intent startedScreen() throws InterruptedException {
        return startedScreen(() -> "");
    }

    /** As {@link #startedScreen()}; failing, tells what the state tells. */
    private static Intent startedScreen(Supplier<String> state) throws InterruptedException {
        Intent[] next = new Intent[1];
        if (!StartFlow.await(() -> (next[0] = WifiSpeakerScreens.startedScreen(DeviceControlActivity.class)) != null)) {
            fail("no control screen opened" + state.get());
        }
        return next[0];
    }

    /**
     * The master's card (its own, its group's) as the main screen shows it, tapped. Returns its
     * position among the cards then shown.
     */
    private String tapMastersCard(Activity main, Predicate<Card> shown) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.D7);
        assertTrue("the master's card is not shown so", StartFlow.await(() -> mastersCard(list, shown) >= 0));
        int at = mastersCard(list, shown);
        list.scrollToPosition(at);
        StartFlow.waitFor(main, "D7", v -> {
            v.requestLayout();
            return list.findViewHolderForAdapterPosition(at) != null;
        });
        String cards = at + " of " + cards(list);
        StartFlow.tap(list.findViewHolderForAdapterPosition(at).itemView);
        return cards;
    }

    /** The categories of the cards the list holds, the master's marked with a star. */
    private String cards(RecyclerView list) {
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Card card = ((CardAdapter) list.getAdapter()).getCard(i);
            cards.append(i == 0 ? "[" : ", ").append(card.getCategory())
                    .append(model.getDevice().getId().equals(card.getDeviceId()) ? "*" : "");
        }
        return cards.append(']').toString();
    }

    /** The position of the master's card shown so; -1 if none. */
    private int mastersCard(RecyclerView list, Predicate<Card> shown) {
        CardAdapter cards = (CardAdapter) list.getAdapter();
        for (int i = 0; cards != null && i < cards.getItemCount(); i++) {
            Card card = cards.getCard(i);
            if (shown.test(card) && model.getDevice().getId().equals(card.getDeviceId())) return i;
        }
        return -1;
    }

    /**
     * Renamed from the group's settings, the group's new name is on its dashboard as soon as the
     * master has answered, also when the master tells of it first: the app does not wait out its
     * own limit of 5 s from the confirmation.
     */
    @Test
    public void theGroupIsRenamedFromItsSettings() throws Exception {
        DeviceControlActivity screen = openGroupDashboard(() -> true);
        StartFlow.tap(StartFlow.listedFunction(screen, screen.getString(R.string.settings_title)));
        String settings = MrGroupSettingsFragment.class.getName();
        assertTrue("the group's settings did not open", StartFlow.await(() -> shown(screen, settings)));
        ListView list = fragmentView(screen, settings).findViewById(R.id.D7);
        assertTrue(StartFlow.hasText(list.getChildAt(1), screen.getString(R.string.x7)));
        StartFlow.tap(list.getChildAt(1));
        assertTrue("no group name asked", StartFlow.await(() -> screen.getSupportFragmentManager().findFragmentByTag("dialogGroupName") != null));
        StartFlow.idle();
        EditText name = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialogGroupName"))
                .getDialog().findViewById(R.id.q_group_name_dialog_edittext);
        assertEquals("Living Room Group", name.getText().toString());
        name.setText("Party Group");
        // The master tells of its new name before it answers.
        master.holdAnswers();
        long confirmed = System.currentTimeMillis();
        positive(screen.getSupportFragmentManager(), "dialogGroupName");

        DeviceId masterId = model.getDevice().getId();
        assertTrue("the app did not learn the new name", StartFlow.await(
                () -> "Party Group".equals(speakers.service.getMrGroupModel(masterId).getGroupName())));
        assertEquals("Party Group", master.getGroupName());
        master.releaseAnswers();
        assertTrue("the settings stayed", StartFlow.await(() -> !shown(screen, settings)));
        assertTrue("the settings closed only after " + (System.currentTimeMillis() - confirmed) + " ms",
                System.currentTimeMillis() - confirmed < 5000);
        assertTrue("the new name is not shown", StartFlow.await(
                () -> StartFlow.hasText(screen.getWindow().getDecorView(), "Party Group")));
    }

    /**
     * A group made from the program's start, its dashboard's "Group volume": "Volume up" raises
     * each member's volume by 3 (the master's row shows it), and "Mute" mutes every member. Its
     * text measured as drawn, the header's name leaves the header's icons on the screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGroupsVolumeGoesUpAndTheGroupIsMuted() throws Exception {
        groupMade();
        DeviceControlActivity screen = (DeviceControlActivity) StartFlow.launch(startedScreen()); // the group's dashboard
        View castIcon = ((DeviceImageView) StartFlow.waitFor(screen, "s6", View::isShown)).getCastIconView(UIGroupType.GROUP_MR);
        assertTrue("the header's name pushes its icons off the screen", castIcon.getRight() <= ((View) castIcon.getParent()).getWidth());
        StartFlow.tap(StartFlow.waitFor(screen, "N8", View::isShown));
        assertTrue("the group's volume did not open", StartFlow.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.volume_list) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        StartFlow.idle();
        int before = speakers.webApi.getVolume("");
        StartFlow.tap(dialog.findViewById(R.id.second_button));
        assertTrue("the master's volume did not go up", StartFlow.await(() -> speakers.webApi.getVolume("") == before + 3));
        SeekBar masterRow = ((ListView) dialog.findViewById(R.id.volume_list)).getChildAt(0).findViewById(R.id.Te);
        assertTrue("the master's row shows " + masterRow.getProgress(), StartFlow.await(() -> masterRow.getProgress() == (before + 3) * 10));
        StartFlow.tap(dialog.findViewById(R.id.checkable_button));
        assertTrue("the members were not muted", StartFlow.await(() -> speakers.webApi.isMuted("") && slave.isMuted()));
    }

    /** The group's dashboard, with its group button pressed: the group's edit menu. */
    private DeviceControlActivity openGroupEditMenu(BooleanSupplier alsoFound) throws Exception {
        DeviceControlActivity screen = openGroupDashboard(alsoFound);
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the group's edit menu did not open", StartFlow.await(
                () -> shown(screen, MrGroupEditFragment.class.getName())));
        return screen;
    }

    /**
     * The master already leads a group with the other speaker (as the user left it), the app has
     * learnt of it, and the group's dashboard is open.
     */
    private DeviceControlActivity openGroupDashboard(BooleanSupplier alsoFound) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        master.formGroup("Living Room Group", SLAVE_UDN);
        speakers.announce(slave);
        DeviceId masterId = model.getDevice().getId();
        assertTrue("the group was not found", StartFlow.await(() -> alsoFound.getAsBoolean()
                && speakers.service.getMrGroupModel(masterId) != null));
        control = Robolectric.buildActivity(DeviceControlActivity.class, new Intent(app, DeviceControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", masterId.getUuid())).setup();
        return control.get();
    }

    private static View fragmentView(DeviceControlActivity screen, String tag) {
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static boolean shown(DeviceControlActivity screen, String tag) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed() && f.getView() != null;
    }

    private static boolean hasRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.sd);
            if (t != null && text.contentEquals(t.getText())) return true;
        }
        return false;
    }
}
