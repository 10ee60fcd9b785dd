/*
 * Adds no members; behaves exactly as SongPalSoundSettingReceivedAction, exposed from this
 * package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalSoundSettingReceivedAction;

public class SoundSettingReceivedAction extends SongPalSoundSettingReceivedAction {
}
