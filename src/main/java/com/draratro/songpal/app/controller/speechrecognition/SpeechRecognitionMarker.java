/*
 * Declares an empty final class that has no fields or methods.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public final class SpeechRecognitionMarker {
}
