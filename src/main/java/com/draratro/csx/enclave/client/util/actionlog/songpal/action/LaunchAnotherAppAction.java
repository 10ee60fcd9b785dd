/*
 * Adds no members; behaves exactly as SongPalLaunchOtherApplicationAction, exposed from this
 * package.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalLaunchOtherApplicationAction;

public class LaunchAnotherAppAction extends SongPalLaunchOtherApplicationAction {
}
