/*
 * Adds no fields to SongPalActionBase; instances carry only the optional protocol.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

public class SongPalConnectGroupAction extends SongPalActionBase {

}
