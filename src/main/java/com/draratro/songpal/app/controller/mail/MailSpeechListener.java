/*
 * Routes text-to-speech callbacks back to the owning MailController, which each callback receives
 * as a parameter. Errors always go to onSpeechError. State callbacks are dropped unless the
 * provider's voice marks the speech as mail speech. Otherwise each numeric state is logged, and
 * two states also act: idle notifies the controller's listeners, and the read state passes the
 * text key on so the controller can send the device a status.
 */
package com.draratro.songpal.app.controller.mail;

import com.draratro.songpal.app.controller.texttospeech.TextToSpeechInfoListener;
import com.draratro.songpal.app.controller.texttospeech.TextToSpeechProvider;
import com.draratro.songpal.util.SpLog;

public class MailSpeechListener extends TextToSpeechInfoListener<MailController> {

    private static final String logTag = MailSpeechListener.class.getSimpleName();

    public MailSpeechListener(MailController parent) {
        super(parent);
    }

    @Override
    public void onError(MailController parent, TextToSpeechProvider.ErrorInfo info) {
        parent.onSpeechError(info);
    }

    @Override
    public void onState(MailController parent, TextToSpeechProvider.StateInfo info) {
        if (!parent.isSpeakingMail()) {
            // Ignore speech that is not mail reading
            return;
        }

        int itemId = info.getItemKey();
        int readId = info.getTextKey();

        switch (info.getState()) {
            case 0:
                SpLog.debug(logTag, "STATE_INITIALIZING[" + itemId + " : " + readId + "]");
                break;
            case 1:
                SpLog.debug(logTag, "STATE_INITED[" + itemId + " : " + readId + "]");
                break;
            case 2:
                SpLog.debug(logTag, "STATE_START_WAIT[" + itemId + " : " + readId + "]");
                break;
            case 3:
                SpLog.debug(logTag, "STATE_IDLE[" + itemId + " : " + readId + "]");
                // Only the state logged as STATE_IDLE notifies listeners; states not listed fall
                // through the switch without action.
                parent.notifySpeechIdle();
                break;
            case 7:
                SpLog.debug(logTag, "STATE_FINISH[" + itemId + " : " + readId + "]");
                break;
            case 4:
                SpLog.debug(logTag, "STATE_READ_WAIT[" + itemId + " : " + readId + "]");
                break;
            case 6:
                SpLog.debug(logTag, "STATE_FINISH_WAIT[" + itemId + " : " + readId + "]");
                break;
            case 9:
                SpLog.debug(logTag, "STATE_TERMINATE[" + itemId + " : " + readId + "]");
                break;
            case 8:
                SpLog.debug(logTag, "STATE_CANCEL[" + itemId + " : " + readId + "]");
                break;
            case 5:
                SpLog.debug(logTag, "STATE_READ[" + itemId + " : " + readId + "]");
                // The text key is the ReadingId code given to addText. Key 1 (body) makes the
                // controller send BODY_READING, while reply keys 2 to 5 send nothing.
                parent.onReadingProgress(info.getTextKey());
                break;
        }
    }
}
