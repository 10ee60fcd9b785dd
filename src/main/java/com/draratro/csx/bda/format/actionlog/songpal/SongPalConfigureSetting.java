/*
 * A configure-setting log whose contents are SettingContent items carrying
 * SongPalSettingContentInfo, reporting SONGPAL_CONFIGURE. Unlike the connect, group and click logs
 * here, it does not override setContents.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.content.SettingContent;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConfigureAction;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalSettingContentInfo;

// pojo template for SONGPAL application
public class SongPalConfigureSetting extends ActionLog<SongPalConfigureAction, Contents<SettingContent<SongPalSettingContentInfo>>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_CONFIGURE.getValue();
	}

}
