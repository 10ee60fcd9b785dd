/*
 * Declares a final class that holds no members and has no behavior.
 */
package com.draratro.songpal.app.view.functions.functionlist;

public final class FunctionListMarker {
}
