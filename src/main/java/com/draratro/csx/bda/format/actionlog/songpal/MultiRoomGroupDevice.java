/*
 * Adds nothing to MultiGroupDevice, giving a distinct type with identical fields.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

public class MultiRoomGroupDevice extends MultiGroupDevice {

}
