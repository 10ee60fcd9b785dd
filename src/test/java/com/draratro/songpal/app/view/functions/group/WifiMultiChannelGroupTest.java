package com.draratro.songpal.app.view.functions.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.functionlist.McGroupFunctionListFragment;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.app.view.overview.info.WifiMcGroupCard;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.upnp.client.multichannel.GroupCapability;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.client.multichannel.McClient;
import com.draratro.stubs.group.GroupSpeakerStandIn;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Multi-channel groups of Wi-Fi speakers (stand-ins on loopback: the one whose screen is open has
 * the web API, all have the group and multi-channel services), made from the speaker's dashboard,
 * its group button and the group kind: a stereo pair with another speaker of its pair id, under the
 * name the user types, and a surround group with two rear speakers of one pair id. The master is
 * asked to start the group with the others, and once the app knows the group it opens the group's
 * dashboard. A stereo pair's edit menu swaps its left and right speakers, or separates it.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiMultiChannelGroupTest {

    private static final String PARTNER_UDN = "uuid:00000000-0000-1010-8000-000000000002";
    private static final String REAR_UDN = "uuid:00000000-0000-1010-8000-000000000003";

    private GroupSpeakers speakers;
    private GroupSpeakerStandIn master;
    private GroupSpeakerStandIn partner;
    private GroupSpeakerStandIn rear;
    private DeviceModel model;
    private ActivityController<DeviceControlActivity> control;
    private ActivityController<DeviceControlActivity> groupDashboard;
    private ActivityController<DeviceAndGroupActivity> main;

    @Before
    public void startSpeakers() throws Exception {
        speakers = new GroupSpeakers();
        master = speakers.master;
        partner = speakers.other("STANDIN-SPEAKER", "Bedroom Speaker", PARTNER_UDN);
        rear = speakers.other("STANDIN-REAR", "Rear Speaker", REAR_UDN);
    }

    /**
     * The app finds the master, then each of these speakers in turn (so it lists them in this
     * order), and knows what groups each can form.
     */
    private void findSpeakers(GroupSpeakerStandIn... others) throws InterruptedException {
        model = speakers.findMaster(WifiMultiChannelGroupTest::canGroup);
        for (GroupSpeakerStandIn other : others) {
            speakers.announce(other);
            assertTrue("the other speaker was not found", StartFlow.await(() -> canGroup(speakers.device(other.getUdn()))));
        }
    }

    private static boolean canGroup(Device device) {
        return device != null && device.getUpnp() != null
                && !device.getUpnp().getMultiChannelCapability().groupCapabilities.isEmpty();
    }

    @After
    public void close() {
        StartFlow.closeScreen(control, () -> {
            if (groupDashboard != null) groupDashboard.pause().stop().destroy();
            if (main != null) main.pause().stop().destroy();
            EulaPpInfo.resetAgreements();
            speakers.close();
        });
    }

    /** The speaker's dashboard, and its group button pressed: the group kind with this title. */
    private View groupKind(int title) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the group kind is not listed", StartFlow.await(() -> {
            RecyclerView kinds = screen.findViewById(R.id.nb);
            return kinds != null && StartFlow.hasText(kinds, app.getString(title));
        }));
        return row(screen.findViewById(R.id.nb), app.getString(title));
    }

    @Test
    public void aSpeakerOfAnotherPairIdIsNoStereoPartner() throws Exception {
        master.offerMultiChannel("STEREO", "PAIR-1");
        partner.offerMultiChannel("STEREO", "PAIR-2");
        findSpeakers(partner);
        assertFalse(groupKind(R.string.d1).isEnabled());
    }

    @Test
    public void theMasterIsAskedToStartTheStereoPairUnderTheTypedNameAndTheGroupDashboardOpens() throws Exception {
        master.offerMultiChannel("STEREO", "PAIR-1");
        partner.offerMultiChannel("STEREO", "PAIR-1");
        findSpeakers(partner);
        View stereo = groupKind(R.string.d1);
        DeviceControlActivity screen = control.get();
        assertTrue(stereo.isEnabled());
        stereo.performClick();

        // This speaker is the right one (OK), as the next screen confirms (OK).
        assertTrue("the stereo creation did not open", StartFlow.await(() -> shownStep(screen, McStereoLRSelectionFragment.class)));
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();
        assertTrue(StartFlow.await(() -> shownStep(screen, McStereoLRConfirmationFragment.class)));
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();

        // The other speaker of the pair id is the one that can be chosen (this speaker's row is not).
        assertTrue("the partner is not offered", StartFlow.await(() -> shownStep(screen, McStereoPlayerSelectionFragment.class)
                && choosable(screen.findViewById(R.id.Tc)) != null));
        StartFlow.tap(choosable(screen.findViewById(R.id.Tc)));
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();

        // This speaker, on the right, is the master; the creation is confirmed.
        assertTrue(StartFlow.await(() -> shownStep(screen, McStereoMasterSelectionFragment.class)));
        screen.findViewById(R.id.Wc).performClick();
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();
        confirm(step(screen, McStereoMasterSelectionFragment.class), "stDialogCreteGroup");

        // The pair is named in its field, tapped and typed into as on the phone's keyboard.
        assertTrue(StartFlow.await(() -> shownStep(screen, McStereoNameFragment.class)));
        EditText name = (EditText) StartFlow.waitFor(screen, "edt_groupname", View::isShown);
        StartFlow.tap(name);
        assertTrue("the name field took no finger", name.hasFocus());
        InputConnection keyboard = name.onCreateInputConnection(new EditorInfo());
        keyboard.setSelection(0, name.length());
        keyboard.commitText("Den Pair", 1);
        StartFlow.tap(StartFlow.waitFor(screen, "ok_button", View::isEnabled));

        assertTrue("the master was not asked to start the pair", StartFlow.await(
                () -> "ACTIVE".equals(master.getMultiChannelState()), 30000));
        assertTrue(master.getActions().toString(), master.getActions().stream().anyMatch(
                a -> a.startsWith("X_Start(GroupType=STEREO,GroupName=Den Pair,") && a.endsWith(",LeftPlayer=" + PARTNER_UDN + ",RightPlayer=)")));
        openGroupDashboard();
    }

    @Test
    public void theMasterIsAskedToStartTheSurroundGroupWithTheTwoRears() throws Exception {
        master.offerMultiChannel("SURROUND_DOUBLE_FRONT", "FRONT-1");
        partner.offerMultiChannel("STEREO,SURROUND_DOUBLE_REAR", "REAR-1");
        rear.offerMultiChannel("STEREO,SURROUND_DOUBLE_REAR", "REAR-1");
        findSpeakers(partner, rear);
        View surround = groupKind(R.string.e1);
        DeviceControlActivity screen = control.get();
        assertTrue(surround.isEnabled());
        surround.performClick();

        // The left rear is the first speaker offered, the right rear the one left to choose.
        assertTrue("the left rear is not offered", StartFlow.await(() -> shownStep(screen, McSurroundSelectionFragment.class)
                && choosable(screen.findViewById(R.id.bd)) != null));
        Fragment leftSelection = step(screen, McSurroundSelectionFragment.class);
        StartFlow.tap(choosable(screen.findViewById(R.id.bd)));
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();
        assertTrue("the right rear is not offered", StartFlow.await(() -> shownStep(screen, McSurroundSelectionFragment.class)
                && step(screen, McSurroundSelectionFragment.class) != leftSelection && choosable(screen.findViewById(R.id.bd)) != null));
        StartFlow.tap(choosable(screen.findViewById(R.id.bd)));
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();

        // The creation is confirmed, and the group keeps the name offered.
        confirm(step(screen, McSurroundSelectionFragment.class), "srDialogCreteGroup");
        assertTrue(StartFlow.await(() -> shownStep(screen, McSurroundNameFragment.class)));
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();

        assertTrue("the master was not asked to start the group", StartFlow.await(
                () -> "ACTIVE".equals(master.getMultiChannelState()), 30000));
        assertTrue(master.getActions().toString(), master.getActions().stream().anyMatch(
                a -> a.startsWith("X_Start(GroupType=SURROUND_DOUBLE_REAR,")
                        && a.endsWith(",LeftPlayer=" + PARTNER_UDN + ",RightPlayer=" + REAR_UDN + ")")));
        openGroupDashboard();
    }

    @Test
    public void aDistanceChosenForARearSpeakerInTheSurroundGroupsSettingsReachesTheMasterAndShows() throws Exception {
        theMasterIsAskedToStartTheSurroundGroupWithTheTwoRears();
        DeviceControlActivity group = groupDashboard.get();
        StartFlow.listedFunction(group, group.getString(R.string.settings_title), 15_000).performClick();
        WifiSpeakerScreens.chooseSetting(group, group.getString(R.string.qi));

        // The calibration shows the rears' distances as the master tells them (left 2.0 m, right
        // 2.5 m); the right one is scrolled to, tapped and 3.2 m chosen in its dialog.
        TextView right = (TextView) StartFlow.waitFor(group, "Ia", v -> "2.5".contentEquals(((TextView) v).getText()));
        right.requestRectangleOnScreen(new Rect(0, 0, right.getWidth(), right.getHeight()), true);
        StartFlow.tap(right);
        AlertDialog dialog = (AlertDialog) WifiSpeakerScreens.awaitDialog(
                group.getSupportFragmentManager(), f -> f instanceof CalibrationDialog);
        ((NumberPicker) dialog.findViewById(R.id.U1)).setValue(32);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(master.getActions().toString(), StartFlow.await(() -> master.getActions().contains(
                "X_SetOffsetTimeByDistance(Method=EASY,FL=300,C=300,FR=300,SL=200,SR=320,SW=300)")));
        assertTrue(StartFlow.await(() -> "3.2".contentEquals(right.getText())));
        assertEquals("2.0", ((TextView) group.findViewById(R.id.b7)).getText().toString());
    }

    @Test
    public void swapFromTheStereoPairsEditMenuPutsTheMasterOnTheLeft() throws Exception {
        McEditGroupFragment edit = openStereoPairEditMenu();
        ListView menu = edit.getView().findViewById(R.id.D7);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        GroupSpeakers.positive(edit.getChildFragmentManager(), "dialogSwapSpeakers");

        // Once the app sees the master on the left, the menu goes.
        assertTrue("the edit menu stayed", StartFlow.await(
                () -> !WifiSpeakerScreens.shown(control.get(), McEditGroupFragment.class.getName())));
        assertTrue(master.getActions().toString(), master.getActions().contains(
                "X_ChangeLR(LeftPlayer=" + GroupSpeakers.MASTER_UDN + ",RightPlayer=" + PARTNER_UDN + ")"));
    }

    @Test
    public void separateFromTheStereoPairsEditMenuEndsThePairAndClosesItsScreen() throws Exception {
        McEditGroupFragment edit = openStereoPairEditMenu();
        ListView menu = edit.getView().findViewById(R.id.D7);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        GroupSpeakers.positive(edit.getChildFragmentManager(), "dialogSeparateAll");

        assertTrue("the master did not end the pair", StartFlow.await(() -> "IDLE".equals(master.getMultiChannelState())));
        // The app reads the master's state 8 s on, sees no pair and closes the pair's screen.
        assertTrue("the pair's screen stayed open", StartFlow.await(control.get()::isFinishing));
        assertNull(speakers.service.getFoundation().getMcGroupRegistry().getGroup(model.getDevice().getId()));
    }

    /** Turned while its separate dialog is open, the pair's edit menu still offers the swap once that dialog is closed. */
    @Test
    public void theEditMenuTurnedWithItsSeparateDialogOpenStillOffersTheSwap() throws Exception {
        McEditGroupFragment edit = openStereoPairEditMenu();
        ListView menu = edit.getView().findViewById(R.id.D7);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertTrue("no dialog dialogSeparateAll", StartFlow.await(
                () -> edit.getChildFragmentManager().findFragmentByTag("dialogSeparateAll") != null));

        // The main screen under it holds the app's services, so they stay bound while it turns.
        ((SongPal) RuntimeEnvironment.getApplication()).acquireService();
        control.recreate();
        StartFlow.idle();
        McEditGroupFragment turned = (McEditGroupFragment) control.get().getSupportFragmentManager()
                .findFragmentByTag(McEditGroupFragment.class.getName());
        GroupSpeakers.press(turned.getChildFragmentManager(), "dialogSeparateAll", DialogInterface.BUTTON_NEGATIVE);
        ListView turnedMenu = turned.getView().findViewById(R.id.D7);
        assertTrue("the edit menu has no rows", StartFlow.await(() -> turnedMenu.getChildCount() > 1));
        turnedMenu.performItemClick(turnedMenu.getChildAt(0), 0, 0);

        assertTrue("the swap dialog did not open", StartFlow.await(
                () -> turned.getChildFragmentManager().findFragmentByTag("dialogSwapSpeakers") != null));
    }

    /** The main screen, opened with the pair made: the pair's card is laid out, its "see all" names the partner. */
    @Test
    public void theMainScreenLaysOutTheStereoPairsCardWhoseSeeAllNamesThePartner() throws Exception {
        makeStereoPair();
        pairsCard(card -> true).findViewById(R.id.see_all_text).performClick();
        StartFlow.idle();
        AlertDialog names = (AlertDialog) ((DialogFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(GroupInfoDialog.class.getName())).getDialog();
        assertTrue(StartFlow.hasText(names.findViewById(R.id.b8), "Bedroom Speaker"));
    }

    /** The pair's card, tapped on the main screen: the pair's screen opens, and the pair stays. */
    @Test
    public void thePairsCardOpensThePairsScreenAndThePairStays() throws Exception {
        makeStereoPair();
        StartFlow.tap(pairsCard(card -> true).findViewById(R.id.device_name));
        Intent[] next = new Intent[1];
        assertTrue("no screen opened", StartFlow.await(() -> (next[0] = WifiSpeakerScreens.startedScreen(DeviceControlActivity.class)) != null));
        assertEquals(UIGroupType.GROUP_MC_STEREO, next[0].getSerializableExtra("com.draratro.songpal.internal.intent.extra.group_type"));
        assertFalse(master.getActions().toString(), master.getActions().contains("X_Abort"));
    }

    /** Renamed from its Settings, the pair's new name reaches the master, and the app's pair takes it. */
    @Test
    public void theStereoPairRenamedFromItsSettingsTakesTheNameTheMasterHolds() throws Exception {
        makeStereoPair();
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity pair = control.get();
        StartFlow.listedFunction(pair, pair.getString(R.string.settings_title), 15_000).performClick();
        WifiSpeakerScreens.chooseSetting(pair, pair.getString(R.string.O9));
        assertTrue("no group name asked", StartFlow.await(() -> pair.getSupportFragmentManager().findFragmentByTag("dialogGroupName") != null));
        StartFlow.idle();
        ((EditText) ((DialogFragment) pair.getSupportFragmentManager().findFragmentByTag("dialogGroupName"))
                .getDialog().findViewById(R.id.q_group_name_dialog_edittext)).setText("Loft Pair");
        GroupSpeakers.positive(pair.getSupportFragmentManager(), "dialogGroupName");

        assertTrue(master.getActions().toString(), StartFlow.await(() -> master.getActions().contains("X_SetGroupName(Index=0,GroupName=Loft Pair)")));
        assertTrue("the app's pair kept its name", StartFlow.await(
                () -> "Loft Pair".equals(speakers.service.getMcGroupModel(model.getDevice().getId()).getGroup().getName())));
    }

    /**
     * The pair separated, then a second pair of the master made and separated: each has its card
     * (offline), and the first one's, tapped on the main screen, has the master form that pair again.
     */
    @Test
    public void aSeparatedPairsCardFormsThePairAgain() throws Exception {
        makeStereoPair();
        McClient mc = model.getDevice().getUpnp().getMcClient();
        mc.abort();
        mc.start(GroupType.STEREO, "Garden Pair", PARTNER_UDN, "");
        mc.abort();
        speakers.service.getFoundation().getMcGroupRegistry().updateGroup(model.getDevice().getId());
        assertNotNull(pairsCard(card -> !card.isOnline() && "Garden Pair".equals(card.getName())));
        StartFlow.tap(pairsCard(card -> !card.isOnline() && "Den Pair".equals(card.getName())).findViewById(R.id.device_name));
        assertTrue(master.getActions().toString(), StartFlow.await(() -> master.getActions().contains("X_StartByGroupMemory(Index=0)")));
        Intent[] next = new Intent[1];
        assertTrue("the pair's screen did not open", StartFlow.await(() -> (next[0] = WifiSpeakerScreens.startedScreen(DeviceControlActivity.class)) != null));
        assertEquals("ACTIVE", master.getMultiChannelState());
        groupDashboard = Robolectric.buildActivity(DeviceControlActivity.class, next[0]).setup();
        assertTrue("the pair's screen does not show its name", StartFlow.await(() -> {
            McGroupFunctionListFragment pair = WifiSpeakerScreens.shownFragment(groupDashboard.get(), McGroupFunctionListFragment.class);
            return pair != null && StartFlow.hasText(pair.getView(), "Den Pair");
        }));
    }

    /** The main screen opened (once): the pair's card shown so, scrolled to and laid out. */
    private View pairsCard(Predicate<Card> shown) throws InterruptedException {
        EulaPpInfo.getEula().saveRequiredVersion(1);
        EulaPpInfo.getEula().updateAccepted(true);
        if (main == null) main = Robolectric.buildActivity(DeviceAndGroupActivity.class).setup();
        View[] card = new View[1];
        StartFlow.waitFor(main.get(), "D7", v -> {
            v.requestLayout();
            return (card[0] = pairsCard((RecyclerView) v, shown)) != null;
        });
        return card[0];
    }

    /** The group card shown so on the main screen, scrolled to the list's top and laid out; null while there is none. */
    private static View pairsCard(RecyclerView list, Predicate<Card> shown) {
        CardAdapter cards = (CardAdapter) list.getAdapter();
        for (int i = 0; cards != null && i < cards.getItemCount(); i++) {
            if (!(cards.getCard(i) instanceof WifiMcGroupCard) || !shown.test(cards.getCard(i))) continue;
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(i);
            return card == null || card.itemView.getTop() != 0 ? null : card.itemView;
        }
        return null;
    }

    /**
     * The master already plays on the right of a stereo pair with the partner (made earlier, the
     * master asked as the app asks it), and the app knows the pair and the master's memory of it.
     */
    private void makeStereoPair() throws Exception {
        master.offerMultiChannel("STEREO", "PAIR-1");
        partner.offerMultiChannel("STEREO", "PAIR-1");
        findSpeakers(partner);
        DeviceId masterId = model.getDevice().getId();
        model.getDevice().getUpnp().getMcClient().start(GroupType.STEREO, "Den Pair", PARTNER_UDN, "");
        speakers.service.getFoundation().getMcGroupRegistry().updateGroup(masterId);
        assertTrue("the pair was not found", StartFlow.await(() -> speakers.service.getMcGroupModel(masterId) != null
                && !speakers.service.getFoundation().getMcGroupRegistry().getMemorizedGroups().isEmpty()));
    }

    /** The stereo pair made, its screen open with its group button pressed: the pair's edit menu. */
    private McEditGroupFragment openStereoPairEditMenu() throws Exception {
        makeStereoPair();
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        assertTrue("the pair's functions are not shown", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, McGroupFunctionListFragment.class.getName())));
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the pair's edit menu did not open", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, McEditGroupFragment.class.getName())));
        return (McEditGroupFragment) screen.getSupportFragmentManager().findFragmentByTag(McEditGroupFragment.class.getName());
    }

    /** The master's dashboard, as the app opened it after making the group, shows the group's functions. */
    private void openGroupDashboard() throws InterruptedException {
        assertTrue("the group dashboard was not opened", StartFlow.await(control.get()::isFinishing, 30000));
        Intent next = WifiSpeakerScreens.startedScreen(DeviceControlActivity.class);
        assertNotNull(next);
        assertEquals(model.getDevice().getId().getUuid(), next.getSerializableExtra("TARGET_DEVICE_UUID"));
        groupDashboard = Robolectric.buildActivity(DeviceControlActivity.class, next).setup();
        assertTrue("the group's functions are not shown", StartFlow.await(() -> WifiSpeakerScreens.shown(
                groupDashboard.get(), McGroupFunctionListFragment.class.getName())));
    }

    /** The step of the stereo or surround creation shown under this class's name; null if none. */
    private static Fragment step(DeviceControlActivity screen, Class<? extends Fragment> cls) {
        for (Class<?> creation : new Class<?>[] {McStereoCreationFragment.class, McSurroundCreationFragment.class}) {
            Fragment host = screen.getSupportFragmentManager().findFragmentByTag(creation.getName());
            if (host != null) return host.getChildFragmentManager().findFragmentByTag(cls.getName());
        }
        return null;
    }

    private static boolean shownStep(DeviceControlActivity screen, Class<? extends Fragment> cls) {
        Fragment f = step(screen, cls);
        return f != null && f.isResumed() && f.getView() != null;
    }

    /** The step's dialog under this tag, its positive button pressed. */
    private static void confirm(Fragment step, String tag) throws InterruptedException {
        assertTrue("no dialog " + tag, StartFlow.await(() -> step.getChildFragmentManager().findFragmentByTag(tag) != null));
        StartFlow.idle();
        DialogFragment dialog = (DialogFragment) step.getChildFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The area of the first row of the speaker list whose speaker can be chosen (the row's image and
     * texts, which a finger taps), the list scrolled to it as a user scrolls it: on the tests'
     * 320x470 screen the list has room for a row or two.
     */
    private static View choosable(ListView players) {
        for (int p = 0; p < players.getCount(); p++) {
            players.setSelection(p);
            players.measure(View.MeasureSpec.makeMeasureSpec(players.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(players.getHeight(), View.MeasureSpec.EXACTLY));
            players.layout(players.getLeft(), players.getTop(), players.getRight(), players.getBottom());
            View row = players.getChildAt(p - players.getFirstVisiblePosition());
            View container = row == null ? null : row.findViewById(R.id.container);
            if (container != null && container.isEnabled()) return container;
        }
        return null;
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartFlow.hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The surround group's distance calibration, opened from its Settings: Done returns to Settings with its rows. */
    @Test
    public void doneFromTheSurroundGroupsCalibrationReturnsToItsSettingsWithTheirRows() throws Exception {
        theMasterIsAskedToStartTheSurroundGroupWithTheTwoRears();
        DeviceControlActivity group = groupDashboard.get();
        StartFlow.listedFunction(group, group.getString(R.string.settings_title), 15_000).performClick();
        WifiSpeakerScreens.chooseSetting(group, group.getString(R.string.qi));
        StartFlow.tap(StartFlow.waitFor(group, "W1", View::isShown));

        // Settings lists its rows again, the calibration's among them.
        WifiSpeakerScreens.chooseSetting(group, group.getString(R.string.qi));
    }
}
