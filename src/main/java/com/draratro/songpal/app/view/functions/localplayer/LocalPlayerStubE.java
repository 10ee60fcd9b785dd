/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.draratro.songpal.app.view.functions.localplayer;

public final class LocalPlayerStubE {
}
