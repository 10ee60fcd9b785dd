/*
 * Declares an empty final class with no members or behavior.
 */
package com.draratro.songpal.app.protocol.a2dp;

public final class A2dpHelper {
}
