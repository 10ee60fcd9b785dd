/*
 * Defines the action log record for an application update: its action part is a
 * SongPalUpdateAction and its contents part is a Contents of SongPalApplicationInfoContent
 * entries. The type ID it reports comes from ActionTypeId.SONGPAL_UPDATE. Unlike the use,
 * view-screen and voice-search records, it does not override setContents.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUpdateAction;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalApplicationInfoContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalApplicationInfoContentInfo;

/**
 * SongPalのアップデート情報<br />
 */
public class SongPalUpdateApplicationInfo extends ActionLog<SongPalUpdateAction, Contents<SongPalApplicationInfoContent<SongPalApplicationInfoContentInfo>>> {
	/**
	 * アクションタイプIDに紐付いたアクションタイプを返します。
	 *
	 * @return アクションタイプ
	 */
	@Override
    public Integer getActionTypeId() {
        // The number is read from the enum constant on each call, so changing that constant
        // changes the ID every record of this class reports.
        return ActionTypeId.SONGPAL_UPDATE.getValue();
    }
}
