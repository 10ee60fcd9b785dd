package com.draratro.songpal.app;

import com.draratro.songpal.app.controller.mail.Mail;

/**
 * Listeners for received SMS.
 */
public interface SpeechTriggerReceiverListener {

    /**
     * Callback function to be notified when a message is received.
     *
     * @param mail Mail instance to be delivered.
     */
    void onMailReceived(Mail mail);

}
