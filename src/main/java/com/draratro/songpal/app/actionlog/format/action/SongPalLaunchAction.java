package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLog;

/**
 * Name: SongPalLaunchAction
 * <p>
 * Function: it occurs when app starts.
 */
public class SongPalLaunchAction extends CSXActionLog.Launch {
}
