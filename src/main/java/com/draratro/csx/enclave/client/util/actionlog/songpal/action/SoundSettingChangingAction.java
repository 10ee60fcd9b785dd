/*
 * Adds no members; behaves exactly as SongPalSoundSettingChangingAction, exposed from this
 * package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalSoundSettingChangingAction;

public class SoundSettingChangingAction extends SongPalSoundSettingChangingAction {
}
