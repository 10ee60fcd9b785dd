/*
 * Adds no members; behaves exactly as SongPalClickAction, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalClickAction;

public class SelectViewPartAction extends SongPalClickAction {
}
