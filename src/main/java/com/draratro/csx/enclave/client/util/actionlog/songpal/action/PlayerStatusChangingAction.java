/*
 * Adds no members; behaves exactly as SongPalPlayerStatusChangingAction, exposed from this
 * package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayerStatusChangingAction;

public class PlayerStatusChangingAction extends SongPalPlayerStatusChangingAction {
}
