/*
 * Adds no members; behaves exactly as SongPalViewAction, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalViewAction;

public class ShowScreenAction extends SongPalViewAction {
}
