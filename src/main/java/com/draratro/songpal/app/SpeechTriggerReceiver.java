/*
 * Turns incoming SMS broadcasts into Mail objects and hands them to every registered
 * SpeechTriggerReceiverListener. onReceive checks the action, extracts one SmsMessage, checks SMS
 * permissions and builds a Mail with sender, body and looked-up display name. It then queues the
 * Mail on the LocalHandler, which later calls dispatchMail to walk the listener list. Callers
 * attach the receiver to a Context with register before broadcasts can arrive and detach it with
 * unregister; listeners are added and removed on the instance independently.
 */
package com.draratro.songpal.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Telephony.Sms.Intents;
import android.telephony.SmsMessage;

import com.draratro.songpal.app.controller.mail.Mail;
import com.draratro.songpal.app.util.ContactsUtil;
import com.draratro.songpal.app.util.WeakReferenceHandler;
import com.draratro.songpal.app.view.ev.EvPermissionUtil;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Receives SMS and delivers them as mails to the registered listeners.
 */
public class SpeechTriggerReceiver extends BroadcastReceiver {

    private static final String TAG = SpeechTriggerReceiver.class.getSimpleName();

    /**
     * Holds the receiver only through WeakReferenceHandler and forwards MSG_MAIL_RECEIVED
     * messages, whose obj is a Mail, to dispatchMail; any other message code is ignored.
     */
    private static class LocalHandler extends WeakReferenceHandler<SpeechTriggerReceiver> {

        private static final int MSG_MAIL_RECEIVED = 0;

        public LocalHandler(SpeechTriggerReceiver ref) {
            super(ref);
        }

        @Override
        protected void onHandleMessage(SpeechTriggerReceiver ref, Message msg) {
            switch (msg.what) {
                case MSG_MAIL_RECEIVED:
                    ref.dispatchMail((Mail) msg.obj);
                    break;
            }
        }
    }

    /**
     * A plain ArrayList, so a listener added twice is notified twice, and removeListener drops
     * only its first occurrence.
     */
    private final Collection<SpeechTriggerReceiverListener> listeners;

    private final LocalHandler handler;

    /**
     * Constructor.
     */
    public SpeechTriggerReceiver() {
        listeners = new ArrayList<>();
        handler = new LocalHandler(this);
    }

    /**
     * Register to context.
     *
     * @param context Context.
     * @param receiver Receiver which want to register.
     */
    @SuppressLint("InlinedApi")
    public static void register(Context context, SpeechTriggerReceiver receiver){
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction(Intents.SMS_RECEIVED_ACTION);
        context.registerReceiver(receiver, smsFilter);
    }

    /**
     * Unregister from context.
     *
     * @param context Context.
     * @param receiver Receiver which want to unregister.
     */
    public static void unregister(Context context, SpeechTriggerReceiver receiver){
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver not registered
        // with that context, so each call must pair with an earlier register.
        context.unregisterReceiver(receiver);
    }

    /**
     * Add listener.
     *
     * @param listener Listener which want to add to receiver.
     */
    public void addListener(SpeechTriggerReceiverListener listener) {
        listeners.add(listener);
    }

    void dispatchMail(Mail mail) {
        for (SpeechTriggerReceiverListener listener : listeners) {
            listener.onMailReceived(mail);
        }
    }

    /**
     * Remove listener.
     *
     * @param listener Listener which want to remove from receiver.
     */
    public void removeListener(SpeechTriggerReceiverListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!Intents.SMS_RECEIVED_ACTION.equals(action)) {
            return;
        }

        SmsMessage sms = extractSmsMessage(intent);
        if (sms == null) {
            return;
        }

        // Checked before createMail, so without the permissions no Mail is built and no contact
        // lookup runs; the SMS is dropped, not kept for later.
        if (!EvPermissionUtil.hasSmsPermissions()) {
            SpLog.info(TAG, "SMS has been received but ignored by less permissions.");
            return;
        }

        Mail mail = createMail(sms);
        // Delivery is queued: listeners run when the handler processes the message, not inside
        // this onReceive call.
        handler.obtainMessage(LocalHandler.MSG_MAIL_RECEIVED, mail).sendToTarget();
    }

    private static SmsMessage extractSmsMessage(Intent intent) {
        // With KITKAT or later and a "format" extra, the platform helper decodes the messages;
        // otherwise the raw "pdus" extra is read and its first entry parsed as a PDU byte array.
        // Both paths return only the first message, and a missing bundle or a missing or empty
        // array gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && intent.hasExtra("format")) {
            return firstElement(Intents.getMessagesFromIntent(intent));
        }
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        Object pdu = firstElement(pdus);
        return pdu == null ? null : SmsMessage.createFromPdu((byte[]) pdu);
    }

    /**
     * Example: null gives null, an empty array gives null, and {m1, m2} gives m1.
     */
    private static <T> T firstElement(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }

    private static Mail createMail(SmsMessage sms) {
        String senderId = sms.getOriginatingAddress();
        Mail mail = new Mail(senderId, sms.getMessageBody());
        // The display name comes from a contacts lookup on the originating address, which is also
        // the Mail's sender id.
        String displayName = ContactsUtil.lookupDisplayName(senderId);
        mail.setDisplayName(displayName);
        return mail;
    }

}
