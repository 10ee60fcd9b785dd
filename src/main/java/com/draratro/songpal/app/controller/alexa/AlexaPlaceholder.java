package com.draratro.songpal.app.controller.alexa;

/**
 * Declares an empty final class with no members and no behavior.
 */
public final class AlexaPlaceholder {
}
