/*
 * Forwards TTS callbacks to SmartExtrasEventReadingController. Errors always go to onSpeechError,
 * while state changes pass on only while the controller's voice is current. State 3, labelled
 * STATE_IDLE, calls onSpeechIdle and state 5, labelled STATE_READ, calls onSpeechState; every
 * other forwarded state is only logged.
 */
package com.draratro.songpal.app.controller.smartextras;

import com.draratro.songpal.app.controller.texttospeech.TextToSpeechInfoListener;
import com.draratro.songpal.app.controller.texttospeech.TextToSpeechProvider;
import com.draratro.songpal.util.SpLog;

/**
 * テキスト読み上げの状態とエラーをSmartExtrasEventReadingControllerに伝えるListener。
 */
public class SmartExtrasSpeechListener
        extends TextToSpeechInfoListener<SmartExtrasEventReadingController> {

    private static final String TAG = SmartExtrasSpeechListener.class.getSimpleName();

    /**
     * Codes outside 0–9 give null, and logState then skips the log line.
     */
    private static String stateName(final TextToSpeechProvider.StateInfo stateInfo) {
        String name = null;
        switch (stateInfo.getState()) {
            case 0:
                name = "STATE_INITIALIZING";
                break;
            case 1:
                name = "STATE_INITED";
                break;
            case 2:
                name = "STATE_START_WAIT";
                break;
            case 3:
                name = "STATE_IDLE";
                break;
            case 4:
                name = "STATE_READ_WAIT";
                break;
            case 5:
                name = "STATE_READ";
                break;
            case 6:
                name = "STATE_FINISH_WAIT";
                break;
            case 7:
                name = "STATE_FINISH";
                break;
            case 8:
                name = "STATE_CANCEL";
                break;
            case 9:
                name = "STATE_TERMINATE";
                break;
            default:
                break;
        }

        return name;
    }

    private static void logState(final TextToSpeechProvider.StateInfo stateInfo) {
        final String stateName = stateName(stateInfo);
        if (stateName != null) {
            // The log line carries the item key and text key, for example "STATE_READ[2 : 1]".
            SpLog.debug(TAG, stateName + "[" + stateInfo.getItemKey() + " : " + stateInfo.getTextKey() + "]");
        }
    }

    /**
     * コンストラクター
     *
     * @param controller SmartExtrasEventReadingController
     */
    public SmartExtrasSpeechListener(final SmartExtrasEventReadingController controller) {
        super(controller);
    }

    @Override
    public void onError(final SmartExtrasEventReadingController controller,
            final TextToSpeechProvider.ErrorInfo error) {
        // Errors are forwarded without the voice check, so any error reported to this listener
        // ends the controller's session.
        controller.onSpeechError(error);
    }

    @Override
    public void onState(final SmartExtrasEventReadingController controller,
            final TextToSpeechProvider.StateInfo state) {
        // States reported while another voice is set are neither logged nor forwarded.
        if (controller.isSpeakingThis()) {
            logState(state);
            switch (state.getState()) {
                case 3:
                    controller.onSpeechIdle();
                    break;
                case 5:
                    controller.onSpeechState(state);
                    break;
            }
        }
    }
}
