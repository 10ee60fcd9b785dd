package com.draratro.songpal.app.view.functions.dlna.browser;

/**
 * Declares an empty final class that has no fields or methods.
 */
public final class BrowserPlaceholder {

}
