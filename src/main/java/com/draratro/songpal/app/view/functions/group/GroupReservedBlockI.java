/*
 * Declares a final class whose body is empty, holding no members.
 */
package com.draratro.songpal.app.view.functions.group;

public final class GroupReservedBlockI {
}
