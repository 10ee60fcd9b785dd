/*
 * Builds an SMS-DELIVER PDU by hand, wraps it in an SMS_RECEIVED broadcast and checks what the
 * speech trigger receiver passes on. Each test goes through receive, which registers a new
 * receiver whose listener appends to the list of this test instance, sends the broadcast, runs the
 * main looper and unregisters again. The same path is run with and without granted permissions, so
 * only the grant separates a delivered mail from none.
 */
package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import com.draratro.songpal.app.controller.mail.Mail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The speech trigger receiver turns an incoming SMS into a mail for its listeners (to be read
 * out), on the main thread; without the SMS permissions the SMS is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTriggerReceiverTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<Mail> mails = new ArrayList<>();

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from +15551234567 with a UCS-2 body. */
    private static byte[] deliverPdu(String body) {
        // The length byte counts bytes, not characters: "Dinner at 8" has 11 characters and
        // becomes 22 bytes.
        final byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        final byte[] head = {
                0x00,                                   // no SMSC address
                0x04,                                   // SMS-DELIVER
                0x0B, (byte) 0x91,                      // 11 digits, international
                0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xF7,
                0x00,                                   // protocol id
                0x08,                                   // UCS-2
                0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00, // time stamp
                (byte) text.length};
        // The PDU is the header followed directly by the body, with no padding in between.
        final byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    /**
     * The receiver is unregistered at the end so that a later test's broadcast does not reach this
     * list.
     */
    private void receive(String body) {
        final Application app = RuntimeEnvironment.getApplication();
        final SpeechTriggerReceiver receiver = new SpeechTriggerReceiver();
        receiver.addListener(mails::add);
        SpeechTriggerReceiver.register(app, receiver);
        final Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // "pdus" and "format" are the extras from which the platform's SMS helpers rebuild the
        // messages.
        sms.putExtra("pdus", new Object[]{deliverPdu(body)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Runs the main looper until it is idle, so the broadcast and the listener's call have
        // happened before the assertions read the list.
        shadowOf(Looper.getMainLooper()).idle();
        SpeechTriggerReceiver.unregister(app, receiver);
    }

    @Test
    public void incomingSmsBecomesAMailForListeners() {
        // Both permissions are granted, so the mail also needs READ_CONTACTS.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);

        receive("Dinner at 8");

        assertEquals(1, mails.size());
        assertEquals("Dinner at 8", mails.get(0).getBody());
        assertEquals("+15551234567", mails.get(0).getAddress());
    }

    @Test
    public void smsWithoutPermissionIsDropped() {
        // The same broadcast with no permissions granted, so an empty list means the SMS was
        // dropped.
        receive("Dinner at 8");

        assertTrue(mails.isEmpty());
    }
}
