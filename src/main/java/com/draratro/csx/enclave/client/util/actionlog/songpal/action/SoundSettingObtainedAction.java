/*
 * Adds no members; behaves exactly as SongPalSoundSettingObtainedAction, exposed from this
 * package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalSoundSettingObtainedAction;

public class SoundSettingObtainedAction extends SongPalSoundSettingObtainedAction {
}
