/*
 * Maps a SpeechCtrl operation to the matching SpeechControlEvent operation, returning null for any
 * operation other than PREV, NEXT and ENTER.
 */
package com.draratro.songpal.app.protocol.tandem.util;

import com.draratro.songpal.app.eventbus.event.SpeechControlEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechCtrl;

public class SpeechControlOperationConverter {

    public static SpeechControlEvent.Operation toSpeechControlEventOperation(
            SpeechCtrl.SpeechCtrlOperation operation) {
        switch (operation) {
            case PREV:
                return SpeechControlEvent.Operation.PREVIOUS;
            case NEXT:
                return SpeechControlEvent.Operation.NEXT;
            case ENTER:
                return SpeechControlEvent.Operation.ENTER;
            // Callers must handle this null result, and a null operation throws a
            // NullPointerException at the switch.
            default:
                return null;
        }
    }
}
