/*
 * Adds no members; behaves exactly as SongPalPlayerStatusObtainedAction, exposed from this
 * package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayerStatusObtainedAction;

public class PlayerStatusObtainedAction extends SongPalPlayerStatusObtainedAction {
}
