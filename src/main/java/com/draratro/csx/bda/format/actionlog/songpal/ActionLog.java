/*
 * Fixes the first type parameter of ActionLogV13 to SongPalServiceInfo and leaves the action and
 * contents types to subclasses.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.v13.ActionLogV13;

public class ActionLog<ACTION_CLASS, CONTENTS_CLASS extends Contents<?>> extends ActionLogV13<SongPalServiceInfo, ACTION_CLASS, CONTENTS_CLASS> {
}
