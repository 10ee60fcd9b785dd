/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.draratro.songpal.app.protocol.upnp;

public final class UpnpEmptyHolderC {
}
