/*
 * Declares an empty final class that has no fields or methods.
 */
package com.draratro.songpal.app.view.functions.dlna;

public final class DlnaPlaceholderA {

}
