/*
 * Adds no fields to SongPalPlayerBase; instances carry only the optional eventId.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

public class SongPalSelectAction extends SongPalPlayerBase {

}
