/*
 * Adds no fields to SongPalSoundSettingBase; only the class itself differs from its sibling
 * setting beans.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

public class SongPalSoundSettingChangingAction extends SongPalSoundSettingBase {

}
