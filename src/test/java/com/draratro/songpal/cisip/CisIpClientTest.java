/*
 * Exercises CisIpClient against CisIpReceiverStandIn on the loopback address, with a fresh
 * receiver and client built before each test and closed after. Commands go out through
 * sendCommandWithTimeout, which hands back the reply as a typed command. Unsolicited reports
 * arrive through a status listener. The last test needs no receiver at all: it only checks the
 * bytes that request objects encode once their fields are set.
 */
package com.draratro.songpal.cisip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.songpal.cisip.command.Ack;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.amp.InputDataReq;
import com.draratro.songpal.cisip.command.amp.PowerOn;
import com.draratro.songpal.cisip.command.amp.StatusData;
import com.draratro.songpal.cisip.command.amp.StatusRequest;
import com.draratro.songpal.cisip.command.amp.VolumeStatusData;
import com.draratro.songpal.cisip.command.amp.VolumeStatusRequest;
import com.draratro.songpal.cisip.command.tuner.DirectTuningSet;
import com.draratro.songpal.cisip.command.tuner.Fm;
import com.draratro.songpal.cisip.command.tuner.PresetDataReq;
import com.draratro.songpal.cisip.command.tuner.PresetNameReq;
import com.draratro.songpal.cisip.command.tuner.StatusReq;
import com.draratro.songpal.cisip.standin.CisIpReceiverStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Talks CIS-IP over TCP to a receiver stand-in on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CisIpClientTest {

    private CisIpReceiverStandIn receiver;
    private CisIpClient client;

    @Before
    public void setUp() throws Exception {
        // The receiver is created before the client, which is given the loopback address.
        receiver = new CisIpReceiverStandIn();
        client = new CisIpClient(InetAddress.getLoopbackAddress(), null);
    }

    @After
    public void tearDown() throws Exception {
        // The client is closed before the receiver it talks to.
        client.close();
        receiver.close();
    }

    @Test
    public void powerOnIsAckedThenStatusAndVolumeAreRead() throws Exception {
        BlockingQueue<CisCommand> statuses = new LinkedBlockingQueue<>();
        // A blocking queue lets the test thread wait, with a timeout, for reports the listener
        // receives.
        StatusCmdListener listener = statuses::add;
        client.addStatusListener(listener);

        // Each request waits at most 5 seconds; the reply's class shows whether it was an ACK or a
        // data answer.
        CisCommand reply = client.sendCommandWithTimeout(new PowerOn(), 5, TimeUnit.SECONDS);
        assertTrue(reply instanceof Ack);
        assertTrue(receiver.isPowerOn());
        // The receiver reports its new state by itself after the ACK.
        CisCommand pushed = statuses.poll(5, TimeUnit.SECONDS);
        // ACKs can also reach the listener and are skipped; if nothing arrives, poll returns null
        // after 5 seconds, the loop ends and the next assertion fails.
        while (pushed instanceof Ack) {
            pushed = statuses.poll(5, TimeUnit.SECONDS);
        }
        assertTrue(pushed instanceof StatusData);
        assertTrue(((StatusData) pushed).getStatus().powerOn);

        StatusRequest statusRequest = new StatusRequest();
        statusRequest.setZone(1);
        // The reply is cast directly, so a reply of another type fails the test with a
        // ClassCastException.
        StatusData status = (StatusData) client.sendCommandWithTimeout(statusRequest, 5, TimeUnit.SECONDS);
        assertEquals(1, status.getStatus().zone);
        assertTrue(status.getStatus().powerOn);
        assertFalse(status.getStatus().muted);

        VolumeStatusRequest volumeRequest = new VolumeStatusRequest();
        volumeRequest.setZone(1);
        volumeRequest.setVolumeAttribute(1);
        VolumeStatusData volume = (VolumeStatusData) client.sendCommandWithTimeout(volumeRequest, 5, TimeUnit.SECONDS);
        assertEquals(receiver.getVolumeStep(), volume.getVolumeStatus().volumeStep);
        // The listener is removed before the client is closed in tearDown.
        client.removeStatusListener(listener);
    }

    @Test
    public void tunerBandChangeShowsInTunerStatus() throws Exception {
        assertTrue(client.sendCommandWithTimeout(new Fm(), 5, TimeUnit.SECONDS) instanceof Ack);
        CisCommand reply = client.sendCommandWithTimeout(new StatusReq(), 5, TimeUnit.SECONDS);
        // The tuner StatusData is named in full because the amp StatusData is imported under the
        // same simple name.
        com.draratro.songpal.cisip.command.tuner.StatusData.Status status =
                ((com.draratro.songpal.cisip.command.tuner.StatusData) reply).getStatus();
        assertEquals(0, status.band);
        assertEquals(8750, status.frequency);
    }

    @Test
    public void requestsWithDataBuildTheirFramesOnceSet() {
        // These requests are only encoded, never sent; getCommandStream is read after the setters,
        // and the whole frame is compared, so any change in header or field order fails.
        InputDataReq inputData = new InputDataReq();
        inputData.setZone(1);
        inputData.setInputNumber(3);
        assertArrayEquals(new byte[]{0x02, 0x04, (byte) 0xA0, (byte) 0x8A, 0x01, 0x03, 0x00},
                inputData.getCommandStream().toByteArray());

        DirectTuningSet tuning = new DirectTuningSet();
        tuning.setBand(0);
        tuning.setFrequency(8750);
        assertArrayEquals(new byte[]{0x02, 0x05, (byte) 0xA1, 0x43, 0x00, 0x22, 0x2E, 0x00},
                tuning.getCommandStream().toByteArray());

        PresetNameReq presetName = new PresetNameReq();
        presetName.setBand(0);
        presetName.setPresetNum(5);
        assertArrayEquals(new byte[]{0x02, 0x04, (byte) 0xA1, (byte) 0xA4, 0x00, 0x05, 0x00},
                presetName.getCommandStream().toByteArray());
        // The same band and preset number go into both preset requests, and their expected frames
        // differ in one byte only.
        PresetDataReq presetData = new PresetDataReq();
        presetData.setBand(0);
        presetData.setPresetNum(5);
        assertArrayEquals(new byte[]{0x02, 0x04, (byte) 0xA1, (byte) 0xA3, 0x00, 0x05, 0x00},
                presetData.getCommandStream().toByteArray());
    }
}
