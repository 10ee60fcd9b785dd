package com.draratro.songpal.app.view.functions.group;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.mexi.orb.client.OrbGlobalSettings;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.group.GroupSpeakerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.robolectric.RuntimeEnvironment;

/**
 * The Wi-Fi speakers of the group tests (stand-ins on loopback): the master, whose screen is
 * opened, has the web API and the group services, the others the group services only; the app's
 * services, their FoundationService being the one that finds the speakers as UPnP does; and the
 * steps the group screens share.
 */
final class GroupSpeakers {

    static final String MASTER_UDN = "uuid:00000000-0000-1010-8000-000000000001";

    final SpeakerStandIn webApi;
    final GroupSpeakerStandIn master;
    final FoundationService service;
    private final List<GroupSpeakerStandIn> others = new ArrayList<>();

    GroupSpeakers() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);
        webApi = SpeakerStandIn.start(0, "STANDIN-SPEAKER", "Living Room Speaker");
        master = new GroupSpeakerStandIn("STANDIN-SPEAKER", "Living Room Speaker", MASTER_UDN, webApi.getBaseUrl());
        service = StartFlow.registered(FoundationService.class);
    }

    /** Another speaker, with the group services only; stopped with the others. */
    GroupSpeakerStandIn other(String modelName, String friendlyName, String udn) throws IOException {
        GroupSpeakerStandIn other = new GroupSpeakerStandIn(modelName, friendlyName, udn, null);
        others.add(other);
        return other;
    }

    /** As UPnP finds a speaker: its UDN and where its description is. */
    void announce(GroupSpeakerStandIn speaker) {
        StartFlow.announce(speaker.getUdn(), speaker.descriptionUrl());
    }

    /** The app finds the master: its device model, once the app has its web API and its device is ready. */
    DeviceModel findMaster(Predicate<Device> ready) throws InterruptedException {
        announce(master);
        DeviceModel[] model = new DeviceModel[1];
        assertTrue("the speaker was not found", StartFlow.await(() -> {
            model[0] = null;
            for (DeviceModel m : service.getDeviceModels().values()) {
                if (m.isProtocolConnected(Protocol.SCALAR) && m.getDevice().getUpnp() != null) model[0] = m;
            }
            return model[0] != null && ready.test(model[0].getDevice());
        }));
        return model[0];
    }

    Device device(String udn) {
        for (Device d : service.getFoundation().getDeviceRegistry().getAllDevices()) {
            if (d.getUpnp() != null && udn.equals(d.getUpnp().getDescription().udn)) return d;
        }
        return null;
    }

    /** Stops the speakers and forgets their devices; closing the screen ends the app's services. */
    void close() {
        webApi.stop();
        master.stop();
        for (GroupSpeakerStandIn other : others) {
            other.stop();
        }
        FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
        for (Device d : service.getFoundation().getDeviceRegistry().getAllDevices()) {
            db.clearEntry(d.getId().toString());
            db.removeEntry(d.getId().toString());
        }
        OrbGlobalSettings.setExecutor(null);
    }

    /** The dialog under this tag, its positive button pressed. */
    static void positive(FragmentManager fm, String tag) throws InterruptedException {
        press(fm, tag, DialogInterface.BUTTON_POSITIVE);
    }

    /** The dialog under this tag, this button of it pressed. */
    static void press(FragmentManager fm, String tag, int button) throws InterruptedException {
        assertTrue("no dialog " + tag, StartFlow.await(() -> fm.findFragmentByTag(tag) != null));
        StartFlow.idle();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        StartFlow.idle();
    }

    /** The row of the list whose text view under this id shows this text. */
    static View row(RecyclerView list, int textId, String text) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
            seen.add(t == null ? null : t.getText().toString());
        }
        throw new AssertionError("no row " + text + " in " + seen);
    }

    /** The first row of a speaker to choose (one with a check box); null if none. */
    static View speakerRow(RecyclerView list) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.n2) != null) return list.getChildAt(i);
        }
        return null;
    }
}
