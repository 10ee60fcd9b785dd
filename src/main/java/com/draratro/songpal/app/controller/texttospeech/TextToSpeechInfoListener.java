/*
 * Carries text-to-speech state and error reports to a subclass through a handler. sendState and
 * sendError post them as messages, and onHandleMessage later passes each non-null payload, with
 * the handler's base object of type T, to onState or onError.
 */
package com.draratro.songpal.app.controller.texttospeech;

import android.os.Message;

import com.draratro.songpal.app.util.WeakReferenceHandler;
import com.draratro.songpal.util.SpLog;

public class TextToSpeechInfoListener<T> extends WeakReferenceHandler<T> {
    private static final String tag = TextToSpeechInfoListener.class.getSimpleName();

    private static final int MSG_WHAT_STATE = 0;
    private static final int MSG_WHAT_ERROR = 1;

    public TextToSpeechInfoListener(T base) {
        super(base);
    }

    public void sendError(TextToSpeechProvider.ErrorInfo errorInfo) {
        sendMessage(obtainMessage(MSG_WHAT_ERROR, errorInfo));
    }

    public void sendState(TextToSpeechProvider.StateInfo stateInfo) {
        sendMessage(obtainMessage(MSG_WHAT_STATE, stateInfo));
    }

    @Override
    protected void onHandleMessage(T base, Message msg) {
        // Messages without a payload are logged and dropped, so the hooks never receive a null
        // info; an unknown what is only logged.
        switch (msg.what) {
            case MSG_WHAT_STATE:
                if (msg.obj == null) {
                    SpLog.debug(tag, "state info is null");
                    return;
                }
                onState(base, (TextToSpeechProvider.StateInfo) msg.obj);
                break;

            case MSG_WHAT_ERROR:
                if (msg.obj == null) {
                    SpLog.debug(tag, "error info is null");
                    return;
                }
                onError(base, (TextToSpeechProvider.ErrorInfo) msg.obj);
                break;
            default:
                SpLog.debug(tag, "unknown message handled : " + msg.what);
                break;
        }
    }

    /**
     * Empty hooks meant to be overridden. The manager calls sendState on every transition and
     * sendError on every reported error, so overrides run when the handler processes the message,
     * not inside the send call.
     */
    public void onError(T base, TextToSpeechProvider.ErrorInfo errorInfo) {
    }

    public void onState(T base, TextToSpeechProvider.StateInfo stateInfo) {
    }
}
