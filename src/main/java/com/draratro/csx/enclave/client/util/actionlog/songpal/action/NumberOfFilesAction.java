/*
 * Adds no members; behaves exactly as SongPalNumberOfFilesAction, exposed from this package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalNumberOfFilesAction;

public class NumberOfFilesAction extends SongPalNumberOfFilesAction {
}
