/*
 * Defines the speaking API and the value types shared by the manager and its listeners. Callers
 * build SpeakItems of keyed texts. The manager turns each text into a TextItem and each pause into
 * a WaitItem, and both carry an UtteranceIdItem whose string form is handed to the engine and
 * parsed back on completion. StateInfo and ErrorInfo are what listeners receive, and ErrorManager
 * counts errors per kind for the retry limit.
 */
package com.draratro.songpal.app.controller.texttospeech;

import android.util.SparseArray;
import android.util.SparseIntArray;

public interface TextToSpeechProvider {

    // item type
    int TYPE_TEXT = 0;
    int TYPE_REPLY = 1;

    /**
     * MAX_ITEM_SIZE caps the texts one SpeakItem accepts in addText. MAX_TEXT_LENGTH is the
     * longest text speakCurrentText sends to the engine; longer texts are skipped.
     */
    int MAX_ITEM_SIZE = 100;
    int MAX_TEXT_LENGTH = 4000;

    // key
    int NOT_FOUND = -1;

    // play state
    int PLAY_STATE_INITIALIZE = 0;
    /**
     * The order matters: isSpeakingState accepts INITED through FINISH, and isSpeaking covers
     * READ_WAIT through FINISH. Renumbering changes which states accept items or count as
     * speaking.
     */
    int PLAY_STATE_INITED = 1;
    int PLAY_STATE_START_WAIT = 2;
    int PLAY_STATE_IDLE = 3;
    int PLAY_STATE_READ_WAIT = 4;
    int PLAY_STATE_READ = 5;
    int PLAY_STATE_FINISH_WAIT = 6;
    int PLAY_STATE_FINISH = 7;
    int PLAY_STATE_CANCEL = 8;
    int PLAY_STATE_TERMINATE = 9;

    // state finish next
    int NEXT_STOP = 0;
    /**
     * Passed as the mode of transitionTo into FINISH. StateFinish goes to IDLE on NEXT_STOP and to
     * READ_WAIT on NEXT_CONTINUABLE.
     */
    int NEXT_CONTINUABLE = 1;

    // wait id
    int FIRST_ITEM_WAIT = 101;
    /**
     * Each wait id picks a pause length in WaitItem and travels as the middle field of a silence's
     * utterance id, where onUtteranceDone reads it back to choose the next step.
     */
    int ALL_ITEMS_WAIT = 102;
    int TEXT_WAIT = 103;
    int MULTIPLE_ITEMS_WAIT = 104;
    int REPLY_WAIT = 105;

    void addSpeak(SpeakItem item);

    void setVoice(String voice);

    String getVoice();

    void removeListener(TextToSpeechInfoListener<?> listener);

    void startSpeak();

    boolean cancel();

    void restart();

    boolean isReady();

    boolean isSpeaking();

    /**
     * Texts are stored under caller-chosen keys. The manager reads them in ascending key order,
     * since SparseArray keeps its keys sorted.
     */
    class SpeakItem {
        private final SparseArray<String> texts = new SparseArray<>();
        private boolean added = true;
        private int type = TYPE_TEXT;

        public SpeakItem() {
        }

        public SparseArray<String> getTexts() {
            return texts;
        }

        public boolean hasText(int key) {
            return (texts.indexOfKey(key) >= 0);
        }

        /**
         * A duplicate key is refused rather than replacing its text, and any key is refused once
         * 100 texts are held. Returns whether the text was stored.
         */
        public boolean addText(int key, String text) {
            boolean result = false;
            if (texts.size() < MAX_ITEM_SIZE) {
                if (!hasText(key)) {
                    texts.append(key, text);
                    result = true;
                }
            }
            return result;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("isAdd : ").append(added);
            int size = texts.size();
            for (int i = 0; i < size; i++) {
                int key = texts.keyAt(i);
                sb.append("\n").append(key);
                sb.append(" : ").append(texts.get(key));
            }
            return sb.toString();
        }
    }

    /**
     * Counts only ERROR_INIT and ERROR_SPEAK, the keys seeded here. setCount ignores other keys,
     * so counting ERROR_UNCONTINUABLE changes nothing.
     */
    class ErrorManager {
        private final SparseIntArray counts = new SparseIntArray();

        public ErrorManager() {
            counts.append(ErrorInfo.ERROR_INIT, 0);
            counts.append(ErrorInfo.ERROR_SPEAK, 0);
        }

        private void setCount(int key, int value) {
            if (counts.indexOfKey(key) >= 0) {
                counts.put(key, value);
            }
        }

        public void increment(int key) {
            setCount(key, counts.get(key) + 1);
        }

        /**
         * True once any tracked count reaches 3; StateTerminate then gives up instead of
         * restarting. Example: three init failures in a row give counts {0:3, 1:0} and true.
         */
        public boolean hasExceeded() {
            boolean result = false;
            int size = counts.size();
            for (int i = 0; i < size; i++) {
                int key = counts.keyAt(i);
                int value = counts.get(key);
                if (value >= 3) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        public void resetAll() {
            int size = counts.size();
            for (int i = 0; i < size; i++) {
                int key = counts.keyAt(i);
                counts.put(key, 0);
            }
        }

        public void resetCount(int key) {
            setCount(key, 0);
        }
    }

    class ErrorInfo {
        public static final int ERROR_INIT = 0;
        public static final int ERROR_SPEAK = 1;
        public static final int ERROR_UNCONTINUABLE = 99;
        private int code;
        private int state;
        private String message;

        public ErrorInfo(int errorCd, int stateId, String errorMessage) {
            code = errorCd;
            state = stateId;
            message = errorMessage;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("errorCd : ").append(code);
            sb.append(" : state : ").append(state);
            sb.append(" : message : ").append(message);
            return sb.toString();
        }
    }

    /**
     * Snapshot sent to listeners on each transition. The item and text keys stay -1 when nothing
     * is selected, and during a pause the text key holds the wait id.
     */
    class StateInfo {
        private int state;
        private int itemKey = -1;
        private int textKey = -1;
        private SpeakItem speakItem;

        public StateInfo() {
        }

        public int getState() {
            return state;
        }

        public void setState(int stateId) {
            state = stateId;
        }

        public void setSpeakItem(SpeakItem item) {
            speakItem = item;
        }

        public SpeakItem getSpeakItem() {
            return speakItem;
        }

        public void setItemKey(int key) {
            itemKey = key;
        }

        public int getItemKey() {
            return itemKey;
        }

        public void setTextKey(int key) {
            textKey = key;
        }

        public int getTextKey() {
            return textKey;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("state : ").append(getState());
            // Text keys up to 100 are treated as texts, since the wait ids 101 to 105 mark pauses.
            boolean isText = (getTextKey() <= 0x64) ? true : false;
            sb.append("is text : ").append(isText);
            if (isText) {
                sb.append("item key : ").append(getItemKey());
                sb.append(String.valueOf(speakItem));
            }
            sb.append("text key : ").append(getTextKey());
            return sb.toString();
        }
    }

    class TTSItemBase {
        private final UtteranceIdItem utteranceId;

        public TTSItemBase(UtteranceIdItem id) {
            utteranceId = id;
        }

        public UtteranceIdItem getUtteranceId() {
            return utteranceId;
        }
    }

    /**
     * Utterance id for a spoken text: the item key, the text key and flag 1.
     */
    class TextItem extends TTSItemBase {
        private final String text;

        public TextItem(int itemKey, int textKey, String text) {
            super(new UtteranceIdItem(itemKey, textKey, true));
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * The utterance id uses the item key as group, the wait id as text index, and flag 0. An
     * unknown wait id gets 500 ms.
     */
    class WaitItem extends TTSItemBase {
        private long waitMillis;

        public WaitItem(int waitId, int itemKey) {
            super(new UtteranceIdItem(itemKey, waitId, false));
            switch (waitId) {
                case FIRST_ITEM_WAIT:
                    waitMillis = 1800L;
                    break;
                case ALL_ITEMS_WAIT:
                    waitMillis = 1000L;
                    break;
                case TEXT_WAIT:
                    waitMillis = 500L;
                    break;
                case MULTIPLE_ITEMS_WAIT:
                    waitMillis = 2000L;
                    break;
                case REPLY_WAIT:
                    waitMillis = 300L;
                    break;
                default:
                    waitMillis = 500L;
                    break;
            }
        }

        public long getWaitMillis() {
            return waitMillis;
        }
    }

    /**
     * Encodes what an utterance is as "group_text_flag", with flag 1 for a text and 0 for a pause.
     * Example: text key 2 of item 3 gives "3_2_1", and the opening pause of a TEXT item gives
     * "-1_101_0".
     */
    class UtteranceIdItem {
        private int groupIndex;
        private int textIndex;
        private int textFlag;

        public UtteranceIdItem(int groupId, int textId, boolean type) {
            groupIndex = groupId;
            textIndex = textId;
            textFlag = (type) ? 1 : 0;
        }

        /**
         * Parses a string made by toUtteranceId. When the input is null or does not split into
         * three parts, all fields stay 0, which reads as a pause with text index 0.
         */
        public UtteranceIdItem(String utteranceId) {
            if (utteranceId != null) {
                String[] splitted = utteranceId.split("_");
                if (3 == splitted.length) {
                    groupIndex = Integer.valueOf(splitted[0]);
                    textIndex = Integer.valueOf(splitted[1]);
                    textFlag = Integer.valueOf(splitted[2]);
                }
            }
        }

        public int getTextIndex() {
            return textIndex;
        }

        public boolean isText() {
            return (textFlag == 1) ? true : false;
        }

        public String toUtteranceId() {
            StringBuilder sb = new StringBuilder();
            sb.append(groupIndex);
            sb.append("_").append(textIndex);
            sb.append("_").append(textFlag);
            return sb.toString();
        }
    }
}
