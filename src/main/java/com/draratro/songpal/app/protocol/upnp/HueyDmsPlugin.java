/*
 * Declares an empty class with no declared members.
 */
package com.draratro.songpal.app.protocol.upnp;

public class HueyDmsPlugin {
}
