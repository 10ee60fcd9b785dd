/*
 * Empty final class with no members or behavior.
 */
package com.draratro.songpal.app.view.functions.alexa;

public final class AlexaPlaceholder {
}
