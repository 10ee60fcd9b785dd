/*
 * Declares B as an empty final class with no members.
 */
package com.draratro.songpal.app.view.functions;

public final class B {
}
