/*
 * Adds no members; behaves exactly as SongPalSelectAction, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalSelectAction;

public class SelectThisMobileAction extends SongPalSelectAction {
}
