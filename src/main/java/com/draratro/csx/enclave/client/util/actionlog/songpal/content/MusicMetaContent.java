/*
 * Adds no members; behaves exactly as SongPalMusicMetaContentInfo, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMusicMetaContentInfo;

public class MusicMetaContent extends SongPalMusicMetaContentInfo {
}
