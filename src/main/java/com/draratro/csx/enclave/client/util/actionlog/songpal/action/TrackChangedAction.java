/*
 * Adds no members; behaves exactly as SongPalTrackChangedAction, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalTrackChangedAction;

public class TrackChangedAction extends SongPalTrackChangedAction {
}
