/*
 * Adds no members; behaves exactly as SongPalUseAction, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUseAction;

public class SelectFunctionAction extends SongPalUseAction {
}
