/*
 * Tests the singleton TextToSpeechManager against Robolectric's ShadowTextToSpeech. setUp records
 * every state and error code through a listener, then finishes engine setup with SUCCESS by
 * calling the last engine's OnInitListener and idling the main looper. The tests queue SpeakItems
 * with addSpeak, start them with startSpeak and idle the looper. They then inspect the shadow's
 * spoken text, the shutdown flag and the recorded lists. tearDown releases the singleton and
 * resets the shadow, so each test gets a new engine.
 */
package com.draratro.songpal.app.controller.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechManagerTest {

    /**
     * Filled only by the listener callbacks, in the order they arrive.
     */
    private final List<Integer> states = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private TextToSpeechManager manager;

    @Before
    public void setUp() {
        Object owner = new Object();
        TextToSpeechInfoListener<Object> listener = new TextToSpeechInfoListener<Object>(owner) {
            @Override
            public void onState(Object base, TextToSpeechProvider.StateInfo stateInfo) {
                states.add(stateInfo.getState());
            }

            @Override
            public void onError(Object base, TextToSpeechProvider.ErrorInfo errorInfo) {
                errors.add(errorInfo.getCode());
            }
        };
        // getInstance creates the engine that initEngine completes just after.
        manager = TextToSpeechManager.getInstance(RuntimeEnvironment.getApplication(), listener);
        initEngine(TextToSpeech.SUCCESS);
    }

    @After
    public void tearDown() {
        TextToSpeechManager.release();
        ShadowTextToSpeech.reset();
    }

    private static void initEngine(int status) {
        // This is the most recently created engine, which is the one the manager holds.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(status);
        // Idling runs work posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Texts are numbered from 1 in the given order.
     */
    private static TextToSpeechProvider.SpeakItem item(int type, String... texts) {
        TextToSpeechProvider.SpeakItem item = new TextToSpeechProvider.SpeakItem();
        item.setType(type);
        for (int i = 0; i < texts.length; i++) {
            item.addText(i + 1, texts[i]);
        }
        return item;
    }

    @Test
    public void replyIsSpokenAndManagerGoesBackToIdle() {
        // Clearing drops states from initialisation, so only this speak's states are checked.
        states.clear();
        manager.addSpeak(item(TextToSpeechProvider.TYPE_REPLY, "See you at six"));
        manager.startSpeak();
        shadowOf(Looper.getMainLooper()).idle();

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("See you at six", shadowOf(tts).getLastSpokenText());
        assertTrue(states.contains(TextToSpeechProvider.PLAY_STATE_READ));
        // The last state must be IDLE, not merely present somewhere in the list.
        assertEquals(TextToSpeechProvider.PLAY_STATE_IDLE, (int) states.get(states.size() - 1));
        assertFalse(manager.isSpeaking());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void refusedPauseIsASpeakErrorAndTheEngineIsRebuilt() {
        // A text item starts with a pause; an engine that is not bound refuses it.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        manager.addSpeak(item(TextToSpeechProvider.TYPE_TEXT, "New mail"));
        manager.startSpeak();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one error, ERROR_SPEAK; after it the first engine is shut down and a new one
        // replaces it.
        assertEquals(1, errors.size());
        assertEquals(TextToSpeechProvider.ErrorInfo.ERROR_SPEAK, (int) errors.get(0));
        assertTrue(shadowOf(first).isShutdown());
        assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void failedInitIsReportedAsInitError() {
        // Drops the instance from setUp so getInstance builds a new manager with this error-only
        // listener.
        TextToSpeechManager.release();
        ShadowTextToSpeech.reset();
        errors.clear();
        Object owner = new Object();
        manager = TextToSpeechManager.getInstance(RuntimeEnvironment.getApplication(),
                new TextToSpeechInfoListener<Object>(owner) {
                    @Override
                    public void onError(Object base, TextToSpeechProvider.ErrorInfo errorInfo) {
                        errors.add(errorInfo.getCode());
                    }
                });
        // A failed onInit shows up as ERROR_INIT, and the manager is not speaking.
        initEngine(TextToSpeech.ERROR);

        assertEquals(TextToSpeechProvider.ErrorInfo.ERROR_INIT, (int) errors.get(0));
        assertFalse(manager.isSpeaking());
    }
}
