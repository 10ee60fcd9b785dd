/*
 * Adds no members; behaves exactly as SongPalPlayerStatusReceivedAction, exposed from this
 * package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayerStatusReceivedAction;

public class PlayerStatusReceivedAction extends SongPalPlayerStatusReceivedAction {
}
