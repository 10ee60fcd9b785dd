/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.draratro.songpal.app.view.speech;

public final class SpeechPlaceholder {
}
