/*
 * A display log whose contents are SongPalMusicMetaContent items carrying
 * SongPalMusicMetaContentInfo, reported under SONGPAL_DISPLAY. It keeps the inherited setContents,
 * so its contents type matters.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalDisplayAction;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMusicMetaContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMusicMetaContentInfo;

// pojo template for SONGPAL application
public class SongPalDisplayMusicMeta extends ActionLog<SongPalDisplayAction, Contents<SongPalMusicMetaContent<SongPalMusicMetaContentInfo>>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_DISPLAY.getValue();
	}

}
