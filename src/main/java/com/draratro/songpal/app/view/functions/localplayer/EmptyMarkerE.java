/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.songpal.app.view.functions.localplayer;

public final class EmptyMarkerE {

}
