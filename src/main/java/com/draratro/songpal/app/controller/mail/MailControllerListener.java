/*
 * Callbacks that MailController makes to its registered listeners during reading and reply
 * sessions.
 */
package com.draratro.songpal.app.controller.mail;

public interface MailControllerListener {
    void onReplyPrepared();

    void onMailSent();

    void onDeviceInactivated();

    void onSpeechIdle();
}
