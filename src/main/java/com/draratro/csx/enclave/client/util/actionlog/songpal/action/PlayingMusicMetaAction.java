/*
 * Adds no members; behaves exactly as SongPalDisplayAction, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalDisplayAction;

public class PlayingMusicMetaAction extends SongPalDisplayAction {
}
