/*
 * Alignment choices for the first dialog message, stored by name in the arguments.
 */
package com.draratro.songpal.app.view.functions.functionlist;

public enum SimpleProgressDialog$Builder$TextAlignment {
    START,
    CENTER,
    END,
}
