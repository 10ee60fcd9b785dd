package com.draratro.songpal.app.view.functions.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.mexi.orb.client.OrbGlobalSettings;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.functionlist.McGroupFunctionListFragment;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.upnp.client.multichannel.GroupCapability;
import com.draratro.stubs.group.GroupSpeakerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * A Wi-Fi stereo pair of two speakers of one pair id (stand-ins on loopback: the one whose screen
 * is open has the web API, both have the group and multi-channel services): from the speaker's
 * dashboard, its group button, the stereo kind, this speaker as the right one, the other speaker
 * chosen as the left one, this speaker as the master and the pair named, the master is asked to
 * start the stereo group with the other speaker, and the app opens the group's dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiStereoPairTest {

    private static final String MASTER_UDN = "uuid:00000000-0000-1010-8000-000000000001";
    private static final String PARTNER_UDN = "uuid:00000000-0000-1010-8000-000000000002";

    private SpeakerStandIn webApi;
    private GroupSpeakerStandIn master;
    private GroupSpeakerStandIn partner;
    private ServiceController<FoundationService> serviceController;
    private FoundationService service;
    private DeviceModel model;
    private ActivityController<DeviceControlActivity> control;
    private ActivityController<DeviceControlActivity> groupDashboard;

    @Before
    public void startSpeakers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);
        webApi = SpeakerStandIn.start(0, "STANDIN-SPEAKER", "Living Room Speaker");
        master = new GroupSpeakerStandIn("STANDIN-SPEAKER", "Living Room Speaker", MASTER_UDN, webApi.getBaseUrl());
        partner = new GroupSpeakerStandIn("STANDIN-SPEAKER", "Bedroom Speaker", PARTNER_UDN, null);
        serviceController = Robolectric.buildService(FoundationService.class).create();
        service = serviceController.get();
        Intent intent = new Intent(app, FoundationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FoundationService.class), service.onBind(intent));
    }

    /** The app finds both speakers, which can form stereo pairs, the other one of this pair id. */
    private void findSpeakers(String partnerPairId) throws InterruptedException {
        master.offerMultiChannel("STEREO", "PAIR-1");
        partner.offerMultiChannel("STEREO", partnerPairId);
        announce(master);
        announce(partner);
        assertTrue("the speakers were not found", StartFlow.await(() -> {
            model = null;
            for (DeviceModel m : service.getDeviceModels().values()) {
                if (m.isProtocolConnected(Protocol.SCALAR) && m.getDevice().getUpnp() != null) model = m;
            }
            return model != null && canPair(model.getDevice()) && canPair(partnerDevice());
        }));
    }

    /** As UPnP finds a speaker: its UDN and where its description is. */
    private void announce(GroupSpeakerStandIn speaker) {
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.draratro.songpal.foundation.upnp.directdetect")
                .putExtra("com.draratro.songpal.foundation.upnp.directdetect.uuid", speaker.getUdn())
                .putExtra("com.draratro.songpal.foundation.upnp.directdetect.location", speaker.descriptionUrl()));
    }

    private static boolean canPair(Device device) {
        return device != null && device.getUpnp() != null
                && device.getUpnp().getMultiChannelCapability().groupCapabilities.contains(GroupCapability.STEREO);
    }

    private Device partnerDevice() {
        for (Device d : service.getFoundation().getDeviceRegistry().getAllDevices()) {
            if (d.getUpnp() != null && PARTNER_UDN.equals(d.getUpnp().getDescription().udn)) return d;
        }
        return null;
    }

    @After
    public void close() {
        StartFlow.closeScreen(control, () -> {
            if (groupDashboard != null) groupDashboard.pause().stop().destroy();
            webApi.stop();
            master.stop();
            partner.stop();
            FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
            for (Device d : service.getFoundation().getDeviceRegistry().getAllDevices()) {
                db.clearEntry(d.getId().toString());
                db.removeEntry(d.getId().toString());
            }
            serviceController.destroy();
            OrbGlobalSettings.setExecutor(null);
        });
    }

    /** The speaker's dashboard, and its group button pressed: the stereo kind among the group kinds. */
    private View stereoKind() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        control = Robolectric.buildActivity(DeviceControlActivity.class, new Intent(app, DeviceControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid())).setup();
        DeviceControlActivity screen = control.get();
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the stereo kind is not listed", StartFlow.await(() -> {
            RecyclerView kinds = screen.findViewById(R.id.nb);
            return kinds != null && StartFlow.hasText(kinds, app.getString(R.string.d1));
        }));
        return row(screen.findViewById(R.id.nb), app.getString(R.string.d1));
    }

    @Test
    public void aSpeakerOfAnotherPairIdIsNoPartner() throws Exception {
        findSpeakers("PAIR-2");
        assertFalse(stereoKind().isEnabled());
    }

    @Test
    public void theMasterIsAskedToStartTheStereoPairAndTheGroupDashboardOpens() throws Exception {
        findSpeakers("PAIR-1");
        View stereo = stereoKind();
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
        choosable(screen.findViewById(R.id.Tc)).performClick();
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();

        // This speaker, on the right, is the master; the creation is confirmed.
        assertTrue(StartFlow.await(() -> shownStep(screen, McStereoMasterSelectionFragment.class)));
        screen.findViewById(R.id.Wc).performClick();
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();
        Fragment masterSelection = step(screen, McStereoMasterSelectionFragment.class);
        assertTrue(StartFlow.await(() -> masterSelection.getChildFragmentManager().findFragmentByTag("stDialogCreteGroup") != null));
        StartFlow.idle();
        DialogFragment confirm = (DialogFragment) masterSelection.getChildFragmentManager().findFragmentByTag("stDialogCreteGroup");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The pair keeps the name offered.
        assertTrue(StartFlow.await(() -> shownStep(screen, McStereoNameFragment.class)));
        StartFlow.waitFor(screen, "ok_button", View::isEnabled).performClick();

        assertTrue("the master was not asked to start the pair", StartFlow.await(
                () -> "ACTIVE".equals(master.getMultiChannelState()), 30000));
        assertTrue(master.getActions().toString(), master.getActions().stream().anyMatch(
                a -> a.startsWith("X_Start(GroupType=STEREO,") && a.endsWith(",LeftPlayer=" + PARTNER_UDN + ",RightPlayer=)")));
        // Once the app knows the group, it opens the master's dashboard, which shows the pair's functions.
        assertTrue("the group dashboard was not opened", StartFlow.await(screen::isFinishing, 30000));
        Intent next = WifiSpeakerScreens.startedScreen(DeviceControlActivity.class);
        assertNotNull(next);
        assertEquals(model.getDevice().getId().getUuid(), next.getSerializableExtra("TARGET_DEVICE_UUID"));
        groupDashboard = Robolectric.buildActivity(DeviceControlActivity.class, next).setup();
        assertTrue("the pair's functions are not shown", StartFlow.await(() -> WifiSpeakerScreens.shown(
                groupDashboard.get(), McGroupFunctionListFragment.class.getName())));
    }

    private static Fragment step(DeviceControlActivity screen, Class<? extends Fragment> cls) {
        Fragment creation = screen.getSupportFragmentManager().findFragmentByTag(McStereoCreationFragment.class.getName());
        return creation == null ? null : creation.getChildFragmentManager().findFragmentByTag(cls.getName());
    }

    private static boolean shownStep(DeviceControlActivity screen, Class<? extends Fragment> cls) {
        Fragment f = step(screen, cls);
        return f != null && f.isResumed() && f.getView() != null;
    }

    /** The first row of the speaker list whose speaker can be chosen. */
    private static View choosable(ListView players) {
        for (int i = 0; i < players.getChildCount(); i++) {
            View container = players.getChildAt(i).findViewById(R.id.container);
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
}
