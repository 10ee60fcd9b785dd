/*
 * Opens an Mc session on an RFCOMM socket from Robolectric's Bluetooth shadow and starts a headset
 * object on that socket's streams. Every command the app's senders write reaches the headset,
 * which records it for awaitCommand. Each test builds a sender or presenter on the session and
 * waits for the expected command bytes. Out-of-range direct volume is dropped, disposed or reset
 * senders send nothing, rear and subwoofer volumes carry their own function codes, and mute
 * toggles follow the device's kind of mute. The session is stopped after every test.
 */
package com.draratro.songpal.app.j2objc.tandem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.draratro.songpal.app.j2objc.devicecapability.VolDirectCapability;
import com.draratro.songpal.app.j2objc.presenter.volume.VolUpDownCtrlPresenter;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteCyclicalCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteCyclicalStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteDirectCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteDirectCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectRearCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectSwCtrlStateSenderMc1;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.NtfyVolmuteParamDirectMute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevBV2;
import com.draratro.songpal.tandemfamily.util.DevBCreator;
import com.draratro.songpal.util.AndroidThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * The volume of an MC_NO1 headset set through the app's state senders: the command goes over the
 * Tandem link to the headset stand-in, and a volume outside the device's range is not sent. The
 * rear and subwoofer senders send their own commands; the mute button and the mute query use the
 * device's kind of mute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VolumeSenderOverMcTest {

    private static final String ADDRESS = "00:11:22:33:44:77";
    /**
     * First byte of a volume/mute get command, matched at the head of the commands the headset
     * recorded.
     */
    private static final byte VOLMUTE_GET_PARAM = (byte) 0xd6;
    /**
     * First byte of a volume/mute set command. The byte after it is the function code, followed by
     * the value, as the byte patterns below match.
     */
    private static final byte VOLMUTE_SET_PARAM = (byte) 0xd8;

    private TandemSpeakerStandIn headset;
    private Mc mc;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application is granted BLUETOOTH_SCAN and BLUETOOTH_CONNECT before any adapter or
        // device call below.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        headset = new TandemSpeakerStandIn(0x1000);
        InitiatorMcSppDevBV2 initiator = new InitiatorMcSppDevBV2();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The socket is opened for the initiator's remote UUID, so the socket and the session
        // agree on the service.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(initiator.getRemoteUuid());
        // Robolectric builds the socket without its device; a real RFCOMM socket knows it.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        // Both handler callbacks are empty, because the tests use mc directly and need no
        // entry-point events.
        mc = (Mc) DevBCreator.createSession(ADDRESS, initiator, new SessionHandler<Mc>() {
            @Override
            public void onEntryPointCreated(Mc entryPoint) {
            }

            @Override
            public void onEntryPointClosed(Mc entryPoint) {
            }
        }, app);
        assertNotNull(mc);
        // The headset reads what the app writes through the output stream sink and answers into
        // the input stream feeder the app reads. It is started only after the session exists.
        headset.start(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
    }

    @After
    public void disconnect() {
        // Stopping the core after every test means each test opens its own session.
        mc.stopCore();
    }

    @Test
    public void volumeInRangeIsSentAndVolumeOutOfRangeIsNot() throws Exception {
        VolDirectCtrlStateSenderMc1 sender = new VolDirectCtrlStateSenderMc1(new VolDirectCapability(0, 30), mc);

        // 31 is above the maximum of 30 and is not sent. Only 12 follows, so the first set command
        // the headset records must be the one for 12.
        sender.setVolume(31);
        sender.setVolume(12);

        // The expected bytes come from the message factory, so the whole command is compared and
        // not just its value.
        byte[] expected = new SetVolmuteParamDirectVolCtrl.Factory().build(12).getData();
        byte[] command = headset.awaitCommand(VOLMUTE_SET_PARAM, 3000);
        assertNotNull("no volume command reached the headset", command);
        // The second byte is the function code for direct volume control.
        assertEquals(FunctionType.DIRECT_VOLUME_CTRL.getCode(), command[1]);
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(command));
        assertEquals(0, sender.getMinVolume());
        assertEquals(30, sender.getMaxVolume());
    }

    @Test
    public void disposedSenderSendsNothing() throws Exception {
        VolDirectCtrlStateSenderMc1 sender = new VolDirectCtrlStateSenderMc1(new VolDirectCapability(0, 30), mc);
        sender.dispose();

        sender.setVolume(5);

        // sendCommandToDevice returns false on a disposed sender. The 500 ms wait then confirms
        // that setVolume(5) sent nothing either.
        assertFalse(sender.sendCommandToDevice(new SetVolmuteParamDirectVolCtrl.Factory().build(6)));
        assertNull(headset.awaitCommand(VOLMUTE_SET_PARAM, 500));
    }

    @Test
    public void rearAndSubwooferVolumesAreSentAsTheirOwnCommands() throws Exception {
        // The rear range of 1 to 50 and the subwoofer range of -10 to 10 both contain their
        // values, so each command is sent.
        new VolDirectRearCtrlStateSenderMc1(new VolDirectCapability(1, 50), mc).setVolume(20);
        new VolDirectSwCtrlStateSenderMc1(new VolDirectCapability(-10, 10), mc).setVolume(-3);

        assertNotNull("no rear volume", headset.awaitCommand(
                new byte[] {VOLMUTE_SET_PARAM, FunctionType.DIRECT_REAR_VOLUME_CTRL.getCode(), 20}, 3000));
        assertNotNull("no subwoofer volume", headset.awaitCommand(
                new byte[] {VOLMUTE_SET_PARAM, FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL.getCode(), -3}, 3000));
    }

    @Test
    public void muteButtonTogglesCyclicMuteAndUnmutesAMutedDevice() throws Exception {
        // The presenter gets only a cyclical holder and sender. The toggle carries no target
        // state, so only the set command and the MUTE_CYCLICAL code are matched.
        VolUpDownCtrlPresenter.createWithMuteControl(null, null, null, new MuteCyclicalCtrlInformationHolderMc1(mc,
                AndroidThread.getInstance()), new MuteCyclicalStateSenderMc1(mc), null).toggleMute();
        MuteDirectCtrlInformationHolderMc1 muted = new MuteDirectCtrlInformationHolderMc1(mc, AndroidThread.getInstance());
        // The direct-mute holder is told that the device is muted. Idling the main looper delivers
        // that update before the presenter reads it.
        muted.update(new NtfyVolmuteParamDirectMute.Factory().createWithMute(Mute.ON));
        shadowOf(Looper.getMainLooper()).idle();
        // With the holder showing mute on, toggling sends an explicit Mute.OFF through the
        // direct-mute sender.
        VolUpDownCtrlPresenter.createWithMuteControl(null, null, null, muted, new MuteDirectCtrlStateSenderMc1(mc), null).toggleMute();

        assertNotNull("no cyclic mute", headset.awaitCommand(
                new byte[] {VOLMUTE_SET_PARAM, FunctionType.MUTE_CYCLICAL.getCode()}, 3000));
        assertNotNull("no unmute", headset.awaitCommand(
                new byte[] {VOLMUTE_SET_PARAM, FunctionType.MUTE_DIRECT.getCode(), Mute.OFF.getCode()}, 3000));
    }

    @Test
    public void cyclicMuteIsAskedForAsCyclicMute() throws Exception {
        McSyncApiWrapper.create(mc).getCyclicMute();

        // The zero timeout means the get request must already be recorded once getCyclicMute
        // returns.
        assertNotNull(headset.awaitCommand(new byte[] {VOLMUTE_GET_PARAM, FunctionType.MUTE_CYCLICAL.getCode()}, 0));
    }

    /** A device state's teardown resets each of its senders, which releases them. */
    @Test
    public void senderResetAtTeardownSendsNothing() throws Exception {
        VolDirectCtrlStateSenderMc1 sender = new VolDirectCtrlStateSenderMc1(new VolDirectCapability(0, 30), mc);
        sender.reset();

        // Checked only through the return value, unlike the dispose test, which also waits on the
        // headset.
        assertFalse(sender.sendCommandToDevice(new SetVolmuteParamDirectVolCtrl.Factory().build(6)));
    }
}
